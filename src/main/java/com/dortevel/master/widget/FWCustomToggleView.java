/*
 * Builds a two-option toggle from a form component's JSON. When the view is attached, it climbs
 * parentDepth parents to the view whose tag holds the ComponentData. It colours two frames and
 * their texts, with the second side starting active, and labels them from the "options" array
 * found under jsonKey. Each click on the view swaps the active side: the frame tags "0"/"1" record
 * the state, and setToggleState writes the active label into formComponentValue. readAttributes
 * runs from the XML constructors before attach and supplies parentDepth, jsonKey and a themed
 * inactive text colour, which getMyJson later replaces.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.global.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FWCustomToggleView extends LinearLayout {

    /**
     * The ancestor reached by walking parentDepth parents up from this view. Its tag holds the
     * ComponentData, and the toggle's child views are looked up under it.
     */
    View parentView;
    ComponentData formComponent;
    /**
     * How many getParent steps lead to the view carrying the ComponentData tag; 0, the attribute
     * default, means this view itself.
     */
    int parentDepth;
    /**
     * Key of the object inside componentJsonObject that configures this toggle.
     */
    String jsonKey;
    int componentType;
    TextView firstText, secondText;
    FrameLayout firstFrame, secondFrame;

    private String fontType;
    private int fontSize;
    /**
     * These start from the theme in setFontSizeAndColor, but getMyJson resets all four on attach.
     */
    private int inactiveTextColor;
    private int activeTextColor;
    private int inactiveBackgroundColor;
    private int activeBackgroundColor;

    /**
     * This constructor skips readAttributes, so parentDepth stays 0 and jsonKey stays null.
     */
    public FWCustomToggleView(Context context) {
        super(context);
    }

    public FWCustomToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FWCustomToggleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Done on attach rather than in a constructor because the parent chain and its tag exist
        // only once the view sits in a hierarchy.
        getMyJson();
    }

    private void getMyJson() {
        parentView = this;
        // Example: parentDepth 2 ends on the grandparent of this view.
        for (int i = 0; i < parentDepth; i++) {
            parentView = (View) parentView.getParent();
        }
        try {
            // A missing tag, a null component or a missing child view throws into the catch below,
            // which leaves the toggle unconfigured from that step on.
            formComponent = (ComponentData) parentView
                    .getTag();
            componentType = formComponent.component.componentType;
            inactiveTextColor = AppUtils.parseColorOrDefault("#bcbcbc");
            activeTextColor = AppUtils.parseColorOrDefault("#ffffff");
            inactiveBackgroundColor = AppUtils.parseColorOrDefault("#f1f1f1");
            activeBackgroundColor = AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor());
            firstText = (TextView) parentView.findViewById(R.id.first_text);
            firstText.setTextColor(inactiveTextColor);
            secondText = (TextView) parentView.findViewById(R.id.second_text);
            secondText.setTextColor(activeTextColor);
            firstFrame = (FrameLayout) parentView.findViewById(R.id.first);
            firstFrame.setBackgroundColor(inactiveBackgroundColor);
            // The frame tags hold the state, with "1" marking the active frame; the second option
            // starts active, matching the value stored in applyOptions.
            firstFrame.setTag("0");
            secondFrame = (FrameLayout) parentView.findViewById(R.id.second);
            secondFrame.setBackgroundColor(activeBackgroundColor);
            secondFrame.setTag("1");
            // Only a component with JSON gets labels and a click listener; otherwise both frames
            // keep their colours and stay inert.
            if (formComponent != null && formComponent.componentJsonObject != null) {
                JSONObject componentJsonObject = formComponent.componentJsonObject;
                Log.e("EDITTEXT", " " + componentJsonObject.toString());
                if (componentJsonObject != null) {
                    // optJSONObject gives null for a missing key or a non-object value, and
                    // applyOptions then does nothing.
                    applyOptions(componentJsonObject.optJSONObject(jsonKey));
                }
            }

        } catch (Exception ae) {
            ae.printStackTrace();
        }
    }

    /**
     * Parses action_data, which holds a JSON object encoded as a string, and takes its "options"
     * array: element 0 labels the first frame and element 1 the second. Example: options
     * ["No","Yes"] shows No inactive and Yes active, and sets formComponentValue to "Yes" before
     * any click. A one-element array leaves the second label empty, since optString(1) returns "".
     */
    private void applyOptions(JSONObject componentObject) {
        if (componentObject != null) {
            JSONObject actionData = null;
            String actionString = componentObject.optString("action_data");
            try {
                // An empty or non-object string throws JSONException, which leaves actionData null
                // so nothing is applied.
                actionData = new JSONObject(actionString);
            } catch (JSONException e) {
                // Data is not a json object.
            }
            if (actionData != null) {
                JSONArray optionArray = actionData.optJSONArray("options");
                if (optionArray != null && optionArray.length() > 0) {
                    firstText.setText(optionArray.optString(0));
                    secondText.setText(optionArray.optString(1));
                    formComponent.formComponentValue = optionArray.optString(1);
                    // The listener sits on this whole view, not on the frames, so every click
                    // anywhere on it flips the state.
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reading only the first frame's tag suffices because both branches
                            // always set the two tags as opposites.
                            if (firstFrame.getTag().equals("0")) {
                                setToggleState(true, firstFrame, firstText);
                                setToggleState(false, secondFrame, secondText);
                                firstFrame.setTag("1");
                                secondFrame.setTag("0");
                            } else {
                                setToggleState(true, secondFrame, secondText);
                                setToggleState(false, firstFrame, firstText);
                                secondFrame.setTag("1");
                                firstFrame.setTag("0");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Paints one side active or inactive. Only the active call writes that side's label to
     * formComponentValue, so each pair of calls leaves the value matching the highlighted side.
     */
    private void setToggleState(boolean state, FrameLayout frame, TextView textView) {
        if (state) {
            frame.setBackgroundColor(activeBackgroundColor);
            textView.setTextColor(activeTextColor);
            formComponent.formComponentValue = textView.getText().toString();
        } else {
            frame.setBackgroundColor(inactiveBackgroundColor);
            textView.setTextColor(inactiveTextColor);
        }
    }

    /**
     * Reads the TextViewPlus styleable: index 0 as font type, 4 as jsonKey and 6 as parentDepth
     * (default 0). Any exception is swallowed, so fields not yet reached keep their defaults. The
     * TypedArray is recycled after the try either way.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
        try {
            fontType = a.getString(0);
            parentDepth = a.getInt(6, 0);
            jsonKey = a.getString(4);
            setFontSizeAndColor(fontType);
        } catch (Exception e) {
        }
        a.recycle();
    }

    /**
     * Creates and stores a default ThemeStyle in the shared AppState when none exists. It then
     * picks the size and inactive colour by comparing fontType with three string resources; an
     * unmatched type changes nothing.
     */
    private void setFontSizeAndColor(String fontType) {
        ThemeStyle style = AppState.getInstance().themeStyle;
        if (style == null) {
            style = new ThemeStyle();
            AppState.getInstance().themeStyle = style;
        }
        if (fontType != null) {
            try {
                if (fontType.equals(getResources().getString(R.string.text_type_heading1))) {
                    fontSize = style.headingFontSize;
                    inactiveTextColor = style.headingColor;
                } else if (fontType.equals(getResources().getString(R.string.text_type_heading2))) {
                    fontSize = style.subheadingFontSize;
                    inactiveTextColor = style.subheadingColor;
                } else if (fontType.equals(getResources().getString(R.string.text_type_normal))) {
                    fontSize = style.normalFontSize;
                    inactiveTextColor = style.defaultTextColor;
                }
            } catch (NullPointerException npe) {
            }
        }
    }

}
