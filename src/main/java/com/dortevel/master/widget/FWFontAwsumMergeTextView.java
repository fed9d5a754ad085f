/*
 * Renders one entry of a component's JSON as text or as a single character. For entries with an
 * action, the view becomes clickable and either stores the component in the database or toggles a
 * wishlist item. On each attach, bindComponent walks up parentDepth parents, reads the
 * ComponentData tag there and passes the object under jsonKey to setText(JSONObject). That method
 * applies color, size and text, stores appType, installs the click handler and sets the heart
 * state. Theme defaults come from the style attributes read in the constructors, and the cached
 * wishlist ids are shared between binding and clicks.
 */
package com.dortevel.master.widget;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import catalog.beans.WishItemBean;
import catalog.db.WishlistDBHelper;
import catalog.ui.fragment.MyCollections;
import catalog.ui.fragment.WishList_Screen;
import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.db.Contract;
import com.dortevel.master.db.DbQueryHelper;
import com.dortevel.master.fragment.screen.Screen_Favorites;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;
import com.dortevel.master.decoration.ThemeStyle;

import java.util.ArrayList;

import org.json.JSONObject;

public class FWFontAwsumMergeTextView extends AppCompatTextView implements FWConstants {

    /**
     * How many parents up bindComponent climbs to find the view whose tag holds the ComponentData;
     * 0 means this view itself. It is set from the layout attributes, so it stays 0 with the
     * one-argument constructor.
     */
    public int parentDepth;
    /**
     * Key of the sub-object in the component JSON that this view shows; null when attributes were
     * not read.
     */
    public String jsonKey;
    View ancestorView;
    String textType;
    ComponentData componentHolder;
    Context context;
    /**
     * Fallbacks used when the JSON gives no usable font_color or font_size. They are filled by
     * setFontSizeAndColor and left at 0 when textType matches none of the three known types.
     */
    private int defaultColor;
    private int defaultTextSize;
    /**
     * Cached wishlist item ids, loaded at construction and reloaded only after this view's own add
     * or remove; binding checks membership here instead of querying the database.
     */
    private ArrayList<String> wishItemIds = null;
    /**
     * Parsed from app_type on every setText; it selects the component database path (1) or the
     * wishlist path (2 or 3) in both the click handler and the heart binding.
     */
    private int appType;

    /**
     * Reads no attributes, so parentDepth, jsonKey and the theme defaults keep their zero or null
     * values and wishItemIds stays null.
     */
    public FWFontAwsumMergeTextView(Context context) {
        super(context);
    }

