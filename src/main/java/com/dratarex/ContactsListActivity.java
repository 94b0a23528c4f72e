/*
 * Shows the phone-contacts picker on its own screen as one fragment in R.id.container.
 */
package com.dratarex;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts ContactsListFragment from the menu; the intent carries the profile count "NumProfiles".
 */
public class ContactsListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_list);
		// On recreation the fragment manager restores the fragment itself, so adding it only on a
		// fresh start avoids a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, ContactsListFragment.newInstance("1", 0)).commit();
		}
	}
}
