/*
 * Builds the form for creating or editing one gift. Each spinner and text field has a listener
 * that writes its value straight into the static gift object, and the menu button saves that
 * object to the database before returning to the gift list. The incoming extra "idtoedit" picks
 * the mode: -1 for a new gift, a row id otherwise. After all listeners are registered, onCreate
 * makes a fresh Gift and fills the widgets from the stored row or with defaults. Since setText
 * fires the text watchers, the values shown in the fields are also the ones that end up in the
 * gift.
 */
package com.dratarex;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * An activity that allows creating a new gift or editing an existing one
 */
public class AddGiftActivity extends Activity {
	
	/**
	 * Database file name given to the DBExternal constructor, which serves both reading the edited
	 * gift and saving.
	 */
	private static final String DB_NAME = "giftITDB.sql";
	/**
	 * Row id of the gift being edited, or -1 when a new gift is created; read once from the intent
	 * and used again when the menu button saves.
	 */
	int idtoedit;
	
	/**
	 * Shared by every listener below. It is public and static, so it outlives this activity.
	 * onCreate replaces it with a new Gift after the listeners are attached but before any setText
	 * call that would fire them.
	 */
	public static Gift gift;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addgift);

		// instantiate the application internal dabase
		final DBExternal dbexternal_instance = new DBExternal(this,DB_NAME);
		
		// ckeck if this activity is started to edit an existing gift
		Bundle extra_data = getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is absent, so a caller that omits "idtoedit" gets
		// the edit path for row 0; creating a gift needs an explicit -1. The intent must carry
		// extras for getExtras to return a bundle.
		idtoedit=extra_data.getInt("idtoedit");
		
		// find buttona and spinners in the layout
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.back);
		LinearLayout btnNext = (LinearLayout) findViewById(R.id.next);
		LinearLayout btnMenu = (LinearLayout) findViewById(R.id.menu);
		Spinner SpinnerGender = (Spinner) findViewById(R.id.gender_spinner);
		
		// Positions 0, 1 and 2 store "M", "F" and "-". The edit path further down maps them back
		// in the same order, so the mapping assumes the spinner's entries are in that order.
		SpinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
		            int position, long id) {
		    	
		    	// change spinner text color to show it is selected
		        ((TextView)parentView.getChildAt(0))
		        .setTextColor(getResources().getColor(R.color.white));
		        
		        // save gift gender
		        switch (position) {
		        
		            case 0: 
					gift.setGender("M");
		            break;
		            
		            case 1: 
					gift.setGender("F");
		            break;
		            
		            case 2: 
					gift.setGender("-");
		            break;
		        }
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    	// do nothing
		    }

		});
		
		Spinner SpinnerTag1 = (Spinner) findViewById(R.id.tag1_spinner);
		// Position 0 stores an empty string and positions 1 to 7 store E, H, G, F, L, T and R. The
		// edit path selects positions by the same letters, so the two tables must change together.
		SpinnerTag1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
		            int position, long id) {
		    	
		    	// change spinner text color to show it is selected
		        ((TextView)parentView.getChildAt(0))
		        .setTextColor(getResources().getColor(R.color.white));
		        
		        // save gift tag 1
		    	switch (position) {
		    	
		        	case 0: 
		        	gift.setTag1("");
		        	break;
		        	
		        	case 1: 
		        	gift.setTag1("E");
		        	break;
		        	
		        	case 2: 
		        	gift.setTag1("H");
		        	break;
		        	
		        	case 3: 
			        gift.setTag1("G");
			        break;
		        	
		        	case 4: 
			        gift.setTag1("F");
			        break;
		        	
		        	case 5: 
			        gift.setTag1("L");
			        break;
		        	
		        	case 6: 
			        gift.setTag1("T");
			        break;
		        	
		        	case 7: 
			        gift.setTag1("R");
			        break;

		        }
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    	// do nothing
		    }

		});
		
		Spinner SpinnerTag2 = (Spinner) findViewById(R.id.tag2_spinner);
		// Same position-to-letter table as Tag1, stored in the gift's second tag.
		SpinnerTag2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
		            int position, long id) {
		    	
		    	// change spinner text color to show it is selected
		        ((TextView)parentView.getChildAt(0))
		        .setTextColor(getResources().getColor(R.color.white));
		        
		        // save gift tag 2
		    	switch (position) {
		    	
		        	case 0: 
		        	gift.setTag2("");
		        	break;
		        	
		        	case 1: 
		        	gift.setTag2("E");
		        	break;
		        	
		        	case 2: 
		        	gift.setTag2("H");
		        	break;
		        	
		        	case 3: 
			        gift.setTag2("G");
			        break;
		        	
		        	case 4: 
			        gift.setTag2("F");
			        break;
		        	
		        	case 5: 
			        gift.setTag2("L");
			        break;
		        	
		        	case 6: 
			        gift.setTag2("T");
			        break;
		        	
		        	case 7: 
			        gift.setTag2("R");
			        break;
		        }
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    	// do nothing
		    }

		});
		
		Spinner SpinnerHobbyTag = (Spinner) findViewById(R.id.hobbytag_spinner);
		// Position 0 ("none") stores "", the others their entry, and the same holds for SportTag below.
		SpinnerHobbyTag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
		            int position, long id) {
		    	
		    	// change spinner text color to show it is selected
		        ((TextView)parentView.getChildAt(0))
		        .setTextColor(getResources().getColor(R.color.white));
		        // Stores the spinner's own entry text rather than a code. The edit path later
		        // searches the entries for that text to reselect it.
		        gift.setHobbyTag(position == 0 ? "" : parentView.getItemAtPosition(position).toString());
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    	// do nothing
		    }

		});
		
		Spinner SpinnerSportTag = (Spinner) findViewById(R.id.sporttag_spinner);
		SpinnerSportTag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
		            int position, long id) {
		    	
		    	// change spinner text color to show it is selected
		        ((TextView)parentView.getChildAt(0))
		        .setTextColor(getResources().getColor(R.color.white));
		        gift.setSportTag(position == 0 ? "" : parentView.getItemAtPosition(position).toString());
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    	// do nothing
		    }

		});
		
		// find EditText fiedls in the layput
		final EditText EditTxtProduct = (EditText) findViewById(R.id.product_editText);
		// Each change rewrites the whole product string from the field, so the gift holds the
		// current text, including an empty string after clearing.
		EditTxtProduct.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        // do nothing
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	
		        // save the gift product name
		    	gift.setProduct(EditTxtProduct.getText().toString());
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    	// do nothing
		    }
		});
		
		final EditText EditTxtModel = (EditText) findViewById(R.id.model_editText);
		EditTxtModel.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        // do nothing
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        // save the gift model name
		    	gift.setModel(EditTxtModel.getText().toString());
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    	// do nothing
		    }
		});
		
		final EditText EditTxtBrand = (EditText) findViewById(R.id.brand_editText);
		EditTxtBrand.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        // do nothing
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// save the gift brand
		        gift.setBrand(EditTxtBrand.getText().toString());
		    	
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    	// do nothing
		    }
		});
		
		final EditText EditTxtMinAge = (EditText) findViewById(R.id.minAge_editText);
		EditTxtMinAge.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        // do nothing
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// Parsable text updates the gift and an empty field sets 0. Other text keeps the
		    	// last good value. Deleting "25" one character at a time leaves a min age of 0.
		    	if(isInteger(EditTxtMinAge.getText().toString())){
		    		// Any value parseInt accepts is stored, including a negative one such as "-3".
		    		gift.setMinAge(Integer.valueOf(EditTxtMinAge.getText().toString()));
		    	} else if(EditTxtMinAge.length()==0){
		    		gift.setMinAge(0);
		    	}
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    	// do nothing
		    }
		});
		
		final EditText EditTxtMaxAge = (EditText) findViewById(R.id.maxAge_editText);
		EditTxtMaxAge.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        // do nothing
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	
		    	// Same rule as min age: parsable text is stored and an empty field stores 0.
		    	// Anything else, such as "1e3" or a number above Integer.MAX_VALUE, leaves the
		    	// previous max age in place.
		    	if(isInteger(EditTxtMaxAge.getText().toString())){
		    		gift.setMaxAge(Integer.valueOf(EditTxtMaxAge.getText().toString()));
		    	} else if(EditTxtMaxAge.length()==0){
		    		gift.setMaxAge(0);
		    	}

		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    	// do nothing
		    }
		});
		
		final EditText EditTxtMinPrice = (EditText) findViewById(R.id.minPrice_editText);
		EditTxtMinPrice.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        // do nothing
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {

		    	// Prices are read as whole numbers only: "9.99" fails isInteger and is ignored, so
		    	// the gift keeps its last whole price.
		    	if(isInteger(EditTxtMinPrice.getText().toString())){
		    		gift.setMinPrice(Integer.valueOf(EditTxtMinPrice.getText().toString()));
		    	} else if(EditTxtMinPrice.length()==0){
		    		gift.setMinPrice(0);
		    	}

		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    	// do nothing
		    }
		});
		
		final EditText EditTxtMaxPrice = (EditText) findViewById(R.id.maxPrice_editText);
		EditTxtMaxPrice.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        // do nothing
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {

		    	if(isInteger(EditTxtMaxPrice.getText().toString())){
		    		gift.setMaxPrice(Integer.valueOf(EditTxtMaxPrice.getText().toString()));
		    	} else if(EditTxtMaxPrice.length()==0){
		    		gift.setMaxPrice(0);
		    	}

		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    	// do nothing
		    }
		});
		
		// create left (back) button listener
	    btnBack.setOnClickListener(new View.OnClickListener() {
	 
	        @Override
	        public void onClick(View arg0) {
	        	// Leaves without saving; whatever was written into gift stays only in memory.
	        	finish();
	        }
	    });
	    
	    // create right (next) button listener
	    btnNext.setOnClickListener(new View.OnClickListener() {
		 
	        @Override
	        public void onClick(View arg0) {
	        	// do nothing
	        }
	    });
	    
	    // create menu button listener: saves the gift and returns to the gift list
	    btnMenu.setOnClickListener(new View.OnClickListener() {
		 
	        @Override
	        public void onClick(View arg0) {
	        	
	        		// Only exactly -1 inserts a new row; every other value, including any other
	        		// negative one, updates the row with that id.
	        		if (idtoedit==-1){
	        			dbexternal_instance.InsertNewGift(gift);
	        		} else { 
	        			dbexternal_instance.UpdateNewGift(gift, idtoedit);
	        		}
	        		
	        		
	        	// CLEAR_TOP finishes the activities above an existing GiftsToAddActivity in the
	        	// task, this one included, instead of stacking a second copy of the list.
	        	Intent GiftsToAddScreen = new Intent(getApplicationContext(), GiftsToAddActivity.class);
            	GiftsToAddScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(GiftsToAddScreen);
	        }
	    });
	    
	    // fill the input fields with the data of the edited gift
	    // or with default values for a new gift
	    
	    // this is an edit gift case
	    if (idtoedit>=0){
	    	
	    	// create a gift object instance
	    	gift=new Gift();
	    	// retrieve data of the edited gift from database
	        Cursor cursor_edit= dbexternal_instance.getGiftToEdit(idtoedit);
	    	// start cursor
	        cursor_edit.moveToFirst();
	        // parse data
	        String Product = cursor_edit.getString(1);
	        // Columns are read by position, so this block depends on the exact column order
	        // returned by getGiftToEdit. Index 0 is skipped, and 1 to 20 map in the order read
	        // here.
	        String Model = cursor_edit.getString(2);
	        String Brand = cursor_edit.getString(3);
	    	String Gender = cursor_edit.getString(4);
	    	int MinPrice = cursor_edit.getInt(5);
	    	int MaxPrice = cursor_edit.getInt(6);
	    	int MinAge = cursor_edit.getInt(7);
	    	int MaxAge = cursor_edit.getInt(8);
	    	int Sport = cursor_edit.getInt(9);
	    	int Culture = cursor_edit.getInt(10);
	    	int Adventure = cursor_edit.getInt(11);
	    	int Romantic = cursor_edit.getInt(12);
	    	int Tech = cursor_edit.getInt(13);
	    	int Freak = cursor_edit.getInt(14);
	    	int Classic = cursor_edit.getInt(15);
	    	String HobbyTag = cursor_edit.getString(16);
	    	String SportTag = cursor_edit.getString(17);
	    	String Tag1 = cursor_edit.getString(18);
	    	String Tag2 = cursor_edit.getString(19);
	    	int drink = cursor_edit.getInt(20);
	    	// Closed as soon as the values are copied out; everything below works from the local
	    	// variables.
	    	cursor_edit.close();
	        
	    	// set the gift instance data
	    	gift.setProduct(Product);
	    	gift.setModel(Model);
	    	gift.setBrand(Brand);
	    	gift.setMinAge(MinAge);
	    	gift.setMaxAge(MaxAge);
	    	gift.setMinPrice(MinPrice);
	    	gift.setMaxPrice(MaxPrice);
	    	gift.setGender(Gender);
	    	// No widget on this screen changes these seven interest values, so they keep what the
	    	// stored row holds until the gift is saved again.
	    	gift.setSport(Sport);
	    	gift.setCulture(Culture);
	    	gift.setAdventure(Adventure);
	    	gift.setRomantic(Romantic);
	    	gift.setTech(Tech);
	    	gift.setFreak(Freak);
	    	gift.setClassic(Classic);
	    	gift.setHobbyTag(HobbyTag);
	    	gift.setSportTag(SportTag);
	    	gift.setTag1(Tag1);
	    	gift.setTag2(Tag2);
	    	gift.setDrink(drink);
	    	gift.setToAdd(1);

	    	
	    	// set interfaces data
	    	EditTxtProduct.setText(Product);
	    	EditTxtModel.setText(Model);
	    	EditTxtBrand.setText(Brand);
	    	// The ints are turned into text for the fields. Each setText fires its watcher, which
	    	// parses the text back into the same value on the gift.
	    	EditTxtMinAge.setText(""+MinAge+"");
	    	EditTxtMaxAge.setText(""+MaxAge+"");
	    	EditTxtMinPrice.setText(""+MinPrice+"");
	    	EditTxtMaxPrice.setText(""+MaxPrice+"");
	    	
	    	// set spinners data
	    	if(Gender!=null){
		    	// A null gender leaves the spinner where it starts. Any value other than M or F,
		    	// such as "-", selects position 2.
		    	if (Gender.equals("M")){
		    		SpinnerGender.setSelection(0);
		    	}
		    	if (Gender.equals("F")){
		    		SpinnerGender.setSelection(1);
		    	}
		    	if((!Gender.equals("F"))&& (!Gender.equals("M"))){
		    		SpinnerGender.setSelection(2);
		    	}
	    	}
	    	
	    	// Each letter selects the position that the Tag1 listener maps back to the same
	    	// letter. For example, "G" selects 3, which the listener then stores as "G" again.
	    	if(Tag1!=null){
		    	if (Tag1.equals("E")){
		    		SpinnerTag1.setSelection(1);
		    	}
		    	if (Tag1.equals("H")){
		    		SpinnerTag1.setSelection(2);
		    	}
		    	if (Tag1.equals("G")){
		    		SpinnerTag1.setSelection(3);
		    	}
		    	if (Tag1.equals("F")){
		    		SpinnerTag1.setSelection(4);
		    	}
		    	if (Tag1.equals("L")){
		    		SpinnerTag1.setSelection(5);
		    	}
		    	if (Tag1.equals("T")){
		    		SpinnerTag1.setSelection(6);
		    	}
		    	if (Tag1.equals("R")){
		    		SpinnerTag1.setSelection(7);
		    	}
	    	}
	    	
	    	if(Tag2!=null){
		    	if (Tag2.equals("E")){
		    		SpinnerTag2.setSelection(1);
		    	}
		    	if (Tag2.equals("H")){
		    		SpinnerTag2.setSelection(2);
		    	}
		    	if (Tag2.equals("G")){
		    		SpinnerTag2.setSelection(3);
		    	}
		    	if (Tag2.equals("F")){
		    		SpinnerTag2.setSelection(4);
		    	}
		    	if (Tag2.equals("L")){
		    		SpinnerTag2.setSelection(5);
		    	}
		    	if (Tag2.equals("T")){
		    		SpinnerTag2.setSelection(6);
		    	}
		    	if (Tag2.equals("R")){
		    		SpinnerTag2.setSelection(7);
		    	}
	    	}
	    	
	    	// An unknown or missing tag leaves "none", as for Tag1 and Tag2
	    	for (int i = 1; i < SpinnerHobbyTag.getCount(); i++) {
	    		// The loop starts at 1, so the "none" entry is never matched. If an entry appears
	    		// twice, the later position wins, since each match overwrites the selection.
	    		if (SpinnerHobbyTag.getItemAtPosition(i).toString().equals(HobbyTag)) SpinnerHobbyTag.setSelection(i);
	    	}
	    	for (int i = 1; i < SpinnerSportTag.getCount(); i++) {
	    		if (SpinnerSportTag.getItemAtPosition(i).toString().equals(SportTag)) SpinnerSportTag.setSelection(i);
	    	}
	    
	    // this is a creation case	
	    } else {
	    	
	    	// create a gift object instance
	    	gift=new Gift();
	    	
	    	// set beginning values and tags
	    	
	    	gift.setToAdd(1);
	    	
	    	// Tags start empty and the seven Sport to Classic values start at 0, so a gift saved
	    	// without touching the spinners still has defined values.
	    	gift.setTag1("");
        	gift.setTag2("");
        	
        	gift.setSport(0);
        	gift.setCulture(0);
        	gift.setAdventure(0);
        	gift.setRomantic(0);
        	gift.setTech(0);
        	gift.setFreak(0);
        	gift.setClassic(0);
        	
        	gift.setHobbyTag("");
        	gift.setSportTag("");
        	
	    	gift.setMinAge(0);
	    	gift.setMaxAge(100);
	    	// This 0.0 is replaced right away: setText("10") below fires the min price watcher,
	    	// which stores 10.
	    	gift.setMinPrice(0.0);
	    	
	    	

	    	// Position 2 is the one the gender listener stores as "-", so that becomes the gender
	    	// once the spinner reports this selection.
	    	SpinnerGender.setSelection(2);
	    	SpinnerTag1.setSelection(0);
	    	SpinnerTag2.setSelection(0);
	    	
	    	// These calls run after gift exists, so the watchers write 0, 100 and 10 into min age,
	    	// max age and min price.
	    	EditTxtMinAge.setText("0");
	    	EditTxtMaxAge.setText("100");
	    	EditTxtMinPrice.setText("10");
	    }
	}   
	    
	// utility method to check if a string
	// is an int - parsable
	public boolean isInteger( String input ) {

		// Any exception from parseInt counts as not an integer. Null, "", "12.5", " 7" and
		// "2147483648" all give false, while "-7" and "+7" give true.
		boolean ret=false;
		try {
		   Integer.parseInt( input );
		   ret = true;
		}
		catch( Exception e ) {
		   // not an integer
		}
		
		return ret;

	}

}
