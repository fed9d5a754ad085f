/*
 * Supplies the same two pages as MyCollectionsPager, favourites at 0 and wishlist with type 1 at
 * 1. Here the fragments come from each screen's getInstance instead of being constructed on each
 * call. The wishlist's arguments are filled in only when it has none yet.
 */
package catalog.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import catalog.ui.fragment.WishList_Screen;

import com.dortevel.master.fragment.screen.Screen_Favorites;

public class MyCollectionsPagerAdapter extends FragmentPagerAdapter {

	public MyCollectionsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment	fragment;
		
		switch (position) {
	      case 0:
	    	  // Each call returns whatever Screen_Favorites.getInstance gives, not a new fragment.
	    	  fragment = Screen_Favorites.getInstance();
	        return fragment;
			case 1:
				fragment = WishList_Screen.getInstance();
				// The page is a singleton: its arguments can be set only before it is first added.
				if (fragment.getArguments() == null) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					fragment.setArguments(bundle);
				}
					return fragment;
		}
        // Any position other than 0 or 1 also gets the favourites instance.
        return  Screen_Favorites.getInstance();
	}

	@Override
	public int getCount() {		
		return 2;
	}
	@Override
	public int getItemPosition(Object object) {
	    // Makes every page count as changed on notifyDataSetChanged, so the ViewPager instantiates
	    // both positions again.
	    return POSITION_NONE;
	}
}
