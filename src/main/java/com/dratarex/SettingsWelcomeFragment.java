/*
 * Shows the first settings page as a two-step screen, with a disclaimer first and then the
 * settings text, switched through the shared static state. onCreateView inflates the layout and
 * picks up the pager from SettingsActivity and the app preferences. onActivityCreated then resets
 * the step and wires the next and back buttons. Next at step 0 swaps the texts, and at step 1
 * moves the pager to page 1. Back at step 1 returns to the disclaimer, and at step 0 finishes the
 * activity.
 */
package com.dratarex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingsWelcomeFragment extends Fragment {

	static final String TAG = "SettingsWelcomeFragment";
	
	ViewGroup rootView;
	/**
	 * This is read from the static SettingsActivity.mPager when the view is created, so that field
	 * must be set before this fragment builds its view.
	 */
	private ViewPager mPager;
	
	// PREFERENCE
	public static SharedPreferences prefs = null;	
	
	// CONTEXT
	Context thiscontext;

	/**
	 * Static, so the step is shared by the fragment instances. Each new view starts at the
	 * disclaimer and sets it back to 0.
	 */
	static int state = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mPager = SettingsActivity.mPager;
		
		rootView = (ViewGroup) inflater.inflate(R.layout.popup_settings_welcome, container, false);
		
		// The container must be non-null here, since it supplies the context used to open the
		// preferences.
		thiscontext = container.getContext();
		
		// Get preferences
		prefs = thiscontext.getSharedPreferences(thiscontext.getPackageName(),
				Context.MODE_PRIVATE); 
		
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The reset matters because state is static: without it, a recreated view would show the
		// disclaimer while the stored step still said 1.
		state = 0;
		
		final TextView settings_title 		= (TextView) rootView.findViewById(R.id.settings_title);
		settings_title.setVisibility(TextView.INVISIBLE);

		final TextView settings_entry 			= (TextView) rootView.findViewById(R.id.settings_entry);
		settings_entry.setVisibility(TextView.INVISIBLE);
		
		final TextView disclaimer_title 		= (TextView) rootView.findViewById(R.id.disclaimer_title);
		disclaimer_title.setVisibility(TextView.VISIBLE);

		final TextView disclaimer 			= (TextView) rootView.findViewById(R.id.disclaimer);
		disclaimer.setVisibility(TextView.VISIBLE);
		
		final TextView disclaimer2 			= (TextView) rootView.findViewById(R.id.disclaimer2);
		disclaimer2.setVisibility(TextView.VISIBLE);
		
		LinearLayout btnNext = (LinearLayout) rootView.findViewById(R.id.next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			// The step-1 check runs before the step-0 check, so the tap that moves from 0 to 1
			// does not also page forward. Swapping the two blocks would skip the settings text in
			// a single tap.
			public void onClick(View arg0) {
				
				// ADVANCE TO NEXT PAGE
				if(state == 1){
					
					// Passing false switches to page 1 without the scroll animation.
					mPager.setCurrentItem(1,false);
					
				}
				// HIDE THE DISCLAIMER AND SHOW THE SETTINGS TEXT
				if(state == 0){
					disclaimer_title.setVisibility(TextView.INVISIBLE);
					disclaimer.setVisibility(TextView.INVISIBLE);
					disclaimer2.setVisibility(TextView.INVISIBLE);
					
					settings_title.setVisibility(TextView.VISIBLE);
					settings_entry.setVisibility(TextView.VISIBLE);
					
					state = 1;
				}
			}
		});
		
		LinearLayout btnBack = (LinearLayout) rootView.findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				// The step-0 check comes first, so a tap at step 1 only returns to the disclaimer,
				// instead of resetting to 0 and then finishing in the same tap.
				if(state == 0){
					getActivity().finish();
				}
				if(state == 1){
					disclaimer_title.setVisibility(TextView.VISIBLE);
					disclaimer.setVisibility(TextView.VISIBLE);
					disclaimer2.setVisibility(TextView.VISIBLE);
					
					settings_title.setVisibility(TextView.INVISIBLE);
					settings_entry.setVisibility(TextView.INVISIBLE);
					
					state = 0;
				}
				
				
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Packs the text and position into the arguments bundle under "mssg" and "pos";
	 * SettingsPagerAdapter calls this with "1" and page 0.
	 */
	public static SettingsWelcomeFragment newInstance(String text, int pos) {
		
		SettingsWelcomeFragment f = new SettingsWelcomeFragment();
		Bundle b = new Bundle();
		b.putString("mssg", text);
		b.putInt("pos", pos);
		
		f.setArguments(b);

		return f;
	}

	
}
