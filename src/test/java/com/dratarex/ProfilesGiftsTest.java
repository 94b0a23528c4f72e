/*
 * Drives the menu's profiles page (position 1) and gifts page (position 2) through their list
 * rows, buttons, dialogs and popups, then checks the MyProfiles and MyGifts rows written by the
 * screens they open. Each test seeds profiles and gifts through the database, switches the pager
 * with page, and takes the page object with fragment. Static current_user_pos fields on the gift
 * fragments pick which profile the gifts page shows, and they must be set before the page is
 * built. comeBack replays pause and resume on the menu so its lists reload after a child screen
 * saves.
 */
package com.dratarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu's profiles page and gifts page. */
public class ProfilesGiftsTest extends AppTest {

	/** The menu showing the given page, as the menu's page items show it. */
	MenuPagerActivity page(int n) {
		// Switches the static pager without smooth scrolling, then idles so the page's views and
		// lists are built before the test reads them.
		MenuPagerActivity menu = menu();
		MenuPagerActivity.mPager.setCurrentItem(n, false);
		idle();
		return menu;
	}

	@SuppressWarnings("unchecked")
	<T> T fragment(int n) {
		// Returns the object that the menu's adapter holds for pager position n. The unchecked
		// cast lets each caller name the fragment type it expects.
		return (T) MenuPagerActivity.GetAdapter().instantiateItem(MenuPagerActivity.mPager, n);
	}

	/** The menu coming back to the front after a screen it opened has finished. */
	static void comeBack(Activity a) {
		// A fresh Instrumentation drives the pause and resume callbacks directly. The idle
		// afterwards lets any reload that resume posts finish before the test reads the lists.
		Instrumentation i = new Instrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnResume(a);
		idle();
	}

