package com.dortevel.master.imageloader;

import android.graphics.Bitmap;

/**
 * Receives the picture an ArtworkLoadTask fetched, on the UI thread.
 */
public interface ImageLoadCallback {
    /**
     * searchTag is "screenId_componentId" of the task; artworkUrl is the url it fetched.
     */
    void onBitmapLoaded(Bitmap bitmap, String searchTag, String artworkUrl);
}
