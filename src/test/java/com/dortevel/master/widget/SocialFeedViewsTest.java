package com.dortevel.master.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.eureka.my.jiet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SocialFeedViewsTest {

    private AppRun run;

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void facebookAndTwitterFeedsShowTheirLoadingPanelWhileNoFeedCanBeHad() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        View tile = AppRun.findHomeTile(activity, "Open services");
        while (!tile.isClickable()) tile = (View) tile.getParent();
        tile.performClick();
        // The screen's request is out; the feeds it shows find no network (and reach no outside host).
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppRun.settle();

        RecyclerView list = PrivateChatTest.lastList(activity.findViewById(R.id.content_frame));
        list.scrollBy(0, 100000);
        AppRun.settle();
        FacebookFeedView facebook = find(list, FacebookFeedView.class);
        TwitterView twitter = find(list, TwitterView.class);
        assertNotNull(facebook);
        assertNotNull(twitter);
        assertEquals(View.VISIBLE, facebook.findViewById(R.id.progressBarTwitter).getVisibility());
        assertEquals(View.VISIBLE, twitter.findViewById(R.id.progressBarTwitter).getVisibility());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
