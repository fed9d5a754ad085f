/*
 * Extends SimpleExoPlayer to hand its video events to an ArtworkListener. Video size changes pass
 * straight through, and the first rendered frame becomes a hideOverlay call. The audio and video
 * event setters only forward to the player's debug listener setters.
 */
package com.dortevel.master.media;

import android.content.Context;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * The player CommonMediaController drives: a SimpleExoPlayer whose video callbacks go to an
 * ArtworkListener, which hides its overlay once the first frame is drawn.
 */
public class ExoMediaPlayer extends SimpleExoPlayer {

    public interface ArtworkListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void hideOverlay();
    }

    public ExoMediaPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        // The track selector and load control go straight to SimpleExoPlayer; no listener is
        // attached until the setters are called.
        super(context, trackSelector, loadControl);
    }

    public void setVideoListener(final ArtworkListener listener) {
        setVideoListener(new SimpleExoPlayer.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }

            @Override
            public void onRenderedFirstFrame() {
                // Hiding the overlay here, rather than when playback starts, keeps it visible
                // until a frame has actually been drawn.
                listener.hideOverlay();
            }
        });
    }

    public void setAudioEventListener(AudioRendererEventListener listener) {
        setAudioDebugListener(listener);
    }

    public void setVideoEventListener(VideoRendererEventListener listener) {
        setVideoDebugListener(listener);
    }
}
