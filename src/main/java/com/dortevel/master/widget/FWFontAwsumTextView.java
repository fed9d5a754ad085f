/*
 * Shows one entry of a component's JSON as text or as a single character and routes its action to
 * the shared click helper. Each attach calls bindComponent, which climbs parentDepth parents,
 * reads the ComponentData tag there and feeds the jsonKey sub-object to setText(JSONObject).
 * Besides styling, setText can make the tagged ancestor forward its clicks to this view, using a
 * reflective read of the ancestor's current listener. It also colors the favourite state from the
 * database. The ComponentData fields childClickEnabled and actionData are state shared by sibling
 * views that bind to the same ancestor.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import catalog.ui.fragment.MyCollections;
import catalog.ui.fragment.WishList_Screen;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.DbQueryHelper;
import com.dortevel.master.fragment.screen.Screen_Favorites;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;
import com.dortevel.master.decoration.ThemeStyle;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class FWFontAwsumTextView extends TextView implements FWConstants {

    /**
     * Parents to climb to reach the view tagged with ComponentData; it stays 0 with the
     * one-argument constructor.
     */
    public int parentDepth;
    public String jsonKey;
    View ancestorView;
    String textType;
    ComponentData componentHolder;
    Context context;
    private int defaultColor;
    private int defaultTextSize;

    public FWFontAwsumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initFontStyle(context, attrs);

    }

    /**
     * Skips attribute reading, so parentDepth is 0, jsonKey is null and the theme defaults are 0.
     */
    public FWFontAwsumTextView(Context context) {
        super(context);
    }

    public FWFontAwsumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initFontStyle(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        bindComponent(parentDepth);
    }

    /**
     * The ancestor's tag is cast to ComponentData and its jsonKey sub-object passed on; a failing
     * cast is caught and printed.
     */
    public void bindComponent(int parentDepth) {
        ancestorView = this;
        for (int index = 0; index < parentDepth; index++)
            ancestorView = (View) ancestorView.getParent();
        try {
            componentHolder = (ComponentData) ancestorView.getTag();

            if (componentHolder != null && componentHolder.componentJsonObject != null) {

                JSONObject json = componentHolder.componentJsonObject;


                if (json != null) {
                    JSONObject jsonObject = json.optJSONObject(jsonKey);
                    setText(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the text, then styles and fills it. Hex text such as "f004" is shown as the character
     * for code point 0xF004, and other text is shown as is. A null object hides the view. Nothing
     * here sets VISIBLE, so a view hidden by one bind stays hidden on later binds unless other
     * code shows it.
     */
    public void setText(final JSONObject jsonObject) {
        setText("");
        if (jsonObject != null) {
            try {
                String text = jsonObject.optString("text");
                // "null" is matched ignoring case, so any casing of it counts as no text.
                if (!(text.equalsIgnoreCase("null")) && text.length() > 0) {
                    int parsedColor = AppUtils.parseColorOrDefault(jsonObject.optString("font_color"));
                    if (parsedColor != 0) {
                        setTextColor(parsedColor);
                    } else {
                        setTextColor(defaultColor);
                    }
                    float fontSize = 0;
                    try {
                        fontSize = Float.parseFloat(jsonObject.getString("font_size"));
                    } catch (Exception e) {
                    }
                    if (fontSize != 0) {
                        // Sizes are in DIP after scaleByDeviceRatio.
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.scaleByDeviceRatio(fontSize));
                    } else {
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.scaleByDeviceRatio(defaultTextSize));
                    }

                    int uniCharValue = 0;
                    try {
                        uniCharValue = Integer.decode("0x" + text);

                        setText(String.valueOf(Character.toChars(uniCharValue)));
                    } catch (Exception e) {
                        setText(text);
                    }

                } else {
                    setVisibility(GONE);
                }
                // Read even for empty text, so a hidden view still gets its handler.
                final int actionType = jsonObject.optInt("action_type_id");
                final String action_data = jsonObject.optString("action_data");
                final String action_message = jsonObject.optString("action_message");
                if (actionType != 0) {

                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every click goes to the shared click helper; this class has no
                            // per-appType branch.
                            AppState.getInstance().shareHelper.handleClick(FWFontAwsumTextView.this, actionType,
                                    action_data, action_message, componentHolder, jsonKey);

                            if (AppState.getInstance().currentFragment instanceof MyCollections) {
                                ((MyCollections) AppState.getInstance().currentFragment).myCollectionsPagerAdapter.notifyDataSetChanged();
                            } else if (AppState.getInstance().currentFragment instanceof Screen_Favorites) {
                                ((Screen_Favorites) AppState.getInstance().currentFragment).updateView();
                            } else if (AppState.getInstance().currentFragment instanceof WishList_Screen) {
                                ((WishList_Screen) AppState.getInstance().currentFragment).refreshView();
                            }
                        }
                    });
                    // Forwarding is considered only for components with linkTO below 1 and
                    // non-empty action_data, and only when the ancestor already has a click
                    // listener. The first child to bind replaces that listener with one that
                    // clicks this view and records its action_data. A later child with different
                    // action_data clears the ancestor listener, so a card with two differing
                    // actions forwards neither. A child with the same action_data changes nothing.
                    if (componentHolder != null && componentHolder.component.linkTO < 1 && action_data != null && !action_data.isEmpty() && ancestorView != null) {
                        try {
                            if (getExistingClickListener(ancestorView) != null) {
                                if (componentHolder.childClickEnabled) {
                                    if (!action_data.equals(componentHolder.actionData))
                                        ancestorView.setOnClickListener(null);
                                } else {
                                    componentHolder.childClickEnabled = true;
                                    componentHolder.actionData = action_data;
                                    ancestorView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            FWFontAwsumTextView.this.performClick();
                                        }
                                    });
                                }
                            }

                        } catch (Exception e) {
                        }
                    }
                }
                // The favourite check runs for actionType 4 whatever app_type is. Only the color
                // changes; the text stays as set from the JSON.
                if (actionType == 4) {
                    // Binding Favourite's icon.
                    DbQueryHelper dbQueryHelper = new DbQueryHelper(AppState.getInstance().context);
                    try {
                        Cursor cursor =
                                dbQueryHelper.getComponentByScreenAndId(componentHolder.component.screenId, componentHolder.component.componentId);
                        try {
                            // Column 9 equal to 1 gives the primary toolbar color. The cursor is
                            // closed in the finally block even when reading throws.
                            if (cursor != null && cursor.getInt(9) == 1) {
                                setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Read custom attributes
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Index 0 gives textType, 4 jsonKey and 6 parentDepth with default 0. recycle follows the
        // try, so it runs even when a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
        try {
            textType = typedArray.getString(0);
            parentDepth = typedArray.getInt(6, 0);
            jsonKey = typedArray.getString(4);
        } catch (Exception e) {

        }
        typedArray.recycle();
    }

    /**
     * Initialize the TextView font style
     */
    private void initFontStyle(Context context, AttributeSet attrs) {
        this.context = context;

        // Depends on the textType set by readAttributes, so it must follow that call.
        setFontSizeAndColor(textType);
    }

    private void setFontSizeAndColor(String textType) {
        // The theme instance is shared through AppState and created on first use.
        ThemeStyle themeStyle = AppState.getInstance().themeStyle;
        if (themeStyle == null)
            themeStyle = AppState.getInstance().themeStyle = new ThemeStyle();

        if (textType != null) {
            try {
                // An unmatched textType leaves the defaults at 0 and the typeface unchanged.
                if (textType.equals(getResources().getString(R.string.text_type_heading1))) {
                    defaultTextSize = themeStyle.headingFontSize;
                    defaultColor = themeStyle.headingColor;
                    setTypeface(themeStyle.getDefaultFont());
                } else if (textType.equals(getResources().getString(R.string.text_type_heading2))) {
                    defaultTextSize = themeStyle.subheadingFontSize;
                    defaultColor = themeStyle.subheadingColor;
                    setTypeface(themeStyle.getDefaultFont());
                } else if (textType.equals(getResources().getString(R.string.text_type_normal))) {
                    defaultTextSize = themeStyle.normalFontSize;
                    defaultColor = themeStyle.defaultTextColor;
                    setTypeface(themeStyle.getDefaultFont());
                }
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Method to get click listener for the view, read through reflection.
     */
    private OnClickListener getExistingClickListener(View v) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // Reads the private View.mListenerInfo field, then that object's mOnClickListener, and
        // returns null when the view holds no listener info object. If a field is absent,
        // NoSuchFieldException is thrown; the caller swallows it and skips forwarding.
        Class viewClass = Class.forName("android.view.View");
        Field listenerInfoField = viewClass.getDeclaredField("mListenerInfo");
        if (listenerInfoField != null) {
            listenerInfoField.setAccessible(true);
        }

        Object listenerInfoValue = listenerInfoField.get(v);
        Class listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
        Field clickListenerField = listenerInfoClass.getDeclaredField("mOnClickListener");

        if (clickListenerField != null && listenerInfoValue != null) {
            return (OnClickListener) clickListenerField.get(listenerInfoValue);
        } else {
            return null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }
}
