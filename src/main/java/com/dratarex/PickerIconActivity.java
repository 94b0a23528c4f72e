/*
 * Lets the user choose a profile picture from 36 built-in icons, the gallery, or the default photo
 * passed in as photo_path. Every choice updates image_path and the preview, and Done returns
 * image_path as the result extra with RESULT_OK. SetPhoto and the profiles adapter both treat a
 * path containing drawable as a resource reference and anything else as a URI. The background
 * colour follows the skin value stored under skin in shared preferences.
 */
package com.dratarex;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PickerIconActivity extends Activity
{
	ViewHolder holder;
	
	static final int REQUEST_IMAGE_CAPTURE = 1;
	
	public static SharedPreferences prefs=null;
	String TAG="PickerIconActivity";
	/**
	 * The current choice; starts from the image_path extra and is overwritten by icon, default and
	 * gallery picks.
	 */
	String image_path;
	
	public Intent returnIntent=new Intent();
	Skin skin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icon_selection);
		
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		
		 holder=new ViewHolder();

		 skin=new Skin(prefs.getInt("skin",0));
		 
		 holder.picture =(ImageView) findViewById(R.id.picture);
		 
		 Intent myIntent = getIntent();
		 Bundle extras = myIntent.getExtras();
		
		// The launching intent must carry extras; getExtras returns null otherwise.
		image_path=extras.getString("image_path");
		
		String photoPath=extras.getString("photo_path");
		
		
		
		
			// Layout IDs button1 to button36 fill holder.button[0] to [35]; each button's tag must
			// be the String name of its drawable.
			for(int i=0;i<36;i++)
			{
				int buttonNumber=i+1;
				String buttonID="button"+buttonNumber;
			 
	         int resID=getResources().getIdentifier(buttonID,"id",getPackageName());
	         holder.button[i] = (ImageButton) findViewById(resID);
	         
	         final String drawableName = (String) holder.button[i].getTag();
	         
			 holder.button[i].setOnClickListener(new View.OnClickListener() 
			  {
				 public void onClick(View v) 
				 {	
					// Clearing every selection first leaves only the tapped button marked as
					// selected.
					ResetBackgrounds();
					v.setSelected(true);
					 
					image_path="android.resource://" + getPackageName()+ "/drawable/" + drawableName; 
					
					int id=getResources().getIdentifier(drawableName, "drawable", getPackageName());	
					Drawable d= getResources().getDrawable(id);
					holder.picture.setImageDrawable(d);
	    		 }
		       });
			}
		
		
		holder.insert_new=(LinearLayout) findViewById(R.id.insert_new);
		holder.insert_new.setOnClickListener(new View.OnClickListener() 
		  {
			 public void onClick(View v) 
			 {	
				 dispatchTakePicFromGalleryIntent();
			 }
		  }); 
		
		
		holder.done=(LinearLayout) findViewById(R.id.done);
		holder.done.setOnClickListener(new View.OnClickListener() 
		  {
			 public void onClick(View v) 
			 {
				 returnIntent.putExtra("result",image_path);
				 setResult(RESULT_OK,returnIntent);     
				 
				 finish();
			 }
		  });
		
		
		
		holder.insert_default=(LinearLayout) findViewById(R.id.insert_default);
		holder.insert_default.setOnClickListener(new View.OnClickListener() 
		  {
			 public void onClick(View v) 
			 {
				ResetBackgrounds();
				
				// Reverts to the photo_path extra passed in by the caller.
				image_path=photoPath;
				SetPhoto(photoPath);
				
			 }
		  });
		
		
		
		SetPhoto(image_path);
		
		holder.main=(RelativeLayout) findViewById(R.id.main);
		
		// Must run after holder.main is assigned just above, as UpdateSkin uses it.
		UpdateSkin();
		
		
	} 
	
	
	void SetPhoto(String photoPath)
	{
		
		if(photoPath.toLowerCase().contains("drawable")==true)
	  	{
	  		String photoName= photoPath.substring(photoPath.lastIndexOf(File.separator)+1);
	  		int image_id= getResources().getIdentifier(photoName, "drawable", getPackageName());	
	  		Drawable drawable= getResources().getDrawable(image_id);
	  		holder.picture.setImageDrawable(drawable);	
	  	}
	  	else
	  	{
	  		 // Non-resource paths are decoded at full size; on failure the preview keeps its
	  		 // previous image.
	  		 try 
		  		{
		  			Uri myUri=Uri.parse(photoPath); 
		  			InputStream in = getContentResolver().openInputStream(myUri);
		  			Bitmap imageBitmap = BitmapFactory.decodeStream(in);
		  			in.close();
		  			holder.picture.setImageBitmap(imageBitmap);
		  		} 
		  		catch (IOException e) {
		  			e.printStackTrace();
		  		}
	   	}
		
	}
	
	private void UpdateSkin()
	{
		int BG=getResources().getColor(skin.ColorBackground);
		holder.main.setBackgroundColor(BG); 
		
	}
		
	
	void ResetBackgrounds()
	{
		for(int i=0;i<36;i++)
		{
			int buttonNumber=i+1;
			String buttonID="button"+buttonNumber;
		 
         int resID=getResources().getIdentifier(buttonID,"id",getPackageName());
         holder.button[i] = (ImageButton) findViewById(resID);

         holder.button[i].setSelected(false);
		}
		
		// insert_default must already be set, which onCreate does before any click can arrive.
		holder.insert_default.setSelected(false);
	}
	
	
	private void dispatchTakePicFromGalleryIntent() 
	{
		Intent intent = new Intent(Intent.ACTION_PICK,
	    		android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
	}
	
	 static final int REQUEST_IMAGE_GALLERY= 2;
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
		 // Other request codes and cancelled picks leave the selection untouched.
		 if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK)
		 {
			 Uri myUri=data.getData();
			 // The path is stored before decoding, so a failed decode still keeps the gallery URI
			 // as the result.
			 image_path=myUri.toString();
			try {
				
				InputStream in = getContentResolver().openInputStream(myUri);
				// The 128x128 thumbnail only feeds the preview; the result is the full image URI.
				Bitmap thumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(in),
						128, 128);
				in.close();
				
				holder.picture.setImageBitmap(thumbImage);
			} catch (IOException e) {
				e.printStackTrace();
			}
	     } 	 
     } 
	
	/**
	 * Reads the image's _ID from the first row for the given URI, then asks MediaStore for its
	 * mini thumbnail file path; returns an empty string when no thumbnail row exists.
	 */
	public String getThumbnailPath(Uri uri) 
	{
		String proj[] = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
		CursorLoader cursorLoader = new CursorLoader(this, uri, proj, null, null, null);
		// loadInBackground runs the query synchronously on the calling thread.
		Cursor cursor = cursorLoader.loadInBackground();

		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		cursor.moveToFirst();

		long imageId = cursor.getLong(column_index);
		cursor.close();

		// Get thumbnail path
		String thumbnailPath = ""; // the image thumbnail path 
		cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(getContentResolver(), 
				imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
		
		if (cursor != null && cursor.getCount() > 0)
		{cursor.moveToFirst();  
		thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));	
		cursor.close();}
		else if (cursor != null) cursor.close();
		
		return(thumbnailPath);
	}
	
	private class ViewHolder {
		
		LinearLayout insert_new;
		LinearLayout done;
		LinearLayout insert_default;
		RelativeLayout main;
		
		ImageView picture;
		ImageButton[] button = new ImageButton[36];
	}
	

}
