/*
 * Wraps the list of Screen objects held in screen_data and returns it as is.
 */
package com.dortevel.master.bean;

import java.util.ArrayList;

public class Content {

   ArrayList<Screen> screen_data;

    public ArrayList<Screen> getScreenData() {
        return screen_data;
    }
}
