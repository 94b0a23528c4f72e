/*
 * Drives the menu's find page with online mode off, so Go fills ResultsTable from the catalogue in
 * the app's database and the results screen reads it back. Tests insert profiles, open popups and
 * click inside them through the latest PopupWindow, press Go after a one-second idle and compare
 * the sorted products stored in ResultsTable. Further tests check when Go sends an unfinished
 * profile to the quick questions, when the new-profile button shows the buy popup instead of its
 * dialog, and the first-use popup.
 */
package com.dratarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The offline search from the find page, its filters, the new-profile dialog, first use. */
public class FindGiftTest extends AppTest {

	/** The menu with online mode off (server on a closed loopback port); without a connection unless asked. */
	MenuPagerActivity offlineMenu(boolean connected) {
		// With onlinemode false and the server set to a local port nothing listens on, no search
		// can reach a server.
		prefs().edit().putBoolean("onlinemode", false).putString("server", "http://127.0.0.1:9").commit();
		// Left connected, Go first shows a dialog (second test below); disconnected, it goes
		// straight to the results.
		if (!connected) noNetwork(app);
		return menu();
	}

	/** Every network reports itself disconnected. */
	static void noNetwork(Context app) {
		// getAllNetworkInfo lists every network the shadow ConnectivityManager knows, so after
		// marking each one DISCONNECTED the app sees no connection of any type.
		for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
	}

	/** Clicks Go a second after any earlier click, past its double-click guard. */
	static void go(Activity menu) {
		// Advancing the clock one second keeps a second Go in the same test from being swallowed
		// by the guard.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		menu.findViewById(R.id.go).performClick();
	}

	/** The products of ResultsTable, sorted. */
	List<String> results() {
		List<String> products = new ArrayList<String>();
		// Column 1 is the product; row order follows the search, so the list is sorted before it
		// is compared.
		Cursor c = db().getGiftResults();
		while (c.moveToNext()) products.add(c.getString(1));
		Collections.sort(products);
		return products;
	}

	PopupWindow popup() {
		// Each popup shown replaces the one recorded before, so read this right after the click
		// that opened it.
		return shadowOf(app).getLatestPopupWindow();
	}

