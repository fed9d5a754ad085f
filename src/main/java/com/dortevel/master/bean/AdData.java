/*
 * Read-only holder for one ad configuration: app, publisher and ad-server ids, a server name, a
 * unit id and the list of Screen entries it covers. The getter names keep the snake_case of the
 * fields.
 */
package com.dortevel.master.bean;

import java.util.ArrayList;

public class AdData {


    private int app_id;

    private String servername;

    private int published_id;

    private int ad_serverid;

    private String unit_id;

    private ArrayList<Screen> screens;

    public int getApp_id() {
        return app_id;
    }

    public String getServername() {
        return servername;
    }

    public int getPublished_id() {
        return published_id;
    }

    public int getAd_serverid() {
        return ad_serverid;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public ArrayList<Screen> getScreens() {
        return screens;
    }



}
