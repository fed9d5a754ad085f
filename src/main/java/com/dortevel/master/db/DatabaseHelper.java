/*
 * Creates and versions the SQLite file behind ContentContentProvider. SQLiteOpenHelper calls
 * onCreate when contents.db does not exist yet, and onUpgrade when the stored version is lower
 * than the one passed here. The nine CREATE TABLE statements define the table and column names
 * that the provider hard-codes. onUpgrade drops every table and reruns onCreate, so a version bump
 * discards all stored rows.
 */
package com.dortevel.master.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Raising 10 is what triggers onUpgrade on devices that already hold the database. The
        // null factory selects the default cursor factory.
        super(context, "contents.db", null, 10);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // UNIQUE (screen_id) ON CONFLICT REPLACE makes an insert with an existing screen_id delete
        // the old row and add the new one under a fresh row id. Inserts therefore act as upserts
        // keyed on screen_id.
        final String createScreenTableQuery =
                "CREATE TABLE screens(screen_id INTEGER, parent_id INTEGER, screen_type INTEGER, "
                        + "screen_json TEXT, screen_child_count INTEGER, tag TEXT, dirty_flag INTEGER DEFAULT 0, "
                        + "has_data INTEGER, time_stamp TEXT, is_by_pass INTEGER, contains_add"
                        + " INTEGER DEFAULT 0, pagination TEXT DEFAULT cof, UNIQUE (screen_id) ON CONFLICT REPLACE);";

        // row_id is the only key here. component_id has no uniqueness constraint, so inserting the
        // same component twice stores two rows.
        final String createComponentTableQuery =
                "CREATE TABLE components(row_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "component_id INTEGER, screen_id INTEGER, component_type INTEGER, link_to INTEGER, json_data TEXT, time_stamp TEXT, "
                        + "tag TEXT, position INTEGER, is_liked INTEGER DEFAULT 0, skip_to INTEGER DEFAULT 0, "
                        + "is_linked_to_catalogue INTEGER DEFAULT 0, "
                        + "catalogue_component TEXT, "
                        + "media_url TEXT, "
                        + "media_type TEXT, "
                        + "is_media_downloaded INTEGER DEFAULT 0, "
                        + "media_name TEXT, "
                        + "image_url TEXT, "
                        + "audio_duration TEXT DEFAULT 0, "
                        + "local_url TEXT )";

        final String createCalendarTableQuery =
                "CREATE TABLE calendar_events(calendar_name TEXT, "
                        + "_id TEXT, all_day INTEGER, "
                        + "start_time DATETIME, "
                        + "end_time DATETIME, "
                        + "tag TEXT, kind INTEGER, "
                        + "event_visible INTEGER, "
                        + "component_type INTEGER, "
                        + "json_data text);";

        // uid is unique with replace on conflict, like screen_id, so re-inserting a user
        // overwrites the earlier row.
        final String createUserListTableQuery =
                "CREATE TABLE chat_user_list(uid"
                        + " INTEGER, user_name TEXT, user_email TEXT, user_profile_pic TEXT, "
                        + "user_profile_pic_local_uri TEXT, is_block INTEGER DEFAULT 0, UNIQUE (uid) ON CONFLICT REPLACE) ";

        // message_timestamp is TEXT, and the provider's join queries take MAX over it, so the
        // values compare as text.
        final String createRecentListTableQuery =
                "CREATE TABLE recent_chat_list(id INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + "userid INTEGER , message_group_id TEXT , message TEXT , "
                        + "message_timestamp TEXT , message_owner INTEGER , message_node_key TEXT , message_photo_url TEXT , "
                        + "delievered_status INTEGER DEFAULT 0, message_type INTEGER)";

        final String createLocalPhotoListTableQuery =
                "CREATE TABLE chat_photos_local_url(node_key TEXT , local_url"
                        + " TEXT )";

        final String createGroupListTableQuery =
                "CREATE TABLE group_list(group_id"
                        + " TEXT, group_name TEXT, group_admin INTEGER, group_pic TEXT, group_local_pic TEXT, "
                        + "group_created TEXT, group_users TEXT )";

        final String createNotificationsTableQuery =
                "CREATE TABLE notifications_list(notification_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT , notification_heading TEXT , notification_subheading TEXT, notification_timestamp INTEGER, "
                        + "notification_action_data TEXT, notification_action_tag TEXT, notification_layout_type TEXT, notification_image_url TEXT) ";

        final String createFormHistoryTableQuery =
                "CREATE TABLE form_history(id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, form_type TEXT, created_date TEXT, data_json TEXT) ";

        // No table references another, so the order of these statements doesn't matter.
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves no
        // partial schema.
        sqLiteDatabase.execSQL(createScreenTableQuery);
        sqLiteDatabase.execSQL(createComponentTableQuery);
        sqLiteDatabase.execSQL(createCalendarTableQuery);
        sqLiteDatabase.execSQL(createUserListTableQuery);
        sqLiteDatabase.execSQL(createRecentListTableQuery);
        sqLiteDatabase.execSQL(createLocalPhotoListTableQuery);
        sqLiteDatabase.execSQL(createGroupListTableQuery);
        sqLiteDatabase.execSQL(createNotificationsTableQuery);
        sqLiteDatabase.execSQL(createFormHistoryTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // IF EXISTS keeps each drop from failing when a table is missing. oldVersion and
        // newVersion are not read, so every upgrade ends in the same fresh, empty schema.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS screens");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS components");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS calendar_events");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS chat_user_list");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS recent_chat_list");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS chat_photos_local_url");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS group_list");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS notifications_list");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS form_history");
        onCreate(sqLiteDatabase);
    }
}
