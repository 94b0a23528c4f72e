/*
 * Checks that sign-in through the Google or Facebook button reaches settings on a first run, or
 * the menu once a profile exists and firstrun is false. It also checks that the logout item
 * disconnects the Google client or closes the Facebook session and returns to MainActivity.
 */
package com.dratarex;

import static org.junit.Assert.*;

import android.view.MenuItem;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** Sign-in, first run or menu, and Logout back to the start. */
public class StartTest extends AppTest {

	@Test
	public void googleSignInOpensSettingsOnFirstRunAndLogoutReturns() {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.google_sign_in).performClick();
		assertEquals("Google user", MainActivity.user_name);
		follow(main, SettingsActivity.class);

		profile("Anna", 30, "F", 1);
		prefs().edit().putBoolean("firstrun", false).commit();
		main = start(MainActivity.class, null);
		main.findViewById(R.id.google_sign_in).performClick();
		MenuPagerActivity menu = follow(main, MenuPagerActivity.class);
		assertTrue(MenuPagerActivity.mGoogleApiClient.isConnected());

		// The logout item is handed straight to onMenuItemSelected, and a true return means the
		// item was handled.
		MenuItem logout = new RoboMenuItem(R.id.logout_item);
		assertTrue(menu.onMenuItemSelected(0, logout));
		assertFalse(MenuPagerActivity.mGoogleApiClient.isConnected());
		follow(menu, MainActivity.class);
	}

	@Test
	public void facebookSignInAndLogoutClosesTheSession() {
		profile("Anna", 30, "F", 1);
		prefs().edit().putBoolean("firstrun", false).commit();
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.facebook_sign_in).performClick();
		assertEquals("Facebook user", MainActivity.user_name);
		MenuPagerActivity menu = follow(main, MenuPagerActivity.class);

		assertTrue(menu.onMenuItemSelected(0, new RoboMenuItem(R.id.logout_item)));
		assertTrue(Session.getActiveSession().isClosed());
		follow(menu, MainActivity.class);
	}
}
