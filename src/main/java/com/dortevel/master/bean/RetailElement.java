/*
 * Read-only retail item. It holds a heading, a description, an image URL and size, ids, category
 * and navigation flags, actual and special prices, an icon code and a specification flag. Every
 * field is a string initialised to empty, numbers and flags included.
 */
package com.dortevel.master.bean;

public class RetailElement {

    /**
     * The empty-string initialisers mean a plain new instance returns "" rather than null from
     * every getter.
     */
    private String itemheading = "", itemdesc = "";

    private String imageurl = "";

    private String itemid = "";

    private String tag_id = "";

    private String screen_type = "";

    private String parent_id = "";

    private String is_child_category = "";

    private String is_category = "";

    private String is_navigation = "";

    /**
     * Prices stay as strings. Passing an empty price "" to a number parser such as
     * Double.parseDouble throws NumberFormatException, so callers that convert prices must handle
     * it.
     */
    private String actualprice = "";

    private String special_price = "";

    /**
     * The image width and height are strings as well and are never converted to numbers here.
     */
    private String image_width = "";

    private String image_height = "";

    private String icomoon_code = "";

    private String is_specification = "";


    public String getItemheading() {
        return itemheading;
    }

    public String getItemdesc() {
        return itemdesc;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getItemid() {
        return itemid;
    }

    public String getTagId() {
        return tag_id;
    }

    public String getScreenType() {
        return screen_type;
    }

    public String getParentId() {
        return parent_id;
    }

    public String getIsChildCategory() {
        return is_child_category;
    }

    public String getIsCategory() {
        return is_category;
    }

    public String getIsNavigation() {
        return is_navigation;
    }

    public String getActualprice() {
        return actualprice;
    }

    public String getSpecialPrice() {
        return special_price;
    }

    public String getImageWidth() {
        return image_width;
    }

    public String getImageHeight() {
        return image_height;
    }

    public String getIcomoonCode() {
        return icomoon_code;
    }

    public String getIsSpecification() {
        return is_specification;
    }
}
