/*
 * Read-only retail component. It holds ids for itself, its parent and its tag, plus a type and a
 * screen type. It also holds layout properties, a title and its list of RetailElement items.
 */
package com.dortevel.master.bean;

import java.util.ArrayList;

public class RetailComponent {

    private int parent_id;

    private int comp_id;

    private int comp_type;

    private int tag_id;

    private int screen_type;

    private RetailComponentProperties comp_properties;

    private int element_count;

    private ArrayList<RetailElement> element_array;

    private String title;

    public String getTitle() {
        return title;
    }

    public int getParentId() {
        return parent_id;
    }

    public int getComp_id() {
        return comp_id;
    }

    public int getComponentType() {
        return comp_type;
    }

    public RetailComponentProperties getComponentProperties() {
        return comp_properties;
    }

    /**
     * Returns the stored element_count, not the size of element_array; nothing in this class ties
     * the two together.
     */
    public int getElementCount() {
        return element_count;
    }

    public ArrayList<RetailElement> getElementArray() {
        return element_array;
    }

    public int getTagId() {
        return tag_id;
    }

    public int getScreenType() {
        return screen_type;
    }
}
