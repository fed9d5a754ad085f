/*
 * Plays one audio or video URI with ExoPlayer inside a screen's controller views, and for audio
 * also keeps a media session and a playback notification up to date. Callers set the media type
 * and URI and bind views with bindViews (plus bindSurface for video) before initPlayer, which
 * builds the player, prepares either a looping HLS source or an extractor source, and starts the
 * media session. The progressUpdater runnable reposts itself on controllerLayout every 500 ms to
 * push position and duration into the time labels and a 0–1000 bar. Player callbacks switch the
 * loading, error and control views, and for audio post the notification through a bound
 * KilledNotificationService. The playing, resumePosition and pendingResume fields carry state from
 * releasePlayer to the next initPlayer, while the static media session is shared by every
 * instance.
 */
package com.dortevel.master.media;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.imageloader.ArtworkLoadTask;
import com.dortevel.master.imageloader.ImageLoadCallback;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.AppSettings;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.CircularSeekBar;
import com.dortevel.master.global.FrameworkApplication;
import com.dortevel.master.global.KilledNotificationService;

import java.io.File;
import java.net.URL;
import java.util.Formatter;
import java.util.Locale;

public class CommonMediaController implements AudioManager.OnAudioFocusChangeListener, ExoPlayer.EventListener, ImageLoadCallback, ExoMediaPlayer.ArtworkListener {
    private static final String TAG = CommonMediaController.class.getSimpleName();
    /**
     * Shared by all instances; it feeds the adaptive track selection factory and, when requested,
     * the data source factory built by createDataSourceFactory.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Static so the static MediaReceiver can reach it without an instance; initMediaSession
     * releases the previous one, so the controller that last initialised a player owns the active
     * session.
     */
    private static MediaSessionCompat mediaSession;
    private final Context context;
    FrameLayout surfaceContainer;
    FrameLayout errorContainer;
    public View overlayView;
    RelativeLayout controllerLayout;
    public Uri mediaUri;
    AudioManager audioManager;
    TextView startTimeView;
    TextView totalTimeView;
    /**
     * Compared against "audio" and "video" by most methods with mediaType.equals, so it must be
     * set through bindViews or setMediaType before initPlayer, showControls, release or any player
     * callback.
     */
    String mediaType;

    private FrameLayout loadingView;
    TextView errorView;
    private ProgressBar progressBar;
    Handler handler;
    /**
     * timeBuilder is the buffer behind timeFormatter; formatTime empties it before each format so
     * the returned string holds only the latest time.
     */
    StringBuilder timeBuilder;
    Formatter timeFormatter;
    private ExoMediaPlayer player;
    private TextView playButton;
    private View coverView;
    /**
     * Tracked only for video; the audio branch of showControls never sets it, so hideControls does
     * nothing for audio.
     */
    private boolean controlsVisible = false;
    /**
     * The intended play state rather than the player's own; togglePlayback flips it together with
     * playWhenReady, and it starts true so a fresh video player begins playing.
     */
    private boolean playing = true;
    private String heading;
    private TextView headingView;
    /**
     * Set by releasePlayer when playback was paused and by onAudioFocusChange after a permanent
     * focus loss; initPlayer's video branch then keeps the new player paused.
     */
    private boolean pendingResume = false;
    private int screenId;
    private int componentId;
    private DefaultTrackSelector trackSelector;
    private MediaEventListener rendererListener;
    private SurfaceView surfaceView;
    private AspectRatioFrameLayout aspectRatioLayout;
    private TextView topView;
    private TextView bottomView;
    /**
     * Only the value 2 is checked, and it makes showControls reveal the time labels for video.
     */
    private int viewMode;
    private CircularSeekBar seekBar;
    private DataSource.Factory dataSourceFactory;
    /**
     * Milliseconds handed to seekTo by initPlayer; releasePlayer saves the current position here
     * and release resets it to 0.
     */
    public long resumePosition = 0;
    private String artworkUrl;
    private boolean hasAudioFocus = false;
    private RemoteViews notificationViews;
    private NotificationManager notificationManager;
    private String notificationTitle = "";
    private Bitmap artwork;
    private boolean artworkPending = false;
    /**
     * Used as the artwork address when mediaUri contains "soundcloud" but not ".mp3", so
     * setSoundcloudUrl has to run before showNotification for that case.
     */
    private String soundcloudUrl = "";

    /**
     * createDataSourceFactory reads AppState's mainActivity, so the main activity must already be
     * registered there; the no-argument Handler binds to the constructing thread's looper and
     * later receives extractor load events.
     */
    public CommonMediaController(Context context) {
        this.context = context;
        dataSourceFactory = createDataSourceFactory(true);
        handler = new Handler();
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
    }


