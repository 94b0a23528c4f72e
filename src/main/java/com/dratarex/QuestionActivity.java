/*
 * Shows a form for creating or editing one person's profile and writes every widget change
 * straight into the static `profile` object through its listeners. `onCreate` either loads the
 * profile at index `idtoedit_vector` of `MyProfilesFragment.my_profiles` and fills the widgets
 * from it, or builds a default profile when `idtoedit` is -1. Both the Next button and
 * `BackCallBack` save it: new profiles are inserted through `DBExternal`, existing ones are
 * updated, and the static lists and positions of the fragments are refreshed. Ages up to 11 finish
 * here, while older ages continue to `QuestionHobbiesActivity`. The birthday checkbox schedules a
 * broadcast to `MyReceiver` a week before the birthday, and the protect checkbox sets or checks a
 * four-digit code kept in shared preferences.
 */
package com.dratarex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class QuestionActivity extends Activity
{
	// debug
	private static final String TAG = "QuestionActivity";
	/**
	 * Name of the database file that `DBExternal` opens for inserting and updating profiles.
	 */
	private static final String DB_NAME = "giftITDB.sql";
	
	// profile and related classes
	public static Profile profile;
	

	/**
	 * Opened in `onCreate` with the package name; it holds the "skin" index and the single
	 * four-digit "password" value shared by all profiles.
	 */
	public static SharedPreferences prefs = null;
	/**
	 * View references looked up once in `onCreate` and reused by listeners and `UpdateSkin`.
	 */
	ViewHolder holder;
	/**
	 * Request code for the icon picker, matched again in `onActivityResult`.
	 */
	static private final int PICK_ICON = 2;
	
	// skin
	Skin skin;
	
	// alarm 
	AlarmManager alarms;
	/**
	 * Set to the profile id before each call to `SetAlarm`, so the `PendingIntent` request code
	 * equals the profile id.
	 */
	int alarm_request_code;
	/**
	 * Static so the static `SetNewProfileAlarm` can set the alarm again at the same moment after
	 * an insert; it holds the last time computed by the birthday checkbox.
	 */
	static long alarm_when;
    /**
     * Every `PendingIntent` handed to the alarm manager by `SetAlarm` is appended here.
     */
    ArrayList<PendingIntent> intentArray = new ArrayList<PendingIntent>();
	
	// database reference
	DBExternal dbexternal_instance;

	// user to edit (or not)
	int idtoedit;
	/**
	 * Index of the edited profile in `MyProfilesFragment.my_profiles`; used to read the profile
	 * and to set the fragments' current positions. `idtoedit` holds the database id, or -1 for a
	 * new profile.
	 */
	int idtoedit_vector;
	
	/**
	 * The four digits typed in the password popups, first digit at index 0; both popups reset them
	 * to zero when they open.
	 */
	int N[] = new int[4];
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_profile);
		

		// initialize database
		dbexternal_instance = new DBExternal(this, DB_NAME);
		
        // initialize alarm stuff
        alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm_request_code = 0;
		
		// read preferences
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// load skin
		skin = new Skin(prefs.getInt("skin", 0));
		// initialize holder class		
		holder = new ViewHolder();
		
		// get reference to views
		holder.back = (LinearLayout) findViewById(R.id.back);
		holder.next = (RelativeLayout) findViewById(R.id.next);
		holder.image = (ImageView) findViewById(R.id.image);
		
	   	// get bundle information (sent from previous activity)
	    Bundle extras = getIntent().getExtras();
	    // A missing extra reads as 0, which is treated as editing; callers send -1 to start a new
	    // profile.
	    idtoedit = extras.getInt("idtoedit");
	    idtoedit_vector = extras.getInt("idtoedit_vector");
		
		/** initialize relation spinner **/
		ArrayList<String> relation_items_m = new ArrayList<String>();
		// The first entry is a placeholder, so position 0 means that no relation has been chosen.
		relation_items_m.add(getResources().getString(R.string.relation));
		relation_items_m.add(getResources().getString(R.string.family));
		relation_items_m.add(getResources().getString(R.string.friend));
		relation_items_m.add(getResources().getString(R.string.colleague));
		relation_items_m.add(getResources().getString(R.string.boyfriend));
		relation_items_m.add(getResources().getString(R.string.husband));
		final ArrayAdapter<String> adapter_relation = new ArrayAdapter<String>(this,R.layout.spinner_layout_top, relation_items_m);
		adapter_relation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.relation_spinner = (Spinner) findViewById(R.id.relation_spinner);
		// The adapter is attached only later (at the end of `onCreate` and on every gender
		// change), so this listener first runs once the gendered list is in place.
		holder.relation_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
		    {		    	

		     	// The selected view can be absent before the spinner has been laid out, so styling
		     	// is skipped then, but the position is still stored.
		     	if( parentView.getChildAt(0) != null )
		     	{
			    	((TextView)parentView.getChildAt(0)).setMaxLines(1);
			    	if( position == 0 )
			    		((TextView)parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.pink_dark));
			    	else
			    		((TextView)parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
		     	}
		     	// The raw spinner index is stored. Both gendered lists have six entries in the
		     	// same order, so index 4 or 5 means the same role for either gender.
		     	profile.setRelation(position);
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) 
		    {
		    	
		    }
		});

		/** initialize gender spinner **/		
		holder.gender_spinner = (Spinner) findViewById(R.id.gender_spinner);
		// Positions of the gender array map to the codes stored below: 0 gives "-", 1 gives "M",
		// and 2 gives "F".
		ArrayAdapter<CharSequence> adapter_gender = ArrayAdapter.createFromResource(this, R.array.gender_array, R.layout.spinner_layout_top);
		adapter_gender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.gender_spinner.setAdapter(adapter_gender);
		holder.gender_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
		    {
		     	if( position == 0 )
		     		((TextView)parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.pink_dark));
		     	else
		     		((TextView)parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
		     	
		     	((TextView)parentView.getChildAt(0)).setMaxLines(1);
		     	
		     	// The relation index is saved before the adapter is swapped and then reapplied.
		     	// For example, a chosen husband (index 5) becomes wife when the gender changes to
		     	// F.
		     	int aux = 0;

		     	switch(position)
		     	{
		     	// The "-" case leaves the relation list as it is and only resets the stored
		     	// gender.
		     	case 0:
		     		profile.setGender("-");
		     		break;
		     	case 1:
		     		profile.setGender("M");
		     		adapter_relation.clear();
		     		adapter_relation.add(getResources().getString(R.string.relation));
					adapter_relation.add(getResources().getString(R.string.family));
					adapter_relation.add(getResources().getString(R.string.friend));
					adapter_relation.add(getResources().getString(R.string.colleague));
					adapter_relation.add(getResources().getString(R.string.boyfriend));
					adapter_relation.add(getResources().getString(R.string.husband));
					break;
		     	case 2:
		     		profile.setGender("F");
		     		adapter_relation.clear();
		     		adapter_relation.add(getResources().getString(R.string.relation));
					adapter_relation.add(getResources().getString(R.string.family));
					adapter_relation.add(getResources().getString(R.string.friend));
					adapter_relation.add(getResources().getString(R.string.colleague));
					adapter_relation.add(getResources().getString(R.string.girlfriend));
					adapter_relation.add(getResources().getString(R.string.wife));
					break;
		     	}	
		     	aux = holder.relation_spinner.getSelectedItemPosition();
		     	holder.relation_spinner.setAdapter(adapter_relation);
				holder.relation_spinner.setSelection(aux);
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) 
		    {
		    	
		    }
		});

		// Starts on the unset entry; an edit moves the spinner to the stored gender further down.
		holder.gender_spinner.setSelection(0);

		/****************************************/
		/** initialize Day and Month spinners **/
		/****************************************/
		holder.spinner_day = (Spinner) findViewById(R.id.spinner_day);

		// Index 0 is the placeholder, so each spinner position equals the day number; the three
		// lists differ only in their last day (29, 30 or 31).
		String[] day_items31 = {"Day", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
		String[] day_items30 = {"Day", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};
		String[] day_items29 = {"Day", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29"};
		final ArrayAdapter<String> adapter_days31 = new ArrayAdapter<String>(this, R.layout.spinner_layout_top, day_items31);
		adapter_days31.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final ArrayAdapter<String> adapter_days30 = new ArrayAdapter<String>(this, R.layout.spinner_layout_top, day_items30);
		adapter_days30.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final ArrayAdapter<String> adapter_days29 = new ArrayAdapter<String>(this, R.layout.spinner_layout_top, day_items29);
		adapter_days29.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.spinner_day.setAdapter(adapter_days31);
		holder.spinner_day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
		    {
		     	if( position == 0 )
		     		((TextView)parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.pink_dark));
		     	else
		     		((TextView)parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
		     	
		     	// Position 0 stores day 0, which the birthday alarm treats as unset.
		     	profile.setBirthdayDay(position);
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) 
		    {
		    	
		    }
		});
		
		holder.spinner_month = (Spinner) findViewById(R.id.spinner_month);
		ArrayAdapter<CharSequence> adapter_month = ArrayAdapter.createFromResource(this, R.array.month_array, R.layout.spinner_layout_top);
		adapter_month.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.spinner_month.setAdapter(adapter_month);
		
		holder.spinner_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
		    {
		     	if( position == 0 )
		     		((TextView)parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.pink_dark));
		     	else
		     		((TextView)parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
			   	
		     	// Months are 1-based spinner positions with 0 as the placeholder. Position 2 gets
		     	// the 29-day list, positions 4, 6, 9 and 11 get 30 days, and the rest get 31.
		     	// Position 0 matches no branch, so the day list stays as it was.
		     	if( position == 2 )
		     	{
		     		holder.spinner_day.setAdapter(adapter_days29);
		     		// The stored day is applied again only if it exists in the shorter list; for
		     		// example, day 30 is not applied when February is chosen.
		     		if( profile.getBirthdayDay() < 30 )
		     			holder.spinner_day.setSelection(profile.getBirthdayDay());
		     			
		     	}
		     	if( position == 4 || position == 6 || position == 9 || position == 11)
		     	{
		     		holder.spinner_day.setAdapter(adapter_days30);
		     		if( profile.getBirthdayDay() < 31 )
		     			holder.spinner_day.setSelection(profile.getBirthdayDay());		     		
		     	}
		     	if( position == 1 || position == 3 || position == 5 || position == 7 || position == 8 || position == 10 || position == 12)
		     	{
		     		holder.spinner_day.setAdapter(adapter_days31);		     		
		     		holder.spinner_day.setSelection(profile.getBirthdayDay());
		     	}
		     	
				// update profile
				profile.setBirthdayMonth(position);
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) 
		    {
		    	
		    }
		});
		
		// Starts on the placeholder; an edit selects the stored month later, and that selection
		// also picks the day list.
		holder.spinner_month.setSelection(0);
		
		/***************************************/
		/** initialize Shoes&Usual Size spinners **/
		/***************************************/
		holder.spinner_usual_size = (Spinner) findViewById(R.id.spinner_usual_size);
		// The stored value is the index into this array; the default 2 selects "M".
		String[] size_items = { "XS", "S", "M", "L", "XL", "XXL"};
		ArrayAdapter<String> size_adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout_top, size_items);
		size_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		holder.spinner_usual_size.setAdapter(size_adapter);
		holder.spinner_usual_size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
		    {
		     	((TextView)parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
				// The position is stored, not the label text.
				profile.setUsualSize(position);
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) 
		    {
		    	
		    }
		});
		
		holder.spinner_shoes_size = (Spinner) findViewById(R.id.spinner_shoes_size);
		// Stored as an index from 0, so the default 8 shows "38" and index 20 shows "50".
		String[] shoes_size_items = { "30", "31", "32", "33", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46", "47", "48", "49", "50"};
		ArrayAdapter<String> shoes_size_adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout_top, shoes_size_items);
		shoes_size_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		holder.spinner_shoes_size.setAdapter(shoes_size_adapter);
		holder.spinner_shoes_size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
		    {
		     	((TextView)parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
				profile.setShoesSize(position);
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) 
		    {
		    	
		    }
		});
			
		/**********************************************************************************/
		/** initialize Birthday and Protect checkbox **/
		/***********************************************/
		
		holder.checkBirthday = (CheckBox) findViewById(R.id.chk_alarm);
		// This listener also runs when `onCreate` changes the check state while loading an edited
		// profile, so a stored alarm is computed and set again from the profile's birthday.
		holder.checkBirthday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		    {
		    	if( isChecked )
		    	{		
		    	    // set up yearly calendar
		    	    int month = profile.getBirthdayMonth() - 1;
		    	    int day = profile.getBirthdayDay();
		    	    
		    	    // Without both a month and a day no date can be built, so the box is unchecked
		    	    // again and a dialog explains why.
		    	    if( month == -1 || day == 0 )
		    	    {
		    	    	ShowDialogBirthdayNotSet();
		    	    	holder.checkBirthday.setChecked(false);
		    	    }
		    	    else
		    	    {
		    	    				    	    	
			    	    // The birthday is placed in the current year at the current hour and
			    	    // minute plus 10 seconds. If that moment has already passed, it moves to
			    	    // next year. For example, at 09:00 on 10 March with a birthday of 5
			    	    // January, the date becomes 5 January next year at 09:00:10.
			    	    Calendar timeToSet = Calendar.getInstance();
			    	    timeToSet.set(Calendar.MONTH, month);
			    	    timeToSet.set(Calendar.DATE, day);		  
		
			    	    Calendar c = Calendar.getInstance();
			    	    int hour = c.get(Calendar.HOUR_OF_DAY);
			    	    int minute = c.get(Calendar.MINUTE);
			    	    int seconds = c.get(Calendar.SECOND) + 10;
			    	    int year = c.get(Calendar.YEAR);
			    	    timeToSet.set(Calendar.YEAR, year);
			    	    timeToSet.set(Calendar.HOUR_OF_DAY, hour);
			    	    timeToSet.set(Calendar.MINUTE, minute);	
			    	    timeToSet.set(Calendar.SECOND, seconds);
		
			    	    if (timeToSet.before(c))  
			    	    	timeToSet.set(Calendar.YEAR, ++year);

			    	    timeToSet.set(Calendar.YEAR, year);			    	    

			    	    // one week before the birthday
			    	    long when = alarm_when = timeToSet.getTimeInMillis() - (AlarmManager.INTERVAL_DAY * 7);
			    		// The profile ID doubles as the PendingIntent request code. Each profile
			    		// gets its own alarm, and setting it again for the same profile replaces
			    		// the earlier one. A new profile's id is 0 until its insert, where
			    		// SetNewProfileAlarm sets the alarm again under its id.
			    		alarm_request_code = profile.getID();
			    		profile.setSetAlarm(1);
			    		SetAlarm(when, alarm_request_code);		    	    
			    	}
		    	}
		    	else
		    	{	
		    		// Cancelling matches on the request code (the profile id) and the `MyReceiver`
		    		// component; intent extras are not part of the match, so this `Intent` without
		    		// extras still finds the alarm set by `SetAlarm`.
		    		profile.setSetAlarm(0);
		    		alarms.cancel(PendingIntent.getBroadcast(QuestionActivity.this, profile.getID(), new Intent(QuestionActivity.this, MyReceiver.class), 0));
		    	}
		    }
		});
		
		holder.checkProtect = (CheckBox) findViewById(R.id.chk_protect);
		// A click listener is used, so by the time it runs `isChecked` already shows the new
		// state. Calls to `setChecked` from code never trigger it.
		holder.checkProtect.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Without the purchased password package the tick is undone and a buy popup of
				// type 3 (password) is shown instead.
				if( !MenuPagerActivity.prefs.getBoolean("GotPackagePassword",false) )
				{
					holder.checkProtect.setChecked(false);
					String message = getResources().getString(R.string.buyme_password);
					ShowBuymePopup(message,3);
				}
				else
				{	
					if( holder.checkProtect.isChecked() )
					{
						// The code is global: a code is asked for only when none is stored yet
						// (-1). Later profiles reuse the existing code.
						if( prefs.getInt("password", -1) == -1 )
							SetPassword();
						
						profile.setPassword(1);
					}
					else
						CheckPassword();
						
				}
		    }
	    });
		// listener to detect change in name 
		holder.name_editText = (EditText) findViewById(R.id.name_editText);
		holder.name_editText.addTextChangedListener(new TextWatcher() 
		{
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		    	// The whole current text is copied on every change, so the profile always holds
		    	// the latest name.
		    	profile.setName(holder.name_editText.getText().toString());
		    }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{		
			}

			@Override
			public void afterTextChanged(Editable s) 
			{			
			}
		});
		// initialize age spinner
		String[] age_array = new String[101];
		age_array[0] = "-";
		for(int k=1;k<101;k++)
		{
			age_array[k] = "" + (k - 1);
		}
		ArrayAdapter<String> adapter_age = new ArrayAdapter<String>(this, R.layout.spinner_layout_top, age_array);
		adapter_age.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner SpinnerAge =(Spinner) findViewById(R.id.spn_age);	
		SpinnerAge.setAdapter(adapter_age);
        SpinnerAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
     	     public void onItemSelected(AdapterView<?> parent, View view,int pos, long id)
     	     {    
     	    	 if( parent.getChildAt(0) != null )
     	    	 {
		     	    if (pos == 0)
		     	    	((TextView)parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.pink_dark));
					else
						((TextView)parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
     	    	 }
        		 // Converts the position back to an age: position 0 gives -1 (unset), and position
        		 // 13 gives age 12.
        		 profile.setAge(pos-1);
     	     }

			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}
        });
        
        // set listener for image
		holder.image.setOnClickListener(new View.OnClickListener() 
        {
			@Override
            public void onClick(View arg0) 
            {
            	// Sends both the current image and the photo path; the picked path comes back
            	// under "result" in `onActivityResult`.
            	Intent photoPickerIconIntent = new Intent(getApplicationContext(), PickerIconActivity.class);
            	photoPickerIconIntent.putExtra("image_path", profile.getImage());
            	photoPickerIconIntent.putExtra("photo_path", profile.getPhotoPath());
            	QuestionActivity.this.startActivityForResult(photoPickerIconIntent, PICK_ICON);
            }
        });
        
		holder.back.setOnClickListener(new View.OnClickListener() 
        {
			@Override
            public void onClick(View arg0) 
            {
            	BackCallBack();
            }
        });
		
		holder.next.setOnClickListener(new View.OnClickListener() 
        {
			@Override
            public void onClick(View arg0) 
            {
         	    // age selection is mandatory			
				if( profile.getAge() == -1 )
				{
					// simple dialog asking to select the age
					final Dialog dialog = new Dialog(QuestionActivity.this);
					dialog.setContentView(R.layout.dialog);
					dialog.setTitle(R.string.age_not_set);
					dialog.setCancelable(true);
					TextView TextView01 = (TextView) dialog.findViewById(R.id.TextView01);
					TextView01.setText(R.string.give_age);
					Button button = (Button) dialog.findViewById(R.id.Button03);
					button.setText("OK");
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(new OnClickListener() 
					{ 
						public void onClick(View v)
					    {   
							dialog.dismiss();
					    }
					});
					Button button1 = (Button) dialog.findViewById(R.id.Button01);
					button1.setVisibility(View.GONE);
					Button button2 = (Button) dialog.findViewById(R.id.Button02);
					button2.setVisibility(View.GONE);
					
					dialog.show();
				}
				else
				{
					// Profiles up to age 11 skip the hobby questions, so they are marked finished,
					// saved and the app returns to the menu here.
					if( profile.getAge() <= 11 )
					{
    					profile.setFinished(1);
						if( idtoedit == -1)
						{
							long id = dbexternal_instance.InsertProfile(profile);
							// The new database id is stored in the profile before
							// `SetNewProfileAlarm`, which uses it as the alarm's request code.
							profile.setID((int)id);
							SetNewProfileAlarm(QuestionActivity.this);
		    
							// update my profile list
							MyProfilesFragment.my_profiles.add(profile);
							// a later Next or Back on this screen updates the inserted row
							idtoedit = (int)id;
							// The new profile was just appended, so its index is the last one in
							// the list.
							idtoedit_vector = MyProfilesFragment.my_profiles.size() - 1;
							// position in the list of list of icons to be shown (which icon to hide...)
							MyProfilesFragment.list_for_iconshow.add(new Model(0));
							// force a position for the current user list
							FindGiftFragment.current_user_pos = dbexternal_instance.getNumProfiles() - 1;
							MyGiftsFragment.current_user_pos = dbexternal_instance.getNumProfiles();  
						}
						else
						{
							dbexternal_instance.UpdateProfile(profile, idtoedit);
							FindGiftFragment.current_user_pos = idtoedit_vector;
							MyGiftsFragment.current_user_pos = idtoedit_vector + 1;
						}
						Intent MenuScreen = new Intent(getApplicationContext(), MenuPagerActivity.class);
						startActivity(MenuScreen);

					}
					// Older ages are not written here; only the ids are passed on to the hobbies
					// screen.
					if( profile.getAge() > 11 )
					{
						Intent QuestionHobbiesScreen = new Intent(getApplicationContext(), QuestionHobbiesActivity.class);
						QuestionHobbiesScreen.putExtra("idtoedit", idtoedit);
						QuestionHobbiesScreen.putExtra("idtoedit_vector", idtoedit_vector);
						
						startActivity(QuestionHobbiesScreen);
						overridePendingTransition(R.anim.fade,R.anim.hold);
					}  
				} 
            }
        });
		
		/****************************************************/
		/** read information from bundle (and from profile) **/
		/****************************************************/
		
		holder.main = (RelativeLayout) findViewById(R.id.main);
		holder.birthday = (TextView) findViewById(R.id.birthday);
		holder.text_alarm = (TextView) findViewById(R.id.text_alarm);
		holder.text_alarm2 = (TextView) findViewById(R.id.text_alarm2);
		holder.text_protect = (TextView) findViewById(R.id.text_protect);
		holder.text_usual_size = (TextView) findViewById(R.id.text_usual_size);
		holder.text_shoes_size = (TextView) findViewById(R.id.text_shoes_size);

		holder.image_alarm = (ImageView) findViewById(R.id.image_alarm);
		holder.image_protect = (ImageView) findViewById(R.id.image_protect);

		if( idtoedit >= 0)
		{
			// The list entry itself becomes the shared `profile`, so the listeners edit that entry
			// directly.
			profile = MyProfilesFragment.my_profiles.get(idtoedit_vector);

			// read info from profile
		    String Name = profile.getName();
		    String ageText = "" + profile.getAge();
			String Gender = profile.getGender();
			int BirthdayDay = profile.getBirthdayDay();
			int BirthdayMonth = profile.getBirthdayMonth();
		    int set_alarm = profile.getSetAlarm();
			int relation = profile.getRelation();
		    int finished = profile.getFinished();
		    int password_exists = profile.getPassword();
		    int shoes_size = profile.getShoesSize();
		    int usual_size = profile.getUsualSize();
		    
		    
		    // A stored password value of -1 means unprotected; any other value ticks the box.
		    if(password_exists>=0)
		    	holder.checkProtect.setChecked(true);
		    
		    // if alarm already set, set check on birthday
		    if( set_alarm == 1 )
		    	holder.checkBirthday.setChecked(true);
		    else
		    	holder.checkBirthday.setChecked(false);
		    
			// set name
			holder.name_editText.setText(Name);
			
			// set age spinner
			if( profile.getAge() >= 0 )
				SpinnerAge.setSelection(profile.getAge() + 1);		
			
			// set gender spinner
			holder.gender_spinner.setSelection(0);
			// Both the full words and the one-letter codes written by the gender spinner are
			// accepted.
			if(Gender.equals("Male") || Gender.equals("M"))
				holder.gender_spinner.setSelection(1);
			if(Gender.equals("Female")  || Gender.equals("F"))
				holder.gender_spinner.setSelection(2);
			
			// set relation spinner
			holder.relation_spinner.setSelection(relation);
			
			// set Shoes&Usual size spinner
			holder.spinner_shoes_size.setSelection(shoes_size);
			holder.spinner_usual_size.setSelection(usual_size);
			
			// set "birthday" spinners
			if( BirthdayMonth > 0 )
			{
				holder.spinner_month.setSelection(BirthdayMonth);
			}
			else
				holder.spinner_month.setSelection(0);
			
			if( BirthdayDay > 0 )
				holder.spinner_day.setSelection(BirthdayDay);		

			// load image
			String photoPath = profile.getImage();
			// Built-in icons are resource paths; the part after the last separator is used as the
			// drawable resource name. Any other path is read through the content resolver.
			if( photoPath.toLowerCase().contains("drawable"))
			{
				String PhotoName = photoPath.substring(photoPath.lastIndexOf(File.separator)+1);
				final int image_id = getResources().getIdentifier(PhotoName, "drawable", getPackageName());
				Drawable drawable1 = getResources().getDrawable(image_id);
				holder.image.setImageDrawable(drawable1);
			}
			else
			{
				Uri myUri;
				try {
					myUri = Uri.parse(photoPath);
					InputStream in = getContentResolver().openInputStream(myUri);
					// The decoded picture is cropped and scaled to a 128×128 thumbnail before it
					// is shown.
					Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(in), 128, 128);			
					in.close();
					holder.image.setImageBitmap(ThumbImage);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		else
		{			
			// These are the defaults for a new profile: no age, no gender and no birthday, hobby
			// scores of 4, no alarm and no password (-1), shoe index 8 and size index 2.
			profile = new Profile();
			
			// set default profile
			profile.setName("");
			profile.setAge(-1);
			profile.setGender("-");
			profile.setSport(4);
			profile.setCulture(4);
			profile.setAdventure(4);
			profile.setRomantic(4);
			profile.setTech(4);
			profile.setFreak(4);
			profile.setClassic(4);
			profile.setFunny(4);
			profile.setDrink(4);
			profile.setBirthdayDay(0);
			profile.setBirthdayMonth(0);
			profile.setSetAlarm(0);
			profile.setPassword(-1);
			profile.setAnimal(0);
			profile.setMusic(0);
			profile.setShoesSize(8);
			profile.setUsualSize(2);
			profile.setImage("android.resource://com.example.appchula/drawable/userboy");
			profile.setPhotoPath("android.resource://com.example.appchula/drawable/userboy");
		}

		// Builds the relation list to match the loaded gender and then attaches it, because the
		// relation spinner has had no adapter until this point.
		if(profile.getGender().equals("F"))
		{
			adapter_relation.clear();
    		adapter_relation.add(getResources().getString(R.string.relation));
			adapter_relation.add(getResources().getString(R.string.family));
			adapter_relation.add(getResources().getString(R.string.friend));
			adapter_relation.add(getResources().getString(R.string.colleague));
			adapter_relation.add(getResources().getString(R.string.girlfriend));
			adapter_relation.add(getResources().getString(R.string.wife));
		}
		else
		{
			adapter_relation.clear();
    		adapter_relation.add(getResources().getString(R.string.relation));
			adapter_relation.add(getResources().getString(R.string.family));
			adapter_relation.add(getResources().getString(R.string.friend));
			adapter_relation.add(getResources().getString(R.string.colleague));
			adapter_relation.add(getResources().getString(R.string.boyfriend));
			adapter_relation.add(getResources().getString(R.string.husband));
		}
     	
		// The relation position is kept while the adapter is attached.
		int aux = holder.relation_spinner.getSelectedItemPosition();
     	holder.relation_spinner.setAdapter(adapter_relation);
		holder.relation_spinner.setSelection(aux);
		
		// `UpdateSkin` runs again in `onResume`, so colours stay current when returning from other
		// screens.
		UpdateSkin(); 
	}

    @Override
    public void onResume() 
    {
    	super.onResume();

    	UpdateSkin();		

    }
    
    /**
     * Applies the `Skin` read from the "skin" preference in `onCreate`: a background colour for
     * the main layout and the check drawable for both checkboxes.
     */
    private void UpdateSkin()
    {
    	// get current skin
		int BG = getResources().getColor(skin.ColorBackground);
		int FG = getResources().getColor(skin.ColorForeground);
		int color_text = getResources().getColor(skin.ColorTextSecondaryDark);
		int secondary_selected = getResources().getColor(skin.ColorSelected);		

		// profile info
		holder.main.setBackgroundColor(BG);
		
		// birthday info
		Drawable checkBirthdayDrawable = getResources().getDrawable(skin.drawable_check_button);
		holder.checkBirthday.setButtonDrawable(checkBirthdayDrawable);
		// A second `getDrawable` call gives each checkbox its own `Drawable` object instead of
		// sharing one.
		Drawable checkProtectDrawable = getResources().getDrawable(skin.drawable_check_button);
		holder.checkProtect.setButtonDrawable(checkProtectDrawable);
    }
    
    private Drawable FilterColorDrawable(int iColor, int image_id)
    {
		Drawable d = getResources().getDrawable(image_id);
		
		int red = ((0xFF0000 & iColor) / 0xFFFF);
		int green = ((0xFF00 & iColor) / 0xFF);
		int blue = ((0xFF & iColor));
		
		float[] matrix = { 0, 0, 0, 0, red, 0, 0, 0, 0, green, 0, 0, 0, 0, blue, 0, 0, 0, 1, 0 };
	
		ColorFilter colorFilter= new ColorMatrixColorFilter(matrix);
		d.mutate().setColorFilter(colorFilter);
		
		return d;
    }
	
    @Override
    public void onBackPressed() 
    {
    	// The system back key follows the same save-or-discard path as the on-screen back button.
    	BackCallBack();
    }
    
    private void BackCallBack()
    {
		// A new profile with no age and an empty name counts as untouched and is discarded without
		// a database write.
		if( profile.getAge() == -1 && idtoedit == -1 && "".equals(profile.getName())  )
	    {
			// an alarm ticked on the discarded profile was set under id 0
			alarms.cancel(PendingIntent.getBroadcast(this, 0, new Intent(this, MyReceiver.class), 0));
			finish();
	    }	
		else
		{
			// Otherwise the profile is saved like the Next button does, but it is not marked
			// finished and the activity simply closes.
			if( idtoedit == -1 )
			{
				long id = dbexternal_instance.InsertProfile(profile);
				profile.setID((int)id);
				SetNewProfileAlarm(this);
				MyProfilesFragment.my_profiles.add(profile);
				MyProfilesFragment.list_for_iconshow.add(new Model(0));
				FindGiftFragment.current_user_pos = dbexternal_instance.getNumProfiles() - 1;
				MyGiftsFragment.current_user_pos = dbexternal_instance.getNumProfiles();  
			}
			else
			{
				Log.d(TAG,"updating profile " + profile.getImage()+ " idtoedit " + idtoedit);
				dbexternal_instance.UpdateProfile(profile, idtoedit);
				FindGiftFragment.current_user_pos = idtoedit_vector;
				MyGiftsFragment.current_user_pos = idtoedit_vector + 1;
			}
	    	
	    	finish();		
		}
    }

	/**
	 * Returns true only when the whole string parses as a decimal `int`: "42" is accepted, while
	 * "4.2", "" and null make `parseInt` throw and give false.
	 */
	public boolean isInteger(String input)
	{
	   try
	   {
	      Integer.parseInt( input );
	      return true; 
	   }
	   catch( Exception e)
	   {
	      return false;
	   }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any returned intent with data is accepted, whatever the result code. The image path is
		// stored first and then shown the same way as in `onCreate`.
		if( requestCode == PICK_ICON && data!=null )
		{
			String image_path = data.getStringExtra("result");
			profile.setImage(image_path);
			if( image_path.toLowerCase().contains("drawable"))
			{
				String PhotoName = image_path.substring(image_path.lastIndexOf(File.separator)+1);
				final int image_id = getResources().getIdentifier(PhotoName, "drawable", getPackageName());
				Drawable drawable = getResources().getDrawable(image_id);
				holder.image.setImageDrawable(drawable);
			}
			else
			{
				Uri myUri;
				try {
					myUri = Uri.parse(image_path);
					InputStream in = getContentResolver().openInputStream(myUri);
					Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(in), 128, 128);				
					in.close();
					holder.image.setImageBitmap(ThumbImage);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		Log.d("QuestionActivity","profile image: " + profile.getImage());
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The profile id is used both as the `PendingIntent` request code and as a string extra "id"
	 * for `MyReceiver`. `RTC_WAKEUP` fires at wall-clock time `when` and wakes the device.
	 */
	public void  SetAlarm(long when,int id)
	{
	    Intent intent = new Intent(this,MyReceiver.class);
	    intent.putExtra("id",""+id);
	    PendingIntent operation = PendingIntent.getBroadcast(this, id, intent, 0);
		alarms.set(AlarmManager.RTC_WAKEUP, when, operation);
	    intentArray.add(operation);
	}

	/**
	 * Called where a new profile gets its id at its insert: an alarm ticked before was set under
	 * id 0, so it is set again under the new id and the id-0 one is cancelled.
	 */
	static void SetNewProfileAlarm(Context context)
	{
		// Nothing is done unless the birthday box set the alarm flag; `alarm_when` is then the
		// time computed at that tick.
		if( profile.getSetAlarm() != 1 )
			return;
		AlarmManager alarms = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(context, MyReceiver.class);
		// The cancel `Intent` carries no extra, but that is enough to match the id-0 alarm, since
		// extras are not compared.
		alarms.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));
		intent.putExtra("id", "" + profile.getID());
		alarms.set(AlarmManager.RTC_WAKEUP, alarm_when, PendingIntent.getBroadcast(context, profile.getID(), intent, 0));
	}
	
	public void  SetPassword()
	{
		// Inflates the password layout with the old-code row hidden and shows it in a focusable
		// popup above the centre.
		RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.popup_element);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.popup_profile_password, viewGroup);
		LinearLayout OldPasswordLayout = (LinearLayout)layout.findViewById(R.id.old_password_layout);
		OldPasswordLayout.setVisibility(View.GONE);
		
		final TextView EditTextPassword[] = {(TextView)layout.findViewById(R.id.password_Text1),(TextView)layout.findViewById(R.id.password_Text2),(TextView)layout.findViewById(R.id.password_Text3),(TextView)layout.findViewById(R.id.password_Text4)};
		// The digits start at zero each time the popup opens.
		N[0]= N[1]=N[2]=N[3] = 0;
		
		// trick to take advantage of android keyboard
		EditText EditTextPasswordInvisible = (EditText)layout.findViewById(R.id.password_editTextInv);
		EditTextPasswordInvisible.setCursorVisible(false);
		EditTextPasswordInvisible.setTextColor(getResources().getColor(android.R.color.transparent));
		EditTextPasswordInvisible.requestFocus();
		EditTextPasswordInvisible.addTextChangedListener(new TextWatcher() 
		{
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		    	if( s.length() > 0 )
		    	{
			    	// Only the newest character is copied. With "407" typed, index 2 receives '7',
			    	// and `N[2]` becomes 7.
			    	int i = s.length() - 1;
			    	EditTextPassword[i].setText(String.valueOf(s.charAt(i)));
			    	N[i] = Integer.valueOf(String.valueOf(s.charAt(i)));
		    	}
		    }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
				
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
		    	// All four boxes are redrawn from the full text, so deleting a character clears
		    	// its box. The digit in `N` keeps its old value until it is typed again.
		    	int passwordLength = s.length();

		        for ( int i=0; i < 4; i++ )
		        	if( i< passwordLength )
		        		EditTextPassword[i].setText(String.valueOf(s.charAt(i)));
		        	else
		        		EditTextPassword[i].setText("");
			}
		});
		
		// show popup
		final PopupWindow pwindow = new PopupWindow(QuestionActivity.this);
		pwindow.setFocusable(true);
		pwindow.setWidth(LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER, 0, -100);
		pwindow.setFocusable(true);
		pwindow.update();

		// show keyboard
		final InputMethodManager inputMgr = (InputMethodManager)getSystemService(QuestionActivity.INPUT_METHOD_SERVICE);
		// The keyboard is forced open here; the OK handler toggles it again to close it.
		inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		inputMgr.showSoftInput(EditTextPasswordInvisible,InputMethodManager.SHOW_IMPLICIT);     
	
		// onclick listener

		final Button ok = (Button) layout.findViewById(R.id.button_ok);
		ok.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The four digits are packed into one int, first digit as thousands: 4,0,7,2 gives
				// 4072. A leading zero is lost in the number, so 0,1,2,3 is stored as 123. The
				// value goes under the single "password" key, not per profile. Only four typed
				// digits are saved.
				if (EditTextPasswordInvisible.length() < 4) return;
				int pass = N[0] * 1000 + N[1] * 100 + N[2] * 10 + N[3];
				prefs.edit().putInt("password", pass).commit();
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				pwindow.dismiss();
		    }
	    });
		
	}
	
	public void  CheckPassword()
	{
		// The click has just unticked the box, so it is ticked again; only a correct code unticks
		// it.
		final CheckBox checkProtect = (CheckBox)findViewById(R.id.chk_protect);
		checkProtect.setChecked(true);
		
		// This is the global code that the typed digits are compared against.
		final int initial_pass = prefs.getInt("password",-1);
		
		// show popup      
		final PopupWindow pwindow = new PopupWindow(QuestionActivity.this);
		RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.popup_element);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.popup_profile_password, viewGroup);
		final LinearLayout OldPasswordLayout = (LinearLayout)layout.findViewById(R.id.old_password_layout);
		OldPasswordLayout.setVisibility(View.GONE);
		final TextView NewPasswordText = (TextView) layout.findViewById(R.id.new_password_text);
		NewPasswordText.setText(R.string.enter_password);
		final TextView EditTextPassword[] = {(TextView)layout.findViewById(R.id.password_Text1),(TextView)layout.findViewById(R.id.password_Text2),(TextView)layout.findViewById(R.id.password_Text3),(TextView)layout.findViewById(R.id.password_Text4)};
		final TextView WrongText = (TextView)layout.findViewById(R.id.wrong_password);
		N[0]= N[1]=N[2]=N[3] = 0;
		
		// trick to take advantage of android keyboard
		final InputMethodManager inputMgr = (InputMethodManager)getSystemService(QuestionActivity.INPUT_METHOD_SERVICE);
		EditText EditTextPasswordInvisible = (EditText)layout.findViewById(R.id.password_editTextInv);
		EditTextPasswordInvisible.setCursorVisible(false);
		EditTextPasswordInvisible.setTextColor(getResources().getColor(android.R.color.transparent));
		EditTextPasswordInvisible.requestFocus();
		EditTextPasswordInvisible.addTextChangedListener(new TextWatcher() 
		{
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		    	if( s.length() > 0 )
		    	{
			    	int i = s.length() - 1;
			    	EditTextPassword[i].setText(String.valueOf(s.charAt(i)));
			    	N[i] = Integer.valueOf(String.valueOf(s.charAt(i)));
		    	}
		    	// The check runs as soon as the fourth digit arrives, with no OK button. For
		    	// example, a stored 123 is matched by typing 0,1,2,3: 0×1000 + 1×100 + 2×10 + 3 =
		    	// 123.
		    	if( s.length() == 4 )
		    	{
		    		int password = N[0] * 1000 + N[1] * 100 + N[2] * 10 + N[3];
		    		// A wrong code shows the warning and keeps the popup open for another try.
		    		if( password != initial_pass )
		    			WrongText.setVisibility(View.VISIBLE);
		    		else
		    		{
		    			// A match marks the profile unprotected (-1) and unticks the box; the
		    			// click listener does not run for this, so no new prompt opens.
		    			profile.setPassword(-1);
		    			checkProtect.setChecked(false);
		    			inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		    			pwindow.dismiss();
		    		}
		    		
		    	}
		    }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{		
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
		    	int passwordLength = s.length();

		        for ( int i=0; i < 4; i++ )
		        	if( i< passwordLength )
		        		EditTextPassword[i].setText(String.valueOf(s.charAt(i)));
		        	else
		        		EditTextPassword[i].setText("");
			}
		});
		
		pwindow.setFocusable(true);
		pwindow.setWidth(LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER, 0, -200);
		pwindow.setFocusable(true);
		pwindow.update();

		// show keyboard
		
		inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		inputMgr.showSoftInput(EditTextPasswordInvisible,InputMethodManager.SHOW_IMPLICIT);     


		// onclick listener

		final Button ok = (Button) layout.findViewById(R.id.button_ok);
		// The OK button is hidden because the check happens while typing; Cancel closes the popup
		// and leaves the box ticked.
		ok.setVisibility(View.GONE);
		
		final Button button_cancel = (Button) layout.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				pwindow.dismiss();
		    }
	    });

	}	

    /**
     * The `type` value is passed to the info popup to pick its text; this screen only calls this
     * popup with type 3 (password).
     */
    private void ShowBuymePopup(String message,final int type)
    {
    	RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.popup_element);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.popup_buyme, viewGroup);
		final PopupWindow pwindow = new PopupWindow(QuestionActivity.this);
		pwindow.setFocusable(true);
		pwindow.setWidth(LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		RelativeLayout bg_layout = (RelativeLayout)layout.findViewById(R.id.bg_layout);
		bg_layout.setBackgroundColor(getResources().getColor(R.color.black));
		
		TextView text_buyme = (TextView) layout.findViewById(R.id.text_buyme);
		text_buyme.setText(message);
		
		final LinearLayout Button_buy = (LinearLayout) layout.findViewById(R.id.Button_buy);
		Button_buy.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Opens the purchase screen and closes the popup; the protect box stays unticked
				// until the package flag is set.
				Intent InAppBilling = new Intent(getApplicationContext(), InAppBillingActivity.class);
				startActivity(InAppBilling);
				pwindow.dismiss();
		    }
	    });
		final LinearLayout Button_info = (LinearLayout) layout.findViewById(R.id.Button_info);
		Button_info.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				pwindow.dismiss();
				ShowInfoPackage(type);
		    }
	    });
		
		// Button styling comes from `MenuPagerActivity`'s skin, not from this activity's `skin`
		// field.
		Button_buy.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
		Button_info.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);

    
    }
    private void ShowInfoPackage(int type)
    {

    	RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.popup_element);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.popup_package_info, viewGroup);
		final PopupWindow pwindow = new PopupWindow(QuestionActivity.this);
		pwindow.setFocusable(true);
		pwindow.setWidth(LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
		TextView text_package_info = (TextView)layout.findViewById(R.id.text_package_info);
		// Type 1 shows the general text plus four extra lines, type 2 the skins text, and type 3
		// the password text; any other value leaves the layout text as it is.
		if( type == 1 )
		{
			text_package_info.setText(getResources().getString(R.string.text_package_info_pro));
			TextView text_package_info_pro_sub1 = (TextView)layout.findViewById(R.id.text_package_info_pro_sub1);
			text_package_info_pro_sub1.setVisibility(View.VISIBLE);
			TextView text_package_info_pro_sub2 = (TextView)layout.findViewById(R.id.text_package_info_pro_sub2);
			text_package_info_pro_sub2.setVisibility(View.VISIBLE);
			TextView text_package_info_pro_sub3 = (TextView)layout.findViewById(R.id.text_package_info_pro_sub3);
			text_package_info_pro_sub3.setVisibility(View.VISIBLE);
			TextView text_package_info_pro_sub4 = (TextView)layout.findViewById(R.id.text_package_info_pro_sub4);
			text_package_info_pro_sub4.setVisibility(View.VISIBLE);
		}
		if( type == 2 )
			text_package_info.setText(getResources().getString(R.string.text_package_info_skins));
		if( type == 3 )
			text_package_info.setText(getResources().getString(R.string.text_package_info_password));

		final LinearLayout Button_ok = (LinearLayout) layout.findViewById(R.id.Button_ok);
		Button_ok.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
		Button_ok.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				pwindow.dismiss();
		    }
	    });
    }
    private void ShowDialogBirthdayNotSet()
    {
		// Reuses the generic dialog layout with only `Button03` visible, as an OK button that
		// closes the dialog.
		final Dialog dialog = new Dialog(QuestionActivity.this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(R.string.birthday_alarm);
		dialog.setCancelable(true);

		RelativeLayout main = (RelativeLayout) dialog.findViewById(R.id.main);
		main.setBackgroundColor(getResources().getColor(MenuPagerActivity.skin.ColorBackground));
		TextView TextView01 = (TextView) dialog.findViewById(R.id.TextView01);
		TextView01.setText(R.string.birthday_notset);
		TextView01.setTextColor(getResources().getColor(MenuPagerActivity.skin.ColorTextMain));
		Button button = (Button) dialog.findViewById(R.id.Button01);
				
		button.setVisibility(View.INVISIBLE);
		Button button2 = (Button) dialog.findViewById(R.id.Button02);
		button2.setVisibility(View.INVISIBLE);
		Button button3 = (Button) dialog.findViewById(R.id.Button03);
		button3.setVisibility(View.VISIBLE);
		button3.setOnClickListener(new OnClickListener() 
		{ 
			public void onClick(View v)
		    {   
				dialog.dismiss();
		    }
		});
		button3.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);

		dialog.show();
    }

	/**
	 * Plain holder for the views found in `onCreate`; it keeps no state of its own.
	 */
	private class ViewHolder 
	{
		LinearLayout back;
		RelativeLayout next;
		ImageView image;
		EditText name_editText;
		Spinner gender_spinner,relation_spinner;
		Spinner spinner_month, spinner_day;
		Spinner spinner_usual_size,spinner_shoes_size;
		ImageView image_alarm;
		ImageView image_protect;
		TextView birthday;
		TextView text_alarm;
		TextView text_alarm2;
		TextView text_protect;
		TextView text_usual_size;
		TextView text_shoes_size;
		CheckBox checkBirthday;
		CheckBox checkProtect;
		RelativeLayout main;
	}

}
