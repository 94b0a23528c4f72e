/*
 * Lets the user create a new gift or edit an existing one for a given user, backed by the
 * DBExternal database. onCreate reads the gift id and user id from the intent, then attaches
 * listeners so that every spinner, text field and star writes straight into the shared static Gift
 * object. When the id is not -1, the stored row is loaded into that Gift and then pushed into the
 * widgets. Camera or gallery pictures return through onActivityResult and are stored on the Gift
 * as PNG bytes. Tapping the menu layout saves the Gift by inserting or updating it, then closes
 * the screen.
 */
package com.dratarex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One Gift object is held per screen, and the listeners below change it in place until the menu
 * tap saves it.
 */
public class EditGiftActivity extends Activity {
	
	String TAG="EditGiftActivity";
	
	/**
	 * idtoedit is the MyGifts row id, or -1 for a new gift; userid is the owner passed to the
	 * insert and to the gift count.
	 */
	int idtoedit,idtoedit_vector,userid;
	//UI objects
	ViewHolder holder;
	ImageButton image;
	/**
	 * Static, so it is shared across all instances of this activity and replaced by each onCreate.
	 */
	public static Gift gift;
	public static SharedPreferences prefs=null;
	Skin skin;
	
	//Spinner values and icons
	String[] spinner_event_values = {"Birthday", "Christmas", "Valentine", "Calendar", "Wedding", "Mom day", "Dad day",
			"Other"};
	int[] images_event = {R.drawable.birthday, R.drawable.christmas, R.drawable.valentine, R.drawable.calendar,
			R.drawable.wedding, R.drawable.userfemale4, R.drawable.userman3, R.drawable.question};
	String[] spinner_status_values = {"Idea", "To buy", "Bought", "Wrapped", "Given"};
	int[] images_status = {R.drawable.idea, R.drawable.tobuy, R.drawable.bought, R.drawable.wrapped, R.drawable.given};
	
