/*
 * Provides an auto-scrolling pager that, once attached, builds card pages from a JSON array on its
 * ancestor's ComponentData and sizes its own height from the first card's image. getMyJson walks
 * parentDepth levels up, turns the list_array JSON into components through the screen controller,
 * sets a CardPagerAdapter, starts cyclic auto-scroll and hooks up a circle indicator.
 * onAttachedToWindow then scales the stored image height to the display width.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import catalog.widget.CustomCircleIndicator;
import catalog.widget.MyCustomAutoScroll;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.adapter.CardPagerAdapter;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.global.AppState;

import java.util.List;

import org.json.JSONObject;

public class FWAutoScrollViewPager extends MyCustomAutoScroll {
    private Context context;
    List<ComponentData> componentList;
    String textType;

    int parentDepth;
    String jsonKey;
    /**
     * Filled from the first card's image in getMyJson; 0 when that image gives no size.
     */
    private int imageHeight = 0, imageWidth = 0;

    public FWAutoScrollViewPager(Context context) {
        super(context);
    }

    public FWAutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs first because it fills imageHeight and imageWidth, which the sizing below uses.
        getMyJson();
        try {

            // scale the pager height to the screen width, keeping the image's aspect ratio
            Display display = AppState.getInstance().mainActivity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // With no image height, the display height is used as the starting value.
            if (imageHeight == 0) {
                imageHeight = height;
            }
            // Example: image 600 wide and 300 high on a 1080-wide screen gives 300 * 1080 / 600 =
            // 540. A zero imageWidth throws ArithmeticException, which is logged, and the height
            // is left as it was.
            imageHeight = Math.round((imageHeight * width) / imageWidth);
            android.view.ViewGroup.LayoutParams params = this.getLayoutParams();
            // The layout params object is changed in place.
            params.height = imageHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getMyJson() {
        View parentView = this;
        for (int i = 0; i < parentDepth; i++) {
            parentView = (View) parentView.getParent();
        }
        try {
            // comp_array does nothing, and a null jsonKey throws inside the try, where the empty
            // catch swallows it.
            if (!jsonKey.equalsIgnoreCase("comp_array")) {
                if (jsonKey.equalsIgnoreCase("list")) {
                    // For list, the components come from this view's own tag and no adapter is set
                    // here.
                    componentList = (List<ComponentData>) this.getTag();
                } else if (jsonKey.equalsIgnoreCase("list_array")) {
                    ComponentData componentHolder = (ComponentData) parentView.getTag();
                    componentList = AppState.getInstance().screenController.createComponentsFromJson(componentHolder.component.screenId, componentHolder.component.componentId, componentHolder.componentJsonObject.getJSONArray(jsonKey), "3");
                    if (componentList.size() > 0) {
                        try {
                            JSONObject image = componentList.get(0).componentJsonObject.getJSONObject("image");
                            String height = image.getString("height");
                            String width = image.getString("width");
                            // Non-numeric sizes are logged and leave both dimensions unchanged.
                            imageHeight = Integer.parseInt(height);
                            imageWidth = Integer.parseInt(width);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    CardPagerAdapter mCardAdapter = new CardPagerAdapter(AppState.getInstance().context, componentList);
                    this.setAdapter(mCardAdapter);
                    // An interval of 5000, cycling and direction 2 go to the auto-scroll base
                    // class before scrolling starts.
                    this.setInterval(5000);
                    this.setCycle(true);
                    this.setDirection(2);
                    this.startAutoScroll();
                    // Both views are looked up by id inside the ancestor, so the pager found there
                    // should be this view.
                    CustomCircleIndicator customCircleIndicator = (CustomCircleIndicator) parentView.findViewById(R.id.circle);
                    FWAutoScrollViewPager mViewPager = (FWAutoScrollViewPager) parentView.findViewById(R.id.pager);
                    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // The indicator is optional; without it, the pager still scrolls.
                    if (customCircleIndicator != null) {
                        customCircleIndicator.setViewPager(mViewPager);
                    }

                    mCardAdapter.notifyDataSetChanged();

                }
            }

        } catch (Exception e) {
        }
    }


    /**
     * Reads the same three TextViewPlus indices as the other widgets; textType is read but not
     * used in this class.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);

        try {
            textType = a.getString(0);
            parentDepth = a.getInt(6, 0);
            jsonKey = a.getString(4);
        } catch (Exception ex) {

        } finally {
            a.recycle();
        }
    }
}
