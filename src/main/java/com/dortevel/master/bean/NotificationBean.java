/*
 * Mutable record of one notification: id, heading, subheading, timestamp, layout type, action
 * data, action tag and image URL. The constructor sets all eight fields in one call. Each field
 * also has a getter and a setter with a camel-case name, so an instance can be built whole and
 * then changed one field at a time.
 */
package com.dortevel.master.bean;

public class NotificationBean {

    /**
     * Arguments are matched by position: seven strings plus one long in fourth place. Swapping two
     * string arguments still compiles, but the values land in the wrong fields.
     */
    public NotificationBean( String notification_id, String notification_heading, String notification_subheading,
                             long notification_timestamp, String notification_layout_type, String notification_action_data, String notification_action_tag, String notification_image_url) {
        this.notification_id = notification_id;
        this.notification_heading = notification_heading;
        this.notification_subheading = notification_subheading;
        this.notification_timestamp = notification_timestamp;
        this.notification_layout_type = notification_layout_type;
        this.notification_action_data = notification_action_data;
        this.notification_action_tag = notification_action_tag;
        this.notification_image_url = notification_image_url;
    }

    /**
     * None of the fields has an initialiser, so the values passed to the constructor are the only
     * ones set until a setter runs.
     */
    private String notification_id;
    private String notification_heading;
    private String notification_subheading;
    /**
     * The timestamp is stored and returned unchanged as a long; this class applies no unit or time
     * zone.
     */
    private long notification_timestamp;
    private String notification_layout_type;
    private String notification_action_data;
    private String notification_action_tag;
    private String notification_image_url;

    public String getNotificationId() {
        return notification_id;
    }

    /**
     * Each setter stores the value it is given without any check, including null.
     */
    public void setNotificationId(String notification_id) {
        this.notification_id = notification_id;
    }

    public String getNotificationHeading() {
        return notification_heading;
    }

    public void setNotificationHeading(String notification_heading) {
        this.notification_heading = notification_heading;
    }

    public String getNotificationSubheading() {
        return notification_subheading;
    }

    public void setNotificationSubheading(String notification_subheading) {
        this.notification_subheading = notification_subheading;
    }

    public long getNotificationTimestamp() {
        return notification_timestamp;
    }

    public void setNotificationTimestamp(long notification_timestamp) {
        this.notification_timestamp = notification_timestamp;
    }

    public String getNotificationLayoutType() {
        return notification_layout_type;
    }

    public void setNotificationLayoutType(String notification_layout_type) {
        this.notification_layout_type = notification_layout_type;
    }

    public String getNotificationActionData() {
        return notification_action_data;
    }

    public void setNotificationActionData(String notification_action_data) {
        this.notification_action_data = notification_action_data;
    }

    public String getNotificationActionTag() {
        return notification_action_tag;
    }

    public void setNotificationActionTag(String notification_action_tag) {
        this.notification_action_tag = notification_action_tag;
    }

    public String getNotificationImageUrl() {
        return notification_image_url;
    }

    public void setNotificationImageUrl(String notification_image_url) {
        this.notification_image_url = notification_image_url;
    }

}
