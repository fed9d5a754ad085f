// Stand-in for ExoPlayer 2 (r2.1 API): a source of media that a player prepares.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
