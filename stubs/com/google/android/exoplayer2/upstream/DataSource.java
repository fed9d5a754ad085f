// Stand-in for ExoPlayer 2 (r2.1 API): a data source and its factory type.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
