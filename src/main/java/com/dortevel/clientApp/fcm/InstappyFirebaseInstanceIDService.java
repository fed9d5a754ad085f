/*
 * Handles a refreshed Firebase push token. The new token is saved to the app preferences and, when
 * a user is logged in, also written into the Realtime Database at <primary app id>/users/<user
 * id>/instanceId.
 */
package com.dortevel.clientApp.fcm;

import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dortevel.master.global.AppState;

public class InstappyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        final String token = FirebaseInstanceId.getInstance().getToken();
        Log.e("GCM TOKEN = ", token != null ? "received" : "null");
        // A null or empty token is ignored, so neither the stored token nor the database entry is
        // overwritten with it.
        if (token != null && !token.isEmpty()) {
            Log.e("##PUSHTOKENREFRESH", "token refreshed");
            AppState.getInstance().appPreferences.setPushToken(token);
            updateInstanceId(token);
        }
    }
    private void updateInstanceId(String instanceId)
    {
        if(AppState.getInstance().appPreferences.isUserLoggedIn() && !AppState.getInstance().appPreferences.getUserId().isEmpty())
        {
            FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId()).getRef().child("users").child(AppState.getInstance().appPreferences.getUserId()).child("instanceId").setValue(instanceId);
        }
    }
}
