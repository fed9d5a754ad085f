package com.dortevel.master.bean;

import java.util.ArrayList;

/**
 * The settings list sent by the server.
 */
public class Settings {

    private ArrayList<SettingItem> items;

    public ArrayList<SettingItem> getItems() {
        return items;
    }
}
