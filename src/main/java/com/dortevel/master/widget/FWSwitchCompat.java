/*
 * A SwitchCompat that tints its thumb and track from the app's primary toolbar colour and mirrors
 * its checked state into the shared ComponentData of an ancestor view as "yes" or "no". The colour
 * arrays are field initialisers, so AppState's preferences must be readable when the switch is
 * constructed. On each attach it applies the tints, climbs parentDepth parents to the ancestor,
 * seeds the form value from isChecked and installs a listener that keeps it in step.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.global.AppState;

public class FWSwitchCompat extends SwitchCompat {
	String jsonKey;
	ComponentData componentHolder;
	int parentDepth;
	View ancestor;
	// defaults
	private int fontSize,
			textColor;
	private String textType;
	/**
	 * Unchecked state first, checked second; the colour arrays below pair with these by index.
	 */
	int[][] stateList = new int[][]{
			new int[]{-android.R.attr.state_checked},
			new int[]{android.R.attr.state_checked}
	};
	int[] thumbColors = new int[]{
			0xFFCCCCCC,
			AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor())
	};
	/**
	 * The checked track colour drops the toolbar colour's first character and puts alpha 60 in
	 * front: "#3F51B5" becomes "#603F51B5".
	 */
	int[] trackColors = new int[]{
			0xFF888888,
			AppUtils.parseColorOrDefault("#60" + AppState.getInstance().appPreferences.getPrimaryToolbarColor().substring(1))
	};

	public FWSwitchCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);

	}

	public FWSwitchCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);

	}

	/**
	 * Skips readAttributes, so parentDepth stays 0 and this view is its own ancestor.
	 */
	public FWSwitchCompat(Context context) {
		super(context);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getMyJson();
	}

	private void getMyJson() {

		ancestor = this;

		// Tints are applied before the ancestor lookup, so they take effect even when no
		// ComponentData is found.
		DrawableCompat.setTintList(DrawableCompat.wrap(getThumbDrawable()), new ColorStateList(stateList, thumbColors));
		DrawableCompat.setTintList(DrawableCompat.wrap(getTrackDrawable()), new ColorStateList(stateList, trackColors));

		for (int i = 0; i < parentDepth; i++)
			ancestor = (View) ancestor.getParent();
		try {
			componentHolder = (ComponentData) ancestor.getTag();
			// Without ComponentData or its JSON, no value or listener is set; exceptions such as a
			// failed cast of the tag are ignored.
			if (componentHolder != null) {

				if (componentHolder.componentJsonObject != null) {
					Log.e("EDITTEXT", " " + componentHolder.componentJsonObject
							.toString());
					// Every attach sets the value from the current checked state. Later check changes update it.
					componentHolder.formComponentValue = isChecked() ? "yes" : "no";
					bindCheckListener();
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Replaces any earlier check listener, so repeated attaches leave a single listener writing
	 * into the current componentHolder.
	 */
	private void bindCheckListener() {
		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					componentHolder.formComponentValue = "yes";
				} else {
					componentHolder.formComponentValue = "no";
				}
			}
		});
	}

	/**
	 * Reads indices 0, 6 and 4 of the TextViewPlus styleable and sets the theme font; the array is
	 * recycled even when reading fails.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
		try {
			textType = a.getString(0);
			parentDepth = a.getInt(6, 0);
			jsonKey = a.getString(4);
			setFontSizeAndColor(textType);
		} catch (Exception ignored) {

		} finally {
			a.recycle();
		}
	}

	/**
	 * Maps the text type to the theme's heading, subheading or normal size and colour, creating a
	 * ThemeStyle in AppState if none exists.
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

}
