/*
 * Defines the content URIs and matcher codes shared by ContentContentProvider and its callers.
 * Each nested class builds its list URI from the authority plus one path segment, offers withId to
 * append a numeric id, and holds package-private codes that the provider's UriMatcher returns and
 * its switches compare. Codes are spaced by hundreds per table, with +1 for a second path shape.
 * They must stay distinct because a single switch in each provider method checks them all.
 */
package com.dortevel.master.db;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class Contract {
    static final String AUTHORITY = "com.eureka.my.jiet";
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY);

    public static final class Screen implements BaseColumns {
        public static final Uri contentUri = Contract.contentUri.buildUpon()
                .appendPath(Screen.PATH_SCREEN)
                .build();
        static final int SCREEN = 100;
        static final int SCREEN_WITH_ID = 101;
        static final String PATH_SCREEN = "screen";

        public static Uri withId(long id) {
            return ContentUris.withAppendedId(contentUri, id);
        }

        /**
         * Get the screen id from Uri
         * <p>
         * Uri should be of SCREEN_WITH_ID type or this method will throw an exception
         *
         * @param uri to parse screen id from
         *
         * @return parsed screen id
         */
        public static String getScreenIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Builds the same shape as withId but from an int appended as decimal text, so 42 gives
         * .../screen/42.
         */
        public static Uri getUriForScreen(int screenId) {
            return contentUri.buildUpon().appendPath(""+ screenId).build();
        }
    }

    public static final class Component implements BaseColumns {
        public static final Uri contentUri = Contract.contentUri.buildUpon()
                .appendPath(Component.PATH_COMPONENT)
                .build();
        static final int COMPONENT = 200;
        static final int COMPONENT_WITH_ID = 201;
        static final String PATH_COMPONENT = "component";

        public static Uri withId(long id) {
            return ContentUris.withAppendedId(contentUri, id);
        }
    }

    public static final class Events implements BaseColumns {
        public static final Uri contentUri = Contract.contentUri.buildUpon()
                .appendPath(Events.PATH_EVENTS)
                .build();
        static final int EVENTS = 300;
        static final String PATH_EVENTS = "events";

        public static Uri withId(long id) {
            return ContentUris.withAppendedId(contentUri, id);
        }
    }

    public static final class FormHistory implements BaseColumns {
        /**
         * appendEncodedPath adds the segment without escaping. "form_history" has no characters
         * that need escaping, so the result equals what appendPath would give.
         */
        public static final Uri contentUri = Contract.contentUri.buildUpon()
                .appendEncodedPath(FormHistory.PATH_FORM_HISTORY)
                .build();
        static final int FORM_HISTORY = 900;
        static final String PATH_FORM_HISTORY = "form_history";

        public static Uri withId(long id) {
            return ContentUris.withAppendedId(contentUri, id);
        }
    }

    public static final class UserList implements BaseColumns {
        public static final Uri contentUri = Contract.contentUri.buildUpon()
                .appendPath(UserList.PATH_USER_LIST)
                .build();
        static final int USER_LIST = 400;
        static final String PATH_USER_LIST = "firebase_user_list";

        public static Uri withId(long id) {
            return ContentUris.withAppendedId(contentUri, id);
        }
    }

    public static final class RecentList implements BaseColumns {
        public static final Uri contentUri = Contract.contentUri.buildUpon()
                .appendPath(RecentList.PATH_RECENT_LIST)
                .build();
        static final int RECENT_LIST = 500;
        /**
         * Matches the list path plus one segment, and the provider answers it with the per-user
         * join rather than a single-row lookup.
         */
        static final int SINGLE_CONV_LIST = 501;
        static final String PATH_RECENT_LIST = "firebase_recent_list";

        public static Uri withId(long id) {
            return ContentUris.withAppendedId(contentUri, id);
        }
    }

    public static final class LocalPhotoList implements BaseColumns {
        public static final Uri contentUri = Contract.contentUri.buildUpon()
                .appendPath(LocalPhotoList.PATH_LOCAL_PHOTO_LIST)
                .build();
        static final int LOCAL_PHOTO_LIST = 600;
        static final String PATH_LOCAL_PHOTO_LIST = "firebase_local_photo_list";

        public static Uri withId(long id) {
            return ContentUris.withAppendedId(contentUri, id);
        }
    }

    public static final class GroupList implements BaseColumns {
        public static final Uri contentUri = Contract.contentUri.buildUpon()
                .appendPath(GroupList.PATH_GROUP_LIST)
                .build();
        static final int GROUP_LIST = 700;
        static final int SINGLE_GROUP_LIST = 701;
        static final String PATH_GROUP_LIST = "firebase_group_list";

        public static Uri withId(long id) {
            return ContentUris.withAppendedId(contentUri, id);
        }
    }

    public static final class Notifications implements BaseColumns {
        public static final Uri contentUri = Contract.contentUri.buildUpon()
                .appendPath(Notifications.PATH_NOTIFICATIONS)
                .build();
        static final int NOTIFICATIONS = 800;
        static final String PATH_NOTIFICATIONS = "notifications";

        public static Uri withId(long id) {
            return ContentUris.withAppendedId(contentUri, id);
        }
    }

}
