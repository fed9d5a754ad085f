/*
 * Provides a read-only text field that shows a date or a time chosen through a picker dialog. When
 * the view is attached, it walks parentDepth parents to the ComponentData tag and finds the icon,
 * error and heading views relative to its own parents. It then configures itself from the JSON
 * object under jsonKey: size, colour, hint, date pattern, mandatory flag and whether it picks a
 * date or a time. The field itself is disabled, so input comes only through the icon's
 * DateTimeClickListener. That listener opens the picker and, on selection, writes the formatted
 * result into the text and formComponentValue and clears the error display. readAttributes must
 * run first, from an XML constructor, to supply parentDepth, jsonKey and the theme defaults.
 */
package com.dortevel.master.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.global.AppState;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class FWEditDateTimeText extends EditText implements FWConstants {

    /**
     * dateFormat comes from the action_data key "formate". inputType comes from the component's
     * "text" key: "date" in any case selects the date picker, and anything else selects the time
     * picker.
     */
    public String jsonKey, inputType, dateFormat;
    public int parentDepth;
    boolean bold;
    ComponentData formComponent;
    View parentView;
    TextView headingView, errorView, dateTimeIcon;
    String fontType;
    boolean initialized = false;
    /**
     * defaultTextSize and textColor come from the theme by font type. hintColor and asteriskColor
     * are fixed greys, set only when a font type is present and otherwise left at 0.
     */
    private int defaultTextSize, textColor, asteriskColor, hintColor;

    public FWEditDateTimeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public FWEditDateTimeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * This constructor skips readAttributes, so parentDepth stays 0, jsonKey stays null and the
     * colours stay 0.
     */
    public FWEditDateTimeText(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on attach because the parent chain and its tag exist only once the view is in a
        // hierarchy.
        loadParent(parentDepth);
    }

    private void loadParent(int parentDepth) {
        parentView = this;
        for (int i = 0; i < parentDepth; i++) {
            parentView = (View) parentView.getParent();
        }
        try {
            formComponent = (ComponentData) parentView.getTag();
            // The icon is looked up under the direct parent, while the error and heading views sit
            // under the grandparent, whatever parentDepth is.
            dateTimeIcon = (TextView) ((View) getParent()).findViewById(R.id.date_time);
            errorView = (TextView) ((View) getParent().getParent()).findViewById(R.id.errorText);
            headingView = (TextView) ((View) getParent().getParent()).findViewById(R.id.heading);
            if (formComponent != null && formComponent.componentJsonObject != null) {
                JSONObject componentJsonObject = formComponent.componentJsonObject;
                if (componentJsonObject != null) {
                    // This overload takes a JSONObject and is distinct from the inherited
                    // setText(CharSequence), which updateDisplay uses to show the picked value.
                    setText(componentJsonObject.optJSONObject(jsonKey));
                }
            }
            // Disabling keeps the keyboard from editing the text, so the value changes only
            // through the picker; this step is skipped if anything above throws.
            setEnabled(false);
        } catch (Exception ae) {
            ae.printStackTrace();
        }
    }

    private void setText(JSONObject componentObject) {
        try {
            if (componentObject != null) {
                float textSize;
                // An absent "font_size" reads as "".
                String text = componentObject.optString("font_size");
                String colorCode = componentObject.optString("font_color");
                JSONObject actionData = null;
                String actionString = componentObject.optString("action_data");
                // An empty or non-numeric size falls back to defaultTextSize.
                try {
                    textSize = text.isEmpty() ? defaultTextSize : Float.parseFloat(text);
                } catch (NumberFormatException nfe) {
                    textSize = defaultTextSize;
                }
                // An empty font_color keeps the theme colour from setFontSizeAndColor.
                if (!colorCode.isEmpty()) {
                    textColor = AppUtils.parseColorOrDefault(colorCode);
                }
                // The size is scaled by AppUtils.scaleByDeviceRatio and applied in sp units.
                setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.scaleByDeviceRatio(textSize));
                setTextColor(textColor);
                setHintTextColor(hintColor);
                if (!actionString.isEmpty()) {
                    // A malformed action_data string throws here. The outer catch then skips the
                    // remaining setup, including the icon click listener.
                    actionData = new JSONObject(actionString);
                }
                if (actionData != null) {
                    String hint = actionData.optString("hint");
                    setHint(hint);
                    headingView.setText(hint);
                    // The hint doubles as the component key, which the mandatory error message
                    // below builds on.
                    formComponent.formComponentKey = hint;
                    setHintTextColor(hintColor);
                    // A missing "formate" leaves this empty, and updateDisplay then falls back to
                    // a default pattern.
                    dateFormat = actionData.optString("formate");
                    // Only the integer 1 marks the field mandatory; a missing key reads as 0.
                    // Without action_data, the flag keeps whatever the component already held.
                    formComponent.isMendatory = actionData.optInt("mendatory") == 1;
                }
                if (formComponent.isMendatory) {
                    TextView asterisk = (TextView) parentView.findViewById(R.id.asterisk);
                    // The asterisk is added as a superscript after a space.
                    asterisk.setText(TextUtils.concat(" ", Html.fromHtml("<sup>*</sup>")));
                }
                dateTimeIcon.setTypeface(AppState.getInstance().themeStyle.getDefaultFont());
                inputType = componentObject.optString("text");
                formComponent.inputType = inputType;
                if (inputType.equalsIgnoreCase("date")) {
                    dateTimeIcon.setText("\uE348");
                } else {
                    dateTimeIcon.setText("\uE346");
                }
                // Reattaching a mandatory component that is flagged invalid swaps the hint for the
                // mandatory error message.
                if (!formComponent.formIsComponentValid && formComponent.isMendatory) {
                    this.setHint("");
                    errorView.setText(formComponent.formComponentKey + " is mendatory");
                }
                // The click listener goes on the icon; the disabled field itself does not open the
                // picker.
                dateTimeIcon.setOnClickListener(new DateTimeClickListener());
            }
        } catch (Exception ae) {
            ae.printStackTrace();
        }
    }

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

    private void setFontSizeAndColor(String fontType) {
        ThemeStyle style = AppState.getInstance().themeStyle;
        if (style == null) {
            style = new ThemeStyle();
            AppState.getInstance().themeStyle = style;
        }
        if (fontType != null) {
            try {
                // Default Hint Color for all Form Components
                hintColor = AppUtils.parseColorOrDefault("#a6a6a6");
                asteriskColor = AppUtils.parseColorOrDefault("#8b8b8b");
                if (fontType.equals(getResources().getString(R.string.text_type_heading1))) {
                    defaultTextSize = style.headingFontSize;
                    textColor = style.headingColor;
                    bold = getTypeface().isBold();
                } else if (fontType.equals(getResources().getString(R.string.text_type_heading2))) {
                    defaultTextSize = style.subheadingFontSize;
                    textColor = style.subheadingColor;
                    bold = getTypeface().isBold();
                } else if (fontType.equals(getResources().getString(R.string.text_type_normal))) {
                    defaultTextSize = style.normalFontSize;
                    textColor = style.defaultTextColor;
                    bold = getTypeface().isBold();
                }
            } catch (NullPointerException npe) {
            }
        }
    }

    /**
     * Each listener owns one Calendar, starting at the current date and time. Because the picked
     * values are written back into it, reopening the dialog shows the last choice.
     */
    private class DateTimeClickListener implements OnClickListener {

        Calendar calendar = Calendar.getInstance();

        @Override
        public void onClick(View view) {
            // Set as soon as the dialog opens, even if the user then cancels it.
            formComponent.isClicked = true;
            if (inputType.equalsIgnoreCase("date")) {
                int mDay = calendar.get(Calendar.DAY_OF_MONTH); //gives current date
                int mMonth = calendar.get(Calendar.MONTH);
                int mYear = calendar.get(Calendar.YEAR);
                // The dialog uses the main activity stored in AppState rather than this view's
                // context.
                DatePickerDialog dpd = new DatePickerDialog(AppState.getInstance().mainActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        calendar.set(Calendar.YEAR, i);
                        // DatePicker months are zero-based like Calendar.MONTH, so the value is
                        // stored without conversion.
                        calendar.set(Calendar.MONTH, i1);
                        calendar.set(Calendar.DAY_OF_MONTH, i2);
                        updateDisplay();
                    }
                }, mYear, mMonth, mDay);
                dpd.setTitle("Select Date");
                dpd.show();
            } else {
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                TimePickerDialog tpd = new TimePickerDialog(AppState.getInstance().mainActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {
                        calendar.set(Calendar.HOUR_OF_DAY, i);
                        calendar.set(Calendar.MINUTE, i1);
                        updateDisplay();
                    }
                }, hour, minute, true);
                tpd.setTitle("Select Time");
                tpd.show();
            }
        }

        /**
         * Writes the same formatted string to the text and to formComponentValue, then shows the
         * valid look. That means the normal border, heading and asterisk in grey, an empty error
         * text, and formIsComponentValid set to true.
         */
        private void updateDisplay() {
            // The fallback pattern is stored in dateFormat, so later picks reuse it.
            if (dateFormat == null || dateFormat.isEmpty())
                dateFormat = "MMM dd, yyyy";
            if (inputType.equalsIgnoreCase("date")) {
                // Uses the device's default locale, so month names follow it.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
                setText(simpleDateFormat.format(calendar.getTime()));
                formComponent.formComponentValue = simpleDateFormat.format(calendar.getTime());
            } else {
                // For example, 9:05 pm shows as "21:05".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                setText(simpleDateFormat.format(calendar.getTime()));
                formComponent.formComponentValue = simpleDateFormat.format(calendar.getTime());
            }
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edittext_border));
            headingView.setTextColor(hintColor);
            // The asterisk is looked up under parentView, whereas the heading was found under the
            // grandparent.
            TextView asterisk = (TextView) parentView.findViewById(R.id.asterisk);
            asterisk.setTextColor(asteriskColor);
            errorView.setText("");
            formComponent.formIsComponentValid = true;
        }

    }

}
