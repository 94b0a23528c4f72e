/*
 * Binds each cursor row of profile data to an inflated entry_profiles row. newView builds the row
 * once and keeps its child views in a ViewHolder stored as the view tag. bindView reuses that
 * holder to fill name, age, birthday, gift count and picture from the Image, Name, Age,
 * BirthdayMonth, BirthdayDay and Numgifts columns. A picture comes either from a drawable resource
 * or through loadBitmap, which uses a bitmap cache held in MenuPagerActivity. For a
 * MyProfilesFragment the edit icon calls back into that fragment; otherwise the icon is hidden.
 */
package com.dratarex;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MyProfilesCursorAdapter extends android.support.v4.widget.SimpleCursorAdapter
{
	/**
	 * Set only when the constructor receives a MyProfilesFragment; bindView casts it back only
	 * while MyProfilesFlag is true.
	 */
	Object MyFrag;
	/**
	 * Read by cursor position in bindView, so it needs at least one entry per cursor row.
	 */
	List<Model> list_for_iconshow;
	String TAG="MyProfilesCursorAdapter";
	Skin skin;
	Context my_context;
	
	boolean MyProfilesFlag=false;
	
	public MyProfilesCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flag, List<Model> list_in,Object f)
	{
		super(context, layout, c, from, to, flag);
		list_for_iconshow=list_in;
		
		if(f instanceof MyProfilesFragment)
		  { 
			MyFrag=f;
			MyProfilesFlag=true;
			
			skin=MenuPagerActivity.skin;
		  }
		else
		{			
			skin=InitialContactListFragment.skin;
		}
			
		
		my_context=context;

	}

	/**
	 * Looks up the cache by the original path but stores the 100x100 thumbnail under it, so later
	 * hits skip decoding. If the file is missing, the view is cleared.
	 */
	public void loadBitmap(String photoPath, ImageView imageView) 
	{	
		Bitmap bitmap=MenuPagerActivity.getBitmapFromMemCache(photoPath);
		if (bitmap!=null) 	 
			imageView.setImageBitmap(bitmap);
		else  
	      { 
			 try
			 {
				 Uri myUri=Uri.parse(photoPath); 
				 InputStream in = my_context.getContentResolver().openInputStream(myUri);
				 Bitmap imageBitmap = BitmapFactory.decodeStream(in);
				 in.close();
				 
				 // extractThumbnail scales and centre-crops to exactly 100x100, so each cached
				 // entry is small whatever the source size.
				 Bitmap photo=ThumbnailUtils.extractThumbnail(imageBitmap, 100, 100);
		         imageView.setImageBitmap(photo);
		         
		         MenuPagerActivity.addBitmapToMemoryCache(photoPath,photo);
		         
			 }catch(IOException e)
			    {   Log.e(TAG,"Failed getting bitmap file "+e); 
				    imageView.setImageDrawable(null);
				    e.printStackTrace(); 
		        }
			 
	      }
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list attaches the returned row itself; parent supplies
		// only layout parameters.
		ViewGroup entry = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.entry_profiles, parent, false);

		ViewHolder holder=new ViewHolder();
        
		holder.text_name = (TextView) entry.findViewById(R.id.name_entry);

		holder.text_age = (TextView) entry.findViewById(R.id.age_entry);
		
		holder.text_month = (TextView) entry.findViewById(R.id.month_entry);

		holder.text_day = (TextView) entry.findViewById(R.id.day_entry); 
		
		holder.num_gifts = (TextView) entry.findViewById(R.id.numgifts);
		
		holder.subname_entry=(TextView) entry.findViewById(R.id.subname_entry);
		
		holder.age_text=(TextView) entry.findViewById(R.id.age_text);
		
		holder.barra=(TextView) entry.findViewById(R.id.barra);
		
		holder.icon = (ImageView) entry.findViewById(R.id.icon); 
		 
		holder.frame= (ImageView) entry.findViewById(R.id.frame); 
		 
		holder.icon_unfinished = (ImageView) entry.findViewById(R.id.icon_unfinished);
		
		holder.icon_edit = (ImageView) entry.findViewById(R.id.icon_edit);
		
		entry.setTag(holder);
		
		return entry;
	} 

	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		final ViewHolder holder = (ViewHolder) view.getTag();
		
		// Captured as final so the edit listener opens the row bound here, not the row the cursor
		// points at when clicked.
		final int position = cursor.getPosition();
		
		
		 // Image must be non-null, since toLowerCase is called on it right away.
		 String image_path=cursor.getString(cursor.getColumnIndex("Image"));

		 // Built-in icons are stored as drawable resource paths, photos as content URIs
		 if(image_path.toLowerCase().contains("drawable")==true)
		 { String photoName = image_path.substring(image_path.lastIndexOf(File.separator) + 1);
		 
		   int image_id = context.getResources().getIdentifier(photoName, "drawable", context.getPackageName());       
		   Drawable drawable = context.getResources().getDrawable(image_id);
		   holder.icon.setImageDrawable(drawable); 
		 }
		else
		 loadBitmap(image_path,holder.icon);
		
		if(MyProfilesFlag==true)
		{ 
		  // A new listener is set on every bind so a recycled row never keeps the position of its
		  // earlier row.
		  holder.icon_edit.setOnClickListener(new View.OnClickListener() 
		  {
			 public void onClick(View v) 
			 {
				 	((MyProfilesFragment) MyFrag).ShowPopupProfileDetails(position);
			 }
	
		   });
		}
		else
		{
			// INVISIBLE rather than GONE keeps the icon's space, so rows line up in both modes.
			holder.icon_edit.setVisibility(View.INVISIBLE);	
		}
		
		 String name = cursor.getString(cursor.getColumnIndex("Name"));
		 String age = cursor.getString(cursor.getColumnIndex("Age"));//Age
		  // An age of -1 is shown as a dash.
		  if(age.equals("-1"))
			  age="-";
		 String month = cursor.getString(cursor.getColumnIndex("BirthdayMonth"));//Month
		 String day = cursor.getString(cursor.getColumnIndex("BirthdayDay"));//Day
		  // The non-short-circuit | evaluates both tests; if either part is 0 both show a dash,
		  // e.g. month 5 and day 0 give - and -.
		  if(day.equals("0")|month.equals("0"))
		   {
			day="-";month="-";  
		   }
		
		
 		 int numgifts=cursor.getInt(cursor.getColumnIndex("Numgifts"));
		 // Concatenating with an empty string passes text; setText with a bare int would be read
		 // as a string resource ID.
		 holder.num_gifts.setText(""+numgifts);
		 
		 holder.text_name.setText(name);
		 holder.text_age.setText(age);
		 holder.text_month.setText(month);
		 holder.text_day.setText(day); 
		 
		 holder.icon_unfinished.setTag(Integer.valueOf(position));
		 // The visibility comes from the list entry at the same index as the cursor row.
		 holder.icon_unfinished.setVisibility(list_for_iconshow.get(position).getVisibility()); 

	}
	
	private void FilterColor(int iColor, Drawable d)
	{
	    int red   = (iColor & 0xFF0000) / 0xFFFF;
	    int green = (iColor & 0xFF00) / 0xFF;
	    int blue  = iColor & 0xFF;

	    // Replace the RGB channels with the given color, keeping the original alpha.
	    float[] colorMatrix = {
	     0.0f, 0.0f, 0.0f, 0.0f, red,
	     0.0f, 0.0f, 0.0f, 0.0f, green,
	     0.0f, 0.0f, 0.0f, 0.0f, blue,
	     0.0f, 0.0f, 0.0f, 1.0f, 0.0f };
	    
	    ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
	    d.mutate().setColorFilter(colorFilter);
	}

	private class ViewHolder {

		TextView text_name;
		TextView text_age;
		TextView text_month;
		TextView text_day;
		TextView num_gifts;
		TextView subname_entry;
		TextView age_text;
		TextView barra;
		ImageView icon;
		ImageView frame;
		ImageView icon_unfinished;
		ImageView icon_edit;
	}
}
