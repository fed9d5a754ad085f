/*
 * A horizontally scrolling tab bar bound to a ViewPager. setViewPager clears the strip, builds one
 * tab per pager page with titles from the given list, and installs an internal page listener on
 * the pager. Page scroll callbacks move the indicator inside the SlidingTabIndicator strip and
 * scroll this view so the selected tab stays a fixed distance from the left edge. Tab clicks map
 * the tapped view back to its index and switch the pager. An optional outside listener receives
 * every pager callback after the tab bar has handled it.
 */
package catalog.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.TextView;


import java.util.ArrayList;

public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Distance kept between the left edge and the selected tab, in dp. It is converted to pixels
     * once in the constructor.
     */
    private static final int TITLE_OFFSET_DIPS = 100;

    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_PADDING_DIPS_LEFT_RIGHT = 10;
    private static final int TAB_VIEW_PADDING_DIPS_TOP_BOTTOM = 16;

    private static final int TAB_VIEW_TEXT_SIZE_SP = 14;
    private String SELECTED_TAB_TITLE = null;
    private String NORMAL_TAB_TITLE = null;
    private String TAB_COLOR_BACKGROUND = null;
    private String VIEW_PAGER_BACKGROUND = null;

    private int mTitleOffset;

    /**
     * Zero means no custom layout was set, and populateTabStrip then builds default TextView tabs.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    /**
     * The single child of this scroll view. It holds one view per tab and draws the indicator.
     * Colour settings and scroll progress are passed on to it.
     */
    private final SlidingTabIndicator mTabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // Converted with the display density. For example, at density 2.0 the offset is 200 px.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabIndicator(context);
        // Added as the only child. setFillViewport above stretches it to the visible width when
        // its tabs are narrower than that.
        addView(mTabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    public void setDividerColors(int... colors) {
        mTabStrip.setDividerColors(colors);
    }

    /**
     * setViewPager installs its own listener on the pager. An outside listener must therefore be
     * registered here to be called back, and the internal listener forwards each event to it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.mViewPagerPageChangeListener = listener;
    }

    /**
     * Read only while tabs are built, so it must be called before setViewPager to have any effect.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * tabsData must hold at least as many titles as the pager adapter has pages, because
     * populateTabStrip reads tabsData.get(i) for each page. With a null pager the strip is left
     * empty.
     */
    public void setViewPager(ViewPager viewPager, ArrayList<String> tabsData) {
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            // Replaces any listener already set on the pager.
            viewPager.setOnPageChangeListener(new PageChangeListener());
            populateTabStrip(tabsData);
        }
    }

    /**
     * Each default tab is half the display width. On a 1080 px wide screen every tab is 540 px, so
     * two tabs fill the screen and more tabs scroll.
     */
    protected TextView createDefaultTabView(Context context) {

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setWidth(width/2);


        if (Build.VERSION.SDK_INT >= 11) {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= 14) {
            // If we're running on ICS or newer, keep the titles out of all-caps
            textView.setAllCaps(false);
        }

        // Padding in pixels. At density 3.0 the sides get 30 px and the top and bottom 48 px.
        int padding_left_right = (int) (TAB_VIEW_PADDING_DIPS_LEFT_RIGHT * getResources().getDisplayMetrics().density);
        int padding_top_bottom = (int) (TAB_VIEW_PADDING_DIPS_TOP_BOTTOM * getResources().getDisplayMetrics().density);
        textView.setPadding(padding_left_right, padding_top_bottom, padding_left_right, padding_top_bottom);
        // populateTabStrip overwrites this colour with grey for default tabs, because their
        // tabTitleView starts out null there.
        textView.setTextColor(getResources().getColor(android.R.color.black));

        return textView;
    }

    private void populateTabStrip(ArrayList<String> tabsData) {

        final PagerAdapter adapter = mViewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        // Builds one tab per page of the pager's adapter, so the adapter must already be set on
        // the pager.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;
            // Custom tabs are inflated without attaching, then added to the strip below. The title
            // view is looked up by id and stays null if the layout lacks that id.
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // Falls back to the tab itself when it is a TextView. If a custom layout has neither
            // the id nor a TextView root, tabTitleView stays null and setText below throws.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
                tabTitleView.setTextColor(Color.parseColor("#888888"));
            }

            if (i == 0) {
                tabTitleView.setText(tabsData.get(i));
            } else {
                tabTitleView.setText(tabsData.get(i));
            }

            // One listener is shared by all tabs. It finds the tapped tab's index by comparing
            // views.
            tabView.setOnClickListener(tabClickListener);

            mTabStrip.addView(tabView);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Tab widths are known only after layout, so on attach the strip is scrolled to the page
        // the pager already shows.
        if (mViewPager != null)
            scrollToTab(mViewPager.getCurrentItem(), 0);

    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();

        // Returns without scrolling for an empty strip or an index outside 0 to childCount - 1.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest scrolls to its own left edge, which is 0. Any other position
            // is pulled back by mTitleOffset so earlier tabs stay partly visible.
            // HorizontalScrollView.scrollTo clamps negative results to 0.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Linear search by identity. A click on a view that is not a direct child of the strip
            // changes nothing.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Last state reported by the pager. onPageSelected uses it to tell a settled change from
         * one still animating.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onPageScrolled(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // Adds the swiped fraction of the current tab's width. For example, position 1, offset
            // 0.5 and width 540 give 270 px, so the target is tab 1's left edge plus 270 minus
            // mTitleOffset.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the indicator and strip. A
            // selection made while idle gets no such callbacks, so it is applied here directly.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0);
            }
            // Forwarded after the tab bar has updated, so an outside listener sees the strip
            // already at the selected position.
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

    }
}
