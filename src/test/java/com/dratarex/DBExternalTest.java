/*
 * Tests DBExternal and DBAdapter directly on the app's database file, with no screen involved.
 * DBExternal creates the file with catalogue rows on first use, keeps one static SQLiteDatabase
 * shared by every instance and adds missing columns when it opens an older file. reset closes that
 * handle and deactivates DBAdapter after each test; reopen does the same mid-test so the file is
 * read again. The other tests insert and query profiles, gifts, results and events through both
 * classes.
 */
package com.dratarex;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBExternalTest {
	static final String NAME = "giftITDB.sql";
	Application app = RuntimeEnvironment.getApplication();

	@After
	public void reset() {
		if (DBExternal.database != null) DBExternal.database.close();
		DBExternal.database = null;
		// DBAdapter also holds static state (init, instance); deactivating it keeps
		// dbAdapterEntries from affecting other tests.
		DBAdapter.deactivate();
	}

	// Closes the shared handle so the next instance opens the file again, as a new process would.
	DBExternal reopen() {
		reset();
		return new DBExternal(app, NAME);
	}

	String[] columns(SQLiteDatabase db, String table) {
		// SELECT * gives the column names even when the table has no rows; the table name is
		// concatenated, so only fixed names are passed in.
		Cursor c = db.rawQuery("SELECT * FROM " + table, null);
		String[] cols = c.getColumnNames();
		c.close();
		return cols;
	}

	@Test
	public void firstRunCopiesAssetAndSeedsEvents() {
		DBExternal db = new DBExternal(app, NAME);
		assertTrue(app.getDatabasePath(NAME).exists());
		assertEquals(17, db.getNumGifts());
		// getEventsAndAll answers one row more than getEvents: 9 against 8.
		assertEquals(9, db.getEventsAndAll().getCount());
		Cursor c = db.getEvents();
		assertEquals(8, c.getCount());
		c.moveToFirst();
		assertEquals("Birthday", c.getString(1));
		// Column 1 holds the event name and column 2 its drawable id.
		assertEquals(R.drawable.birthday, c.getInt(2));

		db.InsertEvent("Party", R.drawable.question);
		// A second instance gets the very same SQLiteDatabase, so constructing one does not open
		// the file again.
		assertSame(db.getDb(), new DBExternal(app, NAME).getDb());
		DBExternal again = reopen();
		// After the handle is closed and the file reopened, the inserted event is still there, 9 +
		// 1 = 10, and the 17 catalogue gifts are unchanged, so the existing file was kept rather
		// than recreated.
		assertEquals(10, again.getEventsAndAll().getCount());
		assertEquals(17, again.getNumGifts());
		// After close() on an instance, the next instance still opens the file and reads the
		// catalogue.
		again.close();
		assertEquals(17, new DBExternal(app, NAME).getNumGifts());
	}

	@Test
	public void oneGiftById() {
		// addGift answers a cursor over the single catalogue row with that id.
		Cursor c = new DBExternal(app, NAME).addGift(2);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Doll house", c.getString(c.getColumnIndex("Product")));
	}

	Profile profile(String name, int password) {
		Profile p = new Profile();
		p.setName(name);
		p.setGender("F");
		p.setAge(30);
		p.setPassword(password);
		p.AppendHobby(5);
		return p;
	}

	@Test
	public void profilesAndTheirGifts() {
		DBExternal db = new DBExternal(app, NAME);
		// Ann has a password and Bob has -1; the checks below show only Bob as visible, and Ann's
		// gifts left out of the listings.
		int hidden = (int) db.InsertProfile(profile("Ann", 1234));
		Profile p = profile("Bob", -1);
		int shown = (int) db.InsertProfile(p);
		assertEquals("Bob", db.getProfileUserName(shown));
		Cursor c = db.getProfileNames();
		assertEquals(2, c.getCount());
		c.moveToLast();
		assertEquals("Bob", c.getString(1));
		// Hobbies is stored as the same string Profile builds from AppendHobby.
		assertEquals(p.getHobbies(), c.getString(c.getColumnIndex("Hobbies")));

		p.setName("Bobby");
		p.setNumRecommendedGifts(7);
		// UpdateProfile writes the changed name and NumRecommendedGifts to the row with the given
		// id.
		db.UpdateProfile(p, shown);
		c = db.getProfileNames();
		c.moveToLast();
		assertEquals("Bobby", c.getString(1));
		assertEquals(7, c.getInt(c.getColumnIndex("NumRecommendedGifts")));
		assertEquals(Arrays.asList(shown), db.GetVisibleUsers());

		db.InsertGift("Book", 10, hidden, "Birthday", 0, 1, 2, 2024, "", "", null, "EUR");
		db.InsertGift("Pen", 5, shown, "Birthday", 0, 1, 2, 2024, "", "", null, "EUR");
		db.InsertGift("Tie", 20, shown, "Christmas", 0, 1, 2, 2024, "", "", null, "EUR");
		// With user -1 and an empty event, Bob's two gifts come back and Ann's Book does not;
		// Ann's own id gives none either.
		assertEquals(2, db.getGiftNames(-1, "Product", "", true).getCount());
		assertEquals(0, db.getGiftNames(hidden, "Product", "", true).getCount());
		// Bob's gifts limited to Christmas: only Tie, with the product in column 1.
		c = db.getGiftNames(shown, "Product", "Christmas", false);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Tie", c.getString(1));

		// Deleting Bob removes his gifts as well, while Ann's gift stays.
		db.deleteProfileById(shown);
		assertEquals(1, db.getNumProfiles());
		assertEquals(0, db.getNumGiftsInUser(shown));
		assertEquals(1, db.getNumGiftsInUser(hidden));
	}

	@Test
	public void results() {
		DBExternal db = new DBExternal(app, NAME);
		// InsertResult leaves score columns such as Tech NULL, while InsertResultLong stores them
		// along with Giftid and SportTag.
		db.InsertResult("Book", 9.5, 1, 0, 1, 2, 2024, "d", 4, "", "", "EUR", "Reading", "");
		db.InsertResultLong("Ball", 20, 1, 0, 1, 2, 2024, "d", 5, "", "", "EUR", 1, 2, 3, 4, 5, 0, 1, 2, "", "Football");
		Cursor c = db.getGiftResultsLong();
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// Column 2 keeps the price as a double, 9.5 unrounded.
		assertEquals(9.5, c.getDouble(2), 0);
		assertTrue(c.isNull(c.getColumnIndex("Tech")));
		c.moveToNext();
		assertEquals(5, c.getInt(c.getColumnIndex("Giftid")));
		assertEquals(5, c.getInt(c.getColumnIndex("Adventure")));
		assertEquals("Football", c.getString(c.getColumnIndex("SportTag")));
		// deleteResults empties ResultsTable.
		db.deleteResults();
		assertEquals(0, db.getGiftResultsLong().getCount());
	}

	@Test
	public void upgradeAddsMissingColumnsOnce() {
		File f = app.getDatabasePath(NAME);
		f.getParentFile().mkdirs();
		// Builds a version 2 file whose five tables hold only _id, so the upgrade has to add every
		// other column the checks below need.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(f, null);
		for (String t : new String[] {"MyProfiles", "GiftsTable", "ResultsTable", "MyGifts", "Events"})
			old.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		old.setVersion(2);
		old.close();

		// Opening the old file runs the upgrade, which adds the listed columns to each table.
		DBExternal db = new DBExternal(app, NAME);
		SQLiteDatabase sql = db.getDb();
		String[] results = columns(sql, "ResultsTable");
		assertTrue(Arrays.asList(results).containsAll(Arrays.asList("Currency", "Tech", "Drink", "HobbyTag", "SportTag")));
		assertTrue(Arrays.asList(columns(sql, "MyProfiles")).contains("NumRecommendedGifts"));
		assertTrue(Arrays.asList(columns(sql, "MyGifts")).contains("Currency"));
		assertTrue(Arrays.asList(columns(sql, "GiftsTable")).contains("Currency"));

		// Running the upgrade again from 0 must neither fail on columns that already exist nor add
		// any: the ResultsTable columns stay the same after a reopen.
		db.onUpgrade(sql, 0, 4);
		assertArrayEquals(results, columns(reopen().getDb(), "ResultsTable"));
	}

	@Test
	public void dbAdapterEntries() {
		DBAdapter.init(app);
		// DBAdapter.init opens its database, whose GiftsTable carries MaxAge.
		assertTrue(Arrays.asList(columns(DBAdapter.getDb(), "GiftsTable")).contains("MaxAge"));
		long id = DBAdapter.createProfileEntry("Ann", "F", 30, "calm", "3", "2", "1", "new");
		// UpdateProfile answers the number of rows changed: 1 for the id just created.
		assertEquals(1, DBAdapter.instance.UpdateProfile((int) id, "Anna", "F", 31, "calm", "3", "2", "1", "done"));
		Cursor c = DBAdapter.getProfileNames();
		c.moveToFirst();
		assertEquals("Anna", c.getString(1));
		assertTrue(DBAdapter.createGiftEntry("Book", "A5", "Acme", 12, "Anna", "2024-02-01", "Birthday", "4") > 0);
		c = DBAdapter.getGiftNames();
		c.moveToFirst();
		assertEquals("Book", c.getString(1));
		DBAdapter.instance.DeleteProfile((int) id);
		assertEquals(0, DBAdapter.getProfileNames().getCount());
	}
}
