// Stand-in for the Facebook SDK's login session: no Facebook service is reached. A session opens
// on this device and reports the name of its signed-in user.
package com.facebook;

import android.app.Activity;
import android.content.Context;

public class Session {

	/** The name that a session opened by this stand-in reports. */
	public static String accountName = "Facebook user";

	private static Session activeSession;
	private boolean opened;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Opens a session and makes it the active one. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI) {
		Session session = new Session(activity);
		session.opened = true;
		setActiveSession(session);
		return session;
	}

	public boolean isOpened() {
		return opened;
	}

	/**
	 * A session that was never opened reports closed here, while in the Facebook SDK a new,
	 * unopened session is neither opened nor closed.
	 */
	public boolean isClosed() {
		return !opened;
	}

	/** The signed-in user's name, or null when the session is closed. */
	public String getUserName() {
		return opened ? accountName : null;
	}

	public void closeAndClearTokenInformation() {
		opened = false;
	}
}
