/*
 * Reads the heading, subheading and normal text sizes and colours from AppPreferences once, in the
 * constructor, so later preference changes need a new ThemeStyle. The typeface getters load their
 * font through TypefaceCache, so repeated calls share one Typeface rather than reading the asset
 * again.
 */
package com.dortevel.master.decoration;

import android.graphics.Typeface;

import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.db.AppPreferences;
import com.dortevel.master.global.AppState;

/**
 * The launch theme read from the preferences when it is built: font sizes and colours of
 * heading1, heading2 (subheading) and normal text, plus the icon fonts.
 */
public class ThemeStyle {

    public int headingFontSize;
    public int headingColor;
    public int subheadingFontSize;
    public int subheadingColor;
    public int normalFontSize;
    public int defaultTextColor;

    public ThemeStyle() {
        // AppState must already hold its preferences when a ThemeStyle is built, since every field
        // is read from them here.
        AppPreferences prefs = AppState.getInstance().appPreferences;
        headingFontSize = prefs.getHeadingFontSize();
        headingColor = AppUtils.parseColorOrDefault(prefs.getHeadingColor());
        subheadingFontSize = prefs.getSubheadingFontSize();
        subheadingColor = AppUtils.parseColorOrDefault(prefs.getSubheadingColor());
        normalFontSize = prefs.getNormalFontSize();
        defaultTextColor = AppUtils.parseColorOrDefault(prefs.getDefaultTextColor());
    }

    public Typeface getTypeface() {
        return TypefaceCache.getTypeface(AppState.getInstance().context, "icomoon.ttf");
    }

    public Typeface getIconTypeface() {
        return TypefaceCache.getTypeface(AppState.getInstance().context, "icomoon.ttf");
    }

    public Typeface getDefaultFont() {
        return TypefaceCache.getTypeface(AppState.getInstance().context, "icomoon.ttf");
    }
}
