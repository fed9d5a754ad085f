// Stand-in for ExoPlayer 2 (r2.1 API): chooses the tracks a player renders.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
