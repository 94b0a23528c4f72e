/*
 * Shows the gift results for one profile in a swipeable pager, lets the user mark each result as
 * saved, already owned or disliked, and writes those choices back to the local database and to a
 * server. onCreate reads the result rows from DBExternal. In online mode it then starts a chain of
 * EbayTask instances that run one after another: each task looks up one row, appends an accepted
 * result to the shared static lists and starts the next row's task from onPostExecute. In offline
 * mode the rows go straight into the lists. The three int flag arrays, indexed by pager position,
 * hold the user's choices until SaveGifts turns them into gift records, an exclusion list and a
 * SendSavedDataTask upload. Leaving through the menu or my gifts button either saves at once or,
 * on first use, goes through the ShowResultsInfo summary popup.
 */
package com.dratarex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MyResultActivity extends Activity {

	/**
	 * Number of result rows. The 40 here is replaced in onCreate by the cursor's row count, and
	 * EbayTask.onPostExecute compares each position with N-1 to decide whether to start the next
	 * task or end the chain.
	 */
	int N = 40;
	
	Gift[] gifts;
	/**
	 * Per-row staging lists, filled from the cursor in online mode and indexed by cursor row, so
	 * that onPostExecute can hand row position+1's values to the next EbayTask.
	 */
	ArrayList<String> products = new ArrayList<String>();
	ArrayList<String> imageURLgifti = new ArrayList<String>();
	ArrayList<String> links = new ArrayList<String>();
	ArrayList<String> prices = new ArrayList<String>();
	ArrayList<String> currencies = new ArrayList<String>();
	ArrayList<String> giftids = new ArrayList<String>();
	ArrayList<String> sport_tags = new ArrayList<String>();
	ArrayList<String> hobby_tags = new ArrayList<String>();
	/**
	 * Gets one entry per result the pager can show; it is the first list given to
	 * ResultImagePagerAdapter, and every append to it is followed by notifyDataSetChanged.
	 */
	private ArrayList<String> mEntries = new ArrayList<String>();
	/**
	 * Counts the results EbayTask accepted; if it is still 0 when the last row's task finishes,
	 * the empty layout replaces the pager.
	 */
	int valid_position = 0;
	static int User_id;
	static String event_value = "";
	static String profile_name = "";
	
	private static final String DB_NAME = "giftITDB.sql";
	static DBExternal dbexternal_instance;	
	/**
	 * Results cursor kept open for the activity's lifetime; its row count bounds the loops in
	 * CancelTasks and SaveGifts.
	 */
	static Cursor cursor;

	/**
	 * Skin colors resolved in onCreate; BG is applied by UpdateSkin and FG tints the selected
	 * button icons.
	 */
	int BG,FG,TM,TSL,TSD,TSList,CS;
	static Skin skin;
	private static final String TAG = "MyResultActivity";
	String DefaultCurrency;
	
	static ViewPager mPager;
	private static ResultImagePagerAdapter mPagerAdapter;
	
	/**
	 * Displayable result data kept in parallel, so index i in each list describes the same result.
	 * The lists are static and outlive an activity instance, which is why onCreate clears them
	 * before filling them again.
	 */
	public static List<Bitmap> list_images = new ArrayList<Bitmap>();
	public static List<String> list_images_URL = new ArrayList<String>();
	public static List<Bitmap> list_Thumbs = new ArrayList<Bitmap>();
	public static List<String> list_prices = new ArrayList<String>();
	public static List<String> list_links = new ArrayList<String>();
	public static List<String> list_prods = new ArrayList<String>();
	public static List<String> list_descriptions = new ArrayList<String>();
	public static List<String> list_currency = new ArrayList<String>();
	public static List<Integer> list_giftids = new ArrayList<Integer>();
	public static List<String> list_sport_tag = new ArrayList<String>();
	public static List<String> list_hobby_tag = new ArrayList<String>();

	/**
	 * Preferences stored under the package name; the keys read here are skin, admin, firstResults
	 * and server.
	 */
	public static SharedPreferences prefs = null;
	
	/**
	 * Holds 1 where a slot has a loaded result. It is sized 40 in onCreate, like the three flag
	 * arrays, so indexes must stay below 40.
	 */
	static int[] list_images_loaded;
	
	int idtoedit;
	int idtoedit_vector;
	
	int min_price;
	int max_price;
	
	/**
	 * One single-use EbayTask per cursor row, because an AsyncTask instance can execute only once;
	 * CancelTasks walks this array to stop the chain.
	 */
	public static EbayTask[] task = new EbayTask[40];
	
	/**
	 * Per-position choice flags, each 1 or 0. SetSelection keeps them exclusive, so at most one of
	 * the three is 1 for a position. onPageSelected reads them to restore the buttons,
	 * ShowResultsInfo counts them and SaveGifts turns them into records.
	 */
	static int[] ListOfMarked;
	static int[] ListOfAlready;
	static int[] ListOfDontlike;

	/**
	 * Holds the screen's views and the normal and tinted button drawables, so the listeners and
	 * SetSelection can reach them.
	 */
	private class ViewHolder {
		
		public LinearLayout BtnMenu;
		public LinearLayout BtnMyGifts;
		TextView text_giftfor;
		
		TextView text_wait;
		TextView text_loading;
		ImageView right;
		ImageView left;
		
		RelativeLayout main;
		
		RelativeLayout BtnSave;
		ImageView BtnSaveIm;
		RelativeLayout BtnAlready;
		ImageView BtnAlreadyIm;
		RelativeLayout BtnDontlike;
		ImageView BtnDontlikeIm;

		Drawable d_save;
		Drawable d_save_selected;
		Drawable d_already;
		Drawable d_already_selected;
		Drawable d_dontlike;
		Drawable d_dontlike_selected;
		RelativeLayout BtnUseIm;
	}
	
	ViewHolder holder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_result);

		// Every later step reads the results cursor, so it is fetched first; it stays in the
		// static field for SaveGifts and CancelTasks.
		dbexternal_instance = new DBExternal(this, DB_NAME);
 		cursor = dbexternal_instance.getGiftResults();
 		
 		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
 		
 		// The skin index comes from the skin preference, default 0, and each of its color
 		// resources is resolved once here.
 		skin = new Skin(prefs.getInt("skin", 0));    				
 		BG = getResources().getColor(skin.ColorBackground);
		FG = getResources().getColor(skin.ColorForeground);
		TM = getResources().getColor(skin.ColorTextMain);
		TSL = getResources().getColor(skin.ColorTextSecondaryLight);
		TSD = getResources().getColor(skin.ColorTextSecondaryDark);
		TSList = getResources().getColor(skin.ColorTextSecondaryList);
		CS = getResources().getColor(skin.ColorSelected);
		
		holder = new ViewHolder();
		
		DefaultCurrency = this.getResources().getString(R.string.default_currency);
		
  		// The event name comes from the first row of the events cursor and is stored with each
  		// saved gift, so this step needs at least one event row.
  		Cursor cursor_events = dbexternal_instance.getEvents();
		cursor_events.moveToFirst();			
		event_value = cursor_events.getString(cursor_events.getColumnIndex("Name")); 	
		cursor_events.close();

		// The launching intent must carry these extras. min_price and max_price bound the accepted
		// online results, and idtoedit and idtoedit_vector pick the profile that SaveGifts
		// updates.
		profile_name = getIntent().getExtras().getString("profile_name");
		min_price = getIntent().getExtras().getInt("min_price");
		max_price = getIntent().getExtras().getInt("max_price");
		
		idtoedit = getIntent().getExtras().getInt("idtoedit");
		idtoedit_vector = getIntent().getExtras().getInt("idtoedit_vector");
		
		// Fresh arrays on every creation, so choices from an earlier visit are not carried over.
		ListOfMarked = new int[40];
		ListOfAlready = new int[40];
		ListOfDontlike = new int[40];
		
		list_images_loaded = new int[40];		

		// From here on N is the real row count. The static lists are cleared because an earlier
		// instance may have filled them.
		N = cursor.getCount();
		valid_position = 0;
		
		list_images.clear();
		list_images_URL.clear();
		list_Thumbs.clear();
		list_prices.clear();
		list_links.clear();
		list_prods.clear();
		list_descriptions.clear();
		list_currency.clear();
		list_giftids.clear();
		list_sport_tag.clear();
		list_hobby_tag.clear();
		
		holder.BtnMenu = (LinearLayout) findViewById(R.id.menu);
		holder.BtnMyGifts = (LinearLayout) findViewById(R.id.mygifts);
		holder.text_giftfor = (TextView) findViewById(R.id.text_giftfor);

	   	String giftfor_text = this.getResources().getString(R.string.giftfor) + " " + profile_name;
		holder.text_giftfor.setText(giftfor_text);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		
		// With no rows the pager is never set up and the empty layout is shown instead, so the
		// listeners below, and SaveGifts through them, exist only when there is at least one row.
		if (cursor.getCount() != 0) {

        	// The lists passed here are still empty; the offline loop or EbayTask fills them
        	// later, each time followed by notifyDataSetChanged.
        	mPagerAdapter = new ResultImagePagerAdapter(getBaseContext(), mEntries, list_images, list_prods, list_prices, list_currency, list_links);
        	mPager.setAdapter(mPagerAdapter);   
			// Keeps two pages on each side of the current one alive in the ViewPager.
			mPager.setOffscreenPageLimit(2);
        	mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        		public void onPageScrolled(int arg0, float arg1, int arg2) {}
        		public void onPageScrollStateChanged(int arg0) {}
        		public void onPageSelected(int position) {	
        			
        			// Restores the three buttons from the flags of the page just shown. The checks
        			// run in save, already, don't-like order, though SetSelection already keeps at
        			// most one flag set.
        			if (ListOfMarked[position] == 1) {
        				Select(holder.BtnSave, holder.BtnSaveIm, holder.d_save_selected);
        				UnSelect(holder.BtnAlready, holder.BtnAlreadyIm, holder.d_already);
        				UnSelect(holder.BtnDontlike, holder.BtnDontlikeIm, holder.d_dontlike);
        			} else if (ListOfAlready[position] == 1) {
        				Select(holder.BtnAlready, holder.BtnAlreadyIm, holder.d_already_selected);
        				UnSelect(holder.BtnSave, holder.BtnSaveIm, holder.d_save);
        				UnSelect(holder.BtnDontlike, holder.BtnDontlikeIm, holder.d_dontlike);
        			} else if (ListOfDontlike[position] == 1) {
        				Select(holder.BtnDontlike, holder.BtnDontlikeIm, holder.d_dontlike_selected);
        				UnSelect(holder.BtnAlready, holder.BtnAlreadyIm, holder.d_already);
        				UnSelect(holder.BtnSave, holder.BtnSaveIm, holder.d_save);
        			} else {
        				UnSelect(holder.BtnSave, holder.BtnSaveIm, holder.d_save);
        				UnSelect(holder.BtnAlready, holder.BtnAlreadyIm, holder.d_already);
        				UnSelect(holder.BtnDontlike, holder.BtnDontlikeIm, holder.d_dontlike);
        			}

        		}
        	}); 			
        	
        	// Online mode copies every row into the staging lists and builds one EbayTask per row,
        	// but starts only task 0. Each task starts the next one from its onPostExecute, so the
        	// rows are looked up strictly in order.
        	if (FindGiftFragment.online_mode) {

        		cursor.moveToPosition(0);
 				String ebay_store = this.getResources().getString(R.string.ebay);    				
        		
        		for(int l = 0; l < cursor.getCount(); l++) {
        			cursor.moveToPosition(l);
        			products.add(cursor.getString(cursor.getColumnIndex("Product")));
        			imageURLgifti.add(cursor.getString(cursor.getColumnIndex("galleryURL")));
        			links.add(cursor.getString(cursor.getColumnIndex("link")));
        			prices.add(cursor.getString(cursor.getColumnIndex("MinPrice")));
        			currencies.add(cursor.getString(cursor.getColumnIndex("Currency")));
        			giftids.add("" + cursor.getInt(cursor.getColumnIndex("Giftid")));
        			sport_tags.add(cursor.getString(cursor.getColumnIndex("SportTag")));
        			hobby_tags.add(cursor.getString(cursor.getColumnIndex("HobbyTag")));
 					// Every task gets the same store string from the ebay string resource and
 					// differs only in its row position.
 					task[l] = new EbayTask (ebay_store,l);
        				
        		}
        		// Arguments go in the order doInBackground reads them: product, image URL, link,
        		// price, currency, gift id, sport tag, hobby tag.
        		task[0].execute(products.get(0),imageURLgifti.get(0),links.get(0),prices.get(0),currencies.get(0),giftids.get(0),sport_tags.get(0),hobby_tags.get(0));
        	}   			

        	holder.BtnSave = (RelativeLayout) findViewById(R.id.save);
        	holder.BtnAlready = (RelativeLayout) findViewById(R.id.already_have);
        	holder.BtnDontlike = (RelativeLayout) findViewById(R.id.dontlike);
        	
        	holder.BtnSaveIm = (ImageView) findViewById(R.id.save_im);
        	holder.BtnAlreadyIm = (ImageView) findViewById(R.id.already_have_im);
        	holder.BtnDontlikeIm = (ImageView) findViewById(R.id.dontlike_im);

        	holder.BtnUseIm = (RelativeLayout) findViewById(R.id.useimage);
        	
        	// The admin button is made visible only when the admin preference is true; its
        	// listener is attached either way.
        	if (prefs.getBoolean("admin", false)) {
        		holder.BtnUseIm.setVisibility(View.VISIBLE);
        	}
        	
        	holder.BtnUseIm.setOnClickListener(new OnClickListener(){
        		public void onClick(View arg0) {
        			ShowResultInfoAdmin();
    			}
    		});       	

        	holder.d_save = getResources().getDrawable (R.drawable.save);
            holder.BtnSaveIm.setImageDrawable(holder.d_save);
            
        	holder.d_already = getResources().getDrawable (R.drawable.repeated);
            holder.BtnAlreadyIm.setImageDrawable(holder.d_already);
            
            holder.d_dontlike = getResources().getDrawable (R.drawable.delete);
            holder.BtnDontlikeIm.setImageDrawable(holder.d_dontlike);
            
            // The selected-state drawables are copies of the normal icons, tinted flat with the
            // skin's foreground color.
            holder.d_save_selected = FilterColorDrawable(FG, R.drawable.save);
            holder.d_already_selected = FilterColorDrawable(FG, R.drawable.repeated);
            holder.d_dontlike_selected = FilterColorDrawable(FG, R.drawable.delete);
            
        	holder.BtnAlready.setOnClickListener(new OnClickListener(){
        		public void onClick(View arg0) {
			        // Records the choice for the current page, then jumps one page forward without
			        // animation. On the last page ViewPager clamps the index, so the pager stays
			        // where it is.
			        SetSelection("already", mPager.getCurrentItem());
			        mPager.setCurrentItem(mPager.getCurrentItem()+1, false);
        		}
        	});
        	
        	holder.BtnDontlike.setOnClickListener(new OnClickListener(){
        		public void onClick(View arg0) {
			        SetSelection("dontlike", mPager.getCurrentItem());
			        mPager.setCurrentItem(mPager.getCurrentItem()+1, false);
        		}
        	});  
        	
        	holder.BtnSave.setOnClickListener(new OnClickListener(){
        		public void onClick(View arg0) {
	        	        SetSelection("save", mPager.getCurrentItem());
			        mPager.setCurrentItem(mPager.getCurrentItem()+1, false);
        		}
        	});
        	  
            holder.right = (ImageView) findViewById(R.id.right);
        	holder.right.setOnClickListener(new OnClickListener(){
        		public void onClick(View arg0) {
        			mPager.setCurrentItem(mPager.getCurrentItem()+1, false);
        		}
        	});  
        	
            holder.left = (ImageView) findViewById(R.id.left);
        	holder.left.setOnClickListener(new OnClickListener(){
        		public void onClick(View arg0) {
        			mPager.setCurrentItem(mPager.getCurrentItem()-1, false);
        		}
    		});       	  
        	
	       	holder.BtnMenu.setOnClickListener(new OnClickListener(){
	    		public void onClick(View arg0) {
	    			// firstResults defaults to 1, so the first exit goes through the summary
	    			// popup, whose OK button stores 0. Later exits save, stop the lookup chain and
	    			// close at once, in that order.
	    			if (prefs.getInt("firstResults", 1)==1) {
	    				ShowResultsInfo(0);
	    			} else {
	    				SaveGifts();
	    				CancelTasks();
	    				finish();
	    			}
	    		}
	       	});    	
        	
	       	holder.BtnMyGifts.setOnClickListener(new OnClickListener(){
	    		public void onClick(View arg0) {
	    			if (prefs.getInt("firstResults", 1)==1) {
	    				ShowResultsInfo(1);
	    					        			
	    			} else {
	    				SaveGifts();
	    				CancelTasks();
	    				// Switches the menu activity's pager to its page 2 before this activity
	    				// closes.
	    				MenuPagerActivity.mPager.setCurrentItem(2, false);
	    				finish();
	    			}
	    		}
	       	}); 	
	       	
        	holder.text_wait = (TextView) findViewById(R.id.text_wait);
        	holder.text_loading = (TextView) findViewById(R.id.text_loading);
 
        	if (!FindGiftFragment.online_mode) {
        		// Offline: the stored results show as they are, without the eBay lookup
        		for (int l = 0; l < N; l++) {
        			cursor.moveToPosition(l);
        			String prod = cursor.getString(cursor.getColumnIndex("Product"));
        			String sport_tag = cursor.getString(cursor.getColumnIndex("SportTag"));
        			String hobby_tag = cursor.getString(cursor.getColumnIndex("HobbyTag"));
        			list_prods.add(prod);
        			list_descriptions.add(prod);
        			list_prices.add(cursor.getString(cursor.getColumnIndex("MinPrice")));
        			list_links.add(cursor.getString(cursor.getColumnIndex("link")));
        			list_currency.add(cursor.getString(cursor.getColumnIndex("Currency")));
        			// Each row gets a null image and thumbnail but keeps its gallery URL. Its
        			// loaded flag is set to 1 so SaveGifts reads its list values. Null tags become
        			// empty strings because SaveGifts calls equals on them.
        			list_images.add(null);
        			list_images_URL.add(cursor.getString(cursor.getColumnIndex("galleryURL")));
        			list_Thumbs.add(null);
        			list_giftids.add(cursor.getInt(cursor.getColumnIndex("Giftid")));
        			list_sport_tag.add(sport_tag == null ? "" : sport_tag);
        			list_hobby_tag.add(hobby_tag == null ? "" : hobby_tag);
        			list_images_loaded[l] = 1;
        			mEntries.add("pos");
        		}
        		// One refresh after all rows are added, then the waiting texts are hidden because
        		// nothing else is loading.
        		mPagerAdapter.notifyDataSetChanged();
        		holder.text_wait.setVisibility(View.GONE);
        		holder.text_loading.setVisibility(View.GONE);
        	}

        	holder.main = (RelativeLayout) findViewById(R.id.main);
        	
        	UpdateSkin();
        	
		} else {
			
			this.setContentView(R.layout.activity_result_pager_empty);
			
	       	LinearLayout BtnMenu = (LinearLayout) findViewById(R.id.menu);
	       	BtnMenu.setOnClickListener(new OnClickListener(){
	    		public void onClick(View arg0) {
	    			finish();
	    		}
	       	});
			
		}
		
	}
	  
	/**
	 * Applies the background color to the root layout; it needs holder.main, so it is called after
	 * that view is found.
	 */
	private void UpdateSkin(){
		
		holder.main.setBackgroundColor(BG);

	}
	
	/**
	 * Toggles one of the three choices for a position. Choosing a state that is off turns it on,
	 * clears the other two flags and buttons and, while firstResults is still 1, shows a
	 * confirmation toast. Choosing the state that is already on only clears it. Example: with
	 * position 3 saved, pressing already sets ListOfMarked[3] to 0 and ListOfAlready[3] to 1;
	 * pressing already again leaves all three flags at 0.
	 */
	public void SetSelection(String mode, int position) {
		
		// Change branch: Saved case
		
		if (mode.equals("save")) {
			if (ListOfMarked[position]==0) {
				Select(holder.BtnSave, holder.BtnSaveIm, holder.d_save_selected);
				ListOfMarked[position]=1;
				UnSelect(holder.BtnAlready, holder.BtnAlreadyIm, holder.d_already);
				ListOfAlready[position]=0;
				UnSelect(holder.BtnDontlike, holder.BtnDontlikeIm, holder.d_dontlike);
				ListOfDontlike[position]=0;
				if (prefs.getInt("firstResults", 1)==1) {
					Toast.makeText(MyResultActivity.this, R.string.item_saved, Toast.LENGTH_SHORT).show();	
				}
			} else {
				UnSelect(holder.BtnSave, holder.BtnSaveIm, holder.d_save);
				ListOfMarked[position]=0;
			}
		} 

		// Change branch: Already case
		
		if (mode.equals("already")) {
			if (ListOfAlready[position]==0) {
				UnSelect(holder.BtnSave, holder.BtnSaveIm, holder.d_save);
				ListOfMarked[position]=0;
				Select(holder.BtnAlready, holder.BtnAlreadyIm, holder.d_already_selected);
				ListOfAlready[position]=1;
				UnSelect(holder.BtnDontlike, holder.BtnDontlikeIm, holder.d_dontlike);
				ListOfDontlike[position]=0;
				if (prefs.getInt("firstResults", 1)==1) {
					Toast.makeText(MyResultActivity.this, R.string.item_in_already, Toast.LENGTH_SHORT).show();	
				}
			} else {
				UnSelect(holder.BtnAlready, holder.BtnAlreadyIm, holder.d_already);
				ListOfAlready[position]=0;
			}
		} 

		// Change branch: Don't like case
		
		if (mode.equals("dontlike")) {
			if (ListOfDontlike[position]==0) {
				UnSelect(holder.BtnSave, holder.BtnSaveIm, holder.d_save);
				ListOfMarked[position]=0;
				UnSelect(holder.BtnAlready, holder.BtnAlreadyIm, holder.d_already);
				ListOfAlready[position]=0;
				Select(holder.BtnDontlike, holder.BtnDontlikeIm, holder.d_dontlike_selected);
				ListOfDontlike[position]=1;	
				if (prefs.getInt("firstResults", 1)==1) {
					Toast.makeText(MyResultActivity.this, R.string.item_in_dontlike, Toast.LENGTH_SHORT).show();	
				}
			} else {
				UnSelect(holder.BtnDontlike, holder.BtnDontlikeIm, holder.d_dontlike);
				ListOfDontlike[position]=0;
			}
		} 		
		
		
	}
	
	/**
	 * Only the button layout's selected state is set.
	 */
	public void Select(RelativeLayout btn, ImageView im, Drawable d) {
       	btn.setSelected(true);
	}
	
	public void UnSelect(RelativeLayout btn, ImageView im, Drawable d) {
       	btn.setSelected(false);
	}
	
	/**
	 * Returns the drawable recolored to one flat color. The matrix zeroes every input color
	 * channel and puts the color's components in the offset column, while the alpha row keeps the
	 * source alpha, so the icon's shape survives and every visible pixel takes the color. The
	 * integer divisions pull out each byte: red 0x7F0000 / 0xFFFF gives 127. mutate() is called
	 * first so that the filter does not reach other drawables loaded from the same resource.
	 */
	private Drawable FilterColorDrawable(int iColor, int image_id) {

		Drawable d = getResources().getDrawable(image_id);
		
        int red = (0xFF0000 & iColor) / 0xFFFF;
        int green = (0xFF00 & iColor) / 0xFF;
        int blue = iColor & 0xFF;

        float[] matrix = { 0, 0, 0, 0, red
        		, 0, 0, 0, 0, green
                , 0, 0, 0, 0, blue
                , 0, 0, 0, 1, 0 };

        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        d.mutate().setColorFilter(colorFilter);
        return d;

		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		
	}
	
	/**
	 * Cancels every task that was created. A cancelled AsyncTask gets onCancelled instead of
	 * onPostExecute, so no further task in the chain is started. It reads the static cursor, so
	 * onCreate must have run first.
	 */
	public static void CancelTasks() {
		for (int i = 0; i < cursor.getCount(); i++) {
			if (task[i] != null) {
				task[i].cancel(true);
			}
		}		
	}
	
    @Override
	public void onBackPressed() {
    	// Back steps one page left at a time and leaves the activity only from the first page;
    	// leaving this way does not call SaveGifts.
    	if (mPager.getCurrentItem() == 0) {
	        super.onBackPressed();
    	} else {
    		mPager.setCurrentItem(mPager.getCurrentItem() - 1);
    	}
    }	
	
	/**
	 * Static access to the current adapter; it is null until an activity with at least one result
	 * row has been created.
	 */
	public static PagerAdapter GetAdapter() {
		return mPagerAdapter;
				
	}
	
	/**
	 * Looks up one result row in the background and, if the result passes the filters, appends it
	 * to the shared lists. onPostExecute then refreshes the pager and starts the task for the next
	 * row.
	 */
	public class EbayTask extends AsyncTask<String, Void, String> {
        
		int position;
		
		public EbayTask (String ebay_store_input, int input_position){
			this.ebay_store = ebay_store_input;
			this.position = input_position;
		}
		
    	/**
    	 * Cleared by onCancelled; doInBackground checks it before starting the lookup and again
    	 * before the network request.
    	 */
    	private volatile boolean running = true;    	
        
		EbayFinder finder;
		
		String Link;
		String Prod;
		String Price;
		String Currency;
		String SportTag;
		String HobbyTag;
		
		String ebay_store;
		
	    @Override
	    protected void onCancelled() {
	        running = false;		
	    }
		
        @Override
        protected void onPreExecute() {
        	
        }
        
    	/**
    	 * Reads the whole stream into one string. readLine drops the line breaks, so the lines are
    	 * joined directly. The stream is closed even when reading throws.
    	 */
    	private String convertInputStreamToString(InputStream inputStream) throws IOException{
	        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
	     
	        String result = "";
	        String line = "";
	        try {
	            while((line = bufferedReader.readLine()) != null)
	                result += line;
	        } finally {
	            inputStream.close();
	        }
	        return result;
	     
	    }    		
    	
    	/**
    	 * Scales to exactly newWidth by newHeight whatever the aspect ratio; the height comes
    	 * first in the parameters. Example: a 200 by 100 bitmap sized to 35 by 35 scales by 0.175
    	 * horizontally and 0.35 vertically.
    	 */
    	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

    		int width = bm.getWidth();
    		int height = bm.getHeight();
    		float scaleWidth = ((float) newWidth) / width;
    		float scaleHeight = ((float) newHeight) / height;
  
    		Matrix matrix = new Matrix();

    		matrix.postScale(scaleWidth, scaleHeight);

    		Bitmap resizedBitmap = Bitmap.createBitmap(
    				bm, 0, 0, width, height, matrix, false);
    		
    		return resizedBitmap;
      		
    	}          	
    	
	    /**
	     * Returns null when the connection or the read fails, and also when BitmapFactory cannot
	     * decode the data.
	     */
	    protected Bitmap getBitmapFromURL(String src) {
	        Bitmap bitmap;
	        
	        try {
	            URL url = new URL(src);
	            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	            connection.setDoInput(true);
	            connection.connect();
	            InputStream input = connection.getInputStream();
	            bitmap = BitmapFactory.decodeStream(input);  
	            input.close();
	            
	        } catch (IOException e) {
	            e.printStackTrace();
	            bitmap = null;
	        }
		            
	        return bitmap;     
	    }       	
    	
    	/**
    	 * method is fixed to "get", so only the HttpGet branch runs. Any exception, including a
    	 * failed request, is swallowed and leaves the empty string. A response without a content
    	 * stream gives the "Did not work!" text.
    	 */
    	public String GET(String url) {
	    	   
	        String result = "";
	        try{ 
	    	
	            HttpClient httpclient = new DefaultHttpClient();
	            HttpPost httppost = new HttpPost(url);	     
	            HttpResponse httpResponse = null;
	     
	            String method = "get";

	            if(method.equals("get")){
	            	HttpGet httpGet = new HttpGet(url);
        		    httpResponse = httpclient.execute(httpGet);
	            } 

	            if(method.equals("post")){
	                httpResponse = httpclient.execute(httppost);
	            } 
	            
	            HttpEntity httpEntity = httpResponse.getEntity();
	            InputStream inputStream = httpEntity.getContent();
	     
	            if(inputStream != null) {	               
	            	result = convertInputStreamToString(inputStream);
	            } else {
	                result = "Did not work!";
	            }
	        }catch(Exception e){}
	       
	        return result;
	    }  	    	
        
        /**
         * Works only when this position's loaded flag is 0 and the task is not cancelled;
         * otherwise it returns the empty string. EbayFinder builds a request address from the
         * URL-encoded product and the price bounds, then parses the response. If it finds no
         * product or no price, every value falls back to the stored row. Otherwise its values are
         * used, switched to the converted price and currency when the found currency is not the
         * default one. A non-empty stored image URL takes precedence over the one the finder
         * found.
         */
        @Override
        protected String doInBackground(String... input) {    	           
        	
        	String result = "";

			SportTag = input[6];
			HobbyTag = input[7];
			
        	if ((list_images_loaded[position] == 0) && (running)) {
        		
				String ebay_address = null; 
				String product = input[0];
				// input[5] must be an integer string; a non-numeric gift id throws here and the
				// task ends without a result.
				int giftid = Integer.parseInt(input[5]);
				Log.d(TAG, "##  position " + position + " product " + product);
				finder = new EbayFinder(product, ebay_store, min_price, max_price);
				
				try {
					// Any failure while building the address leaves ebay_address null, so the rest
					// of the lookup is skipped and the result stays empty.
					ebay_address = finder.createAddress(URLEncoder.encode(product, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();					    					
				} catch (Exception e) {
					e.printStackTrace();
				}			
				
	    		// A GET method for answering
	
				if ((ebay_address != null) && (running)) {
					String response = GET(ebay_address);
					
					try {
						finder.processResponse(response);
					} catch (Exception e) {					
						e.printStackTrace();
					}
	
					String imageURL;
					if ((input[1] != null) && (!input[1].equals(""))) {
						imageURL = input[1];
					} else {					
						imageURL = finder.GetPictureURL();
					}
					
					// Example: if the finder found nothing for a row, Link, Prod, the image URL,
					// Price and Currency come from input[2], input[0], input[1], input[3] and
					// input[4].
					if ((finder.GetProd() == null) || finder.GetProd().equals("") || (finder.GetPrice() == null)) {
						Link = input[2];
						Prod = input[0];
						imageURL = input[1];
						Price = input[3];
						Currency = input[4];
				    	
					} else {	
						Link = finder.GetLink();
						Prod = finder.GetProd();
				    	Price = finder.GetPrice();
				    	Currency = finder.GetCurrency();
	
				    	// A null currency skips conversion and keeps the found price as it is.
				    	if ((Currency != null) && (!Currency.equals(DefaultCurrency))) {
				    		Price = finder.GetConvertedPrice();
				    		Currency = finder.GetConvertedCurrency();
				    		
				    	}
					} 
			    	
					// A null image URL becomes empty here, so the filter below drops the row
					// instead of failing on it.
					if (imageURL == null) {
						imageURL = "";
					}
			    		    		
					    		    		
					// Here is where it becomes a GiftIT request
		    		
		    		if ((imageURL != null) && (imageURL.equals("") == false) && isDouble(Price) && Double.parseDouble(Price) > min_price && Double.parseDouble(Price) < max_price) {
		    			// Reached only for results with a non-empty image URL and a numeric price
		    			// strictly between min_price and max_price. Example: with bounds 10 and
		    			// 50, a price of "49.99" passes, while "50", "10" or "n/a" are dropped.
		    			Bitmap b = getBitmapFromURL(imageURL); 
		    			// The 35 by 35 thumbnail is made only when the download decoded. A failed
		    			// download still adds the row, with a null image and thumbnail.
		    			Bitmap b_thumb = (b == null) ? null : getResizedBitmap(b, 35, 35); 
		    			
		    			list_prices.add (Price);
		    			list_links.add (Link);
		    			list_prods.add (Prod);
		    			list_descriptions.add(product);
		    			list_currency.add (Currency);
		    			list_images.add (b);
		    			list_images_URL.add (imageURL);
		    			list_Thumbs.add(b_thumb);
		    			list_giftids.add(giftid);
		    			if (SportTag == null) {
		    				SportTag = "";
		    			}
		    			list_sport_tag.add(SportTag);
		    			
		    			if (HobbyTag == null) {
		    				HobbyTag = "";
		    			}
		    			list_hobby_tag.add(HobbyTag);
		    			
		    			// The new result's index in the parallel lists is the list size minus one,
		    			// so the loaded flag is set by list index, not by row position.
		    			int val_position = list_images.size() - 1;
		    			
		    			list_images_loaded[val_position] = 1;
		    			result = "ok";
		    			
		    		}
		    		
				}
			}
    		
    		return result;
        	
        }
       
        /**
         * Runs on the UI thread. An accepted result adds a pager entry, refreshes the adapter,
         * hides the waiting texts on the first acceptance and counts toward valid_position. The
         * next row's task is then started whatever the result, so one failed lookup does not stop
         * the chain. After the last row, if no result was accepted, the empty layout is swapped in
         * with a menu button that only finishes.
         */
        @Override
        protected void onPostExecute(String result) {
        	
        	if (result.equals("ok")) {
	        	mEntries.add("pos");
	        	mPagerAdapter.notifyDataSetChanged();
		       			
				if(holder.text_wait.getVisibility() == View.VISIBLE) {
					holder.text_wait.setVisibility(View.GONE);
					holder.text_loading.setVisibility(View.GONE);
				}
	
				valid_position ++;
	
			} 
        	
        	if (position < N-1) {
        		task[position + 1].execute(products.get(position + 1),imageURLgifti.get(position + 1),links.get(position + 1),prices.get(position + 1),currencies.get(position + 1), giftids.get(position+1), sport_tags.get(position+1), hobby_tags.get(position+1));
        	}

        	if (position == N-1){
        		if (valid_position == 0) {
        			
	    			MyResultActivity.this.setContentView(R.layout.activity_result_pager_empty);
	    			
	    	       	LinearLayout BtnMenu = (LinearLayout) findViewById(R.id.menu);
	    	       	BtnMenu.setOnClickListener(new OnClickListener(){
	    	    		public void onClick(View arg0) {
	    	    			finish();
	    	    		}
	    	       	});        			
        		}	
        	}
        	
        }
    }	
	
	/**
	 * Admin upload of one result image. doInBackground encodes the bitmap as JPEG, posts the
	 * product details with the image's future path, then posts the encoded image itself to the URL
	 * passed to execute.
	 */
	public class SendImageTask extends AsyncTask<String, Void, String> {
        
    	private volatile boolean running = true;
    	
    	Bitmap bitmaptosave;
    	String picturePath;
    	String targetfilenameString;
    	String id;
    	String product;
    	String price;
    	
    	String encodedString;
    	
    	public SendImageTask(Bitmap _bitmaptosave, String _targetfilenameString, String _id, String _product, String _price) {
    		this.bitmaptosave = _bitmaptosave;
    		this.targetfilenameString = _targetfilenameString;
    		this.id = _id;
    		this.product = _product;
    		this.price = _price;

    	}

		/**
		 * Posts the Base64 image and the target filename as form fields; encodedString must
		 * already be set by doInBackground. Returns "Ok" or the error text; the response body is
		 * opened and closed without being read.
		 */
		public String doFileUpload(String url){
			
			String ResultStr = "Ok";
        		      
	        InputStream is = null;
	 
	        // http post
	        try {
	            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            	nameValuePairs.add(new BasicNameValuePair("image", encodedString));
            	nameValuePairs.add(new BasicNameValuePair("filename", targetfilenameString));

	            HttpClient httpclient = new DefaultHttpClient();
	            HttpPost httppost = new HttpPost(url);
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	            HttpResponse response = httpclient.execute(httppost);

	            HttpEntity entity = response.getEntity();
	            System.out.print(entity.toString());
		            
	            is = entity.getContent();
	            is.close();
	            
	        } catch(Exception e) {
	            Log.e("log_tag", "Error in http connection "+e.toString());
	            ResultStr = "Error in http connection "+e.toString();
	        } 	        

	        
	        return ResultStr;
		      
		}     
		
		/**
		 * Posts the gift id, product, price and an image path, built from the server preference
		 * plus /images/ and the target filename, to update_gift2.php on the same server. The
		 * result is only logged, and doInBackground ignores it.
		 */
		public String doUpdateProduct() {

  	        String ResultStr = "Ok";

		  	InputStream is = null;

		  	try {
	            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

  	            String imagename = prefs.getString("server", "http://203.0.113.10") + "/images/" + targetfilenameString;
  	            
            	nameValuePairs.add(new BasicNameValuePair("image", imagename));
            	nameValuePairs.add(new BasicNameValuePair("id", id));
            	nameValuePairs.add(new BasicNameValuePair("product", product));
            	nameValuePairs.add(new BasicNameValuePair("price", price));

	            HttpClient httpclient = new DefaultHttpClient();
	            HttpPost httppost = new HttpPost(prefs.getString("server", "http://203.0.113.10") + "/update_gift2.php");
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	            HttpResponse response = httpclient.execute(httppost);

	            HttpEntity entity = response.getEntity();
	            System.out.print(entity.toString());
		            
	            is = entity.getContent();
	            is.close();
	            
	        } catch(Exception e) {
	            Log.e("log_tag", "Error in http connection "+e.toString());
	            ResultStr = "Error in http connection "+e.toString();
	        } 	
		  	
		  	Log.d(TAG,"Result " + ResultStr);
  	        return ResultStr;
            
	   } 		

		@Override
	    protected void onCancelled() {
	        running = false;		
	    }
		
        @Override
        protected void onPreExecute() {
        	
        }
    	
	    /**
	     * Encodes at JPEG quality 90 with Base64.DEFAULT, which inserts line breaks into the
	     * encoded text. The product update runs before the upload, and a failure in it does not
	     * stop the upload; only the upload's result is returned.
	     */
	    @Override
	    protected String doInBackground(String... urls) {	     
	        
	    	String ResultStr = "";
	    	
	        if (running) {
		        ByteArrayOutputStream stream = new ByteArrayOutputStream();
		        bitmaptosave.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		        byte[] byte_arr = stream.toByteArray();
		        encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
		    	doUpdateProduct();
		        ResultStr = doFileUpload(urls[0]);
	        }
	        
	        return ResultStr;
	    }
	     
	    @Override
	    protected void onPostExecute(String result) {
	    }
	}   	
	
	/**
	 * Turns the flag arrays into stored data. For each cursor row, a flagged position adds its
	 * gift id to the exclusion list and to the saved, already or dontlike string; only saved
	 * positions also become gift records and contribute tags to the profile. Then the profile is
	 * updated, the new exclusion list is merged with the stored one and the lists are sent to the
	 * server. Last, the profile's gift count is recounted. The method needs a non-empty cursor,
	 * which holds because its callers are wired up only when there are rows.
	 */
	public void SaveGifts() {
		/**
		  * Called when the screen is left through the menu or my gifts button.
		  */
	
	    String Prod;
	    String Price;
	    String Link;
	    String Description;
	    String Currency;

		String excluding_list = "";
		String save_list_str = "";
		String already_list_str = "";
		String dontlike_list_str = "";
		int NumToExclude = 0;
		int NumRecommendedGifts = 0;
		List<String> hobbies = new ArrayList<String>();
    	List<String> sports = new ArrayList<String>();		
		
	  	cursor.moveToFirst();	
	  	// All result rows belong to one profile, so its id comes from the first row.
	  	User_id = cursor.getInt(cursor.getColumnIndex("Profile_id"));
	  		  	
	  	for(int k = 0; k < cursor.getCount(); k++) {
	   		
	   		cursor.moveToPosition(k);	   			   		
		   	
	   		if (ListOfAlready[k]==1) {   			
   				excluding_list = excluding_list + list_giftids.get(k) + ", ";
   				already_list_str = already_list_str + list_giftids.get(k) + " ";
   				NumToExclude++;
	   		} 

	   		if (ListOfDontlike[k]==1) {   			
   				excluding_list = excluding_list + list_giftids.get(k) + ", ";
   				dontlike_list_str = dontlike_list_str + list_giftids.get(k) + " ";
   				NumToExclude++;
	   		}	   		
			
	   		if (ListOfMarked[k]==1) { 
		   		
		   		excluding_list = excluding_list + list_giftids.get(k) + ", ";
		   		save_list_str = save_list_str + list_giftids.get(k) + " ";	
		   		NumToExclude++;
		   		
		   	}  
	   		
	   		if (ListOfMarked[k]==1) {
	   			
	   			String sport_tag = list_sport_tag.get(k);
   				String hobby_tag = list_hobby_tag.get(k);

   				if (hobby_tag.equals("") == false)
   					hobbies.add(hobby_tag);
   				if (sport_tag.equals("") == false)
   					sports.add(sport_tag);
   				
	   			NumRecommendedGifts++;   		
	   		
		   		// The event image id is read from cursor row k, while the gift's other values come
		   		// from the lists at index k.
		   		int event_image_id = cursor.getInt(cursor.getColumnIndex("Image_id"));
		   		
		   		Prod = "";
		   		Price = "";
		   		Link = "";
		   		Description = "";
		   		Currency = "";
		   		
				Calendar cal = Calendar.getInstance();		
				// Calendar.MONTH counts from 0, hence the +1; the record carries today's day,
				// month and year.
				int date_month= cal.get(Calendar.MONTH) + 1;
				int date_day = cal.get(Calendar.DAY_OF_MONTH);
				int date_year = cal.get(Calendar.YEAR);			
									
				byte[] photo = null;
				
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            
	            // Values are taken only for loaded slots; otherwise the record keeps empty strings
	            // and a null photo. The bitmap is stored as PNG, and a null bitmap, as in offline
	            // mode, leaves photo null.
	            if (list_images_loaded[k]==1){
	            	Bitmap b = list_images.get(k);
	            	if (b != null) {
		            	b.compress(Bitmap.CompressFormat.PNG, 100, baos);
					    photo=baos.toByteArray(); 
	            	}
	    			Price = list_prices.get(k);
	            	Prod = list_prods.get(k);
	            	Link = list_links.get(k);	            	
	            	Description = list_descriptions.get(k);
	            	Currency = list_currency.get(k);
	            	
	            }

	            // A price that does not parse is stored as 0.0.
	            Double PriceToStore = 0.0;
	  			if (Utils.isDouble(Price)) {
	  				PriceToStore = Double.parseDouble(Price);
	  			}      	            
	            	            
	  			dbexternal_instance.InsertGift(Prod,PriceToStore,User_id,event_value,event_image_id,date_day,date_month,date_year,Description,Link,photo,Currency);
	   		}
		} 
	  	
	  	// The profile object comes from the in-memory list at idtoedit_vector, and the database
	  	// row written is idtoedit; both values come from the intent.
	  	Profile profile = MyProfilesFragment.my_profiles.get(idtoedit_vector);	 
	  	profile.setNumRecommendedGifts(NumRecommendedGifts);
	  	Utils.SetHobbyTags(profile, hobbies);
	  	Utils.SetSportTags(profile, sports);
	  	profile.setFinished(1);
	  	dbexternal_instance.UpdateProfileShort(profile, idtoedit);
	  	
	  	if (NumToExclude > 0) {
	  		// Each id was added with a ", " suffix, so the last two characters are cut. Example:
	  		// ids 12 and 7 give "12, 7, ", which becomes "12, 7"; with an existing stored list "3"
	  		// the result is "12, 7, 3".
	  		excluding_list = excluding_list.substring(0, excluding_list.length() - 2);
			
		  	String[] Columns = new String[]{"_id", "Excludinglist"}; 
		  	String whereClause = "_id=" + User_id;
		  	Cursor cursor_prof = dbexternal_instance.getDb().query("MyProfiles", Columns, whereClause, null, null, null, null);
		  	
		  	cursor_prof.moveToFirst();			
		  	String excluding_list_existing = cursor_prof.getString(cursor_prof.getColumnIndex("Excludinglist"));    	    	 
		  	cursor_prof.close();
		  	
		  	if (excluding_list_existing != null)
		  		excluding_list = excluding_list + ", " + excluding_list_existing;
		  	
	  		dbexternal_instance.SetExcludingList(User_id, excluding_list);			  		

	  		// Strip the single trailing space separator
	  		if (save_list_str.length() > 0) {
	  			save_list_str = save_list_str.substring(0, save_list_str.length() - 1);
	  		}
	  		
	  		if (already_list_str.length() > 0) {
	  			already_list_str = already_list_str.substring(0, already_list_str.length() - 1);
	  		} 	  		

	  		if (dontlike_list_str.length() > 0) {
	  			dontlike_list_str = dontlike_list_str.substring(0, dontlike_list_str.length() - 1);
	  		}	  		
	  		
	  		// Send the lists to the server via POST
	  		
	  		SendSavedDataTask save_task = new SendSavedDataTask (save_list_str, already_list_str, dontlike_list_str);
	  		// The three strings go to collect_data.php on the server preference, and only when
	  		// something was flagged; the task's result is not used.
	  		save_task.execute(prefs.getString("server", "http://203.0.113.10") + "/collect_data.php");  		
	  	}
		
  		// Update the number of gifts 
  		
  		int Numgifts = dbexternal_instance.getNumGiftsInUser(User_id);
  		// Recounted from the database after the inserts above, so the count includes the gifts
  		// saved in this session.
  		dbexternal_instance.UpdateProfileNumGifts(Numgifts, User_id);	  		

	}

    /**
     * Posts the saved, already and dontlike id strings as form fields. POST always returns the
     * empty string and swallows every exception, so the caller cannot tell whether the upload
     * worked.
     */
    public class SendSavedDataTask extends AsyncTask<String, Void, String> {
        
    	private volatile boolean running = true;
    	String saved_str;
    	String already_str;
    	String dontlike_str;
    	
    	public SendSavedDataTask(String Saved, String Already, String Dontlike) {
    		this.saved_str = Saved;
    		this.already_str = Already;
    		this.dontlike_str = Dontlike;    		
    	}

    	public String POST(String url){
    	     String result = "";
    	   @SuppressWarnings("unused")
    	   HttpResponse response;
    	     try {

    	           HttpClient httpclient = new DefaultHttpClient();
    	           HttpPost httppost = new HttpPost(url);

		           ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		           nameValuePairs.add(new BasicNameValuePair("saved", saved_str));
		           nameValuePairs.add(new BasicNameValuePair("already", already_str));
		           nameValuePairs.add(new BasicNameValuePair("dontlike", dontlike_str));		           
		           httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

    	           response = httpclient.execute(httppost);	     
    	     }
    	     catch (Exception e){}
    	     return result;
    	}       

		@Override
	    protected void onCancelled() {
	        running = false;		
	    }
		
        @Override
        protected void onPreExecute() {
        	
        }
    	
	    @Override
	    protected String doInBackground(String... urls) {	
	    	
	    	String ResultStr = "";
	    	
	        if (running) {
	    	     return POST(urls[0]);
	        }
	        else {
	    	    return ResultStr;
	        }  
	    }
	     
	    @Override
	    protected void onPostExecute(String result) {

	    }            	
    }	
    
	/**
	 * True only when Integer.parseInt accepts the text; null, empty text, decimals and values
	 * outside the int range give false.
	 */
	public static boolean isInteger(String input) {
		boolean result=false;    
		try {
			int i = Integer.parseInt(input);
			result=true;
		}
		catch(Exception e) {
			result=false;
		}
		return result;
	}	
	
	/**
	 * True when Double.parseDouble accepts the text, which includes forms such as "1e3" and "NaN";
	 * null and empty text give false. EbayTask calls it before parsing a price.
	 */
	public static boolean isDouble(String input) {
		boolean result=false;    
		try {
			double i = Double.parseDouble(input);
			result=true;
		}
		catch(Exception e) {
			result=false;
		}
		return result;
	}	
	
    /**
     * Stops the lookup chain when the activity goes away, so no further tasks start after it.
     */
    @Override
	protected void onDestroy() {
        super.onDestroy();
        CancelTasks();
    }  	

	/**
	 * Admin popup for the current page's result. It shows the gift id, product, description,
	 * source image URL, target JPEG name and the profile's scores and name. Its save button starts
	 * a SendImageTask that sends the page's bitmap to write_image.php on the server preference. It
	 * reads the lists by pager position, so the current page must have an entry in them.
	 */
	private void ShowResultInfoAdmin() {
		
	   	RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.popup_element);
	   	LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	   	final View layout = layoutInflater.inflate(R.layout.popup_gift_info_admin, viewGroup);
	   	
	   	final PopupWindow pwindow = new PopupWindow(this);
		pwindow.setFocusable(true);
		pwindow.setWidth(LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		int position = mPager.getCurrentItem();
				
		final String product = list_prods.get(position);
		final String price = list_prices.get(position);
		final String ID = "" + String.valueOf(list_giftids.get(position));

		TextView id_text = (TextView) layout.findViewById(R.id.id_text);
	   	id_text.setText(ID + " - " + product);
	   	
		TextView product_text = (TextView) layout.findViewById(R.id.product_text);
		product_text.setText(list_descriptions.get(position));
		
		final String imageURL = list_images_URL.get(position);
	   	TextView imfile_text = (TextView) layout.findViewById(R.id.imfile_text);
	   	imfile_text.setText(imageURL);
	   	
		// filename for the jpeg
		
		final String target_filename = "prod_" + String.format("%05d", list_giftids.get(position)) + ".jpg";
	   	
		// The target name pads the gift id to five digits: id 42 gives prod_00042.jpg.
		TextView imtargetfile_text = (TextView) layout.findViewById(R.id.imtargetfile_text);
	   	imtargetfile_text.setText(target_filename);	   	
	   	
	   	// Now we show the user info
	   	
		Profile profile = MyProfilesFragment.my_profiles.get(idtoedit_vector);	
		
		// Eight scores with one decimal each, separated by spaces, followed by the relation value.
		String scores = String.format("%.1f", profile.getSport()) + " " +
				String.format("%.1f", profile.getCulture()) + " " +
				String.format("%.1f", profile.getAdventure()) + " " +
				String.format("%.1f", profile.getRomantic()) + " " +
				String.format("%.1f", profile.getTech()) + " " +
				String.format("%.1f", profile.getFreak()) + " " +
				String.format("%.1f", profile.getClassic()) + " " +
				String.format("%.1f", profile.getDrink()) + " " +
				profile.getRelation();
		
		TextView score_text2 = (TextView) layout.findViewById(R.id.score_text2);
	   	score_text2.setText(scores);

		TextView username_text = (TextView) layout.findViewById(R.id.username_text);
	   	username_text.setText(profile.getName());
	   	
	   	// The bitmap captured here is the one the save button uploads.
	   	final Bitmap bitmaptosave = list_images.get(position);
	   	
		LinearLayout Button_ok = (LinearLayout) layout.findViewById(R.id.button_ok);
		Button_ok.setOnClickListener(new OnClickListener (){
			public void onClick (View v) {
				pwindow.dismiss();
			}
		});  
		
		LinearLayout Button_save = (LinearLayout) layout.findViewById(R.id.button_save);
		Button_save.setOnClickListener(new OnClickListener (){
			public void onClick (View v) {
   					SendImageTask save_im_file_task = new SendImageTask(bitmaptosave, target_filename, ID, product, price);
   					save_im_file_task.execute(prefs.getString("server", "http://203.0.113.10") + "/write_image.php");					
					pwindow.dismiss();
			}
		});  		
		
	}	
	
	/**
	 * Summary popup for the first exit. It counts the saved, already and dontlike flags over all N
	 * positions and hides each "none" text when its count is positive. OK clears firstResults,
	 * saves, switches the menu pager to page 2 when flag is 1 and finishes. Cancel only closes the
	 * popup and leaves the activity open.
	 */
	@SuppressWarnings("deprecation")
	private void ShowResultsInfo(final int flag) {
		
	   	RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.popup_element);
	   	LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	   	final View layout = layoutInflater.inflate(R.layout.popup_result_info, viewGroup);
	   	
	   	int NumDontLike = 0;
	   	int NumAlready = 0;
		int NumToSave = 0;	   		
	   	
		for (int i = 0; i < N; i++) {
			if (ListOfDontlike[i]==1)
				NumDontLike++;
			if (ListOfMarked[i]==1)
				NumToSave++;
			if (ListOfAlready[i]==1)
				NumAlready++;
		}
   		
		TextView textToSave = (TextView) layout.findViewById(R.id.num_to_save);
		TextView textAlready = (TextView) layout.findViewById(R.id.num_already);
		TextView textDontLike = (TextView) layout.findViewById(R.id.num_dontlike);
		
		textToSave.setText(NumToSave + "");
		textAlready.setText(NumAlready + "");
		textDontLike.setText(NumDontLike + "");
		
		TextView textNoItemsToSave = (TextView) layout.findViewById(R.id.no_items_to_save_text);
		
		if (NumToSave > 0) {
			textNoItemsToSave.setVisibility(View.GONE);
		}
		
		TextView textNoAlreadyDontlike = (TextView) layout.findViewById(R.id.no_already_dontlike_text);
		
		if (NumAlready + NumDontLike > 0) {
			textNoAlreadyDontlike.setVisibility(View.GONE);
		}		
		
		
		final PopupWindow pwindow = new PopupWindow(this);
		pwindow.setFocusable(true);
		pwindow.setWidth(LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		LinearLayout ok = (LinearLayout) layout.findViewById(R.id.button_ok);
		ok.setOnClickListener(new OnClickListener (){
			public void onClick (View v) {
				// commit() writes at once, so firstResults is already 0 when SaveGifts runs, and
				// later choices no longer show toasts.
				prefs.edit().putInt("firstResults",0).commit();					
				pwindow.dismiss();
				SaveGifts();
				if (flag == 1)
					MenuPagerActivity.mPager.setCurrentItem(2, false);
	        	finish();
			}
		});
		
		LinearLayout no = (LinearLayout) layout.findViewById(R.id.button_cancel);
		no.setOnClickListener(new OnClickListener (){
			public void onClick (View v) {
				pwindow.dismiss();
			}
		});		
		
	}
	
	@Override
	public void onPause(){
	    super.onPause();  // Always call the superclass method first
	}
	
}
