/*
 * Exercises the first-run settings pager, where page 0 is the welcome, 1 the contacts and 2 the
 * profiles, and also the menu's contacts picker, with the phone's contacts served by TestContacts.
 * page() reaches a page's view through the adapter of the static SettingsActivity.mPager. click()
 * idles the main looper after each press so that pager moves and list refreshes settle before
 * asserting. names() reads the profile names from the database, so the checks see what was stored,
 * not only what is shown.
 */
package com.dratarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The first-run settings flow and profiles from the phone's contacts. */
public class SetupFlowTest extends AppTest {

	@Test
	public void firstRunWalksWelcomeContactsAndProfilesToTheMenu() {
		// state is static and would carry over from an earlier test; 0 makes page 0 begin at its
		// first step.
		SettingsWelcomeFragment.state = 0;
		TestContacts.install("Bea", "Carl");
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.google_sign_in).performClick();
		SettingsActivity settings = follow(main, SettingsActivity.class);
		ViewPager pager = SettingsActivity.mPager;
		assertEquals(0, pager.getCurrentItem());

		// The first Next stays on page 0, revealing the settings entry and hiding the disclaimer;
		// only the second Next moves to page 1.
		click(0, R.id.next);
		assertEquals(View.VISIBLE, page(0).findViewById(R.id.settings_entry).getVisibility());
		assertEquals(View.INVISIBLE, page(0).findViewById(R.id.disclaimer).getVisibility());
		click(0, R.id.next);
		assertEquals(1, pager.getCurrentItem());
		click(1, R.id.back);
		assertEquals(0, pager.getCurrentItem());
		click(0, R.id.next);
		assertEquals(1, pager.getCurrentItem());

		ListView contacts = (ListView) page(1).findViewById(android.R.id.list);
		// Tapping row 0 checks Bea, and Add turns the checked contacts into profiles and moves to
		// page 2.
		tap(contacts, 0);
		click(1, R.id.add);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(Arrays.asList("Bea"), names());
		// Back shows the list cleared, and a second Add makes only the new contact
		click(2, R.id.back);
		assertEquals(1, pager.getCurrentItem());
		assertFalse(((Checkable) contacts.getChildAt(0)).isChecked());
		// With the checks cleared, tapping only row 1 adds Carl alone, so Bea is not made twice.
		tap(contacts, 1);
		click(1, R.id.add);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(Arrays.asList("Bea", "Carl"), names());
		assertEquals(2, ((ListView) page(2).findViewById(android.R.id.list)).getAdapter().getCount());

