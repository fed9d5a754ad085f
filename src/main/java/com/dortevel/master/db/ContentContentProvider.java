/*
 * Exposes the app's local SQLite tables through content URIs, mapping each URI to one table or,
 * for two path shapes, to a fixed join query. A UriMatcher built once per instance turns the
 * incoming URI into an integer code from Contract, and each data operation switches on that code
 * to pick the table name. onCreate must run first so the shared DatabaseHelper exists before any
 * read or write. Reads register the returned cursor for notification on the requested URI, and
 * insert, bulkInsert and delete call notifyChange so those cursors can reload. Unknown codes throw
 * in query, getType, insert and delete, fall back to the framework in bulkInsert, and yield 0 in
 * update.
 */
package com.dortevel.master.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContentContentProvider extends ContentProvider {

    /**
     * Assigned in onCreate rather than the constructor because a ContentProvider only has its
     * Context once onCreate runs. Every operation below calls getReadableDatabase or
     * getWritableDatabase on it, which opens the file on first use and creates or upgrades it if
     * needed.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Built eagerly as a field, so it is ready before onCreate. The codes it returns are the same
     * constants the switch statements compare against, so a path added to buildUriMatcher needs a
     * matching case in each method or it falls to that method's default branch.
     */
    private UriMatcher uriMatcher = buildUriMatcher();

    @Override
    public boolean onCreate() {
        // Returning true tells the framework the provider loaded. No database is opened here, so
        // the disk work is deferred until the first query or write.
        this.databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Most codes run a plain query on one table, passing the caller's projection, selection,
     * selectionArgs and sortOrder straight through, with grouping and having always null. The
     * cursor is then tied to the request URI, so a later notifyChange on that URI from insert,
     * bulkInsert or delete marks it as changed.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Declared final without a value so the compiler forces every non-throwing case to assign
        // it exactly once before the notification step below.
        final Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case Contract.Screen.SCREEN: {
                cursor =
                        databaseHelper.getReadableDatabase()
                                .query("screens", projection, selection,
                                        selectionArgs, null, null, sortOrder);
                break;
            }
            case Contract.Screen.SCREEN_WITH_ID: {
                String screenId = String.valueOf(ContentUris.parseId(uri));
                cursor = databaseHelper.getReadableDatabase()
                        .query("screens", projection,
                                "screen_id = ? ",
                                new String[] { screenId }, null, null, sortOrder);
                break;
            }
            case Contract.Component.COMPONENT: {
                Cursor cursor1 =
                        databaseHelper.getReadableDatabase()
                                .query("components", projection, selection,
                                        selectionArgs, null, null, sortOrder);
                cursor = cursor1;
                break;
            }
            case Contract.Events.EVENTS: {
                cursor =
                        databaseHelper.getReadableDatabase()
                                .query("calendar_events", projection, selection,
                                        selectionArgs, null, null, sortOrder);
                break;
            }
            case Contract.UserList.USER_LIST: {
                cursor =
                        databaseHelper.getReadableDatabase()
                                .query("chat_user_list", projection, selection,
                                        selectionArgs, null, null, sortOrder);
                break;
            }
            case Contract.RecentList.RECENT_LIST: {
                cursor =
                        databaseHelper.getReadableDatabase()
                                .query("recent_chat_list", projection, selection,
                                        selectionArgs, null, null, sortOrder);
                break;
            }
            // The inner SELECT finds the largest message_timestamp for each userid, and the outer
            // query keeps recent_chat_list rows whose timestamp is among those values, joined to
            // chat_user_list where uid equals userid. Columns of both tables are returned.
            // Projection, selection, selectionArgs, sortOrder and the segment after
            // firebase_recent_list are not used.
            case Contract.RecentList.SINGLE_CONV_LIST: {
                // latest message per user, joined with the user
                cursor = databaseHelper.getReadableDatabase().rawQuery(
                        "SELECT T1.*, T2.* FROM chat_user_list AS T1, recent_chat_list AS T2"
                                + " WHERE T1.uid = T2.userid AND T2.message_timestamp IN"
                                + " ( SELECT MAX( message_timestamp ) FROM recent_chat_list"
                                + " GROUP BY userid)",
                        null);
                break;
            }
            case Contract.LocalPhotoList.LOCAL_PHOTO_LIST: {
                cursor =
                        databaseHelper.getReadableDatabase()
                                .query("chat_photos_local_url", projection,
                                        selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case Contract.GroupList.GROUP_LIST: {
                cursor =
                        databaseHelper.getReadableDatabase()
                                .query("group_list", projection, selection,
                                        selectionArgs, null, null, sortOrder);
                break;
            }
            // Works like the per-user join, but groups and joins on message_group_id against
            // group_id. Rows with a null message_group_id form one group in the GROUP BY, yet they
            // never join, because NULL = group_id is never true.
            case Contract.GroupList.SINGLE_GROUP_LIST: {
                // latest message per group, joined with the group
                cursor = databaseHelper.getReadableDatabase().rawQuery(
                        "SELECT T1.*, T2.* FROM group_list AS T1, recent_chat_list AS T2"
                                + " WHERE T1.group_id = T2.message_group_id AND T2.message_timestamp IN"
                                + " ( SELECT MAX( message_timestamp ) FROM recent_chat_list"
                                + " GROUP BY message_group_id)",
                        null);
                break;
            }
            case Contract.Notifications.NOTIFICATIONS: {
                cursor =
                        databaseHelper.getReadableDatabase()
                                .query("notifications_list", projection,
                                        selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case Contract.FormHistory.FORM_HISTORY: {
                cursor =
                        databaseHelper.getReadableDatabase()
                                .query("form_history", projection,
                                        selection, selectionArgs, null, null, sortOrder);
                break;
            }
            // Any code without a case here throws instead of returning null, and so does
            // UriMatcher.NO_MATCH for a URI outside the registered paths.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // A NullPointerException raised by this call is printed and swallowed. The cursor is still
        // returned, just without a notification URI.
        try {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Maps each code to a MIME type: "vnd.android.cursor.dir/" for paths that address a set of
     * rows and "vnd.android.cursor.item/" for the two with-id paths. The part after the slash is
     * the authority plus that code's path name, and the two join codes reuse the type of their
     * base list. Unmatched codes throw rather than return null.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case Contract.Screen.SCREEN:
                return "vnd.android.cursor.dir/com.eureka.my.jiet/screen";
            case Contract.Screen.SCREEN_WITH_ID:
                return "vnd.android.cursor.item/com.eureka.my.jiet/screen";
            case Contract.Component.COMPONENT:
                return "vnd.android.cursor.dir/com.eureka.my.jiet/component";
            case Contract.Component.COMPONENT_WITH_ID:
                return "vnd.android.cursor.item/com.eureka.my.jiet/component";
            case Contract.Events.EVENTS:
                return "vnd.android.cursor.dir/com.eureka.my.jiet/events";
            case Contract.UserList.USER_LIST:
                return "vnd.android.cursor.dir/com.eureka.my.jiet/firebase_user_list";
            case Contract.RecentList.RECENT_LIST:
            case Contract.RecentList.SINGLE_CONV_LIST:
                return "vnd.android.cursor.dir/com.eureka.my.jiet/firebase_recent_list";
            case Contract.LocalPhotoList.LOCAL_PHOTO_LIST:
                return "vnd.android.cursor.dir/com.eureka.my.jiet/firebase_local_photo_list";
            case Contract.GroupList.GROUP_LIST:
            case Contract.GroupList.SINGLE_GROUP_LIST:
                return "vnd.android.cursor.dir/com.eureka.my.jiet/firebase_group_list";
            case Contract.Notifications.NOTIFICATIONS:
                return "vnd.android.cursor.dir/com.eureka.my.jiet/notifications";
            case Contract.FormHistory.FORM_HISTORY:
                return "vnd.android.cursor.dir/com.eureka.my.jiet/form_history";
            default:
                throw new UnsupportedOperationException("Unknown Uri" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Final and assigned only in branches that don't throw, so a new case that forgets to set
        // it or to break fails to compile.
        final Uri returnUri;
        // The writable database is opened before the URI is checked, so even an unknown URI opens
        // it before the exception is thrown.
        final SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case Contract.Screen.SCREEN: {
                long id =
                        sqLiteDatabase.insert("screens", null, contentValues);
                // SQLiteDatabase.insert returns -1 when the row cannot be written, so any
                // non-positive id becomes an SQLException naming the request URI. For screens, the
                // appended number is SQLite's row id, not the screen_id column that SCREEN_WITH_ID
                // lookups filter on.
                if (id > 0) {
                    returnUri = Contract.Screen.withId(id);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case Contract.Component.COMPONENT: {
                long id = sqLiteDatabase.insert("components", null,
                        contentValues);
                if (id > 0) {
                    returnUri = Contract.Component.withId(id);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }

            case Contract.Events.EVENTS: {
                long id = sqLiteDatabase.insert("calendar_events", null,
                        contentValues);
                if (id > 0) {
                    returnUri = Contract.Events.withId(id);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }

            case Contract.UserList.USER_LIST: {
                long id = sqLiteDatabase.insert("chat_user_list", null,
                        contentValues);
                if (id > 0) {
                    returnUri = Contract.UserList.withId(id);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }

            case Contract.RecentList.RECENT_LIST: {
                long id = sqLiteDatabase.insert("recent_chat_list", null,
                        contentValues);
                if (id > 0) {
                    returnUri = Contract.RecentList.withId(id);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }

            case Contract.LocalPhotoList.LOCAL_PHOTO_LIST: {
                long id = sqLiteDatabase.insert("chat_photos_local_url", null,
                        contentValues);
                if (id > 0) {
                    returnUri = Contract.LocalPhotoList.withId(id);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }

            case Contract.GroupList.GROUP_LIST: {
                long id = sqLiteDatabase.insert("group_list", null,
                        contentValues);
                if (id > 0) {
                    returnUri = Contract.GroupList.withId(id);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }

            case Contract.Notifications.NOTIFICATIONS: {
                long id = sqLiteDatabase.insert("notifications_list", null,
                        contentValues);
                if (id > 0) {
                    returnUri = Contract.Notifications.withId(id);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }

            case Contract.FormHistory.FORM_HISTORY: {
                long id = sqLiteDatabase.insert("form_history", null,
                        contentValues);
                if (id > 0) {
                    returnUri = Contract.FormHistory.withId(id);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Reached only after a successful insert, since every failure path throws first. Cursors
        // registered on this URI by query are told to reload.
        getContext().getContentResolver().notifyChange(uri, null);

        return returnUri;
    }

    /**
     * Handles seven list codes by inserting every value inside one transaction and returning how
     * many inserts produced a row. Other codes, including notifications and form history, go to
     * the default branch.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValues) {
        final SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case Contract.Screen.SCREEN:
                // The transaction begins before the try, so the endTransaction in finally always
                // pairs with it. If a statement throws, setTransactionSuccessful is skipped,
                // endTransaction rolls back every row inserted so far, and the exception
                // propagates with no notification. SQLiteDatabase.insert itself catches
                // SQLException and returns -1, so a constraint failure only skips that one value.
                sqLiteDatabase.beginTransaction();
                int screenCount = 0;
                try {
                    for (ContentValues val : contentValues) {
                        // This branch counts a value when insert returns a positive row id, while
                        // the others count anything but -1. For three values where the second
                        // fails, both rules give 2.
                        if (sqLiteDatabase.insert("screens", null, val)
                                > 0)
                            ++screenCount;
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                // Sent after endTransaction, so observers reload only once the whole batch is
                // committed. With an empty array nothing is written, 0 is returned, and the
                // notification is still sent.
                getContext().getContentResolver().notifyChange(uri, null);
                return screenCount;
            case Contract.Component.COMPONENT:
                sqLiteDatabase.beginTransaction();
                int componentCount = 0;
                try {
                    for (ContentValues val : contentValues) {
                        long id = sqLiteDatabase.insert("components", null,
                                val);
                        if (id != -1)
                            ++componentCount;
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return componentCount;
            case Contract.Events.EVENTS:
                sqLiteDatabase.beginTransaction();
                int eventCount = 0;
                try {
                    for (ContentValues val : contentValues) {
                        long id = sqLiteDatabase.insert("calendar_events", null,
                                val);
                        if (id != -1)
                            ++eventCount;
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return eventCount;
            case Contract.UserList.USER_LIST:
                sqLiteDatabase.beginTransaction();
                int userListCount = 0;
                try {
                    for (ContentValues val : contentValues) {
                        long id = sqLiteDatabase.insert("chat_user_list", null,
                                val);
                        if (id != -1)
                            ++userListCount;
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return userListCount;
            case Contract.RecentList.RECENT_LIST:
                sqLiteDatabase.beginTransaction();
                int recentListCount = 0;
                try {
                    for (ContentValues val : contentValues) {
                        long id = sqLiteDatabase.insert("recent_chat_list", null,
                                val);
                        if (id != -1)
                            ++recentListCount;
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return recentListCount;
            case Contract.LocalPhotoList.LOCAL_PHOTO_LIST:
                sqLiteDatabase.beginTransaction();
                int localPhotoListCount = 0;
                try {
                    for (ContentValues val : contentValues) {
                        long id = sqLiteDatabase.insert("chat_photos_local_url",
                                null, val);
                        if (id != -1)
                            ++localPhotoListCount;
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return localPhotoListCount;
            case Contract.GroupList.GROUP_LIST:
                sqLiteDatabase.beginTransaction();
                int groupListCount = 0;
                try {
                    for (ContentValues val : contentValues) {
                        long id = sqLiteDatabase.insert("group_list", null,
                                val);
                        if (id != -1)
                            ++groupListCount;
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return groupListCount;

            default:
                // ContentProvider's own bulkInsert calls insert once per value. These codes
                // therefore get separate inserts with no shared transaction and one notification
                // per row. The first failing row throws SQLException and leaves the earlier rows
                // in place.
                return super.bulkInsert(uri, contentValues);
        }
    }

    /**
     * Deletes rows from the URI's table and returns how many were removed. List paths use the
     * caller's selection, with null replaced by "1", and SCREEN_WITH_ID ignores the caller's
     * selection. Join and component with-id paths reach the default branch and throw.
     */
    @Override
    public int delete(Uri uri, String selection,
            String[] selectionArgs) {
        final SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        final int updates;
        switch (uriMatcher.match(uri)) {
            case Contract.Screen.SCREEN: {
                // Passing "1" instead of null still removes every row, but makes
                // SQLiteDatabase.delete report the real count rather than 0. The notification
                // check below depends on that count.
                if (selection == null) selection = "1";
                updates = sqLiteDatabase.delete("screens", selection,
                        selectionArgs);
                break;
            }
            case Contract.Screen.SCREEN_WITH_ID: {
                updates = sqLiteDatabase.delete("screens",
                        "screen_id = ?",
                        new String[] { Contract.Screen.getScreenIdFromUri(uri) });
                break;
            }
            case Contract.Component.COMPONENT: {
                if (selection == null) {
                    selection = "1";
                }
                updates = sqLiteDatabase.delete("components", selection,
                        selectionArgs);
                break;
            }
            case Contract.Events.EVENTS: {
                if (selection == null) {
                    selection = "1";
                }
                updates = sqLiteDatabase.delete("calendar_events", selection,
                        selectionArgs);
                break;
            }
            case Contract.UserList.USER_LIST: {
                if (selection == null) {
                    selection = "1";
                }
                updates = sqLiteDatabase.delete("chat_user_list", selection,
                        selectionArgs);
                break;
            }
            case Contract.RecentList.RECENT_LIST: {
                if (selection == null) {
                    selection = "1";
                }
                updates = sqLiteDatabase.delete("recent_chat_list", selection,
                        selectionArgs);
                break;
            }
            case Contract.LocalPhotoList.LOCAL_PHOTO_LIST: {
                if (selection == null) {
                    selection = "1";
                }
                updates = sqLiteDatabase.delete("chat_photos_local_url", selection,
                        selectionArgs);
                break;
            }
            case Contract.GroupList.GROUP_LIST: {
                if (selection == null) {
                    selection = "1";
                }
                updates =
                        sqLiteDatabase.delete("group_list", selection,
                                selectionArgs);
                break;
            }
            case Contract.Notifications.NOTIFICATIONS: {
                if (selection == null) {
                    selection = "1";
                }
                updates =
                        sqLiteDatabase.delete("notifications_list", selection,
                                selectionArgs);
                break;
            }
            case Contract.FormHistory.FORM_HISTORY: {
                if (selection == null) {
                    selection = "1";
                }
                updates =
                        sqLiteDatabase.delete("form_history", selection,
                                selectionArgs);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Observers are told only when at least one row went away, so deleting from an already
        // empty table wakes no cursors.
        if (updates != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return updates;
    }

    /**
     * A null selection updates every row of the table. Unmatched URIs return 0 instead of
     * throwing.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues,
            String selection, String[] selectionArgs) {
        final SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        final int updates;
        // Each branch returns the count from SQLiteDatabase.update. Unlike insert and delete, this
        // method sends no notifyChange, so cursors returned by query are not told to reload after
        // an update.
        switch (uriMatcher.match(uri)) {
            case Contract.Screen.SCREEN: {
                updates = sqLiteDatabase.update("screens", contentValues,
                        selection, selectionArgs);
                break;
            }
            // Filters only by the screen_id taken from the second path segment; selection and
            // selectionArgs are ignored.
            case Contract.Screen.SCREEN_WITH_ID: {
                updates = sqLiteDatabase.update("screens", contentValues,
                        "screen_id = ?",
                        new String[] { Contract.Screen.getScreenIdFromUri(uri) });
                break;
            }
            case Contract.Component.COMPONENT: {
                updates = sqLiteDatabase.update("components", contentValues,
                        selection, selectionArgs);
                break;
            }
            case Contract.Events.EVENTS: {
                updates = sqLiteDatabase.update("calendar_events", contentValues, selection,
                        selectionArgs);
                break;
            }
            case Contract.UserList.USER_LIST: {
                updates = sqLiteDatabase.update("chat_user_list", contentValues,
                        selection, selectionArgs);
                break;
            }
            case Contract.RecentList.RECENT_LIST: {
                updates = sqLiteDatabase.update("recent_chat_list", contentValues,
                        selection, selectionArgs);
                break;
            }
            case Contract.LocalPhotoList.LOCAL_PHOTO_LIST: {
                updates =
                        sqLiteDatabase.update("chat_photos_local_url",
                                contentValues, selection, selectionArgs);
                break;
            }
            case Contract.GroupList.GROUP_LIST: {
                updates =
                        sqLiteDatabase.update("group_list", contentValues, selection,
                                selectionArgs);
                break;
            }
            case Contract.Notifications.NOTIFICATIONS: {
                updates =
                        sqLiteDatabase.update("notifications_list",
                                contentValues, selection, selectionArgs);
                break;
            }
            case Contract.FormHistory.FORM_HISTORY: {
                updates =
                        sqLiteDatabase.update("form_history", contentValues,
                                selection, selectionArgs);
                break;
            }
            default:
                updates = 0;
                break;
        }
        return updates;
    }

    /**
     * Registers each path under Contract.AUTHORITY with its Contract code, and any URI matching
     * none of them yields UriMatcher.NO_MATCH. Events, user list, local photos, notifications and
     * form history have no with-id pattern, so URIs built by their withId methods do not match
     * here.
     */
    static UriMatcher buildUriMatcher() {

        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = Contract.AUTHORITY;

        uriMatcher.addURI(authority, Contract.Screen.PATH_SCREEN, Contract.Screen.SCREEN);
        uriMatcher.addURI(authority, Contract.Screen.PATH_SCREEN + "/*",
                Contract.Screen.SCREEN_WITH_ID);
        uriMatcher.addURI(authority, Contract.Component.PATH_COMPONENT,
                Contract.Component.COMPONENT);
        uriMatcher.addURI(authority, Contract.Component.PATH_COMPONENT + "/*",
                Contract.Component.COMPONENT_WITH_ID);
        uriMatcher.addURI(authority, Contract.Events.PATH_EVENTS, Contract.Events.EVENTS);
        uriMatcher.addURI(authority, Contract.UserList.PATH_USER_LIST, Contract.UserList.USER_LIST);
        uriMatcher.addURI(authority, Contract.RecentList.PATH_RECENT_LIST,
                Contract.RecentList.RECENT_LIST);
        uriMatcher.addURI(authority, Contract.RecentList.PATH_RECENT_LIST + "/*",
                Contract.RecentList.SINGLE_CONV_LIST);
        uriMatcher.addURI(authority, Contract.LocalPhotoList.PATH_LOCAL_PHOTO_LIST
        , Contract.LocalPhotoList.LOCAL_PHOTO_LIST);
        uriMatcher.addURI(authority, Contract.GroupList.PATH_GROUP_LIST,
                Contract.GroupList.GROUP_LIST);
        uriMatcher.addURI(authority, Contract.GroupList.PATH_GROUP_LIST + "/*",
                Contract.GroupList.SINGLE_GROUP_LIST);
        uriMatcher.addURI(authority,Contract.Notifications.PATH_NOTIFICATIONS,Contract.Notifications.NOTIFICATIONS);
        uriMatcher.addURI(authority,Contract.FormHistory.PATH_FORM_HISTORY,Contract.FormHistory.FORM_HISTORY);

        return uriMatcher;
    }
}
