package com.dortevel.master.network;

import android.content.Context;
import android.os.AsyncTask;

import com.dortevel.master.global.AppState;

/**
 * Registers the device again while no activity is running (a -2 dirty push).
 */
public class RegisterTask extends AsyncTask<String, Void, Void> {

    private Context context;

    public RegisterTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        AppState.getInstance().requestManager.registerDevice();
        return null;
    }
}
