/*
 * Checks that a private chat pages in older messages and that the chat then shows among recent
 * ones. Forty messages from user 12 to user 11 are pushed into a fresh Firebase tree before the
 * chat activity opens, one minute apart, so Note 40 is the newest. The test reaches the top of the
 * list twice and checks that each message is loaded once. It also checks which messages are stored
 * locally and that going back lists the member with the last message.
 */
package com.dortevel.master.firebasechat;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortevel.master.AppRun;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.ui.ChatRoomActivity;
import com.eureka.my.jiet.R;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ChatHubTest {

    @Test
    public void pagesOlderMessagesAndListsTheChatAmongRecentOnes() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference app = PrivateChatTest.doraWithAnn();
        DatabaseReference messages = app.child("chat/private_chats/ann@example@orgdora@example@org/messages");
        // Base time in milliseconds; message i is i * 60000 ms (i minutes) after it, so the
        // messages are ordered by i.
        long day = 1765929600000L;
        for (int i = 1; i <= 40; i++) {
            Map<String, Object> message = new HashMap<>();
            message.put("messageText", "Note " + i);
            message.put("email", "ann@example.org");
            message.put("timestamp", day + i * 60000L);
            message.put("localTimestamp", day + i * 60000L);
            message.put("to", 11);
            message.put("from", 12);
            // push gives each message its own generated child key under the chat's messages node.
            messages.push().setValue(message);
        }
        Activity chat = PrivateChatTest.openFromMore(run.launch(), "Chat with members", ChatRoomActivity.class);
        View root = chat.getWindow().getDecorView();
        // Before the chat is opened, the screen does not show the member.
        assertNull(AppRun.findText(root, "Ann Lee"));

        tap(chat.findViewById(R.id.open_contact_fragment));
        tap(AppRun.findText(root, "Ann Lee"));
        // Once the chat opens, the newest message is on screen.
        assertNotNull(AppRun.findText(root, "Note 40"));

        // Each time the top is reached, 29 older messages page in above the oldest shown; the
        // first page is also kept locally.
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list);
        // Two reaches of the top page in all forty messages: Note 1 shows exactly once and the
        // adapter holds 41 items, so no page is repeated.
        for (int i = 0; i < 2; i++) {
            list.scrollToPosition(0);
            AppRun.settle();
        }
        assertEquals(1, PrivateChatTest.countText(list, "Note 1"));
        assertEquals(41, list.getAdapter().getItemCount());
        try (Cursor rows = chat.getContentResolver().query(Contract.RecentList.contentUri, new String[]{"message"},
                "userid = ?", new String[]{"12"}, null)) {
            // Only the first page is stored as recent-list rows for user 12: 30 rows, not 40.
            assertEquals(30, rows.getCount());
        }

        // Back closes the chat (Robolectric's Activity.onBackPressed leaves the framework back stack alone).
        chat.getFragmentManager().popBackStackImmediate();
        AppRun.settle();
        // After the pop, the screen lists the member with the last message, Note 40.
        assertNotNull(AppRun.findText(root, "Ann Lee"));
        assertNotNull(AppRun.findText(root, "Note 40"));
        run.backend.stop();
    }
}
