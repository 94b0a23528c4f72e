/*
 * Walks the profile questionnaire, its first screen followed by the hobbies and sports screens,
 * and checks the MyProfiles row it writes. QuestionScreens holds the helpers that open the
 * questionnaire from the menu and read rows back. QuestionTest covers a full new profile, a child
 * whose first screen saves directly, the missing-age guard and Back, the stored tech level, and
 * the PIN protection popup that needs the password package. Saves are checked both in the database
 * and in the static QuestionActivity.profile.
 */
package com.dratarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Reaching the questionnaire from the menu (shared with AlarmPickerTest). */
abstract class QuestionScreens extends AppTest {

	/** The questionnaire for a new profile, through the profiles page's new-profile dialog. */
	QuestionActivity newProfile(MenuPagerActivity menu) {
		// Button02 of the profiles page's new dialog opens the questionnaire for a new profile.
		menu.findViewById(R.id.nuevo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Button02).performClick();
		return follow(menu, QuestionActivity.class);
	}

	/** The questionnaire for the profile at a position of the profiles page. */
	QuestionActivity edit(MenuPagerActivity menu, int position) {
		ListView list = (ListView) menu.findViewById(android.R.id.list);
		// Clicking the row makes it the chosen one before Edit reads it. The position is also the
		// child index, so the row must be on screen.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		menu.findViewById(R.id.edit).performClick();
		return follow(menu, QuestionActivity.class);
	}

	static void pick(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// Idle lets the spinner's selection listener run, so the screen's own state takes the new
		// value before the next tap.
		idle();
	}

	Cursor row(String name) {
		// Asserts a row exists, with the name as the failure message, and returns the cursor
		// already on that row. The caller leaves it open.
		Cursor c = db().getDb().rawQuery("SELECT * FROM MyProfiles WHERE Name = ?", new String[] { name });
		assertTrue(name, c.moveToFirst());
		return c;
	}

	static int col(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}

	View popup() {
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}
}

/** The questionnaire, with its age check, tech level, Back and protection. */
public class QuestionTest extends QuestionScreens {

	/** Whether a text view under v shows the text. */
	static boolean shows(View v, String text) {
		// Searches depth first through the whole view tree and stops at the first text view whose
		// text matches exactly.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void newProfileGoesThroughTheThreeScreensAndTheMenuShowsIt() {
		profile("Anna", 30, "F", 1);
		QuestionActivity q = newProfile(menu());
		((EditText) q.findViewById(R.id.name_editText)).setText("Tom");
		// Age position 31 stores age 30 and gender position 1 stores "M". The other spinners store
		// their positions as given.
		pick(q, R.id.spn_age, 31);
		pick(q, R.id.gender_spinner, 1);
		pick(q, R.id.relation_spinner, 2);
		pick(q, R.id.spinner_month, 3);
		pick(q, R.id.spinner_day, 15);
		pick(q, R.id.spinner_usual_size, 4);
		pick(q, R.id.spinner_shoes_size, 12);
		q.findViewById(R.id.next).performClick();

		QuestionHobbiesActivity h = follow(q, QuestionHobbiesActivity.class);
		// CheckBox1 and CheckBox6 become the hobbies "Computers" and "Music", and the sports
		// screen's CheckBox3 becomes "Tennis".
		h.findViewById(R.id.CheckBox1).performClick();
		h.findViewById(R.id.CheckBox6).performClick();
		h.findViewById(R.id.next).performClick();

		QuestionSportActivity s = follow(h, QuestionSportActivity.class);
		s.findViewById(R.id.CheckBox3).performClick();
		s.findViewById(R.id.next).performClick();
		MenuPagerActivity shown = follow(s, MenuPagerActivity.class);
		// Finishing the sports screen returns to the menu. The menu lists the new name, and the
		// gift finder points at position 1.
		assertTrue(shows(shown.getWindow().getDecorView(), "Tom"));
		assertEquals(1, FindGiftFragment.current_user_pos);

		Cursor c = row("Tom");
		assertEquals(30, col(c, "Age"));
		assertEquals("M", c.getString(c.getColumnIndex("Gender")));
		assertEquals(2, col(c, "Relation"));
		assertEquals(3, col(c, "BirthdayMonth"));
		assertEquals(15, col(c, "BirthdayDay"));
		assertEquals(4, col(c, "usual_size"));
		assertEquals(12, col(c, "shoes_size"));
		// one tech hobby, male, freak 4, age 30: 1 + 0.25 + 0.8 + 0.75 rounds to 3
		assertEquals(3, col(c, "Tech"));
		assertEquals(4, col(c, "Funny"));
		assertEquals(Arrays.asList("Computers", "Music"), Utils.GetHobbyTags(c.getString(c.getColumnIndex("Hobbies"))));
		assertEquals(Arrays.asList("Tennis"), Utils.GetSportTags(c.getString(c.getColumnIndex("Sports"))));
	}

