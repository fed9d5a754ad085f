package com.dortevel.master.network;

import android.content.Context;
import android.os.AsyncTask;

import com.dortevel.master.global.AppState;

/**
 * Fetches and stores the launch data while no activity is running (a -4 dirty push).
 */
public class LaunchTask extends AsyncTask<String, Void, Void> {

    private Context context;

    public LaunchTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        AppState.getInstance().requestManager.sendLaunchData();
        return null;
    }
}
