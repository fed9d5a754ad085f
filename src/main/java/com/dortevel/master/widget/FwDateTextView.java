/*
 * Shows one date-related text value, picked by dateType from JSON data held in an ancestor view's
 * tag. When the view is attached, bindComponent climbs parentLevel parents, reads the
 * ComponentData tag and passes the chosen JSON object to setText(JSONObject). That method decides
 * between the JSON text and today's month name or day number, then applies colour, size and a
 * click action. The XML constructors must run readAttributes before applyStyle, because the theme
 * fallbacks for size and colour depend on the textType read there.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.global.AppState;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/*
 *  This Code is responsible for handling all types of Elements presented in our Json config in Text View
 *  Heading 1, Head 2, Normal Texts , including Dates
 */
public class FwDateTextView extends TextView implements FWConstants {

	/**
	 * Theme fallbacks set by setFontSizeAndColor from textType; they are used when the JSON has no
	 * usable font_color or font_size, and stay 0 if textType matches none of the three known
	 * types.
	 */
	private int textSize;
	private int textColor;
	/**
	 * Number of parents bindComponent climbs to reach the view whose tag holds the ComponentData;
	 * read from XML, default 0, meaning this view's own tag.
	 */
	public int parentLevel;
	String textType;
	/**
	 * JSON key of the object bound here; it also picks the fallback text, "subheading" for the
	 * month name and "date" for the day number.
	 */
	public String dateType;
	boolean bold;
	Context context;
	ComponentData component;

