/*
 * Runs the gift-search screen: a spinner of stored profiles read from the local SQLite file, price
 * and gift-type filters set through popups, and a Go button that starts a search for the selected
 * profile. A profile whose Finished column is 0 is sent to the question screen instead. Otherwise
 * the online path turns the profile into a full SELECT string (SmartQueryToSend), posts it from
 * HttpAsyncTask, parses the JSON reply and inserts a shuffled subset into the results table. The
 * offline path (SmartQuery) runs a parameterised query on the local GiftsTable and stores results
 * the same way. Both paths then open MyResultActivity, sharing profile_name, User_id, the price
 * strings and the v_type_id flags.
 */
package com.dratarex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment placed in MenuPagerActivity's pager; it reads the pager, adapter, skin and preferences
 * that activity exposes statically, so the activity must set them up before this view is created.
 */
public class FindGiftFragment extends Fragment {
	
	private static final String TAG = "FindGiftFragment";
	/**
	 * Database file handed to DBExternal in onCreateView and again in update when the instance is
	 * missing.
	 */
	private static final String DB_NAME = "giftITDB.sql";
	/**
	 * Static so the whole SELECT text built on the UI thread by GoOnline can be read by
	 * HttpAsyncTask.POST on its worker thread.
	 */
	static String my_query;
	/**
	 * Assigned in onCreateView; onActivityCreated, the popups and the offline dialog all read it
	 * afterwards, so they depend on onCreateView having run first.
	 */
	public static SharedPreferences prefs = null;
	/**
	 * Spinner position of the chosen profile; MyGiftsFragment gets the same value plus one, and
	 * update resets it to 0 when it is past the end of the profile list.
	 */
	static int current_user_pos = 0;
	// Online mode for search items
	static boolean online_mode = true;
	/**
	 * Number of gift types switched on in the type popup; recounted from v_type_id each time the
	 * popup opens and never allowed to drop below one by a tap.
	 */
	int NumSelected;
	// BEGIN View variables
	Context thiscontext;
	/**
	 * Database _id of the selected profile; every inserted result row is stored under it.
	 */
	int User_id = 0;
	/**
	 * Name of the selected profile; the Go handler and both search paths look the row up with
	 * Name=?, so with two profiles of the same name the first row returned wins.
	 */
	String profile_name = "";
	String SearchTag = "";
	// Placeholders for event image
	int event_image_id = 0;
	int type_id = 0;
	/**
	 * One on/off flag per gift type; indexes 0 to 9 line up with the popup rows in
	 * ShowGiftTypePopup and with the Tags enum order read by GetTags, so all three orders must
	 * change together. The loops only touch the first ten entries.
	 */
	int[] v_type_id = {1,1,1,1,1,1,1,1,1,1,0,0,0};
	int[] v_price_id = {1,0,0,0};
	/**
	 * Kept as decimal text because they are pasted into SQL and bound as query arguments;
	 * Integer.parseInt is applied to them when results are opened, so they must always hold whole
	 * numbers.
	 */
	String price_min = "0";
	String price_max = "20000";	
	// Available prices
	String[] price_min_v = {"0","20","80","300"};
	String[] price_max_v = {"20","80","300","10000"};
	int price_min_ind = 1; // Default price
	int price_max_ind = 1; // Default price
	/**
	 * Colour string parsed with Color.parseColor in MyCursorAdapter to tint built-in profile
	 * icons.
	 */
	String black = "#000000";
	/**
	 * All profile rows backing the spinner; onResume and update swap in a fresh query and close
	 * the previous one only after the new adapter is set, so the spinner never binds a closed
	 * cursor. Its count also drives the empty-state layout and the ten-profile limit.
	 */
	Cursor cursor;
	Cursor spinner_cursor;
	ViewHolder holder;
	String ResultStr;
	/**
	 * Set by the Go handler: idtoedit is the database _id, idtoedit_vector the position
	 * MyProfilesFragment.FindID returns for it; HttpAsyncTask.ProcessResult passes both to the
	 * results screen.
	 */
	int idtoedit;
	int idtoedit_vector;
	DBExternal dbexternal_instance;
	/**
	 * Upper bound on result rows stored per search on both paths; e.g. 55 matches store 40, 12
	 * matches store 12.
	 */
	int NumElemToStore = 40;
	/**
	 * elapsedRealtime of the last accepted Go click; starting at 0 lets the first click through.
	 */
	private long mLastClickTime = 0;
	/**
	 * Finished column of the row picked in the spinner.
	 */
	int current_user_is_finished;
	/**
	 * Colours for this fragment, built from the "skin" preference index; onResume reapplies the
	 * index with SetColors.
	 */
	Skin skin;
	ViewGroup rootView;
	/**
	 * Shared pager; page 1 is the profiles list and page 2 the gifts list, as used by the menu and
	 * the link buttons.
	 */
	MenuPagerAdapter mPagerAdapter;
	private ViewPager mPager;
	/**
	 * Column order matters: the spinner listener reads indexes 0, 1 and 3,
	 * MyCursorAdapter.bindView reads 1 and 2, and AllProfilesAreUnFinished looks up Finished by
	 * name.
	 */
	String[] queryCols = {"_id", "Name", "Image", "Finished"};
	String[] adapterCols = new String[] { "Name", "Image" };
	int[] adapterRowViews = new int[] { R.id.text, R.id.icon };
	// END View variables
	
	public FindGiftFragment() {}
	
	/**
	 * Builds the fragment with "mssg" and "pos" arguments; onCreateView does not read them.
	 */
	public static FindGiftFragment newInstance(String text, int pos) {
		FindGiftFragment f = new FindGiftFragment();
		// Supply text input as an argument.
		Bundle b = new Bundle();
		b.putString("mssg", text);
		b.putInt("pos", pos);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Pager and adapter come from static fields on MenuPagerActivity, so they are only as
		// current as that activity keeps them.
		mPager = MenuPagerActivity.mPager;
		mPagerAdapter =  (MenuPagerAdapter) MenuPagerActivity.GetAdapter();
		rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_findgift, container, false);
		setHasOptionsMenu(true);
		
		String title_menu = getResources().getString(R.string.menu);
		
		// Set Title
		getActivity().getActionBar().setTitle(title_menu);

		// BEGIN Main code
		thiscontext=container.getContext();
		// Preferences file named after the package, private to the app; the view's context comes
		// from the container, so a null container would fail just above.
		prefs=getActivity().getSharedPreferences(thiscontext.getPackageName(), Context.MODE_PRIVATE);
		
		/// BEGIN Check if Coupon is available
		if (prefs.getBoolean("GotCoupon", false)) {
			// Stored expiry in milliseconds; the default 0 means a coupon flag without a date
			// counts as expired on the first check.
			long ExpirationCouponDateMS = prefs.getLong("ExpirationCouponDate", 0);
			Date CurrentDate = new Date(System.currentTimeMillis());
			long CurrentDateMS = CurrentDate.getTime();
			// Time comparison
			if (ExpirationCouponDateMS < CurrentDateMS) {
				// Coupon expired: remove the packages it gave
				Toast.makeText(thiscontext, "Coupon expired", Toast.LENGTH_SHORT).show();
				// Clearing GotCoupon together with the four package flags makes the expiry toast
				// and reset happen only once.
				prefs.edit().putBoolean("GotPackageTotal", false).commit();
				prefs.edit().putBoolean("GotPackageSkins", false).commit();
				prefs.edit().putBoolean("GotPackagePro", false).commit();
				prefs.edit().putBoolean("GotPackagePassword", false).commit();
				prefs.edit().putBoolean("GotCoupon", false).commit();
			}  
		}
		/// END Check if Coupon is available
		holder = new ViewHolder();
		// Skin index 0 is used when the preference has never been written.
		skin = new Skin(prefs.getInt("skin", 0));
		online_mode = prefs.getBoolean("onlinemode", true);
		// The stored mode is read, then the preference is put back to true, so an offline choice
		// only affects this loaded view; ShowPopupAlertOfflineMode can switch it back during the
		// search.
		if (!online_mode) prefs.edit().putBoolean("onlinemode", true).commit();
		// Every query in this fragment goes through this instance's getDb.
		dbexternal_instance = new DBExternal(getActivity(),DB_NAME);
		holder.spn= (Spinner) rootView.findViewById(R.id.spinner_profile);
		// Distinct query over all MyProfiles rows with no ordering, so spinner positions follow
		// the table's return order.
		cursor = dbexternal_instance.getDb().query(true, "MyProfiles", queryCols, null, null, null, null, null, null);
		holder.btnGo = (ImageView) rootView.findViewById(R.id.go);

		MyCursorAdapter sca;
		// Row layouts follow the activity's skin.dark, while the text colour comes from this
		// fragment's own skin.
		if (MenuPagerActivity.skin.dark) {
			sca = new MyCursorAdapter(getActivity(), R.layout.spinner_layout_profile_dark, cursor, adapterCols, adapterRowViews, 0, black, skin.ColorTextMain);
		    sca.setDropDownViewResource(R.layout.spinner_layout_profile_dropdown_dark);
		} else {
			sca = new MyCursorAdapter(getActivity(), R.layout.spinner_layout_profile,
					cursor, adapterCols, adapterRowViews, 0, black, skin.ColorTextMain);
		    sca.setDropDownViewResource(R.layout.spinner_layout_profile_dropdown);
		}
		
	    holder.spn.setAdapter(sca);
	    holder.spn.setOnItemSelectedListener(new OnItemSelectedListener() {
	    	// Mirrors the choice to the static position and to the gifts page, which counts one
	    	// higher; instantiateItem(mPager, 2) fetches or creates that page's fragment so its
	    	// spinner can follow.
	    	public void onItemSelected(AdapterView<?> spinner_adapter, View vi, int pos, long id) {
	    		current_user_pos = pos;
	    		MyGiftsFragment.current_user_pos = pos+1;
	    		MyGiftsFragment f = (MyGiftsFragment) mPagerAdapter.instantiateItem(mPager, 2);
	    		if (f != null) f.ChangeSpinnerPosition(pos+1);

	    		// The adapter item is the cursor moved to this row, so indexes follow queryCols: 0
	    		// _id, 1 Name, 3 Finished.
	    		Cursor spinner_cursor = (Cursor) spinner_adapter.getItemAtPosition(pos);
	    		profile_name = spinner_cursor.getString(1);
	    		User_id=spinner_cursor.getInt(0);
	    		current_user_is_finished=spinner_cursor.getInt(3);
	    	}
	    	
	    	public void onNothingSelected(AdapterView<?> parent) {}
	    	
	    });
	    
	    // Setting first type switch to true = ON
	    v_type_id[0]=1;

