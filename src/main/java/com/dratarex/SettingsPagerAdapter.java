package com.dratarex;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;

/**
 * Two pages: the contacts list at 0 and the initial contact list at 1. Any other position falls
 * back to the contacts list.
 */
class SettingsPagerAdapter extends FragmentStatePagerAdapter {
	private static final int NUM_PAGES = 2;

	public SettingsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		
		ListFragment fragment;
		
		switch (position) {
		case 0:
			fragment = ContactsListFragment.newInstance("1", position);
			break;
		case 1:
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
