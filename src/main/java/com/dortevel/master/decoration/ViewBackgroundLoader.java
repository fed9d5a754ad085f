package com.dortevel.master.decoration;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Fetches an image through Fresco's pipeline and sets it as a view's background.
 */
public class ViewBackgroundLoader {

    private static final String TAG = "ViewBackgroundLoader";

    /**
     * kind names what the url holds; only "image" urls are loaded.
     */
    public void loadImage(final View view, final String url, String kind) {
        if (view == null || url == null || url.isEmpty() || !"image".equals(kind)) {
            return;
        }
        ImageRequest request = ImageRequest.fromUri(Uri.parse(url));
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, view.getContext());
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                // The pipeline recycles its bitmap after this call, so the view keeps a copy.
                Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
                view.setBackground(new BitmapDrawable(view.getResources(), copy));
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                Log.e(TAG, "Could not load background " + url);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
