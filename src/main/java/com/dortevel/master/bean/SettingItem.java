/*
 * A row is set once through the constructor and then read through getters. The nested ItemData
 * holds only a url string.
 */
package com.dortevel.master.bean;

/**
 * One row of the settings list. type selects the row layout; id selects the action.
 */
public class SettingItem {

    private int id;
    private String item_name;
    private ItemData data;
    private String type;
    private String icon;
    private String status;

    public SettingItem(int id, String item_name, ItemData data, String type, String icon, String status) {
        this.id = id;
        this.item_name = item_name;
        this.data = data;
        this.type = type;
        this.icon = icon;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getItemName() {
        return item_name;
    }

    public ItemData getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    /**
     * getData returns whatever was passed to the constructor, possibly null, so getData().getUrl()
     * needs a non-null data.
     */
    public static class ItemData {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
