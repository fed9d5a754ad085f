// Stand-in for ExoPlayer 2 (r2.1 API): audio renderer debug listener type.
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
}
