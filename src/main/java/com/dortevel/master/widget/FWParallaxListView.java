/*
 * List view that reads the same XML attributes as the image widget (font name, parent depth and
 * JSON key) and exposes its vertical scroll offset to other classes.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.dortevel.master.AppAttrs;

public class FWParallaxListView extends ListView {


    int parentDepth;
    String fontName;
    String jsonKey;

    public FWParallaxListView(Context context) {
        super(context);
        initialize();
    }

    public FWParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initialize();
    }

    public FWParallaxListView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        readAttributes(context, attrs);
        initialize();
    }

    private void initialize() {
    }

    /**
     * Makes the protected scroll offset computation public so other classes can read how far the
     * list has scrolled.
     */
    public int getVerticalScrollBarOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void getMyJson() {

        View targetView = this;

        for (int i = 0; i < parentDepth; i++) {
            targetView = (View) targetView.getParent();
        }
    }

    /**
     * Uses the same styleable and indices as FWParallaxImageView, so both widgets share attribute
     * definitions; read errors keep the defaults and the array is recycled.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);

        try {
            fontName = array.getString(0);

            parentDepth = array.getInt(6, 0);

            jsonKey = array.getString(4);

        } catch (Exception e) {
        }

        array.recycle();

    }

}
