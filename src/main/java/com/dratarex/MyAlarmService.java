/*
 * A started (not bound) service that posts a birthday notification for one profile. onStart reads
 * the "id" string extra, looks up that MyProfiles row's name, day and month, and builds a
 * notification that opens MenuPagerActivity when tapped. Every alert uses notification id 0, so a
 * new one replaces any still showing.
 */
package com.dratarex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

public class MyAlarmService extends Service {
	DBExternal dbexternal_instance;
	private NotificationManager mManager;
	private static final String DB_NAME = "giftITDB.sql";
	String TAG = "MyAlarmService";
   @Override
   public IBinder onBind(Intent arg0) {
      // Returning null means clients cannot bind to this service.
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate(); 
  	  dbexternal_instance = new DBExternal(this, DB_NAME);

   }

   @Override
   public void onStart(Intent intent, int startId) {
	   super.onStart(intent, startId);
       
	   String id_s=intent.getStringExtra("id");
       String[] columns={"_id","Name","BirthdayDay","BirthdayMonth"};
       // The id travels as a string and is passed as the selection argument for "_id= ?".
       Cursor cur = dbexternal_instance.getDb().query("MyProfiles", columns, "_id= ?",
    		   new String[] {id_s}, null, null, null);
   		// Expects the row to exist. Columns are read by index in the order of the columns array: 1
   		// is Name, 2 is day, 3 is month.
   		cur.moveToFirst();
   		String  Name = cur.getString(1);
   		String  Day = cur.getString(2);
   		String  Month = cur.getString(3);
   		cur.close();

    		mManager=(NotificationManager) getApplicationContext()
    			    .getSystemService(Context.NOTIFICATION_SERVICE);
    			Intent intent1 = new Intent(getApplicationContext(), MenuPagerActivity.class);
    			Notification notification = new Notification(R.drawable.ic_launcher, "Birthday alert",
    			        System.currentTimeMillis());
    			// SINGLE_TOP with CLEAR_TOP reuses a running MenuPagerActivity and drops the
    			// activities above it.
    			intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			// With request code 0 and FLAG_UPDATE_CURRENT, each alert updates the same pending
    			// intent instead of adding another.
    			PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), 0,
    			        intent1, PendingIntent.FLAG_UPDATE_CURRENT);


    			// Removes the notification once the user taps it.
    			notification.flags |= Notification.FLAG_AUTO_CANCEL;
    			notification.setLatestEventInfo(getApplicationContext(), "Dratarex", "Birthday alert: "+ Name
    					+ " ("+Day+"/"+Month+")", pendingNotificationIntent);
    			mManager.notify(0, notification);
   }  

   
   @Override
   public void onDestroy() {
      super.onDestroy();
   }
    
}
