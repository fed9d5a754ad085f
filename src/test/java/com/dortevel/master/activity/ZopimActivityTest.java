package com.dortevel.master.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dortevel.master.AppRun;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.eureka.my.jiet.R;
import com.zopim.android.sdk.api.ZopimChatApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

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

        assertEquals(1, PrivateChatTest.countText(chat.findViewById(R.id.chat_recycler), "Do you ship abroad?"));
        ZopimChatApi.answer("Yes, to most countries.");
        AppRun.settle();
        assertEquals(1, PrivateChatTest.countText(chat.findViewById(R.id.chat_recycler), "Yes, to most countries."));

        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        assertTrue(ZopimChatApi.resume(null).hasEnded());
        run.backend.stop();
    }
}
