/*
 * Styles a CardView from its component's JSON once the card is attached to a window. A layout
 * attribute gives how many parent levels to climb. The view reached there carries a ComponentData
 * tag whose JSON object supplies the elevation, corner radius and background color.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;

import org.json.JSONObject;

public class FWCardView extends CardView {
    String title;
    int parentLevels;
    String extraInfo;
    private Context context;
    private String backgroundColor;

    public FWCardView(Context context) {
        super(context);
        this.context = context;
    }

    public FWCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        this.context = context;
    }

    public FWCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getMyJson();
    }

    //Gets the json object for the current component from the jsonobject in its parent
    private void getMyJson() {
        // A parentLevels of 0 reads the card's own tag, and each extra level moves one parent up.
        View container = FWCardView.this;
        getChildCount();
        for (int i = 0; i < parentLevels; i++) {
            container = (View) container.getParent();
        }
        // Any failure here, such as a missing tag or one that is not ComponentData, is printed and
        // leaves the card with its default look.
        try {
            setCardProperties(((ComponentData) container.getTag()).componentJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCardProperties(JSONObject cardJson) {
        if(cardJson == null) return;
        try{
            // by default card elevation is 2dp
            int elevation = cardJson.optInt("card_elevation");
            if(elevation ==0) {
                elevation = 2;
            }

            int cornerRadius = cardJson.optInt("card_corner_radius");
            if(cornerRadius ==0) {
                cornerRadius = 3;
            }

            // optString returns an empty string for a missing key, so an absent color also ends up
            // white.
            backgroundColor = cardJson.optString("background_color");
            //if json is sending background color empty as empty string, use white background color
            // by default.
            if(!backgroundColor.equalsIgnoreCase("")) {
                setCardBackgroundColor(AppUtils.parseColorOrDefault(backgroundColor));
            } else {
                setCardBackgroundColor(Color.WHITE);
            }

            setPreventCornerOverlap(false);
            // from Lollipop on, compat padding is enabled as well
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Values are in dp and are scaled by density, so elevation 2 at density 3.0
                // becomes 6 pixels.
                setCardElevation(elevation * AppUtils.getDensity(getContext()));
            } else {
                setCardElevation(elevation * AppUtils.getDensity(getContext()));
                setUseCompatPadding(true);
            }
            setRadius(cornerRadius * AppUtils.getDensity(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //reads all the custom attributes
    private void readAttributes(Context context, AttributeSet attrs) {
        // Index 0 gives the title, 6 the number of parent levels (default 0) and 4 the extra info.
        // Read errors are ignored, and the array is recycled afterwards.
        TypedArray cardAttributes = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
        try {
            title = cardAttributes.getString(0);
            parentLevels = cardAttributes.getInt(6, 0);
            extraInfo = cardAttributes.getString(4);
        } catch (Exception e) {

        }
        cardAttributes.recycle();
    }
}