		click(2, R.id.menu);
		assertFalse(prefs().getBoolean("firstrun", true));
		follow(settings, MenuPagerActivity.class);
	}

	/**
	 * After one Next in a first visit, a reopened settings screen starts over at the disclaimer:
	 * one Next again only reveals the settings entry and stays on page 0.
	 */
	@Test
	public void settingsReopenedAfterOneNextStartAtTheDisclaimer() {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.google_sign_in).performClick();
		follow(main, SettingsActivity.class);
		click(0, R.id.next);
		main = start(MainActivity.class, null);
		main.findViewById(R.id.google_sign_in).performClick();
		follow(main, SettingsActivity.class);
		click(0, R.id.next);
		assertEquals(0, SettingsActivity.mPager.getCurrentItem());
		assertEquals(View.VISIBLE, page(0).findViewById(R.id.settings_entry).getVisibility());
	}

	@Test
	public void profilesMadePageClosesThePhotoItShows() {
		Uri photo = Uri.parse("content://media/external/images/media/21");
		Profile anna = new Profile();
		anna.setName("Anna");
		anna.setImage(photo.toString());
		db().InsertProfile(anna);
		final boolean[] closed = { false };
		// The content resolver shadow answers the photo URI with PNG bytes, and the overridden
		// close records whether the profiles page closed the stream after decoding it.
		shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(ProfilesGiftsTest.png()) {
			@Override
			public void close() {
				closed[0] = true;
			}
		});
		TestContacts.install("Bea");
		start(SettingsActivity.class, null);
		click(0, R.id.next);
		click(0, R.id.next);
		ListView profiles = (ListView) page(2).findViewById(android.R.id.list);
		// The first row is Anna's, made before the screen opened, and its icon must hold the
		// decoded photo.
		assertNotNull(((ImageView) profiles.getChildAt(0).findViewById(R.id.icon)).getDrawable());
		assertTrue(closed[0]);
	}

	@Test
	public void checkedContactsFromTheMenuBecomeProfiles() {
		profile("Anna", 30, "F", 1);
		TestContacts.install("Bea", "Carl", "Dan");
		MenuPagerActivity menu = menu();
		ContactsListActivity contacts = contactsFromMenu(menu);
		ListView list = (ListView) contacts.findViewById(android.R.id.list);
		tap(list, 0);
		tap(list, 2);
		contacts.findViewById(R.id.add).performClick();
		assertTrue(contacts.isFinishing());
		// Rows 0 and 2 are Bea and Dan, so Carl is left out and the new profiles follow Anna.
		assertEquals(Arrays.asList("Anna", "Bea", "Dan"), names());

		// The menu comes back to the front
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(menu);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(menu);
		idle();
		// After the resume, the menu's static profile lists hold all three profiles, and a profile
		// made from a contact carries a Classic score of 4.0.
		assertEquals(3, MyProfilesFragment.my_profiles.size());
		assertEquals("Dan", MyProfilesFragment.my_profiles.get(2).getName());
		assertEquals(4.0, MyProfilesFragment.my_profiles.get(2).getClassic(), 0);
		assertEquals(3, MyProfilesFragment.list_for_iconshow.size());
	}

	@Test
	public void withoutProTheTenProfileLimitHolds() {
		for (int i = 0; i < 8; i++) profile("P" + i, 30, "F", 1);
		TestContacts.install("Bea", "Carl", "Dan");
		ContactsListActivity contacts = contactsFromMenu(menu());
		ListView list = (ListView) contacts.findViewById(android.R.id.list);
		tap(list, 0);
		tap(list, 1);
		tap(list, 2);
		// Eight profiles plus three checked contacts would make 11, over the limit of 10, so Add
		// shows the buy popup and adds none.
		contacts.findViewById(R.id.add).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(app.getString(R.string.buyme_profiles_limit),
				((TextView) popup.getContentView().findViewById(R.id.text_buyme)).getText().toString());
		assertEquals(8, names().size());
		assertFalse(contacts.isFinishing());
		popup.getContentView().findViewById(R.id.Button_buy).performClick();
		follow(contacts, InAppBillingActivity.class);

		// Tapping row 2 again unchecks Dan, leaving two rows checked: 8 + 2 = 10, which is still
		// allowed.
		tap(list, 2);
		contacts.findViewById(R.id.add).performClick();
		assertEquals(10, names().size());

		// Once pro is bought the limit no longer holds, so Dan becomes the 11th profile.
		buy(R.id.buy_pro);
		contacts = contactsFromMenu(menu());
		tap((ListView) contacts.findViewById(android.R.id.list), 2);
		contacts.findViewById(R.id.add).performClick();
		assertEquals(11, names().size());
	}

	/** The menu's new-profile button, then the dialog's contacts choice. */
	private ContactsListActivity contactsFromMenu(MenuPagerActivity menu) {
		menu.findViewById(R.id.create_user_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
		return follow(menu, ContactsListActivity.class);
	}

	private View page(int position) {
		ViewPager pager = SettingsActivity.mPager;
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	private void click(int position, int id) {
		page(position).findViewById(id).performClick();
		idle();
	}

	private static void tap(ListView list, int position) {
		// This passes the row view, position and id as a user's tap would, so it toggles the row's
		// check; a second tap on the same row undoes it, as the limit test relies on.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	private List<String> names() {
		Cursor c = db().getProfileNames();
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("Name")));
		c.close();
		return names;
	}
}
