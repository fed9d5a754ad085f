/*
 * Read-only ad settings with camel-case getters: app, publisher and ad-server ids, a server name,
 * a unit id and a list of AdScreen entries, each holding only a screen id. Unlike AdData,
 * published_id is a string here, and the screens are AdScreen rather than full Screen objects.
 */
package com.dortevel.master.bean;

import java.util.ArrayList;

/**
 * POJO class for Screen GUI and its AdData
 */

public class ScreenAdvertisementData {

    private int app_id;

    private String servername;

    private String published_id;

    private int ad_serverid;

    private String unit_id;

    private ArrayList<AdScreen> screens;

    public int getAppId() {
        return app_id;
    }

    public String getServerName() {
        return servername;
    }

    public String getPublishedId() {
        return published_id;
    }

    public int getAdServerId() {
        return ad_serverid;
    }

    public String getUnitId() {
        return unit_id;
    }

    public ArrayList<AdScreen> getAdScreens() {
        return screens;
    }

    public class AdScreen {
        private int screen_id;

        public int getScreenId() {
            return screen_id;
        }
    }
}
