// Stand-in for ExoPlayer 2 (r2.1 API): adaptive (HLS) source event listener type.
package com.google.android.exoplayer2.source;

public interface AdaptiveMediaSourceEventListener {
}
