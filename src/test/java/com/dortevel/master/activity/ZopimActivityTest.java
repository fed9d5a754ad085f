/*
 * Drives the live chat screen opened from a home tile. A message the user sends and a reply from
 * the chat's other side must each show exactly once in the chat list, and Back must finish the
 * screen and end the chat session. The first test then marks screen 22's stored row for refresh
 * and reopens the chat, checking that only one chat screen starts. The second test rebuilds the
 * chat activity as a rotation would and checks that sending and leaving still work.
 */
package com.dortevel.master.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.dortevel.master.AppRun;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.eureka.my.jiet.R;
import com.zopim.android.sdk.api.ZopimChatApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ZopimActivityTest {

    @Test
    public void liveChatListsBothSidesAndLeavingEndsIt() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = run.launch();

        Activity chat = PrivateChatTest.openFrom(main, "Open live chat", ZopimActivity.class);
        PrivateChatTest.type(chat.findViewById(R.id.chat_input), "Do you ship abroad?");
        AppRun.tap(chat.findViewById(R.id.chat_send_btn));

        // Exactly one row must carry the sent text; a duplicated message would count 2.
        assertEquals(1, PrivateChatTest.countText(chat.findViewById(R.id.chat_recycler), "Do you ship abroad?"));
        ZopimChatApi.answer("Yes, to most countries.");
        AppRun.settle();
        assertEquals(1, PrivateChatTest.countText(chat.findViewById(R.id.chat_recycler), "Yes, to most countries."));

        // Back must both finish the activity and end the session that ZopimChatApi reports.
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        assertTrue(ZopimChatApi.resume(null).hasEnded());

        // Opened again, its components stored and the server's dirtyflag 2 (refresh on opening) kept from a
        // launch, it starts one chat screen.
        ContentValues refresh = new ContentValues();
        // Written through the content resolver, so screen 22's stored row carries the refresh flag
        // when the chat is opened again.
        refresh.put("dirty_flag", 2);
        main.getContentResolver().update(Contract.Screen.contentUri, refresh, "screen_id = 22", null);
        PrivateChatTest.openFrom(main, "Open live chat", ZopimActivity.class);
        // After openFrom, no further started activity may be recorded, because one would be a
        // second chat screen.
        assertNull("a second chat screen", Shadows.shadowOf(main).getNextStartedActivity());
        run.backend.stop();
    }

    @Test
    public void aLiveChatTurnedSidewaysStillSendsAndLeaves() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = run.launch();
        AppRun.tap(PrivateChatTest.scrollTo(main.findViewById(R.id.content_frame), "Open live chat"));
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        // recreate() destroys and rebuilds the activity as a rotation does. turned.get() then
        // returns the new instance, which the rest of the test uses.
        ActivityController<ZopimActivity> turned = Robolectric.buildActivity(ZopimActivity.class, open).setup().recreate();
        AppRun.settle();
        ZopimActivity chat = turned.get();

        PrivateChatTest.type(chat.findViewById(R.id.chat_input), "Still there?");
        AppRun.tap(chat.findViewById(R.id.chat_send_btn));
        assertEquals(1, PrivateChatTest.countText(chat.findViewById(R.id.chat_recycler), "Still there?"));
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        run.backend.stop();
    }
}
