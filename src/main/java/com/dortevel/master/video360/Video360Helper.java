package com.dortevel.master.video360;

import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers for the 360 video player.
 */
public class Video360Helper {

    /**
     * Tells the user that playback could not start. May be called from the render thread.
     */
    public static void showError(final Context context, final String message) {
        new android.os.Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
