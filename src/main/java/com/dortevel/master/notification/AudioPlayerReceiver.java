/*
 * Routes two broadcasts to the app-wide media controller kept in AppState. An action named after
 * the package plus ".ACTION_PLAY" toggles playback, and a media-button intent goes to
 * MediaButtonReceiver.handleIntent with the controller's media session, so its key event reaches
 * that session's callbacks. Both are ignored while no controller exists.
 */
package com.dortevel.master.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaButtonReceiver;

import com.dortevel.master.global.AppState;

public class AudioPlayerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The comparison ignores case, so the package-prefixed play action matches in any letter
        // case.
        if (action.equalsIgnoreCase(context.getPackageName() + ".ACTION_PLAY")) {
            if (AppState.getInstance().mediaController!=null)
                AppState.getInstance().mediaController.togglePlayback();
        }
        if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON)) {
            if (AppState.getInstance().mediaController!=null)
                MediaButtonReceiver.handleIntent(AppState.getInstance().mediaController.getMediaSession(), intent);
        }
    }
}
