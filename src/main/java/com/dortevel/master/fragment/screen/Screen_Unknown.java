package com.dortevel.master.fragment.screen;

import android.util.Log;

import com.dortevel.master.common.AppSettings;

/**
 * Stands for a screen type this version has no class for; screenProperties tells which.
 */
public class Screen_Unknown extends AppSettings {

    private static final String TAG = "Screen_Unknown";

    @Override
    public void initializeScreen() {
        super.initializeScreen();
        title = screenProperties;
        Log.e(TAG, "" + screenProperties);
    }
}
