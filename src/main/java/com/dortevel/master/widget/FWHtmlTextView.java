/*
 * Displays HTML text from a JSON object that sits under a configured key inside an ancestor view's
 * ComponentData tag. Construction reads the text type, the parent levels and the key from XML,
 * then takes default size and color from the shared theme. On attach, bindAncestorData climbs to
 * the ancestor and passes its JSON object to setText(JSONObject). That method applies color, size,
 * direction and the HTML text, and can attach a click action. For action type 4 it also checks a
 * stored database flag to recolor the text.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.DbQueryHelper;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.global.AppState;

import org.json.JSONObject;

/**
 * Custom TextView which allows to change the text as HTML type.
 */
public class FWHtmlTextView extends TextView implements FWConstants {

	/**
	 * These are the theme defaults set by setFontSizeAndColor. They are used when the JSON gives
	 * no font size or color, and stay 0 for an unrecognised text type.
	 */
	private int textSize;
	String textType;
	Context context;
	private int textColor;

	String fontTypeface;

	ComponentData componentTag;

	public FWHtmlTextView(Context context) {
		super(context);
	}

	/**
	 * Standard View constructor.
	 *
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public FWHtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initTextStyle(context, attrs);
	}

	public FWHtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		initTextStyle(context, attrs);
	}

	/**
	 * These hold the key looked up in the ancestor's JSON and how many parents to climb. Both are
	 * filled by readAttributes.
	 */
	public String jsonKey;
	public int parentLevels;
	View ancestorView;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		bindAncestorData(parentLevels);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(this);
		super.onDetachedFromWindow();
	}

	public void bindAncestorData(int levels) {

		ancestorView = this;
		for (int i = 0; i < levels; i++) {
			ancestorView = (View) ancestorView.getParent();
		}

		try {
			componentTag = (ComponentData) ancestorView.getTag();
			if (componentTag != null && componentTag.componentJsonObject != null) {
				// A missing key makes optJSONObject return null, and setText then just clears the
				// text.
				setText(componentTag.componentJsonObject.optJSONObject(jsonKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setText(final JSONObject jsonObject) {
		// The text is cleared first so that a null or failing object never leaves stale text
		// behind.
		setText("");
		if (jsonObject == null) {
			return;
		}
		float fontSize = 0;
		try {
			String text = jsonObject.optString("text");
			// The raw text is stored on the shared tag. bindAncestorData must have set
			// componentTag before this runs, or the call fails into the outer catch.
			componentTag.formComponentKey = text;
			// optString yields an empty string for a missing key. The literal "null" is also
			// treated as nothing to show.
			if ("null".equals(text) || text.length() <= 0) {
				// nothing to show. hence set this invisible
				setVisibility(View.GONE);
			} else {
				// set font color
				final String color = jsonObject
						.optString("font_color");
				if (!color.isEmpty()) {
					setTextColor(AppUtils.parseColorOrDefault(color));
				} else {
					setTextColor(textColor);
				}

				// set font size
				try {
					// A missing or unparsable size leaves fontSize at 0, which selects the theme
					// size below.
					fontSize = Float.parseFloat(jsonObject
							.getString("font_size"));
				} catch (Exception ex) {

				}

				if (fontSize != 0) {
					setTextSize(TypedValue.COMPLEX_UNIT_SP, (AppUtils
							.scaleByDeviceRatio(fontSize)));
				} else {
					setTextSize(TypedValue.COMPLEX_UNIT_SP,
							(AppUtils.scaleByDeviceRatio(textSize)));
				}

				// keep the font typeface
				fontTypeface = jsonObject.optString("font_typeface");

				// Direction is only ever forced to RTL here, never reset.
				if (isRtlText(text)) {
					setTextDirection(View.TEXT_DIRECTION_RTL);
				}

				setText(Html.fromHtml(text));
			}

			// set action type
			final int actionType = jsonObject.optInt("action_type_id");
			final String actionData = jsonObject.optString("action_data");
			final String actionMessage = jsonObject
					.optString("action_message");
			// Action type 0, including a missing action_type_id, attaches no click listener.
			if (actionType != 0) {
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppState.getInstance().shareHelper.handleClick(
								FWHtmlTextView.this, actionType, actionData,
								actionMessage, componentTag, jsonKey);
					}
				});
			}

			// for action type 4, highlight the text color if the stored flag is set
			if (actionType == 4) {
				final DbQueryHelper dbHelper = new DbQueryHelper(
						AppState.getInstance().context);
				Cursor cursor = null;
				try {
					cursor = dbHelper.getComponentByScreenAndId(
							componentTag.component.screenId,
							componentTag.component.componentId);
					// The row's column 9 equal to 1 switches the text to the primary toolbar
					// color. A null cursor means no highlight.
					final boolean isLiked = cursor != null && cursor.getInt(9) == 1;
					if (isLiked) {
						setTextColor(AppUtils.parseColorOrDefault(AppState
								.getInstance().appPreferences.getPrimaryToolbarColor()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The cursor is closed whether or not reading it threw.
					if (cursor != null) {
						cursor.close();
					}
				}
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get XML attributes.
	 */
	private void readAttributes(final Context context, final AttributeSet attrs) {
		final TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
				com.dortevel.master.AppAttrs.Styleable.TextViewPlus);
		try {
			textType = styledAttrs.getString(0);
			parentLevels = styledAttrs.getInt(6, 0);
			jsonKey = styledAttrs.getString(4);
		} catch (Exception e) {
		}
		styledAttrs.recycle();

	}// readAttributes

	/**
	 * Inits the text style.
	 *
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	private void initTextStyle(final Context context, final AttributeSet attrs) {
		this.context = context;
		setFontSizeAndColor(textType);

	}

	public static boolean isRtlText(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		final int len = text.length();
		int digit = 0;

		// skip leading spaces, digits and punctuation
		for (int i = 0; i < len; i++) {
			final char ch = text.charAt(i);
			// Characters from space (32) to '@' cover spaces, digits and common punctuation. For
			// "12 שלום" the loop stops at index 3.
			if (ch <= '@'
					&& ch >= 32) {
				digit++;
				continue;
			}
			break;

		}
		// If every character was skipped, as in "123", the check falls back to the first
		// character, which returns false.
		if (digit >= len) {
			digit = 0;
		}
		final char ch = text.charAt(digit);
		// This range spans the Hebrew and Arabic Unicode blocks.
		if ((ch <= '\u06ff' && ch >= '\u0590')) {
			return true;
		}

		return false;
	}

	private void setFontSizeAndColor(final String type) {
		ThemeStyle theme = AppState.getInstance().themeStyle;
		// The shared theme is created on first use, even when the type is null.
		if(theme==null){
			theme = AppState.getInstance().themeStyle = new ThemeStyle();
		}
		if (type == null) {
			return;
		}
		try {
			// The type is matched against three string resources. Any other value keeps size and
			// color at their current values.
			if (type.equals(getResources().getString(R.string.text_type_heading1))) {
				textSize = theme.headingFontSize;
				textColor = theme.headingColor;
			} else if (type.equals(getResources().getString(R.string.text_type_heading2))) {
				textSize = theme.subheadingFontSize;
				textColor = theme.subheadingColor;
			} else if (type.equals(getResources().getString(R.string.text_type_normal))) {
				textSize = theme.normalFontSize;
				textColor = theme.defaultTextColor;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
