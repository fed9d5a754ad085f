// Stand-in for ExoPlayer 2 (r2.1 API): container extractor factory type.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
