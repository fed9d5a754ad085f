/*
 * A Spinner that fills itself from JSON on an ancestor's ComponentData on each attach, shows the
 * first option as a prompt in a separate TextView, and writes the picked label back into that
 * shared ComponentData. It styles the prompt from the JSON or the theme, adds an asterisk to
 * required fields of one component type and shows an error text when the holder is marked invalid.
 * The selection listener is kept in a field instead of being given to Spinner, and setSelection
 * calls it itself.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FWSpinner extends Spinner implements FWConstants {

	public int parentDepth;

	ComponentData componentHolder;

	public String jsonKey;
	String textType;
	public String emptyText = "";
	boolean ready = true;

	ArrayList<String> optionLabels;
	TextView selectText;
	View ancestor;
	OnItemSelectedListener itemSelectedListener;
	TextView errorView;
	/**
	 * Adapter position selected on render; 0 unless a stored value is found among optionLabels.
	 */
	int selectedIndex = 0;
	TextView asteriskView;
	private int fontSize;
	private int textColor;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs on every attach, so the options are rebuilt from the current ComponentData each
		// time.
		getMyJson();
	}

	public FWSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public FWSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public FWSpinner(Context context) {
		super(context);

	}

	private void getMyJson() {
		ancestor = this;
		for (int i = 0; i < parentDepth; i++)
			ancestor = (View) ancestor.getParent();
		try {
			componentHolder = (ComponentData) ancestor.getTag();
			// Both text views are looked up under the same ancestor; if one is missing, the later
			// setText on it fails inside renderSpinner's catch.
			selectText = (TextView) ancestor.findViewById(R.id.select_text);
			errorView = (TextView) ancestor.findViewById(R.id.errorText);
			if (componentHolder != null) {
				if (componentHolder.componentJsonObject != null) {
					JSONObject json = componentHolder.componentJsonObject;
					Log.e("EDITTEXT", " " + json.toString());
					if (json != null) {
						renderSpinner(json.optJSONObject(jsonKey));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void renderSpinner(JSONObject holder) {
		if (holder != null) {
			try {
				String options;
				JSONArray array;
				options = holder.optString("action_data");
				// action_data holds the options and the mandatory flag as a nested JSON string; if
				// it does not parse, the whole render is skipped by the catch.
				JSONObject jsonObject = new JSONObject(options);

				// A missing or empty font_size falls back to the theme size.
				String fontSizeText = holder.optString("font_size");
				if (fontSizeText.isEmpty()) {
					selectText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							AppUtils.scaleByDeviceRatio(fontSize));
				} else
					selectText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							AppUtils.scaleByDeviceRatio(Float.parseFloat(fontSizeText)));
				// A result of 0 is treated as no colour, so the theme text colour applies.
				int fontColor = AppUtils.parseColorOrDefault(holder.optString("font_color"));
				selectText.setTextColor(fontColor == 0 ? textColor : fontColor);

				// Only the value 1 marks the component as required; a missing key reads as 0.
				int mandatory = jsonObject.optInt("mendatory");
				componentHolder.isMendatory = mandatory == 1;
				// The asterisk is set up only for component type 38.
				if (componentHolder.isMendatory && componentHolder.component.componentType == 38) {
					asteriskView = (TextView) ancestor.findViewById(R.id.asterisk);
					asteriskView.setTextColor(AppUtils.parseColorOrDefault("#8b8b8b"));
					asteriskView.setText(TextUtils.concat(" ", Html.fromHtml("<sup>*</sup>")));
				}

				// Shows the error and, if an asterisk exists, colours it with the error colour.
				if (!componentHolder.formIsComponentValid) {
					errorView.setText("Please select one of the above option.");
					if (asteriskView != null)
						asteriskView.setTextColor(ContextCompat.getColor(getContext(), R.color.error_color));
				}

				// Every option after the first goes into optionLabels, so adapter position p is
				// JSON index p + 1; with options [prompt, Red, Blue], position 0 is Red.
				optionLabels = new ArrayList<String>();
				array = jsonObject.getJSONArray("options");

				if (array != null) {
					// The first option is the prompt, the rest fill the adapter
					for (int i = 0; i < array.length(); i++) {
						String label = array.getJSONObject(i).optString("html");
						if (i == 0) {
							selectText.setText(label);
							// For component type 37 the prompt also becomes the form key.
							if (componentHolder.component.componentType == 37) {
								componentHolder.formComponentKey = label;
							}
						} else {
							optionLabels.add(label);
						}
					}
				}

				// The adapter's context is the main activity from AppState, not this view's
				// context.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AppState.getInstance().mainActivity,
						R.layout.spinner_textview, optionLabels);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				setAdapter(adapter);
				// A stored value selects its label's position; an empty value keeps the previous
				// selectedIndex.
				if (!componentHolder.formComponentValue.isEmpty()) {
					selectedIndex = optionLabels.indexOf(componentHolder.formComponentValue);
				}

				// Called before the new listener is stored, so on a first render no listener runs;
				// on a later attach the previous render's listener is still stored and receives
				// this position.
				setSelection(selectedIndex);
				setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// A pick marks the component clicked and valid, hides the prompt, stores
						// the label and clears the error text and asterisk colour.
						componentHolder.isClicked = true;
						componentHolder.isValid = true;
						selectText.setVisibility(GONE);
						componentHolder.formComponentValue = optionLabels.get(position);
						componentHolder.formIsComponentValid = true;
						errorView.setText("");
						if (asteriskView != null)
							asteriskView.setTextColor(AppUtils.parseColorOrDefault("#8b8b8b"));

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads indices 0, 6 and 4 of the TextViewPlus styleable, then sets the theme font; the array
	 * is recycled even when reading fails.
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
	 * Maps the text type to the theme's heading, subheading or normal size and colour, storing a
	 * new ThemeStyle in AppState if none exists; other types leave both at 0.
	 */
	private void setFontSizeAndColor(String textType) {
		ThemeStyle themeStyle = AppState.getInstance().themeStyle;
		if (themeStyle == null)
			themeStyle = AppState.getInstance().themeStyle = new ThemeStyle();
		try {
			if (textType != null) {
				if (textType.equals(getResources().getString(R.string.text_type_heading1))) {
					fontSize = themeStyle.headingFontSize;
					textColor = themeStyle.headingColor;
				} else if (textType.equals(getResources().getString(R.string.text_type_heading2))) {
					fontSize = themeStyle.subheadingFontSize;
					textColor = themeStyle.subheadingColor;
				} else if (textType.equals(getResources().getString(R.string.text_type_normal))) {
					fontSize = themeStyle.normalFontSize;
					textColor = themeStyle.defaultTextColor;
				}
			}
		} catch (NullPointerException e) {
		}
	}

	// Notifies the stored listener also when the same position is selected again
	@Override
	public void setSelection(int position) {
		super.setSelection(position);

		// When super has recorded position as selected, the stored listener is called with null
		// parent and view, which its body never reads.
		if (position == getSelectedItemPosition()) {
			if (null != itemSelectedListener) {
				itemSelectedListener.onItemSelected(null, null, position, 0);
			}
		}
	}

	/**
	 * The listener is only stored, not passed to Spinner, so it runs through setSelection rather
	 * than through the platform's own selection callback.
	 */
	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}
}
