/*
 * Shows a collapsible header, made of a parallax image and two text views, above a tabbed
 * ViewPager whose pages are scroll fragments, and moves the header up as the active page's list
 * scrolls. componentList is expected to hold the header component at index 0 and the pager
 * component at index 1; the pager component's "list_array" JSON becomes pagerComponentList, one
 * entry per tab. computeHeaderHeight sets mheaderHeight and minHeaderTranslation before the pager
 * is built, since each created page receives mheaderHeight. This fragment is the ScrollListener
 * for every page: onScroll translates the header and onPageSelected passes the visible header
 * height to the newly selected page.
 */
package com.dortevel.master.fragment.screen;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.ScreenFactory;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.common.ScrollListener;
import com.dortevel.master.common.ScrollFragment;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWParallaxImageView;
import com.dortevel.master.widget.FWTextView;
import com.dortevel.master.widget.FWViewPager;
import com.dortevel.master.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Screen_10 extends ScreenFragment2 implements ViewPager.OnPageChangeListener, ScrollListener {

    public static final boolean NEEDS_PROXY = Integer.valueOf(Build.VERSION.SDK) < 11;
    View rootView;

    List<ComponentData> pagerComponentList = null;

    LinearLayoutManager linearLayoutManager;

    FragmentPagerAdapter fragmentPagerAdapter;

    FWViewPager viewPager;
    SlidingTabLayout slidingTabLayout;

    FWParallaxImageView headerImage;
    FrameLayout header;

    FWTextView text4;
    FWTextView text5;

    /**
     * Full header height in pixels, derived from the header image's aspect ratio at screen width.
     */
    int mheaderHeight;
    /**
     * Lowest translationY the header may reach, always leaving dimension_200 pixels of the header
     * on screen.
     */
    int minHeaderTranslation;

    public Screen_10() {
    }

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_10, container, false);

        header = (FrameLayout) rootView.findViewById(R.id.header);
        headerImage = (FWParallaxImageView) rootView.findViewById(R.id.headerImage);

        viewPager = (FWViewPager) rootView.findViewById(R.id.viewPager);

        text4 = (FWTextView) rootView.findViewById(R.id.text4);
        text5 = (FWTextView) rootView.findViewById(R.id.text5);

        // componentList must be loaded before setBackground and setScreenData read it.
        getScreenComponent();
        setBackground();

        setScreenData();

        return rootView;
    }

    @Override
    public void setBackground() {
        mView = rootView;
        super.setBackground();
    }


    @Override
    public void updateView() {
        super.updateView();

        getScreenComponent();
        setScreenData();

    }

    private void setScreenData() {

        try {

            // Nothing is built unless both the header component and the pager component are
            // present.
            if (componentList.size() > 1) {

                computeHeaderHeight();

                if (componentList.isEmpty()) {
                    return;
                }

                // The header image and both text views are tagged with the component at index 0;
                // the pager is tagged with index 1.
                headerImage.setTag(componentList.get(0));
                headerImage.getMyJson();

                text4.setTag(componentList.get(0));
                text4.applyJson(0);

                text5.setTag(componentList.get(0));
                text5.applyJson(0);


                viewPager.setTag(componentList.get(1));
                viewPager.setParallaxImageView(header);

                slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);

                pagerComponentList = new ArrayList<ComponentData>();

                try {
                    // If this fails, pagerComponentList stays the empty list created above, so the
                    // adapter reports zero pages instead of throwing.
                    pagerComponentList = AppState.getInstance().screenController.createComponentsFromJson(componentList.get(1).component.screenId, componentList.get(1).component.componentId, componentList.get(1).componentJsonObject.getJSONArray("list_array"), "5");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                viewPager.setOffscreenPageLimit(0);


                // The adapter is given componentList but takes its page count and page data from
                // pagerComponentList.
                fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), componentList, header);

                // Must run before pages are created, because getItem only attaches the listener
                // when it is already set.
                fragmentPagerAdapter.setTabHolderScrollingContent(this);

                viewPager.setAdapter(fragmentPagerAdapter);

                slidingTabLayout.setViewPager(viewPager);

                slidingTabLayout.setOnPageChangeListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the screen makes the main activity open a screen with
            // forward navigation.
            AppState.getInstance().mainActivity.openScreen(this, FWConstants.ScreenNavigation.SCREEN_NAVIGATION_FORWARD.ordinal(), true);
        }
    }

    /**
     * Left empty; this host sends adjustScroll to its pages in onPageSelected but does nothing
     * when it receives one.
     */
    @Override
    public void adjustScroll(int scrollHeight) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int currentScroll;
        try {

            // Visible header height: with mheaderHeight 600 and translationY -250, the newly
            // selected page is told 350.
            currentScroll = (int) (mheaderHeight + header.getTranslationY());

            // A page not yet created has no entry in the sparse array, so get returns null and the
            // call throws, which lands in the catch.
            ScrollListener currentHolder = fragmentPagerAdapter.getScrollTabHolders().get(position);
            currentHolder.adjustScroll(currentScroll);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                ScrollListener currentHolder = fragmentPagerAdapter.getScrollTabHolders().get(0);
            } catch (Exception _e) {
                _e.printStackTrace();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerPosition) {
        // Only the page currently shown may move the header; scroll events from offscreen pages
        // are ignored.
        if (viewPager.getCurrentItem() == pagerPosition) {
            int scrollY = getScrollY(view);
            // The header follows the list upward but stops at minHeaderTranslation: with scrollY
            // 900 and a minimum of -400, translationY becomes -400.
            header.setTranslationY(Math.max(-scrollY, minHeaderTranslation));
        }
    }

    /**
     * Estimates the list's scroll offset from its first visible child, treating every row as
     * having that child's height.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        // An empty list has no first child and counts as not scrolled.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;

        // Once the first row has scrolled away, the header height is added: with first position 2,
        // row height 100 and top -30, the result is 30 + 200 + mheaderHeight.
        if (firstVisiblePosition >= 1) {
            headerHeight = mheaderHeight;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    // Header height follows the header image's aspect ratio at full screen width
    public void computeHeaderHeight() {

        try {

            final ComponentData componentData = componentList.get(0);

            JSONObject headerImageJSON;
            int imageWidth;
            int imageHeight;

            headerImageJSON = componentData.componentJsonObject.optJSONObject("image");

            imageWidth = headerImageJSON.optInt("width");
            imageHeight = headerImageJSON.optInt("height");

            // A missing or zero width becomes 1 to avoid dividing by zero; for example, a
            // 1080-pixel screen and a 1200x800 image give 720.
            if (imageWidth == 0) imageWidth = 1;

            mheaderHeight = (AppUtils.readScreenWidth() * imageHeight) / imageWidth;

            minHeaderTranslation = -mheaderHeight + getResources().getDimensionPixelSize(R.dimen.dimension_200);

        } catch (Exception e) {
            // On failure, such as a missing "image" object, the list is cleared and the main
            // activity opens a forward screen.
            if (componentList.size() > 0) {
                componentList.clear();
            }
            AppState.getInstance().mainActivity.openScreen(this, FWConstants.ScreenNavigation.SCREEN_NAVIGATION_FORWARD.ordinal(), true);

        }

    }

    /**
     * Creates one ScrollFragment per entry of pagerComponentList and remembers each created page
     * by position so onPageSelected can reach it.
     */
    public class FragmentPagerAdapter extends FragmentStatePagerAdapter {

        private android.support.v4.util.SparseArrayCompat<ScrollListener> mScrollTabHolders;
        private ScrollListener mListener;
        private List<ComponentData> componentList;
        FrameLayout _header;


        public FragmentPagerAdapter(FragmentManager fm, List<ComponentData> componentList, FrameLayout header) {
            super(fm);

            this.componentList = componentList;
            this._header = header;
            mScrollTabHolders = new android.support.v4.util.SparseArrayCompat<ScrollListener>();
        }

        @Override
        public Fragment getItem(int position) {

            // ScreenFactory receives the position and the header height; the cast means a factory
            // result of another type throws ClassCastException here.
            final ScrollFragment f1 = (ScrollFragment) ScreenFactory.createFragment(position, mheaderHeight);

            //pull out proper screen from data list for this tab
            f1.screenHost = pagerComponentList.get(position);

            // Replaces any page stored earlier at the same position, so the array holds the most
            // recently created fragment for each tab.
            mScrollTabHolders.put(position, f1);

            if (mListener != null) {
                f1.setScrollListener(mListener);
            }

            return f1;


        }

        @Override
        public int getCount() {
            return pagerComponentList.size();
        }

        /**
         * Returns the page component's tab_heading object, or null when it is missing or the
         * position is out of range, since the exception is caught.
         */
        public JSONObject getJsonObject(int position) {

            JSONObject jsonObject = null;

            try {

                jsonObject = pagerComponentList.get(position).componentJsonObject.optJSONObject("tab_heading");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        public void setTabHolderScrollingContent(ScrollListener listener) {
            mListener = listener;
        }

        //for use with onPageSelected()
        public android.support.v4.util.SparseArrayCompat<ScrollListener> getScrollTabHolders() {
            return this.mScrollTabHolders;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // The list is emptied before updateView reloads it through getScreenComponent and rebuilds
        // the header and pager.
        componentList.clear();
        updateView();

    }


    @Override
    public void onPause() {

        super.onPause();

    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);

    }

}