    /**
     * Removes progressUpdater from the previously bound layout first, because the runnable reposts
     * itself on whatever controllerLayout is current and a leftover pending post would start a
     * second 500 ms loop. A non-null progressBar is cast to SeekBar and must be one; otherwise
     * seekBar must be non-null. Either bar gets a max of 1000, so progress is expressed in
     * thousandths of the duration.
     */
    public void bindViews(RelativeLayout controllerLayout, FrameLayout loadingView, ProgressBar progressBar, CircularSeekBar seekBar, String mediaType) {
        if (this.controllerLayout != null) {
            this.controllerLayout.removeCallbacks(progressUpdater);
        }
        this.controllerLayout = controllerLayout;
        headingView = this.controllerLayout.findViewById(R.id.heading);
        this.loadingView = loadingView;
        this.seekBar = seekBar;
        this.progressBar = progressBar;
        this.mediaType = mediaType;
        playButton = this.controllerLayout.findViewById(R.id.playButton);
        startTimeView = this.controllerLayout.findViewById(R.id.start_duration);
        totalTimeView = this.controllerLayout.findViewById(R.id.total_duration);
        if (playButton != null) {
            playButton.requestFocus();
            playButton.setOnClickListener(playClickListener);
        } else
            Log.e(TAG, "pause button is null");

        if (progressBar != null) {
            ((SeekBar)this.progressBar).setOnSeekBarChangeListener(seekBarListener);
            this.progressBar.setMax(1000);
        } else {
            this.seekBar.setOnSeekBarChangeListener(circularSeekListener);
            this.seekBar.setMax(1000);
        }
    }

