// Stand-in for ExoPlayer 2 (r2.1 API): transfer listener type.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
