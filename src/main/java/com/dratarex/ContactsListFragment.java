/*
 * Reads every phone contact's id and display name, sorted by name, into a multiple-choice list.
 * Add counts the ticked rows and refuses when they would push the profile count past ten without
 * the Pro package. Otherwise it stores one Profile per ticked contact, holding just its name. The
 * context and preferences come from onCreateView and the database and cursor from
 * onActivityCreated, so the buttons only work after both have run.
 */
package com.dratarex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Lists the phone's contacts to check; Add makes each checked contact a new profile. In the
 * settings flow it then moves to the initial list page, in ContactsListActivity back to the menu.
 */
public class ContactsListFragment extends ListFragment {

	private static final String DB_NAME = "giftITDB.sql";
	static final String TAG = "ContactsListFragment";
	ViewGroup rootView;
	Context thiscontext;
	SharedPreferences prefs;
	DBExternal dbexternal_instance;
	/**
	 * Backs the list adapter and stays open, since AddCheckedContacts moves it to each ticked
	 * position to read the name.
	 */
	Cursor cursor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.contacts_fragment, container, false);
		thiscontext = container.getContext();
		prefs = thiscontext.getSharedPreferences(thiscontext.getPackageName(), Context.MODE_PRIVATE);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		dbexternal_instance = new DBExternal(getActivity(), DB_NAME);
		String[] columns = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
		// No selection or arguments, so every contact is listed; the sort order fixes which cursor
		// row sits at each list position.
		cursor = thiscontext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				columns, null, null, ContactsContract.Contacts.DISPLAY_NAME);
		setListAdapter(new SimpleCursorAdapter(thiscontext,
				android.R.layout.simple_list_item_multiple_choice, cursor,
				new String[] {ContactsContract.Contacts.DISPLAY_NAME},
				new int[] {android.R.id.text1}, 0));
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		LinearLayout btnAdd = (LinearLayout) rootView.findViewById(R.id.add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddCheckedContacts();
			}
		});

		LinearLayout btnBack = (LinearLayout) rootView.findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In the settings flow page 0 is the welcome page; elsewhere the screen simply
				// closes.
				if (getActivity() instanceof SettingsActivity) SettingsActivity.mPager.setCurrentItem(0, false);
				else getActivity().finish();
			}
		});
	}

	private void AddCheckedContacts() {
		// The array can keep false entries for rows that were ticked and then unticked, so only
		// true values count.
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		int NumChecked = 0;
		for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i)) NumChecked++;
		}
		// The intent's count wins when present, else the database count. With 8 profiles and 3
		// ticked contacts 8 + 3 = 11 exceeds 10, so the popup shows and none of the three is
		// added.
		int NumProfiles = getActivity().getIntent().getIntExtra("NumProfiles",
				dbexternal_instance.getNumProfiles());
		// Without the Pro package at most 10 profiles
		if (!prefs.getBoolean("GotPackagePro", false) && NumProfiles + NumChecked > 10) {
			ShowBuymePopup(getResources().getString(R.string.buyme_profiles_limit));
			return;
		}
		for (int i = 0; i < checked.size(); i++) {
			if (!checked.valueAt(i)) continue;
			// The key is a list position, which equals the cursor position because the adapter
			// maps list rows to cursor rows one to one.
			cursor.moveToPosition(checked.keyAt(i));
			Profile profile = new Profile();
			profile.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
			dbexternal_instance.InsertProfile(profile);
		}
		// Unticks every row so a later visit starts empty.
		getListView().clearChoices();
		// The profiles page reloads my_profiles and its icon list on its next resume
		MyProfilesFragment.SetInitialState(0);

		if (getActivity() instanceof SettingsActivity) {
			// The adapter is told the data changed before page 2, the profiles made, is shown.
			SettingsActivity.mPager.getAdapter().notifyDataSetChanged();
			SettingsActivity.mPager.setCurrentItem(2, false);
		} else {
			getActivity().finish();
		}
	}

	/**
	 * Puts the message in a centred, focusable popup whose Buy and Info buttons both open
	 * InAppBillingActivity and close the popup; both take the selectable background of the skin
	 * stored in prefs.
	 */
	private void ShowBuymePopup(String message) {
		RelativeLayout viewGroup = (RelativeLayout) getActivity().findViewById(R.id.popup_element);
		LayoutInflater layoutInflater = (LayoutInflater) thiscontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.popup_buyme, viewGroup);

		final PopupWindow pwindow = new PopupWindow(thiscontext);
		pwindow.setFocusable(true);
		pwindow.setWidth(LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

		TextView text_buyme = (TextView) layout.findViewById(R.id.text_buyme);
		text_buyme.setText(message);

		View.OnClickListener buy = new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(thiscontext, InAppBillingActivity.class));
				pwindow.dismiss();
			}
		};
		Skin skin = new Skin(prefs.getInt("skin", 0));
		LinearLayout Button_buy = (LinearLayout) layout.findViewById(R.id.Button_buy);
		Button_buy.setOnClickListener(buy);
		Button_buy.setBackgroundResource(skin.drawable_selectable_button_id);
		LinearLayout Button_info = (LinearLayout) layout.findViewById(R.id.Button_info);
		Button_info.setOnClickListener(buy);
		Button_info.setBackgroundResource(skin.drawable_selectable_button_id);
	}

	public static ContactsListFragment newInstance(String text, int pos) {
		ContactsListFragment f = new ContactsListFragment();
		Bundle b = new Bundle();
		b.putString("mssg", text);
		b.putInt("pos", pos);
		f.setArguments(b);
		return f;
	}
}
