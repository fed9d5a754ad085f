/*
 * Read-only retail section. It holds a screen type, a merchant id, preferred time settings, a
 * component list with a separate count and the retail app properties. It also holds a default
 * Currency, the only field with a setter.
 */
package com.dortevel.master.bean;

import catalog.beans.Currency;

import java.util.ArrayList;

public class Retail {

    private int screen_type;

    private String merchent_id;

    private PreferedTime prefered_time;

    private int comp_count;

    private ArrayList<RetailComponent> comp_array;

    private RetailAppProperties reatil_app_properties;

    private Currency defaultcurrency;

    public Currency getDefaultcurrency() {
        return defaultcurrency;
    }

    public void setDefaultcurrency(Currency defaultcurrency) {
        this.defaultcurrency = defaultcurrency;
    }


    public int getScreenType() {
        return screen_type;
    }

    public String getMerchentId() {
        return merchent_id;
    }
    public RetailAppProperties getReatilAppProperties() {
        return reatil_app_properties;
    }
    public PreferedTime getPreferedTime() {
        return prefered_time;
    }
    /**
     * Returns the stored comp_count rather than the size of the component list. Nothing here keeps
     * the two in step, so they can differ.
     */
    public int getComponnetCount() {
        return comp_count;
    }
    public ArrayList<RetailComponent> getComponnetArray() {
        return comp_array;
    }

}
