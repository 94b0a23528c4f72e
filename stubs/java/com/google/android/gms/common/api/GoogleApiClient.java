// Stand-in for the Google Play services sign-in client: no Google service is reached. connect()
// signs in on this device and the client then reports the signed-in account's name.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

	/** The name that a client connected by this stand-in reports. */
	public static String accountName = "Google user";

	private boolean connected;

	public GoogleApiClient(Context context) {
	}

	public void connect() {
		// Connects at once; the real client connects asynchronously and reports through callbacks.
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** The signed-in account's name, or null when not connected. */
	public String getAccountName() {
		return connected ? accountName : null;
	}
}