    /**
     * Does nothing when a player already exists. Audio focus is requested only while audioManager
     * is still null, that is on the first call for this instance; showNotification asks for it
     * again while playing.
     */
    public void initPlayer() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            hasAudioFocus = true;
        }
        if (player == null) {
            // Chooses 1 or 0 from the application's extension flag and passes it straight to
            // ExoMediaPlayerFactory.
            int extensionRendererMode = ((FrameworkApplication) AppState.getInstance().mainActivity.getApplication()).isWithExtensions() ? 1 : 0;
            AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = ExoMediaPlayerFactory.newInstance(AppState.getInstance().mainActivity, trackSelector, new DefaultLoadControl(), null, extensionRendererMode);
            player.addListener(this);
            // One listener object serves as player listener, as audio or video event listener, and
            // as the extractor source's event listener in buildMediaSource, so it has to exist
            // before the source is built below.
            rendererListener = new MediaEventListener(trackSelector);
            player.addListener(rendererListener);
            if (mediaType.equals("audio"))
                player.setAudioEventListener(rendererListener);
            else
                player.setVideoEventListener(rendererListener);

            if (mediaType.equals("video"))
                attachVideoSurface();
            // Seeking before prepare records the start position; resumePosition is 0 on a first
            // play and the saved position after releasePlayer.
            player.seekTo(resumePosition);
            player.setPlayWhenReady(true);
            // One-element arrays, so the loop builds a single source and the
            // ConcatenatingMediaSource branch is taken only for longer arrays.
            Uri[] uris = {mediaUri};
            String[] extensions = {null};
            // Any URI whose text contains ".m3u8" goes to the HLS branch, which uses its own
            // bandwidth meter and data source factory and wraps the stream in a LoopingMediaSource
            // so it repeats. Other URIs are prepared with both flags false, asking ExoPlayer not
            // to reset position or state, so the earlier seek is kept.
            if (!mediaUri.toString().contains(".m3u8")) {
                MediaSource[] mediaSources = new MediaSource[uris.length];
                for (int i = 0; i < uris.length; i++) {
                    mediaSources[i] = buildMediaSource(uris[i], extensions[i]);
                }
                MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
                player.prepare(mediaSource, false, false);
            } else {
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                final DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(AppState.getInstance().mainActivity, Util.getUserAgent(AppState.getInstance().mainActivity.getApplicationContext(), "exoplayer2example"), bandwidthMeter);
                MediaSource videoSource = new HlsMediaSource(mediaUri, mediaDataSourceFactory, 1, null, null);
                MediaSource loopingSource = new LoopingMediaSource(videoSource);
                player.prepare(loopingSource);
            }
            // Audio always counts as playing. For video, playback is forced on, then turned off
            // again if pendingResume is set; for example after releasePlayer on a video paused at
            // 42 s, the new player seeks to 42000 ms and stays paused.
            if (mediaType.equals("audio"))
                playing = true;
            else {
                if (!playing) {
                    player.setPlayWhenReady(true);
                    playing = true;
                }
                if (pendingResume) {
                    player.setPlayWhenReady(false);
                    playing = false;
                }
            }
            // The media session is rebuilt for every new player, and playbackStateBuilder, which
            // onPlayerStateChanged uses on READY, only exists after this call.
            initMediaSession();
            updatePlayButton();
            Log.e(TAG, "player initialized");
            showControls();
        }
    }

    /**
     * Sends video frames to the bound surfaceView and size changes to onVideoSizeChanged;
     * bindSurface has to have supplied the surface first.
     */
    private void attachVideoSurface() {
        if (player == null)
            return;
        if (player != null) {
            player.setVideoSurfaceView(surfaceView);
            player.setVideoListener(this);
        }
    }

    private static void setResizeMode(AspectRatioFrameLayout layout, int resizeMode) {
        layout.setResizeMode(resizeMode);
    }

    /**
     * Requires a player; called by the play button, by both media session callbacks and by focus
     * loss. updatePlayButton then starts or stops the progress loop to match the new state.
     */
    public void togglePlayback() {
        if (playing) {
            player.setPlayWhenReady(false);
            playing = false;
        }

        else {
            player.setPlayWhenReady(true);
            playing = true;
        }

        updatePlayButton();
    }

    /**
     * A no-op until both a player and a bound play button exist. It only ever shows loadingView;
     * onPlayerStateChanged hides it on READY.
     */
    public void updatePlayButton() {
        if (player == null || playButton == null)
            return;
        if (player.getPlaybackState() == ExoPlayer.STATE_BUFFERING)
            loadingView.setVisibility(View.VISIBLE);
        try {
            // While playing, another post of progressUpdater is queued; the paused branch calls
            // removeCallbacks, which clears every pending post of that runnable.
            if (playing) {
                playButton.setText("\ueab4");
                controllerLayout.postDelayed(progressUpdater, 500);
                Log.e(TAG, "pause");
            } else {
                playButton.setText("\ueab9");
                controllerLayout.removeCallbacks(progressUpdater);
                Log.e(TAG, "play");
            }
        } catch (Exception e) {

        }
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    public int getScreenId() {
        return screenId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public int getComponentId() {
        return componentId;
    }

    /**
     * Changes only the flag; the player's playWhenReady is left untouched.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * The heading is also used as the notification title, so it is stored even when no heading
     * view is bound yet.
     */
    public void setHeading(String heading) {
        this.heading = heading;
        if (headingView != null)
            headingView.setText(this.heading);
    }

    /**
     * Full stop, as opposed to releasePlayer: focus is abandoned, the UI is reset to the start,
     * the audio notification is cancelled, artwork is cleared so the next notification reloads it,
     * and resumePosition goes to 0 so the next initPlayer starts from the beginning. Any exception
     * ends the remaining steps and is only printed.
     */
    public void release() {
        try{
            if (audioManager != null)
                audioManager.abandonAudioFocus(this);
            if (player != null) {
                playing = false;
            }
            if (player != null) {
                playButton.setText("\ueab9");
                controllerLayout.removeCallbacks(progressUpdater);
                playing = false;
                player.seekTo(0);
                artwork = null;
            }
            if (mediaType.equals("audio")) {
                cancelNotification();
            }
            if (coverView != null)
                coverView.setVisibility(View.VISIBLE);
            if (loadingView.getVisibility() == View.VISIBLE)
                loadingView.setVisibility(View.GONE);
            resumePosition = 0;
            player.release();
            player = null;
            startTimeView.setText("00:00");
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Stops the progress updates on the bound controls, for a screen that goes away while
     * playback goes on.
     */
    public void detachViews() {
        if (controllerLayout != null)
            controllerLayout.removeCallbacks(progressUpdater);
    }

    public void setPendingResume(boolean state) {
        pendingResume = state;
    }

    public boolean isPendingResume() {
        return pendingResume;
    }

    /**
     * Audio shows every control and restarts the progress loop without ever hiding them again.
     * Video marks the controls visible and queues hideControls 5 s later on surfaceView; each call
     * queues another hide. Views that were never bound raise exceptions that the catch only
     * prints.
     */
    public void showControls() {
        try {
            if (mediaType.equals("audio")) {
                Log.e(TAG, " show controllers ");
                playButton.setVisibility(View.VISIBLE);
                totalTimeView.setVisibility(View.VISIBLE);
                startTimeView.setVisibility(View.VISIBLE);
                if (topView != null)
                    topView.setVisibility(View.VISIBLE);
                if (bottomView != null)
                    bottomView.setVisibility(View.VISIBLE);
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
                if (headingView != null)
                    headingView.setVisibility(View.VISIBLE);
                controllerLayout.postDelayed(progressUpdater, 500);
            } else {
                controlsVisible = true;
                playButton.setVisibility(View.VISIBLE);
                if (viewMode == 2) {
                    totalTimeView.setVisibility(View.VISIBLE);
                    startTimeView.setVisibility(View.VISIBLE);
                }
                if (topView != null)
                    topView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                surfaceContainer.setVisibility(View.VISIBLE);
                if (headingView != null)
                    headingView.setVisibility(View.VISIBLE);
                surfaceView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideControls();
                    }
                }, 5000);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only for video and only while controlsVisible is set, so a delayed hide that arrives
     * after the controls are already hidden changes nothing.
     */
    public void hideControls() {
        if (isControlsVisible() && mediaType.equals("video")) {
            controlsVisible = false;
            playButton.setVisibility(View.GONE);
            totalTimeView.setVisibility(View.GONE);
            startTimeView.setVisibility(View.GONE);
            if (topView != null)
                topView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            surfaceContainer.setVisibility(View.GONE);
            if (headingView != null)
                headingView.setVisibility(View.GONE);
        }
    }

    /**
     * fromYoutube is ignored. initPlayer reads mediaUri.toString(), so this has to be called
     * before it.
     */
    public void setMediaUri(Uri mediaUri, boolean fromYoutube) {
        this.mediaUri = mediaUri;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (aspectRatioLayout != null) {
            float aspectRatio;
            if (height == 0)
                aspectRatio = 1;
            else
                aspectRatio = (width * pixelWidthHeightRatio) / height;
            aspectRatioLayout.setAspectRatio(aspectRatio);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        try {
            String text = "playWhenReady = " + playWhenReady + ", playBackState = ";
            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                    text += "preparing";
                    if (loadingView.getVisibility() == View.GONE)
                        loadingView.setVisibility(View.VISIBLE);
                    break;

                // Audio fully releases the player, while video rewinds to 0, pauses and shows its
                // controls. After either, if an AudioActivity instance exists and playback had
                // been requested, it moves on to the next track.
                case ExoPlayer.STATE_ENDED:
                    text += "ended";
                    controllerLayout.removeCallbacks(progressUpdater);
                    if (mediaType.equals("audio")) {
                        release();
                    } else {
                        playButton.setText("\ueab9");
                        player.setPlayWhenReady(false);
                        playing = false;
                        player.seekTo(0);
                        showControls();
                    }
                    if (AudioActivity.getInstance()!=null && playWhenReady)
                        AudioActivity.getInstance().advanceTrack();
                    break;

                case ExoPlayer.STATE_IDLE:
                    text += "idle";
                    controllerLayout.removeCallbacks(progressUpdater);
                    break;

                case ExoPlayer.STATE_READY:
                    text += "ready";
                    if (loadingView.getVisibility() == View.VISIBLE)
                        loadingView.setVisibility(View.GONE);
                    if (mediaType.equals("audio")) {
                        showNotification();
                        mediaSession.setPlaybackState(playbackStateBuilder.build());
                    }
                    break;

                default:
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void hideOverlay() {
        if (overlayView != null)
            overlayView.setVisibility(View.GONE);
    }

    public void setCoverView(View view) {
        coverView = view;
    }

    public ExoMediaPlayer getPlayer() {
        return player;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            Log.e(TAG, "loss");
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            Log.e(TAG, "focus gain");
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            Log.e(TAG, "focus loss");
            if (playing) {
                togglePlayback();
                setPendingResume(true);
                hasAudioFocus = false;
            }
        }
    }

    public void setResumePosition(long position) {
        resumePosition = position;
    }

    /**
     * Refreshes the current screen only while the current fragment is an AppSettings.
     */
    public void refreshUi() {
        if (AppState.getInstance().currentFragment instanceof AppSettings) {
            AppState.getInstance().screenController.currentScreen.updateView();
        }
    }

    /**
     * Static so it can be created without a controller; media button intents are handed to
     * MediaButtonReceiver with the shared session, which dispatches the key to that session's
     * callback.
     */
    public static class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MediaButtonReceiver.handleIntent(mediaSession, intent);
        }
    }

    private PlaybackStateCompat.Builder playbackStateBuilder;

    /**
     * Releasing the previous static session first leaves only one session active. The advertised
     * actions cover play/pause, play, pause and skip-to-previous, and a null button receiver
     * leaves media buttons to reach the session through MediaReceiver.
     */
    private void initMediaSession() {
        if (mediaSession != null)
            mediaSession.release();
        mediaSession = new MediaSessionCompat(context, TAG);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mediaSession.setMediaButtonReceiver((PendingIntent) null);

        playbackStateBuilder = new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE);

        mediaSession.setPlaybackState(playbackStateBuilder.build());

        mediaSession.setCallback(new MediaSessionCallback());
        mediaSession.setActive(true);
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * onPlay and onPause both call togglePlayback, so each flips the current state rather than
     * forcing one; skip-to-previous is advertised but does nothing.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onSkipToPrevious() {

        }

        @Override
        public void onPlay() {
            togglePlayback();
        }

        @Override
        public void onPause() {
            togglePlayback();
        }
    }

    public String getHeading() {
        return heading;
    }

    /**
     * First ensures artwork, then binds KilledNotificationService and builds the notification once
     * connected, so the notification appears after this method returns. If artwork is still
     * loading, a default image is used and ArtworkLoadTask later calls onBitmapLoaded, which calls
     * back here with artwork set, so the load step is skipped on that second pass.
     */
    public void showNotification() {
        if (artwork == null) {
            if (!this.mediaUri.toString().contains("soundcloud.com")) {
                Cursor cursor = null;
                try {
                    // Looks up the component row for this screen and component: column 0 is the
                    // image URL and column 1 the downloaded flag.
                    String [] projection = { "image_url", "is_media_downloaded"};
                    String selection = "screen_id = ? AND component_id = ?";
                    String[] selectArgs = {this.screenId + "", this.componentId + ""};
                    cursor = context.getContentResolver().query(
                            Contract.Component.contentUri,
                            projection,
                            selection,
                            selectArgs,
                            null
                    );
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String imageUrl = cursor.getString(0);
                            String imagePath = AppUtils.getLocalFilePath(imageUrl);
                            boolean downloaded = (cursor.getInt(1) == 1);
                            // The local copy is used only when the file exists and the flag equals
                            // 1; otherwise the default art is shown now and the remote image is
                            // fetched in the background.
                            if (new File(imagePath).exists() && downloaded) {
                                artwork = BitmapFactory.decodeFile(imagePath);
                            } else {
                                artwork = BitmapFactory.decodeResource(AppState.getInstance().mainActivity.getResources(), R.drawable.default_album_art);
                                new ArtworkLoadTask(this, screenId, componentId).execute(new URL(cursor.getString(0)));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            } else if (mediaUri.toString().contains("soundcloud") && !mediaUri.toString().contains(".mp3")) {
                try {
                    artwork = BitmapFactory.decodeResource(AppState.getInstance().mainActivity.getResources(), R.drawable.default_album_art);
                    new ArtworkLoadTask(this, screenId, componentId).execute(new URL(soundcloudUrl));
                } catch (Exception e) {}
            }
        }

        // A new connection object is created on every call; the whole notification is built inside
        // onServiceConnected, and the connection unbinds itself once it has posted.
        ServiceConnection mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder iblock) {
                ((KilledNotificationService.LocalBinder) iblock).service.startService(new Intent(AppState.getInstance().context, KilledNotificationService.class));
                notificationManager = (NotificationManager) AppState.getInstance().mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (getHeading() != null)
                    notificationTitle = getHeading();
                Intent notificationIntent = new Intent(AppState.getInstance().context, MainActivity.class);
                // Outside the wizard package, the tap intent carries extras that include this
                // screenId.
                if (!AppState.getInstance().mainActivity.getPackageName().equalsIgnoreCase(context.getString(R.string.wizard_package_name))) {
                    notificationIntent.putExtra("ACTION_TAG", "1");
                    notificationIntent.putExtra("ACTION_DATA", "" + screenId);
                }
                // With SINGLE_TOP an existing MainActivity at the top of the stack receives the
                // intent through onNewIntent instead of a new instance being created.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Extras do not count toward matching, so an existing matching PendingIntent is
                // updated with the new extras.
                PendingIntent intent = PendingIntent.getActivity(AppState.getInstance().mainActivity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Broadcast on the action package name plus ".ACTION_PLAY" with request code 100;
                // only the pre-Lollipop layout attaches it, to its play button.
                Intent buttonIntent = new Intent(AppState.getInstance().mainActivity.getPackageName() + ".ACTION_PLAY");
                PendingIntent playIntent = PendingIntent.getBroadcast(AppState.getInstance().context, 100, buttonIntent, 0);
                Notification notification;
                // Three builds by API level: before Lollipop a custom RemoteViews layout, from
                // Lollipop until O a MediaStyle notification, and from O the same style on a
                // notification channel created first.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    notification = new Notification(R.drawable.audio_noti, null, System.currentTimeMillis());
                    notificationViews = new RemoteViews(AppState.getInstance().mainActivity.getPackageName(), R.layout.small_notification_layout);
                    notificationViews.setTextViewText(R.id.audio_player_heading, notificationTitle);
                    if (AppState.getInstance().mainActivity.getPackageName().equalsIgnoreCase(context.getString(R.string.wizard_package_name)))
                        notificationViews.setTextViewText(R.id.audio_player_subheading, context.getString(R.string.wizard_name));
                    else
                        notificationViews.setTextViewText(R.id.audio_player_subheading, context.getResources().getString(R.string.GRADLE_APP_NAME));

                    // The background is a solid square in the toolbar colour from
                    // createColorBitmap.
                    Bitmap bitmap = createColorBitmap();
                    notificationViews.setImageViewBitmap(R.id.audio_player_background, bitmap);
                    // While playing, FLAG_NO_CLEAR keeps the notification from being cleared and
                    // audio focus is requested again; when paused, FLAG_AUTO_CANCEL lets a tap
                    // dismiss it.
                    if (isPlaying()) {
                        notificationViews.setImageViewResource(R.id.audio_status_button, R.drawable.notification_pause);
                        notificationViews.setTextViewText(R.id.audio_status_heading, "Pause");
                        notification.flags |= Notification.FLAG_NO_CLEAR;
                        audioManager.requestAudioFocus(CommonMediaController.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    } else {
                        notificationViews.setImageViewResource(R.id.audio_status_button, R.drawable.ic_play_arrow_white);
                        notificationViews.setTextViewText(R.id.audio_status_heading, "Play");
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    }
                    notification.contentView = notificationViews;
                    notification.contentIntent = intent;
                    notification.priority = Notification.PRIORITY_HIGH;
                    notificationViews.setOnClickPendingIntent(R.id.audio_press_play, playIntent);
                    // Every path posts with KilledNotificationService.notificationId, so each call
                    // replaces the same notification instead of adding another.
                    notificationManager.notify(KilledNotificationService.notificationId, notification);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // The "audio" channel id has no effect below O. The only action sits at index
                    // 0, which the compact view shows; its pending intent is a media-button
                    // broadcast that MediaReceiver forwards to the session, where it ends in
                    // togglePlayback.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(AppState.getInstance().context, "audio");
                    builder.setSmallIcon(R.drawable.audio_noti);
                    builder.setContentIntent(intent);
                    builder.setLargeIcon(artwork);
                    builder.setContentTitle((CharSequence) notificationTitle);
                    builder.setContentText(notificationTitle);
                    builder.setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                    if (isPlaying()) {
                        builder.addAction(new NotificationCompat.Action(R.drawable.notification_pause, "pause",
                                MediaButtonReceiver.buildMediaButtonPendingIntent(AppState.getInstance().context,
                                        PlaybackStateCompat.ACTION_PLAY_PAUSE)));
                        audioManager.requestAudioFocus(CommonMediaController.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    } else {
                        builder.addAction(new NotificationCompat.Action(R.drawable.ic_play_arrow_white, "play",
                                MediaButtonReceiver.buildMediaButtonPendingIntent(AppState.getInstance().context,
                                        PlaybackStateCompat.ACTION_PLAY_PAUSE)));
                    }
                    // The session token links the notification to the media session, so
                    // initMediaSession must have run, which happens in initPlayer.
                    builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                            .setMediaSession(mediaSession.getSessionToken())
                            .setShowActionsInCompactView(new int[]{0}));

                    notification = builder.build();
                    notificationManager.notify(KilledNotificationService.notificationId, notification);
                } else {
                    // The channel id is the app name followed by " Audio" in the wizard package,
                    // or by "Audio" with no space otherwise. Creating a channel that already
                    // exists with the same id does not add a second one, and IMPORTANCE_LOW posts
                    // it without sound.
                    String NOTIFICATION_CHANNEL_ID;

                    if (AppState.getInstance().mainActivity.getPackageName().equalsIgnoreCase(context.getString(R.string.wizard_package_name)))
                        NOTIFICATION_CHANNEL_ID = context.getString(R.string.wizard_name) + " Audio";
                    else
                        NOTIFICATION_CHANNEL_ID = context.getResources().getString(R.string.GRADLE_APP_NAME) + "Audio";
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Audio", NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.setLightColor(Color.BLUE);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(notificationChannel);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(AppState.getInstance().context, NOTIFICATION_CHANNEL_ID);
                    builder.setSmallIcon(R.drawable.audio_noti);
                    builder.setContentIntent(intent);
                    builder.setLargeIcon(artwork);
                    builder.setContentTitle((CharSequence) notificationTitle);
                    builder.setContentText(notificationTitle);
                    builder.setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                    if (isPlaying()) {
                        builder.addAction(new NotificationCompat.Action(R.drawable.notification_pause, "pause",
                                MediaButtonReceiver.buildMediaButtonPendingIntent(AppState.getInstance().context,
                                        PlaybackStateCompat.ACTION_PLAY_PAUSE)));
                        audioManager.requestAudioFocus(CommonMediaController.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    } else {
                        builder.addAction(new NotificationCompat.Action(R.drawable.ic_play_arrow_white, "play",
                                MediaButtonReceiver.buildMediaButtonPendingIntent(AppState.getInstance().context,
                                        PlaybackStateCompat.ACTION_PLAY_PAUSE)));
                    }
                    builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                            .setMediaSession(mediaSession.getSessionToken())
                            .setShowActionsInCompactView(new int[]{0}));

                    notification = builder.build();
                    notificationManager.notify(KilledNotificationService.notificationId, notification);
                }
                // Set only once a notification is posted. Unbinding does not stop the service,
                // because it was also started with startService above.
                notificationShown = true;
                AppState.getInstance().context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Disconnection is only logged.
                Log.d("", "");
            }
        };
        AppState.getInstance().context.bindService(new Intent(AppState.getInstance().mainActivity, KilledNotificationService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean notificationShown = false;
    /**
     * Makes a 150 dp square, rounded to whole pixels; at density 2.0 that is 150 × 2 + 0.5 =
     * 300.5, which gives 300 px, and it is filled with the primary toolbar colour.
     */
    private Bitmap createColorBitmap() {
        float dp = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (150 * dp + 0.5f);

        Bitmap bitmap = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        canvas.drawRect(0F, 0F, (float) pixels, (float) pixels, paint);

        return bitmap;
    }

    /**
     * cancelAll removes every notification this app has posted, not just the audio one. Nothing
     * happens until a notification has been built and notificationManager set.
     */
    public void cancelNotification() {
        if (notificationManager != null){
            notificationManager.cancelAll();
            notificationShown = false;
        }
    }

    /**
     * Soft release for a later resume: the session is deactivated, the current position is saved
     * to resumePosition, and pendingResume records whether playback was paused, while the playing
     * flag is kept. Any exception, such as a null audioManager, is only printed.
     */
    public void releasePlayer() {
        try {
            audioManager.abandonAudioFocus(this);
            if (player != null) {
                mediaSession.setActive(false);
                resumePosition = player.getCurrentPosition();
                player.release();
                player = null;
                rendererListener = null;
                if (!playing)
                    pendingResume = true;
                else
                    pendingResume = false;
            }
            if (mediaType.equals("audio"))
                cancelNotification();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After release or an error the player is null, so a tap rebuilds it; otherwise it toggles
     * playback and, for audio, reposts the notification so its button icon matches.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (player == null) {
                initPlayer();
            } else {
                togglePlayback();
                if (mediaType.equals("audio")) {
                    showNotification();
                }
            }
        }
    };

    /*seek bar listener for exoplayer's progress bar*/
    private CircularSeekBar.SeekListener circularSeekListener = new CircularSeekBar.SeekListener() {
        @Override
        public void seekTouchEvent(CircularSeekBar seekBar, int value, boolean fromUser) {
            if (fromUser && player != null) {
                long totalDuration = player.getDuration();
                long currentPosition = (int) ((totalDuration * value) / 1000);
                player.seekTo(currentPosition);

                if (startTimeView != null)
                    startTimeView.setText(formatTime(currentPosition));
            }
        }

        @Override
        public void seekTouchStart(CircularSeekBar seekBar) {
            controllerLayout.removeCallbacks(progressUpdater);
        }

        @Override
        public void seekTouchStop(CircularSeekBar seekBar) {
            controllerLayout.postDelayed(progressUpdater, 500);
        }
    };

    private boolean seekingFlag = false;

    /*seek bar listener for exoplayer's progress bar*/
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && player != null) {
                long totalDuration = player.getDuration();
                long currentPosition = (int) ((totalDuration * progress) / 1000);
                player.seekTo(currentPosition);

                if (startTimeView != null)
                    startTimeView.setText(formatTime(currentPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            controllerLayout.removeCallbacks(progressUpdater);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            controllerLayout.postDelayed(progressUpdater, 500);
        }
    };

    /**
     * Reposts itself every 500 ms even when no player exists, so only removeCallbacks stops it.
     * The first time the duration is known while the total label still reads "--:--", it stores
     * the formatted duration in the component row's audio_duration column and shows it; replacing
     * the label stops that from repeating.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                long currentTime = player.getCurrentPosition();
                long totalDuration = player.getDuration();
                if (totalDuration > 0 && totalTimeView != null
                        && totalTimeView.getText().toString().equalsIgnoreCase("--:--")) {
                    try{
                        ContentValues values = new ContentValues();
                        values.put("audio_duration", formatTime(totalDuration));
                        int x = AppState.getInstance().mainActivity.getContentResolver().update(
                                Contract.Component.contentUri, values, "screen_id = ? AND component_id = ?",
                                new String[]{screenId + "", componentId + ""});
                        Log.e("UPDATED", "updated: " + x);
                    }catch (Exception e) {}
                    totalTimeView.setText(formatTime(totalDuration));
                }



                // Progress is position × 1000 / duration; 90000 ms of 360000 ms gives 250.
                // Secondary progress applies the same scaling to the buffered position.
                if (progressBar != null) {
                    if (totalDuration > 0) {
                        long computedCurrentTime = (currentTime * 1000) / totalDuration;
                        progressBar.setProgress((int) computedCurrentTime);
                    }

                    long computedBufferedPos = player.getBufferedPosition();
                    progressBar.setSecondaryProgress((int) ((computedBufferedPos * 1000) / totalDuration));
                } else if(seekBar != null && totalDuration > 0) {
                    long computedCurrentTime = (currentTime * 1000) / totalDuration;
                    seekBar.setProgress((int) computedCurrentTime);
                }
                if (startTimeView != null)
                    startTimeView.setText(formatTime(currentTime));
            }

            controllerLayout.postDelayed(this, 500);
        }
    };

    /**
     * Binds the video views; resize mode 1 is applied only when an aspect ratio layout is given.
     * Tapping the error view retries initPlayer only after a network error (errorType 1) and only
     * once a connection is available; otherwise it shows the retry message again.
     */
    public void bindSurface(int viewMode, FrameLayout surfaceContainer, FrameLayout errorContainer, SurfaceView videoSurfaceView, View overlayView, AspectRatioFrameLayout aspectRatioLayout, TextView topView, TextView bottomView) {
        this.surfaceContainer = surfaceContainer;
        this.errorContainer = errorContainer;
        errorView = errorContainer.findViewById(R.id.error_msg);
        this.surfaceView = videoSurfaceView;
        this.overlayView = overlayView;
        this.aspectRatioLayout = aspectRatioLayout;
        this.topView = topView;
        this.bottomView = bottomView;
        this.viewMode = viewMode;
        if (this.aspectRatioLayout != null)
            setResizeMode(aspectRatioLayout, 1);
        this.errorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorType == 4) {}
                else if (errorType == 1) {
                    if (AppUtils.isNetworkConnected(context)) {
                        CommonMediaController.this.errorContainer.setVisibility(View.GONE);
                        initPlayer();
                    }else {
                        CommonMediaController.this.errorContainer.setVisibility(View.VISIBLE);
                        errorView.setText("Internet is not Available\n\nTap to retry");
                    }
                }
            }
        });
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    public String getMediaType() {
        return mediaType;
    }

    /**
     * -1 until the first error; onPlayerError sets 0 for content or response-code failures and 1
     * for other network failures, and the error view's tap handler reads it.
     */
    private int errorType = -1;

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "" + error.type);
        loadingView.setVisibility(View.GONE);
        playButton.setText("\ueab9");
        releasePlayer();

        if (error.getCause() instanceof HttpDataSource.InvalidContentTypeException || error.getCause() instanceof ExoPlaybackException) {
            errorType = 0;
            Toast.makeText(AppState.getInstance().mainActivity, "Url content is Invalid", Toast.LENGTH_SHORT).show();
        }else if (error.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
            errorType = 0;
            Toast.makeText(AppState.getInstance().mainActivity, "Could not fetch url", Toast.LENGTH_SHORT).show();
        }else if (error.getCause() instanceof HttpDataSource.HttpDataSourceException) {
            errorType = 1;
            if (mediaType.equals("audio")) {
                Toast.makeText(AppState.getInstance().context, "Internet Not Available", Toast.LENGTH_SHORT).show();
            }else {
                errorContainer.setVisibility(View.VISIBLE);
                errorView.setText("Internet Not Available \n\n Tap To Try Again!!");

            }
        }
    }


    /**
     * Emptying timeBuilder is needed because the formatter appends. For example, 3725000 ms gives
     * 1 h, 2 min and 5 s, so "1:02:05", and 65000 ms gives "01:05".
     */
    private String formatTime(long ms) {
        long seconds = (ms / 1000) % 60;
        long minutes = ((ms / (1000 * 60)) % 60);
        long hours = (ms / (1000 * 60 * 60));
        timeBuilder.setLength(0);
        return hours > 0 ? timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : timeFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * The application builds the factory and receives the shared bandwidth meter only when the
     * flag is true.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return ((FrameworkApplication) AppState.getInstance().mainActivity.getApplication()).createDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * The type is inferred from the override extension if one is given, otherwise from the URI's
     * last path segment. Only TYPE_OTHER builds a progressive extractor source; any other inferred
     * type throws IllegalStateException out of initPlayer, which does not catch it.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
                : uri.getLastPathSegment());
        switch (type) {

            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), handler, rendererListener);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Setting "--:--" makes progressUpdater fill in and store the real duration on its next run.
     */
    public void setTotalTimeText(String total) {
        totalTimeView.setText(total);
    }

    /**
     * Requires a player; before preparation the duration may not be known.
     */
    public void updateTotalDuration() {
        totalTimeView.setText(formatTime(player.getDuration()));
    }

    public long getResumePosition() {
        return resumePosition;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public void onBitmapLoaded(Bitmap artwork, String url, String subtitle) {
        this.artwork = artwork;
        if ((url+subtitle).equalsIgnoreCase(url+subtitle))
            if (mediaType.equalsIgnoreCase("audio"))
                showNotification();
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkPending(boolean artworkPending) {
        this.artworkPending = artworkPending;
    }

    public boolean isArtworkPending() {
        return this.artworkPending;
    }

    public void setSoundcloudUrl(String soundcloudUrl) {
        this.soundcloudUrl = soundcloudUrl;
    }

}
