/*
 * Checks the media library reached from the drawer. An audio is downloaded through the download
 * manager and a video is marked downloaded. MediaActivity then shows two tabs: the audio on the
 * first page plays when tapped, and the video is listed on the second. An AudioActivityTest
 * instance does the launching and the cleanup, so the run and the cleared media state are that
 * object's.
 */
package com.dortevel.master.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.dortevel.master.global.AppState;
import com.eureka.my.jiet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MediaActivityTest {

    /**
     * Keeps the AppRun that launch creates, so its stopBackend stops the same backend.
     */
    private AudioActivityTest audio = new AudioActivityTest();

    @After
    public void stopBackend() {
        audio.stopBackend();
    }

    @Test
    public void theDrawersMediaLibraryListsTheDownloadedAudiosAndVideos() throws Exception {
        MainActivity main = audio.launch();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A phone's download ids start above 0.
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // This unrelated request takes the first id, so the audio's request is the one read at 1
        // below.
        downloads.enqueue(new DownloadManager.Request(Uri.parse("https://www.example.org/other.bin")));

        // The person downloads an audio; the download manager finishes it.
        View player = AudioActivityTest.openAudio(main, "Morning news");
        AppRun.tap(((View) player.getParent()).findViewById(R.id.downloadIcon));
        // Request 1 is the audio's. A file is written at its destination so one exists when the
        // status turns successful.
        DownloadManager.Request request = shadowOf(downloads).getRequest(1);
        try (FileOutputStream out = new FileOutputStream(new File(shadowOf(request).getDestination().getPath()))) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The person also downloaded the video below it.
        RecyclerView more = PrivateChatTest.lastList(main.findViewById(R.id.content_frame));
        // Scrolled away and back, the audio finds its download finished.
        AudioActivityTest.downloadLastVideo(main, more, "600000");
        // Finding the audio again after the scroll back ensures its row is bound once more.
        AudioActivityTest.audioOnScreen(main, "Morning news");

        main.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        // The drawer's media icon only records an intent for MediaActivity; the activity is built
        // from it and set up by hand.
        AppRun.tap(main.recyclerView.findViewById(R.id.mediaIcon));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MediaActivity> screen = Robolectric.buildActivity(MediaActivity.class, intent).setup();
        Activity library = screen.get();
        AppRun.settle();

        ViewPager pages = library.findViewById(R.id.media_screen_pager);
        // Two tabs are expected; the first page lists the audio and the second the video.
        assertEquals(2, ((TabLayout) library.findViewById(R.id.media_screen_tab_layout)).getTabCount());
        assertNotNull(AppRun.findText(pages, "Morning news"));
        AppRun.tap(AppRun.findText(pages, "Morning news"));
        // Tapping the listed audio starts the shared player kept in AppState.
        assertTrue(AppState.getInstance().mediaController.getPlayer().getPlayWhenReady());
        // The pager is switched to the second page and settled before the video's title is
        // searched.
        pages.setCurrentItem(1);
        AppRun.settle();
        assertNotNull(AppRun.findText(pages, "Harbour tour"));
        screen.pause().stop().destroy();
    }
}
