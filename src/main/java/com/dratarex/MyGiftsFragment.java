/*
 * Lists stored gifts filtered by a profile spinner and an event spinner; a choice in either
 * reloads the list through LoadGifts. New opens EditGiftActivity for the chosen profile, and a row
 * click opens that gift. Delete removes the ticked gift and recounts its profile's gifts. update
 * refills both spinners from the database on every resume and keeps the static current_user_pos in
 * range, which lets other pages set the profile through ChangeSpinnerPosition.
 */
package com.dratarex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MyGiftsFragment extends ListFragment {

	/**
	 * Position of the profile spinner: 0 shows the gifts of all visible profiles, i the profile at
	 * list position i-1, so it is FindGiftFragment's spinner position plus one.
	 */
	public static int current_user_pos = 0;

	private static final String DB_NAME = "giftITDB.sql";
	/**
	 * Opened in onCreateView, so it is ready before onActivityCreated fills the spinners.
	 */
	DBExternal 		dbexternal_instance;
	Context 		thiscontext;
	Cursor 			cursor;
	GiftCursorAdapter	adapter;
	ArrayAdapter<String> profile_adapter;
	/**
	 * Profile ids by spinner position, in getProfileNames order (as FindGiftFragment's spinner),
	 * with -1 (all) first.
	 */
	ArrayList<Integer> user_ids = new ArrayList<Integer>();

	ViewGroup 		rootView;
	/**
	 * Null until onActivityCreated has looked the views up; update and ChangeSpinnerPosition do
	 * nothing more before that.
	 */
	ViewHolder		holder;
	/**
	 * Copied from MenuPagerActivity's static, so that activity must have set up its pager before
	 * this page is created.
	 */
	private ViewPager mPager;

	/**
	 * The fragment framework recreates fragments through a public no-argument constructor, so this
	 * must stay.
	 */
	public MyGiftsFragment(){

	}

	public static MyGiftsFragment newInstance(String text, int pos) {

		MyGiftsFragment f = new MyGiftsFragment();
		Bundle b = new Bundle();
		b.putString("mssg", text);
		b.putInt("pos", pos);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mPager = MenuPagerActivity.mPager;

		rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_mygifts, container, false);

		thiscontext = container.getContext();

		// Without this the framework calls neither onCreateOptionsMenu nor onOptionsItemSelected
		// here.
		setHasOptionsMenu(true);

		dbexternal_instance = new DBExternal(getActivity(), DB_NAME);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views go into a local holder first and holder is set only at the end, so a non-null
		// holder means every view and adapter is ready.
		ViewHolder h = new ViewHolder();

		// Single choice lets Delete read one checked position.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		adapter = new GiftCursorAdapter(thiscontext);
		setListAdapter(adapter);

		// Starts empty; update adds the all entry and the profile names.
		profile_adapter = new ArrayAdapter<String>(thiscontext,
				android.R.layout.simple_spinner_item, new ArrayList<String>());
		profile_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		h.spn_profile = (Spinner) rootView.findViewById(R.id.spinner_profile);
		h.spn_profile.setAdapter(profile_adapter);

		// The first row of getEventsAndAll is "all"
		h.spn_event = (Spinner) rootView.findViewById(R.id.spinner_event);
		// LoadGifts reads the selected event's name from column 1 of this cursor.
		h.spn_event.setAdapter(new SimpleCursorAdapter(thiscontext, R.layout.spinner_layout_mygifts,
				dbexternal_instance.getEventsAndAll(), new String[] { "Name", "Image_id" },
				new int[] { R.id.text, R.id.icon }, 0));

		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
				// Only the profile spinner moves current_user_pos; the event choice is read
				// straight from its spinner when the list loads.
				if (parentView == holder.spn_profile) current_user_pos = pos;
				LoadGifts();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				;
			}
		};
		h.spn_profile.setOnItemSelectedListener(listener);
		h.spn_event.setOnItemSelectedListener(listener);

		h.nuevo = (LinearLayout) rootView.findViewById(R.id.nuevo);
		h.nuevo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A new gift needs its profile, so "all" cannot take one
				if (current_user_pos == 0) {
					Toast.makeText(thiscontext, "Choose a profile first", Toast.LENGTH_SHORT).show();
					return;
				}
				// Passes -1 as idtoedit, while a row click passes the gift's row id.
				OpenGift(-1);
			}
		});

		h.delete = (LinearLayout) rootView.findViewById(R.id.delete);
		h.delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// With no row checked the list answers -1.
				ShowDialogDelete(getListView().getCheckedItemPosition());
			}
		});

		h.main = (LinearLayout) rootView.findViewById(R.id.main);

		holder = h;

		// The colours are refreshed from the stored skin before UpdateSkin applies them.
		MenuPagerActivity.skin.SetColors(MenuPagerActivity.prefs.getInt("skin", 0));
		UpdateSkin();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also picks up the gifts saved in EditGiftActivity and the events edited in the prefs
		update();
	}

	private void UpdateSkin() {
		getListView().setSelector(MenuPagerActivity.skin.ColorListChoice);
		holder.main.setBackgroundColor(getResources().getColor(MenuPagerActivity.skin.ColorBackground));
	}

	/**
	 * Reloads the profiles, events and gifts, and selects current_user_pos (0 when it is past the
	 * end, after a profile was deleted).
	 */
	public void update() {
		if (holder == null) return;

		// Columns 0 and 1 are the profile id and name. With profiles 5 and 9 the spinner reads all
		// and then the two names, and user_ids becomes [-1, 5, 9], so position 2 stands for
		// profile 9.
		Cursor c = dbexternal_instance.getProfileNames();
		profile_adapter.clear();
		user_ids.clear();
		profile_adapter.add(thiscontext.getString(R.string.all));
		user_ids.add(-1);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			profile_adapter.add(c.getString(1));
			user_ids.add(c.getInt(0));
		}
		c.close();

		((SimpleCursorAdapter) holder.spn_event.getAdapter()).changeCursor(dbexternal_instance.getEventsAndAll());

		// With three entries and a stored position 3, left from a deleted profile, the spinner
		// falls back to 0, all.
		if (current_user_pos >= user_ids.size()) current_user_pos = 0;
		holder.spn_profile.setSelection(current_user_pos);
		// Called directly because selecting the position the spinner already shows does not fire
		// onItemSelected, so the list would not reload.
		LoadGifts();
	}

	/**
	 * Safe before the view exists: the position is kept for when it does.
	 */
	public void ChangeSpinnerPosition(int pos) {
		current_user_pos = pos;
		update();
	}

	private void LoadGifts() {
		int event_pos = holder.spn_event.getSelectedItemPosition();
		// getSelectedItem returns the adapter's cursor moved to the chosen row. Position 0 is all,
		// so no event name is passed and the last argument is true; -1, from a spinner with no
		// selection, is treated the same way.
		String event = event_pos > 0 ? ((Cursor) holder.spn_event.getSelectedItem()).getString(1) : null;
		// Under all, user_ids.get(0) passes -1 as the profile id.
		cursor = dbexternal_instance.getGiftNames(user_ids.get(current_user_pos), null, event, event_pos <= 0);
		// changeCursor closes the previous gift cursor, so the field always holds the one in use.
		adapter.changeCursor(cursor);
	}

	private void OpenGift(int id) {
		Intent EditGift = new Intent(thiscontext, EditGiftActivity.class);
		EditGift.putExtra("idtoedit", id);
		// Always the profile shown in the spinner, -1 when all is selected, even for a gift opened
		// from a row.
		EditGift.putExtra("userid", (int) user_ids.get(current_user_pos));
		startActivity(EditGift);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row is also checked, so Delete acts on it afterwards
		OpenGift((int) id);
	}

	/**
	 * p is the checked position at the moment the dialog opens; ticking another row afterwards
	 * does not change it.
	 */
	private void ShowDialogDelete(final int p) {

		final Dialog dialog = new Dialog(thiscontext);

		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(R.string.my_gifts);
		dialog.setCancelable(true);

		RelativeLayout main = (RelativeLayout) dialog.findViewById(R.id.main);
		main.setBackgroundColor(getResources().getColor(MenuPagerActivity.skin.ColorBackground));

		TextView text = (TextView) dialog.findViewById(R.id.TextView01);
		text.setText("Delete this gift?");
		text.setTextColor(getResources().getColor(MenuPagerActivity.skin.ColorTextMain));

		Button button = (Button) dialog.findViewById(R.id.Button01);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no row checked p is -1 and nothing happens, as in MyProfilesFragment
				if (p >= 0) {
					// CursorAdapter ids come from the _id column, so this is the gift's row id.
					int item_id = (int) adapter.getItemId(p);
					// The profile is read before the row goes, so its gift count can be updated
					Cursor c = dbexternal_instance.getDb().query("MyGifts", new String[] { "Profile_id" },
							"_id = ?", new String[] { String.valueOf(item_id) }, null, null, null);
					c.moveToFirst();
					int user_id = c.getInt(0);
					c.close();

					dbexternal_instance.deleteGiftById(item_id);
					// The profile's gift count is recomputed from the rows left, not decremented.
					dbexternal_instance.UpdateProfileNumGifts(dbexternal_instance.getNumGiftsInUser(user_id), user_id);

					// Clearing the choice stops a second Delete from reusing the old position,
					// which now points at another gift or none.
					getListView().clearChoices();
					LoadGifts();
					dialog.dismiss();
				}
			}
		});

		Button button2 = (Button) dialog.findViewById(R.id.Button02);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main, menu);
	}

	/**
	 * Only the current pager page gets the menu, so this page handles every item as
	 * FindGiftFragment and MyProfilesFragment do.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.my_profiles_item:
				return ShowPage(1, R.string.my_profiles);
			case R.id.my_gifts_item:
				return ShowPage(2, R.string.my_gifts);
			case android.R.id.home:
				// The action bar's home button returns to page 0, the find page.
				return ShowPage(0, R.string.menu);
			case R.id.prefs_item:
				startActivity(new Intent(thiscontext, PrefsActivity.class));
				return true;
			case R.id.logout_item:
				// A connected Google client marks a Google sign-in; otherwise the session is taken
				// to be Facebook's.
				if (MenuPagerActivity.mGoogleApiClient.isConnected()) {
					MenuPagerActivity.signOutFromGplus();
				} else {
					FindGiftFragment.callFacebookLogout(thiscontext);
				}
				startActivity(new Intent(thiscontext, MainActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private boolean ShowPage(int page, int title) {
		Activity activity = getActivity();
		// false jumps straight to the page without a scroll animation.
		mPager.setCurrentItem(page, false);
		activity.getActionBar().setTitle(title);
		return true;
	}

	/**
	 * A row: product, price with its currency, status, date, stars and the photo (PNG bytes in the
	 * Photo column, empty when there is none).
	 */
	private class GiftCursorAdapter extends SimpleCursorAdapter {

		public GiftCursorAdapter(Context context) {
			super(context, R.layout.entry_mygift, null, new String[] { "Product" },
					new int[] { R.id.product }, 0);
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			// The superclass fills R.id.product from the Product column; the rest is set by hand.
			// A MinPrice of 12.5 with currency EUR shows as 12.5 EUR, and with no currency the
			// app's currency string follows the number directly.
			super.bindView(view, context, c);

			// The stored currency is a code such as EUR; without one the app's currency sign
			String currency = c.getString(c.getColumnIndex("Currency"));
			((TextView) view.findViewById(R.id.price)).setText(c.getDouble(c.getColumnIndex("MinPrice"))
					+ (currency == null ? context.getString(R.string.currency) : " " + currency));

			// Status keys (idea, tobuy, bought, wrapped, given) are also the names of their strings
			String status = c.getString(c.getColumnIndex("Status"));
			// getIdentifier answers 0 when no string of that name exists, and then the raw status
			// text is shown; a null status gives 0 without a lookup.
			int status_id = status == null ? 0 : context.getResources().getIdentifier(status, "string", context.getPackageName());
			((TextView) view.findViewById(R.id.status)).setText(status_id != 0 ? context.getString(status_id) : status);

			// A day of 0 means no date and leaves the field empty; otherwise day, month and year
			// are joined with slashes, unpadded, so day 5 of month 3 starts 5/3/.
			int day = c.getInt(c.getColumnIndex("DateDay"));
			((TextView) view.findViewById(R.id.date)).setText(day > 0 ? day + "/"
					+ c.getInt(c.getColumnIndex("DateMonth")) + "/" + c.getInt(c.getColumnIndex("DateYear")) : "");

			((RatingBar) view.findViewById(R.id.stars)).setRating(c.getInt(c.getColumnIndex("Rank")));

			// A null blob clears the image, so a reused row does not keep another gift's photo.
			byte[] photo = c.getBlob(c.getColumnIndex("Photo"));
			((ImageView) view.findViewById(R.id.photo)).setImageBitmap(
					photo == null ? null : BitmapFactory.decodeByteArray(photo, 0, photo.length));
		}
	}

	/**
	 * Holds the views looked up once in onActivityCreated.
	 */
	private class ViewHolder {
		Spinner spn_profile;
		Spinner spn_event;
		LinearLayout nuevo;
		LinearLayout delete;
		LinearLayout main;
	}

}