	Intent started(Activity from, Class<?> type) {
		// Takes the next started intent off the activity's queue and asserts its target class, so
		// each call consumes exactly one start.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	int count(String sql, Object... args) {
		// Turns every argument into a string, because rawQuery binds only strings. The first
		// column of the first row is read as an int, which suits count(*) queries that always
		// return one row.
		String[] a = new String[args.length];
		for (int i = 0; i < a.length; i++) a[i] = String.valueOf(args[i]);
		Cursor c = db().getDb().rawQuery(sql, a);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void profilesPageListsEditsCreatesSavesDetailsAndDeletes() {
		// Anna's last argument is 0 and Ben's is 1. Only Anna's row shows the unfinished icon,
		// which is what the two visibility asserts check.
		int anna = profile("Anna", 30, "F", 0);
		int ben = profile("Ben", 40, "M", 1);
		db().InsertGift("Book", 10, anna, "Birthday", R.drawable.birthday, 1, 1, 2020, "", "", null, null);
		MenuPagerActivity menu = page(1);
		MyProfilesFragment page = fragment(1);
		ListView list = page.getListView();
		assertEquals(2, list.getCount());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.icon_unfinished).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.icon_unfinished).getVisibility());

		list.setItemChecked(1, true);
		page.getView().findViewById(R.id.edit).performClick();
		// Edit on the checked row passes Ben's id as idtoedit and his list position 1 as
		// idtoedit_vector.
		Intent edit = started(menu, QuestionActivity.class);
		assertEquals(ben, edit.getIntExtra("idtoedit", 0));
		assertEquals(1, edit.getIntExtra("idtoedit_vector", -9));

		page.getView().findViewById(R.id.nuevo).performClick();
		// In the new-profile dialog, Button02 starts the questionnaire with idtoedit -1.
		ShadowDialog.getLatestDialog().findViewById(R.id.Button02).performClick();
		assertEquals(-1, started(menu, QuestionActivity.class).getIntExtra("idtoedit", 0));

		// Long press on Ben: the details popup's spinners save age 31, 5 March, relation 2
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// Spinner positions map to stored values as the query below checks: age position 32 gives
		// 31, day 5 gives 5, month 3 gives 3, relation 2 gives 2. Gender stays "M".
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((Spinner) popup.findViewById(R.id.age)).setSelection(32);
		((Spinner) popup.findViewById(R.id.spn_day)).setSelection(5);
		((Spinner) popup.findViewById(R.id.spn_month)).setSelection(3);
		((Spinner) popup.findViewById(R.id.relation)).setSelection(2);
		idle();
		popup.findViewById(R.id.button_ok).performClick();
		assertEquals(1, count("SELECT count(*) FROM MyProfiles WHERE _id=? AND Age=31 AND BirthdayDay=5"
				+ " AND BirthdayMonth=3 AND Relation=2 AND Gender='M'", ben));

		list.setItemChecked(0, true);
		page.getView().findViewById(R.id.delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Confirming the delete closes the dialog and removes Anna's profile together with her
		// gifts. The list shrinks to Ben only after an idle.
		confirm.findViewById(R.id.Button01).performClick();
		assertFalse(confirm.isShowing());
		assertEquals(0, count("SELECT count(*) FROM MyProfiles WHERE _id=?", anna));
		assertEquals(0, count("SELECT count(*) FROM MyGifts WHERE Profile_id=?", anna));
		idle();
		assertEquals(1, list.getCount());
		assertEquals("Ben", ((TextView) list.getChildAt(0).findViewById(R.id.name_entry)).getText().toString());
	}

	@Test
	public void profilesPageNewNeedsProFromTenProfilesAndDeleteNeedsAChosenRow() {
		// Ten profiles reach the limit that the free version allows, so New shows the buy-me popup
		// instead of a new dialog.
		for (int i = 0; i < 10; i++) profile("P" + i, 20, "F", 1);
		MenuPagerActivity menu = page(1);
		MyProfilesFragment page = fragment(1);
		Dialog before = ShadowDialog.getLatestDialog();
		page.getView().findViewById(R.id.nuevo).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		TextView buyme = (TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text_buyme);
		assertEquals(app.getString(R.string.buyme_profiles_limit), buyme.getText().toString());

		buy(R.id.buy_pro);
		page.getView().findViewById(R.id.nuevo).performClick();
		// After the pro package, Button01 of the new dialog opens the contacts list and passes the
		// current profile count as NumProfiles.
		ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
		assertEquals(10, started(menu, ContactsListActivity.class).getIntExtra("NumProfiles", 0));

		// With no row checked, confirming delete leaves the dialog open and all ten profiles
		// stored.
		page.getView().findViewById(R.id.delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.Button01).performClick();
		assertTrue(confirm.isShowing());
		assertEquals(10, db().getNumProfiles());
	}

	@Test
	public void giftsPageAddsAGiftWithAllItsFieldsAndAGalleryPhoto() throws Exception {
		profile("Anna", 30, "F", 1);
		int ben = profile("Ben", 40, "M", 1);
		// The gifts page shows the profile at MyGiftsFragment's position. Position 0 is every
		// profile, so 2 selects Ben, and New passes his id as userid with idtoedit -1.
		FindGiftFragment.current_user_pos = 1;
		MyGiftsFragment.current_user_pos = 2;
		MenuPagerActivity menu = page(2);
		MyGiftsFragment page = fragment(2);
		page.getView().findViewById(R.id.nuevo).performClick();
		EditGiftActivity edit = follow(menu, EditGiftActivity.class);
		assertEquals(-1, edit.getIntent().getIntExtra("idtoedit", 0));
		assertEquals(ben, edit.getIntent().getIntExtra("userid", 0));

		((EditText) edit.findViewById(R.id.product_editText)).setText("Camera");
		((EditText) edit.findViewById(R.id.brand_editText)).setText("Lumo");
		((EditText) edit.findViewById(R.id.model_editText)).setText("X1");
		((EditText) edit.findViewById(R.id.price_editText)).setText("12.5");
		((EditText) edit.findViewById(R.id.description_editText)).setText("Small");
		((EditText) edit.findViewById(R.id.link_editText)).setText("http://127.0.0.1/x");
		((Spinner) edit.findViewById(R.id.event_spinner)).setSelection(1);
		((Spinner) edit.findViewById(R.id.status_spinner)).setSelection(2);
		edit.findViewById(R.id.star3).performClick();
		idle();

		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Registers PNG bytes for the gallery uri, so that reading the picked image through the
		// content resolver returns a real image to store as Photo.
		shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png()));
		edit.findViewById(R.id.picture).performClick();
		// Button01 of the picture dialog starts a gallery pick for a result. The fake result
		// carries the registered uri.
		ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

		edit.findViewById(R.id.menu).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(1, count("SELECT count(*) FROM MyGifts WHERE Profile_id=? AND Product='Camera' AND Brand='Lumo'"
				+ " AND Model='X1' AND MinPrice=12.5 AND Event='Christmas' AND Status='bought' AND Rank=3"
				+ " AND Description='Small' AND link='http://127.0.0.1/x' AND length(Photo)>0", ben));
		// Saving a new gift also raises the profile's Numgifts to 1.
		assertEquals(1, count("SELECT Numgifts FROM MyProfiles WHERE _id=?", ben));

		comeBack(menu);
		ListView list = page.getListView();
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("Camera", ((TextView) row.findViewById(R.id.product)).getText().toString());
		// The row shows the price with a euro sign and the status capitalised as "Bought".
		assertEquals("12.5 €", ((TextView) row.findViewById(R.id.price)).getText().toString());
		assertEquals("Bought", ((TextView) row.findViewById(R.id.status)).getText().toString());
		assertEquals(3f, ((RatingBar) row.findViewById(R.id.stars)).getRating(), 0);
	}

	@Test
	public void giftsPageEditsAGiftWithACameraPhotoAndDeletesIt() {
		int anna = profile("Anna", 30, "F", 1);
		// The gift is stored with currency "USD", which the save below must keep, and the
		// profile's gift count is set to 1 so that the delete can bring it to 0.
		db().InsertGift("Book", 10, anna, "Birthday", R.drawable.birthday, 1, 1, 2020, "Old", "", null, "USD");
		db().UpdateProfileNumGifts(1, anna);
		FindGiftFragment.current_user_pos = 0;
		MyGiftsFragment.current_user_pos = 1;
		MenuPagerActivity menu = page(2);
		MyGiftsFragment page = fragment(2);
		ListView list = page.getListView();
		long id = list.getItemIdAtPosition(0);
		// Tapping a row opens the editor for that gift. Its price reloads as "10.0", and the
		// "Birthday" event sits at spinner position 0.
		list.performItemClick(list.getChildAt(0), 0, id);
		EditGiftActivity edit = follow(menu, EditGiftActivity.class);
		assertEquals(id, edit.getIntent().getIntExtra("idtoedit", 0));
		assertEquals("Book", ((EditText) edit.findViewById(R.id.product_editText)).getText().toString());
		assertEquals("10.0", ((EditText) edit.findViewById(R.id.price_editText)).getText().toString());
		assertEquals(0, ((Spinner) edit.findViewById(R.id.event_spinner)).getSelectedItemPosition());

		((Spinner) edit.findViewById(R.id.status_spinner)).setSelection(4);
		((EditText) edit.findViewById(R.id.description_editText)).setText("Read it");
		edit.findViewById(R.id.star5).performClick();
		idle();
		// Registers a resolvable camera activity for the capture intent, so the package manager
		// has somewhere to send it when Button02 is chosen.
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ResolveInfo app_camera = new ResolveInfo();
		app_camera.activityInfo = new ActivityInfo();
		app_camera.activityInfo.packageName = app_camera.activityInfo.name = "camera";
		app_camera.activityInfo.applicationInfo = new ApplicationInfo();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(camera, app_camera);
		edit.findViewById(R.id.picture).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Button02).performClick();
		Intent take = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The camera result carries an 8 by 8 bitmap in the "data" extra, which is what ends up as
		// a non-empty Photo.
		shadowOf(edit).receiveResult(take, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		edit.findViewById(R.id.menu).performClick();
		// Status position 4 stores "given". The fields that were not touched, such as the event
		// and currency, are kept.
		assertEquals(1, count("SELECT count(*) FROM MyGifts WHERE _id=? AND Product='Book' AND Status='given'"
				+ " AND Rank=5 AND Description='Read it' AND Event='Birthday' AND length(Photo)>0 AND Currency='USD'", id));

		comeBack(menu);
		list.setItemChecked(0, true);
		page.getView().findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
		// Deleting the gift also brings the profile's Numgifts back to 0.
		assertEquals(0, db().getNumGiftsInUser(anna));
		assertEquals(0, count("SELECT Numgifts FROM MyProfiles WHERE _id=?", anna));
		assertEquals(0, list.getCount());
	}

	@Test
	public void giftsPageTakesTheEventsAddedAndRenamedInThePrefs() {
		int anna = profile("Anna", 30, "F", 1);
		// Christmas renamed Xmas, as the prefs' event edit (Pro package) leaves the events and gifts
		db().UpdateEvent(3, "Xmas", R.drawable.christmas);
		db().InsertGift("Cake", 5, anna, "Xmas", R.drawable.christmas, 0, 0, 0, "", "", null, null);
		MyGiftsFragment.current_user_pos = 1;
		MenuPagerActivity menu = page(2);
		assertTrue(menu.onMenuItemSelected(0, new RoboMenuItem(R.id.prefs_item)));
		PrefsActivity prefs = follow(menu, PrefsActivity.class);
		prefs.findViewById(R.id.add_event_btn).performClick();
		Dialog event = ShadowDialog.getLatestDialog();
		((EditText) event.findViewById(R.id.event_editText)).setText("Party");
		((Spinner) event.findViewById(R.id.icon_spn)).setSelection(2);
		// Idle so the icon spinner's selection is applied before OK saves the Party event with the
		// valentine icon.
		idle();
		event.findViewById(R.id.button_ok).performClick();
		// Resuming the menu makes the gifts page load the event list again, so the new event is
		// there when the editor opens.
		comeBack(menu);

		MyGiftsFragment page = fragment(2);
		ListView list = page.getListView();
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		EditGiftActivity edit = follow(menu, EditGiftActivity.class);
		// The renamed event keeps the position that Christmas had (1), and saving without changes
		// keeps "Xmas" on the gift.
		assertEquals(1, ((Spinner) edit.findViewById(R.id.event_spinner)).getSelectedItemPosition());
		edit.findViewById(R.id.menu).performClick();
		assertEquals(1, count("SELECT count(*) FROM MyGifts WHERE Product='Cake' AND Event='Xmas'"));

		page.getView().findViewById(R.id.nuevo).performClick();
		edit = follow(menu, EditGiftActivity.class);
		((EditText) edit.findViewById(R.id.product_editText)).setText("Balloon");
		((Spinner) edit.findViewById(R.id.event_spinner)).setSelection(8);
		idle();
		edit.findViewById(R.id.menu).performClick();
		assertEquals(1, count("SELECT count(*) FROM MyGifts WHERE Product='Balloon' AND Event='Party' AND Image_id=?",
				R.drawable.valentine));
	}

	@Test
	public void giftsPageShowsAllVisibleProfilesOrOneAndAnEventAndNewNeedsAProfile() {
		int anna = profile("Anna", 30, "F", 1);
		int ben = profile("Ben", 40, "M", 1);
		Profile locked = new Profile();
		locked.setName("Carl");
		// A profile with a password is left out of the gifts page, so Carl's "Secret" never
		// appears in the all-profiles list.
		locked.setPassword(1234);
		int carl = (int) db().InsertProfile(locked);
		db().InsertGift("Book", 10, anna, "Birthday", R.drawable.birthday, 0, 0, 0, "", "", null, null);
		db().InsertGift("Ball", 20, ben, "Christmas", R.drawable.christmas, 0, 0, 0, "", "", null, null);
		db().InsertGift("Secret", 30, carl, "Birthday", R.drawable.birthday, 0, 0, 0, "", "", null, null);
		MenuPagerActivity menu = page(2);
		MyGiftsFragment page = fragment(2);
		Spinner profiles = (Spinner) page.getView().findViewById(R.id.spinner_profile);
		Spinner events = (Spinner) page.getView().findViewById(R.id.spinner_event);
		ListView list = page.getListView();

		// Position 0 of the profile spinner is all visible profiles, which gives two gifts. Event
		// position 2 narrows them to the Christmas gift "Ball", found in column 1 of the row
		// cursor.
		profiles.setSelection(0);
		idle();
		assertEquals(0, MyGiftsFragment.current_user_pos);
		assertEquals(2, list.getCount());
		events.setSelection(2);
		idle();
		assertEquals(1, list.getCount());
		assertEquals("Ball", ((Cursor) list.getItemAtPosition(0)).getString(1));
		// With all profiles shown, New starts nothing and only shows a toast, because a gift needs
		// a single owner.
		page.getView().findViewById(R.id.nuevo).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals("Choose a profile first", ShadowToast.getTextOfLatestToast());

		// Position 1 is Anna. She has no Christmas gift, and event position 0 shows her "Book"
		// again.
		profiles.setSelection(1);
		idle();
		assertEquals(0, list.getCount());
		events.setSelection(0);
		idle();
		assertEquals(1, list.getCount());
		assertEquals("Book", ((Cursor) list.getItemAtPosition(0)).getString(1));
	}

	/**
	 * Encodes a 16 by 16 bitmap as PNG, giving real image bytes for the fake gallery stream.
	 */
	static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