	@Test
	public void editingAChildUpdatesItFromTheFirstScreen() {
		profile("Anna", 30, "F", 1);
		profile("Ben", 8, "M", 0);
		QuestionActivity q = edit(menu(), 1);
		EditText name = (EditText) q.findViewById(R.id.name_editText);
		assertEquals("Ben", name.getText().toString());
		// Stored age 8 shows at spinner position 9. For a child, Next on the first screen saves
		// and returns straight to the menu without the hobbies and sports screens.
		assertEquals(9, ((Spinner) q.findViewById(R.id.spn_age)).getSelectedItemPosition());

		name.setText("Benny");
		q.findViewById(R.id.next).performClick();
		follow(q, MenuPagerActivity.class);
		assertEquals(1, FindGiftFragment.current_user_pos);
		assertEquals(2, db().getNumProfiles());
		Cursor c = row("Benny");
		assertEquals(8, col(c, "Age"));
		assertEquals(1, col(c, "Finished"));
	}

	@Test
	public void aNewChildSavedByNextIsUpdatedWhenItsScreenIsLeftAgain() {
		QuestionActivity q = newProfile(menu());
		((EditText) q.findViewById(R.id.name_editText)).setText("Kid");
		pick(q, R.id.spn_age, 9);
		// Age position 9 is 8, so this is a child: Next saves the row at once and returns to the
		// menu.
		q.findViewById(R.id.next).performClick();
		follow(q, MenuPagerActivity.class);
		// Back on the menu shows the questionnaire again, and its Back saves it once more
		((EditText) q.findViewById(R.id.name_editText)).setText("Kiddo");
		// Back on the same questionnaire saves again, and the assertions show it updates the one
		// existing row rather than inserting a second.
		q.findViewById(R.id.back).performClick();
		assertEquals(1, db().getNumProfiles());
		assertEquals(8, col(row("Kiddo"), "Age"));
	}

	@Test
	public void withoutAnAgeThereIsNoNextAndBackStoresNothing() {
		profile("Anna", 30, "F", 1);
		MenuPagerActivity menu = menu();
		QuestionActivity q = newProfile(menu);
		// Back on the untouched form stores nothing
		q.findViewById(R.id.back).performClick();
		assertTrue(q.isFinishing());
		assertEquals(1, db().getNumProfiles());

		q = newProfile(menu);
		((EditText) q.findViewById(R.id.name_editText)).setText("Tom");
		// Without an age, Next shows a dialog with the give_age text and starts no screen.
		q.findViewById(R.id.next).performClick();
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView01);
		assertEquals(q.getString(R.string.give_age), text.getText().toString());
		assertNull(shadowOf(q).getNextStartedActivity());

		pick(q, R.id.spn_age, 31);
		q.findViewById(R.id.next).performClick();
		QuestionHobbiesActivity h = follow(q, QuestionHobbiesActivity.class);
		h.findViewById(R.id.next).performClick();
		QuestionSportActivity s = follow(h, QuestionSportActivity.class);
		// Back on the sports screen and then the hobbies screen just finishes each of them.
		s.findViewById(R.id.back).performClick();
		assertTrue(s.isFinishing());
		h.findViewById(R.id.back).performClick();
		assertTrue(h.isFinishing());

