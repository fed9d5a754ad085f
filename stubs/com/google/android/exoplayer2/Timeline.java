// Stand-in for ExoPlayer 2 (r2.1 API): the media structure handed to onTimelineChanged.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
