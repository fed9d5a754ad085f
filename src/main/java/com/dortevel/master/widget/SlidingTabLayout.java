package com.dortevel.master.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.fragment.screen.Screen_10;
import com.dortevel.master.global.AppState;

import org.json.JSONObject;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as
 * to the user's scroll progress.
 * <p/>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment} call
 * {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is being used for.
 * <p/>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);
    }

    private int tabLayoutResId;
    private int tabTitleResId;

    /**
     * reference to view for holding tabviews
     */
    private final SlidingTabStrip tabStrip;

    /**
     * reference to the view pager
     */
    private ViewPager viewPager;

    /**
     * reference to the view pager's page change listener
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Position on the screen horizontally of the previous selected tab
     */
    private int scrollOffset;

    /**
     * color to be set on all the titles
     */
    private int tabTextColor = 0;

    /**
     * color of each title when it is not selected.
     */
    private int[] tabTextColors;

    /**
     * Not used.
     */
    private String fallbackText = null;

    /**
     * Not used.
     */
    private String fallbackFont = null;

    /**
     * array to maintain references to all tab views.
     */
    private TextView[] tabViews;

    /**
     * Create sliding tab strip and attach it to the view
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 80dp in pixels. At density 2 this is 160.
        scrollOffset = (int) (80 * getResources().getDisplayMetrics().density);

        tabStrip = new SlidingTabStrip(context);
        // Filling the width lets the weight-1 tabs share it equally.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p/>
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setIndicatorColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener} to which the view pager's page change
     * events are forwarded.
     *
     * @param listener listener to forward page change events to
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Set the {@link ViewPager} for which this layout is being used. this method will store the view pager
     *  and add page change listener to it. and populate the tabs according on to number of pages
     * @param viewPager view pager for view title
     */
    public void setViewPager(ViewPager viewPager) {
    	
        // Cleared first so that calling this again does not add a second set of tabs.
        tabStrip.removeAllViews(); //Remove any existing views from tabstrip
        
        this.viewPager = viewPager;
        if (viewPager != null) {
            // This replaces any listener already on the pager. Other listeners receive events only
            // through setOnPageChangeListener, which forwards them.
            viewPager.setOnPageChangeListener(new TabPageChangeListener());
            
            populateTabs();
        }
    }

    /**
     * Create an instance of {@link TextView} and set its layout
     * @param context
     * @return textview
     */
    protected TextView createTabView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(tabTextColor);
        // Zero width with weight 1 gives every tab an equal share of the strip.
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        // 20dp left and right padding, 16dp top and bottom.
        tv.setPadding((int) (20 * getResources().getDisplayMetrics().density),(int) (16 * getResources().getDisplayMetrics().density),(int) (20 * getResources().getDisplayMetrics().density),(int) (16 * getResources().getDisplayMetrics().density));
        return tv;
    }

    /**
     * Populate the tab strip with views. Retrieve the json for title from pager adapter.
     * Retrieve the text, text color and font size and set them in to the text view.
     * Set registered click listener for the every tab view.
     */
    private void populateTabs() {

        // The adapter must be a Screen_10.FragmentPagerAdapter, or this cast throws.
        Screen_10.FragmentPagerAdapter adapter = (Screen_10.FragmentPagerAdapter) viewPager.getAdapter();

        final TabClickListener tabClickListener = new TabClickListener();

        // One slot per page. A slot is filled only when the tab view itself is a TextView.
        tabViews = new TextView[adapter.getCount()];
        tabTextColors = new int[adapter.getCount()];
        
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            JSONObject json = adapter.getJsonObject(i);
            String text = "  ";
            int fontSize = 0;
            if (json != null) {
                // tabTextColor is overwritten for each tab. Each tab's color is kept in
                // tabTextColors, which highlightTab uses for unselected tabs.
                tabTextColor = AppUtils
                        .parseColorOrDefault(json.optString("font_color"));
                text = json.optString("text");
                // A missing font_size falls back to the default tab size of 14sp.
                fontSize = json.optInt("font_size", 14);
            } else {
                tabTextColor = AppState.getInstance().themeStyle.subheadingColor;
                text = "  ";
                fontSize = AppState.getInstance().themeStyle.subheadingFontSize;
            }

            // A custom layout is used only when a resource id is set, and its title is looked up
            // by tabTitleResId.
            if (tabLayoutResId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(tabTitleResId);
            }

            if (tabView == null) {
                tabView = createTabView(getContext());
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
                tabTitleView.setTextColor(tabTextColor);
                tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                tabViews[i] = tabTitleView;
                tabTextColors[i] = tabTextColor;
                // The tab of the pager's current item is styled as selected.
                if (i == viewPager.getCurrentItem()) {
                    tabViews[i].setTypeface(Typeface.DEFAULT_BOLD);
                    tabViews[i].setTextColor(getResources().getColor(R.color.tab_selected_color));
                }
            }

            tabTitleView.setText(text);
            tabView.setOnClickListener(tabClickListener);

            tabStrip.addView(tabView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            // Brings the pager's current tab into view once the layout is attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so that the given tab, moved by the given offset, sits scrollOffset pixels
     * from the left edge (the first tab at rest is not shifted).
     * @param tabIndex
     * @param positionOffset
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // An index outside the existing tabs is ignored.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest scrolls to 0. Otherwise the target moves left by scrollOffset
            // so the previous tab stays partly visible, e.g. tab left 400 and offset 160 give 240.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= scrollOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Change the color and font of the received position
     * @param pos
     */
    @SuppressWarnings("deprecation")
	private void highlightTab(int pos) {
    	
        // Every slot of tabViews must be filled, or this loop fails.
        for (int i = 0; i < tabViews.length; i++) {
            if (i != pos) {
                tabViews[i].setTypeface(Typeface.DEFAULT);
                tabViews[i].setTextColor(tabTextColors[i]);
            } else {
                tabViews[pos].setTypeface(Typeface.DEFAULT_BOLD);
                tabViews[pos].setTextColor(getResources().getColor(R.color.tab_selected_color));
            }
        }
        
    }

    /**
     * Listener to be called for each tab view into tab strip. Finds the clicked view and sets as current item to view pager
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Tabs are added in page order, so a child's index is its page index.
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * View pager page change listener for analysing view pager scroll. This listener is set to view pager ,
     * when sliding tab is set with view pager reference.
     */
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.setIndicationPosition(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // The swipe fraction times the tab width, e.g. 0.5 × 200px gives 100px.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already moves the indicator and scroll.
            // Only a selection made while idle is positioned here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setIndicationPosition(position, 0);
                scrollToTab(position, 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }

            // Highlighting runs on every selection, whatever the scroll state.
            highlightTab(position);
        }
    }

}
