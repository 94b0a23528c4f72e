/*
 * Serves contacts for tests: install() stores the names statically and registers a new provider
 * under ContactsContract.AUTHORITY, so the app's contacts queries reach query() below.
 */
package com.dratarex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The phone's contacts for a test: a provider under the contacts authority holding the given names. */
public class TestContacts extends ContentProvider {
	/**
	 * Static, so the provider instance Robolectric creates reads what install() set; each later
	 * install replaces the list.
	 */
	static String[] names = {};

	static void install(String... contactNames) {
		names = contactNames;
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(TestContacts.class).create(info);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Selection, arguments and order are ignored, and every name comes back in the given order
		// with ids from 1. Each row has two values, so the caller's projection must have exactly
		// two columns or addRow throws.
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < names.length; i++) c.addRow(new Object[] {i + 1, names[i]});
		return c;
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
