// Stand-in for ExoPlayer 2 (r2.1 API): bandwidth estimate type.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
