/*
 * Cancels the notification with id notificationId when the user removes the app's task. The
 * service returns START_STICKY so the system recreates it after killing it, and bound clients
 * reach the service through LocalBinder.
 */
package com.dortevel.master.global;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class KilledNotificationService extends Service {

    /**
     * Must match the id the notification was posted with, since cancel only removes the
     * notification that has this id.
     */
    public static int notificationId = 45678;
    private final IBinder binder = new LocalBinder(this);
    private NotificationManager notificationManager;

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) { // swiping application from memory
        super.onTaskRemoved(rootIntent);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public class LocalBinder extends Binder {
        public final Service service;

        public LocalBinder(Service service) {
            this.service = service;
        }
    }
}
