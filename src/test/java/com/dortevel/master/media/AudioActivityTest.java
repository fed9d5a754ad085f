/*
 * Covers audio playback in Robolectric: inline playing on the More screen, controlled from the
 * media notification and paused by a phone call, and the full AudioActivity stepping through
 * downloaded tracks with repeat and shuffle. The media state lives in the AppState singleton, so
 * forgetMedia clears it before each launch and after each test. launch also connects the
 * notification service's binder, which the app's bindService needs. The static helpers find
 * players under a heading and write a file plus a database row that the app reads as a finished
 * download. The other media tests in this package reuse these helpers.
 */
package com.dortevel.master.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Process;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.dortevel.master.global.AppState;
import com.dortevel.master.global.KilledNotificationService;
import com.eureka.my.jiet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AudioActivityTest {

    private AppRun run;

    /**
     * Stops the backend and clears the shared media state; MediaActivityTest calls this through
     * its own instance of this class.
     */
    @After
    public void stopBackend() {
        run.backend.stop();
        forgetMedia();
    }

    /** The app's media state is static and would outlive a test, as it never outlives a process: none is left behind. */
    public static void forgetMedia() {
        AppState state = AppState.getInstance();
        // The player is released only when a controller and player exist; all three references are
        // dropped either way, so the next launch builds fresh ones.
        if (state.mediaController != null && state.mediaController.getPlayer() != null)
            state.mediaController.release();
        state.mediaController = null;
        state.videoPlayerFragment = null;
        state.mediaDownloader = null;
    }

    /** Starts the app as the phone does, where binding the notification service answers with its binder. */
    MainActivity launch() throws Exception {
        // Cleared before the run too, so media state left by an earlier test in the same process
        // cannot leak in.
        forgetMedia();
        run = new AppRun();
        MainActivity main = run.launch();
        Application app = main.getApplication();
        // The service is created directly, and the binder from onBind(null) is registered for its
        // component name, because Robolectric answers a bind only with a binder set up this way.
        KilledNotificationService service = Robolectric.buildService(KilledNotificationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KilledNotificationService.class), service.onBind(null));
        return main;
    }

    /** Opens the More screen; returns the audio player of the component headed heading. */
    static View openAudio(MainActivity main, String heading) {
        View content = main.findViewById(R.id.content_frame);
        // Tapping the "Open more" tile opens the More screen, where the heading is then looked up.
        AppRun.tap(PrivateChatTest.scrollTo(content, "Open more"));
        return audioOnScreen(main, heading);
    }

    static View audioOnScreen(MainActivity main, String heading) {
        View content = main.findViewById(R.id.content_frame);
        // The audio view is searched in the parent of the heading's view, so the player returned
        // belongs to that component and not to the first audio on screen.
        return ((View) PrivateChatTest.scrollTo(content, heading).getParent()).findViewById(R.id.audio_view);
    }

    /** Opens the Listen screen from the drawer: four audios and a live stream. */
    public static void openListen(MainActivity main) {
        // The drawer opens and closes without animation so the change is immediate; settle runs in
        // between so the drawer list can be searched for Listen.
        main.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        AppRun.tap(AppRun.findText(main.recyclerView, "Listen"));
        main.drawerLayout.closeDrawer(Gravity.START, false);
    }

    /** Marks a component downloaded, its file of the given length in place, as MediaDownloader does. */
    public static void markDownloaded(MainActivity main, int componentId, String durationMs) throws Exception {
        // The file is named media plus the component id under the files directory, e.g. media169
        // for the last video; the path is saved as local_url.
        File file = new File(main.getFilesDir(), "media" + componentId);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        // The app reads the length from this metadata for the path, given in milliseconds as a
        // string, e.g. "600000" for ten minutes.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ContentValues values = new ContentValues();
        values.put("is_media_downloaded", 1);
        values.put("local_url", file.getPath());
        // Only the row with this component_id changes; is_media_downloaded and local_url are the
        // two columns MediaDownloaderTest sees written after a real download.
        main.getContentResolver().update(Contract.Component.contentUri, values, "component_id = ?", new String[]{"" + componentId});
    }

    /** The person scrolls the More list to its last video (169), downloads it, and scrolls back to the top. */
    static void downloadLastVideo(MainActivity main, RecyclerView more, String durationMs) throws Exception {
        // The last row is bound before it is marked, then the list returns to the top, so a later
        // scroll back rebinds it with the new state.
        more.scrollToPosition(more.getAdapter().getItemCount() - 1);
        AppRun.settle();
        markDownloaded(main, 169, durationMs);
        more.scrollToPosition(0);
        AppRun.settle();
    }

    private static boolean playing() {
        // Reads play-when-ready of the shared player; pauses from taps, the notification and calls
        // all show here.
        return AppState.getInstance().mediaController.getPlayer().getPlayWhenReady();
    }

    /**
     * Taps the media notification's button. Robolectric has no media session service: the session's controller is
     * given one that hands the media button to the session, as the phone's does.
     */
    private static void tapNotificationButton(NotificationManager notifications) throws Exception {
        // The framework session's callback stub and the compat controller's platform
        // MediaController are reached through their private fields.
        MediaSessionCompat session = AppState.getInstance().mediaController.getMediaSession();
        Object stub = field(MediaSession.class, "mCbStub").get(session.getMediaSession());
        Object impl = field(MediaControllerCompat.class, "mImpl").get(session.getController());
        Object controller = field(Class.forName(MediaControllerCompat.class.getName() + "$MediaControllerImplApi21"), "mControllerObj").get(impl);
        Class<?> binder = Class.forName("android.media.session.ISessionController");
        // A proxy implements ISessionController. sendMediaButton wraps its key event in a media
        // button intent and passes it to the session stub's onMediaButton with this process's uid.
        // Every other method answers a default.
        Object service = Proxy.newProxyInstance(binder.getClassLoader(), new Class<?>[]{binder}, (proxy, method, args) -> {
            if (!method.getName().equals("sendMediaButton"))
                return method.getReturnType() == boolean.class ? false : method.getReturnType() == long.class ? 0L : method.getReturnType() == int.class ? 0 : null;
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]);
            stub.getClass().getMethod("onMediaButton", String.class, int.class, int.class, Intent.class, int.class, ResultReceiver.class)
                    .invoke(stub, args[0], 0, Process.myUid(), button, 0, null);
            return true;
        });
        // With mSessionBinder replaced, the controller's calls go to the proxy; it must be set
        // before the notification action fires.
        field(MediaController.class, "mSessionBinder").set(controller, service);
        // The notification's first action is sent, and the main looper runs for a second so the
        // button event reaches the player.
        shadowOf(notifications).getNotification(KilledNotificationService.notificationId).actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField sees only fields declared by the given class itself, so each call names
        // the exact declaring class.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void anAudioPlaysInlineAndACallPausesItUntilTheCallEnds() throws Exception {
        MainActivity main = launch();
        View audio = openAudio(main, "Morning news");

        // Tapping rootView starts inline playback and posts the media notification under
        // KilledNotificationService's id.
        AppRun.tap(audio.findViewById(R.id.rootView));
        assertTrue(playing());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(KilledNotificationService.notificationId));
        // The notification's button reaches the player through AudioPlayerReceiver and the media session.
        tapNotificationButton(notifications);
        assertFalse(playing());
        // After the pause, the first action's title reads play, so the notification was rebuilt
        // with the new state.
        assertEquals("play", shadowOf(notifications).getNotification(KilledNotificationService.notificationId).actions[0].title);
        tapNotificationButton(notifications);
        assertTrue(playing());

        AppRun.tap(audio.findViewById(R.id.playButton));
        assertFalse(playing());
        AppRun.tap(audio.findViewById(R.id.playButton));
        assertTrue(playing());

        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback, and returning to idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "+15550100");
        assertFalse(playing());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(playing());
    }

    @Test
    public void thePlayerStepsThroughTheDownloadedAudiosAndRepeatsAtTheEnd() throws Exception {
        MainActivity main = launch();
        openAudio(main, "Evening talk");
        // Both audios were downloaded (ten minutes each), as MediaDownloader marks them.
        markDownloaded(main, 170, "600000");
        markDownloaded(main, 171, "600000");
        // The activity is destroyed and launched again so the rows marked above are read fresh; no
        // new tap on "Open more" is needed.
        run.controller.pause().stop().destroy();
        // The app opens again on the More screen.
        main = run.launch();
        View audio = audioOnScreen(main, "Morning news");

        // Tapping the audio view itself, not its rootView, only records an intent for
        // AudioActivity; the activity is built from that intent by hand.
        AppRun.tap(audio);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AudioActivity> screen = Robolectric.buildActivity(AudioActivity.class, intent).setup();
        Activity player = screen.get();
        TextView heading = player.findViewById(R.id.heading);
        assertEquals("Morning news", heading.getText().toString());

        AppRun.tap(player.findViewById(R.id.rootView));
        assertTrue(playing());
        // next moves from Morning news to Evening talk and keeps playing.
        AppRun.tap(player.findViewById(R.id.media_screen_audio_play_controls_next));
        assertEquals("Evening talk", heading.getText().toString());
        assertTrue(playing());
        AppRun.tap(player.findViewById(R.id.media_screen_audio_play_controls_previous));
        assertEquals("Morning news", heading.getText().toString());

        // With repeat on, the track that ends starts again; with it off, the next one follows.
        AppRun.tap(player.findViewById(R.id.media_screen_audio_play_controls_repeat));
        assertTrue(AppState.getInstance().appPreferences.isAudioRepeat());
        // Ten minutes of looper time run through the whole 600000 ms track, so it ends; with
        // repeat on, Morning news starts again.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertEquals("Morning news", heading.getText().toString());
        assertTrue(playing());
        AppRun.tap(player.findViewById(R.id.media_screen_audio_play_controls_repeat));
        // With repeat off, the same ten minutes end Morning news, and Evening talk follows.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertEquals("Evening talk", heading.getText().toString());

        screen.pause().stop().destroy();
    }

    @Test
    public void withShuffleOnNextPlaysEveryDownloadedAudioOnceAndComesRound() throws Exception {
        MainActivity main = launch();
        openListen(main);
        // The player opens on an audio that is not downloaded, so no track of its list is selected.
        View audio = audioOnScreen(main, "Harbour talk");
        // Components 401 to 404 are marked downloaded, ten minutes each, after the screen shows
        // but before the player opens.
        for (int componentId = 401; componentId <= 404; componentId++)
            markDownloaded(main, componentId, "600000");
        AppRun.tap(audio);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
        TextView heading = player.findViewById(R.id.heading);

        AppRun.tap(player.findViewById(R.id.media_screen_audio_play_controls_shuffle));
        assertTrue(AppState.getInstance().appPreferences.isAudioShuffle());
        List<String> heard = new ArrayList<>();
        // Five presses of next. The first four must give four different titles, none of them the
        // audio the player opened on, and the fifth must return to the first, so shuffle visits
        // each downloaded audio once per round.
        for (int i = 0; i < 5; i++) {
            AppRun.tap(player.findViewById(R.id.media_screen_audio_play_controls_next));
            heard.add(heading.getText().toString());
            assertTrue(playing());
        }
        assertEquals(4, new HashSet<>(heard.subList(0, 4)).size());
        assertFalse(heard.contains("Harbour talk"));
        assertEquals(heard.get(0), heard.get(4));
    }
}