	    // Go to search
	    holder.btnGo.setOnClickListener(new OnClickListener() {
			// Debounce: a click within 1000 ms of the last accepted one returns without touching
			// mLastClickTime; e.g. accepted at 5000 ms, 5600 is ignored and 6100 passes.
			public void onClick(View v) {
				
                // Preventing multiple clicks, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }

				String[] ColumnsProfile={"_id","Finished"};
				String whereClauseP="Name=?";
				String[] whereArgsP=new String[]{profile_name};
				// Re-reads the row by name instead of trusting the spinner cursor, so Finished
				// reflects the database as it is now.
				Cursor cursor_profile=dbexternal_instance.getDb().query("MyProfiles", ColumnsProfile, whereClauseP, whereArgsP, null, null, null);
				cursor_profile.moveToFirst();
		        idtoedit=cursor_profile.getInt(cursor_profile.getColumnIndex("_id"));
		        // Position of the profile in the vector, not the database ID
		        idtoedit_vector=MyProfilesFragment.FindID(idtoedit);
		        int finished=cursor_profile.getInt(1);
		        cursor_profile.close();
				// Finished 0 sends the user to the fast question screen with both ids, the name
				// and User_id; no search is run.
				if (finished==0) {
					// Unfinished profile - Show question screen
					Intent QuestionFastScreen = new Intent(thiscontext, QuestionsFastActivity.class);
					QuestionFastScreen.putExtra("idtoedit", idtoedit);
					QuestionFastScreen.putExtra("idtoedit_vector", idtoedit_vector);
					QuestionFastScreen.putExtra("profile_name", profile_name);
					QuestionFastScreen.putExtra("User_id", User_id);
					startActivity(QuestionFastScreen);
				} else {
					// Keeps the gifts page one ahead of this spinner position before leaving for
					// results.
					MyGiftsFragment.current_user_pos=FindGiftFragment.current_user_pos+1;
					if (online_mode) {
						// Online mode
						GoOnline();
					} else {
						// In offline mode with a connection the user chooses in a dialog; with no
						// connection the local search runs directly.
						if (isConnected()) {
							ShowPopupAlertOfflineMode();
						} else {
							GoOffline();
						}
					}						
				}
				
				// Stamped only after a click is handled, so ignored clicks do not push the window
				// forward.
				mLastClickTime = SystemClock.elapsedRealtime();
				
			}
		});
	    
