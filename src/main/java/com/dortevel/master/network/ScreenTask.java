package com.dortevel.master.network;

import android.content.Context;
import android.os.AsyncTask;

import com.dortevel.master.global.AppState;

/**
 * Fetches and stores the data of the screens whose ids it is given while no activity is running
 * (a dirty push).
 */
public class ScreenTask extends AsyncTask<String, Void, Void> {

    private Context context;

    public ScreenTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... screenIds) {
        for (String screenId : screenIds) {
            AppState.getInstance().requestManager.requestScreenData(Integer.parseInt(screenId), 0, true, false);
        }
        return null;
    }
}
