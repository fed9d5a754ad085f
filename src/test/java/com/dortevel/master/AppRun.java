package com.dortevel.master;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevel.master.activity.MainActivity;
import com.eureka.my.jiet.R;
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

    /** The last child of list (a drawer row rather than the drawer header) that shows text, as a TextView. */
    public static TextView findLastText(ViewGroup list, String text) {
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            TextView found = findText(list.getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Scrolls the home list, its three pages loaded, until a tile shows text; returns that view. */
    public static TextView findHomeTile(MainActivity activity, String text) {
        RecyclerView home = (RecyclerView) activity.findViewById(R.id.recyclerview_rootview);
        for (int i = 0; i < 2; i++) {
            home.scrollBy(0, 100000);
            settle();
        }
        home.scrollToPosition(0);
        for (int i = 0; i < 100 && findText(home, text) == null; i++) {
            home.scrollBy(0, 100);
            ShadowLooper.idleMainLooper();
        }
        return findText(home, text);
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
