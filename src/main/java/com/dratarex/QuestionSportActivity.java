package com.dratarex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Lets the user tick up to 22 sports for the profile shared with QuestionActivity. Next or Menu
 * saves it to the database and returns to the menu pager, while Back leaves without saving.
 */
public class QuestionSportActivity extends Activity {

	String TAG = "QuestionSportActivity";
	
	// USED TO READ/WRITE SHARED PREFERENCES
	public static SharedPreferences prefs = null;
	
	// HOLDER
	private ViewHolder holder;
	private class ViewHolder{
		RelativeLayout main;
		TextView title;
		LinearLayout back;
		LinearLayout next;
		LinearLayout menu;
		/**
		 * One entry per layout view CheckBox1..CheckBox22. Index k maps to the view CheckBox(k+1)
		 * and to sport k in the profile.
		 */
		LinearLayout checkbox[] = new LinearLayout[22];
	}
	
	// SKIN
	Skin skin;
	
	// DATABASES
	DBExternal dbexternal_instance;
	private static final String DB_NAME = "giftITDB.sql";
	
	
	// OTHER VARIABLES
	public Profile profile = QuestionActivity.profile;
	int idtoedit;
	int idtoedit_vector;
	int id;
	
	// Hold what checkbox has been pressed.
	int checkBoxList[] = new int[22];
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);        
        
        setContentView(R.layout.activity_question_sport);
        
        profile = QuestionActivity.profile;
        
        // FETCH PREFERENCES
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        
        // INSTANTIATE THE HOLDER
        holder = new ViewHolder();
        
        // GET THE SKIN LEVEL
        skin = new Skin(prefs.getInt("skin", 0));
    	
    	// ASSIGN THE VIEW VARIABLES
    	holder.back 			= (LinearLayout) findViewById(R.id.back);
    	holder.next 			= (LinearLayout) findViewById(R.id.next);
    	holder.menu 			= (LinearLayout) findViewById(R.id.menu);
    	
    	dbexternal_instance = new DBExternal(this, DB_NAME);
    	
    	// Get the parameter which has been passed to this activity (idtoedit)
    	Intent i = getIntent();
        // Getting the bundle object passed from previous activity
        Bundle extras = i.getExtras();
        // An idtoedit of -1 makes SaveAndFinish insert a new profile. Values above 0 load the
        // existing selection below and update that row on save.
        idtoedit = extras.getInt("idtoedit");
        idtoedit_vector = extras.getInt("idtoedit_vector");
    	
    	
    	for(int k=0; k<22; k++){
    		checkBoxList[k] = 0;
    	}
    	
    	// Button to leave without saving.
    	holder.back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
    	
    	// Button to finished editing.
    	holder.next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SaveAndFinish();
			}
		});
    	
    	// Button to finished editing.
    	holder.menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SaveAndFinish();
			}
		});
    	
    	// "firstUse" defaults to 1, so on a first run the menu shortcut is hidden and only Next
    	// saves.
    	if(prefs.getInt("firstUse", 1) == 1){
    		holder.menu.setVisibility(LinearLayout.GONE);
    	}
    	
    	// SET CHECKBOX LISTENERS
    	for(int k=0; k<22; k++){
    		final int j = k;
    		final int n = k+1;
    		final String buttonID = "CheckBox"+n;
    		// The id is looked up by name at runtime, so renaming a CheckBoxN view gives 0 here
    		// and a null view below, with no compile error.
    		final int resID = getResources().getIdentifier(buttonID, "id", getPackageName());
    		
    		
    		holder.checkbox[k] = (LinearLayout)findViewById(resID);
    		
    		holder.checkbox[k].setOnClickListener(new View.OnClickListener() {    			
    			public void onClick(View v) {
    				// If not selected (if not checked).
    				if(checkBoxList[j] == 0){
    					Log.d("QuestionSportsActivity", "Appending "+j);
    					v.setSelected(true);
    					profile.AppendSport(j);
    					checkBoxList[j] = 1;
    				}
    				else{
    					Log.d("QuestionSportsActivity", "Removing "+j);
    					v.setSelected(false);
    					profile.RemoveSport(j);
    					checkBoxList[j] = 0;
    				}
    			}
    	
    		});
    	}
    	// Restores ticks from the profile's sports vector, which must hold at least 22 entries.
    	if(idtoedit > 0){
    		/* If Edit activity.
    		 * Requires loading of profile data.
    		 * */
    		boolean v[] = profile.getSports_vector();
    		
    		for(int k=0; k<22; k++){
    			if(!v[k]){
		    		checkBoxList[k] = 0;
		    		holder.checkbox[k].setSelected(false);
    			}
		    	else{
		    		checkBoxList[k] = 1;
		    		holder.checkbox[k].setSelected(true);
		    	}
    		}
    		
    	}
        
    	
    	
        // ASSIGN THE VIEW VARIABLES
        holder.main 			= (RelativeLayout)findViewById(R.id.main);
        holder.title 			= (TextView)findViewById(R.id.title);
    	
    	// APPLY SKIN
        UpdateSkin();
		
    }
	
	private void SaveAndFinish(){
		
		
		// -1 marks a new profile. It is inserted, given the generated row id, and appended to the
		// in-memory profile lists.
		if(idtoedit == -1){ // Create new profile
			
			
			// Insert profile into DB
			long  id = dbexternal_instance.InsertProfile(profile);
			// Set the profile id
			profile.setID((int) id);
			QuestionActivity.SetNewProfileAlarm(this);
			// Add profile to my_profiles		
			MyProfilesFragment.my_profiles.add(profile);
			MyProfilesFragment.list_for_iconshow.add(new Model(0));
			
			// The new profile is counted last, so its position is the count minus one. For
			// example, 4 stored profiles gives position 3.
			FindGiftFragment.current_user_pos = dbexternal_instance.getNumProfiles() - 1;
	    	MyGiftsFragment.current_user_pos = dbexternal_instance.getNumProfiles() - 1;
			
		}
		else{ // Edit Profile
			
			dbexternal_instance.UpdateProfile(profile, idtoedit);
			
			// When editing, the caller's list position is reused so both fragments reopen on this
			// profile.
			FindGiftFragment.current_user_pos = idtoedit_vector;
	    	MyGiftsFragment.current_user_pos = idtoedit_vector;
			
		}
        
        // Launches the Menu View Pager Activity
        Intent MenuScreen = new Intent(getApplicationContext(), MenuPagerActivity.class);
        
        // Clear the activities on top of the menu
        MenuScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(MenuScreen);
	}

	private void UpdateSkin(){
		
		skin.SetColors(prefs.getInt("skin", 0));
		
		int BG = getResources().getColor(skin.ColorBackground);
		int DARK = getResources().getColor(skin.ColorTextSecondaryDark);
		
		holder.main.setBackgroundColor(BG);
	}
	
	private int SetSportFromNumSports(int Num_sports){
		
		int sport = 0;
		
		if(Num_sports == 0){ sport = 0;}
		if(Num_sports == 1){ sport = 1;}
		if(Num_sports == 2){ sport = 2;}
		if(Num_sports == 3 || Num_sports == 4){ sport = 3;}
		if(Num_sports == 5 || Num_sports == 6){ sport = 4;}
		if(Num_sports > 6){ sport = 5;}
		
		return sport;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapply the skin
		UpdateSkin();
	}
	
}
