/*
 * Exercises the app's content provider directly through the application's ContentResolver, with a
 * plain Application so none of the app's own startup runs. One test covers screen rows by id and
 * by selection: replacement when a screen_id repeats, the default pagination value, dirty flags
 * read back through DbQueryHelper, and the counts that update and delete return. The other test
 * covers the recent-chat query that joins messages to the user list and keeps one row per user,
 * and the way a table path the provider does not know is handled.
 */
package com.dortevel.master.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentContentProviderTest {

    /**
     * JUnit builds a new test instance for each test, so this resolver belongs to that test's
     * application.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Row values for one screen; screen_type is fixed at 1 and pagination is not given, so the
     * provider's default shows on query.
     */
    private ContentValues screen(int id, int parent, String json) {
        ContentValues values = new ContentValues();
        values.put("screen_id", id);
        values.put("parent_id", parent);
        values.put("screen_type", 1);
        values.put("screen_json", json);
        return values;
    }

    @Test
    public void screensInsertQueryUpdateDelete() {
        resolver.insert(Contract.Screen.contentUri, screen(7, 0, "{}"));
        // A repeated screen_id replaces the row.
        resolver.insert(Contract.Screen.contentUri, screen(7, 0, "{\"v\":2}"));
        resolver.insert(Contract.Screen.contentUri, screen(8, 7, "{}"));

        // withId(7) narrows the query to that screen, so the replaced row is the only match.
        try (Cursor c = resolver.query(Contract.Screen.withId(7), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("{\"v\":2}", c.getString(c.getColumnIndex("screen_json")));
            // Pagination was never given, so this is the value the column takes by default.
            assertEquals("cof", c.getString(c.getColumnIndex("pagination")));
        }
        ContentValues dirty = new ContentValues();
        dirty.put("dirty_flag", 1);
        // An update by id returns the number of rows changed, here 1.
        assertEquals(1, resolver.update(Contract.Screen.withId(8), dirty, null, null));
        DbQueryHelper helper = new DbQueryHelper(RuntimeEnvironment.getApplication());
        // The helper reads the flag that was set through the provider.
        assertEquals(1, helper.getDirtyFlagById(8));
        // A screen with no row reads as clean.
        assertEquals(0, helper.getDirtyFlagById(9));
        // A selection with an argument matches only screen 8, the one marked dirty.
        try (Cursor c = resolver.query(Contract.Screen.contentUri, null, "dirty_flag = ?", new String[] {"1"}, null)) {
            assertEquals(1, c.getCount());
        }
        // After 7 is deleted, only row 8 is left for the delete with a null selection to count.
        assertEquals(1, resolver.delete(Contract.Screen.withId(7), null, null));
        // A null selection deletes every remaining row and counts them.
        assertEquals(1, resolver.delete(Contract.Screen.contentUri, null, null));
    }

    @Test
    public void recentChatsKeepTheLatestMessagePerUser() {
        // Message rows name their sender by userid, which joins to uid in the user list to supply
        // user_name.
        ContentValues user = new ContentValues();
        user.put("uid", 5);
        user.put("user_name", "Ann");
        resolver.insert(Contract.UserList.contentUri, user);
        // Two messages from the same user with timestamps 100 and 200; only the later one, "bye",
        // should come back.
        for (String[] m : new String[][] {{"hi", "100"}, {"bye", "200"}}) {
            ContentValues message = new ContentValues();
            message.put("userid", 5);
            message.put("message", m[0]);
            message.put("message_timestamp", m[1]);
            resolver.insert(Contract.RecentList.contentUri, message);
        }
        // Appending a path segment to the recent-list URI selects the query that groups rows per
        // user; the segment x itself is arbitrary.
        try (Cursor c = resolver.query(Contract.RecentList.contentUri.buildUpon().appendPath("x").build(), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Ann", c.getString(c.getColumnIndex("user_name")));
            assertEquals("bye", c.getString(c.getColumnIndex("message")));
        }
        // Unknown tables are refused.
        boolean refused = false;
        try {
            resolver.query(Contract.contentUri.buildUpon().appendPath("nope").build(), null, null, null, null);
        } catch (UnsupportedOperationException e) {
            refused = true;
        }
        assertTrue(refused);
        // An update on an unknown table returns 0 without throwing, whereas the query above
        // throws.
        assertFalse(resolver.update(Contract.contentUri.buildUpon().appendPath("nope").build(), new ContentValues(), null, null) != 0);
    }
}
