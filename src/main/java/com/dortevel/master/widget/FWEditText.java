/*
 * Provides an editable form field that is configured from a ComponentData and shows validation
 * feedback. When the view is attached, it climbs parentDepth parents to the tag and finds the
 * heading, error and asterisk views there. It then reads, from the JSON object under jsonKey, the
 * size, colour, hint, length limits, validation kind, line count, optional icon and mandatory
 * flag; componentType decides which of these apply. After setup, a focus listener validates when
 * focus leaves, and a TextWatcher copies every edit into formComponentValue and clears an error as
 * soon as the user types. The three show*State methods share the heading, asterisk, background,
 * hint and error views and switch between the valid, empty and error looks.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.global.AppState;

import org.json.JSONObject;

public class FWEditText extends EditText implements FWConstants {

    public int parentDepth;
    public String validation, jsonKey;
    /**
     * Text at the last loss of focus, written by the focus listener.
     */
    public String previousText = "";
    boolean bold;
    ComponentData formComponent;
    int componentType;
    View parentView;
    TextView headingView, errorView, asteriskView;
    /**
     * Kept so that showEmptyState can restore the hint after showValidState or showErrorState has
     * cleared it.
     */
    String hintText = "";
    String fontType;
    boolean initialized = true;
    private int defaultTextSize, textColor, asteriskColor, hintColor;
    /**
     * Held so that the next setText call can remove it before adding a fresh one; otherwise each
     * attach would stack another watcher.
     */
    private TextWatcher errorClearer;

    public FWEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public FWEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * This constructor skips readAttributes, so parentDepth stays 0, jsonKey stays null and the
     * colours stay 0.
     */
    public FWEditText(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getMyJson();
        // Returning true for the Done action marks it handled, so TextView's own Done handling,
        // which hides the keyboard, does not run.
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Log.e("Should Return"," : True");
                        return true; // consume.
                    }
                    Log.e("Should Return"," : False");
                    return false; // pass on to other listeners.
                } catch (Exception ae) {
                    ae.printStackTrace();
                }
                return false;
            }
        });
    }

    private void getMyJson() {
        parentView = this;
        for (int i = 0; i < parentDepth; i++) {
            parentView = (View) parentView.getParent();
        }
        try {
            formComponent = (ComponentData) parentView.getTag();
            componentType = formComponent.component.componentType;
            // Unlike FWEditDateTimeText, the heading and error views are found under parentView.
            headingView = (TextView) parentView.findViewById(R.id.heading);
            errorView = (TextView) parentView.findViewById(R.id.errorText);
            // A layout without an asterisk view leaves asteriskView null, which the later uses
            // check before touching it.
            try {
                asteriskView = (TextView) parentView
                        .findViewById(R.id.asterisk);
            } catch (Exception e) {
            }
            if (formComponent != null && formComponent.componentJsonObject != null) {
                JSONObject componentJsonObject = formComponent.componentJsonObject;
                Log.e("EDITTEXT", " " + componentJsonObject.toString());
                // With no object under jsonKey, setText receives null and stops at its first read,
                // leaving the field unconfigured.
                setText(componentJsonObject.optJSONObject(jsonKey));
            }
        } catch (Exception ae) {
            ae.printStackTrace();
        }
    }

    private void setText(JSONObject componentObject) {
        // The watcher of an earlier attach would take the setup below (setInputType resets the
        // text) for an edit and mark the field valid again.
        removeTextChangedListener(errorClearer);
        try {
            float textSize;
            // A missing "font_size" gives an empty string, so the default size is used.
            String fontSize = componentObject.optString("font_size");
            String fontColor = componentObject.optString("font_color");
            JSONObject actionData = null;
            String actionString = componentObject.optString("action_data");
            // A non-numeric font_size throws NumberFormatException here, and the outer catch then
            // skips all remaining setup.
            textSize = fontSize.isEmpty() ? defaultTextSize : Float
                    .parseFloat(fontSize);
            if (!fontColor.isEmpty()) {
                textColor = AppUtils.parseColorOrDefault(fontColor);
            }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.scaleByDeviceRatio(textSize));
            setTextColor(textColor);

            if (!actionString.isEmpty()) {
                actionData = new JSONObject(actionString);
            }
            if (actionData != null) {
                hintText = actionData.optString("hint");
                setHint(hintText);
                setHintTextColor(hintColor);
                int minLength = actionData.optInt("min_length");
                formComponent.minLength = minLength;
                int maxLength = actionData.optInt("max_length");
                // Example: min 3 and max 10 set a 10-character filter; max 0, or a max below the
                // min, sets none. setFilters replaces any filters already present.
                if (maxLength > 0 && maxLength >= minLength) {
                    setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                }
                validation = actionData.optString("validation");
                formComponent.inputType = validation;
                if (validation.equalsIgnoreCase("password")) {
                    setTypeface(Typeface.DEFAULT);
                    setTransformationMethod(new PasswordTransformationMethod());
                } else if (validation.equalsIgnoreCase("text")) {
                    setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (validation.equalsIgnoreCase("email")) {
                    setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            | InputType.TYPE_CLASS_TEXT);
                } else if (validation.equalsIgnoreCase("phone_number")
                        || validation.equalsIgnoreCase("number")) {
                    setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                // Example: a phone_number field with min_length 0 stores a minimum of 10; the
                // filter check above has already used the value as read.
                if (validation.equalsIgnoreCase("phone_number") && minLength < 10) {
                    formComponent.minLength = 10;
                }
                // For these four types, a missing or zero no_of_lines gives 5 lines, and the
                // multi-line text input type replaces any type chosen from validation above.
                if (componentType == 28 || componentType == 51 || componentType == 54 || componentType == 36) {
                    int noOfLines = actionData.optInt("no_of_lines");
                    if (noOfLines == 0)
                        noOfLines = 5;
                    setMinLines(noOfLines);
                    setLines(noOfLines);
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                }
                // Applied to every type once action_data is present.
                setGravity(Gravity.TOP);
                if (componentType == 36 || componentType == 52) {
                    TextView icon = (TextView) parentView.findViewById(R.id.icomoon);
                    icon.setTypeface(AppState.getInstance().themeStyle.getDefaultFont());
                    String icomoon = actionData.optString("icomoon");
                    if (!icomoon.isEmpty()) {
                        // The value is read as hex and shown as that single code point. Example:
                        // "41" decodes to 65 and shows "A".
                        icon.setText(String.valueOf(Character.toChars(Integer.decode("0x" + icomoon))));
                    }
                }
                formComponent.isMendatory = actionData.optInt("mendatory") == 1;
                if (formComponent.isMendatory && asteriskView != null) {

                    asteriskView.setText(TextUtils.concat(" ", Html.fromHtml("<sup>*</sup>")));
                }
                // Only these four types show the hint as the heading and use it as the component
                // key; other types keep the formComponentKey they had.
                if (componentType == 24 || componentType == 28 || componentType == 52 || componentType == 36) {
                    headingView.setText(hintText);
                    formComponent.formComponentKey = hintText;
                }
                // A component already flagged invalid is shown in error and takes focus straight
                // away.
                if (!formComponent.formIsComponentValid) {
                    showErrorState();
                    requestFocus();
                }
                // On focus gain, a valid field drops its hint and error look. On focus loss, empty
                // text shows the error look if the field is mandatory and the empty look
                // otherwise. Non-empty text goes through AppUtils.validateFormField, and
                // showErrorState picks its message from formValidationError.
                setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            if (formComponent.formIsComponentValid) {
                                showValidState();
                            }
                        } else {
                            if (getText().toString().isEmpty()) {
                                if (formComponent.isMendatory) {
                                    showErrorState();
                                } else {
                                   showEmptyState();
                                }
                            } else {
                                if (!AppUtils.validateFormField(formComponent)) {
                                    showErrorState();
                                }
                            }
                            previousText = getText().toString();
                        }
                    }
                });
                addTextChangedListener(errorClearer = new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
                        // Typing into an invalid field clears the error at once and marks it
                        // valid. Validation runs again only when focus leaves.
                        if (!formComponent.formIsComponentValid) {
                            showValidState();
                            formComponent.formIsComponentValid = true;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // formComponentValue thus follows every edit, including programmatic ones
                        // such as the reset from setInputType.
                        formComponent.formComponentValue = getText().toString();
                    }
                });
            }
        } catch (Exception ae) {
            ae.printStackTrace();
        }
    }

    /**
     * Reads the TextViewPlus styleable: index 0 as font type, 4 as jsonKey and 6 as parentDepth
     * (default 0). Exceptions are swallowed, and the array is recycled afterwards in either case.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppAttrs.Styleable.TextViewPlus);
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
     * Creates and stores a default ThemeStyle in AppState when none exists. The hint and asterisk
     * colours are set only when fontType is non-null, and an unmatched type leaves size and colour
     * unchanged.
     */
    private void setFontSizeAndColor(String fontType) {
        ThemeStyle style = AppState.getInstance().themeStyle;
        if (style == null) {
            style = new ThemeStyle();
            AppState.getInstance().themeStyle = style;
        }
        if (fontType != null) {
            try {
                hintColor = AppUtils.parseColorOrDefault("#a6a6a6");
                asteriskColor = AppUtils.parseColorOrDefault("#8b8b8b");
                if (fontType.equals(getResources().getString(
                        R.string.text_type_heading1))) {
                    defaultTextSize = style.headingFontSize;
                    textColor = style.headingColor;
                    bold = getTypeface().isBold();
                } else if (fontType.equals(getResources().getString(
                        R.string.text_type_heading2))) {
                    defaultTextSize = style.subheadingFontSize;
                    textColor = style.subheadingColor;
                    bold = getTypeface().isBold();
                } else if (fontType.equals(getResources().getString(
                        R.string.text_type_normal))) {
                    defaultTextSize = style.normalFontSize;
                    textColor = style.defaultTextColor;
                    bold = getTypeface().isBold();
                }
            } catch (NullPointerException npe) {
            }
        }
    }

    /**
     * Also clears the hint, so a focused valid field shows neither a hint nor an error.
     */
    private void showValidState() {
        if (componentType == 24 || componentType == 28 || componentType == 52 || componentType == 36) {
            headingView.setTextColor(hintColor);
        }
        if (asteriskView != null)
            asteriskView.setTextColor(asteriskColor);
        setHint("");
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edittext_border));
        errorView.setText("");
    }

    /**
     * A transparent heading keeps its layout space while the hint inside the field takes over the
     * label role.
     */
    private void showEmptyState() {
        if (componentType == 24 || componentType == 28 || componentType == 52 || componentType == 36) {
            headingView.setTextColor(Color.TRANSPARENT);
        }
        setHint(hintText);
    }

    /**
     * Message precedence: an empty mandatory value comes first, then formValidationError 1 or 3
     * gives "Invalid …", then 2 gives the length message; any other code leaves the previous error
     * text. Example: key "Name", minLength 4 and code 2 give "Name should be atleast of 4
     * characters".
     */
    private void showErrorState() {
        if (componentType == 24 || componentType == 28 || componentType == 52 || componentType == 36) {
            headingView.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.error_color));
        }

        if (asteriskView != null)
            asteriskView.setTextColor(ContextCompat.getColor(getContext(), R.color.error_color));

        setBackground(ContextCompat.getDrawable(getContext(),
                R.drawable.edittext_error_border));
        setHint("");

        if (formComponent.formComponentValue.isEmpty() && formComponent.isMendatory) {
            errorView.setText(formComponent.formComponentKey + " is mandatory");
        } else if (formComponent.formValidationError == 1
                || formComponent.formValidationError == 3) {
            errorView.setText("Invalid " + formComponent.formComponentKey);
        } else if (formComponent.formValidationError == 2) {
            errorView.setText(formComponent.formComponentKey
                    + " should be atleast of "
                    + formComponent.minLength + " characters");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }

}
