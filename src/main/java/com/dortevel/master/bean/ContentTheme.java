/*
 * Read-only text styling: three typeface names, three integer font sizes and four colour strings.
 * Each value has a getter with a clearer name. No unit is applied to the sizes here.
 */
package com.dortevel.master.bean;

public class ContentTheme {

    private String typefaceHeading,typefaceSubHeading,typefaceNormal;

    /**
     * Normal holds the normal-text font size and is read through getNormalFontSize.
     */
    private int heading_size,subHeading_size,Normal;

    private String headingColor,subHeadingColor,defaultTextColor,backgroundColor;
    public String getHeadingTypeface() {
        return typefaceHeading;
    }

    public String getSubHeadingTypeface() {
        return typefaceSubHeading;
    }

    public String getNormalTypeface() {
        return typefaceNormal;
    }

    public int getHeadingFontSize() {
        return heading_size;
    }

    public int getSubheadingFontSize() {
        return subHeading_size;
    }

    public int getNormalFontSize() {
        return Normal;
    }

    public String getHeadingColor() {
        return headingColor;
    }

    public String getSubHeadingColor() {
        return subHeadingColor;
    }

    /**
     * The background colour comes from getDefaultBackgroundColor.
     */
    public String getDefaultTextColor() {
        return defaultTextColor;
    }

    public String getDefaultBackgroundColor() {
        return backgroundColor;
    }



}