    public FWFontAwsumMergeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initFontStyle(context, attrs);
        // Filled at construction so the first bind on attach can already tell saved items apart.
        wishItemIds = WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds();
    }

    public FWFontAwsumMergeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initFontStyle(context, attrs);
        wishItemIds = WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Binding runs on every attach, so a recycled view re-attached under a differently tagged
        // ancestor shows the new data.
        bindComponent(parentDepth);
    }

    /**
     * The ancestor's tag is cast to ComponentData; a wrong tag type makes the cast throw, which is
     * caught and printed. A missing key passes null to setText, which leaves the text cleared.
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
     * Overload of TextView's setText that clears the text first, then styles and fills it from the
     * JSON. Text is read as a hex code point when possible: "f004" decodes to 0xF004 and shows
     * that single character, while "Hello" fails to decode and is shown as is. The action fields
     * are read even when the text is empty, so a hidden view still gets its click handler and
     * heart state.
     */
    public void setText(final JSONObject jsonObject) {
        setText("");
        if (jsonObject != null) {
            try {
                String text = jsonObject.optString("text");
                // optString returns the literal "null" for a JSON null, so that case is treated
                // like missing or empty text.
                if (!text.equals("null") && text.length() > 0) {
                    // Restores visibility, since an earlier bind with empty text may have set
                    // GONE.
                    setVisibility(VISIBLE);
                    // A result of 0 is taken as no color and falls back to the theme color.
                    int parsedColor = AppUtils.parseColorOrDefault(jsonObject.optString("font_color"));
                    if (parsedColor != 0)
                        setTextColor(parsedColor);
                    else
                        setTextColor(defaultColor);
                    // Stays 0 when font_size is missing or not a number, which selects the theme
                    // size below.
                    float fontSize = 0;
                    try {
                        fontSize = Float.parseFloat(jsonObject.getString("font_size"));
                    } catch (Exception e) {
                    }
                    // Sizes here are in SP after scaleByDeviceRatio, while FWFontAwsumTextView
                    // uses DIP.
                    if (fontSize != 0)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.scaleByDeviceRatio(fontSize));
                    else
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.scaleByDeviceRatio(defaultTextSize));
                    int uniCharValue = 0;
                    try {
                        // Code points above 0x10FFFF make Character.toChars throw, so they also
                        // fall back to the raw text.
                        uniCharValue = Integer.decode("0x" + text);

                        setText(String.valueOf(Character.toChars(uniCharValue)));
                    } catch (Exception e) {
                        setText(text);
                    }

                } else {
                    // An empty entry hides the view until a rebind brings text.
                    setVisibility(GONE);
                }
                // optInt gives 0 when action_type_id is missing, and 0 means no click handler is
                // installed.
                final int actionType = jsonObject.optInt("action_type_id");
                final String actionData = jsonObject.optString("action_data");
                final String actionMessage = jsonObject.optString("action_message");

                try {
                    // When app_type is missing or not an integer, the exception is printed and
                    // appType stays 0.
                    appType = 0;
                    String app_type = jsonObject.optString("app_type");
                    appType = Integer.parseInt(app_type);


                    Log.e("App Type is =", "" + app_type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The listener captures actionType, actionData and actionMessage from this bind.
                // It reads appType, componentHolder and wishItemIds from the fields at click time,
                // so a later bind changes what an older listener does.
                if (actionType != 0) {
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (appType == 1) {
                                // For appType 1 the component is looked up by its screen and id.
                                // Only a null cursor leads to inserting a copy with position -1
                                // and tag 1, followed by a count check under screen id -1 that is
                                // only logged.
                                DbQueryHelper dbQueryHelper = new DbQueryHelper(AppState.getInstance().context);
                                try {
                                    Cursor cursor = dbQueryHelper.getComponentByScreenAndId(componentHolder.component.screenId, componentHolder.component.componentId);
                                    if (cursor == null) {
                                        ContentValues insertValues = new ContentValues();
                                        if (componentHolder.component != null) {
                                            insertValues.put("component_id", componentHolder.component.componentId);
                                            insertValues.put("screen_id", componentHolder.component.screenId);
                                            insertValues.put("component_type", componentHolder.component.componentType);
                                            insertValues.put("link_to", componentHolder.component.linkTO);
                                            insertValues.put("is_linked_to_catalogue", 0);
                                            insertValues.put("catalogue_component", "");
                                            insertValues.put("position", -1);

                                            insertValues.put("tag", 1);

                                            insertValues.put("json_data", componentHolder.componentProperties);
                                            AppState.getInstance().mainActivity.getContentResolver().insert(Contract.Component.contentUri, insertValues);
                                        }
                                        Cursor likedCursor = dbQueryHelper.getComponentByScreenAndId(-1, componentHolder.component.componentId);
                                        Log.e("Liked compoenenr", "" + likedCursor.getCount());
                                        likedCursor.close();
                                    } else {
                                        cursor.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Runs after the database step whatever its outcome, since any
                                // exception there is caught above.
                                AppState.getInstance().shareHelper.handleClick(FWFontAwsumMergeTextView.this, actionType, actionData, actionMessage,
                                        componentHolder, jsonKey);

                            } else if (appType == 2 || appType == 3) {

                                // Set before the removal and after the insert; the catch below
                                // retries an insert only while it is still false.
                                boolean wishHandled = false;
                                try {
                                    // Membership is checked against the cached ids, not the
                                    // database; a missing itemid throws and goes to the catch.
                                    if (wishItemIds != null && wishItemIds.contains(componentHolder.componentJsonObject.getString("itemid"))) {
                                        wishHandled = true;
                                        Utility.displayToastMessage(R.string.removed_from_wish_list);
                                        WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).deleteWishListItem(componentHolder.componentJsonObject.getString("itemid"));
                                        try {
                                            wishItemIds = WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds();
                                        } catch (Exception e) {
                                        }
                                        // WISHLIST_COUNT in the app preferences is rewritten with
                                        // the full list size after each change.
                                        Utility.getAppPreferences(AppState.getInstance().mainActivity).edit()
                                                .putInt("WISHLIST_COUNT", WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishList().size()).apply();
                                    } else {
                                        // Requires itemheading, image.image_url, itemid,
                                        // actualprice, price and rating in the component JSON; any
                                        // missing one throws before the insert.
                                        WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).insert(new WishItemBean(componentHolder.componentJsonObject.getString("itemheading"), componentHolder.componentJsonObject.getJSONObject("image").getString("image_url"), componentHolder.componentJsonObject.getString("itemid"), componentHolder.componentJsonObject.getString("actualprice"), componentHolder.componentJsonObject.getString("price"), componentHolder.componentJsonObject, componentHolder.componentJsonObject.getString("rating")));
                                        wishHandled = true;
                                        wishItemIds = WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds();
                                        Utility.displayToastMessage(R.string.added_to_wish_list);

                                        int wishlistcount = WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishList().size();

                                        Utility.getAppPreferences(AppState.getInstance().mainActivity).edit()
                                                .putInt("WISHLIST_COUNT", wishlistcount).apply();
                                    }
                                } catch (Exception e) {
                                    // On a failure before the item was added or removed, the insert
                                    // is retried with the same fields. If the retry also fails, the
                                    // first exception is the one printed.
                                    try {
                                        if (!wishHandled) {
                                            WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).insert(new WishItemBean(componentHolder.componentJsonObject.getString("itemheading"), componentHolder.componentJsonObject.getJSONObject("image").getString("image_url"), componentHolder.componentJsonObject.getString("itemid"), componentHolder.componentJsonObject.getString("actualprice"), componentHolder.componentJsonObject.getString("price"), componentHolder.componentJsonObject, componentHolder.componentJsonObject.getString("rating")));

                                            wishItemIds = WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds();
                                        } else
                                            e.printStackTrace();
                                    } catch (Exception e1) {
                                        e.printStackTrace();
                                    }
                                }

                                // Rebinding re-reads the JSON and redraws the heart from the
                                // refreshed wishItemIds.
                                bindComponent(parentDepth);

                            }


                            // Runs for every appType. If the visible fragment is one of these
                            // three types, it is told to refresh so its list reflects the change.
                            if (AppState.getInstance().currentFragment instanceof MyCollections) {
                                ((MyCollections) AppState.getInstance().currentFragment).myCollectionsPagerAdapter
                                        .notifyDataSetChanged();
                            } else if (AppState.getInstance().currentFragment instanceof Screen_Favorites) {
                                ((Screen_Favorites) AppState.getInstance().currentFragment).updateView();
                            } else if (AppState.getInstance().currentFragment instanceof WishList_Screen) {
                                ((WishList_Screen) AppState.getInstance().currentFragment).refreshView();
                            }
                        }
                    });
                }
                // Heart state is set on every bind after the text styling, so it overrides the
                // text and color applied above.
                if (appType == 1) {
                    if (actionType == 4) {
                        // Binding Favourite's icon.
                        // Show the filled heart if the user has already liked the current component.
                        DbQueryHelper dbQueryHelper = new DbQueryHelper(AppState.getInstance().context);
                        try {
                            Cursor cursor = dbQueryHelper.getComponentByScreenAndId(componentHolder.component.screenId, componentHolder.component.componentId);
                            if (cursor != null) {
                                // The cursor must be moved to its first row before reading; column
                                // 9 is compared only when there is a row.
                                cursor.moveToFirst();
                                if (cursor.getCount() > 0) {
                                    // A value of 1 in column 9 swaps the text for the filled heart
                                    // string in the primary toolbar color. Any other value keeps
                                    // the JSON text in a fixed color.
                                    if (cursor.getInt(9) == 1) {
                                        setText(R.string.heart_icon_fill);
                                        setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                                    } else
                                        setTextColor(Color.parseColor("#7c7c7c"));
                                }
                                cursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (appType == 2 || appType == 3) {
                    // Saved items, by cached id, get the filled heart; others keep the JSON text
                    // in the fixed color. A missing itemid throws here and is caught below,
                    // leaving the earlier styling.
                    if (wishItemIds != null && wishItemIds.contains(componentHolder.componentJsonObject.getString("itemid"))) {
                        setText(R.string.heart_icon_fill);
                        setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                    } else
                        setTextColor(Color.parseColor("#7c7c7c"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read custom attributes
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Reads by index from the TextViewPlus styleable: index 0 gives textType, 4 the JSON key
        // and 6 the parent depth with default 0. recycle follows the try, so it runs even when a
        // read throws.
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
        // Must run after readAttributes, because it reads the textType that method stores.
        setFontSizeAndColor(textType);
    }

    private void setFontSizeAndColor(String textType) {
        // The theme is shared through AppState and created there on first use, so later views
        // reuse the same instance.
        ThemeStyle themeStyle = AppState.getInstance().themeStyle;
        if (themeStyle == null)
            themeStyle = AppState.getInstance().themeStyle = new ThemeStyle();

        if (textType != null) {
            try {
                // textType is matched against three string resources; an unmatched type leaves the
                // defaults at 0 and the typeface unchanged.
                if (textType.equals(getResources()
                        .getString(R.string.text_type_heading1))) {
                    defaultTextSize = themeStyle.headingFontSize;
                    defaultColor = themeStyle.headingColor;
                    setTypeface(themeStyle.getDefaultFont());
                } else if (textType.equals(getResources()
                        .getString(R.string.text_type_heading2))) {
                    defaultTextSize = themeStyle.subheadingFontSize;
                    defaultColor = themeStyle.subheadingColor;
                    setTypeface(themeStyle.getDefaultFont());
                } else if (textType.equals(getResources()
                        .getString(R.string.text_type_normal))) {
                    defaultTextSize = themeStyle.normalFontSize;
                    defaultColor = themeStyle.defaultTextColor;
                    setTypeface(themeStyle.getDefaultFont());
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
