/*
 * Holds the enums used for screen navigation, screen-controller messages and thread status, the
 * base app URI, and the column arrays passed as projections to the content provider. Several
 * *_COLUMNS arrays and both message projections are the same array object as another projection.
 * Each such pair therefore always lists identical columns in identical order.
 */
package com.dortevel.master.common;

import android.net.Uri;

/**
 * Shared enums and the column projections of the content provider's tables. The projections list
 * the columns in the order the readers take the cursor indexes.
 */
public interface FWConstants {

    enum ScreenNavigation {
        SCREEN_NAVIGATION_NONE, SCREEN_NAVIGATION_FORWARD, SCREEN_NAVIGATION_BACKWORD
    }

    enum ScreenController_Messages {
        SCREEN_DATA_UPDATE, SCREEN_DIRTY_FINISHED, SEARCH_DATA_UPDATE, SEARCH_DATA_FILTER_UPDATE,
        DYNAMIC_FORMRESULT, COMPONENT_DATA_UPDATE, TAB_SCREEN_RESULT, REPORT_ABUSE_RESULT
    }

    enum THREAD_EXECUTION_STATUS {
        RUNNING, FINISHED
    }

    /** Base of the app-indexing URIs; a screen appends its id. */
    Uri APP_URI = Uri.parse("android-app://com.eureka.my.jiet/screen");

    /**
     * With this order, screen_json is at cursor index 3 and pagination at index 11. Inserting a
     * name before them shifts both indexes.
     */
    String[] SCREEN_PROJECTION = {"screen_id", "parent_id", "screen_type", "screen_json",
            "screen_child_count", "tag", "dirty_flag", "has_data", "time_stamp", "is_by_pass",
            "contains_add", "pagination"};

    String[] COMPONENT_PROJECTION = {"row_id", "component_id", "screen_id", "component_type",
            "link_to", "json_data", "time_stamp", "tag", "position", "is_liked", "skip_to",
            "is_linked_to_catalogue", "catalogue_component", "media_url", "media_type",
            "is_media_downloaded", "media_name", "image_url", "audio_duration", "local_url"};

    /**
     * This is an alias of COMPONENT_PROJECTION, not a copy, so a change to an element shows
     * through both names.
     */
    String[] COMPONENT_COLUMNS = COMPONENT_PROJECTION;

    String[] EVENT_PROJECTION = {"calendar_name", "_id", "all_day", "start_time", "end_time",
            "tag", "kind", "event_visible", "component_type", "json_data"};

    String[] USER_LIST_PROJECTION = {"uid", "user_name", "user_email", "user_profile_pic",
            "user_profile_pic_local_uri", "is_block"};

    String[] USER_LIST_COLUMNS = USER_LIST_PROJECTION;

    String[] GROUP_LIST_PROJECTION = {"group_id", "group_name", "group_admin", "group_pic",
            "group_local_pic", "group_users", "group_created"};

    String[] GROUP_LIST_COLUMNS = GROUP_LIST_PROJECTION;

    String[] NOTIFICATION_PROJECTION = {"notification_id", "notification_heading",
            "notification_subheading", "notification_timestamp", "notification_layout_type",
            "notification_action_data", "notification_action_tag", "notification_image_url"};

    String[] CHAT_MESSAGE_PROJECTION = {"id", "userid", "message_group_id", "message",
            "message_timestamp", "message_owner", "message_node_key", "message_photo_url",
            "delievered_status", "message_type"};

    /**
     * Private and group messages share the chat message array, so rows of either kind are read
     * with the same ten columns in the same order.
     */
    String[] PRIVATE_MESSAGE_PROJECTION = CHAT_MESSAGE_PROJECTION;

    String[] GROUP_MESSAGE_PROJECTION = CHAT_MESSAGE_PROJECTION;
}
