/*
 * Shows a title with left and right arrows above a ViewPager whose adapter must be a
 * CalendarPagerAdapter. setViewPager installs a page listener and runs setupViews. setupViews
 * finds the child views by id and copies the sorted calendar names as titles. Tapping an arrow
 * moves the pager one page, and onPageSelected then updates the title and the arrows' visibility
 * from the new page.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.adapter.CalendarPagerAdapter;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;

/**
 * This view is to used with view pager to provide indicator arrows and title of the view pager. The
 * view pager's adapter must be a {@link CalendarPagerAdapter}
 */
public class SlidingTitleLayout extends LinearLayout {
    private ViewPager viewPager;
    private ImageView rightArrow, leftArrow;
    private TextView titleView;

    private String[] titles;

    private CalendarPagerAdapter adapter;

    public SlidingTitleLayout(Context context) {
        super(context, null);
    }

    public SlidingTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SlidingTitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (this.viewPager != null) {
            // setOnPageChangeListener keeps a single listener, so this replaces any listener
            // already set on the pager.
            this.viewPager.setOnPageChangeListener(new TitlePageChangeListener());
            this.setupViews();
        }
    }

    /**
     * This method setup the views, left arrow, right arrow etc
     */
    private void setupViews(){
        this.setBackgroundColor(AppUtils.parseColorOrDefault(AppState
                .getInstance().appPreferences.getBackgroundColor()));
        // The children with ids right_arrow, left_arrow and title must already exist in this
        // layout, so call setViewPager only after they are inflated.
        this.rightArrow = (ImageView) findViewById(R.id.right_arrow);
        this.leftArrow = (ImageView) findViewById(R.id.left_arrow);
        this.titleView = (TextView) findViewById(R.id.title);
        this.titleView.setTypeface(loadTypeface("Roboto-Regular.ttf"));

        this.adapter = (CalendarPagerAdapter) this.viewPager.getAdapter();
        // Titles are copied once, so pages added to the adapter later have no title entry.
        this.titles = new String[this.adapter.getCount()];
        for (int i=0; i<this.adapter.getCount(); i++) {
            titles[i] = this.adapter.getSortedCalendarNames().get(i);
        }

        // The pager starts on page 0, which has nothing to its left.
        this.leftArrow.setVisibility(INVISIBLE);
        rightArrow.setVisibility(VISIBLE);

        this.leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This runs with the page before the move; onPageSelected sets both arrows again
                // from the page actually reached.
                updateArrows();
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });

        this.rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateArrows();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });

        // With a single page neither direction is possible, so both arrows are hidden.
        if (this.adapter.getCount() == 1) {
            leftArrow.setVisibility(INVISIBLE);
            rightArrow.setVisibility(INVISIBLE);
        }

        // This needs at least one page. The title is set here directly because selecting page 0
        // again may not raise onPageSelected.
        this.titleView.setText(titles[0]);
        this.viewPager.setCurrentItem(0, false);
    }

    /**
     * @method updateArrows
     * This method updates the visibility of the arrows
     */
    private void updateArrows(){
        // The checks use the page before the move: with 5 pages, leaving page 1 or page 3 can
        // reach an end (page 0 or page 4), so one arrow is hidden there.
        if (this.viewPager.getCurrentItem() == 1) {
            this.leftArrow.setVisibility(INVISIBLE);
            this.rightArrow.setVisibility(VISIBLE);
        } else if (this.viewPager.getCurrentItem() == this.adapter.getCount() - 2) {
            this.rightArrow.setVisibility(INVISIBLE);
            this.leftArrow.setVisibility(VISIBLE);
        } else {
            this.rightArrow.setVisibility(VISIBLE);
            this.leftArrow.setVisibility(VISIBLE);
        }
    }

    /**
     * @method loadTypeface
     * This method loads the typeface
     * @param fileName The name of the type face
     * @return The loaded typeface
     */
    private Typeface loadTypeface(final String fileName){
        return Typeface.createFromAsset(this.getContext().getAssets(), fileName);
    }

    private class TitlePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // i indexes titles, which has one entry per adapter page counted in setupViews.
            titleView.setText(titles[i]);
            if ((i) == 0) {
                leftArrow.setVisibility(INVISIBLE);
                rightArrow.setVisibility(VISIBLE);
            } else if (i == adapter.getCount() - 1) {
                rightArrow.setVisibility(INVISIBLE);
                leftArrow.setVisibility(VISIBLE);
            } else {
                rightArrow.setVisibility(VISIBLE);
                leftArrow.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
