// Stand-in for Firebase's FirebaseApp (not served): holds the application context the other stand-ins use.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    /** Set up by FirebaseInitProvider at start; else from the running application. */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            initializeApp(android.app.ActivityThread.currentApplication());
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
