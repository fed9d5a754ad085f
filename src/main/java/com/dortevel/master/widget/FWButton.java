/*
 * Provides a form submit button. Once attached, it reads the JSON under jsonKey from its
 * ancestor's ComponentData, then applies the text, a size, white text and a background built from
 * the primary toolbar colour, and installs a click handler. On tap, unless its own component type
 * is 56, it checks the current Screen_21's components in order. At the first field that is empty
 * and mandatory or fails validation, it scrolls and/or marks that field and stops. It calls
 * getData on the screen only when the walk reaches the end and at least one field counted as
 * checked.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.fragment.screen.Screen_21;
import com.dortevel.master.global.AppState;

import java.util.List;

import org.json.JSONObject;

public class FWButton extends Button implements FWConstants {

    private int textSize;
    boolean bold;
    String textType;
    public int parentDepth;
    public String jsonKey;
    View parentView;
    ComponentData componentHolder;
    private int textColor;
    /**
     * Looked up again on each tap, and scrollToComponent depends on it being set.
     */
    FWRecyclerView recyclerView;

    public FWButton(Context context) {
        super(context);
    }

    public FWButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FWButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getMyJson();
    }

    private void getMyJson() {
        parentView = this;
        for (int i = 0; i < parentDepth; i++) {
            parentView = (View) parentView.getParent();
        }
        try {

            componentHolder = (ComponentData) parentView.getTag();
            if (componentHolder != null && componentHolder.componentJsonObject != null) {
                JSONObject componentJsonObject = componentHolder.componentJsonObject;
                if (componentJsonObject != null) {
                    // A missing or non-object key gives null, and setText then does nothing.
                    componentJsonObject = componentJsonObject.optJSONObject(jsonKey);
                    setText(componentJsonObject);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setText(JSONObject jsonObject) {
        if (jsonObject != null) {
            float fontSize = 0;
            try {
                // A missing or non-numeric font_size counts as 0, which selects the theme size
                // instead.
                fontSize = Float.parseFloat(jsonObject.getString("font_size"));
            } catch (Exception e) {
                fontSize = 0;
            }
            try {


                if (fontSize != 0) {
                    // The size is given in SP after scaling by the device ratio.
                    this.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.scaleByDeviceRatio(fontSize));
                } else {
                    this.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.scaleByDeviceRatio(textSize));
                }
                this.setTextColor(Color.WHITE);
                this.setText(jsonObject.optString("text"));
                this.setBackground(AppUtils.createColorStateDrawable(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor())));
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean value = false;

                        // A button whose own component type is 56 ignores taps.
                        if (componentHolder.component.componentType != 56) {
                            // The casts require the current screen to be a Screen_21.
                            List<ComponentData> componentList = ((Screen_21) AppState.getInstance().screenController.currentScreen).componentList;
                            recyclerView = (FWRecyclerView) AppState.getInstance().screenController.currentScreen.mView.findViewById(R.id.linearlist);
                            // Rows before this index lie above the visible area, which decides
                            // whether a failing field is scrolled to or only marked.
                            int index = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                            Log.e("FIRST VISIBLE:::", "" + index);
                            // validate the form fields, stopping at the first invalid one
                            int i;
                            // i is declared outside the loop, so i equal to the list size
                            // afterwards means no field stopped the walk.
                            for (i = 0; i < componentList.size(); i++) {
                                ComponentData component = componentList.get(i);
                                // Types 45, 46 and 39 skip this check, and type 39 gets its own
                                // check below; formComponentValue must be non-null here.
                                if (component.component.componentType != 45 && component.component.componentType != 46 && component.component.componentType != 39) {
                                    if (component.formComponentValue.isEmpty()) {
                                        if (component.isMendatory) {
                                            // Both branches scroll and mark the field, but only a
                                            // field above the visible area is also flagged
                                            // formIsComponentValid false.
                                            if (i < index) {

                                                scrollToComponent(i);
                                                AppUtils.markFieldError(component, i);
                                                component.formIsComponentValid = false;
                                                AppUtils.markFieldError(component, i);
                                                break;
                                            } else {


                                                Log.e("VALUE", component.formComponentValue);
                                                scrollToComponent(i);

                                                AppUtils.markFieldError(component, i);
                                                break;
                                            }
                                        }
                                    } else {
                                        // A failing field above the visible area is scrolled to
                                        // and flagged; otherwise it is only marked, without
                                        // scrolling.
                                        if (!AppUtils.validateFormField(component)) {
                                            if (i < index) {

                                                scrollToComponent(i);
                                                component.formIsComponentValid = false;
                                                break;
                                            } else {
                                                AppUtils.markFieldError(component, i);
                                                break;
                                            }
                                        }
                                    }
                                    // Reached when a field is either empty but optional, or valid.
                                    value = true;
                                } else if (component.component.componentType == 39) {
                                    // A value containing "1" passes, e.g. "010"; "000" stops the
                                    // walk only when the field is mandatory, and an optional
                                    // unchecked one does not set value.
                                    if (!component.formComponentValue.contains("1")) {
                                        if (component.isMendatory) {
                                            if (i < index) {
                                                scrollToComponent(i);
                                                component.formIsComponentValid = false;
                                                break;
                                            } else {
                                                AppUtils.markFieldError(component, i);
                                                break;

                                            }
                                        }
                                    } else {
                                        value = true;
                                    }

                                }


                            }
                        // submit only when no field stopped the check
                        if (value && i >= componentList.size()) {
                            ((Screen_21) AppState.getInstance().screenController.currentScreen).getData();
                        }
                    }

                    }
                });

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);

        try {
            textType = a.getString(0);
            parentDepth = a.getInt(6, 0);
            jsonKey = a.getString(4);
            setFontSizeAndColor(textType);
        } catch (Exception ex) {


        } finally {
            a.recycle();
        }
    }


    private void setFontSizeAndColor(String textType) {
        ThemeStyle themeStyle = AppState.getInstance().themeStyle;
        if (themeStyle == null) {
            themeStyle = new ThemeStyle();
            AppState.getInstance().themeStyle = themeStyle;
        }

        if (textType != null) {
            try {
                if (textType.equals(getResources().getString(R.string.text_type_heading1))) {
                    textSize = themeStyle.headingFontSize;
                    textColor = themeStyle.headingColor;
                    bold = this.getTypeface().isBold();


                } else if (textType.equals(getResources().getString(R.string.text_type_heading2))) {

                    textSize = themeStyle.subheadingFontSize;
                    textColor = themeStyle.subheadingColor;
                    bold = this.getTypeface().isBold();
                } else if (textType.equals(getResources().getString(R.string.text_type_normal))) {
                    textSize = themeStyle.normalFontSize;
                    textColor = themeStyle.defaultTextColor;
                    bold = this.getTypeface().isBold();
                }
            } catch (NullPointerException e) {

            }
        }

    }

    /**
     * Negative positions are ignored; the recyclerView field must already be set by a tap.
     */
    private void scrollToComponent(int position) {
        if (position >= 0) {
            recyclerView.getLayoutManager().scrollToPosition(position);
        }
    }
}
