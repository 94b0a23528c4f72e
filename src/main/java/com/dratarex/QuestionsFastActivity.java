/*
 * Edits one gift-recipient profile taken from a shared static list, lets the user pick its age,
 * gender, relation and picture, and then runs an online gift search. onCreate looks up the views
 * and seeds the spinners from the profile, and each spinner listener writes its choice straight
 * back into that profile object. Next, or opening an already complete profile, saves the profile
 * to the local database and calls GoOnline. GoOnline reads the row back, builds a SELECT
 * statement, and HttpAsyncTask posts it to the server off the UI thread. ProcessResult parses the
 * JSON reply, stores a random sample of up to NumElemToStore rows as results, and hands over to
 * MyExamplesActivity.
 */
package com.dratarex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class QuestionsFastActivity extends Activity {

	/** Constants */
	private static final String TAG = "QuestionsFastActivity";
	private static final String DB_NAME = "giftITDB.sql";  
	/**
	 * Request code for the icon picker; onActivityResult reacts only to this code.
	 */
	private static final int PICK_ICON = 2;

	/**
	 * Holds the same object as the chosen entry of MyProfilesFragment.my_profiles, so every edit
	 * made here changes that list element in place.
	 */
	public static Profile profile;
	ViewHolder holder;
	DBExternal dbexternal_instance;
	/**
	 * Assigned in onCreate; supplies the stored "skin" value and the "server" base URL.
	 */
	public static SharedPreferences prefs = null;
	/**
	 * Upper limit on how many search hits are stored per search; fewer are stored when the server
	 * returns fewer.
	 */
	int NumElemToStore = 6;
	/**
	 * Concatenated into the SQL text as an exclusive upper bound on _id, so it must stay plain
	 * integer text.
	 */
	String max_id_for_training = "200";
	/**
	 * Both price bounds are concatenated into the query and later parsed with Integer.parseInt for
	 * the next screen, so they must stay integer strings.
	 */
	String price_min = "10";
	String price_max = "800";
	Skin skin;
	String profile_name;
	int User_id;
	/**
	 * Set by GoOnline before the task starts and read by POST on the background thread.
	 */
	String my_query;

	/**
	 * idtoedit is the key passed to UpdateProfile; idtoedit_vector is the index into
	 * MyProfilesFragment.my_profiles and is also handed to other screens.
	 */
	int idtoedit, idtoedit_vector;

	/**
	 * Caches the views looked up once in onCreate so listeners and UpdateSkin can reach them.
	 */
	private class ViewHolder{
		RelativeLayout main;
		TextView name_text;
		Spinner gender_spinner;
		Spinner relation_spinner;
		ImageButton image;
		LinearLayout back;
		LinearLayout next;		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_question_brief);
		// Open external app DB
		dbexternal_instance =  new DBExternal(this, DB_NAME);
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// Skin is built from the stored "skin" number, 0 when none is saved; UpdateSkin reads its
		// background colour.
		skin = new Skin(prefs.getInt("skin", 0));
		
		holder = new ViewHolder();
		holder.back = (LinearLayout)findViewById(R.id.back);	
		holder.next = (LinearLayout)findViewById(R.id.next);	
		holder.image = (ImageButton)findViewById(R.id.image);	

		// The launching intent must carry these four extras; they select the profile and are
		// passed on to the results screen.
		Bundle extras = getIntent().getExtras(); 
		idtoedit = extras.getInt("idtoedit");
		idtoedit_vector = extras.getInt("idtoedit_vector");
		profile_name = extras.getString("profile_name");
		User_id = extras.getInt("User_id");

		// Must run before any listener below fires, since all of them write into profile.
		profile = MyProfilesFragment.my_profiles.get(idtoedit_vector);

		final String Name = profile.getName();
		String Age = "" +  profile.getAge();
		final String Gender = profile.getGender();
		int gift_relation = profile.getRelation();
		// Index 0 is the prompt and the other positions are stored as the relation number, so
		// their order has meaning for the query's "Relation <=" filter.
		final ArrayList<String> relation_items_m = new ArrayList<String>();
		relation_items_m.add(getResources().getString(R.string.relation));
		relation_items_m.add(getResources().getString(R.string.family));
		relation_items_m.add(getResources().getString(R.string.friend));
		relation_items_m.add(getResources().getString(R.string.colleague));
		relation_items_m.add(getResources().getString(R.string.boyfriend));
		relation_items_m.add(getResources().getString(R.string.husband));
		final ArrayAdapter<String> adapter_relation;
		adapter_relation = new ArrayAdapter<String>(this, R.layout.spinner_layout_top, relation_items_m);
		adapter_relation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		holder.relation_spinner = (Spinner)findViewById(R.id.relation_spinner);
		holder.relation_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				// Child 0 is the view showing the current choice; it can be absent before the
				// spinner is laid out, hence the check.
				if(parentView.getChildAt(0)!=null){
					((TextView) parentView.getChildAt(0)).setMaxLines(1);
					if(position==0){
						((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.pink_dark));
					}
					else{
						((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
					}
				}

				// Position is stored as is: 0 means the prompt is still showing, e.g. "Friend" at
				// position 2 stores relation 2.
				profile.setRelation(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		holder.gender_spinner = (Spinner)findViewById(R.id.gender_spinner);
		ArrayAdapter<CharSequence> adapter_gender;
		// Positions 0, 1 and 2 of this array map to "-", "M" and "F" in the switch below.
		adapter_gender = ArrayAdapter.createFromResource(this,R.array.gender_array,R.layout.spinner_layout_top);
		adapter_gender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.gender_spinner.setAdapter(adapter_gender);

		holder.gender_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Prompt position is drawn in pink and real choices in black, as in the other
				// spinners.
				if(position==0){
					((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.pink_dark));
				}
				else{
					((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
				}
				((TextView) parentView.getChildAt(0)).setMaxLines(1);

				switch(position){
				case 0:
					profile.setGender("-");
					break;

				case 1:
					profile.setGender("M");
					// Rebuilds the relation list with male or female wording; both lists have six
					// entries, so a stored relation index stays valid.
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

				// setAdapter resets the selection, so the current position is read first and
				// restored; e.g. "Friend" at 2 stays at 2 after switching gender.
				int aux = holder.relation_spinner.getSelectedItemPosition();
				holder.relation_spinner.setAdapter(adapter_relation);
				holder.relation_spinner.setSelection(aux);


			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		holder.gender_spinner.setSelection(0);
		
		holder.name_text = (TextView)findViewById(R.id.name_text);
		
		// 101 entries: index 0 is the prompt and index k shows age k-1, giving ages 0 to 99.
		String[] age_array = new String[101];

		age_array[0] = getResources().getString(R.string.age);
		for(int k=1; k<age_array.length; k++){
			age_array[k]= ""+(k-1);
		}
		ArrayAdapter<String> adapter_age = new ArrayAdapter<String>(this, R.layout.spinner_layout_top,age_array);
		adapter_age.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner SpinnerAge = (Spinner)findViewById(R.id.spn_age);
		SpinnerAge.setAdapter(adapter_age);
		SpinnerAge.setOnItemSelectedListener(new OnItemSelectedListener() {			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {

				if(parentView.getChildAt(0)!=null){
					if(pos==0){
						((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.pink_dark));
					}
					else{
						((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
					}
				}

				// Position to age: position 26 stores 25, and the prompt at 0 stores -1, the "age
				// not set" value Next checks for.
				profile.setAge(pos-1);


			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Set picture
		holder.image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The picker receives the current image and photo path; its answer arrives in
				// onActivityResult under PICK_ICON.
				Intent photoPickerIconIntent = new Intent(getApplicationContext(),PickerIconActivity.class);
		        photoPickerIconIntent.putExtra("image_path", profile.getImage());
		        photoPickerIconIntent.putExtra("photo_path", profile.getPhotoPath());
		        startActivityForResult(photoPickerIconIntent, PICK_ICON);
			}
			
		});
		
		// Back callback
		holder.back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BackCallBack();
			}
		});

		// Next callback
		holder.next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Check if age is set
				if(profile.getAge()==-1){
					// Give alert
					final Dialog dialog = new Dialog(QuestionsFastActivity.this);
					dialog.setContentView(R.layout.dialog);
					dialog.setTitle(R.string.age_not_set);
					dialog.setCancelable(true);

					TextView text = (TextView) dialog.findViewById(R.id.TextView01);
					text.setText(R.string.give_age);

					// The shared dialog layout has three buttons; only Button03 is shown as OK and
					// the other two are hidden.
					Button buttonOK = (Button) dialog.findViewById(R.id.Button03);
					buttonOK.setText("OK");
					buttonOK.setVisibility(View.VISIBLE);
					buttonOK.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {					
							dialog.dismiss();
						}
					});

					Button button1 = (Button) dialog.findViewById(R.id.Button01);
					button1.setVisibility(View.GONE);
					Button button2 = (Button) dialog.findViewById(R.id.Button02);
					button2.setVisibility(View.GONE);

					dialog.show();
				}
				else{
					// Save profile data in DB
					dbexternal_instance.UpdateProfile(profile, idtoedit);
					GoOnline();
				}
			}
		});
		// Needed by UpdateSkin, which runs at the end of onCreate and in onResume.
		holder.main = (RelativeLayout)findViewById(R.id.main);

		holder.name_text = (TextView)findViewById(R.id.name_text);
		holder.name_text.setText(Name);

		// Initialize Age
		if(profile.getAge()<0){
		}
		else{
			// Inverse of the listener's pos-1 mapping: age 25 selects position 26; a negative age
			// leaves the prompt showing.
			SpinnerAge.setSelection(profile.getAge()+1);
		}

		// Initialize Gender
		holder.gender_spinner.setSelection(0);
		// Both long and short gender forms are recognised; when the listener runs for this
		// selection it writes "M" or "F" back into the profile.
		if(Gender.equals("Male") || Gender.equals("M")){
			holder.gender_spinner.setSelection(1);
		}
		if(Gender.equals("Female") || Gender.equals("F")){
			holder.gender_spinner.setSelection(2);
		}
		
		// Initialize gift relation
		holder.relation_spinner.setSelection(gift_relation);
		
		// Set the image
		// Set photo
		String photoPath = profile.getImage();
		if(photoPath.toLowerCase().contains("drawable")){
			// The last path segment is taken as the drawable name and resolved with getIdentifier
			// within this package.
			String PhotoName = photoPath.substring(photoPath.lastIndexOf(File.separator)+1);
			int image_id = getResources().getIdentifier(PhotoName , "drawable", getPackageName());
			Drawable drawable = getResources().getDrawable(image_id);
			holder.image.setImageDrawable(drawable);  
		} else {
			try {
				Uri myUri = Uri.parse(photoPath);
				InputStream imageStream = getContentResolver().openInputStream(myUri);
				// Decodes the full image and scales it to a 128 by 128 thumbnail for the button.
				Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(imageStream), 128, 128);
				imageStream.close();
				holder.image.setImageBitmap(ThumbImage); 					
			} catch (IOException e) {
				// On a read failure the button keeps whatever image the layout gave it.
				e.printStackTrace();
			}
		}
		
		// Fill the relation list for the profile's gender
		if(profile.getGender().equals("F")){
			// Any gender other than "F", including "-", gets the male wording here.
			adapter_relation.clear();
			adapter_relation.add(getResources().getString(R.string.relation));
			adapter_relation.add(getResources().getString(R.string.family));
			adapter_relation.add(getResources().getString(R.string.friend));
			adapter_relation.add(getResources().getString(R.string.colleague));
			adapter_relation.add(getResources().getString(R.string.girlfriend));
			adapter_relation.add(getResources().getString(R.string.wife));
		}
		else{
			adapter_relation.clear();
			adapter_relation.add(getResources().getString(R.string.relation));
			adapter_relation.add(getResources().getString(R.string.family));
			adapter_relation.add(getResources().getString(R.string.friend));
			adapter_relation.add(getResources().getString(R.string.colleague));
			adapter_relation.add(getResources().getString(R.string.boyfriend));
			adapter_relation.add(getResources().getString(R.string.husband));
		}

		// Same read-then-restore step as in the gender listener, so the relation chosen above
		// survives the new adapter.
		int aux = holder.relation_spinner.getSelectedItemPosition();
		holder.relation_spinner.setAdapter(adapter_relation);
		holder.relation_spinner.setSelection(aux);

		UpdateSkin();
		
		// Search online right away if the profile is complete
		if(profile.getAge()>0 && !profile.getGender().equals("") && profile.getRelation()>0){
			GoOnline();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the skin background each time the activity comes back to the front.
		UpdateSkin();
	}

	private void UpdateSkin(){
		int BG = getResources().getColor(skin.ColorBackground);
		holder.main.setBackgroundColor(BG);
	}

	@Override
	public void onBackPressed(){
		BackCallBack();
	}

	private void BackCallBack(){
		// Leaves without saving only for a blank profile: no age, idtoedit -1 and empty name; any
		// other case saves first.
		if(profile.getAge()==-1
				&& idtoedit==-1
				&& "".equals(profile.getName())){
			finish();
		}
		else{
			dbexternal_instance.UpdateProfile(profile, idtoedit);

			// Tell the initial screen to show the right user
			FindGiftFragment.current_user_pos = idtoedit_vector;
			// Stores the position one higher than the list index, e.g. list index 3 gives 4, while
			// FindGiftFragment gets the index itself.
			MyGiftsFragment.current_user_pos = idtoedit_vector+1;
			finish();
		}
	}

	// Check if the input is an interger
	public boolean isInteger(String input)
	{
		// Any exception, including a null input, yields false; used to guard the age parse in
		// SmartQueryToSend.
		try                                         
		{
			Integer.parseInt( input );
			return true;
		}
		catch( Exception e )
		{
			return false;
		}
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the icon picker is handled, and a null intent leaves the current picture unchanged.
		if (requestCode == PICK_ICON) {
			if (data!=null) {
				String photoPath = data.getStringExtra("result");				
				// The new image lives only in the in-memory profile until UpdateProfile saves it
				// on Next or Back.
				profile.setImage(photoPath);
				if(photoPath.toLowerCase().contains("drawable")){
					String PhotoName = photoPath.substring(photoPath.lastIndexOf(File.separator)+1);
					int image_id = getResources().getIdentifier(PhotoName , "drawable", getPackageName());
					Drawable drawable = getResources().getDrawable(image_id);
					holder.image.setImageDrawable(drawable); 
					
				}
				else{
					try {
						Uri myUri = Uri.parse(photoPath);
						InputStream imageStream = getContentResolver().openInputStream(myUri);
						Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(imageStream), 128, 128);
						imageStream.close();
						holder.image.setImageBitmap(ThumbImage); 					
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}			
		super.onActivityResult(requestCode,resultCode, data);
	}


	/****************************************************************************
	 * ONLINE RESULTS - OK
	 */

	public String SmartQueryToSend(Cursor cursor_profile){
		// The cursor must sit on a row whose columns follow ColumnsProfile in GoOnline, because
		// age and gender are read by position 8 and 9.
		String excluding_list = cursor_profile.getString(cursor_profile.getColumnIndex("Excludinglist"));

		// Gender and age
		int Relation = cursor_profile.getInt(cursor_profile.getColumnIndex("Relation"));
		String Relation_s = ""+Relation;
		// Position 8 is "Age" and position 9 is "Gender" in the column list GoOnline queries.
		String age = cursor_profile.getString(8);

		int age_int = 0;
		if(isInteger(age))
			age_int =Integer.parseInt(age);

		// An unset age of -1 is searched as 25; text that is not an integer leaves age_int at 0
		// and goes into the SQL unchanged.
		if(age_int==-1)
			age="25";

		String no_gender=null;
		String gender = cursor_profile.getString(9);
		// Excludes gifts marked for the other gender: "F" filters out "M", and every other value,
		// "-" included, filters out "F".
		if(gender.equals("F")){
			no_gender="M";
		}
		else{
			no_gender="F";
		}

		String where_exclude = "";
		// The stored exclusion list is pasted as is into NOT IN, so it must be comma-separated
		// ids.
		if(!(excluding_list==null)){
			where_exclude = " AND "+"_id NOT IN ("+excluding_list+")";
		}		

		// Example for age 30, relation 2 and no exclusion list: "MinRange <= 30 AND MaxAge >= 30
		// AND Gender != 'F' AND MinPrice >= 10 AND MinPrice <= 800 AND Product != '' AND Relation
		// <= 2 AND _id < 200 AND _id > 1 AND image != ''".
		String whereClause = 
				"MinRange"+" <= "+age+" AND ";
		whereClause = whereClause + "MaxAge"+" >= "+age+" AND ";	
		whereClause = whereClause + "Gender"+" != '"+no_gender+"' AND ";	
		whereClause = whereClause + "MinPrice"+" >= "+price_min+" AND ";	
				whereClause = whereClause + "MinPrice <= "+price_max+" AND ";		
		whereClause = whereClause + "Product"+" != '' " +  where_exclude 
				+ " AND "+"Relation <= "+Relation_s
				+ " AND _id < "+max_id_for_training+" AND _id > 1" + " AND image != ''";

		// The selected columns are the keys ProcessResult later reads from each JSON object.
		return "SELECT Product,MinPrice,Description,_id,link,image,Currency,Tech,Freak,Classic,Adventure,Romantic,Sport,Culture,SportTag,HobbyTag,Drink FROM GiftsTable WHERE " + whereClause;
	}

	/****************************************************************************
	 * Online methods
	 */

	public void GoOnline(){
		// delete all olf results in external database
		dbexternal_instance.deleteResults();
		
		// Extract data from profile
		String[] ColumnsProfile = new String[]{
				"_id","Sport","Culture","Adventure","Romantic","Tech","Freak","Classic",
				"Age","Gender",
				"Hobbies","Sports","Drink","Excludinglist","Relation"};
		// The profile row is found by name rather than id, so it must already be saved under
		// profile_name.
		String whereClauseP = "Name=?";
		String[] whereArgsP = new String[] { 	profile_name };
		Cursor cursor_profile = dbexternal_instance.getDb().query("MyProfiles", ColumnsProfile, whereClauseP, whereArgsP, null, null, null);		
		cursor_profile.moveToFirst();
		// my_query must be set before the task starts, because POST reads the field from the
		// background thread.
		this.my_query = SmartQueryToSend(cursor_profile);
		cursor_profile.close();

		// Connect to server to send query and receive examples
		if (Utils.isConnected(this)) {
			// The server base comes from the "server" preference with a fixed default, and
			// "/search.php" is appended.
			new HttpAsyncTask().execute(prefs.getString("server", "http://203.0.113.10") + "/search.php");
		} else {
			final Dialog dialog = new Dialog(QuestionsFastActivity.this);
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle(R.string.not_connected);
			dialog.setCancelable(true);

			RelativeLayout main = (RelativeLayout) dialog.findViewById(R.id.main);
			// The offline dialog takes its colours from MenuPagerActivity.skin, not from this
			// activity's skin field.
			main.setBackgroundColor(getResources().getColor(MenuPagerActivity.skin.ColorBackground));
			TextView text = (TextView) dialog.findViewById(R.id.TextView01);
			text.setTextColor(getResources().getColor(MenuPagerActivity.skin.ColorTextMain));
			text.setText(R.string.connect);
			Button buttonOK = (Button) dialog.findViewById(R.id.Button03);
			buttonOK.setText("OK");
			buttonOK.setVisibility(View.VISIBLE);
			buttonOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonOK.setBackgroundResource(MenuPagerActivity.skin.drawable_selectable_button_id);
			
			Button button1 = (Button) dialog.findViewById(R.id.Button01);
			button1.setVisibility(View.GONE);
			Button button2 = (Button) dialog.findViewById(R.id.Button02);
			button2.setVisibility(View.GONE);
			dialog.show();
		}
	}

	/**
	 * Shows a progress dialog, runs POST in the background, and passes the body to ProcessResult
	 * on the UI thread.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Cleared on cancel; it is checked only once, before POST starts.
		 */
		private volatile boolean running = true;
		ProgressDialog progressDialog = new  ProgressDialog(QuestionsFastActivity.this,R.style.CustomDialog);

		public HttpAsyncTask() {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			String Searching = getResources().getString(R.string.searching_examples);
			progressDialog.setMessage(Searching);
			progressDialog.setCancelable(false);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		@Override
		protected void onCancelled(){
			running = false;
		}

		@Override  
		protected void onPreExecute() {
			// The dialog starts non-cancelable; after 4 seconds a helper thread makes it
			// cancelable and links cancelling it to cancel(true).
			progressDialog.show();
			// Allow cancelling the dialog after a few seconds
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(4000);
						progressDialog.setCancelable(true);
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Once cancelled, AsyncTask calls onCancelled instead of
								// onPostExecute, so ProcessResult is never reached.
								cancel(true);
							}
						});
					} catch (Exception e) {
					}
				}
			}).start();

		}

		@Override
		protected String doInBackground(String... urls) { 
			String ResultStr = "";
			if(running){
				// POST returns the response body, or null when the request throws.
				ResultStr = QuestionsFastActivity.this.POST(urls[0]);
			}
			return ResultStr; // result of thread
		}

		@Override
		protected void onPostExecute(String result) { 
			// ProcessResult may start the next screen and finish this activity before the dialog
			// is dismissed.
			ProcessResult(result);
			holder.next.setClickable(true);
			progressDialog.dismiss();
		}
	}

	private void ProcessResult(String result){

		// null means the request failed: show a toast and stay. Any other reply leads on to the
		// results screen, even when parsing stops early.
		if (result != null){
			int NumElemFound=0;
			int IdNumber = 0;

			try{
				// Every element must be an object holding all the keys read below; a missing key
				// or a non-array body throws JSONException, which is caught with nothing stored.
				JSONArray jArray = new JSONArray(result);
				String[] Product_vector = new String[jArray.length()];
				String[] Price_vector = new String[jArray.length()];		
				String[] Currency_vector = new String[jArray.length()];	
				String[] Description_vector = new String[jArray.length()];
				String[] Id_vector = new String[jArray.length()];
				String[] Link_vector = new String[jArray.length()];
				String[] Picture_vector = new String[jArray.length()];	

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
				for(int i=0; i<jArray.length(); i++){
					JSONObject json_data = jArray.getJSONObject(i);
					Product_vector[i] = json_data.getString("Product");
					Price_vector[i] = json_data.getString("MinPrice");
					Currency_vector[i] = json_data.getString("Currency");					
					Description_vector[i] = json_data.getString("Description");
					Id_vector[i] = json_data.getString("_id");
					Link_vector[i] = json_data.getString("link");
					Picture_vector[i] = json_data.getString("image");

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

				// Get number of elements found
				NumElemFound = jArray.length();

				// Check if less elements found than the number to store
				int NumElemToStoreAux = NumElemToStore;
				// Caps the count: e.g. 15 hits store 6, and 4 hits store all 4.
				if(NumElemFound<NumElemToStoreAux){
					NumElemToStoreAux = NumElemFound;
				}

				/* Random machine */
				ArrayList<Integer> vaux = new ArrayList<Integer>(NumElemToStoreAux);
				// All indices 0 to NumElemFound-1 are shuffled and the first NumElemToStoreAux are
				// taken, giving a random sample with no repeats.
				for(int i=0; i<NumElemFound; i++){
					vaux.add(i);
				}
				Collections.shuffle(vaux);

				/*****
				 *  STORE NumElemToStoreAux random elements in the results DB
				 */
				for(int num=1; num<=NumElemToStoreAux; num++){

					// Pick the next shuffled index
					IdNumber = vaux.get(num-1);

					// If is not in the vector bounds
					if(!(IdNumber>=0 && IdNumber<NumElemFound))
						continue;

					// Get elements
					String Prod = Product_vector[IdNumber];
					String Price = Price_vector[IdNumber];
					String Currency = Currency_vector[IdNumber];
					String Description = Description_vector[IdNumber];
					// The id and the score fields must be integer text; a NumberFormatException
					// ends the loop, keeping rows already inserted.
					int Giftid = Integer.parseInt(Id_vector[IdNumber]);
					String Link = Link_vector[IdNumber];
					String pictureURL = Picture_vector[IdNumber];
					String sport_tag = SportTag_vector[IdNumber];
					String hobby_tag = HobbyTag_vector[IdNumber];
					
					int tech = Integer.parseInt(Tech_vector[IdNumber]);
					int freak = Integer.parseInt(Freak_vector[IdNumber]);
					int romantic = Integer.parseInt(Romantic_vector[IdNumber]);
					int culture = Integer.parseInt(Culture_vector[IdNumber]);
					int sport = Integer.parseInt(Sport_vector[IdNumber]);
					int adventure = Integer.parseInt(Adventure_vector[IdNumber]);
					int classic = Integer.parseInt(Classic_vector[IdNumber]);	
					int drink = Integer.parseInt(Drink_vector[IdNumber]);

					// Set current date
					Calendar cal = Calendar.getInstance();	

					// Calendar.MONTH counts from 0, so 1 is added; every stored result is stamped
					// with today's date.
					int date_month =cal.get(Calendar.MONTH)+1;
					int date_day = cal.get(Calendar.DAY_OF_MONTH);
					int date_year = cal.get(Calendar.YEAR);
					
					// Set event and image values
					int event_image_id = R.drawable.birthday;

					// Store the elements just found store in the result database
					Double PriceToStore = 0.0;
					// A price that is not a number is stored as 0.0.
					if(Utils.isDouble(Price))
						PriceToStore=Double.parseDouble(Price);

					dbexternal_instance.InsertResultLong(
							Prod, PriceToStore, 
							User_id, event_image_id, 
							date_day, date_month, date_year, 
							Description,
							Giftid,
							Link,
							pictureURL,
							Currency,
							tech,freak,
							romantic,culture,
							adventure,sport,
							classic,drink,
							hobby_tag, sport_tag);
				}				
			}
			catch(JSONException e){
			}
			catch (ParseException e) {
				e.printStackTrace();
			}			
			catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			// The request failed: stay and let the user try again
			Toast.makeText(this, R.string.connect, Toast.LENGTH_SHORT).show();
			return;
		}

		// GO to Examples NEXT
		// Pass arguments through the Intent
		Bundle mBundle = new Bundle();

		// The bundle gives MyExamplesActivity the profile name, the price range as ints, both
		// profile indices and the user id.
		mBundle.putString("profile_name",profile_name);

		// Price range
		int price_min_int = Integer.parseInt(price_min);
		mBundle.putInt("min_price", price_min_int);
		int price_max_int = Integer.parseInt(price_max);
		mBundle.putInt("max_price", price_max_int);

		// idtoedit
		mBundle.putInt("idtoedit", idtoedit);
		mBundle.putInt("idtoedit_vector", idtoedit_vector);
		
		// User id
		mBundle.putInt("User_id",User_id);	

		// Go to MyExamples
		Intent MyExamplesScreen = new Intent(this, MyExamplesActivity.class);

		// Destroy activity.
		MyExamplesScreen.putExtras(mBundle);
		// CLEAR_TOP together with finish() removes this screen from the back stack.
		MyExamplesScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(MyExamplesScreen);
		finish();
	}

	// Convert InputStream to String
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
		// Joins the lines with no separator between them; the stream is closed in finally even
		// when reading fails.
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		try {
			while((line = bufferedReader.readLine()) != null)
				result += line;
		} finally {
			inputStream.close();
		}
		return result;
	}

	// Connect to server and get the result in JSON format
	public String POST(String url){
		// Returns the response body, "Did not work!" when the entity has no content, or null on
		// any exception. ProcessResult treats only null as a failure.
		InputStream inputStream = null;
		String result = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("query", my_query));

		try {
			// create HttpClient and use just created nameValuePairs
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			// Sends my_query as a single form-encoded "query" field.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// make POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity httpEntity = httpResponse.getEntity(); // message that was returned is retrieved and prepared for reading

			// receive a response body
			inputStream = httpEntity.getContent();

			// convert inputStream to string
			if(inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";
		} catch (Exception e) { result = null; }

		return result;
	}
}
