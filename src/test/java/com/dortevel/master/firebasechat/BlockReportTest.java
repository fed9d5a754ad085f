/*
 * Walks one member (11) through blocking, unblocking and reporting another (12) in the chat
 * activity. Each block and unblock is checked in two places: the Firebase node
 * users/11/blockedList/12/isBlocked and the is_block column of the local user-list row. It reuses
 * PrivateChatTest's helpers for the fresh tree, for opening the chat from the More screen, and for
 * reading nodes and typing. The report is checked on the messages the local backend received, not
 * in Firebase.
 */
package com.dortevel.master.firebasechat;

import static com.dortevel.master.firebasechat.PrivateChatTest.read;
import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;
import android.support.v7.widget.Toolbar;

import com.dortevel.master.AppRun;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.ui.ChatRoomActivity;
import com.eureka.my.jiet.R;
import com.google.gson.JsonObject;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class BlockReportTest {

    /**
     * Presses the positive button of the latest dialog, so it must follow the tap that shows one,
     * then settles before the caller checks.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
    }

    /**
     * Reads is_block for user 12 from the local user list; the row is expected to exist before the
     * first read.
     */
    private static int isBlocked(Activity chat) {
        try (Cursor row = chat.getContentResolver().query(Contract.UserList.contentUri, new String[]{"is_block"},
                "uid = ?", new String[]{"12"}, null)) {
            row.moveToFirst();
            return row.getInt(0);
        }
    }

    /**
     * Opens the contact list, then the member's chat, then the member's profile by tapping the
     * chat toolbar; the block and report buttons are tapped from there.
     */
    private static void openAnnsProfile(Activity chat, View root) {
        tap(chat.findViewById(R.id.open_contact_fragment));
        tap(AppRun.findText(root, "Ann Lee"));
        tap(chat.findViewById(R.id.toolbar));
    }

    @Test
    public void blocksUnblocksAndReportsAUser() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference app = PrivateChatTest.doraWithAnn();
        Activity chat = PrivateChatTest.openFromMore(run.launch(), "Chat with members", ChatRoomActivity.class);
        View root = chat.getWindow().getDecorView();

        openAnnsProfile(chat, root);
        tap(chat.findViewById(R.id.block_click));
        confirm();
        // Blocking stores the string "1" under the blocker's entry for 12 in Firebase, and 1 in
        // the local row.
        assertEquals("1", read(app.child("users/11/blockedList/12/isBlocked")));
        assertEquals(1, isBlocked(chat));

        // The blocked list (toolbar menu) unblocks her.
        ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.blocklist, 0);
        AppRun.settle();
        // Tapping the member's row in the blocked list asks to unblock, and confirming sets both
        // values back to 0.
        tap(AppRun.findText(root, "Ann Lee"));
        confirm();
        assertEquals("0", read(app.child("users/11/blockedList/12/isBlocked")));
        assertEquals(0, isBlocked(chat));

        // A report goes to the backend with its reason and text.
        chat.getFragmentManager().popBackStackImmediate(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        AppRun.settle();
        openAnnsProfile(chat, root);
        tap(chat.findViewById(R.id.report_click));
        ((Spinner) chat.findViewById(R.id.blockstatus)).setSelection(3);
        PrivateChatTest.type(chat.findViewById(R.id.shareTextView), "Not a real person");
        tap(chat.findViewById(R.id.sendButton));
        // Exactly one message reached the backend: the report, with kind block, blocked id 12 and
        // reporter id 11.
        List<JsonObject> messages = run.backend.getMessages();
        assertEquals(1, messages.size());
        JsonObject report = messages.get(0);
        assertEquals("block", report.get("kind").getAsString());
        assertEquals("12", report.get("block_user").getAsString());
        assertEquals("11", report.get("user_id").getAsString());
        assertEquals("This is a fake account", report.get("selected_text").getAsString());
        // The backend is stopped here because this class has no @After method.
        run.backend.stop();
    }
}
