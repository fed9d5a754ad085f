package com.dortevel.master;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevel.master.activity.MainActivity;
import com.android.volley.NetworkDispatcher;
import com.dortevel.master.global.AppState;
import com.dortevel.master.network.ApiUrls;
import com.dortevel.master.net.HttpRequestThread;
import com.eureka.my.jiet.R;
import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

/** Starts the backend stand-in and MainActivity as the phone would; tests run with @LazyApplication(ON). */
public class AppRun {

    private static AppRun current;
    public final BackendStandIn backend;
    public ActivityController<MainActivity> controller;

    public AppRun() throws IOException {
        // The phone here has no native library folder for Fresco's SoLoader, and no ANDROID_ID.
        SoLoader.setInTestMode();
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "test-device");
        backend = BackendStandIn.start(0, new File("stubs/backend/app.json"));
        current = this;
    }

    public MainActivity launch() {
        // The app's setting points at the stand-in, as a phone's would once the app has started.
        RuntimeEnvironment.getApplication();
        ApiUrls.setBaseUrl(backend.getBaseUrl());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /** Closes the app as a person would, so the shared login screen is free for the next run. */
    public static void closeApp(AppRun run) {
        run.backend.stop();
        run.controller.pause().stop().destroy();
    }

    /** Taps view through its clickable parent and lets the app answer. */
    public static void tap(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** Launches run's app and taps the home tile that shows text, opening its screen. */
    public static MainActivity openFromHome(AppRun run, String text) {
        MainActivity activity = run.launch();
        tap(findHomeTile(activity, text));
        return activity;
    }

    /** Sets the phone's active network (null: offline) and returns the one it had. */
    public static NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) AppState.getInstance().context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo previous = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        return previous;
    }

    /** Scrolls the home list to its end with no network, so that its next page is asked for offline; returns the network. */
    public static NetworkInfo askNextPageOffline(RecyclerView home) {
        NetworkInfo online = setNetwork(null);
        home.scrollBy(0, 100000);
        settle();
        assertEquals(10, home.getAdapter().getItemCount());
        return online;
    }

    /** Opens the drawer and taps the row that shows name (the list scrolled to its end, so a row rather than the header). */
    public static void openDrawerItem(MainActivity activity, String name) {
        activity.drawerLayout.openDrawer(Gravity.START, false);
        activity.recyclerView.scrollToPosition(activity.recyclerView.getAdapter().getItemCount() - 1);
        settle();
        tap(findLastText(activity.recyclerView, name));
        // The row's closeDrawers() animates, which the phone here never draws to its end.
        activity.drawerLayout.closeDrawer(Gravity.START, false);
        activity.recyclerView.scrollToPosition(0);
    }

    /** Types e-mail and password into the login screen that is shown and taps Login. */
    public static void logIn(MainActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        type(activity, activity.findViewById(android.R.id.content), R.id.email, email);
        tap(activity.findViewById(R.id.login));
    }

    /** Types text into the field id of screen and gives it focus, as a person's typing does. */
    public static void type(MainActivity activity, View screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.setText(text);
        field.requestFocus();
        Shadows.shadowOf(activity).setCurrentFocus(field);
    }

    /** Opens settings from the drawer's icon and, unless name is null, taps the row that shows name; returns the list. */
    public static RecyclerView openSetting(MainActivity activity, String name) {
        activity.drawerLayout.openDrawer(Gravity.START, false);
        settle();
        tap(activity.recyclerView.findViewById(R.id.settingsIcon));
        RecyclerView list = activity.getFragmentManager().findFragmentByTag("SettingFragment").getView()
                .findViewById(R.id.recycler_view);
        if (name == null) return list;
        if (findText(list, name) == null) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            settle();
        }
        tap(findText(list, name));
        return list;
    }

    /** Lets the app's clock run 20 s, and longer while a request or background task is still on its way to the screen. */
    public static void settle() {
        long end = System.currentTimeMillis() + 30000;
        for (int i = 0, quiet = 0; (i < 40 || quiet < 3) && System.currentTimeMillis() < end; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            quiet = busy() ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** True while the backend answers, an app request thread or AsyncTask runs, or a Volley dispatcher fetches. */
    private static boolean busy() {
        if (current != null && current.backend.isBusy()) return true;
        if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) return true;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HttpRequestThread || t instanceof NetworkDispatcher && t.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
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
        return scrollToText(home, text);
    }

    /** Scrolls list from its top until a row shows text; returns that view, or null. */
    public static TextView scrollToText(RecyclerView list, String text) {
        list.scrollToPosition(0);
        settle(); // lays the list out at its top; scrollBy before that would leave the jump pending for a later layout
        for (int i = 0; i < 100 && findText(list, text) == null; i++) {
            list.scrollBy(0, 100);
            ShadowLooper.idleMainLooper();
        }
        return findText(list, text);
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
