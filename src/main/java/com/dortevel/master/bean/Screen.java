/*
 * One screen's definition: id, parent, type, tag, bypass and dirty flags, server time, pagination,
 * nested ScreenProperties and a component list. Five numeric values are stored as strings and
 * converted by their getters on every call. The properties are returned as a JSON string built
 * with Gson rather than as an object.
 */
package com.dortevel.master.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class Screen {

    private int screen_id;

    private String parent_id;

    private String screen_type;

    private String bypass;

    private String tag;

    private String dirtyflag;

    private String server_time;

    private String pagination;

    private ScreenProperties screen_properties;

    private int comp_count;

    private ArrayList<ComponentProperties> comp_array;

    public int getScreenId() {
        return screen_id;
    }

    /**
     * An empty parent_id gives -1, while the getters below give 0 for empty. "7" gives 7. A null
     * field or a non-numeric string throws, because isEmpty and Integer.valueOf run without
     * checks.
     */
    public int getParentId() {
        if(parent_id.isEmpty())
        return -1;
        else
            return Integer.valueOf(parent_id);
    }

    public int getScreenType() {
        if(screen_type.isEmpty())
            return 0;
        else
            return Integer.valueOf(screen_type);
    }

    public int getTag() {
        if(tag.isEmpty())
            return 0;
        else
            return Integer.valueOf(tag);
    }

    public int getIsByPassScreen() {
        if(bypass.isEmpty())
            return 0;
        else
            return Integer.valueOf(bypass);
    }

    public int getDirtyFlag() {
        if(dirtyflag.isEmpty())
            return 0;
        else
            return Integer.valueOf(dirtyflag);
    }

    public String getServerTime() {
        return server_time;
    }

    public String getPagination() {
        return pagination;
    }

    /**
     * Serialises screen_properties with a new Gson instance on each call. Its private fields have
     * no getters, so this JSON string is the only way the class exposes them. A null
     * screen_properties serialises to "null".
     */
    public String getScreenProperties() {

        Gson json = new GsonBuilder().create();
        return json.toJson(screen_properties);

    }
    public int getComponentCount() {
        return comp_count;
    }
    public ArrayList<ComponentProperties> getComponentArray() {
        return comp_array;
    }


    public class ScreenProperties {

        private String book_service;

        private String background_image;

        private String background_color;

        private String title;

        private String popup_flag;

    }

}
