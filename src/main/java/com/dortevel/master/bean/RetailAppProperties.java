/*
 * Read-only display settings for the retail app: a title, a background image URL, a font colour
 * and a discount colour, all strings.
 */
package com.dortevel.master.bean;

public class RetailAppProperties {

    private String title;

    private String background_image_url, font_color, discount_color;

    public String getTitle() {
        return title;
    }

    public String getBackgroundImageUrl() {
        return background_image_url;
    }

    public String getFontColor() {
        return font_color;
    }

    public String getDiscountColor() {
        return discount_color;
    }
}
