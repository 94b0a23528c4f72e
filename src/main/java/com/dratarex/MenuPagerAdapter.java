/*
 * Supplies the three menu pages to a ViewPager: FindGiftFragment at 0, MyProfilesFragment at 1 and
 * MyGiftsFragment at 2. Any other position falls back to FindGiftFragment. getItemPosition is also
 * used to refresh the find-gift and my-gifts pages whenever the pager asks, before returning the
 * default answer so existing fragments are kept.
 */
package com.dratarex;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

//implementation of pager adapter
class MenuPagerAdapter extends FragmentStatePagerAdapter {
    private static final int NUM_PAGES=3;
    Activity parent_act;
    
    public MenuPagerAdapter(FragmentManager fm, Activity _parent_act) {
        super(fm);  
        parent_act=_parent_act;
    }
    //per ogni pos returna un nuovo fragments
    @Override
    public Fragment getItem(int position) {
    	Fragment fragment;
    	
    	switch (position) {
    	 case 0:
    		 fragment= FindGiftFragment.newInstance("FindGiftFragment, Instance 1",position);
             break;
    	 case 1:
    		 fragment= MyProfilesFragment.newInstance("MyProfilesFragment, Instance 1",position);
             break;
   	     case 2:
   	    	fragment= MyGiftsFragment.newInstance("MyGiftsFragment, Instance 1",position);
             break;
	     default:
	    	fragment= FindGiftFragment.newInstance("FirstFragment, Instance 1",0);
	     	break;
    	}
        return fragment;
    }

    @Override
    public int getCount() { 
        return NUM_PAGES;
    }

    /**
     * Calls update on FindGiftFragment and MyGiftsFragment pages. MyProfilesFragment is not
     * refreshed here.
     */
    @Override
    public int getItemPosition(Object object) {
    	
    	if (object instanceof FindGiftFragment) {
            ((FindGiftFragment) object).update();
        }
    	 
    	if (object instanceof MyGiftsFragment) {
            ((MyGiftsFragment) object).update();
        }
    
        // The default answer keeps each fragment in place rather than recreating it.
        return super.getItemPosition(object);
        
    }
    
}
