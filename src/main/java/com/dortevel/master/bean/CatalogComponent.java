/*
 * Read-only set of four strings describing a catalogue link: app type, category id, screen type
 * and catalogue app id. Each getter returns its field unchanged.
 */
package com.dortevel.master.bean;

public class CatalogComponent {

    private String app_type;

    private String category_id;

    private String screen_type;

    private String catalogue_app_id;

    public String getCatalogue_app_id() {
        return catalogue_app_id;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getScreen_type() {
        return screen_type;
    }

    
}
