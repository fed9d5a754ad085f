/*
 * Turns a JSON list of options into a vertical column of checkboxes and keeps their state in the
 * component's shared ComponentData. When attached, it climbs parentLevels parents to the view
 * whose tag holds ComponentData, takes the JSON object under jsonKey and passes it to
 * buildOptions. Checked states live in formComponentValue as '0' or '1' characters separated by
 * commas, one per option. formComponentKey holds the label text followed by the option names.
 * Click listeners write into the value string, and a rebuild restores from it when its length
 * matches the option count.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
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

public class FWCheckbox extends LinearLayout {
    ComponentData componentData;
    String jsonKey;
    int parentLevels;
    int componentType;
    TextView errorText;
    private String fontType;
    private int textColor;
    private int fontSize;
    private int fontColor;
    View container;

    public FWCheckbox(Context context) {
        super(context);
    }

    public FWCheckbox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
    }

    public FWCheckbox(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        readAttributes(context, attributeSet);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getMyJson();
    }

    //Gets the json object for the current component from the jsonobject in its parent
    private void getMyJson() {
        container = FWCheckbox.this;
        for (int i = 0; i < parentLevels; i++) {
            container = (View) container.getParent();
        }
        try {
            setOrientation(VERTICAL);
            componentData = (ComponentData) container.getTag();
            componentType = componentData.component.componentType;
            // errorText is looked up inside the container, so the error label must be a descendant
            // of that ancestor.
            errorText = (TextView) container.findViewById(R.id.errorText);
            if (componentData != null && componentData.componentJsonObject != null) {
                JSONObject json = componentData.componentJsonObject;
                Log.e("EDITTEXT", " " + json.toString());
                if (json != null) {
                    JSONObject detailedJson = json.optJSONObject(jsonKey);
                    buildOptions(detailedJson);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds from scratch: old checkboxes are removed before the options are added again.
     */
    public void buildOptions(JSONObject detailedJson) {
        //If detailedJson is not null
        if (detailedJson != null) {
            if (getChildCount() > 0) {
                removeAllViews();
            }
            JSONObject stringJsonObject = null;
            // action_data is a string that holds JSON. If it does not parse, stringJsonObject
            // stays null and no checkboxes are built.
            String actionData = detailedJson.optString("action_data");
            try {
                stringJsonObject = new JSONObject(actionData);
            } catch (JSONException e) {

            }
            if (stringJsonObject != null) {
                JSONArray strArray = stringJsonObject.optJSONArray("options");
                for (int i = 0; i < strArray.length(); i++) {
                    AppCompatCheckBox checkBox = new AppCompatCheckBox(getContext());
                    checkBox.setText(strArray.optString(i));
                    addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                    //Restore the values
                    if (componentData.formComponentValue.length() == 2 * (strArray.length()) - 1) {
                        restoreChecked(checkBox, i);
                        //Creating the format for the key and value
                    } else if (i < strArray.length() - 1) {
                        // The first option starts the key with the label text and a comma,
                        // replacing whatever the key held before.
                        if (i == 0)
                            componentData.formComponentKey = detailedJson.optString("text") + ",";
                        componentData.formComponentValue += ("0") + ",";
                        componentData.formComponentKey += strArray.optString(i) + ",";
                    } else {
                        // The last option adds no trailing comma; with a single option, this
                        // branch also writes the label prefix.
                        if (i == 0)
                            componentData.formComponentKey = detailedJson.optString("text") + ",";
                        componentData.formComponentValue += ("0");
                        componentData.formComponentKey += strArray.optString(i);
                    }
                    //For setting the click listener
                    attachClickListener(checkBox, i);

                    // The error text is set whenever the component is not marked valid, and only a
                    // checking click marks it valid.
                    if (!componentData.formIsComponentValid) {
                        errorText.setText("Atleast select one of the above");
                    }
                }
            }
        }
    }

    private void restoreChecked(AppCompatCheckBox checkBox, int index) {
        // Option i's flag sits at character 2i, after i flags and i commas.
        String restoredValue = "" + componentData.formComponentValue.charAt(2 * index);
        checkBox.setChecked(restoredValue.equalsIgnoreCase("1"));
    }

    private void saveChecked(AppCompatCheckBox checkBox, int index, boolean value) {
        StringBuilder storeValue = new StringBuilder(componentData.formComponentValue);
        // Overwrites only this option's flag and keeps the commas and length, so the 2n - 1 length
        // check in buildOptions still matches.
        storeValue.setCharAt(index * 2, value ? '1' : '0');
        componentData.formComponentValue = storeValue.toString();
    }

    private void attachClickListener(final AppCompatCheckBox checkBox, final int index) {
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking any box marks the component valid and clears the error. Unchecking
                // writes '0' but leaves validity as it is.
                if (checkBox.isChecked()) {
                    componentData.formIsComponentValid = true;
                    errorText.setText("");
                }
                saveChecked(checkBox, index, checkBox.isChecked());
            }
        });
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Index 0 gives the font type, 6 the number of parent levels (default 0) and 4 the JSON
        // key for this component's options.
        TypedArray textViewAttributes = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
        try {
            fontType = textViewAttributes.getString(0);
            parentLevels = textViewAttributes.getInt(6, 0);
            jsonKey = textViewAttributes.getString(4);
            setFontSizeAndColor(fontType);
        } catch (Exception e) {

        }
        textViewAttributes.recycle();
    }

    private void setFontSizeAndColor(String fontType) {
        ThemeStyle style = AppState.getInstance().themeStyle;
        // A missing ThemeStyle is created and stored in AppState, so later readers share that
        // instance.
        if (style == null) {
            style = AppState.getInstance().themeStyle = new ThemeStyle();
        }
        if (fontType != null) {
            try {
                fontColor = AppUtils.parseColorOrDefault("#cfcfcf");
                // The font type is matched against the heading1, heading2 and normal string
                // resources; any other value leaves the fields unchanged.
                if (fontType.equals(getResources().getString(R.string.text_type_heading1))) {
                    textColor = style.headingFontSize;
                    fontSize = style.headingColor;
                } else if (fontType.equals(getResources().getString(R.string.text_type_heading2))) {
                    textColor = style.subheadingFontSize;
                    fontSize = style.subheadingColor;
                } else if (fontType.equals(getResources().getString(R.string.text_type_normal))) {
                    textColor = style.normalFontSize;
                    fontSize = style.defaultTextColor;
                }
            } catch (NullPointerException npe) {
            }
        }
    }
}
