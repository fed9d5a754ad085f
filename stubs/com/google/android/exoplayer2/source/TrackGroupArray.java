// Stand-in for ExoPlayer 2 (r2.1 API): the track groups handed to onTracksChanged.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public final int length;

    public TrackGroupArray(int length) {
        this.length = length;
    }
}
