package com.dratarex;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;

/**
 * Three pages: the welcome page at 0, the contacts list at 1 and the initial contact list at 2.
 * Any other position falls back to the contacts list.
 */
class SettingsPagerAdapter extends FragmentStatePagerAdapter {
	private static final int NUM_PAGES = 3;

	public SettingsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		
		Fragment fragment;
		
		switch (position) {
		case 0:
			fragment = SettingsWelcomeFragment.newInstance("1", position);
			break;
		case 1:
			fragment = ContactsListFragment.newInstance("1", position);
			break;
		case 2:
			fragment = InitialContactListFragment.newInstance("1", position);
			break;
		
		default:
			fragment = ContactsListFragment.newInstance("1", position);
			break;
		}
		
		return fragment;
		
	}

	@Override
	public int getCount() {
		return NUM_PAGES;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Refreshes the initial contact list whenever the pager rechecks positions, such as after
		// notifyDataSetChanged.
		if (object instanceof InitialContactListFragment) {
			((InitialContactListFragment) object).update();
		}
		// default behaviour
		return super.getItemPosition(object);
	}
	
}
