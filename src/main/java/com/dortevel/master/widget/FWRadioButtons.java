/*
 * Builds a vertical group of radio buttons, two per row, from JSON stored on an ancestor view's
 * tag, and writes the chosen label back into that shared ComponentData. The constructors read
 * layout attributes, including the JSON key and how many parents up the ancestor sits. Each attach
 * to a window climbs to that ancestor, finds the key's object and rebuilds the rows. Selection is
 * kept exclusive by hand through checkedIndex and the radioButtons list: the buttons sit in
 * separate row layouts, so each click or stored value unchecks the previous index.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatRadioButton;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FWRadioButtons extends LinearLayout {
	String jsonKey;
	ComponentData componentHolder;
	View ancestor;
	/**
	 * Number of getParent steps from this view to the ancestor whose tag holds the ComponentData;
	 * 0 means this view itself.
	 */
	int parentDepth;
	int componentType;
	TextView errorView;

	// defaults
	private int fontSize;
	private int fontColor;
	private String textType;

	private int fallbackColor;
	List<AppCompatRadioButton> radioButtons;
	/**
	 * Index in radioButtons of the checked button, or -1 before any options are rendered.
	 */
	int checkedIndex = -1;

	public FWRadioButtons(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);

	}

	public FWRadioButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);

	}

	/**
	 * Skips readAttributes, so parentDepth stays 0 and jsonKey stays null.
	 */
	public FWRadioButtons(Context context) {
		super(context);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs on every attach, so a re-attached view renders again from the current
		// ComponentData.
		getMyJson();
	}

	/**
	 * Any exception, including a failed cast of the tag or a null parent during the climb, is
	 * caught and printed, and the group keeps its current rows.
	 */
	public void getMyJson() {
		ancestor = this;
		for (int i = 0; i < parentDepth; i++)
			ancestor = (View) ancestor.getParent();
		try {
			setOrientation(VERTICAL);
			componentHolder = (ComponentData) ancestor.getTag();
			componentType = componentHolder.component.componentType;
			errorView = (TextView) ancestor.findViewById(R.id.errorText);
			if (componentHolder != null) {
				if (componentHolder.componentJsonObject != null) {
					JSONObject json = componentHolder.componentJsonObject;
					Log.e("EDITTEXT", " " + json.toString());
					if (json != null) {
						JSONObject holder;
						holder = json.optJSONObject(jsonKey);
						renderOptions(holder);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void renderOptions(JSONObject holder) {
		if (holder != null) {
			// Removes rows from a previous render so that re-attaching does not duplicate the
			// options.
			if (getChildCount() > 0) {
				removeAllViews();
			}
			componentHolder.formComponentKey = holder.optString("text");
			String options = holder.optString("action_data");
			JSONObject jsonObject = null;
			// action_data is a JSON string nested in the holder; if it does not parse, jsonObject
			// stays null and no buttons are built.
			try {
				jsonObject = new JSONObject(options);
			} catch (JSONException e) {

			}

			if (jsonObject != null) {
				JSONArray array = jsonObject.optJSONArray("options");

				AppCompatRadioButton radioButton;
				// One params object is shared by all buttons; weight 1 gives the two buttons of a
				// row equal shares.
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

				radioButtons = new ArrayList<>();

				int i = 0;
				// Options are laid out two per row
				while (i < array.length()) {

					LinearLayout ll = new LinearLayout(getContext());
					ll.setOrientation(HORIZONTAL);

					int k = 0;
					// Fills one row with at most two buttons; with five options the rows hold 2, 2
					// and 1.
					while ((k < 2) && (i < array.length())) {

						radioButton = new AppCompatRadioButton(getContext());
						radioButton.setText(array.optString(i));
						radioButton.setLayoutParams(params);
						radioButtons.add(radioButton);
						ll.addView(radioButton);
						k++;
						// The first option is checked by default, so a selection exists even when
						// no stored value matches.
						if (i == 0) {
							radioButton.setChecked(true);
							checkedIndex = 0;
						}
						final int finalI = i;
						bindClick(radioButton, finalI);
						i++;
						// A stored value equal to this label, ignoring case, overrides the
						// default: with options a, b, c and stored "B", index 0 is unchecked and
						// checkedIndex becomes 1.
						if (componentHolder.formComponentValue.equalsIgnoreCase(radioButton.getText().toString())) {
							if (checkedIndex != -1 && checkedIndex != finalI) {
								radioButtons.get(checkedIndex).setChecked(false);
							}
							radioButton.setChecked(true);
							checkedIndex = finalI;
						}
					}
					addView(ll);
				}
			}
		}
	}

	/**
	 * position is the button's index in radioButtons; a click stores the label as the form value
	 * and unchecks the button that was checked before.
	 */
	private void bindClick(final AppCompatRadioButton radioButton, final int position) {
		radioButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				componentHolder.formComponentValue = radioButton.getText().toString();
				if (checkedIndex != -1 && checkedIndex != position) {
					radioButtons.get(checkedIndex).setChecked(false);
				}
				checkedIndex = position;
			}
		});
	}

	/**
	 * Reads indices 0, 6 and 4 of the TextViewPlus styleable as text type, parent depth (default
	 * 0) and JSON key; the array is recycled even when reading fails.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
		try {
			textType = a.getString(0);
			parentDepth = a.getInt(6, 0);
			jsonKey = a.getString(4);
			setFontSizeAndColor(textType);
		} catch (Exception e) {

		} finally {
			a.recycle();
		}
	}

	/**
	 * Maps the text type to the theme's heading, subheading or normal size and colour, creating
	 * and storing a ThemeStyle in AppState if none exists; a null or unknown type leaves both at
	 * 0.
	 */
	private void setFontSizeAndColor(String textType) {
		ThemeStyle themeStyle = AppState.getInstance().themeStyle;
		if (themeStyle == null)
			AppState.getInstance().themeStyle = themeStyle = new ThemeStyle();
		try {
			if (textType != null) {
				fallbackColor = AppUtils.parseColorOrDefault("#cfcfcf");
				if (textType.equals(getResources().getString(R.string.text_type_heading1))) {
					fontSize = themeStyle.headingFontSize;
					fontColor = themeStyle.headingColor;
				} else if (textType.equals(getResources().getString(R.string.text_type_heading2))) {
					fontSize = themeStyle.subheadingFontSize;
					fontColor = themeStyle.subheadingColor;
				} else if (textType.equals(getResources().getString(R.string.text_type_normal))) {
					fontSize = themeStyle.normalFontSize;
					fontColor = themeStyle.defaultTextColor;
				}
			}
		} catch (NullPointerException e) {
		}
	}
}