		// an empty name and no age: Back leaves the questionnaire
		((EditText) q.findViewById(R.id.name_editText)).setText("");
		pick(q, R.id.spn_age, 0);
		q.findViewById(R.id.back).performClick();
		assertTrue(q.isFinishing());
		assertEquals(1, db().getNumProfiles());
	}

	@Test
	public void techLevelFromTechHobbiesGenderAndAge() {
		profile("Anna", 30, "F", 1);
		QuestionActivity q = newProfile(menu());
		((EditText) q.findViewById(R.id.name_editText)).setText("Old");
		pick(q, R.id.spn_age, 100);
		pick(q, R.id.gender_spinner, 1);
		q.findViewById(R.id.next).performClick();
		QuestionHobbiesActivity h = follow(q, QuestionHobbiesActivity.class);
		// no tech hobby counts 0.5; male 0.25, freak 0.8, age 99: 1.5 - 1.485; 1.565 rounds to 2
		h.findViewById(R.id.next).performClick();
		// The tech level is computed when the hobbies screen moves on, before anything is saved,
		// so it can be read from the static profile.
		assertEquals(2, (int) QuestionActivity.profile.getTech());
		// Takes the pending start of the sports screen off the queue, so the later follow call
		// sees the start that comes after re-checking the hobbies.
		shadowOf(h).getNextStartedActivity();

		// four tech hobbies count 3: 4.065 rounds to 4
		for (int id : new int[] { R.id.CheckBox1, R.id.CheckBox2, R.id.CheckBox3, R.id.CheckBox4 })
			h.findViewById(id).performClick();
		h.findViewById(R.id.next).performClick();
		follow(h, QuestionSportActivity.class).findViewById(R.id.next).performClick();
		assertEquals(4, col(row("Old"), "Tech"));

		// an edit after a new start that keeps the hobbies keeps the level
		MyProfilesFragment.SetInitialState(0);
		q = edit(menu(), 1);
		q.findViewById(R.id.next).performClick();
		h = follow(q, QuestionHobbiesActivity.class);
		h.findViewById(R.id.next).performClick();
		follow(h, QuestionSportActivity.class).findViewById(R.id.next).performClick();
		assertEquals(4, col(row("Old"), "Tech"));
	}

	/** Types a PIN into the popup's hidden field one digit at a time, as the keyboard does. */
	static void type(View popup, String pin) {
		// Clears the field first so each call enters a whole new PIN, then appends digit by digit
		// so the field's listeners see every key.
		EditText field = (EditText) popup.findViewById(R.id.password_editTextInv);
		field.setText("");
		for (char digit : pin.toCharArray())
			field.append(String.valueOf(digit));
	}

	@Test
	public void protectionNeedsThePasswordPackageThenSetsAndChecksAPin() {
		profile("Anna", 30, "F", 1);
		QuestionActivity q = newProfile(menu());
		CheckBox protect = (CheckBox) q.findViewById(R.id.chk_protect);
		// Without the password package, the click is undone and the buy-me popup shows the
		// password text.
		protect.performClick();
		assertFalse(protect.isChecked());
		TextView buy = (TextView) popup().findViewById(R.id.text_buyme);
		assertEquals(q.getString(R.string.buyme_password), buy.getText().toString());

		buy(R.id.buy_password);
		protect.performClick();
		assertTrue(protect.isChecked());
		// Two digits with OK store nothing, and four digits store the PIN in preferences. The
		// profile's password field is set to 1 as a flag, not to the PIN.
		type(popup(), "40");
		popup().findViewById(R.id.button_ok).performClick();
		assertFalse(prefs().contains("password"));
		type(popup(), "4072");
		popup().findViewById(R.id.button_ok).performClick();
		assertEquals(4072, prefs().getInt("password", -1));
		assertEquals(1, QuestionActivity.profile.getPassword());

		// unprotecting asks for the PIN and keeps the box on until it is right
		protect.performClick();
		PopupWindow ask = shadowOf(app).getLatestPopupWindow();
		// No OK press is needed here. Typing the fourth digit checks it: a wrong PIN shows the
		// warning and keeps the box checked, while the right one unchecks it, closes the popup and
		// sets the profile's password to -1.
		type(popup(), "4071");
		assertTrue(protect.isChecked());
		assertEquals(View.VISIBLE, popup().findViewById(R.id.wrong_password).getVisibility());
		type(popup(), "4072");
		assertFalse(protect.isChecked());
		assertFalse(ask.isShowing());
		assertEquals(-1, QuestionActivity.profile.getPassword());
	}
}
