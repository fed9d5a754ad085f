package com.dortevel.master.media;

import android.content.Context;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Builds the ExoMediaPlayer for CommonMediaController. DRM is not used, and the extension renderer
 * mode only matters to builds that carry extension decoders.
 */
public class ExoMediaPlayerFactory {

    public static ExoMediaPlayer newInstance(Context context, TrackSelector trackSelector, LoadControl loadControl, DrmSessionManager<?> drmSessionManager, int extensionRendererMode) {
        return new ExoMediaPlayer(context, trackSelector, loadControl);
    }
}
