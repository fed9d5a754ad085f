/*
 * Covers video playing: a video tile playing inline and then continuing in VideoActivity, a
 * downloaded file, replay after the end, YouTube links handed to YoutubeVideoActivity, and a live
 * stream looping. openTile starts the app, opens More, and scrolls row by row until tile finds the
 * image tile whose JSON holds the url, then taps it. The new AppRun goes into a one-element array
 * so the caller can stop its backend. Media state in AppState is cleared before launching and
 * after each test.
 */
package com.dortevel.master.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.activity.YoutubeVideoActivity;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWImageView;
import com.eureka.my.jiet.R;
import com.google.android.exoplayer2.ExoPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class VideoPlayerFragmentTest {

    /**
     * One element, so the static openTile can hand the AppRun back alongside the activity it
     * returns.
     */
    private final AppRun[] run = new AppRun[1];

    @After
    public void stopBackend() {
        run[0].backend.stop();
        AudioActivityTest.forgetMedia();
    }

    private MainActivity openVideo(String url) throws Exception {
        return openTile(run, url);
    }

    /** Starts the app (into run[0]), opens the More screen and taps the image tile whose video_url (or image_url) is url. */
    public static MainActivity openTile(AppRun[] run, String url) throws Exception {
        AudioActivityTest.forgetMedia();
        run[0] = new AppRun();
        MainActivity main = run[0].launch();
        AppRun.tap(PrivateChatTest.scrollTo(main.findViewById(R.id.content_frame), "Open more"));
        RecyclerView more = PrivateChatTest.lastList(main.findViewById(R.id.content_frame));
        // Each position is scrolled to and settled in turn, because the RecyclerView only has
        // views for rows on screen; the first match is tapped.
        for (int i = 0; i < more.getAdapter().getItemCount(); i++) {
            more.scrollToPosition(i);
            AppRun.settle();
            View tile = tile(more, url);
            if (tile != null) {
                AppRun.tap(tile);
                return main;
            }
        }
        // Reached only when no row holds a tile for this url.
        throw new AssertionError("no video " + url);
    }

    private static View tile(View root, String url) {
        // Only an FWImageView with componentInfo set can match; any other view is searched through
        // its children.
        if (root instanceof FWImageView && ((FWImageView) root).componentInfo != null) {
            JSONObject image = ((FWImageView) root).componentInfo.componentJsonObject.optJSONObject("image");
            // video_url is compared when present, otherwise image_url, so a tile with only an
            // image_url equal to url also matches.
            if (url.equals(image.optString("video_url", image.optString("image_url"))))
                return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth-first; the first match found wins.
                View found = tile(((ViewGroup) root).getChildAt(i), url);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aVideoPlaysInlineAndGoesOnFullScreenFromItsPosition() throws Exception {
        MainActivity main = openVideo("https://www.example.org/media/harbour-tour.mp4");
        CommonMediaController inline = AppState.getInstance().mediaController;
        assertEquals("video", inline.getMediaType());
        assertTrue(inline.getPlayer().getPlayWhenReady());
        long position = inline.getPlayer().getCurrentPosition();
        // The position must be above 0 so the full-screen check shows a carried-over position, not
        // a fresh start.
        assertTrue(position > 0);

        AppRun.tap(AppState.getInstance().videoPlayerFragment.getView().findViewById(R.id.zoom_video));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity full = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Read again after VideoActivity is set up; its uri and a position not below the inline
        // one show playback carried over.
        CommonMediaController fullScreen = AppState.getInstance().mediaController;
        assertEquals("https://www.example.org/media/harbour-tour.mp4", fullScreen.mediaUri.toString());
        assertTrue(fullScreen.getPlayer().getPlayWhenReady());
        assertTrue(fullScreen.getPlayer().getCurrentPosition() >= position);
    }

    @Test
    public void aDownloadedVideoPlaysFromItsFile() throws Exception {
        run[0] = new AppRun();
        MainActivity main = run[0].launch();
        AppRun.tap(PrivateChatTest.scrollTo(main.findViewById(R.id.content_frame), "Open more"));
        RecyclerView more = PrivateChatTest.lastList(main.findViewById(R.id.content_frame));
        // Scrolled away and back, the video finds its download.
        AudioActivityTest.downloadLastVideo(main, more, "90000");
        // downloadLastVideo leaves the list at the top, so it is scrolled back to the last row
        // before the tile is searched.
        more.scrollToPosition(more.getAdapter().getItemCount() - 1);
        AppRun.settle();
        AppRun.tap(tile(more, "https://www.example.org/media/harbour-tour.mp4"));

        CommonMediaController controller = AppState.getInstance().mediaController;
        // The path is the local file media169, not the web address the tile carries.
        assertEquals(new File(main.getFilesDir(), "media169").getPath(), controller.mediaUri.getPath());
        assertEquals(ExoPlayer.STATE_READY, controller.getPlayer().getPlaybackState());
        assertTrue(controller.getPlayer().getPlayWhenReady());
        assertEquals(90000, controller.getPlayer().getDuration());
    }

    @Test
    public void aVideoThatPlayedToItsEndPlaysAgainAtOneTap() throws Exception {
        // 60000 ms is registered for the web url, so two minutes of looper time run the video past
        // its end.
        ShadowMediaMetadataRetriever.addMetadata("https://www.example.org/media/harbour-tour.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        openVideo("https://www.example.org/media/harbour-tour.mp4");
        ExoMediaPlayer player = AppState.getInstance().mediaController.getPlayer();
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        // At the end play-when-ready is false; one tap on playButton must turn it back on.
        assertFalse(player.getPlayWhenReady());

        AppRun.tap(AppState.getInstance().videoPlayerFragment.getView().findViewById(R.id.playButton));
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void aYoutubeVideoOpensTheYoutubePlayer() throws Exception {
        MainActivity main = openVideo("https://www.youtube.com/watch?v=harbour42");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(YoutubeVideoActivity.class.getName(), intent.getComponent().getClassName());
        YoutubeVideoActivity youtube = Robolectric.buildActivity(YoutubeVideoActivity.class, intent).setup().get();
        WebView page = (WebView) ((ViewGroup) youtube.findViewById(android.R.id.content)).getChildAt(0);
        // The watch url's v value, harbour42, becomes an embed url with autoplay=1, loaded in the
        // WebView that is the first child of the content view.
        assertEquals("https://www.youtube.com/embed/harbour42?autoplay=1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aLiveStreamPlaysInlineOverAndOver() throws Exception {
        AudioActivityTest.forgetMedia();
        run[0] = new AppRun();
        MainActivity main = run[0].launch();
        AudioActivityTest.openListen(main);
        String stream = "https://www.example.org/live/harbour-cam.m3u8";
        // The stream gets 4000 ms, so the ten seconds idled below cover more than two passes.
        ShadowMediaMetadataRetriever.addMetadata(stream, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        RecyclerView list = PrivateChatTest.lastList(main.findViewById(R.id.content_frame));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.settle();
        AppRun.tap(tile(list, stream));

        ExoMediaPlayer player = AppState.getInstance().mediaController.getPlayer();
        assertEquals(ExoPlayer.STATE_READY, player.getPlaybackState());
        assertEquals(4000, player.getDuration());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(ExoPlayer.STATE_READY, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
        // Still ready and playing, with the position under 4000 ms after ten seconds, shows the
        // stream started over instead of ending.
        assertTrue(player.getCurrentPosition() < 4000);
    }
}
