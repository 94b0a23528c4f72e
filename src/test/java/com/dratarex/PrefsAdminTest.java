/*
 * Drives the preferences screen and the catalogue admin's gift list end to end on the shared test
 * app base, then checks the stored results by reading shared preferences and raw SQL from the app
 * database. The preference tests reach PrefsActivity through the menu's prefs item. They tap
 * buttons and type into popup fields, then read back the "onlinemode", "skin" and "password" keys
 * or the Events and MyGifts tables. The admin test starts from the launcher entry and moves
 * between GiftsToAddActivity and AddGiftActivity. It checks GiftsTable after each save, edit and
 * delete.
 */
package com.dratarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The preferences, and the catalogue admin's gifts to add. */
public class PrefsAdminTest extends AppTest {

	/**
	 * Creates one profile before opening the menu, so the prefs item has a profile to show. It
	 * asserts the item is handled before taking the activity that the menu started.
	 */
	PrefsActivity prefsFromMenu() {
		profile("Anna", 30, "F", 1);
		MenuPagerActivity menu = menu();
		assertTrue(menu.onMenuItemSelected(0, new RoboMenuItem(R.id.prefs_item)));
		return follow(menu, PrefsActivity.class);
	}

	/**
	 * Returns the content of the most recent popup window, so every call after a new tap sees the
	 * popup that tap opened.
	 */
	View popup() {
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/**
	 * Appends one character at a time rather than setting the whole text, so listeners that react
	 * per keystroke see each digit the way keyboard input would arrive.
	 */
	static void type(View field, String digits) {
		for (char c : digits.toCharArray()) ((EditText) field).append(String.valueOf(c));
	}

	/**
	 * Returns the first column of the first row, or null when the query matches nothing, and
	 * always closes the cursor.
	 */
	String string(String sql) {
		Cursor c = db().getDb().rawQuery(sql, null);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	@Test
	public void prefsShowTheUserSwitchOnlineModeAndStayLockedWithoutPackages() {
		// The static user name is set before the screen is created, because the name field is read
		// from it when the prefs open.
		MainActivity.user_name = "Ana";
		PrefsActivity prefs = prefsFromMenu();
		assertEquals("Ana", ((TextView) prefs.findViewById(R.id.text_name)).getText().toString());

		CheckBox online = (CheckBox) prefs.findViewById(R.id.online_checkbox);
		// Online mode starts checked. Each click flips both the stored "onlinemode" preference and
		// the static FindGiftFragment flag, so both are asserted after each toggle.
		assertTrue(online.isChecked());
		online.performClick();
		assertFalse(prefs().getBoolean("onlinemode", true));
		assertFalse(FindGiftFragment.online_mode);
		online.performClick();
		assertTrue(prefs().getBoolean("onlinemode", false));
		assertTrue(FindGiftFragment.online_mode);

		// Without any purchased package, each of these three buttons shows the buy-me popup with
		// its matching text instead of opening a dialog or writing a preference.
		int[] locked = { R.id.edit_event_btn, R.id.password_button, R.id.skin1 };
		int[] told = { R.string.buyme_event_edition, R.string.buyme_password, R.string.buyme_skins };
		for (int i = 0; i < 3; i++) {
			prefs.findViewById(locked[i]).performClick();
			assertEquals(app.getString(told[i]), ((TextView) popup().findViewById(R.id.text_buyme)).getText().toString());
		}
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(prefs().contains("password"));
		assertFalse(prefs().contains("skin"));

		// Both the popup's buy button and the screen's billing button lead to
		// InAppBillingActivity.
		popup().findViewById(R.id.Button_buy).performClick();
		follow(prefs, InAppBillingActivity.class);
		prefs.findViewById(R.id.billing_button).performClick();
		follow(prefs, InAppBillingActivity.class);
	}

	@Test
	public void prefsWithThePackagesEditAndAddEventsChooseASkinAndSetAndChangeThePassword() {
		// Buying the pro, skins and password packages unlocks the three buttons that the previous
		// test found locked.
		buy(R.id.buy_pro);
		buy(R.id.buy_skins);
		buy(R.id.buy_password);
		int anna = profile("Bea", 30, "F", 1);
		db().InsertGift("Cake", 5, anna, "Christmas", R.drawable.christmas, 0, 0, 0, "", "", null, null);
		PrefsActivity prefs = prefsFromMenu();

		((Spinner) prefs.findViewById(R.id.spn_event)).setSelection(1);
		// Idles after the spinner selection so its listener runs before the edit button reads the
		// chosen event. Position 1 holds "Christmas", whose Events row has _id 3.
		idle();
		prefs.findViewById(R.id.edit_event_btn).performClick();
		Dialog event = ShadowDialog.getLatestDialog();
		EditText name = (EditText) event.findViewById(R.id.event_editText);
		assertEquals("Christmas", name.getText().toString());
		name.setText("Xmas");
		event.findViewById(R.id.button_ok).performClick();
		// The rename reaches both the Events row and the Event column of gifts already stored
		// under the old name.
		assertEquals("Xmas", string("SELECT Name FROM Events WHERE _id=3"));
		assertEquals("Xmas", string("SELECT Event FROM MyGifts WHERE Product='Cake'"));

		prefs.findViewById(R.id.add_event_btn).performClick();
		event = ShadowDialog.getLatestDialog();
		((EditText) event.findViewById(R.id.event_editText)).setText("Party");
		((Spinner) event.findViewById(R.id.icon_spn)).setSelection(2);
		idle();
		event.findViewById(R.id.button_ok).performClick();
		// Icon spinner position 2 stores the valentine drawable id as the event's Image_id.
		assertEquals(String.valueOf(R.drawable.valentine), string("SELECT Image_id FROM Events WHERE Name='Party'"));

		prefs.findViewById(R.id.skin1).performClick();
		assertEquals(1, prefs().getInt("skin", 0));
		assertTrue(prefs.findViewById(R.id.skin1).isSelected());

		// With no password stored, the button opens the set-password popup. Typing four digits and
		// pressing OK stores them as the integer 1234.
		prefs.findViewById(R.id.password_button).performClick();
		type(popup().findViewById(R.id.password_editTextInv), "1234");
		popup().findViewById(R.id.button_ok).performClick();
		assertEquals(1234, prefs().getInt("password", -1));

		prefs.findViewById(R.id.password_button).performClick();
		View change = popup();
		// Once a password exists, the button opens the change popup instead. The warning appears
		// as soon as four wrong old digits are typed, and OK then leaves 1234 in place.
		type(change.findViewById(R.id.password_editTextInvOld), "1111");
		assertEquals(View.VISIBLE, change.findViewById(R.id.wrong_password).getVisibility());
		change.findViewById(R.id.button_ok).performClick();
		assertEquals(1234, prefs().getInt("password", -1));
		((EditText) change.findViewById(R.id.password_editTextInvOld)).setText("");
		type(change.findViewById(R.id.password_editTextInvOld), "1234");
		assertEquals(View.INVISIBLE, change.findViewById(R.id.wrong_password).getVisibility());
		type(change.findViewById(R.id.password_editTextInv), "5678");
		change.findViewById(R.id.button_ok).performClick();
		assertEquals(5678, prefs().getInt("password", -1));
		assertEquals(app.getString(R.string.password_changed_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void passwordPopupsSaveOnlyTheFourDigitsShown() {
		buy(R.id.buy_password);
		PrefsActivity prefs = prefsFromMenu();
		prefs.findViewById(R.id.password_button).performClick();
		View set = popup();
		EditText digits = (EditText) set.findViewById(R.id.password_editTextInv);
		// Types "123" and deletes the char at index 2, leaving "12". OK with only two digits
		// stores nothing.
		type(digits, "123");
		digits.getText().delete(2, 3);
		set.findViewById(R.id.button_ok).performClick();
		assertFalse(prefs().contains("password"));
		// Appending "45" gives "1245", so the saved value is made of the digits present in the
		// field, not every key ever typed.
		type(digits, "45");
		set.findViewById(R.id.button_ok).performClick();
		assertEquals(1245, prefs().getInt("password", -1));

		prefs.findViewById(R.id.password_button).performClick();
		View change = popup();
		// Correct old digits but an empty new field: OK keeps 1245.
		type(change.findViewById(R.id.password_editTextInvOld), "1245");
		change.findViewById(R.id.button_ok).performClick();
		assertEquals(1245, prefs().getInt("password", -1));
	}

	/** The catalogue admin opens Gifts to add from its own launcher entry. */
	@Test
	public void giftsToAddListsNewGiftsSavesEditsAndDeleteMarksThemAdded() {
		// Searches the app's own launcher activities for the one labelled "Gifts to add", showing
		// that the admin screen has its own launcher entry.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		String entry = null;
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(launcher, 0))
			if ("Gifts to add".equals(r.loadLabel(app.getPackageManager()).toString())) entry = r.activityInfo.name;
		assertEquals(GiftsToAddActivity.class.getName(), entry);
		// Starts the list with the launcher intent aimed at the entry found. The list is empty
		// because no gift is marked ToAdd yet.
		GiftsToAddActivity list = start(GiftsToAddActivity.class, launcher.setClassName(app, entry));
		assertEquals(0, list.getListView().getCount());
		list.findViewById(R.id.nuevo).performClick();
		AddGiftActivity add = follow(list, AddGiftActivity.class);
		((EditText) add.findViewById(R.id.product_editText)).setText("Kite");
		// Back from the add screen finishes it without storing the typed product.
		add.findViewById(R.id.back).performClick();
		assertTrue(add.isFinishing());
		assertEquals(0, db().getGiftsToAdd().getCount());

		list.findViewById(R.id.nuevo).performClick();
		add = follow(list, AddGiftActivity.class);
		// A new gift is passed idtoedit -1, meaning no existing row.
		assertEquals(-1, add.getIntent().getIntExtra("idtoedit", 0));
		((EditText) add.findViewById(R.id.product_editText)).setText("Kite");
		((EditText) add.findViewById(R.id.brand_editText)).setText("Sky");
		((EditText) add.findViewById(R.id.minAge_editText)).setText("8");
		((EditText) add.findViewById(R.id.maxPrice_editText)).setText("40");
		((Spinner) add.findViewById(R.id.gender_spinner)).setSelection(1);
		((Spinner) add.findViewById(R.id.tag1_spinner)).setSelection(2);
		((Spinner) add.findViewById(R.id.hobbytag_spinner)).setSelection(18);
		((Spinner) add.findViewById(R.id.sporttag_spinner)).setSelection(3);
		idle();
		add.findViewById(R.id.menu).performClick();
		// The saved row shows the fields that were entered and the defaults that were not. Min age
		// "8" goes to MinRange, and MaxAge 100 and MinPrice 10.0 are filled in. Gender position 1
		// gives "F", tag position 2 gives "H", and hobby 18 and sport 3 give "Tablegames" and
		// "Tennis". ToAdd is 1.
		assertEquals("Kite|Sky|F|H|Tablegames|Tennis|8|100|10.0|40.0|1", string("SELECT Product||'|'||Brand||'|'||Gender"
				+ "||'|'||Tag1||'|'||HobbyTag||'|'||SportTag||'|'||MinRange||'|'||MaxAge||'|'||MinPrice||'|'||MaxPrice"
				+ "||'|'||ToAdd FROM GiftsTable WHERE ToAdd=1"));

		list = follow(add, GiftsToAddActivity.class);
		ListView rows = list.getListView();
		assertEquals(1, rows.getCount());
		// The checked row's id is what the edit button passes as idtoedit, and the edit screen
		// reloads the product and gender position from that row.
		long id = rows.getItemIdAtPosition(0);
		rows.setItemChecked(0, true);
		list.findViewById(R.id.edit).performClick();
		add = follow(list, AddGiftActivity.class);
		assertEquals(id, add.getIntent().getIntExtra("idtoedit", 0));
		EditText product = (EditText) add.findViewById(R.id.product_editText);
		assertEquals("Kite", product.getText().toString());
		assertEquals(1, ((Spinner) add.findViewById(R.id.gender_spinner)).getSelectedItemPosition());
		product.setText("Kite XL");
		// Deletes the age text one character at a time until it is empty. Saving then stores
		// MinRange 0, while the other fields keep their values.
		for (Editable age = ((EditText) add.findViewById(R.id.minAge_editText)).getText(); age.length() > 0; )
			age.delete(age.length() - 1, age.length());
		add.findViewById(R.id.menu).performClick();
		assertEquals("0", string("SELECT MinRange FROM GiftsTable WHERE _id=" + id));
		assertEquals("Kite XL|F|H|Tablegames|Tennis|1", string("SELECT Product||'|'||Gender||'|'||Tag1||'|'||HobbyTag"
				+ "||'|'||SportTag||'|'||ToAdd FROM GiftsTable WHERE _id=" + id));

		list = follow(add, GiftsToAddActivity.class);
		rows = list.getListView();
		rows.setItemChecked(0, true);
		list.findViewById(R.id.delete).performClick();
		// Confirming the delete clears the row's ToAdd flag rather than removing the row. The
		// list, which shows only ToAdd rows, becomes empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("0", string("SELECT ToAdd FROM GiftsTable WHERE _id=" + id));
		assertEquals(0, rows.getCount());
		assertEquals(18, db().getNumGifts());
	}
}
