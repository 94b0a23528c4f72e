/*
 * Lists the saved profiles read through DBExternal in a single-choice list, and lets the user add,
 * edit, delete or quick-edit them. onCreateView opens the database and takes a cursor of profile
 * rows. onActivityCreated then builds the per-row icon list, copies the rows into the static
 * my_profiles vector once per process, binds the adapter and wires the buttons. onResume and each
 * save or delete requery the cursor and re-enable or grey out the buttons. The cursor,
 * list_for_iconshow and my_profiles are all indexed by the same list position, so a delete removes
 * the row from all three together.
 */
package com.dratarex;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * List fragment whose rows come from the profile cursor. The static vectors let other classes
 * reach the loaded profiles without holding this fragment.
 */
public class MyProfilesFragment extends ListFragment {

	/**
	 * Filled by SetMyProfiles in cursor row order, so element i describes row i. The popup and
	 * delete code index it by list position on that basis.
	 */
	public static Vector<Profile> my_profiles = new Vector<Profile>();

    /**
     * File name handed to DBExternal each time a view is created.
     */
    private static final String DB_NAME = "giftITDB.sql";
    /**
     * Static, so it outlives fragment instances. 0 means my_profiles has not been loaded yet, and
     * 1 is set after the first SetMyProfiles. Only SetInitialState puts it back to 0.
     */
    private static int initial_state = 0;
	DBExternal 		dbexternal_instance;
	Context 		thiscontext;
	/**
	 * Replaced by a fresh getProfileNames query after every change; the adapter is then switched
	 * to it with changeCursor.
	 */
	Cursor 			cursor;
	MyProfilesCursorAdapter	adapter;

	/**
	 * -1 stands for no row chosen.
	 */
	int 			list_selected_position = -1;
    /**
     * One Model per cursor row, in row order: VISIBLE when the row's Finished is 0, GONE for any
     * other value. The same list instance is passed to the adapter.
     */
    public static 	List<Model> list_for_iconshow = new ArrayList<Model>();
    
