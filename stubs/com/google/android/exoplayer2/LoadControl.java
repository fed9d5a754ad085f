// Stand-in for ExoPlayer 2 (r2.1 API): buffering policy type.
package com.google.android.exoplayer2;

public interface LoadControl {
}
