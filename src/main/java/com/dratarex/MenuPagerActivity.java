/*
 * Sets up the menu pager and the statics its pages read: the shared preferences, the current Skin,
 * the Google client and a thumbnail cache. Before the pager gets its adapter it rebuilds
 * MyProfilesFragment.list_for_iconshow from the database, so the pages can rely on that list from
 * their first layout.
 */
package com.dratarex;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The main menu: a pager with the find (0), profiles (1) and gifts (2) pages. Its statics are
 * shared with the pages and the screens they open.
 */
public class MenuPagerActivity extends FragmentActivity {

	static ViewPager mPager;
	private static MenuPagerAdapter mPagerAdapter;
	static Skin skin;
	public static SharedPreferences prefs = null;
	/**
	 * Set by MainActivity on a Google sign-in; a new, unconnected client otherwise, so it is never
	 * null while the menu shows.
	 */
	static GoogleApiClient mGoogleApiClient;
	// Thumbnails of profile pictures, keyed by path, an eighth of the memory
	private static LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		skin = new Skin(prefs.getInt("skin", 0));
		if (mGoogleApiClient == null) mGoogleApiClient = new GoogleApiClient(this);
		setContentView(R.layout.activity_menu_pager);
		// The find page's spinner reads the profiles page's icon list, and this pager measures
		// the find page before the profiles page fills it
		Cursor cursor = new DBExternal(this, "giftITDB.sql").getProfileNames();
		// Cleared first so a second onCreate does not append a duplicate entry per profile.
		MyProfilesFragment.list_for_iconshow.clear();
		while (cursor.moveToNext()) {
			int finished = cursor.getInt(cursor.getColumnIndex("Finished"));
			// A profile whose Finished column is 0 shows its icon; any other value hides it.
			MyProfilesFragment.list_for_iconshow.add(new Model(finished == 0 ? View.VISIBLE : View.GONE));
		}
		cursor.close();
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new MenuPagerAdapter(getSupportFragmentManager(), this);
		mPager.setAdapter(mPagerAdapter);
	}

	static PagerAdapter GetAdapter() {
		return mPagerAdapter;
	}

	static Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : mMemoryCache.get(key);
	}

	static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is never replaced, and a null key is skipped rather than passed to the
		// cache.
		if (key != null && getBitmapFromMemCache(key) == null) mMemoryCache.put(key, bitmap);
	}

	static void signOutFromGplus() {
		// Only a connected client is disconnected; an unconnected one is left as it is.
		if (mGoogleApiClient.isConnected()) mGoogleApiClient.disconnect();
	}
}