    ViewGroup 		rootView;
    ViewHolder		holder;
	private ViewPager mPager;
	MenuPagerAdapter mPagerAdapter;
    
    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay;
     * arguments go through newInstance instead.
     */
    public MyProfilesFragment(){

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    
    	// The pager and its adapter come from MenuPagerActivity statics, so that activity must
    	// have set them before this view is created.
    	mPager = MenuPagerActivity.mPager;
    	mPagerAdapter = (MenuPagerAdapter)MenuPagerActivity.GetAdapter();
    	
    	holder = new ViewHolder();
    	
    	rootView = (ViewGroup) inflater.inflate(
            R.layout.fragment_myprofiles, container, false);

        // Taken from the container rather than the activity, and reused for dialogs, popups and
        // intents throughout.
        thiscontext = container.getContext();
        
        setHasOptionsMenu(true);
        
        // The action bar exists only from Honeycomb on, hence the version check.
        if(Utils.hasHoneycomb()){
       		getActivity().getActionBar().setHomeButtonEnabled(true);
        }
        
        // The cursor is fetched here so that it already exists when onActivityCreated reads it.
        dbexternal_instance = new DBExternal(getActivity(), DB_NAME);
    	cursor = dbexternal_instance.getProfileNames();
    	
        return rootView;

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Single-choice mode makes getCheckedItemPosition return one row or -1, which the edit and
        // delete buttons rely on.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setSelector(MenuPagerActivity.skin.ColorListChoice);
        
        // Walks every row once to rebuild the icon list. For example, rows with Finished 0 and 1
        // give VISIBLE then GONE. SetMyProfiles rebuilds the same list if it runs below.
        int N = cursor.getCount();
		cursor.moveToFirst();
		
		list_for_iconshow.clear();
		
		for (int i=0; i<N; i++){
			if(cursor.getInt(cursor.getColumnIndex("Finished")) == 0) list_for_iconshow.add(new Model(View.VISIBLE));
			else list_for_iconshow.add(new Model(View.GONE));
			
			cursor.moveToNext();
		}
		
        // Loads my_profiles only the first time there are rows; later creations reuse the static
        // vector.
        if(cursor.getCount() > 0 && initial_state == 0){
        	SetMyProfiles();
        	initial_state = 1;	
        }
        
        // fields and to are paired by index: Name goes to name_entry, Age to age_entry, and so on,
        // so both arrays must keep the same order.
        String[] fields = {"Name", "Age", "BirthdayMonth", "BirthdayDay", "Image"};
		int[] to = {R.id.name_entry, R.id.age_entry,  R.id.month_entry, R.id.day_entry,  R.id.icon};		
		
        adapter = new MyProfilesCursorAdapter(getActivity(), R.layout.entry_profiles, cursor, fields, to, 0, 
        		list_for_iconshow,
        		this);
        
 		setListAdapter(adapter);
 		
        holder.txtEmpty = (TextView) rootView.findViewById(R.id.text_profiles_empty);
        // Only the shown case is set here; onResume hides the empty text again once rows exist.
        if(adapter.getCount() == 0) holder.txtEmpty.setVisibility(TextView.VISIBLE);
        
        holder.edit = (LinearLayout)rootView.findViewById(R.id.edit);
        holder.edit.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View arg0) {
            	// Reads the checked row at click time, not the last tapped one. When nothing is
            	// checked it gets -1, and EditProfile then does nothing.
            	list_selected_position = getListView().getCheckedItemPosition();
            	EditProfile(list_selected_position);
            }
        });
 		
        holder.nuevo = (LinearLayout)rootView.findViewById(R.id.nuevo);
        holder.nuevo.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View arg0) {
            	// Without the GotPackagePro preference, a user with 10 or more rows gets the
            	// purchase popup. For example, 10 rows blocks creation, while 9 opens the create
            	// dialog.
            	if(MenuPagerActivity.prefs.getBoolean("GotPackagePro", false) == false && 
            		cursor.getCount() >= 10){
            		String message = getResources().getString(R.string.buyme_profiles_limit);
	            	ShowBuymePopup(message);
            	}
            	else{
	            	ShowDialogCreateUser();
            	}

            }
        });
        
        holder.delete = (LinearLayout)rootView.findViewById(R.id.delete);
        holder.delete.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View arg0) {
            	list_selected_position = getListView().getCheckedItemPosition();
            	// The dialog opens even when nothing is checked (-1); its confirm button then does
            	// nothing and the dialog stays open.
            	ShowDialogDelete(list_selected_position);
            }
        });

        // Returning true consumes the long press, so the normal item click does not follow it.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
            	ShowPopupProfileDetails(position);
            	
                return true;
            }
        });
        
        holder.main = (LinearLayout)rootView.findViewById(R.id.main);
 		
        // Colors are loaded from the "skin" preference (default 0) before UpdateSkin reads them.
        MenuPagerActivity.skin.SetColors(MenuPagerActivity.prefs.getInt("skin", 0));	        
        UpdateSkin();
    }
    

    /**
     * Clears the loaded flag so that the next onActivityCreated or onResume with rows reloads
     * my_profiles; the argument is not read.
     */
    public static void SetInitialState(int i){
    	initial_state = 0;
    }

    /**
     * Applies the current skin to the list selector, the background and the empty-list text.
     */
    private void UpdateSkin() {
    	getListView().setSelector(MenuPagerActivity.skin.ColorListChoice);
    	
    	// Reloads the colors from the preference so that a skin changed elsewhere takes effect on
    	// resume.
    	MenuPagerActivity.skin.SetColors(MenuPagerActivity.prefs.getInt("skin", 0));
    	
    	int BG = getResources().getColor(MenuPagerActivity.skin.ColorBackground);	    	
    	int TM = getResources().getColor(MenuPagerActivity.skin.ColorTextMain);
    	
    	holder.main.setBackgroundColor(BG);
    	
    	holder.txtEmpty.setTextColor(TM);
		
	}
    
    /**
     * Stores text and pos in the argument bundle under "mssg" and "pos"; the bundle survives
     * fragment recreation.
     */
    public static MyProfilesFragment newInstance(String text, int pos) {

        MyProfilesFragment f = new MyProfilesFragment();
        Bundle b = new Bundle();
        b.putString("mssg", text);
        b.putInt("pos", pos);
        f.setArguments(b);
        return f;
    }
    
    /**
     * Records the tapped row. The toolbar buttons read the list's checked position instead of this
     * field.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	list_selected_position = position;
    	v.setSelected(true);

    }
    
	/**
	 * Offers two ways to add a profile: pick from contacts, or start the question screen with no
	 * existing profile.
	 */
	private void ShowDialogCreateUser() {
		
		final Dialog dialog = new Dialog(thiscontext);
        
		dialog.setContentView(R.layout.popup_newprofile);
		dialog.setTitle(R.string.add_user);
		dialog.setCancelable(true);
		
		RelativeLayout main = (RelativeLayout)dialog.findViewById(R.id.main);
        main.setBackgroundColor(this.getResources().getColor(MenuPagerActivity.skin.ColorBackground));		

        ImageView ImageView01 = (ImageView)dialog.findViewById(R.id.ImageView01);
        // Light skins swap in the create_user image; dark skins keep the layout's own image.
        if(MenuPagerActivity.skin.dark == false) ImageView01.setImageResource(R.drawable.create_user);
                
        Button button = (Button) dialog.findViewById(R.id.Button01);
        button.setOnClickListener(new View.OnClickListener() {
		    
        	@Override
            public void onClick(View v) {
		    	
              dialog.dismiss();

              // The current row count travels as NumProfiles to the contacts screen.
              Intent ContactsList = new Intent(thiscontext, ContactsListActivity.class); 
              ContactsList.putExtra("NumProfiles",cursor.getCount());
              startActivity(ContactsList);
            }

          });

		Button button2 = (Button) dialog.findViewById(R.id.Button02);
        button2.setOnClickListener(new View.OnClickListener() {
		    
        	@Override
            public void onClick(View v) {
        		
              dialog.dismiss();
            	  
              // Sends -1 as idtoedit instead of a row _id, unlike EditProfile, which sends the
              // chosen row's id.
              Intent QuestionScreen = new Intent(thiscontext, QuestionActivity.class);			
            		// Pass the id of the profile to be edited
              QuestionScreen.putExtra("idtoedit", -1);
              startActivity(QuestionScreen);
            }

        	});
        
        button2.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
        button.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);

		dialog.show();
	}
	
    /**
     * Rebuilds my_profiles as a new Vector from every cursor row. Columns 0 to 33 are read by
     * fixed index, so getProfileNames must return them in exactly this order. The later fields are
     * looked up by column name. The icon list is rebuilt in the same pass so both stay aligned by
     * row.
     */
    protected void SetMyProfiles() {

		cursor.moveToFirst();

		list_for_iconshow.clear();
		
		my_profiles = new Vector<Profile>();
		
		// Calls cursor.getCount() on each pass. The cursor starts at the first row and advances
		// once per pass.
		for (int i=0; i<cursor.getCount(); i++){
			my_profiles.add(new Profile());
			
			my_profiles.get(i).setID(cursor.getInt(0));
			my_profiles.get(i).setName(cursor.getString(1));
			my_profiles.get(i).setGender(cursor.getString(2));
			my_profiles.get(i).setAge(cursor.getInt(3));
			my_profiles.get(i).setBirthdayMonth(cursor.getInt(4));
			my_profiles.get(i).setBirthdayDay(cursor.getInt(5));
			my_profiles.get(i).setSport(cursor.getDouble(6));
			my_profiles.get(i).setCulture(cursor.getDouble(7));
			my_profiles.get(i).setAdventure(cursor.getDouble(8));
			my_profiles.get(i).setRomantic(cursor.getDouble(9));
			my_profiles.get(i).setTech(cursor.getDouble(10));
			my_profiles.get(i).setFreak(cursor.getDouble(11));
			my_profiles.get(i).setClassic(cursor.getDouble(12));
			my_profiles.get(i).setFunny(cursor.getDouble(13));

			my_profiles.get(i).setImage(cursor.getString(14));
			// Each _v setter takes two ints, at slot 0 and slot 1, from a pair of adjacent
			// columns, covering columns 15 to 26.
			my_profiles.get(i).setAdventure_v(0, cursor.getInt(15));
			my_profiles.get(i).setAdventure_v(1, cursor.getInt(16));
			my_profiles.get(i).setCulture_v(0, cursor.getInt(17));
			my_profiles.get(i).setCulture_v(1, cursor.getInt(18));
			my_profiles.get(i).setRomantic_v(0, cursor.getInt(19));
			my_profiles.get(i).setRomantic_v(1, cursor.getInt(20));
			my_profiles.get(i).setFreak_v(0, cursor.getInt(21));
			my_profiles.get(i).setFreak_v(1, cursor.getInt(22));
			my_profiles.get(i).setFunny_v(0, cursor.getInt(23));
			my_profiles.get(i).setFunny_v(1, cursor.getInt(24));
			my_profiles.get(i).setClassic_v(0, cursor.getInt(25));
			my_profiles.get(i).setClassic_v(1, cursor.getInt(26));			
			my_profiles.get(i).setHobbies(cursor.getString(27));
			my_profiles.get(i).setSports(cursor.getString(28));
			my_profiles.get(i).setDrink(cursor.getDouble(29));
			
			my_profiles.get(i).setFinished(cursor.getInt(30));
			my_profiles.get(i).setSetAlarm(cursor.getInt(31));
			// Column 32 is not read here
			my_profiles.get(i).setMusic(cursor.getInt(33));
			// These columns are found by name, so their position in the query does not matter.
			my_profiles.get(i).setAnimal(cursor.getInt(cursor.getColumnIndex("Animal")));
			my_profiles.get(i).setRelation(cursor.getInt(cursor.getColumnIndex("Relation")));
			
			my_profiles.get(i).setPhotoPath(cursor.getString(cursor.getColumnIndex("PhotoPath")));
			
			my_profiles.get(i).setPassword(cursor.getInt(cursor.getColumnIndex("password")));
			
			my_profiles.get(i).setShoesSize(cursor.getInt(cursor.getColumnIndex("shoes_size")));
			my_profiles.get(i).setUsualSize(cursor.getInt(cursor.getColumnIndex("usual_size")));

			my_profiles.get(i).setNumRecommendedGifts(cursor.getInt(cursor.getColumnIndex("NumRecommendedGifts")));
			
			// Uses the same Finished rule as onActivityCreated: 0 shows the icon, any other value
			// hides it.
			if(cursor.getInt(cursor.getColumnIndex("Finished")) == 0) list_for_iconshow.add(new Model(View.VISIBLE));
			else list_for_iconshow.add(new Model(View.GONE));
	        
			cursor.moveToNext();
			
		}

	}
    
	@Override
	public void onResume() {
		
		// Requeries on every resume, so changes made in other activities show up when returning
		// here.
		super.onResume();
    	// Update cursor and adapters
    	cursor = dbexternal_instance.getProfileNames();

		if(cursor.getCount() > 0 && initial_state == 0){
        	SetMyProfiles();
        	initial_state = 1;
		}
		
    	// After swapping the cursor, an empty list greys the edit and delete buttons to half alpha
    	// and makes them unclickable. setAlpha needs Honeycomb, but the clickable flags are set on
    	// every version.
    	adapter.changeCursor(cursor);
    	adapter.notifyDataSetChanged();
    	if(adapter.getCount() == 0){
            if(Utils.hasHoneycomb()){
            	holder.edit.setAlpha(0.5f);
            	holder.delete.setAlpha(0.5f);
            }
    		holder.edit.setClickable(false);
    		holder.delete.setClickable(false);
            holder.txtEmpty.setVisibility(TextView.VISIBLE);
    	}
    	else{
            if(Utils.hasHoneycomb()){
            	holder.edit.setAlpha(1f);
            	holder.delete.setAlpha(1f);
            }
    		holder.edit.setClickable(true);
    		holder.delete.setClickable(true);
            holder.txtEmpty.setVisibility(TextView.GONE);
    	}
    	
    	MenuPagerActivity.skin.SetColors(MenuPagerActivity.prefs.getInt("skin", 0));	        
        UpdateSkin();
	}
	
	/**
	 * Asks for confirmation, then deletes the profile at list position position from the database,
	 * the cursor, the icon list and my_profiles.
	 */
	public void ShowDialogDelete(final int position){
		
		final int p = position;

		final Dialog dialog = new Dialog(thiscontext);
        
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(R.string.delete_recipient);
		dialog.setCancelable(true);
		
		RelativeLayout main = (RelativeLayout)dialog.findViewById(R.id.main);
        main.setBackgroundColor(this.getResources().getColor(MenuPagerActivity.skin.ColorBackground));		
        
        TextView text = (TextView) dialog.findViewById(R.id.TextView01);
        text.setText(R.string.confirm_delete);
        text.setTextColor(getResources().getColor(MenuPagerActivity.skin.ColorTextMain));
                
        Button button = (Button) dialog.findViewById(R.id.Button01);
        button.setOnClickListener(new View.OnClickListener() {
		    
        	@Override
            public void onClick(View v) {
		    	
            	// A position of -1 means no row was checked; confirm then does nothing.
            	if (p >= 0){
	              	// The adapter returns its cursor moved to row p, so _id identifies the row to
	              	// delete.
	              	Cursor cursor_to_del = (Cursor) adapter.getItem(p);
	              	int item_id = cursor_to_del.getInt(cursor_to_del.getColumnIndex("_id"));
	
	            	// Deletion uses the database _id, not the list position, since positions shift
	            	// after every delete. The alarm cancel below matches only a broadcast made
	            	// with this same request code and MyReceiver intent.
	            	dbexternal_instance.deleteProfileById(item_id);
	            	// its birthday alarm goes with it
	            	((AlarmManager) thiscontext.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(thiscontext, item_id, new Intent(thiscontext, MyReceiver.class), 0));
	            	
	            	// Update cursor and adapters
	            	cursor = dbexternal_instance.getProfileNames();
	            	// The fresh cursor already lacks the deleted row, so the counts below reflect
	            	// the list after the delete.
	            	adapter.changeCursor(cursor);
	            	adapter.notifyDataSetChanged();
	            	
	            	if(adapter.getCount() == 0){
	                    if(Utils.hasHoneycomb()){
	                    	holder.edit.setAlpha(0.5f);
	                    	holder.delete.setAlpha(0.5f);
	                    }
	            		holder.edit.setClickable(false);
	            		holder.delete.setClickable(false);
	                    holder.txtEmpty.setVisibility(TextView.VISIBLE);
	            	}
	            	else{
	                    if(Utils.hasHoneycomb()){
	                    	holder.edit.setAlpha(1f);
	                    	holder.delete.setAlpha(1f);
	                    }
	            		holder.edit.setClickable(true);
	            		holder.delete.setClickable(true);
	                    holder.txtEmpty.setVisibility(TextView.GONE);
	            	}            	

	            	// Both static lists lose index p, matching the row the new cursor no longer
	            	// has, so all three stay aligned by position.
	            	list_for_iconshow.remove(p);
	            	
	            	// Update profile vector
	            	my_profiles.removeElementAt(p);
	            	
					// Tells the pager's adapter so other pages can reflect the smaller profile
					// list.
					mPagerAdapter.notifyDataSetChanged();
					
	            	// Clears the checked row so that a stale position cannot be edited or deleted
	            	// next.
	            	getListView().clearChoices();
	                
	            	dialog.dismiss();
            	}

            }

          });
        
		Button button2 = (Button) dialog.findViewById(R.id.Button02);
        button2.setOnClickListener(new View.OnClickListener() {
		    
        	@Override
            public void onClick(View v) {

              dialog.dismiss();

            }

          });
        
		dialog.show();
		
	}

    /**
     * Shows a centered popup for the row at position, with spinners bound to
     * my_profiles.get(position). Changes stay in memory until OK or Edit writes them with
     * UpdateBasicProfile. This relies on my_profiles being in the same order as the cursor rows.
     */
    public void ShowPopupProfileDetails(final int position) {
    	
		final int p = position;
    	
    	RelativeLayout  viewGroup = (RelativeLayout)getActivity().findViewById(R.id.popup_element);
    	LayoutInflater layoutInflater = (LayoutInflater) thiscontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.popup_profile_description, viewGroup);
        
		// Moves the fragment's own cursor, so later reads in this method come from that row.
		cursor.moveToPosition(position);
        final int item_id = cursor.getInt(cursor.getColumnIndex("_id"));
		String name = cursor.getString(cursor.getColumnIndex("Name"));
		int age = cursor.getInt(cursor.getColumnIndex("Age"));
		String gender = cursor.getString(cursor.getColumnIndex("Gender"));
		
		int day = cursor.getInt(cursor.getColumnIndex("BirthdayDay"));
		int month = cursor.getInt(cursor.getColumnIndex("BirthdayMonth"));

		// The popup shows the Numgifts column, not NumRecommendedGifts.
		int number_of_gifts = cursor.getInt(cursor.getColumnIndex("Numgifts"));
		String photoPath = cursor.getString(cursor.getColumnIndex("Image"));
		final int relation = cursor.getInt(cursor.getColumnIndex("Relation"));
		
		int finished = cursor.getInt(cursor.getColumnIndex("Finished"));
		int alarm_exists = cursor.getInt(cursor.getColumnIndex("SetAlarm"));
		int password_exists = cursor.getInt(cursor.getColumnIndex("password"));
		
		final ImageView image = (ImageView) layout.findViewById(R.id.image);
    	ImageView image_unfinished = (ImageView) layout.findViewById(R.id.image_unfinished);
    	ImageView image_alarm = (ImageView) layout.findViewById(R.id.image_alarm);
    	ImageView image_lock = (ImageView) layout.findViewById(R.id.image_lock);
    	
		TextView TextName = (TextView) layout.findViewById(R.id.text_name);
		
		final Spinner SpnDay = (Spinner) layout.findViewById(R.id.spn_day);
		final Spinner SpnMonth = (Spinner) layout.findViewById(R.id.spn_month);
		
		TextView TextNGifts = (TextView) layout.findViewById(R.id.text_number_gifts);
		
		TextName.setText(name);  
		TextNGifts.setText(number_of_gifts+"");
		
		// INVISIBLE icons vanish but keep their space. Unfinished shows only
		// when Finished is 0, the alarm only when SetAlarm is nonzero, and the lock only when
		// password is 0 or more.
		if(finished > 0) image_unfinished.setVisibility(View.INVISIBLE);
		// These hide the alarm and lock icons depending on the SetAlarm and password columns.
		if(alarm_exists == 0) image_alarm.setVisibility(View.INVISIBLE);
		if(password_exists < 0) image_lock.setVisibility(View.INVISIBLE);

		// Position 0 is "-" and position i shows i-1, so the spinner covers ages 0 to 99 plus an
		// empty choice.
		final String[] age_array = new String[101];

		age_array[0] = "-";
		for(int i=1;i<101;i++){
			age_array[i] = (i-1)+"";
		}
		ArrayAdapter<String> adapter_age = new ArrayAdapter<String> (thiscontext, R.layout.spinner_layout_top, age_array);
		adapter_age.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner SpinnerAge = (Spinner) layout.findViewById(R.id.age);
		SpinnerAge.setAdapter(adapter_age);
	    SpinnerAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	
			@Override
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
				
				// Child 0 is the spinner's displayed item. It turns pink_dark when the placeholder
				// at position 0 is chosen, and black otherwise. The same pattern repeats for every
				// spinner below.
				if(parentView.getChildAt(0)!=null){
					if(pos == 0){
						((TextView) parentView.getChildAt(0)).setTextColor(
								getResources().getColor(R.color.pink_dark));
					}
					else{
						((TextView) parentView.getChildAt(0)).setTextColor(
								getResources().getColor(R.color.black));
					}
				}
				
				// Reverses the +1 offset. For example, position 26 stores age 25, and position 0
				// stores -1.
				my_profiles.get(p).setAge(pos-1);

	        }
	      
			@Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	            ;
	        }

	     });
		
		// A stored age of 25 selects position 26, labelled "25"; -1 selects "-".
		SpinnerAge.setSelection(age+1);
		
		// Position 0 holds the "day" label and positions 1 to 31 hold the day numbers, so a
		// position equals its day.
		final String[] day_array = new String[32];

		day_array[0] = thiscontext.getResources().getString(R.string.day);
		for(int i=1;i<32;i++){
			day_array[i] = i+"";
		}
		ArrayAdapter<String> adapter_day = new ArrayAdapter<String> (thiscontext, R.layout.spinner_layout_top, day_array);
		adapter_day.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SpnDay.setAdapter(adapter_day);
	    SpnDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	
			@Override
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
				
				if(parentView.getChildAt(0)!=null){
					if(pos == 0){
						((TextView) parentView.getChildAt(0)).setTextColor(
								getResources().getColor(R.color.pink_dark));
					}
					else{
						((TextView) parentView.getChildAt(0)).setTextColor(
								getResources().getColor(R.color.black));
					}
				}
				
				// The position is stored as the day, so 0 means no day chosen.
				my_profiles.get(p).setBirthdayDay(pos);

	        }
	      
			@Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	            ;
	        }

	     });

		// The stored day is used directly as the position; for example, 14 selects "14".
		SpnDay.setSelection(day);
		
		ArrayAdapter<CharSequence> adapter_month = ArrayAdapter.createFromResource(
                thiscontext, R.array.month_array, R.layout.spinner_layout_top);
		adapter_month.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SpnMonth.setAdapter(adapter_month);
	    SpnMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	
			@Override
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
				
				if(parentView.getChildAt(0)!=null){
					if(pos == 0){
						((TextView) parentView.getChildAt(0)).setTextColor(
								getResources().getColor(R.color.pink_dark));
					}
					else{
						((TextView) parentView.getChildAt(0)).setTextColor(
								getResources().getColor(R.color.black));
					}
				}
				
				// The month is stored as its position in month_array, the same way the day is
				// stored.
				my_profiles.get(p).setBirthdayMonth(pos);

	        }
	      
			@Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	            ;
	        }

	     });

		SpnMonth.setSelection(month);
		
		// Male-form relation labels are the default list; the gender listener swaps the last two
		// for female forms.
		final ArrayList<String> relation_items_m = new ArrayList<String>();

		relation_items_m.add(this.getResources().getString(R.string.relation));
		relation_items_m.add(this.getResources().getString(R.string.family));
		relation_items_m.add(this.getResources().getString(R.string.friend));
		relation_items_m.add(this.getResources().getString(R.string.colleague));
		relation_items_m.add(this.getResources().getString(R.string.boyfriend));
		relation_items_m.add(this.getResources().getString(R.string.husband));
						
		final ArrayAdapter<String> adapter_relation = 
				new ArrayAdapter<String> (thiscontext,
						R.layout.spinner_layout_top, relation_items_m);
		
		adapter_relation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner SpinnerRelation = (Spinner) layout.findViewById(R.id.relation);
		SpinnerRelation.setAdapter(adapter_relation);
	    SpinnerRelation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	
			@Override
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
				
				if(parentView.getChildAt(0)!=null){
					((TextView) parentView.getChildAt(0)).setMaxLines(1);
					if(pos == 0){
						((TextView) parentView.getChildAt(0)).setTextColor(
								getResources().getColor(R.color.pink_dark));
					}
					else{
						((TextView) parentView.getChildAt(0)).setTextColor(
								getResources().getColor(R.color.black));
					}
				}
				
				// The relation is stored as the index in this list, which is why changing the
				// labels must not change their order.
				my_profiles.get(p).setRelation(pos);
	        }
	      
	        
			@Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	            ;
	        }

	     });
	    
		// The stored relation index selects the label directly.
		SpinnerRelation.setSelection(relation);
		
		final Spinner SpinnerGender = (Spinner) layout.findViewById(R.id.gender);
		final ArrayAdapter<CharSequence> adapter_gender;
		adapter_gender = ArrayAdapter.createFromResource(
                thiscontext, R.array.gender_array, R.layout.spinner_layout_top);
		adapter_gender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SpinnerGender.setAdapter(adapter_gender);
	    SpinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	
			@Override
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {

				if(parentView.getChildAt(0)!=null){
					if(pos == 0){
						((TextView) parentView.getChildAt(0)).setTextColor(
								getResources().getColor(R.color.pink_dark));
					}
					else{
						((TextView) parentView.getChildAt(0)).setTextColor(
								getResources().getColor(R.color.black));
					}
					
					((TextView) parentView.getChildAt(0)).setMaxLines(1);
				}
				
				// Position 1 stores "M" and position 2 stores "F", each reloading the six relation
				// labels for that gender. Position 0 stores "-" and leaves the labels as they are.
				switch (pos){
				case 0:
					my_profiles.get(p).setGender("-");
					break;
				case 1:
					my_profiles.get(p).setGender("M");

					adapter_relation.clear();
					adapter_relation.add(getResources().getString(R.string.relation));
					adapter_relation.add(getResources().getString(R.string.family));
					adapter_relation.add(getResources().getString(R.string.friend));
					adapter_relation.add(getResources().getString(R.string.colleague));
					adapter_relation.add(getResources().getString(R.string.boyfriend));
					adapter_relation.add(getResources().getString(R.string.husband));
					break;
				case 2:
					my_profiles.get(p).setGender("F");

					adapter_relation.clear();
					adapter_relation.add(getResources().getString(R.string.relation));
					adapter_relation.add(getResources().getString(R.string.family));
					adapter_relation.add(getResources().getString(R.string.friend));
					adapter_relation.add(getResources().getString(R.string.colleague));
					adapter_relation.add(getResources().getString(R.string.girlfriend));
					adapter_relation.add(getResources().getString(R.string.wife));
					break;
				}
				// Resetting the adapter would lose the selection, so the index is saved and
				// restored. For example, "husband" at 5 becomes "wife" at 5.
				int aux = SpinnerRelation.getSelectedItemPosition();
				SpinnerRelation.setAdapter(adapter_relation);
				SpinnerRelation.setSelection(aux);
	        }

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				;
			}
	      
	     });
		
		// Both the short and long forms are accepted. Any other value leaves the spinner on
		// position 0, shown as "-".
		if(gender.equals("F") || gender.equals("Female")) SpinnerGender.setSelection(2);
		if(gender.equals("M") || gender.equals("Male")) SpinnerGender.setSelection(1);
		
		// A path that mentions "drawable" in any case is treated as a bundled resource. Its last
		// path segment is used as the resource name.
		if(photoPath.toLowerCase().contains("drawable")){

	       	String PhotoName = photoPath.substring(photoPath.lastIndexOf(File.separator) + 1);
	        	
           	int image_id = getResources().getIdentifier(
        		PhotoName, "drawable", getActivity().getPackageName());
                 	
           	Drawable drawable1 = getResources().getDrawable(image_id);
           	image.setImageDrawable(drawable1);
		}
		else{
			try {
				// Any other path is opened as a content URI and cut down to a 128 by 128
				// thumbnail. If an IOException occurs, it is printed and the layout's own image
				// stays.
				Uri myUri = Uri.parse(photoPath);
				InputStream in = thiscontext.getContentResolver().openInputStream(myUri);
				Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(
			    in), 128, 128);
				in.close();
			    image.setImageBitmap(ThumbImage);
			   
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
        // The popup has no dismiss-on-outside behaviour set here; it closes through its buttons.
        final PopupWindow pwindow = new PopupWindow(thiscontext);
        
        // Focus lets the spinners inside the popup take touches and key input.
        pwindow.setFocusable(true);
        
        pwindow.setWidth(LayoutParams.WRAP_CONTENT);
        pwindow.setHeight(LayoutParams.WRAP_CONTENT);
        
        pwindow.setContentView(layout);
        pwindow.showAtLocation(layout, Gravity.CENTER, 0, 0);        

        // Dim the screen behind the popup; the root is the view the popup window holds on every
        // Android version, where the content's parent is an inner frame from Android 6 on
        View container = pwindow.getContentView().getRootView();

        WindowManager wm = (WindowManager)thiscontext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams param = (WindowManager.LayoutParams)container.getLayoutParams();
        // Assigns rather than adds the flag, so any other window flags on the popup are replaced
        // by dim-behind alone.
        param.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        param.dimAmount = 0.3f;
 
        wm.updateViewLayout(container, param);
        
        RelativeLayout ok = (RelativeLayout) layout.findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
		    
        	public void onClick(View v) {

        		// Writes the in-memory edits for this row by its _id, then requeries so the list
        		// shows the new values.
        		dbexternal_instance.UpdateBasicProfile(my_profiles.get(p), item_id);

        		// Update cursor and adapters
            	cursor = dbexternal_instance.getProfileNames();
            	adapter.changeCursor(cursor);

        		pwindow.dismiss();
        		
            }

          });
		
		RelativeLayout edit = (RelativeLayout) layout.findViewById(R.id.button_edit);
        edit.setOnClickListener(new View.OnClickListener() {
		    
        	public void onClick(View v) {

        		// Saves first so the question screen that EditProfile opens reads the updated row.
        		dbexternal_instance.UpdateBasicProfile(my_profiles.get(p), item_id);

        		EditProfile(p);
        		
        		pwindow.dismiss();
        		
            }

          });
		
		RelativeLayout delete = (RelativeLayout) layout.findViewById(R.id.button_delete);
        delete.setOnClickListener(new View.OnClickListener() {
		    
        	public void onClick(View v) {

        		// Opens the confirmation dialog for the same position, then closes this popup.
        		ShowDialogDelete(p);
        		
        		pwindow.dismiss();
        		
            }

          });
        
    }
	
    /**
     * Linear search of my_profiles for a profile ID, returning the first matching index or -1 when
     * none matches.
     */
    static protected int FindID(int item_id) {
    	for(int i=0;i<my_profiles.size();i++){
    		if(my_profiles.get(i).getID() == item_id){
    			return i;
    		}
    	}
    	return -1;
	}

	/**
	 * Opens the question screen for the checked row; a negative position does nothing.
	 */
	private void EditProfile(int list_selected_position){

    	int N = cursor.getCount();
		int M = list_for_iconshow.size();
			
		if(list_selected_position >= 0){
			
			// The adapter item is its cursor moved to that row, from which the _id is read.
			final Cursor cursor_to_edit = (Cursor) adapter.getItem(list_selected_position);
        	
        	int item_id = cursor_to_edit.getInt(cursor_to_edit.getColumnIndex("_id"));
        	int item_id_vector = FindID(item_id);
        	
          	Intent QuestionScreen = new Intent(thiscontext, QuestionActivity.class);			
  			// Stores the list position in a static on FindGiftFragment, alongside the database id
  			// and the my_profiles index passed in the intent.
  			FindGiftFragment.current_user_pos = list_selected_position;
  			
  			// Pass the id of the profile to be edited
          	QuestionScreen.putExtra("idtoedit", item_id);
          	// FindID gives the vector index, which may differ from the list position once the
          	// vector and cursor diverge; -1 is passed if the id is not found.
          	QuestionScreen.putExtra("idtoedit_vector", item_id_vector);
  		  	startActivity(QuestionScreen);
			
		}
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // setHasOptionsMenu in onCreateView is what makes this callback run.
	    inflater.inflate(R.menu.menu_main, menu);
	}
	
    /**
     * Shows a centered purchase popup with the given message; both of its buttons lead to the same
     * billing screen.
     */
    private void ShowBuymePopup(String message) {
    	
    	RelativeLayout  viewGroup = (RelativeLayout) getActivity().findViewById(R.id.popup_element);
    	LayoutInflater layoutInflater = (LayoutInflater) thiscontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.popup_buyme, viewGroup);    	

        final PopupWindow pwindow = new PopupWindow(thiscontext);
        
        pwindow.setFocusable(true);
        
        pwindow.setWidth(LayoutParams.WRAP_CONTENT);
        pwindow.setHeight(LayoutParams.WRAP_CONTENT);
        
        pwindow.setContentView(layout);
        pwindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
                
        RelativeLayout bg_layout = (RelativeLayout) layout.findViewById(R.id.bg_layout);
        // The background is forced to black whatever the skin.
        bg_layout.setBackgroundColor(getResources().getColor(R.color.black));
        
        TextView text_buyme = (TextView) layout.findViewById(R.id.text_buyme);
        text_buyme.setText(message);
        
        LinearLayout Button_buy = (LinearLayout) layout.findViewById(R.id.Button_buy);
        Button_buy.setOnClickListener(new View.OnClickListener() {
		    
        	@Override
            public void onClick(View v) {
        		
	    		// Starts the billing activity, then closes the popup.
	    		Intent InAppBilling = new Intent(thiscontext, InAppBillingActivity.class); 
	            startActivity(InAppBilling);
	            pwindow.dismiss();
	            
            }

          });

        LinearLayout Button_info = (LinearLayout) layout.findViewById(R.id.Button_info);
        Button_info.setOnClickListener(new View.OnClickListener() {
		    
        	@Override
            public void onClick(View v) {
        		
	    		// Same action as the buy button: open billing, then dismiss.
	    		Intent InAppBilling = new Intent(thiscontext, InAppBillingActivity.class); 
	            startActivity(InAppBilling);
	            pwindow.dismiss();
	            
	        }
	
          });

        Button_buy.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
        Button_info.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
        
        
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
        	
            // Opens the preferences screen.
            case R.id.prefs_item:
                Intent PrefsActivity = new Intent(thiscontext, PrefsActivity.class); 
                startActivity(PrefsActivity);
                return true;

            case R.id.logout_item:

                // Signs out through MenuPagerActivity's API client when it is connected; otherwise
                // it uses the FindGiftFragment logout helper. In both cases it then returns to
                // MainActivity.
                if(MenuPagerActivity.mGoogleApiClient.isConnected()){
                	MenuPagerActivity.signOutFromGplus();
				}
				else{
                	FindGiftFragment.callFacebookLogout(thiscontext);
				}
				
        		Intent MainActivity = new Intent(thiscontext, MainActivity.class); 
                startActivity(MainActivity);
                return true;
                
            case R.id.my_gifts_item:
                // Jumps to pager page 2 without animation and retitles the action bar to match.
                mPager.setCurrentItem(2, false);				
                
                String title_gifts = getResources().getString(R.string.my_gifts);        	
                getActivity().getActionBar().setTitle(title_gifts);
                return true;
                
            case android.R.id.home:
                // The home button goes to pager page 0, the menu page.
                mPager.setCurrentItem(0, false);				

                String title_menu = getResources().getString(R.string.menu);        	
                getActivity().getActionBar().setTitle(title_menu);
            	return true;
            	

            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
    /**
     * Holds the views found once in rootView, so later code such as onResume and the delete dialog
     * can reuse them without repeated lookups.
     */
    private class ViewHolder {
    	  LinearLayout edit;
    	  LinearLayout nuevo;
    	  LinearLayout delete;
    	  LinearLayout main;
    	  TextView txtEmpty;
    }

}
