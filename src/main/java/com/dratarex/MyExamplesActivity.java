/*
 * Shows the sample gifts stored for a profile, one pager page each, and learns the profile's taste
 * from the user's like, don't-like or skip answers. onCreate copies the stored result rows into
 * parallel static lists, shares them with the pager adapter and wires the answer buttons, and
 * answering the last page calls ComputeScores and then GoOnline. ComputeScores turns the answers
 * into per-trait averages, tags and an exclusion list saved on the profile. GoOnline reads that
 * profile back and builds a SQL query with SmartQueryToSend, and HttpAsyncTask posts it to the
 * configured server, stores a random subset of the returned JSON rows and replaces this screen
 * with MyResultActivity. The static lists, the cursor and the two answer arrays are the state
 * these steps share, so ComputeScores must run while they still hold the current rows.
 */
package com.dratarex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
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

public class MyExamplesActivity extends Activity {
	String TAG = "MyExamplesActivity";
	/**
	 * Overwritten in onCreate with the number of stored result rows.
	 */
	int N = 6;
	/**
	 * Kept as strings because SmartQueryToSend splices them into the SQL text, and ProcessResult
	 * parses them back to ints for the next screen, so they must stay integer strings.
	 */
	String price_min = "0";
	String price_max = "600";
	/**
	 * ProcessResult keeps at most this many of the server's rows: 100 found rows store 40 picked
	 * at random, while 25 found rows store all 25.
	 */
	int NumElemToStore = 40; //number of elements to be downloaded/stored in temp-db

	/**
	 * Shared by every method here; cursor holds the stored results, and its row order matches both
	 * the pager pages and the list indices.
	 */
	static DBExternal dbexternal_instance;
	private static final String DB_NAME = "giftITDB.sql";
	static  Cursor cursor;
	
	ViewHolder holder;
	Gift[] gifts;
	
	/**
	 * Name column of the first row of the events table, read once in onCreate.
	 */
	static String event_value = "";	
	static NonSwipeableViewPager mPager;
	private static ResultImagePagerAdapterExample mPagerAdapter;
    /**
     * One placeholder string per page, appended in onCreate; the adapter is built with this same
     * list instance.
     */
    private ArrayList<String> mEntries = new ArrayList<String>();	
	int valid_position = 0; 
	static String profile_name = "";
    int min_price, max_price;
    int idtoedit;
    int idtoedit_vector;
    /**
     * Set from the intent extras, then overwritten by ComputeScores from the cursor's Profile_id
     * column; ProcessResult stores the new results under this id.
     */
    static int User_id;
    String my_query ;
	/**
	 * Answer flags indexed by pager position, with 1 meaning liked (ListOfMarked) or disliked
	 * (ListOfDontlike); onCreate allocates six slots and ComputeScores reads one slot per cursor
	 * row.
	 */
	static int[] ListOfMarked;
	static int[] ListOfDontlike;

	/**
	 * Parallel static lists: index i in each describes the stored row at cursor position i and
	 * pager page i. They are cleared and refilled in place, so the adapter, which was handed
	 * several of them, sees the new contents.
	 */
	public static List<Bitmap> list_images =  new ArrayList<Bitmap>();
	public static List<Bitmap> list_Thumbs =  new ArrayList<Bitmap>();
	public static List<String> list_prices =  new ArrayList<String>();
	public static List<String> list_links =  new ArrayList<String>();
	public static List<String> list_prods =  new ArrayList<String>();
	public static List<String> list_descriptions =  new ArrayList<String>();
	public static List<String> list_currency =  new ArrayList<String>();
	public static List<Integer> list_giftids =  new ArrayList<Integer>();
	public static List<String> list_image_paths =  new ArrayList<String>();
	public static List<Integer> list_tech =  new ArrayList<Integer>();
	public static List<Integer> list_freak =  new ArrayList<Integer>();
	public static List<Integer> list_romantic =  new ArrayList<Integer>();
	public static List<Integer> list_classic =  new ArrayList<Integer>();
	public static List<Integer> list_adventure =  new ArrayList<Integer>();
	public static List<Integer> list_culture =  new ArrayList<Integer>();
	public static List<Integer> list_sport =  new ArrayList<Integer>();
	public static List<Integer> list_drink =  new ArrayList<Integer>();
	public static List<String> list_sport_tag =  new ArrayList<String>();
	public static List<String> list_hobby_tag =  new ArrayList<String>();

	public static SharedPreferences prefs = null;
	static Skin skin;
	String DefaultCurrency;

