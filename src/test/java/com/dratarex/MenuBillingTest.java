/*
 * Checks the menu pager's three pages and the action bar items that move between them, then the
 * billing screen and the coupon check made whenever the menu starts. Purchases end up as
 * GotPackage booleans in the app's preferences; BillingService answers unpaid unless
 * answerPaidForTest(true) is set. A coupon is a GotCoupon flag with an ExpirationCouponDate in
 * milliseconds, judged against the current time each time the menu opens.
 */
package com.dratarex;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;

import com.android.vending.billing.BillingService;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The menu pager, in-app billing and the coupon expiry. */
public class MenuBillingTest extends AppTest {
	/**
	 * The four preference keys a purchase can set; the total package sets all of them.
	 */
	static final String[] PACKAGES = {"GotPackagePro", "GotPackageSkins", "GotPackagePassword", "GotPackageTotal"};

	@Test
	public void actionBarItemsSwitchPagesAndOpenPrefs() {
		profile("Anna", 30, "F", 1);
		MenuPagerActivity menu = menu();
		ViewPager pager = MenuPagerActivity.mPager;
		MenuPagerAdapter adapter = (MenuPagerAdapter) MenuPagerActivity.GetAdapter();
		assertEquals(3, adapter.getCount());
		// Pages 0 and 1 are checked before any navigation, page 2 only after the steps below have
		// shown it.
		assertTrue(adapter.instantiateItem(pager, 0) instanceof FindGiftFragment);
		assertTrue(adapter.instantiateItem(pager, 1) instanceof MyProfilesFragment);

		// Each row is item id, expected page, expected title; the order covers moves to and from
		// every page, including the home button from the profiles and gifts pages.
		int[][] steps = {{R.id.my_profiles_item, 1, R.string.my_profiles}, {android.R.id.home, 0, R.string.menu},
				{R.id.my_gifts_item, 2, R.string.my_gifts}, {R.id.my_profiles_item, 1, R.string.my_profiles},
				{R.id.my_gifts_item, 2, R.string.my_gifts}, {android.R.id.home, 0, R.string.menu}};
		for (int[] step : steps) {
			assertTrue(menu.onMenuItemSelected(0, new RoboMenuItem(step[0])));
			// Drains the looper so anything the selection posted has run before the page and title
			// are read.
			idle();
			assertEquals(step[1], pager.getCurrentItem());
			assertEquals(app.getString(step[2]), menu.getActionBar().getTitle().toString());
		}
		assertTrue(adapter.instantiateItem(pager, 2) instanceof MyGiftsFragment);

		assertTrue(menu.onMenuItemSelected(0, new RoboMenuItem(R.id.prefs_item)));
		follow(menu, PrefsActivity.class);
	}

	@Test
	public void billingUnlocksNothingUnlessThePurchaseIsPaid() {
		profile("Anna", 30, "F", 1);
		MenuPagerActivity menu = menu();
		menu.onMenuItemSelected(0, new RoboMenuItem(R.id.prefs_item));
		PrefsActivity prefsActivity = follow(menu, PrefsActivity.class);
		prefsActivity.findViewById(R.id.billing_button).performClick();
		InAppBillingActivity billing = follow(prefsActivity, InAppBillingActivity.class);

		for (int id : new int[] {R.id.buy_pro, R.id.buy_skins, R.id.buy_password, R.id.buy_total}) {
			billing.findViewById(id).performClick();
			// Unpaid, every buy button only shows this toast and sets no package key.
			assertEquals("The purchase did not go through", ShadowToast.getTextOfLatestToast());
		}
		for (String p : PACKAGES) assertFalse(p, prefs().getBoolean(p, false));

		BillingService.answerPaidForTest(true);
		billing.findViewById(R.id.buy_pro).performClick();
		// Pro sets its own key and no other.
		assertTrue(prefs().getBoolean("GotPackagePro", false));
		assertFalse(prefs().getBoolean("GotPackageSkins", false));
		assertFalse(prefs().getBoolean("GotPackageTotal", false));
		billing.findViewById(R.id.buy_total).performClick();
		for (String p : PACKAGES) assertTrue(p, prefs().getBoolean(p, false));
	}

	@Test
	public void anExpiredCouponRemovesItsPackagesAndAValidOneKeepsThem() {
		profile("Anna", 30, "F", 1);
		buy(R.id.buy_total);
		// One day in milliseconds: a coupon expiring a day ahead stays valid, one that expired a
		// day ago is revoked on the next menu start.
		long day = 24L * 3600 * 1000;
		coupon(System.currentTimeMillis() + day);
		menu();
		for (String p : PACKAGES) assertTrue(p, prefs().getBoolean(p, false));

		coupon(System.currentTimeMillis() - day);
		menu();
		// getBoolean defaults to true here, so the checks pass only if the keys were written false
		// or removed.
		for (String p : PACKAGES) assertFalse(p, prefs().getBoolean(p, true));
		assertFalse(prefs().getBoolean("GotCoupon", true));
		assertEquals("Coupon expired", ShadowToast.getTextOfLatestToast());
	}

	private void coupon(long expires) {
		prefs().edit().putBoolean("GotCoupon", true).putLong("ExpirationCouponDate", expires).commit();
	}
}
