/*
 * Shows the gifts returned by DBExternal.getGiftsToAdd in a single-choice list, binding Product,
 * MinPrice and Tag1 to three row views. The new button opens AddGiftActivity with idtoedit -1, and
 * the edit button passes the checked row's _id under the same key. Delete asks for confirmation,
 * hands the checked row's _id to UpdateNewGiftToAdded, then reloads the list. Menu returns to
 * MenuPagerActivity with CLEAR_TOP. The list is queried again on every resume, and the adapter's
 * current cursor is closed on destroy.
 */
package com.dratarex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class GiftsToAddActivity extends ListActivity {
	DBExternal dbexternal_instance;
	Cursor cursor;
	SimpleCursorAdapter adapter;

	private static final String DB_NAME = "giftITDB.sql";
	/**
	 * Column names are matched by position to the view ids in the to array of onCreate. As a
	 * CursorAdapter, SimpleCursorAdapter also needs the query to include an _id column.
	 */
	public static final String[] fields = new String[] {
		"Product","MinPrice","Tag1"};
	
	/**
	 * -1 means no row is checked. The edit and delete handlers overwrite it from
	 * getCheckedItemPosition before using it.
	 */
	int list_selected_position=-1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gifts_to_add);
		// Single choice makes getCheckedItemPosition return one row, or -1 when none is checked.
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		getListView().setSelector(R.color.orange_light);

		dbexternal_instance = new DBExternal(this, DB_NAME);
		cursor =dbexternal_instance.getGiftsToAdd();
	
		int[] to = new int[] {  R.id.product_col, R.id.price_col, 
	    		R.id.tag1_col};
	    // Flag 0 turns off automatic requery. Fresh data arrives only through the changeCursor
	    // calls in delete and onResume.
	    adapter = new SimpleCursorAdapter(this, R.layout.entry_gift_to_add,
	    		cursor, fields, to,0);
	    setListAdapter(adapter);

    	LinearLayout btnNuevo = (LinearLayout) findViewById(R.id.nuevo);
    	btnNuevo.setOnClickListener(new View.OnClickListener(){
    		 @Override
    		 public void onClick(View arg0) { 
    			//set id as -1
    			int idtoedit=-1;
    			Intent AddGiftScreen = new Intent(getApplicationContext(), AddGiftActivity.class);
    			// Sends -1 under the same extra key that edit fills with a row _id.
    			AddGiftScreen.putExtra("idtoedit", idtoedit);
   			 	startActivity(AddGiftScreen);
    		 }
    	});  
    	
    	LinearLayout btnEdit = (LinearLayout) findViewById(R.id.edit);
    	btnEdit.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View arg0) {
    			list_selected_position = getListView().getCheckedItemPosition();
    			// With no row checked, getCheckedItemPosition gives -1 and the click does nothing.
    			if(list_selected_position>=0){
    					
    				 // getItem returns the adapter's cursor moved to that row. The _id is read
    				 // before anything else can move it.
    				 final Cursor cursor_to_edit  = (Cursor)adapter.getItem(list_selected_position);
   					 int idtoedit = cursor_to_edit.getInt(cursor_to_edit.getColumnIndex("_id"));
   					 Intent AddGiftScreen = new Intent(getApplicationContext(), AddGiftActivity.class);
   					 AddGiftScreen.putExtra("idtoedit", idtoedit);
   					 startActivity(AddGiftScreen);
    			}
   			}
    	});  
    	
    	LinearLayout btnMenu = (LinearLayout) findViewById(R.id.menu);
		btnMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
            	Intent MenuScreen = new Intent(getApplicationContext(), MenuPagerActivity.class);
            	MenuScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(MenuScreen);
			}
    	});	
    	LinearLayout btnDelete = (LinearLayout) findViewById(R.id.delete);
    	btnDelete.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View arg0) {
    			AlertDialog.Builder adb = new AlertDialog.Builder(GiftsToAddActivity.this);
    			adb.setMessage("Are you sure you want to delete this item?");
    			adb.setTitle("Alert");
    			adb.setIcon(android.R.drawable.ic_dialog_alert);
    			adb.setPositiveButton("OK", new  DialogInterface.OnClickListener() {
    				@Override
					public void onClick(DialogInterface dialog, int which) {
		    			// The checked row is read again when OK is pressed, not when the dialog
		    			// opened.
		    			list_selected_position = getListView().getCheckedItemPosition();
		    			if(list_selected_position>=0){
		    				final Cursor cursor_to_del = (Cursor)adapter.getItem(list_selected_position);
		    				int item_id = cursor_to_del.getInt(cursor_to_del.getColumnIndex("_id"));
		    				// The row is passed to UpdateNewGiftToAdded rather than deleted here.
		    				// changeCursor then swaps in a new getGiftsToAdd result and closes the
		    				// previous cursor.
		    				dbexternal_instance.UpdateNewGiftToAdded(item_id);
		    				adapter.changeCursor(dbexternal_instance.getGiftsToAdd());
		    				adapter.notifyDataSetChanged();	
	
		    			}
    				}});
    			adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    				@Override
					public void onClick(DialogInterface dialog, int which) {
    				}});
    			adb.show();
    		}
    	});

	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		// Requeries so changes made in AddGiftActivity appear on return. changeCursor closes the
		// cursor it replaces.
		adapter.changeCursor(dbexternal_instance.getGiftsToAdd());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes whichever cursor the adapter holds now. The cursor field may point to one already
		// closed by changeCursor.
		adapter.getCursor().close();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		list_selected_position = position;

		v.setSelected(true);
	}

	/**
	 * Returns true only if Integer.parseInt succeeds. For example, "42" gives true, while "4.2",
	 * "", null and "3000000000" (beyond int range) give false.
	 */
	public boolean isInteger( String input )  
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
}
