/*
 * Runs the online flows against a local HTTP server started as a Python process for each test; the
 * app's server and eBay preferences point at it, so searches, listing lookups, pictures and
 * uploads all go there. The app does this work on background threads and AsyncTasks, so tests poll
 * through await, which sleeps and drains the main looper until a condition holds. The results
 * screen keeps its lists as statics on MyResultActivity; tests read them once loaded has waited
 * for the last lookup, and query the server's tables through select to see what the app sent.
 */
package com.dratarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The online search, the collected choices, the admin image upload and the quick questions, against
 * the server stand-in (stubs/server/server.py).
 */
public class OnlineTest extends AppTest {

	/** Starts the server stand-in on a free loopback port and stops it after the test. */
	static class ServerRule extends ExternalResource {
		/**
		 * The server process; destroyed after each test, or earlier by a test that needs the
		 * server gone.
		 */
		Process process;
		/**
		 * Loopback address plus the chosen port; every URL the app and the tests use starts with
		 * it.
		 */
		String base;

		@Override
		protected void before() throws Exception {
			// Binding to port 0 lets the system choose a free port; the socket is closed again so
			// the server can bind the same port.
			ServerSocket free = new ServerSocket(0);
			int port = free.getLocalPort();
			free.close();
			process = new ProcessBuilder("python3", "stubs/server/server.py", "" + port).redirectErrorStream(true).start();
			// The server prints ready once it listens; readLine blocks until then, so no request
			// is made before the port is open, and any other first line, error output included,
			// fails the test.
			assertEquals("ready", new BufferedReader(new InputStreamReader(process.getInputStream())).readLine());
			base = "http://127.0.0.1:" + port;
		}

		@Override
		protected void after() {
			process.destroy();
		}

		/** Answers the rows of a SELECT on the server's tables. */
		JSONArray select(String query) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(base + "/search.php").openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			// The SQL goes as a form-encoded query field; the body comes back as a JSON array with
			// one object per row keyed by column name, which is why the UPDATEs used below end in
			// RETURNING.
			out.write(("query=" + URLEncoder.encode(query, "UTF-8")).getBytes("UTF-8"));
			out.close();
			return new JSONArray(new String(read(c.getInputStream()), "UTF-8"));
		}

