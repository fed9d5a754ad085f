/*
 * Supplies a two-page pager: position 0 is a new Screen_Favorites and position 1 a new
 * WishList_Screen whose arguments carry type 1. getItem builds a fresh fragment on every call.
 */
package catalog.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import catalog.ui.fragment.WishList_Screen;

import com.dortevel.master.fragment.screen.Screen_Favorites;

public class MyCollectionsPager extends FragmentPagerAdapter {

	public MyCollectionsPager(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment	fragment;
		
		switch (position) {
	      case 0:
	    	  fragment = new Screen_Favorites();
	        return fragment;
			case 1:
				fragment = new WishList_Screen();
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					fragment.setArguments(bundle);
					return fragment;
		}
        // Any position other than 0 or 1 falls back to a new favourites page.
        return new Screen_Favorites();
	}

	@Override
	public int getCount() {		
		return 2;
	}

	@Override
	public int getItemPosition(Object object) {
		// On notifyDataSetChanged the ViewPager treats every page as removed and instantiates both
		// positions again.
		return POSITION_NONE;
	}
}
