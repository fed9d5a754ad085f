// Stand-in for ExoPlayer 2 (r2.1 API): video renderer debug listener type.
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
