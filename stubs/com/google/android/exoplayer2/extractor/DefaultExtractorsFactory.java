// Stand-in for ExoPlayer 2 (r2.1 API): the default container extractors (no decoding here).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
