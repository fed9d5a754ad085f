// Stand-in for ExoPlayer 2 (r2.1 API): DRM session manager type (the app passes null).
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
