package com.dortevel.master.decoration;

import android.graphics.Typeface;

import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.db.AppPreferences;
import com.dortevel.master.global.AppState;

/**
 * The launch theme read from the preferences when it is built: font sizes and colours of
 * heading1 (paddingSize, accentColor), heading2 (spacing, textColor) and normal text
 * (cornerRadius, backgroundColor), plus the icon fonts.
 */
public class ThemeStyle {

    public int paddingSize;
    public int accentColor;
    public int spacing;
    public int textColor;
    public int cornerRadius;
    public int backgroundColor;

    public ThemeStyle() {
        AppPreferences prefs = AppState.getInstance().database;
        paddingSize = prefs.getHeadingFontSize();
        accentColor = AppUtils.parseColorOrDefault(prefs.getHeadingColor());
        spacing = prefs.getSubheadingFontSize();
        textColor = AppUtils.parseColorOrDefault(prefs.getSubheadingColor());
        cornerRadius = prefs.getNormalFontSize();
        backgroundColor = AppUtils.parseColorOrDefault(prefs.getDefaultTextColor());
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
