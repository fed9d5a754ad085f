// Stand-in for ExoPlayer 2 (r2.1 API): plays its sources one after another.
package com.google.android.exoplayer2.source;

public final class ConcatenatingMediaSource implements MediaSource {
    public final MediaSource[] mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }
}
