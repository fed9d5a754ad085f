/*
 * Read-only layout values for a retail component: span, scroll type and a view-all value, all
 * ints.
 */
package com.dortevel.master.bean;

public class RetailComponentProperties {

    private int span;

    private int scroll_type;

    private int view_all;

    public int getSpan() {
        return span;
    }

    public int getScroll_type() {
        return scroll_type;
    }

    public int getView_all() {
        return view_all;
    }
}
