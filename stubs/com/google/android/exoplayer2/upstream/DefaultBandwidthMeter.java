// Stand-in for ExoPlayer 2 (r2.1 API): the default bandwidth meter (no transfers are measured here).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
