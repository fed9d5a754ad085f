package com.dortevel.master;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevel.master.activity.MainActivity;
import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

/** Starts the backend stand-in and MainActivity as the phone would; tests run with @LazyApplication(ON). */
public class AppRun {

    public final BackendStandIn backend;
    public ActivityController<MainActivity> controller;

    public AppRun() throws IOException {
        // The phone here has no native library folder for Fresco's SoLoader, and no ANDROID_ID.
        SoLoader.setInTestMode();
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "test-device");
        backend = BackendStandIn.start(0, new File("stubs/backend/app.json"));
    }

    public MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("baseUrl", backend.getBaseUrl());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /** Lets the request threads answer and the main looper run what they posted. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The first visible TextView under root whose text is text. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
