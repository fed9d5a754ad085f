package catalog.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import catalog.ui.fragment.PrivacyFragment;
import catalog.ui.fragment.TermsAndConditionFragment;

/**
 * The two pages of the terms screen: terms and conditions, then the privacy policy.
 */
public class TermsAndPrivacyPager extends FragmentPagerAdapter {

    public TermsAndPrivacyPager(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new TermsAndConditionFragment();
        }
        return new PrivacyFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