	/**
	 * Colours resolved from the current skin; BG is applied to the main layout by UpdateSkin.
	 */
	int BG, FG, CS, TM, TSD, TSL, TSList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training);
		
		// Opens the local database and loads the stored gift results; their row count decides
		// below whether the answer pages or the empty layout is shown.
		dbexternal_instance = new DBExternal(this, DB_NAME);   
        cursor = dbexternal_instance.getGiftResultsLong();
       
    	prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
      	// The saved skin index, 0 when none is stored, selects which colour resources are resolved
      	// next.
      	skin = new Skin(prefs.getInt("skin",0));
		BG = getResources().getColor(skin.ColorBackground);
		FG = getResources().getColor(skin.ColorForeground);
		TM = getResources().getColor(skin.ColorTextMain);
		TSL = getResources().getColor(skin.ColorTextSecondaryLight);
		TSD = getResources().getColor(skin.ColorTextSecondaryDark);
		TSList = getResources().getColor(skin.ColorTextSecondaryList);
		CS = getResources().getColor(skin.ColorSelected);
    	holder = new ViewHolder();
    	
    	DefaultCurrency = getResources().getString(R.string.default_currency);
 
    	//get events colum
    	Cursor cursor_events = dbexternal_instance.getEvents();   	
    	// Requires the events table to have at least one row; only the first row's Name is kept.
    	cursor_events.moveToFirst();
    	event_value = cursor_events.getString(cursor_events.getColumnIndex("Name"));
    	cursor_events.close();

    	//get profile_name
		profile_name = getIntent().getExtras().getString("profile_name");

		min_price = getIntent().getExtras().getInt("min_price");
		max_price = getIntent().getExtras().getInt("max_price");

		// idtoedit is the profile's database id, passed to UpdateProfileShort, while
		// idtoedit_vector is its index into MyProfilesFragment.my_profiles and list_for_iconshow.
		idtoedit = getIntent().getExtras().getInt("idtoedit");
		idtoedit_vector = getIntent().getExtras().getInt("idtoedit_vector");
		User_id = getIntent().getExtras().getInt("User_id");
		 
		ListOfMarked = new int[6];
		ListOfDontlike = new int[6];
		 
		N = cursor.getCount();
		// The lists are static and outlive the activity, so they are emptied before refilling;
		// otherwise their indices would no longer match cursor positions.
		valid_position = 0;
	
		//clean-up arrays
		list_images.clear();
		list_Thumbs.clear();
		list_prices.clear();
		list_links.clear(); 
		list_prods.clear(); 
		list_descriptions.clear(); 
		list_currency.clear(); 
		list_giftids.clear(); 
		list_image_paths.clear();
		list_tech.clear();
		list_freak.clear();
		list_romantic.clear();
		list_classic.clear();
		list_adventure.clear();
		list_culture.clear();
		list_sport.clear();
		list_drink.clear();
 		list_sport_tag.clear();
		list_hobby_tag.clear();
		 
 		holder.BtnMenu = (LinearLayout) findViewById(R.id.menu);
    	holder.text_trialsfor = (TextView) findViewById(R.id.text_trialsfor);
		String giftfor_text = getResources().getString(R.string.examplesfor) + " " + profile_name;
		holder.text_trialsfor.setText(giftfor_text);
 		
		holder.text_page = (TextView) findViewById(R.id.text_page);
		// The page label counts from 1 and the answer buttons keep it in the form current/total.
		holder.text_page.setText("1/" + cursor.getCount());
		mPager =(NonSwipeableViewPager)findViewById(R.id.pager);

		holder.text_wait = (TextView) findViewById(R.id.text_wait); 
		holder.text_loading = (TextView) findViewById(R.id.text_loading); 
        
        // With no stored rows the whole answer layout is replaced by the empty-result layout in
        // the else branch.
        if (cursor.getCount() != 0){ 
        	
        	mPagerAdapter = new ResultImagePagerAdapterExample(getBaseContext(), 
    				mEntries, list_images, list_prods, list_prices, list_currency, list_links, list_image_paths);
    		mPager.setAdapter(mPagerAdapter);
    		// Keeps two pages on each side of the current one alive.
    		mPager.setOffscreenPageLimit(2);
    		mPager.setHorizontalScrollBarEnabled(true);  
    			    
    		cursor.moveToPosition(0);

    		//get all image-related information
    		for (int i = 0;i < cursor.getCount(); i++){ 
 
    			// Each row's columns are copied to index i of every list, keeping list order equal
    			// to cursor order; list_descriptions receives the Product column.
    			cursor.moveToPosition(i);
        	
        		list_prices.add(cursor.getString(cursor.getColumnIndex("MinPrice")));
        		list_links.add(cursor.getString(cursor.getColumnIndex("link")));
        		list_prods.add(cursor.getString(cursor.getColumnIndex("Product")));
        		list_descriptions.add(cursor.getString(cursor.getColumnIndex("Product")));
        		list_currency.add(cursor.getString(cursor.getColumnIndex("Currency")));
        		list_giftids.add(cursor.getInt(cursor.getColumnIndex("Giftid")));
        		list_image_paths.add(cursor.getString(cursor.getColumnIndex("galleryURL")));
        		list_tech.add(cursor.getInt(cursor.getColumnIndex("Tech")));
        		list_freak.add(cursor.getInt(cursor.getColumnIndex("Freak")));
        		list_romantic.add(cursor.getInt(cursor.getColumnIndex("Romantic")));
        		list_culture.add(cursor.getInt(cursor.getColumnIndex("Culture")));
        		list_adventure.add(cursor.getInt(cursor.getColumnIndex("Adventure")));
        		list_sport.add(cursor.getInt(cursor.getColumnIndex("Sport")));
        		list_classic.add(cursor.getInt(cursor.getColumnIndex("Classic")));
        		list_drink.add(cursor.getInt(cursor.getColumnIndex("Drink")));
        		list_sport_tag.add(cursor.getString(cursor.getColumnIndex("SportTag")));
        		list_hobby_tag.add(cursor.getString(cursor.getColumnIndex("HobbyTag")));
            	
      
 
				//add this position to image pager manager
				Log.d(TAG, "-- i " + i + " Product " + cursor.getString(cursor.getColumnIndex("Product")));
				// One placeholder per row, with the adapter notified after each add so the pager
				// gains the page.
				mEntries.add("pos");
				mPagerAdapter.notifyDataSetChanged();
				
				// The waiting texts are hidden once the first page exists; later iterations find
				// them already gone.
				if (holder.text_wait.getVisibility() == View.VISIBLE ){
					holder.text_wait.setVisibility(View.GONE);
					holder.text_loading.setVisibility(View.GONE);
				}
    		}	
    		
			holder.BtnLikeIt = (RelativeLayout) findViewById(R.id.likeit);
			holder.BtnDontlike = (RelativeLayout) findViewById(R.id.dontlike);
			holder.BtnSkip = (RelativeLayout) findViewById(R.id.skip);
			
			holder.BtnDontlike.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View arg0) {	 
					// Flags the current page before moving on; this index lines up with list
					// position i in ComputeScores.
					ListOfDontlike[mPager.getCurrentItem()] = 1;
					// On the last page the answers are final: scores are saved first, because
					// GoOnline rebuilds the query from the saved profile. Otherwise the pager
					// advances and the label shows the new 1-based page, so leaving index 2 of 5
					// shows 4/5.
					if (mPager.getCurrentItem() == cursor.getCount()-1){ 
						ComputeScores();
						GoOnline(); 
					} else {
		        		mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		        		int current = mPager.getCurrentItem()+1;
		        		String text_current = current + "";
		        		holder.text_page.setText(text_current + "/" + cursor.getCount());
					}
					}
			 });
			
		    holder.BtnLikeIt.setOnClickListener(new View.OnClickListener() { 
		        public void onClick(View arg0) {	    	
					// Same flow as the don't-like button, but the page is flagged in ListOfMarked.
					ListOfMarked[mPager.getCurrentItem()] = 1;
					if (mPager.getCurrentItem() == cursor.getCount()-1){ 
						ComputeScores();
						GoOnline(); 
					} else {
					    mPager.setCurrentItem(mPager.getCurrentItem()+1);
					    int current = mPager.getCurrentItem()+1;
					    String text_current = current + "";
					    holder.text_page.setText(text_current + "/" + cursor.getCount());
				    } 
					}
			 });
		    
		    holder.BtnSkip.setOnClickListener(new View.OnClickListener() { 
		        public void onClick(View arg0) {   	
		        	
					// Skip sets no flag, so this page adds nothing to the averages or tags.
					if (mPager.getCurrentItem() == cursor.getCount()-1){ 
						ComputeScores();
						GoOnline(); 
					} else {
			        	mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			    		int current = mPager.getCurrentItem()+1;
			    		String text_current = current + "";
			    		holder.text_page.setText(text_current + "/" + cursor.getCount());
					}
					}
			 });
		    

		    holder.BtnMenu.setOnClickListener(new View.OnClickListener() { 
		        public void onClick(View arg0) {   	
		        	
		        	// Saves scores from the answers given so far, with unanswered pages counting
		        	// as skipped, then opens the menu without finishing this screen.
		        	ComputeScores();
		        	Intent MenuScreen = new Intent(MyExamplesActivity.this, MenuPagerActivity.class);
					startActivity(MenuScreen);
					}
			 });
	    
 
			// holder.main must be set before ShowInfoPopup, which posts its show call through this
			// view.
			holder.main = (RelativeLayout) findViewById(R.id.main);
			UpdateSkin();
			
			Log.d(TAG, "Show Info popup");
			ShowInfoPopup();
        	
        	
        	    
      
        } else {
    	        //no results page
    			setContentView(R.layout.activity_result_pager_empty);
    			LinearLayout btnMenu;
    			btnMenu = (LinearLayout) findViewById(R.id.menu); 

    			// On the empty layout the menu button just closes this screen.
    			btnMenu.setOnClickListener(new View.OnClickListener() { 
    		        public void onClick(View arg0) {   	

    		        	MyExamplesActivity.this.finish();
    		    	}
    		    });
        }
	} 
	
    /**
     * Shows the same info popup; it uses holder.main, which only onCreate's non-empty branch sets.
     */
    public void onActivityCreated(Bundle savedInstanceState) {

		Log.d(TAG, "Show Info popup");
      	ShowInfoPopup();
    }
    
    /**
     * Inflates the notice layout shown before answering into a focusable popup sized to its
     * content, and centres it.
     */
    private void ShowInfoPopup() {

		final RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.popup_element);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.popup_before_training, viewGroup);   
		final PopupWindow pwindow = new PopupWindow(MyExamplesActivity.this);
		pwindow.setFocusable(true);
		int w = WindowManager.LayoutParams.WRAP_CONTENT;
		int h = WindowManager.LayoutParams.WRAP_CONTENT;

		pwindow.setWidth(w);
		pwindow.setHeight(h);
		pwindow.setContentView(layout);

		// open and position pop-up window
		holder.main.post(new Runnable() { 
			// Runs from holder.main's message queue, after onCreate has returned, because
			// showAtLocation needs the activity window to be attached.
			public void run() {
				pwindow.showAtLocation(layout,Gravity.CENTER,0,0);
				
			}
		});

		LinearLayout Button_ok = (LinearLayout) layout.findViewById(R.id.Button_ok);	      	       
		// Uses MenuPagerActivity's static skin rather than this activity's, so that skin must
		// already be set.
		Button_ok.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
		
		Button_ok.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				pwindow.dismiss();
			}
		});
	}
	

	//Resize bmp to newBitmap with width and height
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
    	// Scales the whole bitmap on each axis independently; the height argument comes before the
    	// width. A 200x100 bitmap with newHeight 50 and newWidth 100 gets factors 100/200 = 0.5
    	// and 50/100 = 0.5 and becomes 100x50.
    	int width = bm.getWidth();
    	int height = bm.getHeight();
    	float scaleWidth = ((float) newWidth) / width;
    	float scaleHeight = ((float) newHeight) / height;

    	// create a matrix for the manipulation
    	Matrix matrix = new Matrix();

    	// resize the bit map
    	matrix.postScale(scaleWidth, scaleHeight);

     
    	// Passing false for the filter flag turns off bilinear filtering while scaling.
    	Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
     
    	return resizedBitmap;

    }
    
    private void UpdateSkin() {
    	holder.main.setBackgroundColor(BG);
    }

	
	/**
	 * Saves nothing, and because super is not called, the default saving of view state is skipped.
	 */
	protected void onSaveInstanceState(Bundle outState) { 
		
	}
	
	/**
	 * Static access to the adapter; onCreate replaces it each time it finds stored rows.
	 */
	public static PagerAdapter GetAdapter(){
	    return mPagerAdapter;	
	}
	
	/**
	 * Turns the answers into per-trait scores on the profile. Each average starts from a prior of
	 * 3 that is not counted in its divisor; a don't-like subtracts 1 and a like adds the item's
	 * score, both only for traits the item rates above 0.
	 */
	public void ComputeScores(){
		
		int NumToExclude = 0;
		int NumRecommendedGifts = 0; //counts the number of "marked" items
		String excluding_list = "";
		List<String> hobbies =  new ArrayList<String>();
		List<String> sports =  new ArrayList<String>();
		double tech_avg = 3, freak_avg = 3, romantic_avg = 3, classic_avg = 3, sport_avg = 3, adventure_avg = 3, culture_avg = 3, drink_avg = 3;
        double tech_tot = 0, freak_tot = 0, romantic_tot = 0, classic_tot = 0, sport_tot = 0, adventure_tot= 0, culture_tot = 0, drink_tot = 0;
 
        int tech, freak, romantic, classic, sport, adventure, culture, drink;
		
        // Reads Profile_id wherever the cursor now stands, which after onCreate's loop is the last
        // row; this id keys the exclusion list below.
        User_id = cursor.getInt(cursor.getColumnIndex("Profile_id"));
        
        for (int i=0;i<cursor.getCount(); i++){
        	
			//get current results' scores
	        tech = list_tech.get(i);
	        freak = list_freak.get(i);
	        culture = list_culture.get(i);
	        adventure = list_adventure.get(i);
	        classic = list_classic.get(i);
	        sport = list_sport.get(i);
	        romantic = list_romantic.get(i);
	        drink = list_drink.get(i);
	        
        	String sport_tag =  list_sport_tag.get(i);
        	String hobby_tag =  list_hobby_tag.get(i);
        	
			//add to Excluding List if "Dont Like"
			if (ListOfDontlike[i] == 1){ 
				// Disliked ids are collected as text such as "12, 15, ", and disliked items still
				// add their hobby and sport tags to the lists saved on the profile.
				excluding_list += list_giftids.get(i) + ", ";
				NumToExclude ++;
				// Tech example: a single disliked item gives (3 - 1) / 1 = 2.
				if (tech > 0){tech_avg -= 1; tech_tot += 1;}
				if (freak > 0){freak_avg -= 1; freak_tot += 1;}
				if (romantic > 0){romantic_avg -= 1; romantic_tot += 1;}
				if (culture > 0){culture_avg -= 1; culture_tot += 1;}
				if (adventure > 0){adventure_avg -= 1; adventure_tot += 1;}
				if (sport > 0){sport_avg -= 1; sport_tot += 1;}
				if (classic > 0){classic_avg -= 1; classic_tot += 1;}				
				if (drink > 0){drink_avg -= 1; drink_tot += 1;}  
				if (!(hobby_tag.equals(""))){hobbies.add(hobby_tag);}
				if (!(sport_tag.equals(""))){sports.add(sport_tag);}
				}
			
			//update scores
			if (ListOfMarked[i] == 1){ 
				// Tech example: likes at 4 and 2 give (3 + 4 + 2) / 2 = 4.5, while a single like
				// at 4 gives (3 + 4) / 1 = 7.
				if (tech > 0){tech_avg += tech; tech_tot += 1;}
				if (freak > 0){freak_avg += freak; freak_tot += 1;}
				if (romantic > 0){romantic_avg += romantic; romantic_tot += 1;}
				if (culture > 0){culture_avg += culture; culture_tot += 1;}
				if (adventure > 0){adventure_avg += adventure; adventure_tot += 1;}
				if (sport > 0){sport_avg += sport; sport_tot += 1;}
				if (classic > 0){classic_avg += classic; classic_tot += 1;}						
				if (drink > 0){drink_avg += drink; drink_tot += 1;}
				if (!(hobby_tag.equals(""))){hobbies.add(hobby_tag);}
				if (!(sport_tag.equals(""))){sports.add(sport_tag);}
				NumRecommendedGifts ++;
			}
        }
        
        //compute average
        if (tech_tot > 0){tech_avg /= tech_tot;}
        // A trait that no answered item rates keeps its prior of 3, and a dislike plus a like at 4
        // gives (3 - 1 + 4) / 2 = 3.
        if (freak_tot > 0){freak_avg /=  freak_tot;}
        if (romantic_tot > 0){romantic_avg /= romantic_tot;}
        if (culture_tot > 0){culture_avg /= culture_tot;}
        if (adventure_tot > 0){adventure_avg /= adventure_tot;}  
        if (sport_tot > 0){sport_avg /= sport_tot;}
        if (classic_tot > 0){classic_avg /= classic_tot;}      
        if (drink_tot > 0){drink_avg /= drink_tot;}       
 
        // Only negative averages are raised: three dislikes give (3 - 3) / 3 = 0 and stay 0, while
        // four give -0.25 and become 1, or 0 for drink.
        if (tech_avg < 0){tech_avg = 1;}
        if (freak_avg < 0){freak_avg = 1;}
        if (romantic_avg < 0){romantic_avg = 1;}
        if (culture_avg < 0){culture_avg = 1;}
        if (adventure_avg < 0){adventure_avg = 1;}
        if (sport_avg < 0){sport_avg = 1;}
        if (classic_avg < 0){classic_avg = 1;}
        if (drink_avg < 0){drink_avg = 0;}

	    // The profile comes from the fragment's in-memory list, so that list must be filled and
	    // idtoedit_vector must be a valid index into it.
	    Profile profile = MyProfilesFragment.my_profiles.get(idtoedit_vector);
        
        profile.setTech(tech_avg);
        profile.setFreak(freak_avg);
        profile.setRomantic(romantic_avg);
        profile.setCulture(culture_avg);
        profile.setAdventure(adventure_avg);
        profile.setSport(sport_avg);
        profile.setClassic(classic_avg);
        profile.setDrink(drink_avg);
        profile.setNumRecommendedGifts(NumRecommendedGifts);
        Utils.SetHobbyTags(profile, hobbies);
        Utils.SetSportTags(profile, sports);
        // The finished flag is set to 1 before the whole profile is written to database row
        // idtoedit.
        profile.setFinished(1);
   
        //update icon visibility
        if (MyProfilesFragment.list_for_iconshow != null) {
        	// Hides this profile's icon in the profile list when that list exists.
        	MyProfilesFragment.list_for_iconshow.get(idtoedit_vector).setVisibility(View.GONE);
        }
        
        //update db
        dbexternal_instance.UpdateProfileShort(profile, idtoedit );

        // Only runs when something was disliked; the stored exclusion list is left alone
        // otherwise.
        if (NumToExclude > 0){
	    	// Drops the trailing separator, so "12, 15, " becomes "12, 15".
	    	excluding_list = excluding_list.substring(0, excluding_list.length() - 2);

			String[] Columns = new String[] {"_id", "Excludinglist"};  
			String whereClause = "_id="+ User_id;
			Cursor cursor_prof = dbexternal_instance.getDb().query("MyProfiles", Columns, whereClause, null, null, null, null);
			cursor_prof.moveToFirst();
			// The profile row must exist; existing ids are appended after the new ones, so
			// exclusions accumulate across runs and are later spliced into NOT IN by
			// SmartQueryToSend.
			String excluding_list_existing = cursor_prof.getString(cursor_prof.getColumnIndex("Excludinglist"));
			cursor_prof.close();
			if (excluding_list_existing != null){excluding_list += ", " + excluding_list_existing;}
			dbexternal_instance.SetExcludingList(User_id, excluding_list);  
	    }
	}
	

	
	@Override
	protected void onDestroy() {
	  super.onDestroy();
	}	
		
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Rebuilds the search from the saved profile and starts the upload when the device is
	 * connected.
	 */
	public void GoOnline(){

 
			// Stored results are deleted before the connectivity check, so the offline path also
			// leaves the results table empty.
			dbexternal_instance.deleteResults();
			
		    String[] ColumnsProfile = new String[] {"_id", "Sport", "Culture", "Adventure", "Romantic", "Tech",  "Freak", "Classic", "Age", "Gender", "Hobbies", "Sports", "Drink", "Excludinglist", "Relation"};  
    	    // The profile is looked up by name, so it must match the row ComputeScores just
    	    // updated; SmartQueryToSend reads columns by position and relies on this column order.
    	    String whereClauseP = "Name=?";  
    	    String[] whereArgsP = new String[] { profile_name };           
    	    Cursor cursor_profile = dbexternal_instance.getDb().query("MyProfiles", ColumnsProfile, whereClauseP, whereArgsP, null, null, null);  
    	    cursor_profile.moveToFirst();

		    // build the query to send to the server
			my_query = SmartQueryToSend(cursor_profile);	  
			cursor_profile.close();
	 
	 
			if(Utils.isConnected(this)){
				
				new HttpAsyncTask().execute(prefs.getString("server", "http://203.0.113.10") + "/search.php");
				
			} else{

				// Offline: a dialog with only the OK button visible. The user stays on the last
				// page, and pressing an answer button again repeats ComputeScores and GoOnline.
				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.dialog);
				dialog.setTitle(R.string.not_connected);  
				dialog.setCancelable(true); 
				
				RelativeLayout main = (RelativeLayout) dialog.findViewById(R.id.main);
				main.setBackgroundColor(getResources().getColor(MenuPagerActivity.skin.ColorBackground));
				TextView text = (TextView) dialog.findViewById(R.id.TextView01);
				text.setTextColor(getResources().getColor(MenuPagerActivity.skin.ColorTextMain));
				text.setText(R.string.connect);

				Button button = (Button) dialog.findViewById(R.id.Button03); 
				button.setText("OK");
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				button.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
	        
				Button close_btn = (Button) dialog.findViewById(R.id.Button01);
				close_btn.setVisibility(View.GONE);
	        
				Button create_btn = (Button) dialog.findViewById(R.id.Button02);
				create_btn.setVisibility(View.GONE);

				dialog.show();
			} 
	}  
 
    /**
     * Builds the SELECT over GiftsTable that the server is asked to run. The filters depend on the
     * age band: up to 11 only demographic and price filters apply, 12 to 17 also require every
     * trait score to fit, and 18 and up accept rows that fit the scores or match a hobby or sport
     * tag.
     */
    public String SmartQueryToSend(Cursor cursor_profile){
    		
    	String where_tags ="", where_hobbies = "", where_sports = "";
 
   	    // Indices follow GoOnline's column array: 1 Sport through 7 Classic, 8 Age, 9 Gender, 10
   	    // Hobbies, 11 Sports, 12 Drink.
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
	    String drink_s = cursor_profile.getString(12);   	   
	    String excluding_list = cursor_profile.getString(cursor_profile.getColumnIndex("Excludinglist"));  
	    int Relation = cursor_profile.getInt(cursor_profile.getColumnIndex("Relation"));  
	    String Relation_s = Relation + ""; 
		
		String no_gender;
		// Classic is matched as a window rather than an upper bound: a stored 3.0 gives a top of
		// 4.0 and a bottom of Utils.maximum(2.0, 1), and rows with Classic 0 always pass.
		double classic = Double.parseDouble(classic_s);    
		double classic_min = Utils.maximum(classic - 1, 1); 
		double classic_max = classic + 1; 
		
		String classic_s_min = classic_min + "";
		String classic_s_max = classic_max + "";
		
		String age = cursor_profile.getString(8);  
		int age_int = 0; 
		// A non-numeric age leaves age_int at 0, which selects the kid branch; -1 is replaced by
		// 25, which selects the adult branch and also changes the age text used in the SQL.
		if (Utils.isInteger(age)){ 
			age_int = Integer.parseInt(age);
		} 
		if (age_int == -1) { 
			age_int = 25; 
			age = "25"; 
		}
		
		String gender = cursor_profile.getString(9);
		// Rows tagged with the opposite gender are excluded, and any stored value other than F
		// excludes rows tagged F.
		if (gender.equals("F")) {
			no_gender = "M";
		} else {
			no_gender = "F";
		}
 
	    String Hobbies_together = "";
	    for (int i=0;i<Hobbies_arr.size(); i++) {
	    	Hobbies_together +=  Hobbies_arr.get(i)  + " ";     	
	    }
	    
	    String Sports_together = "";
	    for (int i=0;i<Sports_arr.size(); i++) {
	    	Sports_together +=  Sports_arr.get(i)  + " ";    	
	    }
  
		String where_exclude = "";
		// A null exclusion list adds no clause; otherwise the stored comma-separated ids go
		// straight into NOT IN.
		if (excluding_list != null){
				where_exclude = " AND _id NOT IN (" + excluding_list + ")";
		}


 
		//items without tags always match
	    where_hobbies = "((HobbyTag = '') OR (HobbyTag IS NULL)"; 
		// Each tag adds an equality test, so tags a and b give ((HobbyTag = '') OR (HobbyTag IS
		// NULL) OR (HobbyTag = 'a') OR (HobbyTag = 'b')); the sport clause is built the same way.
		for (int i=0;i<Hobbies_arr.size(); i++) {
			where_hobbies += " OR (HobbyTag = '" + Hobbies_arr.get(i) + "')";
		}
		where_hobbies += ")";
		
		where_sports = " ((SportTag = '') OR (SportTag IS NULL)"; 
		for (int i=0;i<Sports_arr.size(); i++) {
			where_sports += " OR (SportTag = '" + Sports_arr.get(i) + "')";
		}
		where_sports += ")";
	    
 
		// Common filters for teens and adults: age within MinRange and MaxAge, gender, price
		// between price_min and price_max, a non-empty product, Relation no higher than the
		// profile's, and the exclusions.
		String whereMain = "(MinRange <= " + age + " AND " + "MaxAge >= " + age + "  AND Gender != '" + no_gender + "' AND MinPrice >= " + price_min + " AND  MinPrice <= " + price_max + " AND Product != '' "  + " AND Relation <= " + Relation_s + where_exclude + where_tags + ")";   
		// Each trait must not exceed the profile's score, so a higher profile score admits more
		// rows.
		String whereScore = "((Sport <= " + sport_s + ") AND (Culture <= " +  culture_s + " ) AND (Adventure <= " +  adventure_s+ " ) AND (Romantic <= " + romantic_s + ") AND "  + "(Tech <= " + tech_s + ") AND (Freak <= " + freak_s + " ) AND " + "((Classic <= " + classic_s_max + " AND Classic >= " + classic_s_min +  " ) OR (Classic = 0)) AND Drink <= " + drink_s + ")";
    	
	    // The three age tests below cover every integer without overlap, so exactly one of them
	    // assigns whereClause.
	    String whereClause = "";
	    
	    /////select number of items found according to restrictions
	    //if kid
	    if (age_int <= 11){
	        whereClause =  "MinRange <= " + age + " AND " + "MaxAge >= " + age + " AND Gender != '" + no_gender + "' AND MinPrice >= " + price_min + " AND MinPrice <= " + price_max + " AND Product != '' "  + where_tags + where_exclude;
	    } 
	      
	    //if teen
	    if ((age_int > 11) && (age_int < 18)){		
	        whereClause = whereMain + " AND " + whereScore;	    	
         }
	    
	    //if rest
	    if (age_int >= 18){		
	        whereClause = whereMain + " AND " + "(" + whereScore + " OR " + where_hobbies + " OR " + where_sports + ")";	    	
	    }

	    // These selected column names are the keys ProcessResult reads from each JSON object.
	    return "SELECT Product,MinPrice,Description,_id,link,image,eBayId,Currency,Tech,Freak,Classic,Adventure,Romantic,Sport,Culture,SportTag,HobbyTag,Drink FROM GiftsTable WHERE " + whereClause;
    }  
    
     
    /**
     * Sends the query off the UI thread behind a spinner, then hands the response to ProcessResult
     * on the UI thread.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String>{
 
        
        /**
         * Created with the task, so each search gets its own dialog; at first it cannot be
         * cancelled.
         */
        ProgressDialog progressDialog = new ProgressDialog(MyExamplesActivity.this, R.style.CustomDialog);
       
        public HttpAsyncTask(){
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
            
            String Searching = getResources().getString(R.string.searching);

            progressDialog.setMessage(Searching); 
            progressDialog.setCancelable(false);
            
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent
            ); 
 
        }
      
        /**
         * Cleared by onCancelled; doInBackground checks it once, before the request starts.
         */
        private volatile boolean running = true;

        /**
         * Sends my_query as the form field query in a POST body. It returns the response body as
         * text, the fixed text Did not work! when the entity has no stream, or null on any
         * exception, which ProcessResult treats as a failed connection.
         */
        public String POST(String url){
            InputStream inputStream = null;
            String result = "";
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("query", my_query));      
            
            try{
                
            	// Create a new HttpClient and Post Header
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url); 
             
                // Set the POST data 
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                
                // Execute HTTP Post Request and get the response from server
                HttpResponse httpResponse = httpclient.execute(httppost);

                // Receive the InputStream response
                inputStream = httpResponse.getEntity().getContent();
               
                // convert inputstream to string
                if(inputStream != null){
                    result = Utils.convertInputStreamToString(inputStream);
                } else {
                    result = "Did not work!";
                }

            } catch (Exception e) {
            	result = null;
            }
     
            return result;
        }   

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected void onPreExecute() {
        	
            progressDialog.show();
             
            // After four seconds a separate thread makes the spinner cancellable and ties
            // cancelling it to cancelling this task, so the user can back out of a slow request
            // but not at once.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(4000);
                        progressDialog.setCancelable(true);
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                         
                            public void onCancel(DialogInterface dialog) {
                                HttpAsyncTask.this.cancel(true);
                            }
                        });
                    } catch (Exception e) {
                     
                    }
                }

            }).start();
        }

        @Override
        protected String doInBackground(String... urls) { 
        	
            String ResultStr ="";
            // When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
            // this result is dropped.
            if(running) {
            	ResultStr = POST(urls[0]); 
            }
            
            return ResultStr;
        }
    
        /**
         * Parses the JSON array, stores a random subset as result rows, then opens
         * MyResultActivity.
         */
        private void ProcessResult(String result){
            if (result!=null){
                try {
					JSONArray jArray = new JSONArray(result);

					// Every field is copied out first, so a missing key throws JSONException
					// before any row is inserted.
					String[] Product_vector = new String[jArray.length()];
					String[] Price_vector = new String[jArray.length()];
					String[] Currency_vector = new String[jArray.length()];
					String[] Description_vector = new String[jArray.length()];
					String[] Id_vector = new String[jArray.length()];
					String[] Link_vector = new String[jArray.length()];
					String[] Picture_vector = new String[jArray.length()];
					String[] ebayid_vector = new String[jArray.length()];
					String[] Tech_vector = new String[jArray.length()];
					String[] Freak_vector = new String[jArray.length()];
					String[] Classic_vector = new String[jArray.length()];
					String[] Adventure_vector = new String[jArray.length()];
					String[] Romantic_vector = new String[jArray.length()];
					String[] Sport_vector = new String[jArray.length()];
					String[] Culture_vector = new String[jArray.length()];  
					String[] SportTag_vector = new String[jArray.length()];
					String[] HobbyTag_vector = new String[jArray.length()]; 
					String[] Drink_vector = new String[jArray.length()];
					
					// Extract data.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						Product_vector[i] = json_data.getString("Product");
						Price_vector[i] = json_data.getString("MinPrice");
						Currency_vector[i] = json_data.getString("Currency");
						Description_vector[i] = json_data.getString("Description");
						Id_vector[i] = json_data.getString("_id");
						Link_vector[i] = json_data.getString("link");
						Picture_vector[i] = json_data.getString("image");
						ebayid_vector[i] = json_data.getString("eBayId");
						Tech_vector[i] = json_data.getString("Tech");
						Freak_vector[i] = json_data.getString("Freak");
						Classic_vector[i] = json_data.getString("Classic");
						Adventure_vector[i] = json_data.getString("Adventure");
						Romantic_vector[i] = json_data.getString("Romantic");
						Sport_vector[i] = json_data.getString("Sport");
						Culture_vector[i] = json_data.getString("Culture");						
						SportTag_vector[i] = json_data.getString("SportTag");
						HobbyTag_vector[i] = json_data.getString("HobbyTag");
						Drink_vector[i] = json_data.getString("Drink");

					} 
				
					int IdNumber = 0;	
					int num;
				
					String Prod, Price, Currency, Description, Link, pictureURL, sport_tag, hobby_tag;
					int Giftid, tech, freak, classic, adventure, romantic, sport, culture, drink;  
					
					int NumElemFound = jArray.length();
					int NumElemToStoreAux = NumElemToStore;
					
					if (NumElemFound < NumElemToStoreAux) {
						NumElemToStoreAux = NumElemFound;
					} 
					
				    // Shuffling all indices and taking the first NumElemToStoreAux picks distinct
				    // random rows, which is why the range check below always holds.
				    ArrayList<Integer> vaux = new ArrayList<Integer>(NumElemToStoreAux);
				
					for (int i =0; i < NumElemFound; i++) vaux.add(i);
					Collections.shuffle(vaux);				
					
					for (num=1;num <= NumElemToStoreAux; num++){
				
						IdNumber = vaux.get(num-1);
						 
						if (IdNumber >= 0 && IdNumber < NumElemFound) {
		 
							//get result vector
							Prod = Product_vector[IdNumber];
							Price = Price_vector[IdNumber];  
							Currency = Currency_vector[IdNumber];  
							Description = Description_vector[IdNumber];
							Giftid = Integer.parseInt(Id_vector[IdNumber]);  
							Link = Link_vector[IdNumber]; 
							pictureURL = Picture_vector[IdNumber];  
							sport_tag = SportTag_vector[IdNumber]; 
							hobby_tag = HobbyTag_vector[IdNumber]; 
							
							tech = Integer.parseInt(Tech_vector[IdNumber]);
							freak = Integer.parseInt( Freak_vector[IdNumber]); 
							romantic = Integer.parseInt(Romantic_vector[IdNumber]);  
							culture = Integer.parseInt( Culture_vector[IdNumber]); 
							sport = Integer.parseInt( Sport_vector[IdNumber]);
							adventure = Integer.parseInt(Adventure_vector[IdNumber]);
							classic = Integer.parseInt(Classic_vector[IdNumber]);
							drink = Integer.parseInt(Drink_vector[IdNumber]); 
						  
							Calendar cal = Calendar.getInstance();
							// Calendar.MONTH counts from zero, hence the +1; every stored row gets
							// today's date and the birthday drawable.
							int date_month = cal.get(Calendar.MONTH) + 1; 
							int date_day = cal.get(Calendar.DAY_OF_MONTH);
							int date_year = cal.get(Calendar.YEAR);
							int event_image_id = R.drawable.birthday;  
  
							//use 0 when the price is not a number
							Double PriceToStore = (double) 0;
							if (Utils.isDouble(Price)) {
								PriceToStore = Double.parseDouble(Price);
							}
							
							// Stored under the User_id that ComputeScores set; a non-integer trait
							// field throws NumberFormatException and ends the loop, and rows
							// inserted before it stay.
							dbexternal_instance.InsertResultLong(Prod, PriceToStore, User_id, event_image_id, date_day, date_month, date_year, Description, Giftid, Link, pictureURL, Currency, tech, freak, romantic, culture, adventure, sport, classic, drink, hobby_tag, sport_tag);
							 
						} 
					} 					
				

			} catch (JSONException e) {
            } catch (ParseException e) {
					e.printStackTrace();
			} catch (NumberFormatException e) {
					e.printStackTrace();
			}
		} else {
			// The request failed: stay and let the user try again
			Toast.makeText(MyExamplesActivity.this, R.string.connect, Toast.LENGTH_SHORT).show();
			return;
		}
        
        // Reached after any of the caught exceptions too, so the results screen opens with
        // whatever rows were stored; only a null result stays on this screen.
        Bundle mBundle = new Bundle();
 

		mBundle.putString("profile_name", profile_name);
		int price_min_int = Integer.parseInt(price_min);
		mBundle.putInt("min_price", price_min_int);
		int price_max_int = Integer.parseInt(price_max);
		mBundle.putInt("max_price", price_max_int);
		mBundle.putInt("idtoedit", idtoedit);
		mBundle.putInt("idtoedit_vector", idtoedit_vector);
        	
        Intent MyResultsScreen = new Intent(MyExamplesActivity.this, MyResultActivity.class);
        MyResultsScreen.putExtras(mBundle);
        // CLEAR_TOP removes activities above an existing MyResultActivity in the task, and finish
        // closes this screen so going back does not return to the answer pages.
        MyResultsScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(MyResultsScreen); 
        MyExamplesActivity.this.finish();
        
  
    }  
        
        
        @Override
        protected void onPostExecute(String result) {
           
            // ProcessResult runs first, so the spinner stays up until the next screen starts or
            // the failure toast is shown.
            ProcessResult(result);
            progressDialog.dismiss();	       
         }
    }
    
    /**
     * Caches the views found in onCreate so the click handlers, UpdateSkin and ShowInfoPopup can
     * reach them.
     */
    private class ViewHolder {
    	RelativeLayout main;  
    	TextView text_page;
    	RelativeLayout BtnLikeIt, BtnDontlike, BtnSkip;
    	LinearLayout BtnMenu;
    	TextView text_wait, text_loading, text_trialsfor;
    }

}