	    // Go to new profile
	    holder.btnNewProfile = (LinearLayout) rootView.findViewById(R.id.create_user_layout);
	    holder.btnNewProfile.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// More than nine profiles needs the Pro package, read from
				// MenuPagerActivity.prefs; type 1 makes the info popup show the Pro text.
				if ((cursor.getCount()>=10) && (!MenuPagerActivity.prefs.getBoolean("GotPackagePro", false))) {
					String message = getResources().getString(R.string.buyme_profiles_limit);
					ShowBuymePopup(message, 1);
				} else {
					// Show dialog box for new user
					ShowDialogCreateUser();
				}
			}
		});
	    // Link for go to myGifts page
	    holder.mygifts = (LinearLayout) rootView.findViewById(R.id.mygifts);
	    holder.mygifts.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Page 2 is the gifts list; false switches without animation.
				mPager.setCurrentItem(2, false);
			}
		});
	    // Link for go to myPeople page
	    holder.mypeople = (LinearLayout) rootView.findViewById(R.id.mypeople);
	    holder.mypeople.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPager.setCurrentItem(1, false);
			}
	    });
	    // Link for user preferences
	    holder.prefs_button = (LinearLayout) rootView.findViewById(R.id.prefs_button);
	    holder.prefs_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent PrefsActivity = new Intent(thiscontext,PrefsActivity.class);
				startActivity(PrefsActivity);
			}
	    });

	    LinearLayout btnNewProfileZero = (LinearLayout) rootView.findViewById(R.id.new_profile_zero);
		RelativeLayout btnProfileNormal = (RelativeLayout) rootView.findViewById(R.id.profile_normal);
		LinearLayout Layout2 = (LinearLayout) rootView.findViewById(R.id.layout2);
		LinearLayout layout1 = (LinearLayout) rootView.findViewById(R.id.layout_bottom);
		btnNewProfileZero.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Show dialog box for new user
				ShowDialogCreateUser();
			}
		});

		// With no profiles, the create-profile block replaces the normal spinner and Go is
		// disabled; setAlpha needs API 11, hence the Honeycomb check.
		if (cursor.getCount()==0) {
			btnNewProfileZero.setVisibility(RelativeLayout.VISIBLE);
			btnProfileNormal.setVisibility(RelativeLayout.GONE);
			holder.btnGo.setEnabled(false);
			if (Utils.hasHoneycomb()) {
				Layout2.setAlpha(.3f);
				holder.btnGo.setAlpha(.3f);
			}
		} else {
			btnNewProfileZero.setVisibility(RelativeLayout.GONE);
			btnProfileNormal.setVisibility(RelativeLayout.VISIBLE);
			holder.btnGo.setEnabled(true);
			if (Utils.hasHoneycomb()) holder.btnGo.setAlpha(1f);
			if ((AllProfilesAreUnFinished())&&(Utils.hasHoneycomb())) {
			}
		}

		Typeface light = Typeface.createFromAsset(getActivity().getAssets(), "EnigmaB_2.ttf");				
		holder.title_profile = (TextView) rootView.findViewById(R.id.title_profile);

		holder.title_price = (TextView) rootView.findViewById(R.id.title_price);
		
		holder.title_type = (TextView) rootView.findViewById(R.id.title_type);

		
		holder.text_price_selected = (TextView) rootView.findViewById(R.id.text_price_selected);
		// Shows the default range 0 to 20000 with the currency suffix until the price popup
		// changes it.
		holder.text_price_selected.setText(price_min + " - " + price_max +
				getResources().getString(R.string.currency));

		holder.addprofile = (TextView) rootView.findViewById(R.id.addprofile);
		
		holder.price_title_layout = (LinearLayout) rootView.findViewById(R.id.price_title_layout);
		holder.price_title_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShowPriceTypePopup();
			}
		});

		holder.text_mygifts = (TextView) rootView.findViewById(R.id.text_mygifts);
		holder.text_mypeople = (TextView) rootView.findViewById(R.id.text_mypeople);
		holder.text_prefs = (TextView) rootView.findViewById(R.id.text_prefs);
		holder.text_go = (TextView) rootView.findViewById(R.id.text_go);

	    // Popup for gift type
		holder.gift_type_layout = (LinearLayout) rootView.findViewById(R.id.gift_type_layout);
		holder.gift_type_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "Showing gift type popup");
				ShowGiftTypePopup();
			}
		});
		
		holder.main = (RelativeLayout) rootView.findViewById(R.id.main);
		holder.profile_layout = (LinearLayout) rootView.findViewById(R.id.profile_layout);
		
		// Needs holder.main and holder.text_go, so it has to stay after those lookups.
		UpdateSkin();
		
		return rootView;
	}
	
	///////////// Lifecycle
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// After the view exists prefs is set; a missing firstUse counts as 1, so the slide help
		// shows until its OK button stores 0.
		super.onActivityCreated(savedInstanceState);
		// Check first use
		if (prefs.getInt("firstUse", 1)==1) {
			ShowPopupSlideInfo();
		}
	}
	
	/**
	 * Turns the skin's colour resource ids into colours and applies the background and the
	 * selected colour for the Go label.
	 */
	private void UpdateSkin() {
		
		int BG = getResources().getColor(skin.ColorBackground);
		int CF = getResources().getColor(skin.ColorForeground);
		int CS = getResources().getColor(skin.ColorSelected);
		int TS = getResources().getColor(skin.ColorTextSecondaryLight);
		
		holder.main.setBackgroundColor(BG);
		holder.text_go.setTextColor(CS);
	}
	
	@Override
	public void onResume() {
		// Rebuilds the spinner each time the fragment returns, so profiles added, renamed or
		// deleted elsewhere are shown.
		super.onResume();
		// Spinner get items from DB and create cursor adapter
		Cursor old_cursor = cursor;
		cursor = dbexternal_instance.getDb().query(true, "MyProfiles", queryCols, null, null, null, null, null, null);
		MyCursorAdapter sca;
		if (MenuPagerActivity.skin.dark) {
			sca = new MyCursorAdapter(getActivity(), R.layout.spinner_layout_profile_dark, cursor, adapterCols, adapterRowViews, 0, black, skin.ColorTextMain);
			sca.setDropDownViewResource(R.layout.spinner_layout_profile_dropdown_dark);
		} else {
			sca = new MyCursorAdapter(getActivity(), R.layout.spinner_layout_profile,
					cursor, adapterCols, adapterRowViews, 0, black, skin.ColorTextMain);
			sca.setDropDownViewResource(R.layout.spinner_layout_profile_dropdown);
		}
	    holder.spn.setAdapter(sca);
	    // Closed only after the spinner holds the new adapter.
	    old_cursor.close();
	    
		// If a profile has been deleted or added in MyProfilesFragment, this position
		// could be in a different position than previously
	    holder.spn.setSelection(current_user_pos);
	    LinearLayout btnNewProfileZero = (LinearLayout) rootView.findViewById(R.id.new_profile_zero);
		RelativeLayout btnProfileNormal = (RelativeLayout) rootView.findViewById(R.id.profile_normal);
		LinearLayout Layout2 = (LinearLayout) rootView.findViewById(R.id.layout2);
		LinearLayout Layout_go = (LinearLayout) rootView.findViewById(R.id.layout_go);

		// Same empty and non-empty handling as onCreateView, but here the filter area and Go
		// layout are also disabled and dimmed.
		if (cursor.getCount()==0) {
			btnNewProfileZero.setVisibility(RelativeLayout.VISIBLE);
			btnProfileNormal.setVisibility(RelativeLayout.GONE);
			holder.btnGo.setEnabled(false);
			Layout2.setEnabled(false);
			Layout_go.setEnabled(false);
			if (Utils.hasHoneycomb()) {
				Layout2.setAlpha(.3f);
				Layout_go.setAlpha(.3f);
				holder.btnGo.setAlpha(.3f);
			}
		} else {
			btnNewProfileZero.setVisibility(RelativeLayout.GONE);
			btnProfileNormal.setVisibility(RelativeLayout.VISIBLE);
			holder.btnGo.setEnabled(true);
			if (Utils.hasHoneycomb()) {
				Layout2.setAlpha(1f);
				Layout_go.setAlpha(1f);
				holder.btnGo.setAlpha(1f);
			}
			// If every profile is still unfinished the filter area is dimmed, since Go would only
			// lead to the question screen.
			if ((AllProfilesAreUnFinished())&&(Utils.hasHoneycomb())) Layout2.setAlpha(.3f);
		}
		
		// Skin may have changed in the preferences screen, so colours are reloaded and reapplied.
		skin.SetColors(prefs.getInt("skin", 0));
		UpdateSkin();
	}

	///////////// Custom methods
	public void ChangeSpinnerPosition(int pos) {
		// Change spinner position when editing profile name
		if (rootView!=null) holder.spn.setSelection(pos);
	}
	
	/**
	 * Walks the shared cursor row by row, which leaves its position moved; an empty cursor gives 0
	 * == 0 and returns true. Example: Finished values 0, 1, 0 give count 2, not 3, so false.
	 */
	private boolean AllProfilesAreUnFinished() {
		int count = 0;
		for (int j = 0; j < cursor.getCount(); j++) {
			cursor.moveToPosition(j);
			int isFinished = cursor.getInt(cursor.getColumnIndex("Finished"));
			if (isFinished==0)count++;
		}

		return (count==cursor.getCount());
	}	
	
	/**
	 * Public refresh for callers outside the lifecycle; it recreates the database helper if
	 * needed, resets the title and reloads the spinner like onResume.
	 */
	public void update() {
		
	    if (dbexternal_instance==null) {
	    	dbexternal_instance = new DBExternal(getActivity(),DB_NAME);
	    }
	    
		String title_menu = getResources().getString(R.string.menu);
		// Set Title
		getActivity().getActionBar().setTitle(title_menu);
	    
	    // Reload profiles into the spinner
		Cursor old_cursor = cursor;
		cursor = dbexternal_instance.getDb().query(true, "MyProfiles", queryCols, null, null, null, null, null, null);
		MyCursorAdapter sca;
		if (MenuPagerActivity.skin.dark) {
			sca = new MyCursorAdapter(getActivity(), R.layout.spinner_layout_profile_dark, cursor, adapterCols, adapterRowViews, 0, black, skin.ColorTextMain);
			sca.setDropDownViewResource(R.layout.spinner_layout_profile_dropdown_dark);
		} else {
			sca = new MyCursorAdapter(getActivity(), R.layout.spinner_layout_profile,
					cursor, adapterCols, adapterRowViews, 0, black, skin.ColorTextMain);
			sca.setDropDownViewResource(R.layout.spinner_layout_profile_dropdown);
		}
	    
	    holder.spn.setAdapter(sca);
	    old_cursor.close();
		// Clamps a stale position; e.g. 4 profiles and position 5 resets to the first profile.
		if (current_user_pos>=cursor.getCount()) current_user_pos=0;
	    holder.spn.setSelection(current_user_pos);
	    // The branch below decides the final enabled state from the profile count.
	    holder.btnGo.setEnabled(true);
	    
	    LinearLayout btnNewProfileZero = (LinearLayout) rootView.findViewById(R.id.new_profile_zero);
		RelativeLayout btnProfileNormal = (RelativeLayout) rootView.findViewById(R.id.profile_normal);
		LinearLayout Layout2 = (LinearLayout) rootView.findViewById(R.id.layout2);
		LinearLayout Layout_go = (LinearLayout) rootView.findViewById(R.id.layout_go);

		if (cursor.getCount()==0) {
			btnNewProfileZero.setVisibility(RelativeLayout.VISIBLE);
			btnProfileNormal.setVisibility(RelativeLayout.GONE);
			holder.btnGo.setEnabled(false);
			if (Utils.hasHoneycomb()) {
				Layout2.setAlpha(.3f);
				Layout_go.setAlpha(.3f);
				holder.btnGo.setAlpha(.3f);
			}
		} else {
			btnNewProfileZero.setVisibility(RelativeLayout.GONE);
			btnProfileNormal.setVisibility(RelativeLayout.VISIBLE);
			holder.btnGo.setEnabled(true);
			if (Utils.hasHoneycomb()) {
				Layout2.setAlpha(1f);
				Layout_go.setAlpha(1f);
				holder.btnGo.setAlpha(1f);
			}
			if ((AllProfilesAreUnFinished())&&(Utils.hasHoneycomb())) Layout2.setAlpha(.3f);
		}
		
	}
	
	/**
	 * Two ways to add a profile: from contacts, which receives the current profile count, or by
	 * hand through QuestionActivity.
	 */
	private void ShowDialogCreateUser() {
		/////// Show popup for new user
		final Dialog dialog = new Dialog(thiscontext);
		dialog.setContentView(R.layout.popup_newprofile);
		dialog.setTitle(R.string.add_user);
		dialog.setCancelable(true);
		
		ImageView ImageView01 = (ImageView) dialog.findViewById(R.id.ImageView01);
		// The light skin swaps in its own image; the dark skin keeps what the layout defines.
		if (!MenuPagerActivity.skin.dark) ImageView01.setImageResource(R.drawable.create_user);
		
	    // Click for creating the profile from the contacts list
	    Button button = (Button) dialog.findViewById(R.id.Button01);
	    button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent ContactsList = new Intent(thiscontext, ContactsListActivity.class);
				// Count taken from the spinner cursor at the moment of the click.
				ContactsList.putExtra("NumProfiles",cursor.getCount());
				startActivity(ContactsList);
			}
		});
	    
	    // Click for creating the profile manually
	    Button button2 = (Button) dialog.findViewById(R.id.Button02);
	    button2.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		dialog.dismiss();
	    		Intent QuestionScreen = new Intent(thiscontext,QuestionActivity.class);
	    		// -1 is passed in place of an existing profile _id.
	    		QuestionScreen.putExtra("idtoedit", -1);
	    		startActivity(QuestionScreen);
	    	}
	    });
	    
	    // Show Dialog
	    dialog.show();
	}
	
	/**
	 * Asked only when offline mode is set but a network is up: Button01 searches locally, Button02
	 * switches back to online and persists it.
	 */
	private void ShowPopupAlertOfflineMode() {
		/////// Show popup asking online or offline
		final Dialog dialog = new Dialog(thiscontext);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(R.string.offline_mode);
		dialog.setCancelable(true);
		
		// Text for popup:
		TextView text = (TextView) dialog.findViewById(R.id.TextView01);
	    text.setText(R.string.offline_mode_text);

	    // Click for offline mode
	    Button button = (Button) dialog.findViewById(R.id.Button01);
	    // Local search for this click only; online_mode itself is left as it was.
	    button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				GoOffline();
			}
		});
	    
	    // Click for online mode for this search
	    Button button2 = (Button) dialog.findViewById(R.id.Button02);
	    // Writes the preference and the static flag before searching, so later clicks also go
	    // online.
	    button2.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		dialog.dismiss();
	    		// Change online_mode variable and in sharedpreferences to true
	    		prefs.edit().putBoolean("onlinemode",true).commit();
	    		online_mode=true;
	    		GoOnline();
	    	}
	    });
	    
	    // Show Dialog
	    dialog.show();
	}

	/**
	 * Min and max prices are edited live: each seek-bar move rewrites the price string, and
	 * releasing a bar applies the limits.
	 */
	private void ShowPriceTypePopup() {
		RelativeLayout viewGroup = (RelativeLayout) 
				getActivity().findViewById(R.id.popup_element);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.popup_pricetype, viewGroup);
		final PopupWindow pwindow = new PopupWindow(getActivity());
		// Closes the popup window when touch outside of it - when looses focus
		pwindow.setFocusable(true);
		pwindow.setWidth(LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER,0,0);
		Log.d(TAG, "In price Type Popup");
		final TextView text_minprice = (TextView) layout.findViewById(R.id.text_minprice);
		text_minprice.setText(price_min);
		final TextView text_maxprice = (TextView) layout.findViewById(R.id.text_maxprice);
		text_maxprice.setText(price_max);

		SeekBar seekBar_minprice = (SeekBar) layout.findViewById(R.id.seekBar_minprice);
		seekBar_minprice.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			
			// Fires for user drags and for the setProgress calls made in this popup.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				price_min = "" + progress;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Keeps min at least 20 below max; e.g. max 80 and min released at 75 snaps min to
				// 60.
				if (seekBar.getProgress()>Integer.parseInt(price_max)-20) {
					int aux = Integer.parseInt(price_max) - 20;
					seekBar.setProgress(aux);
					price_min = "" + aux;
				} 
				// Min never above 300; e.g. max 1000 and min released at 450 snaps to 300.
				if (seekBar.getProgress()>300) {
					seekBar.setProgress(300);
					price_min = "" + 300;
				}
				text_minprice.setText(price_min);
			}}
		);
		// Starts the bar at the current value; this triggers onProgressChanged, which writes the
		// value back, capped at the bar's maximum.
		seekBar_minprice.setProgress(Integer.parseInt(price_min));
		
		SeekBar seekBar_maxprice = (SeekBar) layout.findViewById(R.id.seekBar_maxprice);
		seekBar_maxprice.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				price_max = "" + progress;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Keeps max at least 20 above min; e.g. min 100 and max released at 90 becomes
				// 120.
				if (seekBar.getProgress()<Integer.parseInt(price_min)+20) {
					int aux = Integer.parseInt(price_min) + 20;
					seekBar.setProgress(aux);
					price_max = "" + aux;
				}
				text_maxprice.setText(price_max);
			}}
		);
		seekBar_maxprice.setProgress(Integer.parseInt(price_max));
		
		Button Button_ok = (Button) layout.findViewById(R.id.Button_ok);
        Button_ok.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
		// Prices were already stored while dragging; OK only refreshes the label and closes the
		// popup, so closing by an outside touch keeps the new prices but leaves the label stale.
		Button_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Change text with numbers
				holder.text_price_selected.setText(price_min + " - " + price_max +
						getResources().getString(R.string.currency));
				// Close popup
				pwindow.dismiss();
			}
		});
	}
	
	/**
	 * Ten toggles, one per gift type, bound in the same order as v_type_id and the Tags enum; the
	 * taps edit v_type_id directly.
	 */
	private void ShowGiftTypePopup() {
		RelativeLayout viewGroup = (RelativeLayout) 
				getActivity().findViewById(R.id.popup_element);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.popup_gifttype, viewGroup);
		final PopupWindow pwindow = new PopupWindow(getActivity());
		// Closes the popup window when touch outside of it - when looses focus
		pwindow.setFocusable(true);
		pwindow.setWidth(LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER,0,0);
		
		// Types
		holder.g_type[0] = (LinearLayout) layout.findViewById(R.id.educative);
		holder.g_type[1] = (LinearLayout) layout.findViewById(R.id.healthy);
		holder.g_type[2] = (LinearLayout) layout.findViewById(R.id.funny);
		holder.g_type[3] = (LinearLayout) layout.findViewById(R.id.technological);
		holder.g_type[4] = (LinearLayout) layout.findViewById(R.id.lovely);
		holder.g_type[5] = (LinearLayout) layout.findViewById(R.id.game);
		holder.g_type[6] = (LinearLayout) layout.findViewById(R.id.romantic);
		holder.g_type[7] = (LinearLayout) layout.findViewById(R.id.geek);
		holder.g_type[8] = (LinearLayout) layout.findViewById(R.id.beauty);
		holder.g_type[9] = (LinearLayout) layout.findViewById(R.id.mode);
		
		holder.g_type_image[0] = (ImageView) layout.findViewById(R.id.educative_im);
		holder.g_type_image[1] = (ImageView) layout.findViewById(R.id.healthy_im);
		holder.g_type_image[2] = (ImageView) layout.findViewById(R.id.funny_im);
		holder.g_type_image[3] = (ImageView) layout.findViewById(R.id.technological_im);
		holder.g_type_image[4] = (ImageView) layout.findViewById(R.id.lovely_im);
		holder.g_type_image[5] = (ImageView) layout.findViewById(R.id.game_im);
		holder.g_type_image[6] = (ImageView) layout.findViewById(R.id.romantic_im);
		holder.g_type_image[7] = (ImageView) layout.findViewById(R.id.geek_im);
		holder.g_type_image[8] = (ImageView) layout.findViewById(R.id.beauty_im);
		holder.g_type_image[9] = (ImageView) layout.findViewById(R.id.mode_im);
		
		holder.t_type[0] = (TextView) layout.findViewById(R.id.educative_text);
		holder.t_type[1] = (TextView) layout.findViewById(R.id.healthy_text);
		holder.t_type[2] = (TextView) layout.findViewById(R.id.funny_text);
		holder.t_type[3] = (TextView) layout.findViewById(R.id.technological_text);
		holder.t_type[4] = (TextView) layout.findViewById(R.id.lovely_text);
		holder.t_type[5] = (TextView) layout.findViewById(R.id.game_text);
		holder.t_type[6] = (TextView) layout.findViewById(R.id.romantic_text);
		holder.t_type[7] = (TextView) layout.findViewById(R.id.geek_text);
		holder.t_type[8] = (TextView) layout.findViewById(R.id.beauty_text);
		holder.t_type[9] = (TextView) layout.findViewById(R.id.mode_text);
		
		// Recounted from the flags so the keep-one rule starts from the real state.
		NumSelected = 0;
		
		// i is a final copy of j so each listener keeps its own index.
		for (int j = 0; j < 10; j++) {
			final int i = j;
			NumSelected += v_type_id[i];
			holder.g_type[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Turning a type on always works; turning one off is refused when it is the
					// last one on, e.g. with only index 2 on, a tap on it changes nothing.
					if (v_type_id[i]==0) {
						v_type_id[i]=1;
						holder.g_type[i].setSelected(true);
						holder.g_type_image[i].setImageDrawable(holder.draw_type_selected[i]);
						NumSelected++;
					} else {
						// Keep at least one type selected
						if (NumSelected>1) {
							v_type_id[i]=0;
							holder.g_type[i].setSelected(false);
							holder.g_type_image[i].setImageDrawable(holder.draw_type_noselected[i]);
							NumSelected--;
						}
					}
				}
			});
		}
		
		// Draws the starting state from the flags; text colour is the same in both states.
		for (int i = 0; i < 10; i++) {
			if (v_type_id[i]==0) {
				holder.g_type_image[i].setImageDrawable(holder.draw_type_noselected[i]);
				holder.g_type[i].setSelected(false);
				holder.t_type[i].setTextColor(getResources().getColor(R.color.black));

			} else {
				holder.g_type_image[i].setImageDrawable(holder.draw_type_selected[i]);
				holder.g_type[i].setSelected(true);
				holder.t_type[i].setTextColor(getResources().getColor(R.color.black));

			}
		}
		
		RelativeLayout layout1 = (RelativeLayout) layout.findViewById(R.id.bg_layout); 
		
		Button Button_all = (Button) layout.findViewById(R.id.Button_all);
        Button_all.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
		// Turns every type on; NumSelected ends at 10.
		Button_all.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < 10; i++) {
					// Change switches to on
					v_type_id[i]=1;
					holder.g_type[i].setSelected(true);
					holder.g_type_image[i].setImageDrawable(holder.draw_type_selected[i]);
					NumSelected=10;
				}
			}
		});

		Button Button_ok = (Button) layout.findViewById(R.id.Button_ok);
        Button_ok.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
		Button_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Close popup
				pwindow.dismiss();
			}
		});
	}
	
	/**
	 * type is forwarded to ShowInfoPackage when the info button is used; buy opens the in-app
	 * billing screen.
	 */
	private void ShowBuymePopup(String message, final int type) {
		RelativeLayout viewGroup = (RelativeLayout) 
				getActivity().findViewById(R.id.popup_element);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.popup_buyme, viewGroup);
		final PopupWindow pwindow = new PopupWindow(getActivity());
		// Closes the popup window when touch outside of it - when looses focus
		pwindow.setFocusable(true);
		pwindow.setWidth(LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER,0,0);
		
		RelativeLayout bg_layout = (RelativeLayout) layout.findViewById(R.id.bg_layout);
		// The background colour is fixed rather than taken from the skin.
		bg_layout.setBackgroundColor(getResources().getColor(R.color.black));
	    final TextView text_buyme = (TextView) layout.findViewById(R.id.text_buyme);
	    text_buyme.setText(message);
	    
	    // Clicking buy text goes to payment activity
	    LinearLayout Button_buy = (LinearLayout) layout.findViewById(R.id.Button_buy);
		Button_buy.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
	    Button_buy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Go to inAppBilling activity
				Intent InAppBilling = new Intent(getActivity(), InAppBillingActivity.class);
				startActivity(InAppBilling);
				// Dismiss popup
				pwindow.dismiss();
			}
		});
	    
	    LinearLayout Button_info = (LinearLayout) layout.findViewById(R.id.Button_info);
		Button_info.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
	    Button_info.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pwindow.dismiss();
				// Show info about package
				ShowInfoPackage(type);
			}
		});
	}
	
	/**
	 * Full-screen first-use help; its OK button clears firstUse so onActivityCreated stops showing
	 * it.
	 */
	private void ShowPopupSlideInfo() {
		RelativeLayout viewGroup = (RelativeLayout) 
				getActivity().findViewById(R.id.popup_element);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.popup_explain_slide, viewGroup);
		final PopupWindow pwindow = new PopupWindow(getActivity());
		// Closes the popup window when touch outside of it - when looses focus
		pwindow.setFocusable(true);
		pwindow.setWidth(LayoutParams.MATCH_PARENT);
		pwindow.setHeight(LayoutParams.MATCH_PARENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER,0,0);
		
		RelativeLayout bg_layout = (RelativeLayout) layout.findViewById(R.id.bg_layout);
		// setAlpha needs API 11, so older devices keep the layout's own background.
		if (Utils.hasHoneycomb()) {
			bg_layout.setBackgroundColor(getResources().getColor(R.color.white));
			bg_layout.setAlpha(.35f);
		}
		
		final TextView text_explain = (TextView) layout.findViewById(R.id.text_explain);
		text_explain.setText(R.string.text_explain_slide);
		
		LinearLayout button_ok = (LinearLayout) layout.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Setting variable to know if is first use or not
				prefs.edit().putInt("firstUse",0).commit();
				pwindow.dismiss();
			}
		});
	}
	
	/**
	 * Text depends on type: 1 Pro with four sub-lines and check icons made visible, 2 skins, 3
	 * password; other values leave the layout's text.
	 */
	private void ShowInfoPackage(int type) {
		RelativeLayout viewGroup = (RelativeLayout) 
				getActivity().findViewById(R.id.popup_element);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.popup_package_info, viewGroup);
		final PopupWindow pwindow = new PopupWindow(getActivity());
		// Closes the popup window when touch outside of it - when looses focus
		pwindow.setFocusable(true);
		
		pwindow.setWidth(LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER,0,0);
		
		final TextView text_package_info = (TextView) layout.findViewById(R.id.text_package_info);

		// Text for pro package
		if (type==1) {
		    // Only the Pro case reveals the extra rows; for the other types they keep the layout's
		    // visibility.
		    text_package_info.setText(getResources().getString(R.string.text_package_info_pro));
		    TextView text_package_info_pro_sub1 = (TextView) layout.findViewById(R.id.text_package_info_pro_sub1);
		    text_package_info_pro_sub1.setVisibility(TextView.VISIBLE);
		    TextView text_package_info_pro_sub2 = (TextView) layout.findViewById(R.id.text_package_info_pro_sub2);
		    text_package_info_pro_sub2.setVisibility(TextView.VISIBLE);
		    TextView text_package_info_pro_sub3 = (TextView) layout.findViewById(R.id.text_package_info_pro_sub3);
		    text_package_info_pro_sub3.setVisibility(TextView.VISIBLE);
		    TextView text_package_info_pro_sub4 = (TextView) layout.findViewById(R.id.text_package_info_pro_sub4);
		    text_package_info_pro_sub4.setVisibility(TextView.VISIBLE);
		    ImageView ok1 = (ImageView) layout.findViewById(R.id.ok1);
		    ok1.setVisibility(ImageView.VISIBLE);
		    ImageView ok2 = (ImageView) layout.findViewById(R.id.ok2);
		    ok2.setVisibility(ImageView.VISIBLE);
		    ImageView ok3 = (ImageView) layout.findViewById(R.id.ok3);
		    ok3.setVisibility(ImageView.VISIBLE);
		    ImageView ok4 = (ImageView) layout.findViewById(R.id.ok4);
		    ok4.setVisibility(ImageView.VISIBLE);

		}
		// Text for skins package
		if (type==2) {
		    text_package_info.setText(getResources().getString(R.string.text_package_info_skins));		
		}
		// Text for password package
		if (type==3) {
			text_package_info.setText(getResources().getString(R.string.text_package_info_password));			
		}
	    
	    // OK button closes the popup
	    LinearLayout Button_ok = (LinearLayout) layout.findViewById(R.id.Button_ok);
        Button_ok.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
	    Button_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Dismiss popup
				pwindow.dismiss();
			}
		});
	}

	private Drawable FilterColorDrawable(int iColor, int image_id) {
		Drawable d;
		d=getResources().getDrawable(image_id);
		int red = (iColor & 0xFF0000) / 0xFFFF;
        int green = (iColor & 0xFF00) / 0xFF;
        int blue = iColor & 0xFF;
        // Matching matrix for change color keeping alpha information
		float[] matrix = { 0, 0, 0, 0, red             
		                  ,0, 0, 0, 0, green             
		                  ,0, 0, 0, 0, blue             
		                  ,0, 0, 0, 1f, 0 };
        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);    
        d.mutate().setColorFilter(colorFilter);
        return d;
	}
	
	/**
	 * Local search: clears old results, reads the profile row, lets SmartQuery fill the results
	 * table, then opens the results screen with the price range and both ids.
	 */
	public void GoOffline() {
		dbexternal_instance.deleteResults();
		//Search this profile
		String[] ColumnsProfile={"_id","Sport","Culture","Adventure","Romantic","Tech","Freak","Classic","Age","Gender","Hobbies","Sports","Drink","Excludinglist","Relation" };
		String whereClauseP="Name=?";
		String[] whereArgsP=new String[]{profile_name};
		Cursor cursor_profile=dbexternal_instance.getDb().query("MyProfiles", ColumnsProfile, whereClauseP, whereArgsP, null, null, null);
		cursor_profile.moveToFirst();
		// SmartQuery reads columns by index from this cursor, so ColumnsProfile's order above must
		// match it, and the cursor must stay open until _id is read below.
		SmartQuery(cursor_profile);
		Bundle mBundle=new Bundle();
		mBundle.putString("profile_name",profile_name);
		int price_min_int = Integer.parseInt(price_min);
		mBundle.putInt("min_price",price_min_int);
		int price_max_int = Integer.parseInt(price_max);
		mBundle.putInt("max_price",price_max_int);
		int item_id = cursor_profile.getInt(cursor_profile.getColumnIndex("_id"));
		cursor_profile.close();
		// Position recomputed from this _id instead of the values the Go handler stored.
		int item_id_vector = MyProfilesFragment.FindID(item_id);
		mBundle.putInt("idtoedit",item_id);
		mBundle.putInt("idtoedit_vector",item_id_vector);
		Intent MyResultsScreen=new Intent(thiscontext,MyResultActivity.class);
		MyResultsScreen.putExtras(mBundle);
		startActivity(MyResultsScreen);
	}
	
	/**
	 * Online search: old results are deleted before the connection check, so with no network the
	 * results table is left empty.
	 */
	public void GoOnline() {
		//////BEGIN database management
		// Deleting previous search, if it exists
		dbexternal_instance.deleteResults();
		//Search this profile
		String[] ColumnsProfile={"_id","Sport","Culture","Adventure","Romantic","Tech","Freak","Classic","Age","Gender","Hobbies","Sports","Drink","Excludinglist","Relation" };
		String whereClauseP="Name=?";
		String[] whereArgsP=new String[]{profile_name};
		Cursor cursor_profile=dbexternal_instance.getDb().query("MyProfiles", ColumnsProfile, whereClauseP, whereArgsP, null, null, null);
		cursor_profile.moveToFirst();
		// The query text goes to the static my_query, which HttpAsyncTask.POST sends; the request
		// goes to the "server" preference (or its default) with /search.php appended.
		my_query = SmartQueryToSend(cursor_profile);
		cursor_profile.close();
		
		// Check connection
		if (isConnected()) {
			// Start async task to get gift results from server
			new HttpAsyncTask().execute(prefs.getString("server", "http://203.0.113.10") + "/search.php");
		} else {
			/////// Show popup
			final Dialog dialog = new Dialog(thiscontext);
			// Reuses the generic dialog layout, coloured from the activity's skin.
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle(R.string.not_connected);
			dialog.setCancelable(true);

			RelativeLayout main = (RelativeLayout) dialog.findViewById(R.id.main);
			main.setBackgroundColor(getResources().getColor(MenuPagerActivity.skin.ColorBackground));

			// Text for popup:
			TextView text = (TextView) dialog.findViewById(R.id.TextView01);
			text.setTextColor(getResources().getColor(MenuPagerActivity.skin.ColorTextMain));
			text.setText(R.string.connect);

			// Click for OK
			Button button = (Button) dialog.findViewById(R.id.Button03);
			// Only Button03 is shown as OK; the two choice buttons of the layout are hidden below.
			button.setText("OK");
			button.setVisibility(Button.VISIBLE);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			button.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);

			// Hide the others buttons
			Button button1 = (Button) dialog.findViewById(R.id.Button01);
			button1.setVisibility(Button.GONE);
			Button button2 = (Button) dialog.findViewById(R.id.Button02);
			button2.setVisibility(Button.GONE);

			// Show Dialog
			dialog.show();
		}
	}
	
	/**
	 * String is the URL in and the response body out; POST runs on the worker thread,
	 * ProcessResult on the UI thread after it.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		// Use a volatile boolean for the AsyncTask as it runs in a background worker thread from AsyncTask Thread Pool
		private volatile boolean running = true;
		/**
		 * Built on the UI thread when the task is created, with this fragment's context.
		 */
		ProgressDialog progressDialog = new ProgressDialog(thiscontext,R.style.CustomDialog);

		public HttpAsyncTask() {		
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			String Searching = getResources().getString(R.string.searching);
	        progressDialog.setMessage(Searching);
	        // Not cancelable at first so the request gets a few seconds before the user can back
	        // out.
	        progressDialog.setCancelable(false);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    }

	    @Override
	    protected void onCancelled() {
	    	// Only checked before the request starts, so a request already running is not cut
	    	// short by this flag.
	    	running = false;
	    }
	    
	    @Override
        protected void onPreExecute() {
	    	// After 4000 ms a plain thread makes the dialog cancelable; cancelling it calls
	    	// cancel(true), which interrupts the worker, and AsyncTask then calls onCancelled
	    	// instead of onPostExecute. Exceptions from the sleep are ignored.
	    	progressDialog.show();
        	// Make the dialog cancelable after a delay
        	new Thread(new Runnable() {
	        	public void run() {
	        		try {
	        			Thread.sleep(4000);
	        			// at the end set the dialog to be cancelable
	        			progressDialog.setCancelable(true);
	        			// set the setOnCancelListener (using an anonymous class)
	        			progressDialog.setOnCancelListener(new OnCancelListener(){
	        				public void onCancel(DialogInterface dialog) {
	        					cancel(true);
	        				}  				
	        			});
	        		} catch (Exception e) {

	        		}
	        	}
        	}).start();
        }
	    
		/**
		 * Sends my_query as the form field "query" and returns the body as text; any exception
		 * gives null, which ProcessResult treats as a failed connection.
		 */
		public String POST(String url){
	    	InputStream inputStream = null;
	    	String result = "";
	    	
	    	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	nameValuePairs.add(new BasicNameValuePair("query", my_query));   
	    	try {
	    		// Create a new HttpClient and Post Header
	    		HttpClient httpclient = new DefaultHttpClient();
	    		HttpPost httppost = new HttpPost(url);
	    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	     
	    		// Execute HTTP Post Request
	    		HttpResponse httpResponse = httpclient.execute(httppost);
	     
	    		inputStream = httpResponse.getEntity().getContent();
	     
	    		// Convert InputStream to string
	    		if(inputStream != null) {
	    			result = Utils.convertInputStreamToString(inputStream);
	    		} else {
	    			// This text is not a JSON array, so ProcessResult skips inserting and still
	    			// opens the results screen.
	    			result = "Did not work!";
	    		}
	    	} catch (Exception e){
	    		// null is the failure signal checked at the start of ProcessResult.
	    		result = null;
	    	}
	     
	    	return result;
	    }
		
		/**
		 * null shows a toast and stays on this screen; otherwise the JSON array is copied into
		 * parallel arrays, a shuffled subset is inserted, and the results screen opens even if
		 * parsing threw and nothing was stored.
		 */
		private void ProcessResult(String result) {
			if (result!=null) {
				// Openning JSON result Array
				try {
					// Each element must be an object with every key read below; one missing key
					// throws before any insert.
					JSONArray jArray = new JSONArray(result);
					try {
						String[] Product_vector = new String[jArray.length()];
						String[] Price_vector = new String[jArray.length()];
						String[] Currency_vector = new String[jArray.length()];
						String[] Description_vector = new String[jArray.length()];
						String[] Id_vector = new String[jArray.length()];
						String[] Link_vector = new String[jArray.length()];
						String[] Picture_vector = new String[jArray.length()];
						String[] ebayid_vector = new String[jArray.length()];
						String[] SportTag_vector = new String[jArray.length()];
						String[] HobbyTag_vector = new String[jArray.length()];

						// Copies are taken first so the store loop can pick entries by shuffled
						// index.
						for(int i=0;i<jArray.length();i++){
							JSONObject json_data = jArray.getJSONObject(i);
							Product_vector[i] = json_data.getString("Product");
							Price_vector[i] = json_data.getString("MinPrice");
							Currency_vector[i] = json_data.getString("Currency");
							Description_vector[i] = json_data.getString("Description");
							Id_vector[i] = json_data.getString("_id");
							Link_vector[i] = json_data.getString("link");
							Picture_vector[i] = json_data.getString("image");
							ebayid_vector[i] = json_data.getString("eBayId");
							SportTag_vector[i] = json_data.getString("SportTag");
							HobbyTag_vector[i] = json_data.getString("HobbyTag");
						}

						// Stored count is the smaller of matches and NumElemToStore; e.g. 7
						// matches store 7.
						int NumElemFound = jArray.length();

						int NumElemToStoreAux = NumElemToStore;
						if (NumElemFound < NumElemToStoreAux) NumElemToStoreAux = NumElemFound;

						// Holds 0..found-1; after shuffling, the first capped entries are a random
						// set of distinct indexes, e.g. 3 matches may become 2, 0, 1.
						ArrayList<Integer> vaux = new ArrayList<Integer>(NumElemToStoreAux);
						for (int i = 0; i < NumElemFound; i++) {
							vaux.add(i);
						}
						Collections.shuffle(vaux);

						// Store a random selection of the server items in the database
						for (int i = 1; i<=NumElemToStoreAux; i++) {
							int IdNumber = vaux.get(i-1);
							// Every value came from 0..found-1, so this check never skips here.
							if ((IdNumber<0) || (IdNumber>=NumElemFound)) continue;
							String Prod = Product_vector[IdNumber];
							String Price = Price_vector[IdNumber];

							String Currency = Currency_vector[IdNumber];
							String Description = Description_vector[IdNumber];
							int Giftid = Integer.parseInt(Id_vector[IdNumber]);
							String Link = Link_vector[IdNumber];
							String pictureURL = Picture_vector[IdNumber];
							String sport_tag = SportTag_vector[IdNumber];
							String hobby_tag = HobbyTag_vector[IdNumber];

							Calendar cal = Calendar.getInstance();
							// Calendar.MONTH counts from 0, so 1 is added to store months 1 to 12.
							int date_month = cal.get(Calendar.MONTH) + 1;
							int date_day = cal.get(Calendar.DAY_OF_MONTH);
							int date_year = cal.get(Calendar.YEAR);

							// Placeholders for event image
							int event_image_id=R.drawable.birthday;

							// Inserting findgift product on database
							if (Utils.isDouble(Price)) {
								// A non-numeric MinPrice is stored as 0.0 through the else branch.
								dbexternal_instance.InsertResult(Prod, Double.parseDouble(Price), User_id, event_image_id, date_day, date_month, date_year, Description, Giftid, Link, pictureURL, Currency, hobby_tag, sport_tag);
							} else {
								dbexternal_instance.InsertResult(Prod, 0.0, User_id, event_image_id, date_day, date_month, date_year, Description, Giftid, Link, pictureURL, Currency, hobby_tag, sport_tag);
							}		
						}
					}
					catch(JSONException e){
						// Stop processing on malformed data
					}
				}
				catch(JSONException e) {
					// Result is not a JSON array
				}
				catch(ParseException e1) {
                    e1.printStackTrace();
                }
			} else {
				// The request failed: stay and let the user try again
				Toast.makeText(thiscontext, R.string.connect, Toast.LENGTH_SHORT).show();
				// Returns before the bundle so a failed request does not open an empty results
				// screen.
				return;
			}
			////// ENDING database management
			// Open next intent
			Bundle mBundle=new Bundle();
			mBundle.putString("profile_name",profile_name);
			int price_min_int = Integer.parseInt(price_min);
			mBundle.putInt("min_price",price_min_int);
			int price_max_int = Integer.parseInt(price_max);
			mBundle.putInt("max_price",price_max_int);
			mBundle.putInt("idtoedit",idtoedit);
			mBundle.putInt("idtoedit_vector",idtoedit_vector);
			Intent MyResultsScreen=new Intent(thiscontext,MyResultActivity.class);
			MyResultsScreen.putExtras(mBundle);
			startActivity(MyResultsScreen);
		}
	    
		/**
		 * Gives an empty string when the task was flagged before starting.
		 */
		@Override
        protected String doInBackground(String... urls) {
			
			String ResultStr="";
			// Executing async task only if is this thread
			if (running) {
				ResultStr = POST(urls[0]);
			}
			
			return ResultStr;
        }
		    
		/**
		 * Runs on the UI thread, so the database inserts and startActivity in ProcessResult happen
		 * there before the dialog closes.
		 */
		@Override
        protected void onPostExecute(String result) {
			ProcessResult(result);
			// Makes Go clickable again once the search has finished.
			holder.btnGo.setClickable(true);
			progressDialog.dismiss();
			
        }
	}
	
	// Image loader for gifts
	public void loadBitmap(String photoPath, ImageView imageView) {
		// Looks in MenuPagerActivity's memory cache by path first; on a miss it decodes the
		// content URI, crops it to a 100x100 thumbnail, shows it and caches the thumbnail under
		// the same path.
		Bitmap bitmap;
		bitmap = MenuPagerActivity.getBitmapFromMemCache(photoPath);
		
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			try {
				Uri myUri = Uri.parse(photoPath);
				InputStream imageStream = thiscontext.getContentResolver().openInputStream(myUri);
				Bitmap photo = BitmapFactory.decodeStream(imageStream);
				imageStream.close();
				// Creating thumbnails size of 100x100
				photo = ThumbnailUtils.extractThumbnail(photo, 100, 100);
				imageView.setImageBitmap(photo);
				MenuPagerActivity.addBitmapToMemoryCache(photoPath, photo);
			}
			catch (IOException e) {
				// On a read failure the image view keeps whatever it showed before.
				Log.e(TAG,"Failed getting bitmap file " + e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Spinner adapter for profiles: names come from column 1, icons from the path in column 2
	 * either as a tinted built-in drawable or as a thumbnail from loadBitmap.
	 */
	public class MyCursorAdapter extends SimpleCursorAdapter {
		
		final int THUMBSIZE=100;
		String Icon_color;
		int TextColor;

	    /**
	     * icon_color is a colour string used for tinting.
	     */
	    public MyCursorAdapter(Context ctx, int layout, Cursor c, String[] from, int[] to, int flag, String icon_color, int textColor) {
	        super(ctx, layout, c, from, to, flag);
	        Icon_color=icon_color;
	        TextColor = textColor;
	    }
	     
	    @Override
	    public void bindView(View view, Context context, Cursor cursor) {
	    	// Find fields to populate in inflated template
	    	int color_background = getResources().getColor(skin.ColorBackground);
	    	if (skin.dark) getResources().getColor(skin.ColorListChoice);
	    	int color_text = getResources().getColor(skin.ColorTextMain);
	    	LinearLayout layout = (LinearLayout) view.findViewById(R.id.background_layout);
	        ImageView icon = (ImageView) view.findViewById(R.id.icon);
	        ImageView icon_unfinished = (ImageView) view.findViewById(R.id.icon_unfinished);
	        TextView name = (TextView) view.findViewById(R.id.text);
	        // Extract properties from cursor
	        name.setText(cursor.getString(1));
	        String photoPath = cursor.getString(2);
	        // Paths containing "drawable" stand for built-in images: the text after the last
	        // separator is looked up as a drawable name in this package.
	        if (photoPath.toLowerCase().contains("drawable")) {
				// Drawable for default picture
				// Get only name of file
				String PhotoName = photoPath.substring(photoPath.lastIndexOf(File.separator) + 1);
				int image_id = getResources().getIdentifier(PhotoName, "drawable", 
						getActivity().getPackageName());
				Drawable d;
				d=getResources().getDrawable(image_id);
				// The matrix ignores the source RGB and outputs the fixed colour while keeping the
				// source alpha, so the icon becomes a silhouette; with "#000000" all three offsets
				// are 0 and the shape turns black.
				int iColor = Color.parseColor(Icon_color);
				int red = (iColor & 0xFF0000) / 0xFFFF;
		        int green = (iColor & 0xFF00) / 0xFF;
				int blue = iColor & 0xFF;
		        // Matching matrix for change color keeping alpha information
				float[] matrix = { 0, 0, 0, 0, red             
				                  ,0, 0, 0, 0, green             
				                  ,0, 0, 0, 0, blue             
				                  ,0, 0, 0, 1f, 0 };
		        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);    
		        d.mutate().setColorFilter(colorFilter);
				icon.setImageDrawable(d);
			} else {
				loadBitmap(photoPath, icon);
			}
	        
	        // Row position is stored as a tag on the unfinished marker.
	        int position = cursor.getPosition();
	        icon_unfinished.setTag(position);
	        // Visibility is copied from MyProfilesFragment.list_for_iconshow at the same position,
	        // so that list needs at least as many entries as this cursor has rows.
	        icon_unfinished.setVisibility(MyProfilesFragment.list_for_iconshow.get(position).getVisibility());
	       
	    }
	}
	
	// Find and buy tab
	private class ViewHolder {
		/**
		 * Field initialisers below read resources and MenuPagerActivity.skin, so the holder can
		 * only be built once the fragment is attached.
		 */
		Spinner spn;
		ImageView btnGo;
		LinearLayout btnNewProfile;
		// Layouts for price and type filters
		LinearLayout gift_type_layout, price_title_layout;
		TextView text_price_selected;
		TextView title_profile;
		TextView title_price;
		TextView title_type;
		TextView addprofile;
		
		TextView text_go;
		TextView text_mygifts,text_mypeople,text_prefs;
		LinearLayout mygifts;
		LinearLayout mypeople;
		LinearLayout prefs_button;
		
		RelativeLayout main;
		LinearLayout profile_layout;
		
		/**
		 * Arrays of ten follow the gift-type order used by v_type_id and the Tags enum.
		 */
		LinearLayout[] g_type = new LinearLayout[10];
		ImageView[] g_type_image = new ImageView[10];
		TextView[] t_type = new TextView[10];
		Drawable[] draw_type_noselected = new Drawable[10];
		Drawable[] draw_type_selected = new Drawable[10];
		
		/**
		 * Secondary dark text colour from the activity's skin, used to tint the edit icon.
		 */
		int TSD = getResources().getColor(MenuPagerActivity.skin.ColorTextSecondaryDark);
		Drawable edit_drawable = getResources().getDrawable(R.drawable.edit);

		
		
		ImageView button_all;
		
		// Private constructor
		private ViewHolder()       { 
			// Replaces the loaded edit icon with a copy tinted in TSD.
			edit_drawable = Utils.FilterColorDrawable(TSD, edit_drawable);
		}
	}
	
	// Spinner adapter with tinted icons
	public class MyAdapter extends ArrayAdapter<String> {
		 
		/**
		 * Text shown for each row, by position; the objects array passed to super sets the number
		 * of rows.
		 */
		String[] local_spinner_values;
		String icon_color;
		int TextColor;
		int[] local_images;
		
		/**
		 * text_color is a colour resource id, resolved when each row is drawn.
		 */
		public MyAdapter(Context ctx, int txtViewResourceId, String[] objects, int[] images, String[] spinner_values, String color, int text_color) {		
			super(ctx, txtViewResourceId, objects);
			 
			local_spinner_values = spinner_values;
			local_images=images;
			icon_color = color;
			TextColor = text_color;
		}
		
		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}		
		
		
		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}
		 
		/**
		 * Inflates a new row on every call without reusing convertView, so closed and drop-down
		 * rows look the same.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) thiscontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mySpinner = inflater.inflate(R.layout.spinner_layout_price, parent, false);
		 
		    TextView main_text = (TextView) mySpinner.findViewById(R.id.text);
		    main_text.setText(local_spinner_values[position]);
		    main_text.setTextColor(getResources().getColor(TextColor));
		 
		    ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.icon);
		    Drawable d;
			d=getResources().getDrawable(local_images[position]);
			// Same silhouette tint as the profile adapter: the parsed colour replaces RGB and the
			// drawable's alpha is kept.
			int iColor = Color.parseColor(icon_color);
			int red = (iColor & 0xFF0000) / 0xFFFF;
	        int green = (iColor & 0xFF00) / 0xFF;
			int blue = iColor & 0xFF;
	        // Matching matrix for change color keeping alpha information
			float[] matrix = { 0, 0, 0, 0, red             
			                  ,0, 0, 0, 0, green             
			                  ,0, 0, 0, 0, blue             
			                  ,0, 0, 0, 1f, 0 };
	        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);    
	        d.mutate().setColorFilter(colorFilter);
			left_icon.setImageDrawable(d);
		    
		    return mySpinner;
		}
	}
	
	// Gift type tags
	enum Tags {E,H,F,L,G,R,M,B,Y,K;
	}
	
	/**
	 * True as soon as any network reports CONNECTED; a missing manager or no networks give false.
	 */
	public boolean isConnected(){
		ConnectivityManager connMgr = (ConnectivityManager) 
				getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
		    NetworkInfo[] infoAvailableNetworks = connMgr.getAllNetworkInfo();
		    if (infoAvailableNetworks != null) {
		          for (int i = 0; i < infoAvailableNetworks.length; i++) {
		             // Only the CONNECTED state counts, so a network that is still connecting
		             // gives false.
		             if (infoAvailableNetworks[i].getState() == NetworkInfo.State.CONNECTED) {
		                return true;
		             }
		          }
		   }
		}
	   return false;
	 }
	
	/**
	 * Pairs the enum's declared order with v_type_id by index; e.g. flags 1,0,1 and the rest 0
	 * give [E, F].
	 */
	public List<String> GetTags() {
		List<String> OutString = new ArrayList<String>();
		
		int i = 0;
		// Relies on v_type_id having at least as many entries as the enum has values.
		for(Tags tags : Tags.values())
		{
			if (v_type_id[i]==1) OutString.add(tags.toString());
			i++;
		}
		
		return OutString;
	}
	
	/**
	 * Offline matching: reads the profile row (0 _id, 1–7 scores Sport to Classic, 8 Age, 9
	 * Gender, 10 Hobbies, 11 Sports, 12 Drink, then Excludinglist and Relation), builds a filter
	 * by age band, queries GiftsTable and inserts up to NumElemToStore random matches.
	 */
	public void SmartQuery(Cursor cursor_profile) {
		
		// Scores stay as text because they are bound as query arguments below.
		String sport_s = cursor_profile.getString(1);
		String culture_s = cursor_profile.getString(2);
		String adventure_s = cursor_profile.getString(3);
		String romantic_s = cursor_profile.getString(4);
		String tech_s = cursor_profile.getString(5);
		String freak_s = cursor_profile.getString(6);
		String classic_s = cursor_profile.getString(7);
		
		String Hobbies = cursor_profile.getString(10);
		String Sports = cursor_profile.getString(11);
		List<String> Hobbies_arr = Utils.GetHobbyTags(Hobbies);
		List<String> Sports_arr = Utils.GetSportTags(Sports);
		// Get Tags for gift type selected
		List<String> Tags_arr = GetTags();
		
		String drink_s = cursor_profile.getString(12);
		String excluding_list = cursor_profile.getString(cursor_profile.getColumnIndex("Excludinglist"));
		int Relation = cursor_profile.getInt(cursor_profile.getColumnIndex("Relation"));
		String Relation_s = "" + Relation;
		// Classic window: max is classic plus 1 and min comes from Utils.maximum(classic - 1, 1);
		// string concatenation of a double gives text such as "4.0" for classic 3.
		double classic = Double.parseDouble(classic_s);
		double classic_min = Utils.maximum(classic - 1, 1);
		double classic_max = classic + 1;
		String classic_s_min = "" + classic_min;
		String classic_s_max = "" + classic_max;
		String age = cursor_profile.getString(8);
		int age_int=0;
		if (Utils.isInteger(age)) {
			age_int = Integer.parseInt(age);
		}
		// Age -1 becomes 25; age text that is not an integer leaves age_int at 0, so the under-12
		// branch is used with the original text bound as age.
		if (age_int==-1) {
			age_int = 25;
			age = "25";
		}
		String gender = cursor_profile.getString(9);
		String no_gender;
		// Items marked for the other letter are excluded through Gender != ?; anything other than
		// "F" counts as "M" here.
		if (gender.equals("F")) no_gender = "M";
		else no_gender = "F";
		
		// Logging
		Log.d(TAG, "Name: " + profile_name);
		Log.d(TAG, "Age: " +  age + " age_int: " + age_int); 
		Log.d(TAG, " Sport " + sport_s);
		Log.d(TAG, " Culture " + culture_s);
		Log.d(TAG, " Adventure " + adventure_s);
		Log.d(TAG, " Romantic " + romantic_s);
		Log.d(TAG, " Tech " + tech_s);
		Log.d(TAG, " freak " + freak_s);
		Log.d(TAG, " classic " + classic_s);
		Log.d(TAG, " classic min " + classic_s_min + " max " + classic_s_max);
		
		String Hobbies_together="";
		int i;
		for (i=0;i<Hobbies_arr.size();i++) Hobbies_together+=Hobbies_arr.get(i) + " ";
		String Sports_together="";
		for (i=0;i<Sports_arr.size();i++) Sports_together+=Sports_arr.get(i) + " ";
		
		// Excluding
		String where_exclude="";
		// The stored list is placed as-is inside NOT IN, so it must already be comma-separated
		// ids.
		if (excluding_list!=null) {
			where_exclude = "(_id NOT IN (" + excluding_list + "))";
		}
		
		// Tags
		String where_tags="";
		// Each selected tag may match Tag1 or Tag2; e.g. [E, F] gives ((Tag1 = 'E') OR (Tag2 =
		// 'E') OR (Tag1 = 'F') OR (Tag2 = 'F')).
		if (Tags_arr.size()>0) {
			where_tags = "((Tag1 = '" + Tags_arr.get(0) +
					"') OR (Tag2 = '" +  Tags_arr.get(0) + "')";
			// Starts at 1 because the first tag opened the group above.
			for (i=1;i<Tags_arr.size();i++) 
				where_tags += " OR (Tag1 = '" + Tags_arr.get(i) + "')" +
						" OR (Tag2 = '" + Tags_arr.get(i) + "')";
			where_tags+=")";
		}
		
		// Exclusion and tag filters, each joined with AND only when present
		String and_filters = (where_exclude.length()>0 ? " AND " + where_exclude : "") +
				(where_tags.length()>0 ? " AND " + where_tags : "");
		
		// Hobby
		String where_hobbies= "((HobbyTag = '') OR (HobbyTag IS NULL)";
		// Items with an empty or null HobbyTag always pass; otherwise the tag must be one of the
		// profile's hobbies.
		for (i=0;i<Hobbies_arr.size();i++) where_hobbies+=" OR (HobbyTag = '" + Hobbies_arr.get(i) + "')";
		where_hobbies+=")";
		
		// Sports
		String where_sports= " ((SportTag = '') OR (SportTag IS NULL)";
		// Same pattern as hobbies, for SportTag against the profile's sports.
		for (i=0;i<Sports_arr.size();i++) where_sports+=" OR (SportTag = '" + Sports_arr.get(i) +"')";
		where_sports+=")";
		
		// Order matters: the store loop reads _id, Product, MinPrice and Description by index 0,
		// 1, 2 and 7.
		String[] Columns = new String[] {
				"_id",
				"Product", 
				"MinPrice",
				"Tag1",
				"Tag2",
				"HobbyTag",
				"SportTag",
				"Description",
				"link",
				"Currency"};
		
		// Where clauses
		String whereMain = "(MinRange <= ? AND MaxAge >= ? AND Gender != ? AND MinPrice >= ? AND  MinPrice <= ? AND Relation <= ?)";
						
		// Each item score must not exceed the profile's; Classic must sit in the window or be 0.
		// The ? order here must match the whereArgs entries after Relation_s.
		String whereScore = "((sport <= ?) AND (culture <= ?) AND (adventure <= ?) AND (romantic <= ?) AND (tech <= ?) AND (freak <= ?) AND ((classic <= ? AND classic >= ?) OR (classic = 0)) AND Drink <= ?)";
		
		int NumElemFound;
		String whereClause="";
		// Placeholder only; one of the age branches below always replaces it because the three
		// ranges cover every age.
		String whereArgs[] = {""};
		
		// Research for ages <=11
		if (age_int<=11) {
			// Under 12 only age, gender and price filter, plus exclusion and tags; five arguments.
			whereClause = "MinRange <= ? AND MaxAge >= ? AND Gender != ? AND MinPrice >= ? AND  MinPrice <= ?" + and_filters;
				
			whereArgs= new String[] {
					age,
					age,
					no_gender,
					price_min,
					price_max
			};
		}
		
		// Ages 12 to 17 add the score filter; fifteen arguments, with classic max bound before min
		// to match whereScore.
		if ((age_int>11) && (age_int<18)) {
			// Research for ages >11 and <18
		    whereClause = whereMain + and_filters + " AND " + whereScore;
		    
				
			whereArgs= new String[] {
					age,
					age,
					no_gender,
					price_min,
					price_max,
					Relation_s,
					sport_s,
					culture_s,
					adventure_s,
					romantic_s,
					tech_s,
					freak_s,
					classic_s_max,
					classic_s_min,
				    drink_s
			};
		}
		
		// Adults match on scores or on hobbies or on sports; the hobby and sport tests carry their
		// values inline, so the arguments are the same fifteen.
		if (age_int>=18) {
			// Research for ages >=18
		    whereClause = whereMain + and_filters + " AND (" + whereScore + " OR " + where_hobbies + " OR " + where_sports + ")";
		    
				
			whereArgs= new String[] {
					age,
					age,
					no_gender,
					price_min,
					price_max,
					Relation_s,
					sport_s,
					culture_s,
					adventure_s,
					romantic_s,
					tech_s,
					freak_s,
					classic_s_max,
					classic_s_min,
					drink_s
			};
		}
				
		// Columns and clause go to the query together with the bound arguments.
		Cursor cursor_product=dbexternal_instance.getDb().query("GiftsTable", Columns, whereClause, whereArgs, null, null, null);
		NumElemFound=cursor_product.getCount();
		for (int n = 0; n < NumElemFound; n++) {
			cursor_product.moveToPosition(n);
		}
		
		// Same cap as the online path.
		int NumElemToStoreAux = NumElemToStore;
		if (NumElemFound < NumElemToStoreAux) NumElemToStoreAux = NumElemFound;
		
		// Vector with random ID's
		ArrayList<Integer> vaux = new ArrayList<Integer>(NumElemToStoreAux);
		// Indexes 0..found-1, shuffled so the stored subset is random.
		for (i = 0; i < NumElemFound; i++) {
			vaux.add(i);
		}
		Collections.shuffle(vaux);
		
		// Store a random selection of the found items in the results
		for (int num = 1; num<=NumElemToStoreAux; num++) {
			int IdNumber = vaux.get(num-1);
			// The shuffled values are all in range, so no entry is skipped.
			if ((IdNumber<0) || (IdNumber>=NumElemFound)) continue;
			cursor_product.moveToPosition(IdNumber);
			String Prod = cursor_product.getString(1);
			String Price = cursor_product.getString(2);
			String Description = cursor_product.getString(7);
			String Currency = cursor_product.getString(cursor_product.getColumnIndex("Currency"));
			int Giftid = cursor_product.getInt(0);
			String Link = cursor_product.getString(cursor_product.getColumnIndex("link"));
			String hobby_tag = cursor_product.getString(cursor_product.getColumnIndex("HobbyTag"));
			String sport_tag = cursor_product.getString(cursor_product.getColumnIndex("SportTag"));

			Calendar cal = Calendar.getInstance();
			int date_month = cal.get(Calendar.MONTH) + 1;
			int date_day = cal.get(Calendar.DAY_OF_MONTH);
			int date_year = cal.get(Calendar.YEAR);

			// Placeholders for event image
			event_image_id=R.drawable.birthday;

			// Inserting findgift product on database
			if (Utils.isDouble(Price)) {
				// Local gifts carry no picture URL, so an empty string is stored.
				dbexternal_instance.InsertResult(Prod, Double.parseDouble(Price), User_id, event_image_id, date_day, date_month, date_year, Description, Giftid, Link, "", Currency, hobby_tag, sport_tag);
			} else {
				dbexternal_instance.InsertResult(Prod, 0.0, User_id, event_image_id, date_day, date_month, date_year, Description, Giftid, Link, "", Currency, hobby_tag, sport_tag);
			}
				
		}
		cursor_product.close();
		
		dbexternal_instance.getGiftResults().close();
	}
		
	/**
	 * Online matching text: same inputs and age bands as SmartQuery, but every value is written
	 * into the SQL itself and the full SELECT is returned for the server; the type tags are built
	 * but left out.
	 */
	public String SmartQueryToSend(Cursor cursor_profile) {
		String sport_s = cursor_profile.getString(1);
		String culture_s = cursor_profile.getString(2);
		String adventure_s = cursor_profile.getString(3);
		String romantic_s = cursor_profile.getString(4);
		String tech_s = cursor_profile.getString(5);
		String freak_s = cursor_profile.getString(6);
		String classic_s = cursor_profile.getString(7);
		
		String Hobbies = cursor_profile.getString(10);
		String Sports = cursor_profile.getString(11);
		List<String> Hobbies_arr = Utils.GetHobbyTags(Hobbies);
		List<String> Sports_arr = Utils.GetSportTags(Sports);
		// Get Tags for gift type selected
		List<String> Tags_arr = GetTags();

		String drink_s = cursor_profile.getString(12);
		String excluding_list = cursor_profile.getString(cursor_profile.getColumnIndex("Excludinglist"));
		int Relation = cursor_profile.getInt(cursor_profile.getColumnIndex("Relation"));
		String Relation_s = "" + Relation;
		// Same classic window as SmartQuery, written into the text as values such as "4.0".
		double classic = Double.parseDouble(classic_s);
		double classic_min = Utils.maximum(classic - 1, 1);
		double classic_max = classic + 1;
		String classic_s_min = "" + classic_min;
		String classic_s_max = "" + classic_max;
		String age = cursor_profile.getString(8);
		int age_int=0;
		if (Utils.isInteger(age)) {
			age_int = Integer.parseInt(age);
		}
		// Same age handling as SmartQuery: -1 becomes 25 and a non-integer age gives the under-12
		// clause with the raw text.
		if (age_int==-1) {
			age_int = 25;
			age = "25";
		}
		String gender = cursor_profile.getString(9);
		String no_gender;
		if (gender.equals("F")) no_gender = "M";
		else no_gender = "F";
		
		// Logging
		Log.d(TAG, "Name: " + profile_name);
		Log.d(TAG, " Sport " + sport_s);
		Log.d(TAG, " Culture " + culture_s);
		Log.d(TAG, " Adventure " + adventure_s);
		Log.d(TAG, " Romantic " + romantic_s);
		Log.d(TAG, " Tech " + tech_s);
		Log.d(TAG, " Freak " + freak_s);
		Log.d(TAG, " classic " + classic_s);
		Log.d(TAG, " classic min " + classic_s_min + " max " + classic_s_max);
		
		String Hobbies_together="";
		int i;
		for (i=0;i<Hobbies_arr.size();i++) Hobbies_together+=Hobbies_arr.get(i) + " ";
		String Sports_together="";
		for (i=0;i<Sports_arr.size();i++) Sports_together+=Sports_arr.get(i) + " ";
		
		// Excluding
		String where_exclude="";
		// Starts with " AND " so it can be appended directly to the main and child clauses.
		if (excluding_list!=null) {
			where_exclude = " AND _id NOT IN (" + excluding_list + ")";
		}
		
		// Tags (built but not part of the sent query)
		String where_tags="";
		// Unlike SmartQuery this version starts with " AND "; it is not appended to any clause
		// below.
		if (Tags_arr.size()>0) {
			where_tags = " AND ((Tag1 = '" + Tags_arr.get(0) +
					"') OR (Tag2 = '" +  Tags_arr.get(0) + "')";
			for (i=1;i<Tags_arr.size();i++) 
				where_tags += " OR (Tag1 = '" + Tags_arr.get(i) + "')" +
				" OR (Tag2 = '" + Tags_arr.get(i) + "')";
			where_tags+=")";
		}
		
		// Hobby
		String where_hobbies= "((HobbyTag = '') OR (HobbyTag IS NULL)";
		for (i=0;i<Hobbies_arr.size();i++) where_hobbies+=" OR (HobbyTag = '" + Hobbies_arr.get(i) + "')";
		where_hobbies+=")";
		
		// Sports
		String where_sports= "(((SportTag = '') OR (SportTag IS NULL)";
		// Empty or null SportTag, or one of the profile's sports.
		for (i=0;i<Sports_arr.size();i++) where_sports+=" OR (SportTag = '" + Sports_arr.get(i) +"')";
		// The sports alternative also needs a Sport score above 0 and no higher than the
		// profile's.
		where_sports+=") AND ((Sport <= " + sport_s + ") AND (Sport > 0) ))";
		
		// Where clauses
		String whereMain = "(MinRange <= " + age + " AND MaxAge >= " + age +
				"  AND Gender != '" + no_gender + "' AND MinPrice >= " + price_min +
				" AND  MinPrice <= " + price_max + " AND Product != '' " +
				" AND Relation <= " + Relation_s + where_exclude + ")";
		
		// Same score rules as SmartQuery with values inlined; the column names are capitalised
		// here.
		String whereScore = "((Sport <= " + sport_s + ") AND (Culture <= " + culture_s + " ) AND " +
						"(Adventure <= " + adventure_s + " ) AND (Romantic <= " + romantic_s + ") AND " +
						"(Tech <= " + tech_s + ") AND (Freak <= " + freak_s + " ) AND " +
						"((Classic <= " + classic_s_max + " AND Classic >= " + classic_s_min +
						" ) OR (Classic = 0)) AND Drink <= " + drink_s + ")";
		
		String whereClause="";
		
		// Research for ages <=11
		if (age_int<=11) {
			
			// Child example: age 8, no_gender "M", prices 0 to 20000, no exclusion gives MinRange
			// <= 8 AND MaxAge >= 8 AND Gender != 'M' AND MinPrice >= 0 AND MinPrice <= 20000 AND
			// Product != ''.
			whereClause = "MinRange <= " + age + " AND MaxAge >= " + age +
				" AND Gender != '" + no_gender + "' AND MinPrice >= " + price_min +
				" AND MinPrice <= " + price_max + " AND Product != '' " + where_exclude;
		}
		
		// Teens must pass the main clause and the score clause.
		if ((age_int>11) && (age_int<18)) {
			// Research for ages >11 and <18
			whereClause = whereMain + " AND " + whereScore;
		}
		
		// Adults must pass the main clause and any one of score, hobbies or sports.
		if (age_int>=18) {
			// Research for ages >=18
			whereClause = whereMain + " AND " + "(" + whereScore + " OR " + where_hobbies + 
					" OR " + where_sports + ")";
		}
		
		// Logging
		String ResultQuery = ("SELECT Product,MinPrice,Description,_id,link,image,eBayId,Currency,SportTag,HobbyTag FROM GiftsTable WHERE " + whereClause);
		// The selected names are the keys ProcessResult reads from each JSON object, so changing
		// one here means changing it there.
		Log.d(TAG, ResultQuery);
		return ResultQuery;
	}
	
	/////// BEGIN Menu 
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // Inflate the menu items for use in the action bar
	    inflater.inflate(R.menu.menu_main, menu);
	}

	/**
	 * Menu items switch pager pages and titles, open preferences, or log out; logout uses Google
	 * sign-out when its client is connected, Facebook otherwise, then opens MainActivity.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	String title = "";
    	switch (item.getItemId()) {
    	case R.id.my_profiles_item:
    		mPager.setCurrentItem(1, false);
    		title = getResources().getString(R.string.my_profiles);
        	getActivity().getActionBar().setTitle(title);
            return true;
    	case R.id.my_gifts_item:
    		title = getResources().getString(R.string.my_gifts);
        	getActivity().getActionBar().setTitle(title);
    		mPager.setCurrentItem(2, false);
            return true;
        case R.id.logout_item:
        	// Only one sign-out path runs per tap.
        	if (MenuPagerActivity.mGoogleApiClient.isConnected()) {
        		MenuPagerActivity.signOutFromGplus();
        	} else {
        		callFacebookLogout(thiscontext);
        	}
        	
			Intent MainActivity = new Intent(thiscontext,MainActivity.class);
			startActivity(MainActivity);
            return true;
        case R.id.prefs_item:
        	Intent PrefsActivity = new Intent(thiscontext,PrefsActivity.class);
			startActivity(PrefsActivity);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	/////// END Menu
	
	// Facebook logout
	public static void callFacebookLogout(Context context) {
	    // An open active session is closed and its token cleared; with no active session a new one
	    // is made active and closed, so stored token data is cleared as well.
	    Session session = Session.getActiveSession();
	    if (session != null) {
	        if (!session.isClosed()) {
	            session.closeAndClearTokenInformation();
	        }
	    } else {
	        // A session built from the given context is made active so it can be closed.
	        session = new Session(context);
	        Session.setActiveSession(session);

	        session.closeAndClearTokenInformation();

	    }

	}
	
	/**
	 * Changes the mode for the next Go click; onCreateView later replaces it with the stored
	 * preference.
	 */
	public static void SetOnlineMode(boolean input) {
		online_mode = input;
	}
	
	/**
	 * Reads the static mode shared by every instance of this fragment.
	 */
	public static boolean GetOnlineMode() {
		return online_mode;
	}
}
