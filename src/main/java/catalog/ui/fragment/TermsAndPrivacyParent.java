/*
 * Hosts two tabbed pages, terms and privacy, in a ViewPager whose tabs come from a
 * SlidingTabLayout. onCreate caches the activity and application context. onCreateView sets the
 * activity title and inflates the layout. onViewCreated then attaches the TermsAndPrivacyPager
 * adapter and gives the tab layout the pager and its headings.
 */
package catalog.ui.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import catalog.adapter.TermsAndPrivacyPager;
import catalog.utils.SlidingTabLayout;
import catalog.widget.CommonRetailFragment;

import com.eureka.my.jiet.R;

import java.util.ArrayList;

public class TermsAndPrivacyParent extends CommonRetailFragment {

    private TermsAndPrivacyPager termsAndPrivacyPager;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private Activity mActivity;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The application context is used below only to look up tab heading strings.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Uses mActivity from onCreate, which therefore has to run before this method.
        mActivity.setTitle(R.string.term_and_condition);
        Log.e("#####ONCREATE VIEW", "TRAILSONCREATE View");
        return inflater.inflate(R.layout.terms_and_condition_parent_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Log.e("#####ONVIEWCREATEd", "TRAILS ON VIEW CREATEd");


            mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
            // The child fragment manager nests the page fragments inside this fragment rather than
            // the activity.
            termsAndPrivacyPager = new TermsAndPrivacyPager(getChildFragmentManager());
            mViewPager.setAdapter(termsAndPrivacyPager);

            ArrayList<String> tabHeadings = new ArrayList<String>();
            // Headings are listed in order, terms first and privacy second, and go to the tab
            // layout together with the pager.
            tabHeadings.add(mContext.getString(R.string.term_and_condition));
            tabHeadings.add(mContext.getString(R.string.privacy_policy));
            mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
            mSlidingTabLayout.setViewPager(mViewPager, tabHeadings);

    }

    @Override
    public void updateScreenTitle(String screenTitle, FragmentManager.BackStackEntry backStackEntry) {
        super.updateScreenTitle(screenTitle, backStackEntry);
    }
}