		/** The bytes of a picture under /images/, or null when there is none. */
		byte[] image(String name) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(base + "/images/" + name).openConnection();
			// Any status other than 200 gives null, which lets await poll until an upload has
			// arrived.
			return c.getResponseCode() == 200 ? read(c.getInputStream()) : null;
		}
	}

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void pointTheAppAtTheServer() {
		// JUnit starts rules before @Before methods, so server.base is already set when these
		// addresses are written.
		prefs().edit().putString("server", server.base)
				.putString("ebay_server", server.base + "/services/search/FindingService/v1").commit();
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies 4096-byte chunks until the stream ends, then closes it.
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** Idles the main looper until done holds, for at most 10 s (the work runs on background threads, Picasso posts with a delay). */
	static void await(Callable<Boolean> done) throws Exception {
		// 200 rounds of a 50 ms sleep plus 50 ms of looper time bound the wait at about 10 s;
		// sleeping lets background threads progress, and advancing the looper clock runs what they
		// posted, delayed posts included.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		// Checked once more after the loop, so a timeout fails the test here.
		assertTrue(done.call());
	}

	/** Clicks the view and waits until the activity asks for the next screen. */
	static void clickAndAwaitNext(final Activity activity, int id) throws Exception {
		// Advances one second first to get past the button's double-click guard, as go does in
		// FindGiftTest.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		activity.findViewById(id).performClick();
		// peek leaves the intent in place so follow can take it afterwards.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
	}

	/** Go online for a finished profile from the menu; answers the results screen once every eBay lookup is done. */
	MyResultActivity goOnline(String name, int age, String gender) throws Exception {
		profile(name, age, gender, 1);
		MenuPagerActivity menu = menu();
		clickAndAwaitNext(menu, R.id.go);
		return loaded(follow(menu, MyResultActivity.class));
	}

	static MyResultActivity loaded(MyResultActivity result) throws Exception {
		// n is the number of result rows and task holds one lookup per row; the wait ends when the
		// last row's task is FINISHED. With no rows n - 1 is -1 and the lookup throws, so call
		// this only when the search found gifts.
		int n = MyResultActivity.cursor.getCount();
		await(() -> MyResultActivity.task[n - 1].getStatus() == AsyncTask.Status.FINISHED);
		return result;
	}

	/** Position of a shown result by its product. */
	static int shown(String product) {
		// list_prods holds the names as shown, which after an eBay match are the listing's titles,
		// not the catalogue's.
		int i = MyResultActivity.list_prods.indexOf(product);
		assertTrue(product, i >= 0);
		return i;
	}

	@Test
	public void goOnlineShowsTheServersGiftsWithTheirEbayListings() throws Exception {
		MyResultActivity result = goOnline("Anna", 30, "F");
		// The catalogue's gifts for a woman of 30 in the closest relation, each shown
		List<String> stored = new ArrayList<String>();
		// ResultsTable keeps the catalogue's names; sorting makes the check independent of the
		// search order.
		for (Cursor c = db().getGiftResults(); c.moveToNext(); ) stored.add(c.getString(1));
		Collections.sort(stored);
		assertEquals(Arrays.asList("Board game", "Camping tent", "Chess set", "Cookbook", "Crossword book", "Fishing rod", "Football",
				"Headphones", "Makeup kit", "Model airplane kit", "Perfume", "Smart watch", "Tennis racket", "Travel backpack",
				"Wine glasses", "Yoga mat"), stored);
		// Sixteen stored rows, sixteen pages: every gift gets one.
		assertEquals(16, ((ViewPager) result.findViewById(R.id.pager)).getAdapter().getCount());
		// Found on eBay in euros, the store's currency
		int i = shown("Premium Yoga Mat 6mm");
		// A euro listing keeps its price as found and its own item link.
		assertEquals("22.9", MyResultActivity.list_prices.get(i));
		assertEquals("EUR", MyResultActivity.list_currency.get(i));
		assertEquals(server.base + "/itm/101", MyResultActivity.list_links.get(i));
		// Found in dollars: converted to euros
		i = shown("Tennis Racket Pro Graphite");
		// A dollar listing's price is stored converted, with EUR as its currency.
		assertEquals("54.63", MyResultActivity.list_prices.get(i));
		assertEquals("EUR", MyResultActivity.list_currency.get(i));
		// No listing: the server's own values stay
		i = shown("Perfume");
		// Without a listing the price, link and picture address stay the server's, and the picture
		// itself is downloaded.
		assertEquals("55", MyResultActivity.list_prices.get(i));
		assertEquals("http://example.com/g7", MyResultActivity.list_links.get(i));
		assertEquals(server.base + "/images/gift7.png", MyResultActivity.list_images_URL.get(i));
		assertNotNull(MyResultActivity.list_images.get(i));
	}

	@Test
	public void aGiftWhosePictureIsMissingShowsWithoutIt() throws Exception {
		// Points gift 7's picture at a file the server does not have.
		server.select("UPDATE GiftsTable SET image='" + server.base + "/images/none.png' WHERE _id=7 RETURNING _id");
		MyResultActivity result = goOnline("Anna", 30, "F");
		// The missing picture leaves a null entry, yet the pages still match the stored rows one
		// for one.
		assertNull(MyResultActivity.list_images.get(shown("Perfume")));
		assertEquals(db().getGiftResults().getCount(), ((ViewPager) result.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void resultsPausedWhileLoadingLoadThemAllAfterResume() throws Exception {
		profile("Anna", 30, "F", 1);
		MenuPagerActivity menu = menu();
		clickAndAwaitNext(menu, R.id.go);
		MyResultActivity result = follow(menu, MyResultActivity.class);
		// Pausing and resuming while the lookups run must not drop any: every stored row still
		// gets a page.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(result);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(result);
		loaded(result);
		assertEquals(db().getGiftResults().getCount(), ((ViewPager) result.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void aSearchThatFindsNothingShowsTheEmptyPage() throws Exception {
		profile("Old", 120, "M", 1);
		MenuPagerActivity menu = menu();
		clickAndAwaitNext(menu, R.id.go);
		MyResultActivity result = follow(menu, MyResultActivity.class);
		// The server finds nothing for a man of 120, so nothing is stored and the results screen
		// has no pager.
		assertEquals(0, db().getGiftResults().getCount());
		assertNull(result.findViewById(R.id.pager));
		result.findViewById(R.id.menu).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void leavingThroughMenuSendsTheJudgedGiftsToTheServer() throws Exception {
		// firstResults 0 keeps the first-results popup from showing on leave, so menu finishes at
		// once.
		prefs().edit().putInt("firstResults", 0).commit();
		MyResultActivity result = goOnline("Anna", 30, "F");
		// Each judging button acts on the current gift and moves on, so gifts 0, 1 and 2 end up
		// saved, already and dontlike.
		result.findViewById(R.id.save).performClick();
		result.findViewById(R.id.already_have).performClick();
		result.findViewById(R.id.dontlike).performClick();
		result.findViewById(R.id.menu).performClick();
		assertTrue(result.isFinishing());
		// The send happens after finish, in the background; the test waits for exactly one
		// Collected row.
		await(() -> server.select("SELECT * FROM Collected").length() == 1);
		JSONObject collected = server.select("SELECT * FROM Collected").getJSONObject(0);
		assertEquals("" + MyResultActivity.list_giftids.get(0), collected.getString("saved"));
		assertEquals("" + MyResultActivity.list_giftids.get(1), collected.getString("already"));
		assertEquals("" + MyResultActivity.list_giftids.get(2), collected.getString("dontlike"));
	}

	@Test
	public void cancelOnTheFirstResultsPopupThenAChangedChoiceSavesAndSendsOnlyTheFinalChoiceOnce() throws Exception {
		MyResultActivity result = goOnline("Anna", 30, "F");
		result.findViewById(R.id.save).performClick();
		result.findViewById(R.id.mygifts).performClick();
		// The first-results popup opened from the mygifts button; cancel keeps the screen and the
		// saved first gift.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button_cancel).performClick();
		// Unsaves the first gift, saves the second
		result.findViewById(R.id.left).performClick();
		result.findViewById(R.id.save).performClick();
		result.findViewById(R.id.save).performClick();
		result.findViewById(R.id.menu).performClick();
		// OK on the popup confirms and finishes; only gift 1 ends up saved, on the server and in
		// the local tables.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button_ok).performClick();
		assertTrue(result.isFinishing());
		String second = "" + MyResultActivity.list_giftids.get(1);
		await(() -> server.select("SELECT saved FROM Collected").length() > 0);
		JSONArray collected = server.select("SELECT saved FROM Collected");
		assertEquals(1, collected.length());
		assertEquals(second, collected.getJSONObject(0).getString("saved"));
		// A cross join of MyGifts and MyProfiles: one row means one saved gift and one profile,
		// whose Excludinglist holds just the saved gift's id.
		Cursor c = db().getDb().rawQuery("SELECT Product, Excludinglist FROM MyGifts, MyProfiles", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(MyResultActivity.list_prods.get(1), c.getString(0));
		assertEquals(second, c.getString(1));
	}

	@Test
	public void theFirstResultsPopupCountsAGiftSavedPastTheTenth() throws Exception {
		MyResultActivity result = goOnline("Anna", 30, "F");
		// Eleven moves right reach index 11, past the first ten gifts; the popup must still count
		// the gift saved there.
		for (int i = 0; i < 11; i++) result.findViewById(R.id.right).performClick();
		result.findViewById(R.id.save).performClick();
		result.findViewById(R.id.menu).performClick();
		View info = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("1", ((TextView) info.findViewById(R.id.num_to_save)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.no_items_to_save_text).getVisibility());
	}

	@Test
	public void aShortProductNameDoesNotStopTheLookups() throws Exception {
		// Makeup kit, without an eBay listing, renamed Kit
		server.select("UPDATE GiftsTable SET Product='Kit' WHERE _id=16 RETURNING _id");
		// A name this short must not stop the lookup chain: all 16 pages still load and Kit is
		// shown.
		MyResultActivity result = goOnline("Anna", 30, "F");
		shown("Kit");
		assertEquals(16, ((ViewPager) result.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void adminUploadStoresThePictureAndTheGiftsNewAddress() throws Exception {
		// With admin on, the results screen shows the useimage button.
		prefs().edit().putBoolean("admin", true).commit();
		MyResultActivity result = goOnline("Anna", 30, "F");
		View use = result.findViewById(R.id.useimage);
		assertEquals(View.VISIBLE, use.getVisibility());
		use.performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.button_save).performClick();
		int id = MyResultActivity.list_giftids.get(0);
		// The upload name is the gift id zero-padded to five digits: id 3 gives prod_00003.jpg.
		String name = String.format("prod_%05d.jpg", id);
		await(() -> server.image(name) != null);
		byte[] jpeg = server.image(name);
		// The stored file starts with the JPEG start-of-image bytes.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		// The server's GiftsTable row now points at the uploaded file.
		assertEquals(server.base + "/images/" + name,
				server.select("SELECT image FROM GiftsTable WHERE _id=" + id).getJSONObject(0).getString("image"));
	}

	@Test
	public void quickQuestionsAndExamplesTrainAnUnfinishedProfileThenSearch() throws Exception {
		// Age -1, empty gender and finished 0: the profile lacks answers, so Go opens the quick
		// questions.
		int id = profile("Ben", -1, "", 0);
		MenuPagerActivity menu = menu();
		clickAndAwaitNext(menu, R.id.go);
		QuestionsFastActivity questions = follow(menu, QuestionsFastActivity.class);
		((Spinner) questions.findViewById(R.id.spn_age)).setSelection(5);
		((Spinner) questions.findViewById(R.id.gender_spinner)).setSelection(1);
		// Real spinners fire their listeners at layout, so the looper is drained before Next for
		// both selections to count.
		idle();
		clickAndAwaitNext(questions, R.id.next);
		MyExamplesActivity examples = follow(questions, MyExamplesActivity.class);
		// The examples screen opens with a popup already showing; OK hides it.
		PopupWindow before = shadowOf(app).getLatestPopupWindow();
		assertTrue(before.isShowing());
		before.getContentView().findViewById(R.id.Button_ok).performClick();
		assertFalse(before.isShowing());
		// Examples for a boy of 4: the teddy bear and the building blocks, with the server's pictures
		ViewPager pager = (ViewPager) examples.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		for (String path : MyExamplesActivity.list_image_paths) assertTrue(path, path.startsWith(server.base + "/images/gift"));
		// Waits until every laid-out page holds Picasso's own drawable, so the server's picture
		// has really been set, not just any drawable.
		await(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView im = (ImageView) pager.getChildAt(i).findViewById(R.id.imageView);
				if (im.getDrawable() == null || !im.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")) return false;
			}
			return true;
		});
		// Likes the blocks, dislikes the bear
		for (int page = 0; page < 2; page++) {
			// The page order is not fixed, so each page is judged by its product; each click moves
			// on to the next page.
			boolean blocks = MyExamplesActivity.list_prods.get(pager.getCurrentItem()).equals("Building blocks");
			examples.findViewById(blocks ? R.id.likeit : R.id.dontlike).performClick();
		}
		// Once both examples are judged, the screen starts the search.
		await(() -> shadowOf(examples).peekNextStartedActivity() != null);
		Cursor p = db().getDb().rawQuery("SELECT Tech, Freak, Romantic, Sport, Finished, Excludinglist FROM MyProfiles WHERE _id=" + id, null);
		p.moveToFirst();
		// The answers and the judged examples leave scores on the profile, Finished set to 1 and a
		// single id in Excludinglist.
		assertEquals(4.0, p.getDouble(0), 0);
		assertEquals(4.0, p.getDouble(1), 0);
		assertEquals(2.0, p.getDouble(2), 0);
		assertEquals(3.0, p.getDouble(3), 0);
		assertEquals(1, p.getInt(4));
		assertEquals("18", p.getString(5));
		// The search then leaves out the disliked bear
		loaded(follow(examples, MyResultActivity.class));
		assertEquals(Arrays.asList("Building blocks"), MyResultActivity.list_prods);
	}

	/** Go for an unfinished but complete boy of 4: the quick questions search at once and open his examples. */
	MyExamplesActivity examples() throws Exception {
		// Age and gender are set but finished is 0, so Go still goes to the quick questions, which
		// then search by themselves.
		profile("Ben", 4, "M", 0);
		MenuPagerActivity menu = menu();
		clickAndAwaitNext(menu, R.id.go);
		QuestionsFastActivity questions = follow(menu, QuestionsFastActivity.class);
		// No clicks here: the quick questions start the examples on their own.
		await(() -> shadowOf(questions).peekNextStartedActivity() != null);
		return follow(questions, MyExamplesActivity.class);
	}

	@Test
	public void anExampleWithoutADrinkScoreStillOpensTheExamples() throws Exception {
		// A NULL score on gift 18 must not stop the examples from opening; otherwise the await
		// inside examples() fails.
		server.select("UPDATE GiftsTable SET Drink=NULL WHERE _id=18 RETURNING _id");
		examples();
	}

	@Test
	public void aSearchThatFailsAfterTheExamplesSaysSoAndStays() throws Exception {
		MyExamplesActivity examples = examples();
		// waitFor makes sure the server has exited before the skips, so the search after the
		// examples cannot reach it.
		server.process.destroy();
		server.process.waitFor();
		// Two skips pass both examples and start the search; it fails, shows the connect string as
		// a toast and starts no screen.
		for (int i = 0; i < 2; i++) examples.findViewById(R.id.skip).performClick();
		await(() -> examples.getString(R.string.connect).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(examples).peekNextStartedActivity());
	}
}
