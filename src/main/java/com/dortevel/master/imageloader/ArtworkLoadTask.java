/*
 * Runs on AsyncTask. doInBackground opens only the first url, with 15-second connect and read
 * timeouts, and decodes the stream. onPostExecute then passes a decoded picture to the callback on
 * the UI thread, tagged with the task's ids.
 */
package com.dortevel.master.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Fetches one picture from a url off the UI thread. The callback is called only when a picture
 * was decoded.
 */
public class ArtworkLoadTask extends AsyncTask<URL, Void, Bitmap> {
    private static final String TAG = ArtworkLoadTask.class.getSimpleName();

    private final ImageLoadCallback callback;
    private final int screenId;
    private final int componentId;
    private String artworkUrl;

    public ArtworkLoadTask(ImageLoadCallback callback, int screenId, int componentId) {
        this.callback = callback;
        this.screenId = screenId;
        this.componentId = componentId;
    }

    @Override
    protected Bitmap doInBackground(URL... urls) {
        // The url is kept in a field because onPostExecute, which reports it, receives only the
        // bitmap.
        artworkUrl = urls[0].toString();
        try {
            URLConnection connection = urls[0].openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "artwork not loaded: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The tag joins the ids with an underscore: screen 3 and component 7 give "3_7". A null
        // result, from an error or an undecodable stream, skips the callback.
        if (bitmap != null)
            callback.onBitmapLoaded(bitmap, screenId + "_" + componentId, artworkUrl);
    }
}
