/*
 * Drives a SimpleExoPlayer supplied through setPlayer and keeps on-screen controls in step with
 * it: a play button, elapsed and total time labels, a per-mille seek bar, and buffering and error
 * overlays. Views arrive in two calls: attachViews for the control strip and setupViews for the
 * overlays. attachViews needs the player already set because it registers this object as the
 * player's listener. A self-rescheduling runnable posted on the controls layout refreshes times
 * and progress every 500 ms until removed. Player events toggle the buffering view, stop or rewind
 * at the end, and map network errors to a toast or a retry overlay.
 */
package com.dortevel.master.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;
import com.dortevel.master.global.FrameworkApplication;

import java.util.Formatter;
import java.util.Locale;

public class VideoPlayerController implements AudioManager.OnAudioFocusChangeListener, ExoPlayer.EventListener {

    private static final String TAG = "k";

    private SimpleExoPlayer player;
    /**
     * Stays -1 until an error; onPlayerError sets 0 for an invalid content type or response code
     * and 1 for other HTTP source failures, and only 1 lets the error overlay retry.
     */
    private int errorState = -1;
    private FrameLayout bufferingView;
    private View coverView;
    private TextView playButton;
    TextView startTimeView;
    TextView endTimeView;
    private ProgressBar progressBar;
    private AspectRatioFrameLayout aspectRatioLayout;
    private SurfaceView surfaceView;
    public View placeholderView;
    private boolean controlsVisible = false;
    AudioManager audioManager;
    private boolean resumePending = false;
    /**
     * Local copy of the player's play flag; togglePlayPause, release and the end-of-media branch
     * update both, while setPlayWhenReady changes only this copy.
     */
    private boolean playWhenReady = true;
    private Bitmap thumbnail;
    private TextView optionalControl, bottomControl;
    private String subtitle = "";
    TextView errorMessage;
    private boolean initialized = false;
    /**
     * Milliseconds saved by saveAndRelease; release zeroes it and setResumePosition overwrites it.
     */
    public long resumePosition = 0;
    private boolean focusLost = false;
    public boolean autoPlayEnabled = false;
    private boolean inlineMode = false;
    Handler handler;
    /**
     * Display mode from setupViews; for video, showControls shows the time labels only when it is
     * 2.
     */
    private int layoutMode;
    /**
     * Shared by every instance; createDataSourceFactory hands it on when asked to measure
     * bandwidth.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private DataSource.Factory dataSourceFactory;
    private MediaEventListener playerSession;
    private final Context context;

    RelativeLayout controlsLayout;
    private TextView headingText;
    FrameLayout overlayLayout, errorLayout;
    String mediaType;

    /**
     * Needs AppState's mainActivity to be set, since the data source factory comes from its
     * Application; the Formatter writes into formatBuilder, which formatTime clears before each
     * use.
     */
    public VideoPlayerController(Context context) {
        this.context = context;

        dataSourceFactory = createDataSourceFactory(true);
        handler = new Handler();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());


    }



    public void attachViews(RelativeLayout controlsLayout, FrameLayout bufferingView, ProgressBar seekBar,String mediaType) {

        // Stops the updater queued on the previous layout before swapping, otherwise that layout
        // would keep reposting it.
        if (this.controlsLayout != null)
            this.controlsLayout.removeCallbacks(progressUpdater);

        this.controlsLayout = controlsLayout;
        this.headingText = (TextView) this.controlsLayout.findViewById(R.id.heading);
        this.bufferingView = bufferingView;
        this.progressBar = seekBar;
        this.mediaType = mediaType;

        playButton = (TextView) this.controlsLayout.findViewById(R.id.playButton);
        startTimeView = (TextView) this.controlsLayout.findViewById(R.id.start_duration);
        endTimeView = (TextView) this.controlsLayout.findViewById(R.id.total_duration);

        // Requires setPlayer first; with no player this throws before any click or seek listener
        // is wired.
        player.addListener(this);

        if (playButton != null) {
            playButton.requestFocus();
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("sam", "sam");
                    if (player != null) {
                        togglePlayPause();
                    }
                }
            });
        } else {
            Log.e(TAG, "pause button is null");
        }

        // The bar must be a SeekBar for this cast, and its 0 to 1000 range is the per-mille scale
        // that seekListener and progressUpdater assume.
        if (seekBar != null) {
            ((SeekBar) this.progressBar).setOnSeekBarChangeListener(seekListener);
            this.progressBar.setMax(1000);
        }

    }

    private static void setResizeMode(AspectRatioFrameLayout view, int resizeMode) {
        view.setResizeMode(resizeMode);
    }

    /**
     * Flips the player and the local flag together to keep them in step, then redraws the button,
     * which also starts or stops the updater.
     */
    public void togglePlayPause() {
        if (playWhenReady) {
            player.setPlayWhenReady(false);
            playWhenReady = false;
        } else {
            player.setPlayWhenReady(true);
            playWhenReady = true;
        }
        refreshPlayButton();
    }

    /**
     * Shows the buffering view when buffering but never hides it, leaving that to
     * onPlayerStateChanged. While playing it queues progressUpdater after 500 ms, and while paused
     * it removes it.
     */
    public void refreshPlayButton() {
        if (player != null && playButton != null) {
            if (player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                bufferingView.setVisibility(View.VISIBLE);
            }
            try {
                if (playWhenReady) {
                    playButton.setText("\ueab4");
                    controlsLayout.postDelayed(progressUpdater, 500);
                    Log.e(TAG, "pause");
                } else {
                    playButton.setText("\ueab9");
                    controlsLayout.removeCallbacks(progressUpdater);
                    Log.e(TAG, "play");
                }
            } catch (Exception e) {
            }
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Unlike saveAndRelease, this rewinds and zeroes resumePosition so the next playback starts at
     * the beginning, and it resets the labels and bars. All steps share one try block, so the
     * first failing step skips the rest.
     */
    public void release() {
        try {
            if (audioManager != null)
                audioManager.abandonAudioFocus(this);
            if (player != null) {
                playWhenReady = false;
            }
            if (player != null) {
                playButton.setText("\ueab9");
                controlsLayout.removeCallbacks(progressUpdater);
                playWhenReady = false;
                player.seekTo(0);
                thumbnail = null;
            }
            if (coverView != null)
                coverView.setVisibility(View.VISIBLE);
            if (bufferingView.getVisibility() == View.VISIBLE) {
                bufferingView.setVisibility(View.GONE);
            }
            resumePosition = 0;
            player.release();
            player = null;


            startTimeView.setText("00:00");


            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);

       }catch (Exception e){
e.printStackTrace();
        }
    }

    public void setResumePending(boolean state) {
        resumePending = state;
    }

    /**
     * For audio every control is shown and controlsVisible is left unchanged, so hideControls,
     * which acts only for video, does not hide them. For video the controls are marked visible,
     * the time labels appear only in layout mode 2, and the button is redrawn, which can queue
     * progressUpdater again.
     */
    public void showControls() {
        try {
            if (mediaType.equals("audio")) {
                Log.e(TAG, " show controllers ");
                playButton.setVisibility(View.VISIBLE);
                endTimeView.setVisibility(View.VISIBLE);
                startTimeView.setVisibility(View.VISIBLE);


                if (optionalControl != null) {
                    optionalControl.setVisibility(View.VISIBLE);
                }
                if (bottomControl != null) {
                    bottomControl.setVisibility(View.VISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (headingText != null) {
                    headingText.setVisibility(View.VISIBLE);
                }

                controlsLayout.postDelayed(progressUpdater, 500);
            } else {
                controlsVisible = true;
                playButton.setVisibility(View.VISIBLE);
                if (layoutMode == 2) {
                    endTimeView.setVisibility(View.VISIBLE);
                    startTimeView.setVisibility(View.VISIBLE);
                }

                if (optionalControl != null) {
                    optionalControl.setVisibility(View.VISIBLE);
                }

                bottomControl.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                overlayLayout.setVisibility(View.VISIBLE);
                if (headingText != null) {
                    headingText.setVisibility(View.VISIBLE);
                }

                controlsLayout.postDelayed(progressUpdater, 500);
                refreshPlayButton();

            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void hideControls() {
        if (isControlsVisible() && mediaType.equals("video")) {
            controlsVisible = false;
            playButton.setVisibility(View.GONE);
            endTimeView.setVisibility(View.GONE);
            startTimeView.setVisibility(View.GONE);
            if (optionalControl != null) {
                optionalControl.setVisibility(View.GONE);
            }
            bottomControl.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);
            overlayLayout.setVisibility(View.GONE);
            if (headingText != null) {
                headingText.setVisibility(View.GONE);
            }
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
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG,error.type+"");
        saveAndRelease();
        // The two specific checks must come before HttpDataSourceException, since both are its
        // subclasses and would otherwise land in the network branch.
        if(error.getCause() instanceof HttpDataSource.InvalidContentTypeException){
            errorState = 0;
            Toast.makeText(AppState.getInstance().mainActivity,"Url content is Invalid",Toast.LENGTH_SHORT).show();
        }else if(error.getCause() instanceof HttpDataSource.InvalidResponseCodeException){
            errorState = 0;
            Toast.makeText(AppState.getInstance().mainActivity,"Could not fetch url",Toast.LENGTH_SHORT).show();
        }else if(error.getCause() instanceof HttpDataSource.HttpDataSourceException) {
            errorState = 1;



                // Audio gets only a toast; video shows the overlay, whose click handler acts only
                // for errorState 1.
                if (mediaType.equals("audio")){
                    Toast.makeText(AppState.getInstance().context,"Internet Not Available",Toast.LENGTH_SHORT).show();
                }else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorMessage.setText("Internet Not Available \n\n Tap To Try Again!!");
                }
        }
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        try {
            String stateString = "playWhenReady = " + playWhenReady + ", " + "playBackState = ";
            switch (playbackState) {
                case ExoPlayer.STATE_IDLE:
                    stateString += "idle";
                    controlsLayout.removeCallbacks(progressUpdater);
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    stateString += "preparing";
                    if (bufferingView.getVisibility() == View.GONE) {
                        bufferingView.setVisibility(View.VISIBLE);
                    }
                    break;
                case ExoPlayer.STATE_READY:
                    stateString += "ready";
                    if (bufferingView.getVisibility() == View.VISIBLE) {
                        bufferingView.setVisibility(View.GONE);
                    }

                    break;
                // Audio releases the player entirely; video rewinds, pauses and reveals the
                // controls so it can be played again.
                case ExoPlayer.STATE_ENDED:
                    stateString += "ended";
                    controlsLayout.removeCallbacks(progressUpdater);
                    if (mediaType.equals("audio")) {
                        release();
                    } else {
                        playButton.setText("\ueab9");
                        player.setPlayWhenReady(false);
                        this.playWhenReady = false;
                        player.seekTo(0);
                        showControls();
                    }

                    // Tests the parameter, not the field cleared just above, so the next track is
                    // requested when the player was set to play as the media ended.
                    if (AudioActivity.getInstance() != null) {
                        if (playWhenReady)
                            AudioActivity.getInstance().advanceTrack();
                    }

                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            Log.e(TAG, "loss");
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            Log.e(TAG, "focus gain");
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            Log.e(TAG, "focus loss");
            if (playWhenReady) {
                togglePlayPause();
                setResumePending(true);
                focusLost = false;
            }
        }
    }

    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    /**
     * Keeps the current position in resumePosition and sets resumePending to true when playback
     * was paused and false when it was playing.
     */
    public void saveAndRelease() {
        try {
            audioManager.abandonAudioFocus(this);
            if (player != null) {
                resumePosition = player.getCurrentPosition();
                player.release();
                player = null;
                playerSession = null;
                if (!playWhenReady) {
                    resumePending = true;
                } else {
                    resumePending = false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();

        }
    }

    /**
     * The controls are shown through runOnUiThread on the main activity, so when called off the UI
     * thread they appear after the view fields are stored.
     */
    public void setupViews(final int displayMode, FrameLayout overlayLayout, FrameLayout errorLayout, TextureView drawingView, View coverView, AspectRatioFrameLayout aspectRatioLayout, TextView optionalIcon, TextView bottomIcon) {

        this.overlayLayout = overlayLayout;
        this.errorLayout = errorLayout;
        this.errorMessage = (TextView) errorLayout.findViewById(R.id.error_msg);
        surfaceView = surfaceView;
        this.placeholderView = coverView;
        this.coverView = coverView;
        this.aspectRatioLayout = aspectRatioLayout;
        this.optionalControl = optionalIcon;
        this.bottomControl = bottomIcon;
        layoutMode = displayMode;
        AppState.getInstance().mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showControls();

            }
        });
        if (aspectRatioLayout != null) {
            setResizeMode(aspectRatioLayout, 1);
        }

        this.errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry only applies after a network failure
                if (errorState != 4 && errorState == 1) {
                    // When the network is back the overlay is only hidden; playback is not
                    // restarted here.
                    if (AppUtils.isNetworkConnected(context)) {
                        VideoPlayerController.this.errorLayout.setVisibility(View.GONE);
                    } else {
                        VideoPlayerController.this.errorLayout.setVisibility(View.VISIBLE);
                        errorMessage.setText("Internet is not Available\n\nTap to retry");
                    }
                }

            }
        });

    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
            // The fromUser check ignores the programmatic setProgress calls from progressUpdater,
            // which also fire this callback.
            if (fromUser && player != null) {
                long duration = player.getDuration();
                // Maps the 0 to 1000 bar to milliseconds: a 200000 ms video at progress 250 seeks
                // to 50000 ms.
                long newPosition = (int) (duration * progress / 1000L);
                player.seekTo(newPosition);
                if (startTimeView != null) {
                    startTimeView.setText(formatTime(newPosition));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar s) {
            // Pausing the updater during a drag keeps it from moving the thumb under the finger;
            // onStopTrackingTouch resumes it 500 ms after release.
            controlsLayout.removeCallbacks(progressUpdater);
        }

        @Override
        public void onStopTrackingTouch(SeekBar s) {
            controlsLayout.postDelayed(progressUpdater, 500);
        }
    };


    StringBuilder formatBuilder;
    Formatter formatter;
    /**
     * Runs on the controls layout's queue and reposts itself after 500 ms even with no player,
     * until removeCallbacks stops it.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                long position = player.getCurrentPosition();
                long duration = player.getDuration();
                if (duration > 0 && endTimeView != null) {
                    endTimeView.setText(formatTime(duration));
                    Log.e("alex","" + formatTime(duration));
                }
                if (progressBar != null) {
                    if (duration > 0) {
                        // Per-mille position: 30000 ms into a 120000 ms media gives 250.
                        long pos = 1000L * position / duration;
                        progressBar.setProgress((int) pos);
                    }
                    long bufferedPosition = player.getBufferedPosition();
                    progressBar.setSecondaryProgress((int) (1000L * bufferedPosition / duration));
                }
                if (startTimeView != null) {
                    startTimeView.setText(formatTime(position));
                }
            }
            controlsLayout.postDelayed(this, 500);
        }
    };

    /**
     * 3725000 ms gives totalSeconds 3725, which is 1 hour, 2 minutes and 5 seconds, so "1:02:05";
     * 125000 ms has no hours and gives "02:05". Clearing formatBuilder first is needed because the
     * Formatter appends to it, and without this each result would contain every earlier one.
     */
    private String formatTime(long time) {
        long totalSeconds = time / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Passes the shared bandwidth meter, or null, to the application's own factory method.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return ((FrameworkApplication) AppState.getInstance().mainActivity.getApplication())
                .createDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }
}
