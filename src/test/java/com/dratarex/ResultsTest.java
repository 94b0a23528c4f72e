/*
 * Drives MyResultActivity's offline results, reached through the menu's Go, and checks what the
 * judging buttons leave in the MyGifts and MyProfiles tables. open() fills the shared fields menu,
 * result and pager. The static lists list_giftids and list_prods that the tests read hold the
 * shown results only after open() has run. The query helpers use the _id kept in anna, so it must
 * be set first.
 */
package com.dratarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Judging the offline results and saving the chosen gifts. */
public class ResultsTest extends AppTest {
	int anna;
	MenuPagerActivity menu;
	MyResultActivity result;
	ViewPager pager;

	/** Anna's offline results, reached from the menu's Go; collect_data.php goes to a closed port. */
	void results(int firstResults) {
		anna = profile("Anna", 30, "F", 1);
		open(firstResults);
	}

	/**
	 * Kept apart from results so that a test can change Anna's row before the search runs.
	 */
	void open(int firstResults) {
		prefs().edit().putBoolean("onlinemode", false).putString("server", "http://127.0.0.1:9")
				.putInt("firstResults", firstResults).commit();
		FindGiftTest.noNetwork(app);
		menu = menu();
		FindGiftTest.go(menu);
		result = follow(menu, MyResultActivity.class);
		pager = (ViewPager) result.findViewById(R.id.pager);
	}

	void click(int id) {
		result.findViewById(id).performClick();
	}

	/** A column of Anna's profile row. */
	String anna(String column) {
		// The column name is spliced into the SQL, so only literal column names may be passed.
		Cursor c = db().getDb().rawQuery("SELECT " + column + " FROM MyProfiles WHERE _id=?", new String[] {"" + anna});
		c.moveToFirst();
		return c.getString(0);
	}

	Cursor annasGifts() {
		return db().getDb().rawQuery("SELECT Product FROM MyGifts WHERE Profile_id=?", new String[] {"" + anna});
	}

	@Test
	public void judgedGiftsAreSavedAndLeftOutOfTheNextSearch() {
		results(0);
		int saved = MyResultActivity.list_giftids.get(0), already = MyResultActivity.list_giftids.get(1),
				disliked = MyResultActivity.list_giftids.get(2);
		String product = MyResultActivity.list_prods.get(0);
		click(R.id.save);
		click(R.id.already_have);
		click(R.id.dontlike);
		// Each judging tap moves the pager one page on, so three taps from page 0 end on page 3.
		assertEquals(3, pager.getCurrentItem());
		click(R.id.left);
		assertEquals(2, pager.getCurrentItem());
		click(R.id.right);
		assertEquals(3, pager.getCurrentItem());

		click(R.id.menu);
		assertTrue(result.isFinishing());
		Cursor gifts = annasGifts();
		assertEquals(1, gifts.getCount());
		gifts.moveToFirst();
		assertEquals(product, gifts.getString(0));
		assertEquals("1", anna("Finished"));
		assertEquals("1", anna("Numgifts"));
		// Every judged id goes into the excluding list, whatever the judgment, joined with ", " in
		// judging order. Only the saved gift becomes a MyGifts row.
		assertEquals(saved + ", " + already + ", " + disliked, anna("Excludinglist"));

		FindGiftTest.go(menu);
		Cursor next = db().getGiftResults();
		// Column 6 holds the gift id, and none of the three judged ids may come back in the new
		// search.
		assertEquals(5, next.getCount());
		List<Integer> judged = Arrays.asList(saved, already, disliked);
		while (next.moveToNext()) assertFalse(judged.contains(next.getInt(6)));
	}

	@Test
	public void aSecondTapUndoesAChoiceAndANewOneReplacesIt() {
		results(0);
		// Seeding 99 shows that newly judged ids go in front of what the list already held.
		db().SetExcludingList(anna, "99");
		int second = MyResultActivity.list_giftids.get(1);
		click(R.id.save);
		click(R.id.left);
		click(R.id.save);
		click(R.id.already_have);
		click(R.id.left);
		assertTrue(result.findViewById(R.id.already_have).isSelected());
		click(R.id.save);
		click(R.id.menu);
		Cursor gifts = annasGifts();
		assertEquals(1, gifts.getCount());
		gifts.moveToFirst();
		// Item 0's save was undone by the second tap, and on item 1 the save replaced
		// already-have. So only item 1 is saved and excluded.
		assertEquals(MyResultActivity.list_prods.get(1), gifts.getString(0));
		assertEquals(second + ", 99", anna("Excludinglist"));
	}

	@Test
	public void savedResultsKeepTheProfilesDecimalScores() {
		anna = profile("Anna", 30, "F", 1);
		db().getDb().execSQL("UPDATE MyProfiles SET Tech=?, Drink=? WHERE _id=?", new Object[] {3.5, 0.5, anna});
		open(0);
		click(R.id.save);
		click(R.id.menu);
		assertEquals("3.5", anna("Tech"));
		assertEquals("0.5", anna("Drink"));
	}

	@Test
	public void firstResultsShowTheInfoPopupBeforeLeaving() {
		// firstResults 1 makes My gifts show the info popup instead of leaving. Its OK clears the
		// flag, turns the menu pager to page 2 and then finishes.
		results(1);
		click(R.id.save);
		assertEquals(result.getString(R.string.item_saved), ShadowToast.getTextOfLatestToast());
		click(R.id.mygifts);
		assertFalse(result.isFinishing());
		View info = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("1", ((TextView) info.findViewById(R.id.num_to_save)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.no_items_to_save_text).getVisibility());
		info.findViewById(R.id.button_ok).performClick();
		assertEquals(0, prefs().getInt("firstResults", 1));
		assertEquals(2, MenuPagerActivity.mPager.getCurrentItem());
		assertTrue(result.isFinishing());
		assertEquals(1, annasGifts().getCount());
	}
}
