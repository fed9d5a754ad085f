/*
 * Drives a file-picker form row. Once attached, it climbs parentDepth levels to the ancestor whose
 * tag is a ComponentData, looks up sibling views in that ancestor by id, and fills them with fixed
 * labels, the primary toolbar colour and the JSON under jsonKey. That JSON supplies the form key
 * and, inside the action_data string, a mandatory flag and a file type that selects a hint message
 * and a numeric code. Tapping the button container hands the code and this row's offset to the
 * current Screen_21, which opens its file browser; on any other screen the tap does nothing.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.fragment.screen.Screen_21;
import com.dortevel.master.global.AppState;

import org.json.JSONException;
import org.json.JSONObject;

public class FWBrowser extends TextView implements FWConstants {

    private int textSize;
    boolean bold;
    String textType;
    public int parentDepth;
    public String jsonKey;
    View parentView;
    public ComponentData componentHolder;
    /**
     * Sibling views inside the ancestor found in getMyJson; any of them is null if the ancestor
     * lacks that id.
     */
    TextView edtText, headingView, buttonText, maxSizeView, fileTypeView;
    private int textColor;
    FrameLayout buttonContainer;
    LinearLayout frameLayout;
    String fileType;
    /**
     * 0 when action_data has no file type or an unknown one.
     */
    int fileTypeCode;

    public FWBrowser(Context context) {
        super(context);
    }

    public FWBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FWBrowser(Context context, AttributeSet attrs, int defStyle) {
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

            // A tag that is not a ComponentData throws ClassCastException, which is logged, and
            // setText never runs.
            componentHolder = (ComponentData) parentView.getTag();
            headingView = (TextView) parentView.findViewById(R.id.heading);
            edtText = (TextView) parentView.findViewById(R.id.edttext);
            buttonText = (TextView) parentView.findViewById(R.id.button_text);
            buttonContainer = (FrameLayout) parentView.findViewById(R.id.button_container);
            frameLayout = (LinearLayout) parentView.findViewById(R.id.frame);

            fileTypeView = (TextView) parentView.findViewById(R.id.file_type);
            maxSizeView = (TextView) parentView.findViewById(R.id.maximum_size);
            if (componentHolder != null && componentHolder.componentJsonObject != null) {
                JSONObject componentJsonObject = componentHolder.componentJsonObject;
                if (componentJsonObject != null) {
                    // optJSONObject gives null when the key is missing or is not an object.
                    // setText then treats it as an empty object, leaving the key empty.
                    componentJsonObject = componentJsonObject.optJSONObject(jsonKey);
                    setText(componentJsonObject);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setText(JSONObject jsonObject) {
        try {

            // The fixed labels are set before the JSON is read, so they appear even when the JSON
            // is missing. A null sibling view throws here, and the catch at the end then skips
            // everything after it.
            maxSizeView.setText("(Maximum file size allowed is 2MB)");

            edtText.setText("Choose File");
            int fontColorHex = AppUtils.parseColorOrDefault("#a6a6a6");
            edtText.setTextColor(fontColorHex);
            // The button container takes the primary toolbar colour from the app preferences.
            buttonContainer.setBackgroundColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

            int colorHex = AppUtils.parseColorOrDefault("#ffffff");

            buttonText.setText("Browse");
            buttonText.setTextColor(colorHex);
            // Swapping null for an empty object makes each optString below return "".
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            // The form key is the JSON text, or "" when it is absent.
            componentHolder.formComponentKey = jsonObject.optString("text");
            // Restores a value already stored on the component in place of the "Choose File"
            // placeholder. A null formComponentValue keeps the placeholder.
            if (componentHolder.formComponentValue != null && !componentHolder.formComponentValue.isEmpty()) {
                edtText.setText(componentHolder.formComponentValue);
            }


            String actionData = jsonObject.optString("action_data");
            if (!actionData.isEmpty()) {

                // action_data holds JSON as a string. Unparsable content is logged and leaves the
                // file type unset.
                JSONObject jsonObject1 = null;
                try {
                    jsonObject1 = new JSONObject(actionData);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                // Only an integer value of 1 marks the field mandatory; a missing flag or
                // unparsable JSON gives false.
                componentHolder.isMendatory = jsonObject1 != null && jsonObject1.optInt("mendatory") == 1 ? true : false;
                if (jsonObject1 != null) {
                    fileType = jsonObject1.optString("filetype");
                    fileTypeCode = 0;
                    String showMessage = "";
                    // An unknown type leaves showMessage "" and fileTypeCode 0, which clears the
                    // hint text.
                    if (!fileType.isEmpty()) {
                        switch (fileType) {
                            case "document":
                                showMessage = "Please upload Document(.pdf, .doc, .xlsx) file";
                                fileTypeCode = 12;
                                break;
                            case "image":
                                showMessage = "Please upload Image(.jpg, .png, .gif) file";
                                fileTypeCode = 13;
                                break;
                            case "audio":
                                showMessage = "Please upload Audio(.mp3) file";
                                fileTypeCode = 14;
                                break;
                            case "video":
                                showMessage = "Please upload Video(.mp4, .avi, .flv) file";
                                fileTypeCode = 15;
                                break;
                        }
                        fileTypeView.setText(showMessage);
                        fileTypeView.setTextColor(Color.DKGRAY);

                    }
                }
            }
            // The listener is set whether or not action_data was present.
            buttonContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppState.getInstance().screenController.currentScreen instanceof Screen_21) {
                        // Example: componentId 107 on a screen whose firstComponentId is 100 gives
                        // position 7.
                        int position = componentHolder.component.componentId - ((Screen_21) AppState.getInstance().screenController.currentScreen).firstComponentId;
                        ((Screen_21) AppState.getInstance().screenController.currentScreen).fileBrowserPosition = position;
                        ((Screen_21) AppState.getInstance().screenController.currentScreen).setTypeOfFileOpen(fileTypeCode);
                        ((Screen_21) AppState.getInstance().screenController.currentScreen).fileBrowser();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also computes the theme size, colour and bold flag inside the same try, so a failure leaves
     * them at their defaults.
     */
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


    /**
     * The bold flag copies the current typeface; a null typeface throws NullPointerException,
     * which is swallowed and leaves bold false.
     */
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
}
