// Stand-in for ExoPlayer 2 (r2.1 API): the default buffering policy (no decoder here, so it holds nothing).
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
