/*
 * Base class for the Robolectric screen tests: each test works on the app's SQLite file through
 * DBExternal and on preferences named after the package. resetStatics undoes the static state that
 * activities, fragments and BillingService keep between tests in one JVM. The helpers set up data
 * and drive screens: profile inserts rows, menu and start launch an activity and drain the main
 * looper, follow launches whatever an activity last asked to start, and buy sets BillingService to
 * answer paid only around one click.
 */
package com.dratarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shared set-up of the app's screen tests: a fresh database and app statics for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * DBExternalTest opens the same file name, so both test classes work on one database file.
	 */
	static final String DB_NAME = "giftITDB.sql";
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Robolectric's spinner otherwise calls its listener inside setSelection, before the spinner
	 * has a child view or items; a device calls it at layout.
	 */
	@Before
	public void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void resetStatics() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// DBExternal keeps one static handle that every instance shares; closing and nulling it
		// makes the next test's db() open the file again rather than reuse the previous test's
		// handle.
		if (DBExternal.database != null) DBExternal.database.close();
		DBExternal.database = null;
		// These statics outlive a test; left alone, one test's state, positions, icon list, API
		// client or paid answer would carry into the next.
		MyProfilesFragment.SetInitialState(0);
		MyProfilesFragment.list_for_iconshow.clear();
		FindGiftFragment.current_user_pos = 0;
		MyGiftsFragment.current_user_pos = 0;
		MenuPagerActivity.mGoogleApiClient = null;
		BillingService.answerPaidForTest(false);
	}

	SharedPreferences prefs() {
		// The preferences file read here is the one that holds keys such as firstrun, onlinemode,
		// server and the GotPackage flags in these tests.
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	DBExternal db() {
		return new DBExternal(app, DB_NAME);
	}

	/** Inserts a profile as the questionnaire leaves it and answers its id. */
	int profile(String name, int age, String gender, int finished) {
		Profile p = new Profile();
		p.setName(name);
		p.setAge(age);
		p.setGender(gender);
		p.setRelation(1);
		p.setFinished(finished);
		// Relation is always 1; the long row id is cast to int because the tests pass ids on as
		// int.
		return (int) db().InsertProfile(p);
	}

	/** The menu as MainActivity opens it after the first run. */
	MenuPagerActivity menu() {
		// firstrun false skips the first-run path, and firstUse 0 keeps the first-use popup away,
		// which FindGiftTest checks by starting without it.
		prefs().edit().putBoolean("firstrun", false).putInt("firstUse", 0).commit();
		return start(MenuPagerActivity.class, null);
	}

	/** Buys a package as a user does, on the billing screen, with the billing stand-in answering paid. */
	void buy(int buyButton) {
		BillingService.answerPaidForTest(true);
		start(InAppBillingActivity.class, null).findViewById(buyButton).performClick();
		// Reset right after the click so any later click in the same test is unpaid again.
		BillingService.answerPaidForTest(false);
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible; idling then runs
		// what those steps posted, so callers get a laid-out screen.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Starts the activity that the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails at once if the activity started a different screen; if it started none, next is
		// null and this line throws.
		org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}
}
