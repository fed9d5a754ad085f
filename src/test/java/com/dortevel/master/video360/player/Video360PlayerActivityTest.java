/*
 * Opens a 360 video from a media tile, checks the intent that starts Video360PlayerActivity, and
 * then builds that activity. The activity is then taken through a touch, a pause, the arrival of
 * its surface and the loss of that surface. The player sits in AppState's shared
 * videoPlayerController. The test clears that controller first and then polls until a player has
 * been put in it. The test ends once the thread named 360RenderThread has stopped.
 */
package com.dortevel.master.video360.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.global.AppState;
import com.dortevel.master.media.VideoPlayerFragmentTest;
import com.eureka.my.jiet.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class Video360PlayerActivityTest {

    /**
     * This is a one-slot array handed to openTile; stopBackend reads the AppRun from it
     * afterwards.
     */
    private final AppRun[] run = new AppRun[1];

    @After
    public void stopBackend() {
        run[0].backend.stop();
    }

    /**
     * Robolectric draws nothing, so the texture's surface never comes by itself: the test hands it over as the phone's
     * first draw does. Its GL calls are stand-ins, so the sphere is not really drawn, but the render thread starts
     * the player.
     */
    @Test
    public void a360VideoOpensThePanoramaPlayerFollowingThePhonesTurns() throws Exception {
        MainActivity main = VideoPlayerFragmentTest.openTile(run, "https://www.example.org/media/harbour-360.mp4");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Video360PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.example.org/media/harbour-360.mp4", intent.getStringExtra("MEDIA_URL"));

        ActivityController<Video360PlayerActivity> screen = Robolectric.buildActivity(Video360PlayerActivity.class, intent).setup();
        Video360PlayerActivity player = screen.get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.controllerView).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.spherical_video_player).getVisibility());
        SensorManager sensors = (SensorManager) player.getSystemService(Context.SENSOR_SERVICE);
        // The activity itself is registered as the sensor listener, so the phone's turns reach it.
        assertTrue(shadowOf(sensors).hasListener(player));

        // A touch, a pause or the state kept before the first player is ready does nothing yet.
        AppState.getInstance().videoPlayerController = null;
        View root = player.findViewById(R.id.root);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The test only requires that pausing, saving and resuming with no player yet do not
        // throw.
        screen.pause().saveInstanceState(new Bundle()).resume();

        TextureView texture = player.findViewById(R.id.spherical_video_player);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        // The loop polls at most 100 times with 50 ms sleeps, about five seconds in all. It idles
        // the main looper on each round so that work posted from the render thread runs.
        for (int i = 0; i < 100 && (AppState.getInstance().videoPlayerController == null || AppState.getInstance().videoPlayerController.getPlayer() == null); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(AppState.getInstance().videoPlayerController.getPlayer().getPlayWhenReady());
        assertTrue(player.findViewById(R.id.playButton).hasOnClickListeners());

        // Paused by the person, it stays paused when the app goes to the background.
        SimpleExoPlayer exo = AppState.getInstance().videoPlayerController.getPlayer();
        AppRun.tap(player.findViewById(R.id.playButton));
        // The tap turns playWhenReady off, and the pause that follows must not turn it back on.
        assertFalse(exo.getPlayWhenReady());
        screen.pause();
        assertFalse(exo.getPlayWhenReady());

        // With its surface gone, the player is released and the render thread ends.
        texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        // Losing the surface leaves the player in STATE_IDLE.
        assertEquals(ExoPlayer.STATE_IDLE, exo.getPlaybackState());
        // The loop waits up to 100 times for 20 ms each, about two seconds, for the render thread
        // to finish.
        for (int i = 0; i < 100 && renderThreads() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, renderThreads());
    }

    /**
     * Counts the live threads named 360RenderThread across the whole JVM, taken from
     * getAllStackTraces.
     */
    private static int renderThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("360RenderThread") && thread.isAlive()) count++;
        }
        return count;
    }
}
