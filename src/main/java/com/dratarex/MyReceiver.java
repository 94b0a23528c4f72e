/*
 * Relays a broadcast to MyAlarmService, copying the string extra id into the service intent.
 */
package com.dratarex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver
{
	String TAG="MyReceiver";
 
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	
    	 Intent i = new Intent(context, MyAlarmService.class);
         String  id_s =  intent.getStringExtra("id");
         i.putExtra("id",id_s);
         context.startService(i);

    }
}