	//Database
	private static final String DB_NAME = "giftITDB.sql";
	/**
	 * The event cursor backs the event spinner's adapter for the whole life of the screen, so it
	 * stays open until onDestroy.
	 */
	DBExternal dbexternal_instance;
	Cursor event_cursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editgift);
		//Open database
		dbexternal_instance = new DBExternal(this, DB_NAME);
		//Shared preferences
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		//Skin
		skin=new Skin(prefs.getInt("skin", 0));
		//UI
		holder = new ViewHolder();
		// A fresh Gift is made on every create, so nothing left over from a previous edit carries
		// into this one.
		gift = new Gift();
		//Retrieve which gift to edit and its user
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A value of -1 selects the new-gift path both here and in the menu handler.
        idtoedit = extras.getInt("idtoedit");
        userid=extras.getInt("userid");
        
        //Product text requests the focus 
        holder.product_text = (TextView) findViewById(R.id.product_text);
        // Making the label focusable in touch mode lets it take the initial focus instead of one
        // of the edit fields.
        holder.product_text.setFocusableInTouchMode(true);
    	holder.product_text.requestFocus();
        
		//EVENT Spinner management
	    event_cursor = dbexternal_instance.getEvents();
	    Spinner spn_event = (Spinner) findViewById(R.id.event_spinner);
        // The two arrays are matched by position: the Name column fills the row's text view and
        // the Image_id column fills its icon.
        String[] adapterCols = new String[] { "Name" , "Image_id"};
        int[] adapterRowViews = new int[] { R.id.text,R.id.icon};
        SimpleCursorAdapter event_adapter = new SimpleCursorAdapter(getBaseContext(), 
        								R.layout.spinner_layout_mygifts, event_cursor, adapterCols, adapterRowViews, 0);
        spn_event.setAdapter(event_adapter);
        
        //Event spinner listener
        spn_event.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The adapter's item is the cursor moved to the chosen row, so both the event name and
            // its image id are read from that row and copied to the gift.
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            	Cursor event_row = (Cursor) parentView.getItemAtPosition(position);
            	event_image_id=event_row.getInt(event_row.getColumnIndex("Image_id"));
            	gift.setImageId(event_image_id);
            	gift.setEvent(event_row.getString(event_row.getColumnIndex("Name")));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        
        //Initializate spinners values
        spinner_status_values[0]= getResources().getString(R.string.idea);
        spinner_status_values[1]=getResources().getString(R.string.tobuy);
        spinner_status_values[2]=getResources().getString(R.string.bought);
        spinner_status_values[3]=getResources().getString(R.string.wrapped);
        spinner_status_values[4]=getResources().getString(R.string.given);
        
        //STATUS Spinner management
        Spinner spn_status = (Spinner) findViewById(R.id.status_spinner);
        // The status labels are replaced with localized strings before this adapter is built,
        // while the listener below stores fixed English keys, so a saved status does not depend on
        // the display language.
        spn_status.setAdapter(new MyAdapter(this, R.layout.spinner_layout_mygifts,
        		spinner_status_values,
        		images_status,spinner_status_values,"#000000",R.color.orange2));
        
        //Status spinner listener
        spn_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	// Positions 0 to 4 map to the keys idea, tobuy, bought, wrapped and given; any other
        	// position leaves the status unchanged. Spinners also report their first selection
        	// once laid out, so a new gift gets position 0, "idea", without a tap.
        	@Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            	//Set different status for each state
            	switch(position){
    				case(0):
    					gift.setStatus("idea");
    					break;
    				case(1):
    					gift.setStatus("tobuy");
    					break;
    				case(2):
    					gift.setStatus("bought");
    					break;
    				case(3):
    					gift.setStatus("wrapped");
    					break;
    				case(4):
    					gift.setStatus("given");
    					break;
    			}
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
	   
        //Price edit text listener
        holder.price_editText = (EditText) findViewById(R.id.price_editText);
        holder.price_editText.addTextChangedListener(new TextWatcher() { 
        	public void  onTextChanged (CharSequence s, int start, int before, int count){
        		// The price changes only while the text parses: "12.5" sets 12.5 and "12." sets
        		// 12.0, but "" or "abc" leave the last good price in place.
        		if(isDouble(holder.price_editText.getText().toString()))
            		gift.setMinPrice(Double.valueOf(holder.price_editText.getText().toString()));
        	}
			public void  beforeTextChanged (CharSequence s, int start, int count, int after){}
			public void  afterTextChanged (Editable s){}
        });
        //Description edit text listener
        holder.description_editText = (EditText) findViewById(R.id.description_editText);
        holder.description_editText.addTextChangedListener(new TextWatcher() { 
        	public void  onTextChanged (CharSequence s, int start, int before, int count) {
        		gift.setDescription(holder.description_editText.getText().toString());
        	}
			public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
			public void  afterTextChanged (Editable s) {}
        });
        //Product edit text listener
        holder.product_editText = (EditText) findViewById(R.id.product_editText);
        holder.product_editText.addTextChangedListener(new TextWatcher() { 
        	public void  onTextChanged (CharSequence s, int start, int before, int count){
        		// This watcher and the loading code are the two places here that set the product,
        		// and the menu handler tests it for null before inserting.
        		gift.setProduct(holder.product_editText.getText().toString());
        	}
			public void  beforeTextChanged (CharSequence s, int start, int count, int after){}
			public void  afterTextChanged (Editable s){}
        });
        //Model edit text listener
        holder.model_editText = (EditText) findViewById(R.id.model_editText);
        holder.model_editText.addTextChangedListener(new TextWatcher() { 
        	public void  onTextChanged (CharSequence s, int start, int before, int count){
        		gift.setModel(holder.model_editText.getText().toString());	
        	}
			public void  beforeTextChanged (CharSequence s, int start, int count, int after){}
			public void  afterTextChanged (Editable s){}
        });
        //Brand edit text listener
        holder.brand_editText = (EditText) findViewById(R.id.brand_editText);
        holder.brand_editText.addTextChangedListener(new TextWatcher() { 
        	public void  onTextChanged (CharSequence s, int start, int before, int count){
        		gift.setBrand(holder.brand_editText.getText().toString());
        	}
			public void  beforeTextChanged (CharSequence s, int start, int count, int after){}
			public void  afterTextChanged (Editable s){}
        });
        //Link edit text listener
        holder.link_editText = (EditText) findViewById(R.id.link_editText);
        holder.link_editText.addTextChangedListener(new TextWatcher() { 
        	public void  onTextChanged (CharSequence s, int start, int before, int count){
        		gift.setLink(holder.link_editText.getText().toString());
        	}
			public void  beforeTextChanged (CharSequence s, int start, int count, int after){}
			public void  afterTextChanged (Editable s){}
        });

        ImageButton[] btnStar = new ImageButton[5];	
        String buttonID;
		int resID;
		//Stars listeners
		for (int k=0;k<5;k++){
			// A fresh final copy is made on each pass, so each listener remembers its own star
			// number from 1 to 5.
			final int n=k+1;
			buttonID= "star" + n;
			// The buttons are found by name, star1 through star5, rather than by fixed ids.
			resID = getResources().getIdentifier(buttonID, "id", getPackageName());
			btnStar[k] = ((ImageButton) findViewById(resID));
			if(k==0)
				btnStar[k].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {	
						//If rank is 1 and you again click to star, it goes to 0
						if(gift.getRank()==1) SetRank(0);
						else SetRank(1);	
					}
				});
			else
				//For the rest of 4 star, click and it goes to the clicked star
				btnStar[k].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Example: with rank 3, tapping star 3 does nothing and tapping star 5
						// sets 5. The first star alone toggles, so tapping it at rank 1 sets 0.
						if(gift.getRank() != n) SetRank(n);
					}
				});
		}
        
        //Menu management
        holder.menu =(LinearLayout) findViewById(R.id.menu);
        // Acts as the save action. A new gift is inserted only when its product is not null, an
        // existing one is updated by id, and the screen finishes in every case, so a new gift with
        // no product is dropped.
        holder.menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//If new gift
				if (idtoedit==-1){	
					//If there is not product text then don't insert
					if(gift.getProduct()!=null) {
						dbexternal_instance.InsertMyGift(gift,userid);
						// The count is read after the insert, so the profile total already
						// includes the new gift.
						dbexternal_instance.UpdateProfileNumGifts(dbexternal_instance.getNumGiftsInUser(userid), userid);
					}
				}
				//If editing, send gift edited
				else  dbexternal_instance.UpdateMyGift(gift,idtoedit);
				//Exit activity
				finish();
			}
		}); 
        //Picture management
        holder.picture = (ImageView) findViewById(R.id.picture);
        holder.picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Show popup to ask for picture origing
				ShowPopupSelectPicture();
			}
		});
        
        //If we want to add a gift, edit idtoedit=-1, if edit, get gift data
        if (idtoedit != -1){
        	// The id is an int joined into the selection text, and the cursor is read from its
        	// first row.
        	String Columns[] = { "_id","Product","Brand","Model","MinPrice","Event","Status","Rank","Image_id","Description","link","Photo","Currency"};
		    Cursor cursor_edit =
		    		dbexternal_instance.getDb().query("MyGifts", Columns,"_id= " + idtoedit, null, null, null, null);
		    cursor_edit.moveToFirst();
		    String Product= cursor_edit.getString(cursor_edit.getColumnIndex("Product")); 
		    String Brand= cursor_edit.getString(cursor_edit.getColumnIndex("Brand")); 
		    String Model= cursor_edit.getString(cursor_edit.getColumnIndex("Model")); 
		    // The double is turned into text, so a stored 15 becomes "15.0". That string is parsed
		    // back for the gift and then shown in the price field.
		    String MinPrice= cursor_edit.getDouble(cursor_edit.getColumnIndex("MinPrice")) + ""; 
		    String Event= cursor_edit.getString(cursor_edit.getColumnIndex("Event")); 
		    int Rank= cursor_edit.getInt(cursor_edit.getColumnIndex("Rank"));
		    String status = cursor_edit.getString(cursor_edit.getColumnIndex("Status")); 
		    String Description = cursor_edit.getString(cursor_edit.getColumnIndex("Description"));
		    String Link = cursor_edit.getString(cursor_edit.getColumnIndex("link"));
		    byte[] photo = cursor_edit.getBlob(cursor_edit.getColumnIndex("Photo")); 
		    gift.setCurrency(cursor_edit.getString(cursor_edit.getColumnIndex("Currency")));
		    cursor_edit.close();
		    //Locate the gift object with database data
		    gift.setProduct(Product);
		    gift.setBrand(Brand);
		    gift.setModel(Model);
		    gift.setDescription(Description);
		    gift.setLink(Link);
		    gift.setMinPrice(Double.parseDouble(MinPrice));
		    gift.setEvent(Event);
		    gift.setRank(Rank);
		    gift.setStatus(status);
		    gift.setPhoto(photo);
		    
		    //Show data in UI
		    holder.product_editText.setText(Product);
		    holder.brand_editText.setText(Brand);
		    holder.model_editText.setText(Model);
		    holder.description_editText.setText(Description);
		    holder.price_editText.setText(MinPrice);
		    holder.link_editText.setText(Link);
		    // A stored blob is decoded for display only when one exists; otherwise the picture
		    // view keeps its layout image.
		    if(photo!=null) {
		    	Bitmap theImage = BitmapFactory.decodeStream(new ByteArrayInputStream(photo));
		    	holder.picture.setImageBitmap(theImage);
		    }
		    
		    //Look for position in spinners
		    int event_pos=0,j;
			// If no entry matches, the event stays at position 0. The match is exact and
			// case-sensitive against the Events rows' names.
			for(j=0;j<spn_event.getCount();j++){
				// The loop does not stop at a match, so if several rows carry the same name, the
				// last one is selected.
				if(Event.equals(((Cursor) spn_event.getItemAtPosition(j)).getString(1))) event_pos=j;
			}
			int status_pos=0;
			// This mirrors the status listener's switch in reverse; a key outside the five leaves
			// position 0.
			if(gift.getStatus().equals("idea")) status_pos=0;
			if(gift.getStatus().equals("tobuy")) status_pos=1;
			if(gift.getStatus().equals("bought")) status_pos=2;
			if(gift.getStatus().equals("wrapped")) status_pos=3;
			if(gift.getStatus().equals("given")) status_pos=4;
			
			//Execute selects (this code executes setOnItemSelectedListener also)
			spn_status.setSelection(status_pos);
			spn_event.setSelection(event_pos);
			// Redraws the stars and the rank text to match the loaded rank.
			SetRank(gift.getRank());
        }
        
        //Skin management
        holder.main = (RelativeLayout) findViewById(R.id.main);
        holder.model_text=(TextView) findViewById(R.id.model_text);
        holder.brand_text=(TextView) findViewById(R.id.brand_text);
        holder.euro_text=(TextView) findViewById(R.id.euro_text);
        holder.score_text=(TextView) findViewById(R.id.score_text);
        holder.description_text=(TextView) findViewById(R.id.description_text);
        holder.link_text=(TextView) findViewById(R.id.link_text);
        //Update skin
        UpdateSkin();
	}


	/**
	 * Spinner adapter that draws each entry as a text label with an icon taken from a parallel
	 * array at the same position.
	 */
	public class MyAdapter extends ArrayAdapter<String>{

		String local_spinner_values[];
	    int local_images[];
	    int TextColor;
	    String icon_color;
	    
	    //Constructor
		public MyAdapter(Context ctx, int txtViewResourceId, String[] objects,int[] images,
						String[] spinner_values,String color,int text_color) {
			super(ctx, txtViewResourceId, objects);
			local_spinner_values=spinner_values;
			local_images=images;
			icon_color=color;
			TextColor=text_color;
		       
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		    // The open dropdown and the closed spinner both use the same row view.
		    return getCustomView(position, cnvtView, prnt);
		}
		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
		    return getCustomView(pos, cnvtView, prnt);
		}
		//Set image into an image view
		public View getCustomView(int position, View convertView, ViewGroup parent) {
		    // A new row is inflated on every call and convertView is not reused.
		    LayoutInflater inflater = (LayoutInflater) getApplicationContext()
		            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    //Base view
		    View mySpinner = inflater.inflate(R.layout.spinner_layout_mygifts, parent, false);
		    
		    //Text
		    TextView main_text = (TextView) mySpinner.findViewById(R.id.text);
		    main_text.setText(local_spinner_values[position]);
		    // TextColor holds a color resource id, so it is resolved to an actual color here.
		    main_text.setTextColor(getResources().getColor(TextColor));
		    //Main icon
		    ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.icon);
		    Drawable icon;
		    icon = getResources().getDrawable(local_images[position]);
		    //Apply color filter to the icon
		    float[] colorTransform =
		    { 
		      	      	  0, 0, 0, 0, 	  (0x00ff0000&Color.parseColor(icon_color))/65535,
		      			  0, 0, 0, 0,     (0x0000ff00&Color.parseColor(icon_color))/255, 
		      			  0, 0, 0, 0,      0x000000ff&Color.parseColor(icon_color),
		      			  0, 0, 0, 1,                                               0
		     };
		    // Each output channel is the fixed offset in the last column. For "#000000" all
		    // offsets are 0, so every pixel turns black and keeps its own alpha. mutate keeps the
		    // filter off other users of the same drawable.
		    ColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);
		    icon.mutate().setColorFilter(colorFilter);
		    left_icon.setImageDrawable(icon);
		    return mySpinner;
		}
		
	}
	    
	//Check if a string is a integer number
	public boolean isInteger( String input ){  
	       // Returns true only when parseInt succeeds: "42" gives true, while "4.2", "" and null
	       // give false, because every exception is caught.
	       boolean resul;
	       try{  
	          Integer.parseInt( input );  
	          resul = true;  
	       } catch(Exception e) { resul = false; }  
	    return resul;  
	}
	//Check if a string is a double number
	public boolean isDouble( String input ){  
	       // "12.5" and "3" give true; "", "abc" and null give false, because the parse throws and
	       // the exception is caught.
	       boolean resul;
	       try{  
	          Double.parseDouble( input );  
	          resul = true;  
	       } catch(Exception e) { resul = false; }  
	    return resul;  
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The skin is applied again whenever the screen returns, not only at creation.
		UpdateSkin();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the event cursor that the spinner adapter read from.
		event_cursor.close();
	}
	
	
	///////////////////////////////////////
	//////////////SKIN MANAGEMENT
	////////////////////////////////////////
	private void UpdateSkin(){
		// Reads the color resource ids from the skin built from the "skin" preference, which
		// defaults to 0, and paints the main layout's background.
		int BG = getResources().getColor(skin.ColorBackground);
		int TextColorM = getResources().getColor(skin.ColorTextSecondaryDark);
		holder.main.setBackgroundColor(BG);
	}
	//Popup that asks for a picture source
	private void ShowPopupSelectPicture(){
		// A cancelable dialog whose two buttons start either the gallery picker or the camera.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.popup_select_picture);
		dialog.setTitle(R.string.new_picture);
		dialog.setCancelable(true);
		//Set background
		RelativeLayout main = (RelativeLayout) dialog.findViewById(R.id.main);
		main.setBackgroundColor(getResources().getColor(skin.ColorBackground));
		
		//Gallery button pressed
		LinearLayout button1 = (LinearLayout) dialog.findViewById(R.id.Button01);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the picker starts, so it is gone when this screen
				// returns.
				dialog.dismiss();
				dispatchTakePicFromGalleryIntent();
			}
		});
		//Camera button pressed
		LinearLayout button2 = (LinearLayout) dialog.findViewById(R.id.Button02);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dispatchTakePictureIntent();
			}
		});
		//Skin
		button1.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
		button2.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
		dialog.show();	
	}
	
	
	
	///////////////////////////////////////
	//////////////PHOTO MANAGEMENT
	////////////////////////////////////////
	static final int REQUEST_IMAGE_CAPTURE = 1;
	/**
	 * These codes tell onActivityResult which picker sent the result back.
	 */
	static final int REQUEST_IMAGE_GALLERY = 2;
	/**
	 * Written by the event spinner listener and then copied into the gift as its image id.
	 */
	int event_image_id=0;
	
	//Request for camera
	//From camera
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without an app that can handle the capture intent, startActivityForResult would throw;
        // with this check the tap simply does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }
    
    //Request for gallery
  	//From Gallery
    private void dispatchTakePicFromGalleryIntent(){
    	// Lets the user choose an image from the device's shared external image store.
    	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	startActivityForResult(photoPickerIntent, REQUEST_IMAGE_GALLERY); 
    }
    //Get data from gallery or camera intent and store it in the gift
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A result is used only when the code matches and the user confirmed; a cancel leaves the
    	// gift and the picture unchanged.
    	if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK) {
    		Uri targetUri = data.getData();
    		Bitmap imageBitmap;
    		try {
    			InputStream in = getContentResolver().openInputStream(targetUri);
    			imageBitmap = BitmapFactory.decodeStream(in);
    			in.close();
    			// The full decoded image is cut down to a 128 by 128 thumbnail before it is shown
    			// or stored, which keeps the stored blob small.
    			imageBitmap =ThumbnailUtils.extractThumbnail(imageBitmap,128,128);
		    	holder.picture.setImageBitmap(imageBitmap);
    			
    			byte[] photo = null;
    		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    		//Recover image and convert to byte[]
		       	if(imageBitmap!=null){
		       		// The bitmap is stored as PNG bytes, the same form the loading code decodes
		       		// with BitmapFactory.
		       		imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);//100 is best quality;
		       	    photo = baos.toByteArray();
		       	}
		    //Set photo in gift object
		    gift.setPhoto(photo);
    		} catch (IOException e) {
    			// If opening or closing the stream fails, the picture view and the gift photo both
    			// stay as they were.
    			e.printStackTrace();
    			}
		}
        //From camera
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            // Without an output location, the camera app returns a small preview bitmap in the
            // "data" extra, and that bitmap is what gets stored.
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            holder.picture.setImageBitmap(imageBitmap);
            byte[] photo = null;
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		//Recover image and convert to byte[]
	       	if(imageBitmap!=null){
	       		imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);//100 is best quality;
	       	    photo = baos.toByteArray();
	       	}
	    //Set photo in gift object
	    gift.setPhoto(photo);
        }
    }
    
    ///////////////////////////////////////
  	//////////////STAR MANAGEMENT
  	////////////////////////////////////////
      void SetRank(int rank){
    	  //Empty and full star
    	  int image_id_star=
  		  		getResources().getIdentifier("star", "drawable", getPackageName());
    	  // The full and empty star images are found by drawable name and shared by all five
    	  // buttons.
    	  final Drawable drawable_star =
  		  		getResources().getDrawable(image_id_star);
    	  int image_id_star_empty=
    		  	getResources().getIdentifier("star_empty", "drawable", getPackageName());
    	  final Drawable drawable_star_empty =
    		  	getResources().getDrawable(image_id_star_empty);
    	  //Recovers text and sets it to rank
  	      TextView textRank = (TextView)findViewById(R.id.textRank);
    	  // The number beside the stars shows the rank as plain text, so 0 shows "0".
    	  textRank.setText(rank+"");
  		  
  		  ImageButton[] btnStar = new ImageButton[5];	
  		  String buttonID;
  		  int resID;
  		  
  		  for (int k=0;k<5;k++){
  		  	int n=k+1;
  		  	buttonID= "star" + n;
  			resID = getResources().getIdentifier(buttonID, "id", getPackageName());
  			// A star is drawn full when its number is at most the rank: rank 2 fills stars 1 and 2
  			// and empties 3 to 5, and rank 0 empties all five. The gift takes the new rank only
  			// after the redraw.
  			btnStar[k] = ((ImageButton) findViewById(resID));
  			//If completed stars are bigger or equal to selected star, draw a full star
  			if(n<=rank)btnStar[k].setImageDrawable(drawable_star);
  			//Otherwise draw empty star
  			else btnStar[k].setImageDrawable(drawable_star_empty);
  		  }
  		//Set this rank
  		gift.setRank(rank);
      }
      
		/**
		 * Holds the view references found once in onCreate, so the listeners and UpdateSkin can
		 * use them without looking them up again.
		 */
		private class ViewHolder{
			 TextView model_text;
			 TextView brand_text;
			 TextView euro_text;
			 TextView score_text;
			 TextView description_text;
			 EditText model_editText;
			 EditText brand_editText;
			 EditText price_editText;
			 EditText description_editText;
			 EditText product_editText;
			 EditText link_editText;
			 TextView product_text;
			 TextView link_text;
			 RelativeLayout main;
			 LinearLayout menu;
			 ImageView picture;
		 }   
}
