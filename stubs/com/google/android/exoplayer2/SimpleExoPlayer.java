// Stand-in for ExoPlayer 2 (r2.1 API): a player with no decoder; it tracks state, position, duration and listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Simulates playback without decoding: prepare reads the duration with MediaMetadataRetriever, a
 * posted task turns BUFFERING into READY, or into IDLE with onPlayerError when the Uri is null or
 * a local file is missing, and the position advances with the clock while READY and playing.
 * Unlike the library, it never calls onTimelineChanged, onTracksChanged, onLoadingChanged or
 * onVideoSizeChanged, and it ignores the selector, load control and debug listeners.
 */
public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Context context;
    private final Handler handler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private VideoListener videoListener;
    private Object videoOutput;
    private VideoRendererEventListener videoDebugListener;
    private AudioRendererEventListener audioDebugListener;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long positionSetAt;
    private long durationMs = C.TIME_UNSET;
    private boolean looping;
    private Uri uri;
    private MediaSource mediaSource;

    protected SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        this.context = context;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            if (looping) {
                positionMs = 0;
                positionSetAt = SystemClock.elapsedRealtime();
                for (EventListener listener : listeners)
                    listener.onPositionDiscontinuity();
                scheduleEnd();
            } else {
                positionMs = durationMs;
                setState(STATE_ENDED);
            }
        }
    };

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        this.mediaSource = source;
        looping = false;
        // Only the first child of a concatenation is played, unlike the library, which plays each
        // child in turn.
        while (source instanceof LoopingMediaSource || source instanceof ConcatenatingMediaSource) {
            if (source instanceof LoopingMediaSource) {
                looping = true;
                source = ((LoopingMediaSource) source).childSource;
            } else {
                source = ((ConcatenatingMediaSource) source).mediaSources[0];
            }
        }
        uri = source instanceof ExtractorMediaSource ? ((ExtractorMediaSource) source).uri
                : source instanceof HlsMediaSource ? ((HlsMediaSource) source).uri : null;
        if (resetPosition)
            positionMs = 0;
        positionSetAt = SystemClock.elapsedRealtime();
        durationMs = readDuration(uri);
        setState(STATE_BUFFERING);
        final ExtractorMediaSource extractorSource = source instanceof ExtractorMediaSource ? (ExtractorMediaSource) source : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackState != STATE_BUFFERING)
                    return;
                File file = localFile(uri);
                // A remote Uri is never checked, so it reaches READY even when it cannot be
                // loaded.
                if (uri == null || (file != null && !file.exists())) {
                    final FileNotFoundException cause = new FileNotFoundException(String.valueOf(uri));
                    if (extractorSource != null && extractorSource.eventListener != null && extractorSource.eventHandler != null) {
                        extractorSource.eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                extractorSource.eventListener.onLoadError(cause);
                            }
                        });
                    }
                    playbackState = STATE_IDLE;
                    for (EventListener listener : listeners)
                        listener.onPlayerError(ExoPlaybackException.createForSource(cause));
                    return;
                }
                positionSetAt = SystemClock.elapsedRealtime();
                setState(STATE_READY);
                if (videoOutput != null && videoListener != null)
                    videoListener.onRenderedFirstFrame();
            }
        });
    }

    private static File localFile(Uri uri) {
        if (uri == null)
            return null;
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file"))
            return new File(uri.getPath());
        return null;
    }

    private static long readDuration(Uri uri) {
        if (uri == null)
            return C.TIME_UNSET;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            File file = localFile(uri);
            if (file != null)
                retriever.setDataSource(file.getPath());
            else
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? C.TIME_UNSET : Long.parseLong(duration);
        } catch (Exception e) {
            return C.TIME_UNSET;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    private void setState(final int state) {
        playbackState = state;
        scheduleEnd();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners)
                    listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endRunnable);
        if (playbackState == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET)
            handler.postDelayed(endRunnable, Math.max(0, durationMs - getCurrentPosition()));
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        positionMs = getCurrentPosition();
        positionSetAt = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        // As the library does, the listeners hear of it at once (a state change of the player's own comes later).
        scheduleEnd();
        for (EventListener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = durationMs == C.TIME_UNSET ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs));
        positionSetAt = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED)
            setState(STATE_READY);
        else
            scheduleEnd();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners)
                    listener.onPositionDiscontinuity();
            }
        });
    }

    @Override
    public void stop() {
        if (playbackState != STATE_IDLE)
            setState(STATE_IDLE);
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playbackState = STATE_IDLE;
        mediaSource = null;
        videoOutput = null;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady)
            position += SystemClock.elapsedRealtime() - positionSetAt;
        if (durationMs != C.TIME_UNSET && durationMs > 0)
            position = looping ? position % durationMs : Math.min(position, durationMs);
        return position;
    }

    @Override
    public long getBufferedPosition() {
        // The buffered position jumps to the full duration once a duration is known, where the
        // library buffers gradually.
        return durationMs == C.TIME_UNSET || playbackState == STATE_IDLE ? getCurrentPosition() : durationMs;
    }

    public void setVideoSurface(Surface surface) {
        videoOutput = surface;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        videoOutput = surfaceView;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }
}
