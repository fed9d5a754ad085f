/*
 * Read-only navigation data: a list of NavigationItem categories, a font typeface and a category
 * count. The count is kept as a string.
 */
package com.dortevel.master.bean;

import java.util.ArrayList;

public class Navigation {
	
	
	private ArrayList<NavigationItem> catlist;

    private String font_typeface,cat_count;

    public String getCat_count() {
        return cat_count;
    }


    public String getFont_typeface() {
        return font_typeface;
    }


    public ArrayList<NavigationItem> getCategoryList() {
        return catlist;
    }
}
