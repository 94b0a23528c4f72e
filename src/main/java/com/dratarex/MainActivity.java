/*
 * Sign-in screen: either button records the user's name in the static user_name and hands off to
 * the next screen. The Google button also stores its client in MenuPagerActivity.mGoogleApiClient,
 * which the menu's Logout checks to tell which service to sign out of.
 */
package com.dratarex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Launcher: signs in through Google or Facebook, then opens the first-run settings or the menu.
 * Logout in the menu signs out and returns here.
 */
public class MainActivity extends Activity {

	public static String user_name = "";
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		Button google = (Button) findViewById(R.id.google_sign_in);
		google.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GoogleApiClient client = new GoogleApiClient(MainActivity.this);
				client.connect();
				MenuPagerActivity.mGoogleApiClient = client;
				SignedIn(client.getAccountName());
			}
		});

		Button facebook = (Button) findViewById(R.id.facebook_sign_in);
		facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Session session = Session.openActiveSession(MainActivity.this, true);
				SignedIn(session.getUserName());
			}
		});
	}

	// First run opens the settings flow, later runs the menu
	private void SignedIn(String name) {
		user_name = name;
		Intent next;
		// The flag defaults to true, so a device with no stored value goes to the settings flow.
		if (prefs.getBoolean("firstrun", true)) {
			next = new Intent(this, SettingsActivity.class);
		} else {
			next = new Intent(this, MenuPagerActivity.class);
		}
		startActivity(next);
		// Finishing removes the sign-in screen, so Back from the next screen does not return to
		// it.
		finish();
	}
}