	public FwDateTextView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		applyStyle(context, attrs);
	}

	public FwDateTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		applyStyle(context, attrs);
	}

	/**
	 * This constructor reads no attributes, so dateType, textType and parentLevel keep their
	 * defaults and the theme fallbacks stay 0.
	 */
	public FwDateTextView(final Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Binding happens on attach, so the ancestor's ComponentData tag must be set before this
		// view is attached to a window.
		bindComponent(parentLevel);
	}

	/*
	 * This method binds the component with its value
	 * 
	 * Walks up parentLevel parents and binds the text from the component
	 * data stored in that view's tag
	 */
	public void bindComponent(final int parent) {
		View view = this;
		for (int i = 0; i < parent; i++) {
			// If the parent chain ends early, view becomes null and the exception from getTag is
			// caught below, leaving the text unbound.
			view = (View) view.getParent();
		}
		try {
			this.component = (ComponentData) view.getTag();
			if (this.component != null) {
				if (this.component.componentJsonObject != null) {
					final JSONObject jobj = this.component.componentJsonObject;
					if (jobj != null) {
						setText(jobj.optJSONObject(dateType));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Final Binding Of Data. Based on Type kind of Date and time values need
	 * to be displayed
	 */
	public void setText(final JSONObject json) {
		// Clearing first means a null JSON object leaves the view empty; this call resolves to the
		// CharSequence overload, not this method.
		setText("");
		if (json != null) {
			try {

				String text = "";

				final boolean isdiff = isDifferentDate(AppState.getInstance().screenController.currentScreen.timeStamp);

				final int dirtyFlag = AppState.getInstance().screenController.currentScreen.dirtyFlag;

				// The fallback is used only when the screen's saved timestamp is on another day
				// and the device is offline or dirtyFlag is 1 or 4; otherwise the JSON "text" is
				// shown.
				if ((isdiff && !AppUtils
						.isNetworkConnected(this.getContext()))
						|| ((isdiff) && ((dirtyFlag == 4) || (dirtyFlag == 1)))) {
					final Calendar cal = Calendar.getInstance();
					if (dateType.equalsIgnoreCase("subheading")) {
						// Calendar.MONTH is 0-based, so in March it is 2 and monthName returns
						// "Mar"; any other dateType leaves text empty and the view is hidden.
						text = monthName(cal.get(Calendar.MONTH));
					} else if (dateType.equalsIgnoreCase("date")) {
						text = String.valueOf(cal.get(Calendar.DATE));
					}

				} else {
					text = json.optString("text");
				}
				// optString yields the literal "null" for a JSON null, so that value and an empty
				// string both count as no text.
				if (!text.equals("null") && text.length() > 0) {
					final int fontClr = AppUtils.parseColorOrDefault(json
							.optString("font_color"));
					// A colour that parses to 0 is treated as missing, and the theme colour is
					// used instead.
					if (fontClr != 0) {
						setTextColor(fontClr);
					} else {
						setTextColor(textColor);
					}
					float fonSize;
					try {
						// A missing or non-numeric font_size throws and ends up as 0, which
						// selects the theme size below.
						fonSize = Float.parseFloat(json.getString("font_size"));
					} catch (Exception e) {
						fonSize = 0;
					}
					if (fonSize != 0) {
						setTextSize(TypedValue.COMPLEX_UNIT_SP, fonSize);
					} else {
						setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
					}
					setText(text);
					setVisibility(View.VISIBLE);
					if (bold) {
						setTypeface(Typeface.DEFAULT_BOLD);
					}
				} else {
					// Shown again when later data brings text.
					setVisibility(View.GONE);
				}

				final int actionType = json.optInt("action_type_id");
				final String actionData = json.optString("action_data");
				final String actionMsg = json.optString("action_message");

				// The listener is attached only when action_type_id is non-zero; optInt gives 0
				// when the key is absent.
				if (actionType != 0) {
					setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							AppState.getInstance().shareHelper.handleClick(
									FwDateTextView.this, actionType,
									actionData, actionMsg, component, dateType);
						}
					});
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * This method reads the style attributes of the view (text type, parent
	 * level and date type)
	 */
	private void readAttributes(final Context context,
			final AttributeSet attrs) {

		final TypedArray ta = context.obtainStyledAttributes(attrs,
				AppAttrs.Styleable.TextViewPlus);
		try {
			textType = ta.getString(0);
			parentLevel = ta.getInt(6, 0);
			dateType = ta.getString(4);
		} catch (Exception e) {
		}
		// The TypedArray must be handed back once its values have been read.
		ta.recycle();

	}

	/*
	 * This method is responsible for applying style
	 */
	private void applyStyle(final Context context, final AttributeSet attrs) {
		this.context = context;
		setFontSizeAndColor(textType);
	}

	private void setFontSizeAndColor(final String text_type) {
		ThemeStyle theme = AppState.getInstance().themeStyle;
		if (theme == null) {
			// The default theme is stored in the shared AppState, so later views reuse this same
			// instance.
			AppState.getInstance().themeStyle = theme = new ThemeStyle();
		}
		if (text_type != null) {

			try {
				if (text_type.equals(getResources().getString(
						R.string.text_type_heading1))) {
					textSize = theme.headingFontSize;
					textColor = theme.headingColor;
					// Bold is taken from the typeface already set from XML and is reapplied by
					// setText(JSONObject), whose DEFAULT_BOLD follows the JSON binding.
					this.bold = getTypeface().isBold();
				} else if (text_type.equals(getResources().getString(
						R.string.text_type_heading2))) {
					textSize = theme.subheadingFontSize;
					textColor = theme.subheadingColor;
					this.bold = getTypeface().isBold();
				} else if (text_type.equals(getResources().getString(
						R.string.text_type_normal))) {
					textSize = theme.normalFontSize;
					textColor = theme.defaultTextColor;
					this.bold = getTypeface().isBold();
				}
			} catch (NullPointerException e) {

			}

		}
	}

	/*
	 * This method is responsible for Comparing whether there is a difference
	 * between timestamps or not
	 */
	public boolean isDifferentDate(final String timeStamp) {
		int lastDate;
		int lastMonth;
		int currentDate;
		int currentMonth;
		try {
			final SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The timestamp must match "yyyy-MM-dd HH:mm:ss"; any parse failure returns false, so
			// the JSON text is used.
			final Date date = sdf.parse(timeStamp);

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			lastDate = cal.get(Calendar.DATE);
			lastMonth = cal.get(Calendar.MONTH);
			// current data
			cal = Calendar.getInstance();
			currentDate = cal.get(Calendar.DATE);
			currentMonth = cal.get(Calendar.MONTH);

		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}

		// Only day of month and month are compared; the time of day does not matter.
		if ((currentDate != lastDate) || (currentMonth != lastMonth)) {
			return true;
		} else {
			return false;
		}
	}

	public String monthName(final int month) {
		final String[] monNamesArray = { "Jan", "Feb", "Mar", "Apr", "May",
				"Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };
		// month is expected to be a Calendar.MONTH value in 0..11.
		return monNamesArray[month];
	}

}
