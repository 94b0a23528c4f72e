/*
 * Runs the settings screen over the package's SharedPreferences and the DBExternal events table.
 * onCreate looks up every view into a ViewHolder and wires the handlers. SetInterfaceFromPrefs and
 * UpdateSkin repaint locks, alpha and skin selection from three purchase flags, and they run again
 * on each resume. A locked feature opens ShowBuymePopup, which leads to the billing activity or to
 * ShowInfoPackage. WindowEventEdition writes events and swaps a fresh cursor into the spinner
 * adapter, while SetPassword and ChangePassword collect four digits through a hidden EditText and
 * store them packed into one int.
 */
package com.dratarex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class PrefsActivity extends Activity {
	
	/**
	 * Database file name handed to DBExternal, from which the events cursor is read.
	 */
	private static final String DB_NAME = "giftITDB.sql";
	/**
	 * Public and static, so it is reachable without an instance, but it is only assigned in
	 * onCreate; before that it is null.
	 */
	public static SharedPreferences prefs = null;
	String TAG = "PrefsActivity";
	/**
	 * Digit buffer for the new-password row, where each slot holds the last digit typed at that
	 * position. SetPassword and ChangePassword zero it when their popup opens, and their OK
	 * handlers pack it into one int.
	 */
	int N[] = new int[4];
	/**
	 * Same role as N, but for the old-password row of ChangePassword, whose packed value is
	 * compared with the stored password.
	 */
	int N_old[] = new int[4];
	Skin skin;
	ViewHolder holder;
	/**
	 * Cursor currently bound to event_adapter. It is replaced after each event save and closed in
	 * onDestroy.
	 */
	Cursor event_cursor;
	DBExternal dbexternal_instance;
	SimpleCursorAdapter event_adapter;
    /**
     * Spinner position of the selected event, -1 until the spinner reports a selection. It is
     * passed to WindowEventEdition, which adds two to it for the database update.
     */
    int event_to_edit_id = -1;
	/**
	 * Drawable resource id of the icon chosen in the event popup; this id, not the spinner
	 * position, is what gets stored.
	 */
	int image_id_event_selected;
	/**
	 * Live text of the event name field, updated on each keystroke and read by the popup's OK
	 * handler.
	 */
	String event_text;
	
	@SuppressWarnings("ConstantConditions")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prefs);
		
		// Opens the prefs file named after the package. This activity reads and writes onlinemode,
		// skin, password and the three GotPackage purchase flags in it.
		prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		dbexternal_instance = new DBExternal(this, DB_NAME);
		// The cursor must exist before the adapter below is built, since the adapter is created
		// with it.
		event_cursor = dbexternal_instance.getEvents();

		
	    // Skin colors start from the saved choice, or 0 when none is stored.
	    skin = new Skin(prefs.getInt("skin", 0));
	    
	    holder = new ViewHolder();
		holder.main = (RelativeLayout) findViewById(R.id.main);
		holder.checkboxOnline = (CheckBox) findViewById(R.id.online_checkbox);
		// Writes the new state with commit, which is synchronous, so prefs are saved before
		// FindGiftFragment is told and both agree.
		holder.checkboxOnline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    CheckBox cb = (CheckBox) v;
			    if(cb.isChecked()) {
			    	prefs.edit().putBoolean("onlinemode", true).commit();
			    	FindGiftFragment.SetOnlineMode(true);
			    }else{
			    	prefs.edit().putBoolean("onlinemode", false).commit();
			    	FindGiftFragment.SetOnlineMode(false);
			    }
		    }
		});
		// Online mode defaults to on when the key has never been written.
		if(prefs.getBoolean("onlinemode", true)){
			holder.checkboxOnline.setChecked(true);
		}else{
			holder.checkboxOnline.setChecked(false);
		}

		holder.spn_event = (Spinner) findViewById(R.id.spn_event);
		// The cursor columns Name and Image_id feed the text and icon views of each row, in that
		// order. The cursor must contain both columns and, as SimpleCursorAdapter requires, an _id
		// column.
		String[] adapter_cols = new String[] { "Name", "Image_id" };
		event_adapter = new SimpleCursorAdapter(getBaseContext(), 
				R.layout.spinner_layout_mygifts, this.event_cursor, 
				adapter_cols, new int[] { R.id.text, R.id.icon },0);

		
		holder.spn_event.setAdapter(event_adapter);
		holder.spn_event.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		    	// Stores the position, not the row id; the edit button moves the cursor to this
		    	// position to read the name and icon.
		    	event_to_edit_id = position;
		    }

		    public void onNothingSelected(AdapterView<?> parentView) { }
		});
			
		holder.edit_event_btn = (ImageView) findViewById(R.id.edit_event_btn);
		holder.edit_event_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Without the Pro flag the buy popup opens with type 1, which ShowInfoPackage maps
				// to the Pro package text.
				if(prefs.getBoolean("GotPackagePro", false) == false ){
					String buyme_text = getResources().getString(R.string.buyme_event_edition);
					ShowBuymePopup(buyme_text, 1);
				}else{	
					// Relies on a selection having set event_to_edit_id. At -1 the cursor would
					// sit before the first row, and the reads below would have no row to read.
					event_cursor.moveToPosition(event_to_edit_id);
					WindowEventEdition(event_to_edit_id, event_cursor.getString(event_cursor.getColumnIndex("Name")), event_cursor.getInt(event_cursor.getColumnIndex("Image_id")));
					return;
				}
			}
		});
		
		holder.add_event_btn = (LinearLayout) findViewById(R.id.add_event_btn);
		holder.add_event_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Id -1 marks a new event: the popup starts empty, keeps the first icon, and its
				// OK inserts instead of updating.
				WindowEventEdition(-1, "", 0);
			}
		});
		
		holder.btnPassword = (LinearLayout) findViewById(R.id.password_button);
		holder.btnPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// Without the password flag, type 3 is passed on so the info popup describes the
				// password package.
				if(prefs.getBoolean("GotPackagePassword", false) == false ){
					String buyme_text = getResources().getString(R.string.buyme_password);
					ShowBuymePopup(buyme_text, 3);
				}else{
					// -1 is the default and means no password is stored. Any saved value, even 0
					// from the digits 0000, routes to ChangePassword.
					if(prefs.getInt("password", -1) == -1){
						SetPassword();
					}else{
						ChangePassword();
					}
				}
			}
		});
		// setAlpha exists only from Honeycomb on, which is why the version is checked here and in
		// SetInterfaceFromPrefs.
		if(prefs.getBoolean("GotPackagePassword", false) == false && Utils.hasHoneycomb()){
			holder.btnPassword.setAlpha(0.5f);
		}
		
		holder.btnBilling = (LinearLayout) findViewById(R.id.billing_button);
		holder.btnBilling.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Opens the billing screen without any check; when this activity comes back,
				// onResume reapplies the purchase flags.
				Intent InAppBilling = new Intent(getApplicationContext(), InAppBillingActivity.class);
			    startActivity(InAppBilling);
			}
		});
		
		holder.btnMenu = (LinearLayout) findViewById(R.id.menu);
		holder.btnMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		
		holder.skin_layout = (LinearLayout) findViewById(R.id.skin_layout);
		
		holder.skin[0] = (LinearLayout) findViewById(R.id.skin0);
		holder.skin[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Both skin buttons follow one path. Without the skins flag they show buy popup
				// type 2; otherwise they save their index, recolor skin and repaint.
				if(prefs.getBoolean("GotPackageSkins", false) == false ){
					String buyme_text = getResources().getString(R.string.buyme_skins);
					ShowBuymePopup(buyme_text, 2);
				}else{
					// The value is saved first so that SetInterfaceFromPrefs, which reads skin
					// from prefs, marks this button as selected.
					prefs.edit().putInt("skin", 0).commit();
					skin.SetColors(0);
					UpdateSkin();
				}
			}
		});
		holder.skin[1] = (LinearLayout) findViewById(R.id.skin1);
		holder.skin[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(prefs.getBoolean("GotPackageSkins", false) == false ){
					String buyme_text = getResources().getString(R.string.buyme_skins);
					ShowBuymePopup(buyme_text, 2);
				}else{
					prefs.edit().putInt("skin", 1).commit();
					skin.SetColors(1);
					UpdateSkin();
				}
			}
		});


		holder.textUserName = (TextView) findViewById(R.id.text_name);
		holder.textUserName.setText(MainActivity.user_name);
		holder.textOnline = (TextView) findViewById(R.id.online_text);
		holder.textSkins = (TextView) findViewById(R.id.skins);
		holder.textBilling = (TextView) findViewById(R.id.billing);
		holder.textChangePassword = (TextView) findViewById(R.id.text_password);
		
		holder.event_edition_title = (TextView) findViewById(R.id.event_edition_title);
		holder.select_event_text = (TextView) findViewById(R.id.select_event_text);

		holder.lock_event = (ImageView) findViewById(R.id.lock_event);
		holder.lock_password = (ImageView) findViewById(R.id.lock_password);
		holder.lock_skins = (ImageView) findViewById(R.id.lock_skins);
		
		holder.event_edition = (RelativeLayout) findViewById(R.id.event_edition);
		
		// The label says set or change to match the branch the password button will take.
		if(prefs.getInt("password", -1) == -1){
			holder.textChangePassword.setText(getResources().getString(R.string.set_password));
		}else{
			holder.textChangePassword.setText(getResources().getString(R.string.change_password));
		}  
		
		
		UpdateSkin();
	}
	
	
	/**
	 * Repaints after a skin change: the background comes from the skin's current colors, then the
	 * lock and selection state is applied.
	 */
	private void UpdateSkin(){
		holder.main.setBackgroundColor(getResources().getColor(skin.ColorBackground));
		
		SetInterfaceFromPrefs();

	}
	
	   // Called when the activity is resumed
    @Override
    public void onResume() {
        // Runs after onCreate as well, and after returning from the billing screen, so flags
        // bought there unlock the controls. UpdateSkin calls SetInterfaceFromPrefs again, so the
        // state is applied twice.
        super.onResume(); 
        	
        SetInterfaceFromPrefs();	
        UpdateSkin();
    }	

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes only the latest cursor; earlier ones were closed by changeCursor when they were
        // replaced.
        event_cursor.close();
    }

    /**
     * For each of the three features, a false GotPackage flag shows the lock icon and half alpha.
     * A true flag hides the lock and restores full alpha.
     */
    private void SetInterfaceFromPrefs(){

		if(prefs.getBoolean("GotPackagePro", false) == false){
			holder.lock_event.setVisibility(View.VISIBLE);
			if(Utils.hasHoneycomb()) {
				holder.event_edition.setAlpha(0.5f);
			}				
		}else{
			holder.lock_event.setVisibility(View.GONE);
			if(Utils.hasHoneycomb()) {
				holder.event_edition.setAlpha(1f);
			}				
		}
			
		if(prefs.getBoolean("GotPackageSkins", false) == false){
			holder.lock_skins.setVisibility(View.VISIBLE);
			if(Utils.hasHoneycomb()) {
				holder.skin_layout.setAlpha(0.5f);
			}
		}else{
			holder.lock_skins.setVisibility(View.GONE);
			// Selection is only shown when skins are owned. For example, a stored 1 marks skin[1]
			// selected and clears skin[0], while a stored value outside 0..1 leaves both
			// unselected.
			int skin_choice = prefs.getInt("skin", 0);
			if(Utils.hasHoneycomb()) {
				holder.skin_layout.setAlpha(1.0f);
			}
			for(int i=0;i<2;i++){
				if(i == skin_choice){
					holder.skin[i].setSelected(true);
				}else{
					holder.skin[i].setSelected(false);
				}
			}
		}  
		
		if(prefs.getBoolean("GotPackagePassword", false) == false){
			holder.lock_password.setVisibility(View.VISIBLE);
			if(Utils.hasHoneycomb()) {
				holder.btnPassword.setAlpha(0.5f);
			}
		}else{
			holder.lock_password.setVisibility(View.GONE);
			if(Utils.hasHoneycomb()) {
				holder.btnPassword.setAlpha(1.0f);
			}
		}
    }
    
	/**
	 * Shows the four-digit entry popup for a first password. Digits go into a hidden EditText with
	 * transparent text and no cursor, and four TextViews mirror each character, so only the boxes
	 * are seen.
	 */
	public void SetPassword(){
		RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.popup_element);
		@SuppressWarnings("ConstantConditions")
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = layoutInflater.inflate(R.layout.popup_profile_password, viewGroup);  
		final InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		LinearLayout OldPasswordTextLayout = (LinearLayout) layout.findViewById(R.id.old_password_layout);
		// The old-password row is hidden because there is no stored password to check against yet.
		OldPasswordTextLayout.setVisibility(View.GONE);

		final TextView[] EditTextPassword = new TextView[4];
		EditTextPassword[0] = (TextView) layout.findViewById(R.id.password_Text1);
		EditTextPassword[1] = (TextView) layout.findViewById(R.id.password_Text2);
		EditTextPassword[2] = (TextView) layout.findViewById(R.id.password_Text3);
		EditTextPassword[3] = (TextView) layout.findViewById(R.id.password_Text4);
		// Clears digits that an earlier popup left in N.
		N[0] = 0;N[1] = 0;N[2] = 0;N[3] = 0;

		final EditText EditTextPasswordInvisible = (EditText)layout.findViewById(R.id.password_editTextInv);
		
		EditTextPasswordInvisible.setCursorVisible(false);
		EditTextPasswordInvisible.setTextColor(getResources().getColor(android.R.color.transparent));
		EditTextPasswordInvisible.requestFocus();
		
		EditTextPasswordInvisible.addTextChangedListener(new TextWatcher() {
			
			public void afterTextChanged(Editable s) {
				// Redraws every box from the whole text, so a deletion clears the boxes past the
				// new length; for example, going from 123 to 12 shows 1, 2 and two blanks.
				int LengthPassword = s.length();
				for(int i=0;i<4;i++){
					if(i < LengthPassword){
						EditTextPassword[i].setText(String.valueOf(s.charAt(i)));
					}else{
						EditTextPassword[i].setText("");
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Parses only the last character into N at its index. It assumes digits only and at
			// most four characters, since index i goes into four-element arrays. After a delete, N
			// keeps the removed digit, which OK tolerates because it checks the length first.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0){
					int i = s.length()-1;
					EditTextPassword[i].setText(String.valueOf(s.charAt(i)));
					N[i] = Integer.valueOf(String.valueOf(s.charAt(i)));
				}
			}
		
		   }); 
		
		TextView NewPassText = (TextView) layout.findViewById(R.id.new_password_text);
		NewPassText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setSelected(true);
				EditTextPasswordInvisible.requestFocus();
				inputMgr.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
				inputMgr.showSoftInput(EditTextPasswordInvisible, InputMethodManager.SHOW_IMPLICIT);						
			}
		});
		// Focusable so the popup's fields can take keyboard input; it is shown centered and
		// shifted 100 pixels up.
		final PopupWindow pwindow = new PopupWindow(this);
		pwindow.setFocusable(true);
		pwindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER, 0, -100);
		
		
		
		// Brings up the soft keyboard for the hidden field right after the popup shows.
		inputMgr.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
		inputMgr.showSoftInput(EditTextPasswordInvisible, InputMethodManager.SHOW_IMPLICIT);
		
		Button ok = (Button) layout.findViewById(R.id.button_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only four typed digits are saved. They are packed as one decimal number, e.g.
				// digits 1,0,2,5 give 1025 and 0,3,0,7 give 307. Leading zeros are not kept.
				if(EditTextPasswordInvisible.length() < 4) return;
				int pass = N[0]*1000+N[1]*100+N[2]*10+N[3];
				prefs.edit().putInt("password",pass).commit();
				// Toggles the keyboard that was shown on open before the popup is dismissed.
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				pwindow.dismiss();
			}
		});
		Button cancel = (Button) layout.findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				pwindow.dismiss();
			}
		});		
	}		
	
	
	/**
	 * Opens a dialog to add an event (event_id -1) or to edit the event at spinner position
	 * event_id, given its current name and icon resource id. OK writes to DBExternal and rebinds
	 * the spinner to a fresh cursor.
	 */
	public void WindowEventEdition(final int event_id, final String event_str, int image_event_id_orig){
		final String event_text_old = event_str;
		// For an edit, the database id is the spinner position plus two, so position 0 updates id
		// 2; it is unused when inserting.
		final int event_id_f = event_id+2;
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.popup_events);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setTitle(R.string.edit_event);
		
		
		// Seeds event_text so that OK without typing saves the name passed in.
		event_text = event_str;
		final EditText event_editText = (EditText) dialog.findViewById(R.id.event_editText);
		if(!event_str.equals("")) event_editText.setText(event_str);
		
		event_editText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				event_text = event_editText.getText().toString();
			}
		});

		Spinner icon_spn = (Spinner) dialog.findViewById(R.id.icon_spn);
		String[] spinner_empty_values = new String[8];
		spinner_empty_values[0] = "";
		spinner_empty_values[1] = "";
		spinner_empty_values[2] = "";
		spinner_empty_values[3] = "";
		spinner_empty_values[4] = "";
		spinner_empty_values[5] = "";
		spinner_empty_values[6] = "";
		spinner_empty_values[7] = "";
		
		// Eight icons, one for each of the eight spinner entries; the spinner position indexes
		// this array to get a resource id.
		final int[] images_event = {R.drawable.birthday, R.drawable.christmas, R.drawable.valentine, R.drawable.calendar,
            R.drawable.wedding, R.drawable.userfemale4, R.drawable.userman3, R.drawable.question};
		// Defaults to the first icon, which a new event keeps unless the user picks another.
		image_id_event_selected = images_event[0];
		
		MyAdapter adapter = new MyAdapter(this.getBaseContext(), R.layout.spinner_layout_mygifts,
				spinner_empty_values, images_event, spinner_empty_values, "#000000", R.color.orange2);
		icon_spn.setAdapter(adapter);
		icon_spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parentView, View seleceedItemView, int position, long id) {
		    	image_id_event_selected = images_event[position];
		    }

		    public void onNothingSelected(AdapterView<?> parentView) { }
		});
		
		//set spinner to the selected value
		if(event_id >= 0){
			// Looks for the stored resource id among the eight icons. setSelection then fires the
			// listener, which updates image_id_event_selected; an id not in the list leaves
			// position 0.
			for(int i=0;i<8;i++){
				if(images_event[i] == image_event_id_orig){
					icon_spn.setSelection(i);
				}
			}
		}
		Button ok = (Button) dialog.findViewById(R.id.button_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// a new event is requested with event_id == -1
				if(event_id == -1){
					dbexternal_instance.InsertEvent(event_text, image_id_event_selected);
				}else{
					dbexternal_instance.UpdateEvent(event_id_f, event_text, image_id_event_selected);
					dbexternal_instance.UpdateGiftsEvent(event_text_old, event_text, image_id_event_selected); //also refresh the event info stored with the gifts
				}
				// A new cursor is needed because the old one holds the rows from before the edit.
				// changeCursor closes the old cursor, and the field now tracks the new one for
				// onDestroy.
				event_cursor = dbexternal_instance.getEvents();
				event_adapter.changeCursor(event_cursor);
				event_adapter.notifyDataSetChanged();

				dialog.dismiss();
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});	
	}

	
	/**
	 * Verifies the stored password, then takes a new one. The old-digit row is active first; the
	 * new row and its hidden field stay disabled until the fourth old digit matches the stored
	 * value.
	 */
	public void ChangePassword(){
		// Read once when the popup opens, then compared on the fourth old digit and again on OK.
		final int initial_pass = prefs.getInt("password", -1);
		RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.popup_element);
		@SuppressWarnings("ConstantConditions")
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = layoutInflater.inflate(R.layout.popup_profile_password, viewGroup);  
		final InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		final TextView OldPassText = (TextView) layout.findViewById(R.id.old_password_text);
		final TextView NewPassText = (TextView) layout.findViewById(R.id.new_password_text);
				
		final TextView[] EditTextPasswordOld = new TextView[4];
		EditTextPasswordOld[0] = (TextView) layout.findViewById(R.id.password_oldText1);
		EditTextPasswordOld[1] = (TextView) layout.findViewById(R.id.password_oldText2);
		EditTextPasswordOld[2] = (TextView) layout.findViewById(R.id.password_oldText3);
		EditTextPasswordOld[3] = (TextView) layout.findViewById(R.id.password_oldText4);
		final TextView WrongText = (TextView) layout.findViewById(R.id.wrong_password);
		
		// Both buffers are cleared so that digits from an earlier popup cannot pass the check.
		N_old[0] = 0;N_old[1] = 0;N_old[2] = 0;N_old[3] = 0;
		N[0] = 0;N[1] = 0;N[2] = 0;N[3] = 0;
		
		final EditText EditTextPasswordInvisible = (EditText)layout.findViewById(R.id.password_editTextInv);	
		final EditText EditTextPasswordInvisibleOld = (EditText)layout.findViewById(R.id.password_editTextInvOld);
		
		NewPassText.setEnabled(false);
		EditTextPasswordInvisible.setEnabled(false);
	
		EditTextPasswordInvisibleOld.setCursorVisible(false);
		EditTextPasswordInvisibleOld.setTextColor(getResources().getColor(android.R.color.transparent));
		EditTextPasswordInvisibleOld.requestFocus();
		EditTextPasswordInvisibleOld.addTextChangedListener(new TextWatcher() {
		
			public void afterTextChanged(Editable s) {
				int LengthPassword = s.length();
				for(int i=0;i<4;i++){
					if(i < LengthPassword){
						EditTextPasswordOld[i].setText(String.valueOf(s.charAt(i)));
					}else{
						EditTextPasswordOld[i].setText("");
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0){
					int i = s.length()-1;
					EditTextPasswordOld[i].setText(String.valueOf(s.charAt(i)));
					N_old[i] = Integer.valueOf(String.valueOf(s.charAt(i)));
					// Checks as soon as the fourth digit arrives. For example, a stored 307 and
					// typed 0,3,0,7 pack to 307, which enables the new row; any other value shows
					// the wrong-password text and keeps the row disabled.
					if(s.length() == 4){
						int pass_old = N_old[0]*1000+N_old[1]*100+N_old[2]*10+N_old[3];
						if(pass_old != initial_pass){
							WrongText.setVisibility(View.VISIBLE);
							NewPassText.setEnabled(false);
							EditTextPasswordInvisible.setEnabled(false);
						}else{
							WrongText.setVisibility(View.INVISIBLE);
							NewPassText.setEnabled(true);		
							NewPassText.setSelected(true);
							OldPassText.setSelected(false);
							EditTextPasswordInvisible.setEnabled(true);
							EditTextPasswordInvisible.requestFocus();
							
						}
					}
				}
			}
		}); 
		OldPassText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setSelected(true);
				NewPassText.setSelected(false);
				EditTextPasswordInvisibleOld.requestFocus();
				inputMgr.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
				inputMgr.showSoftInput(EditTextPasswordInvisibleOld, InputMethodManager.SHOW_IMPLICIT);						
			}
		});
		// The old row starts selected, matching the field that holds focus.
		OldPassText.setSelected(true);
		NewPassText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setSelected(true);
				OldPassText.setSelected(false);
				EditTextPasswordInvisible.requestFocus();
				inputMgr.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
				inputMgr.showSoftInput(EditTextPasswordInvisible, InputMethodManager.SHOW_IMPLICIT);						
			}
		});

		
		final TextView[] EditTextPassword = new TextView[4];
		EditTextPassword[0] = (TextView) layout.findViewById(R.id.password_Text1);
		EditTextPassword[1] = (TextView) layout.findViewById(R.id.password_Text2);
		EditTextPassword[2] = (TextView) layout.findViewById(R.id.password_Text3);
		EditTextPassword[3] = (TextView) layout.findViewById(R.id.password_Text4);
		
		EditTextPasswordInvisible.setCursorVisible(false);
		EditTextPasswordInvisible.setTextColor(getResources().getColor(android.R.color.transparent));
		EditTextPasswordInvisible.addTextChangedListener(new TextWatcher() {
			
			public void afterTextChanged(Editable s) {
				int LengthPassword = s.length();
				for(int i=0;i<4;i++){
					if(i < LengthPassword){
						EditTextPassword[i].setText(String.valueOf(s.charAt(i)));
					}else{
						EditTextPassword[i].setText("");
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Same digit parsing as in SetPassword, with the same limits of digits only and at
			// most four characters, writing into N.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0){
					int i = s.length()-1;
					EditTextPassword[i].setText(String.valueOf(s.charAt(i)));
					N[i] = Integer.valueOf(String.valueOf(s.charAt(i)));
				}
			}
		
		   }); 
		
		final PopupWindow pwindow = new PopupWindow(this);
		pwindow.setFocusable(true);
		pwindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER, 0, -100);
		pwindow.setFocusable(true);
		pwindow.update(); 
		
		
		inputMgr.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
		inputMgr.showSoftInput(EditTextPasswordInvisibleOld, InputMethodManager.SHOW_IMPLICIT);
		
		Button ok = (Button) layout.findViewById(R.id.button_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				int pass_old = N_old[0]*1000+N_old[1]*100+N_old[2]*10+N_old[3];
				
				// The stored password is rechecked on OK, with four digits typed in each row. Else
				// nothing is saved and the popup stays open.
				if(pass_old == initial_pass && EditTextPasswordInvisibleOld.length() == 4 && EditTextPasswordInvisible.length() == 4){
					int pass_new = N[0]*1000+N[1]*100+N[2]*10+N[3];
					prefs.edit().putInt("password",pass_new).commit();
	
					inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					pwindow.dismiss();
					
					// Only this path confirms with a dialog; SetPassword closes without one.
					ShowDialogPasswordSet();
				}
			}
		});
		Button cancel = (Button) layout.findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				pwindow.dismiss();
			}
		});		
	}

	/**
	 * Reuses the generic dialog layout with only Button03 visible as the close button. Button01
	 * and Button02 are made INVISIBLE, so they still take up their space.
	 */
	private void ShowDialogPasswordSet(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(R.string.password_changed_title);
		dialog.setCancelable(true);
		TextView description1 = (TextView) dialog.findViewById(R.id.TextView01);
		description1.setText(R.string.password_changed);
		
		Button Button03 = (Button) dialog.findViewById(R.id.Button03);
		Button03.setVisibility(View.VISIBLE);
		Button03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button Button01 = (Button) dialog.findViewById(R.id.Button01);
		Button01.setVisibility(View.INVISIBLE);
		Button Button02 = (Button) dialog.findViewById(R.id.Button02);
		Button02.setVisibility(View.INVISIBLE);
		
		dialog.show();
	}

	/**
	 * Shows the upsell popup for a locked feature. type is only passed on to ShowInfoPackage; the
	 * callers use 1 for Pro, 2 for skins and 3 for password. Buy opens the billing activity, and
	 * Info replaces this popup with the package description.
	 */
	private void ShowBuymePopup(String buyme_text, final int type){
		RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.popup_element);
		@SuppressWarnings("ConstantConditions")
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = layoutInflater.inflate(R.layout.popup_buyme, viewGroup);  
		
		
		final PopupWindow pwindow = new PopupWindow(this);
		pwindow.setFocusable(true);
		pwindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		RelativeLayout bg_layout = (RelativeLayout) layout.findViewById(R.id.bg_layout);
		bg_layout.setBackgroundColor(getResources().getColor(R.color.black));
		
		TextView text_buyme = (TextView) layout.findViewById(R.id.text_buyme);
		text_buyme.setText(buyme_text);
		
		LinearLayout Button_buy = (LinearLayout) layout.findViewById(R.id.Button_buy);
		// Buttons take their background from the current skin, so they match the chosen colors.
		Button_buy.setBackgroundResource(skin.drawable_selectable_button_id);
		Button_buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent InAppBilling = new Intent(getApplicationContext(), InAppBillingActivity.class);
				startActivity(InAppBilling);
				pwindow.dismiss();
			}
		});

		
		LinearLayout Button_info = (LinearLayout) layout.findViewById(R.id.Button_info);
		Button_info.setBackgroundResource(skin.drawable_selectable_button_id);
		Button_info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing first means only one popup is open at a time.
				pwindow.dismiss();
				ShowInfoPackage(type);
			}
		});

	}
	
	private void ShowInfoPackage(int type){
		RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.popup_element);
		@SuppressWarnings("ConstantConditions")
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = layoutInflater.inflate(R.layout.popup_package_info, viewGroup);  
		
		
		final PopupWindow pwindow = new PopupWindow(this);
		pwindow.setFocusable(true);
		pwindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwindow.setContentView(layout);
		pwindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		
		TextView text_package_info = (TextView) layout.findViewById(R.id.text_package_info);
		// Type 1 also reveals four sub-lines and their check marks. Types 2 and 3 only set the
		// main text, and any other value leaves the layout's own text.
		if(type == 1){
			text_package_info.setText(getResources().getString(R.string.text_package_info_pro));
			TextView text_package_info_pro_sub1 = (TextView) layout.findViewById(R.id.text_package_info_pro_sub1);
			text_package_info_pro_sub1.setVisibility(View.VISIBLE);
			TextView text_package_info_pro_sub2 = (TextView) layout.findViewById(R.id.text_package_info_pro_sub2);
			text_package_info_pro_sub2.setVisibility(View.VISIBLE);
			TextView text_package_info_pro_sub3 = (TextView) layout.findViewById(R.id.text_package_info_pro_sub3);
			text_package_info_pro_sub3.setVisibility(View.VISIBLE);
			TextView text_package_info_pro_sub4 = (TextView) layout.findViewById(R.id.text_package_info_pro_sub4);
			text_package_info_pro_sub4.setVisibility(View.VISIBLE);
	
			ImageView ok1 = (ImageView) layout.findViewById(R.id.ok1);
			ok1.setVisibility(View.VISIBLE);
			ImageView ok2 = (ImageView) layout.findViewById(R.id.ok2);
			ok2.setVisibility(View.VISIBLE);
			ImageView ok3 = (ImageView) layout.findViewById(R.id.ok3);
			ok3.setVisibility(View.VISIBLE);
			ImageView ok4 = (ImageView) layout.findViewById(R.id.ok4);
			ok4.setVisibility(View.VISIBLE);
			
		}
		if(type == 2){
			text_package_info.setText(getResources().getString(R.string.text_package_info_skins));
		}
		if(type == 3){
			text_package_info.setText(getResources().getString(R.string.text_package_info_password));
		}
		
		LinearLayout Button_ok = (LinearLayout) layout.findViewById(R.id.Button_ok);
		Button_ok.setBackgroundResource(skin.drawable_selectable_button_id);
		Button_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pwindow.dismiss();
			}
		});

	}	
	
	/**
	 * Spinner adapter that pairs each position with a label from spinner_values and an icon from
	 * images, tinting every icon with one color. The count comes from objects, so images and
	 * spinner_values need at least that many entries.
	 */
	public class MyAdapter extends ArrayAdapter<String>{

        int[] local_images;
        String[] local_spinner_values;
        String icon_color;
        int TextColor;

        public MyAdapter(Context ctx, int txtViewResourceId,
                String[] objects, int[] images, String[] spinner_values, String color, int text_color) {
            super(ctx, txtViewResourceId, objects);
            local_spinner_values = spinner_values;
            local_images = images;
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
         * Inflates a new row on each call, for both the closed spinner and its dropdown. TextColor
         * is a color resource id, and icon_color is a color string.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) PrefsActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint({ "ViewHolder", "InflateParams" })
			View mySpinner = inflater.inflate(R.layout.spinner_layout_mygifts, parent, false);
            TextView main_text = (TextView) mySpinner .findViewById(R.id.text);
            main_text.setText(local_spinner_values[position]);
            main_text.setTextColor(PrefsActivity.this.getResources().getColor(TextColor)); 
            ImageView left_icon = (ImageView)mySpinner.findViewById(R.id.icon);
    		Drawable d = getResources().getDrawable(local_images[position]);
    		
    		// Channels are pulled from the parsed int. With #000000 every mask gives 0, so red,
    		// green and blue are all 0.
    		int iColor = Color.parseColor(icon_color);
    		int red = (iColor & 0xFF0000) / 0xFFFF;
    		int green = (iColor & 0xFF00) / 0xFF;
    		int blue = iColor & 0xFF;
    
    		// The matrix drops the source RGB and puts the constant red, green and blue in the
    		// offset column, while the fourth row keeps alpha. The icon becomes a single-color
    		// silhouette of its own shape.
    		float[] matrix = { 0, 0, 0, 0, red
    						  , 0, 0, 0, 0, green
    						  , 0, 0, 0, 0, blue
    						  , 0, 0, 0, 1, 0 };
    		
    		ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
    		// mutate gives this drawable its own state, so the filter does not spread to other
    		// drawables loaded from the same resource.
    		d.mutate().setColorFilter(colorFilter);
    		left_icon.setImageDrawable(d);
            return mySpinner;
        }

    }	
	
	/**
	 * Holds the view references looked up once in onCreate and reused by the handlers and repaint
	 * methods.
	 */
	private class ViewHolder {
		RelativeLayout main;
		TextView textUserName;
		CheckBox checkboxOnline;
		TextView textOnline;
		TextView event_edition_title;
		Spinner spn_event;
		ImageView edit_event_btn;
		/**
		 * Two skin buttons, indexed by the saved skin value.
		 */
		LinearLayout[] skin = new LinearLayout[2];
		LinearLayout btnPassword;
		TextView select_event_text;
		RelativeLayout event_edition;
		LinearLayout skin_layout;
		TextView textSkins;
		TextView textBilling;
		LinearLayout add_event_btn;
		LinearLayout btnMenu;
		LinearLayout btnBilling;
		TextView textChangePassword;
		ImageView lock_event;
		ImageView lock_password;
		ImageView lock_skins;
	}	
}
