/*
 * Keeps the first-run pager in a static field so its pages can move it; each onCreate replaces the
 * field with the new pager, whose pages come from SettingsPagerAdapter.
 */
package com.dratarex;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

/**
 * First-run settings flow: welcome (0), phone contacts (1) and the profiles made (2). The pages
 * move the pager with their Back and Next buttons.
 */
public class SettingsActivity extends FragmentActivity {

	static ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new SettingsPagerAdapter(getSupportFragmentManager()));
	}
}
