// Stand-in for ExoPlayer 2 (r2.1 API): a track selection and its factory type.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
