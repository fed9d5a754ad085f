/*
 * Provides a text view that, once attached, climbs parentDepth levels up the view tree and reads
 * the ComponentData stored as that ancestor's tag. When that data is a Component_9 with a start
 * time, the view turns itself into a tappable add-to-calendar label. A tap inserts a one-hour
 * event with an alarm into the device calendar through CalendarContract, then marks the
 * component's row in the app's events table as added, so a later tap first asks for confirmation.
 * Attributes read in the constructor set parentDepth, jsonKey and the theme size and colour, which
 * setText(JSONObject) uses when it renders an icon glyph and binds a shared click action.
 */
package com.dortevel.master.widget;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.SQLException;
import android.provider.CalendarContract;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.db.DbQueryHelper;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.fragment.component.Component_9;
import com.dortevel.master.global.AppState;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FWAddEventTextView extends TextView implements FWConstants {


    /**
     * Number of getParent() steps from this view to the ancestor whose tag holds the
     * ComponentData; 0 means this view's own tag.
     */
    public int parentDepth;
    /**
     * Passed with the click action to the shared handler installed by setText(JSONObject).
     */
    public String jsonKey;
    /**
     * Filled on attach by bindParentComponent and null before that, so an action tapped earlier
     * forwards null.
     */
    ComponentData componentHolder;

    String textType;

    Context context;


    /**
     * Reads no attributes, so parentDepth stays 0 and textSize and textColor stay 0.
     */
    public FWAddEventTextView(Context context) {
        super(context);

    }


    public FWAddEventTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);

        initStyle(context, attrs);
    }

    public FWAddEventTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);

        initStyle(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        // Binding waits until attach because the ancestor chain and its tag only exist once the
        // view is in a hierarchy.
        bindParentComponent(parentDepth);

    }


    public void bindParentComponent(int parent_depth) {
        View parentView = this;
        // Example: parentDepth 2 ends on the grandparent. The walk runs before the try, so the
        // chain must be at least parentDepth deep.
        for (int i = 0; i < parent_depth; i++) {
            parentView = (View) parentView.getParent();
        }

        try {
            // A tag of another type throws ClassCastException, which the catch below logs, leaving
            // the view unbound.
            componentHolder = (ComponentData) parentView.getTag();
            if (componentHolder != null) {
                if (componentHolder.componentJsonObject != null) {


                    if (componentHolder instanceof Component_9) {
                        final Component_9 component = (Component_9) componentHolder;
                        // Without a start time the view gets no calendar text, size, colour or
                        // listener and keeps what the layout gave it.
                        if (component.starTime != null) {
                            setText(getResources().getString(R.string.add_calendar));
                            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.add_event));
                            setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

                            this.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // ask before adding an event that was already added once
                                    if ((component.kind != null) && (component.kind.equalsIgnoreCase("added"))) {
                                        // The dialog is attached to the main activity held in
                                        // AppState, not to this view's context.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getInstance().mainActivity);
                                        builder.setMessage(getResources().getText(R.string.event_already_added));
                                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Choosing YES inserts the event again, giving a
                                                // second calendar entry.
                                                addEventToCalendar(component);
                                            }
                                        });

                                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                        builder.show();
                                    } else {
                                        addEventToCalendar(component);
                                    }
                                }
                            });

                        }

                    }
                }

            }
         } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts a calendar event for the component and then records it as added, both in memory and
     * in the database row.
     */
    public void addEventToCalendar(Component_9 component) {

        try {

            // Both label objects must exist with a text value: a missing one throws JSONException
            // before anything is inserted, and the outer catch logs it.
            String name = component.componentJsonObject.getJSONObject("left_label_up").getString("text");
            String buttonName = component.componentJsonObject.getJSONObject("left_label_down").getString("text");
            Toast.makeText(getContext(), name + " " + getResources().getString(R.string.event_added), Toast.LENGTH_LONG).show();
            ContentResolver cr = getContext().getContentResolver();
            ContentValues values = new ContentValues();
            // DTSTART is the start time in epoch milliseconds.
            values.put(CalendarContract.Events.DTSTART, component.starTime.getTime());
            values.put(CalendarContract.Events.TITLE, name);
            // The event uses the device's default time zone ID.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // The event always goes to the calendar with ID 1.
            values.put(CalendarContract.Events.CALENDAR_ID, 1);
            // The length is given as a duration string and no end time is set.
            values.put(CalendarContract.Events.DURATION, "+P1H");
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            // Writing to the calendar provider needs the calendar write permission at run time.
            cr.insert(CalendarContract.Events.CONTENT_URI, values);
            DbQueryHelper dbHandler = new DbQueryHelper(getContext());
            try {
                // remember that the event was added
                ContentValues data = new ContentValues();
                data.put("kind", "added");
                // The in-memory kind is updated as well, so the next tap on this view asks for
                // confirmation without reloading the data.
                component.kind = "added";
                // Updates only the row whose _id equals eventAutoId, through the application
                // context's content resolver.
                AppState.getInstance().context.getContentResolver().update(Contract.Events.contentUri, data, "_id = ? ", new String[]{component.eventAutoId + ""});
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setText(JSONObject jsonObject) {
        // Clearing first means a null object leaves the view empty.
        setText("");
        if (jsonObject != null) {
            try {
                // the text holds the hex code point of an icon glyph
                String iconCode = jsonObject.optString("text");

                // Skips the literal "null" that optString returns for a JSON null, and the empty
                // string it returns for a missing key.
                if (!"null".equals(iconCode) && iconCode.length() > 0) {

                    int fontColorHex = AppUtils.parseColorOrDefault(jsonObject.optString("font_color"));
                    // A result of 0 from parseColorOrDefault falls back to the theme colour.
                    if (fontColorHex != 0) {
                        setTextColor(fontColorHex);
                    } else {
                        setTextColor(textColor);
                    }

                    float fontSize = 0;
                    try {
                        fontSize = Float.parseFloat(jsonObject.getString("font_size"));

                    } catch (Exception e) {
                        // A missing or non-numeric font_size counts as 0, which selects the theme
                        // size below.
                        fontSize = 0;
                    }

                    if (fontSize != 0) {
                        setTextSize(AppUtils.scaleByDeviceRatio(fontSize));

                    } else {
                        setTextSize(AppUtils.scaleByDeviceRatio(textSize));

                    }
                    // Example: "f101" decodes to 61697, and Character.toChars turns that into the
                    // one glyph shown. A non-hex code throws NumberFormatException, so no click
                    // action is bound either.
                    int iconCodeInHex = Integer.decode("0x" + iconCode);
                    setText(String.valueOf(Character.toChars(iconCodeInHex)));
                } else {
                    // With no icon the view is hidden, but an action below is still bound.
                    setVisibility(View.GONE);
                }

                final int actionTypeId = jsonObject.optInt("action_type_id");
                final String actionData = jsonObject.optString("action_data");
                final String actionMessage = jsonObject.optString("action_message");
                // A missing or zero action_type_id leaves any existing click listener in place.
                if (actionTypeId != 0) {
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppState.getInstance().shareHelper.handleClick(FWAddEventTextView.this, actionTypeId, actionData,
                                    actionMessage, componentHolder, jsonKey);
                        }
                    });
                }

            } catch (NumberFormatException ex) {

                ex.printStackTrace();
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

    }


    /**
     * Reads indices 0, 6 and 4 of the TextViewPlus styleable into textType, parentDepth (default
     * 0) and jsonKey, and always recycles the TypedArray.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);

        try {
            textType = a.getString(0);
            parentDepth = a.getInt(6, 0);
            jsonKey = a.getString(4);

        } catch (Exception ex) {

        } finally {
            a.recycle();
        }
    }


    /**
     * Theme values from setFontSizeAndColor; both stay 0 when textType matches no known type.
     */
    private int textColor;
    private int textSize;

    private void initStyle(Context context, AttributeSet attrs) {
        this.context = context;
        setFontSizeAndColor(textType);
    }

    private void setFontSizeAndColor(String textType) {
        // The shared ThemeStyle is created on first use and stored in AppState, so later views
        // reuse it.
        ThemeStyle themeStyle = AppState.getInstance().themeStyle;
        if (themeStyle == null) {
            themeStyle = new ThemeStyle();
            AppState.getInstance().themeStyle = themeStyle;
        }

        if (textType != null) {
            try {
                // textType is matched against string resources; an unmatched value leaves size,
                // colour and typeface unchanged.
                if (textType.equals(getResources().getString(R.string.text_type_heading1))) {
                    textSize = themeStyle.headingFontSize;
                    textColor = themeStyle.headingColor;

                    setTypeface(themeStyle.getDefaultFont());
                } else if (textType.equals(getResources().getString(R.string.text_type_heading2))) {
                    setTypeface(themeStyle.getDefaultFont());
                    textSize = themeStyle.subheadingFontSize;
                    textColor = themeStyle.subheadingColor;
                } else if (textType.equals(getResources().getString(R.string.text_type_normal))) {
                    setTypeface(themeStyle.getDefaultFont());
                    textSize = themeStyle.normalFontSize;
                    textColor = themeStyle.defaultTextColor;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }


}
