/*
 * Colors its own background from the ComponentData in its own tag each time it is attached,
 * reading background_color and card_corner_radius from the component JSON. Errors such as a
 * missing or wrong tag are caught and printed, leaving the background as it was.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;

import org.json.JSONObject;

public class FWFrameLayout extends FrameLayout {

    public FWFrameLayout(Context context) {
        super(context);
    }

    public FWFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FWFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getMyJson();
    }

    public void getMyJson() {
        try {
            ComponentData componentData = (ComponentData) getTag();
            JSONObject jsonObject = componentData.componentJsonObject;
            if (jsonObject != null) {
                int card_Cr = jsonObject.optInt("card_corner_radius");
                String backgroundColorHex = jsonObject.optString("background_color");
                int bgColor = 0;
                // A blank or "null" color leaves bgColor at 0.
                if (!backgroundColorHex.isEmpty() && !backgroundColorHex.equalsIgnoreCase("") && !backgroundColorHex.equalsIgnoreCase("null")) {
                    bgColor = AppUtils.parseColorOrDefault(backgroundColorHex);
                }
                // With a CardView as the first child, only a zero corner radius changes the frame:
                // it takes the parsed color, or opaque white when none was parsed. A radius of 8
                // leaves the frame's background untouched. Without a CardView the color is applied
                // directly, even when it is 0.
                if (getChildAt(0) instanceof CardView) {
                    if (card_Cr == 0)
                        if (bgColor != 0)
                            setBackgroundColor(bgColor);
                        else
                            setBackgroundColor(0xffffffff);
                } else {
                    setBackgroundColor(bgColor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
