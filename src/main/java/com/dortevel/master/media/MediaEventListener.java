/*
 * Writes player, renderer and source callbacks to the Android log under the class's simple name.
 * Loading, state and position changes go out at debug level, and player and load failures at error
 * level. Timeline and track changes arrive but are dropped, so nothing here changes playback.
 */
package com.dortevel.master.media;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Logs player, renderer and source events for the player it is attached to.
 */
public class MediaEventListener implements ExoPlayer.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, ExtractorMediaSource.EventListener {
    private static final String TAG = MediaEventListener.class.getSimpleName();

    private final DefaultTrackSelector trackSelector;

    public MediaEventListener(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playWhenReady and playbackState are logged as the raw boolean and the ExoPlayer state
        // constant, with no mapping to names.
        Log.d(TAG, "state [" + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Passing the exception as the third argument makes Log print its stack trace, not just
        // its message.
        Log.e(TAG, "playerFailed", error);
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void onLoadError(java.io.IOException error) {
        // Load failures reported by ExtractorMediaSource land here, apart from onPlayerError, and
        // are only logged.
        Log.e(TAG, "loadError", error);
    }
}
