/*
 * Follows one admin (11) through a group chat's life: creating it with a subject check, sending
 * text and a photo, adding a third member from the group info, and leaving. Each step is checked
 * in the Firebase tree under chat/group_chats/<group id>. Each step is also checked in the local
 * GroupList row, whose group_users joins member ids with '!'. The chat activity is built through
 * an ActivityController kept in room, so the test can pause, stop, restart and resume it around
 * the picker's result.
 */
package com.dortevel.master.firebasechat;

import static com.dortevel.master.firebasechat.PrivateChatTest.read;
import static com.dortevel.master.AppRun.tap;
import static com.dortevel.master.firebasechat.PrivateChatTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.ui.ChatRoomActivity;
import com.eureka.my.jiet.R;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class GroupChatTest {

    /**
     * Presses the positive button of the latest dialog, here the support AlertDialog, then settles
     * before the caller checks.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
    }

    /**
     * Returns the group's local member string, or null when no row exists, as after leaving.
     */
    private static String groupUsers(Activity chat, String groupId) {
        try (Cursor row = chat.getContentResolver().query(Contract.GroupList.contentUri, new String[]{"group_users"},
                "group_id = ?", new String[]{groupId}, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /**
     * Counts laid-out rows whose right-side photo container is visible; only rows on screen are
     * children, so this counts photos shown, not all stored.
     */
    private static int shownPhotos(Activity chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list);
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.chat_photo_container_right).getVisibility() == View.VISIBLE) shown++;
        }
        return shown;
    }

    @Test
    public void createsAGroupSendsAddsAMemberAndExits() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference app = PrivateChatTest.doraWithAnn();
        PrivateChatTest.addUser(app, "13", "Cy Dee", "cy@example.org");
        File photo = ChatPhotoTest.galleryWithPhoto("tent.jpg");
        MainActivity main = run.launch();
        tap(PrivateChatTest.scrollTo(main.findViewById(R.id.content_frame), "Open more"));
        tap(PrivateChatTest.scrollTo(main.findViewById(R.id.content_frame), "Chat with members"));
        // The controller is kept, unlike in openFromMore, so the lifecycle steps below can be
        // driven on the same activity.
        ActivityController<ChatRoomActivity> room = Robolectric.buildActivity(ChatRoomActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup();
        AppRun.settle();
        Activity chat = room.get();
        View root = chat.getWindow().getDecorView();

        tap(chat.findViewById(R.id.open_contact_fragment));
        tap(AppRun.findText(root, "New Group"));
        tap(AppRun.findText(root, "Ann Lee"));
        tap(chat.findViewById(R.id.create_group_next_click));

        // A subject becomes a database key, so . # $ [ ] are refused.
        type(chat.findViewById(R.id.add_subject_edit_text), "Trip.2026");
        tap(chat.findViewById(R.id.create_group_tick));
        // The toast text is compared whole, and the group_chats node reads null, so nothing was
        // written for the refused subject.
        assertEquals("Couldn't Create Group. Please remove any of the invalid character '.' , '#' , '$' , ']' , '['",
                ShadowToast.getTextOfLatestToast());
        DatabaseReference groups = app.child("chat/group_chats");
        assertNull(read(groups));

        type(chat.findViewById(R.id.add_subject_edit_text), "Trip");
        tap(chat.findViewById(R.id.create_group_tick));
        Map<?, ?> created = (Map<?, ?>) read(groups);
        assertEquals(1, created.size());
        // The group's key is generated, so it is taken from the only child of group_chats.
        String groupId = (String) created.keySet().iterator().next();
        DatabaseReference group = groups.child(groupId);
        assertEquals("Trip", read(group.child("details/name")));
        // Members are stored as ids joined by '!': the chosen member 12 first and the creator 11
        // last, both in Firebase and locally.
        assertEquals("12!11", read(group.child("details/users")));
        assertEquals("12!11", groupUsers(chat, groupId));

        type(chat.findViewById(R.id.write_message_edittext), "Hello all");
        tap(chat.findViewById(R.id.send_message_icon));
        Map<?, ?> messages = (Map<?, ?>) read(group.child("messages"));
        assertEquals(1, messages.size());
        assertEquals("Hello all", ((Map<?, ?>) messages.values().iterator().next()).get("messageText"));
        // The sent text shows exactly once in the window.
        assertEquals(1, PrivateChatTest.countText(root, "Hello all"));

        // A photo: the picker covers the chat, whose list is rebuilt from the local rows when it comes back.
        tap(chat.findViewById(R.id.image_upload_icon));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.gal_layout));
        Intent chooser = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        // Pausing and stopping models the picker covering the chat; the result arrives while the
        // chat is stopped, and the restart rebuilds the list.
        room.pause().stop();
        Shadows.shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        room.restart().start().resume();
        AppRun.settle();
        messages = (Map<?, ?>) read(group.child("messages"));
        assertEquals(2, messages.size());
        // After the rebuild there are two stored messages, the text still shows once, and exactly
        // one photo is shown, so no row is duplicated.
        assertEquals(1, PrivateChatTest.countText(root, "Hello all"));
        assertEquals(1, shownPhotos(chat));

        // The toolbar opens the group's info; the admin adds Cy from there.
        tap(chat.findViewById(R.id.toolbar));
        // The group info shows the subject once.
        assertEquals(1, PrivateChatTest.countText(root, "Trip"));
        tap(chat.findViewById(R.id.add_participant_icon_tv));
        tap(AppRun.findText(root, "Cy Dee"));
        confirm();
        // Adding 13 appends it to the list (12!11!13), and the group's message count rises to 3.
        assertEquals("12!11!13", groupUsers(chat, groupId));
        messages = (Map<?, ?>) read(group.child("messages"));
        assertEquals(3, messages.size());

        tap(chat.findViewById(R.id.tv_group_info_exit_group));
        confirm();
        // Leaving removes the local group row, and the group's message count rises to 4.
        assertNull(groupUsers(chat, groupId));
        assertEquals(4, ((Map<?, ?>) read(group.child("messages"))).size());
        run.backend.stop();
    }
}
