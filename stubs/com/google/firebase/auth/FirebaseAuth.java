// Stand-in for Firebase Authentication (not served): the app only takes the instance; sign-in is not rebuilt.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }
}
