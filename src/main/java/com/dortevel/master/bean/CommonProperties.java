/*
 * Carries app-wide settings in one read-only bean. These include app ids and types, colours,
 * analytics and auth values, a content theme, ad data, and order, contact, feedback and payment
 * details, plus an action bar. Each getter returns its field unchanged, often under a renamed
 * accessor. isFirebaseChatEnabled is the only method that interprets its value.
 */
package com.dortevel.master.bean;

import java.util.ArrayList;

public class CommonProperties {

    private int merge;

    private String cover_image;

    private String notification;

    private String primary_app_id;

    private int primary_app_type;

    private String secondary_app_id;

    private int secondary_app_type;

    private String primary_backgroound_color;

    private String secondary_backgroound_color;

    private String google_analytics;

    private ContentTheme theme;

    private String last_login;

    private String content_app_id;

    private String retail_app_id;

    private String retail_app_type;

    private String content_action_bar_color;

    private String retail_action_bar_color;

    private String content_background_color;

    private String retail_background_color;

    private String auth_token;

    private ArrayList<AdData> adData ;

    private OrderDetails order_details;

    private String tnc;

    private String firebase_chat;

    private ActionBar action_bar;

    private ContactDetails contact_details;

    private FeedbackDetails feedback_details;

    private CCAvenueDetails ccAvenue_details;

    public String getCover_image() {
        return cover_image;
    }

    public int getMerge() {
        return merge;
    }

    /**
     * Returns the raw notification string; no conversion to a flag happens here.
     */
    public String getNotificationStatus() {
        return notification;
    }

    public String getPrimaryAppId() {
        return primary_app_id;
    }

    /**
     * The primary and secondary app types are ints, while getRetailAppType returns a string.
     */
    public int getPrimaryAppType() {
        return primary_app_type;
    }

    public String getSecondaryAppId() {
        return secondary_app_id;
    }

    public int getSecondaryAppType() {
        return secondary_app_type;
    }

    public String getPrimaryBackgroundColor() {
        return primary_backgroound_color;
    }

    public String getSecondaryBackgroundColor() {
        return secondary_backgroound_color;
    }

    public String getGoogleAnalytics() {
        return google_analytics;
    }

    public ContentTheme getContentTheme() {
        return theme;
    }

    public String getLastLogin() {
        return last_login;
    }

    public String getAuthToken() {
        return auth_token;
    }

    public String getTnc() {
        return tnc;
    }

    public ContactDetails getContactDetails() {
        return contact_details;
    }

    public FeedbackDetails getFeedbackDetails() {
        return feedback_details;
    }
    public CCAvenueDetails getCCAvenueDetails() {
        return ccAvenue_details;
    }

    public ArrayList<AdData> getAdData() {
        return adData;
    }

    public OrderDetails getOrderDetails() {
        return order_details;
    }

    public String getContentAppId() {
        return content_app_id;
    }

    public String getRetailAppId() {
        return retail_app_id;
    }

    public String getRetailAppType() {
        return retail_app_type;
    }

    /**
     * Returns true only when firebase_chat equals "1", ignoring case. Any other string gives
     * false, so "0", "true" and "" all give false. The field must be non-null, because
     * equalsIgnoreCase is called on it directly.
     */
    public boolean isFirebaseChatEnabled()
    {
        return (firebase_chat.equalsIgnoreCase("1")) ? true : false;
    }

    public ActionBar getActionBar() {
        return action_bar;
    }
}
