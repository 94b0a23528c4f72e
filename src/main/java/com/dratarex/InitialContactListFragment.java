/*
 * Lists saved profiles from DBExternal.getProfileNames through MyProfilesCursorAdapter inside a
 * settings pager page. A parallel list of Model entries is built alongside the cursor, one per
 * row, VISIBLE when the row's Finished column is 0 and GONE otherwise. onCreateView inflates the
 * layout and loads shared preferences and the skin. onActivityCreated opens the database, builds
 * the cursor, list and adapter, and wires the buttons, and update() repeats the cursor and list
 * build. Next clears "firstrun" and starts MenuPagerActivity in a fresh task, while back moves the
 * pager to page 1. An empty-list message shows when there are no profiles.
 */
package com.dratarex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class InitialContactListFragment extends ListFragment {
	Cursor cursor;
	MyProfilesCursorAdapter adapter;
	ViewGroup rootView;
	String TAG = "InitialContactListFragment";
	Context thiscontext;
	DBExternal dbexternal_instance;
	private static final String DB_NAME = "giftITDB.sql";
	/**
	 * Static, so every instance shares one reference. Each onCreateView reassigns it.
	 */
	public static SharedPreferences prefs = null;
	/**
	 * Built from the "skin" preference, defaulting to 0 when unset.
	 */
	static Skin skin;
	/**
	 * Row i of the cursor maps to entry i here, so this list must be rebuilt whenever the cursor
	 * changes.
	 */
	private final List<Model> list_for_iconshow = new ArrayList<Model>();
	ViewPager mPager;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
           Bundle savedInstanceState) {
    	mPager = SettingsActivity.mPager;
    	rootView= (ViewGroup) inflater.inflate(
    			R.layout.initial_contacts_fragment, container, false);
    	thiscontext=container.getContext();
    	prefs = thiscontext.getSharedPreferences(thiscontext.getPackageName(),
    		    Context.MODE_PRIVATE);
        skin = new Skin(prefs.getInt("skin", 0));

        return rootView;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState ) {
		super.onActivityCreated(savedInstanceState); 

    	dbexternal_instance = new DBExternal(getActivity(), DB_NAME);
    	cursor =dbexternal_instance.getProfileNames();

		// Walks every row once from the first. An empty cursor gives N = 0 and an empty list. For
		// example, Finished values 0, 1, 0 give VISIBLE, GONE, VISIBLE.
		int N =cursor.getCount();
	    cursor.moveToFirst();
	    list_for_iconshow.clear();
	    for(int i=0;i<N;i++)
	    {
			if(cursor.getInt(cursor.getColumnIndex("Finished"))==0){
				list_for_iconshow.add(new Model(View.VISIBLE));
			} else{
				list_for_iconshow.add(new Model(View.GONE));
			}
		    cursor.moveToNext();
	    }
	    
		String[] fields_profiles = new String[] {
			"Name","Age","BirthdayMonth","BirthdayDay","Image"};
		int[] to_profiles = new int[] {  R.id.name_entry, R.id.age_entry, 
	    		R.id.month_entry, R.id.day_entry, R.id.icon};
	    adapter = new MyProfilesCursorAdapter(getActivity(), R.layout.entry_profiles,
	    		cursor, fields_profiles, to_profiles, 0,list_for_iconshow,this);
	    setListAdapter(adapter);
	    
	    TextView txtEmpty =  (TextView) rootView.findViewById(R.id.text_profiles_empty);
        // Only shows the message here. onResume and update also hide it once rows exist.
        if (adapter.getCount()==0){
		    txtEmpty.setVisibility(View.VISIBLE);
        }
	    RelativeLayout btnNext = (RelativeLayout) rootView.findViewById(R.id.menu);
        btnNext.setOnClickListener(
    		new View.OnClickListener(){			

			 	@Override
				public void onClick(View arg0) {
			 		// commit writes the flag synchronously before the menu activity starts.
			 		prefs.edit().putBoolean("firstrun", false).commit();
					Intent MenuScreen = new Intent(thiscontext, MenuPagerActivity.class);
					MenuScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// setFlags replaces the CLEAR_TOP just added, so the intent carries only
					// NEW_TASK and CLEAR_TASK, which start the menu in a cleared task.
					MenuScreen.setFlags(  
		                    Intent.FLAG_ACTIVITY_NEW_TASK|  
		                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(MenuScreen);
			 	}		
        });
        
        LinearLayout btnBack = (LinearLayout) rootView.findViewById(R.id.back);
        btnBack.setOnClickListener(
    		new View.OnClickListener(){
    			 @Override
    			 public void onClick(View arg0) { 
    				 // Jumps straight to page 1 with no scroll animation, using the static pager
    				 // on SettingsActivity.
    				 SettingsActivity.mPager.setCurrentItem(1,false);
    			 }
    	});	
	}


	
	@Override
	public void onResume() {
		super.onResume();
		TextView txtEmpty =  (TextView) rootView.findViewById(R.id.text_profiles_empty);
        if (adapter.getCount()==0){
		    txtEmpty.setVisibility(View.VISIBLE);
        }else{
        	txtEmpty.setVisibility(View.GONE);
        }

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the cursor most recently assigned, either the first one or the one from update.
		cursor.close();
	}

	
 	/**
 	 * Stores "mssg" and "pos" as fragment arguments. Nothing in this class reads them back.
 	 */
 	public static InitialContactListFragment newInstance(String text, int pos) {

 		InitialContactListFragment f = new InitialContactListFragment();
		Bundle b = new Bundle();
		b.putString("mssg", text);
		b.putInt("pos", pos);  

		f.setArguments(b);
	   return f;
	}
	
	/**
	 * Needs onActivityCreated to have run, since it uses dbexternal_instance, adapter and
	 * rootView. It rebuilds the visibility list in row order before the adapter switches to the
	 * new cursor.
	 */
	public void  update(){
    	cursor =dbexternal_instance.getProfileNames();

		int N =cursor.getCount();
	    cursor.moveToFirst();
	    list_for_iconshow.clear();
	    for(int i=0;i<N;i++)
	    {
			if(cursor.getInt(cursor.getColumnIndex("Finished"))==0){
				list_for_iconshow.add(new Model(View.VISIBLE));
			} else{
				list_for_iconshow.add(new Model(View.GONE));
			}
		    cursor.moveToNext();
	    }
	    // changeCursor closes the previous cursor, so the field and the adapter now hold the same
	    // open cursor.
	    adapter.changeCursor(cursor);   
	    adapter.notifyDataSetChanged();
	    
	    TextView txtEmpty =  (TextView) rootView.findViewById(R.id.text_profiles_empty);
        if (adapter.getCount()==0){
		    txtEmpty.setVisibility(View.VISIBLE);
        }
        else{
		    txtEmpty.setVisibility(View.GONE);
        }
	}
	


}