	@Test
	public void goOfflinePicksCatalogueGiftsAndShowsThem() {
		// A finished profile of a woman of 30; offline, Go opens the results without any dialog.
		profile("Anna", 30, "F", 1);
		MenuPagerActivity menu = offlineMenu(false);
		go(menu);
		MyResultActivity result = follow(menu, MyResultActivity.class);
		assertEquals(Arrays.asList("Camping tent", "Cookbook", "Football", "Greeting card", "Headphones",
				"Smartwatch", "Video game", "Yoga mat"), results());
		// One pager page per stored result: 8 products give 8 pages, and the wait text is hidden.
		assertEquals(8, ((ViewPager) result.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(View.GONE, result.findViewById(R.id.text_wait).getVisibility());
	}

	@Test
	public void goAsksForUnfinishedProfilesOrWhenConnectedAndAnEmptySearchShowsTheEmptyPage() {
		profile("Old", 120, "M", 1);
		// The unfinished profile sits at spinner position 1; Go for it opens the quick questions
		// with its name instead of searching.
		profile("Kid", 8, "M", 0);
		MenuPagerActivity menu = offlineMenu(true);
		((Spinner) menu.findViewById(R.id.spinner_profile)).setSelection(1);
		go(menu);
		Intent questions = shadowOf(menu).getNextStartedActivity();
		assertEquals(QuestionsFastActivity.class.getName(), questions.getComponent().getClassName());
		assertEquals("Kid", questions.getStringExtra("profile_name"));

		((Spinner) menu.findViewById(R.id.spinner_profile)).setSelection(0);
		go(menu);
		// Connected, Go on the finished profile starts nothing yet; only the dialog's Button01
		// leads to the results.
		assertNull(shadowOf(menu).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
		MyResultActivity result = follow(menu, MyResultActivity.class);
		// At age 120 the search finds nothing, so the results screen has no pager, and its menu
		// button finishes it.
		assertNull(result.findViewById(R.id.pager));
		result.findViewById(R.id.menu).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void priceAndTypeFiltersNarrowTheSearch() {
		profile("Anna", 30, "F", 1);
		MenuPagerActivity menu = offlineMenu(false);
		menu.findViewById(R.id.price_title_layout).performClick();
		View price = popup().getContentView();
		((SeekBar) price.findViewById(R.id.seekBar_maxprice)).setProgress(100);
		price.findViewById(R.id.Button_ok).performClick();
		assertEquals("0 - 100" + menu.getString(R.string.currency),
				((TextView) menu.findViewById(R.id.text_price_selected)).getText().toString());

		menu.findViewById(R.id.gift_type_layout).performClick();
		View types = popup().getContentView();
		// All types but healthy off
		for (int id : new int[] {R.id.educative, R.id.funny, R.id.technological, R.id.lovely, R.id.game,
				R.id.romantic, R.id.geek, R.id.beauty, R.id.mode}) types.findViewById(id).performClick();
		types.findViewById(R.id.Button_ok).performClick();
		go(menu);
		// With the price at most 100 and healthy the only type left, two products remain.
		assertEquals(Arrays.asList("Football", "Yoga mat"), results());
	}

	@Test
	public void aReopenedTypePopupStillKeepsOneTypeOn() {
		profile("Anna", 30, "F", 1);
		MenuPagerActivity menu = offlineMenu(false);
		menu.findViewById(R.id.gift_type_layout).performClick();
		for (int id : new int[] {R.id.educative, R.id.technological, R.id.lovely, R.id.game, R.id.romantic, R.id.geek,
				R.id.beauty, R.id.mode}) popup().getContentView().findViewById(id).performClick();
		// Reopened with healthy and funny on: both off leaves healthy on
		menu.findViewById(R.id.gift_type_layout).performClick();
		View types = popup().getContentView();
		types.findViewById(R.id.funny).performClick();
		types.findViewById(R.id.healthy).performClick();
		// Turning funny off and then healthy off would leave no type; the reopened popup keeps
		// healthy selected, so at least one type is always on.
		assertTrue(types.findViewById(R.id.healthy).isSelected());
		go(menu);
		// Healthy alone, with no price limit set here, matches four products.
		assertEquals(Arrays.asList("Camping tent", "Football", "Smartwatch", "Yoga mat"), results());
	}

	@Test
	public void newProfileShowsTheBuyPopupAtTenProfilesWithoutProElseTheDialog() {
		// Ten profiles reach the limit that applies without the pro package.
		for (int i = 0; i < 10; i++) profile("P" + i, 30, "F", 1);
		MenuPagerActivity menu = menu();
		menu.findViewById(R.id.create_user_layout).performClick();
		// At the limit no dialog opens; the buy popup names the profile limit and its buy button
		// opens the billing screen.
		assertNull(ShadowDialog.getLatestDialog());
		View buy = popup().getContentView();
		assertEquals(menu.getString(R.string.buyme_profiles_limit), ((TextView) buy.findViewById(R.id.text_buyme)).getText());
		buy.findViewById(R.id.Button_buy).performClick();
		follow(menu, InAppBillingActivity.class);

		// Once pro is bought the same button opens the dialog: Button01 goes to the contacts list
		// with the profile count, Button02 to the full questionnaire with idtoedit set to -1.
		buy(R.id.buy_pro);
		menu.findViewById(R.id.create_user_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
		assertEquals(10, follow(menu, ContactsListActivity.class).getIntent().getIntExtra("NumProfiles", 0));
		menu.findViewById(R.id.create_user_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Button02).performClick();
		Intent questions = shadowOf(menu).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), questions.getComponent().getClassName());
		assertEquals(-1, questions.getIntExtra("idtoedit", 0));
	}

	@Test
	public void firstUsePopupShowsUntilItsOk() {
		profile("Anna", 30, "F", 1);
		// firstUse is left unset here, unlike in menu(), so the first-use popup shows; pressing
		// its OK writes firstUse 0.
		prefs().edit().putBoolean("firstrun", false).commit();
		MenuPagerActivity menu = start(MenuPagerActivity.class, null);
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		assertEquals(menu.getString(R.string.text_explain_slide),
				((TextView) popup.getContentView().findViewById(R.id.text_explain)).getText());
		popup.getContentView().findViewById(R.id.button_ok).performClick();
		assertFalse(popup.isShowing());
		assertEquals(0, prefs().getInt("firstUse", 1));
	}
}
