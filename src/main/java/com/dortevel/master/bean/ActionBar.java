/*
 * Holds a heading colour and a background colour as strings, with read-only getters.
 */
package com.dortevel.master.bean;

public class ActionBar {

 String heading_color, background_color;

    public String getHeadingColor() {
        return heading_color;
    }

    public String getBackgroundColor() {
        return background_color;
    }
}
