// Stand-in for the person at the phone: hosts the app under Robolectric (its host here) against the backend stand-in.
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevel.clientApp.fcm.InstappyFirebaseMessagingService;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.network.ApiUrls;
import com.facebook.soloader.SoLoader;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import backend.BackendStandIn;

/**
 * Starts the backend stand-in and MainActivity, prints what the screen shows (each visible view's id
 * name, class and text) and reads commands from standard input:
 * tap ID|TEXT, type ID TEXT, back, drawer, scroll ID, push JSON, shot FILE, show, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
public class PhoneHost {

    private Activity activity;

    @Test
    public void run() throws Exception {
        // The phone here has no native library folder: Fresco's SoLoader gets none to read.
        SoLoader.setInTestMode();
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "phone-host");
        BackendStandIn backend = BackendStandIn.start(0, new File("stubs/backend/app.json"));
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("baseUrl", backend.getBaseUrl());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] cmd = line.trim().split(" ", 2);
            String arg = cmd.length > 1 ? cmd[1] : "";
            try {
                switch (cmd[0]) {
                    case "quit": backend.stop(); return;
                    case "tap": find(arg).performClick(); break;
                    case "type": { String[] p = arg.split(" ", 2); ((EditText) find(p[0])).setText(p.length > 1 ? p[1] : ""); break; }
                    case "back": activity.onBackPressed(); break;
                    case "drawer": ((DrawerLayout) find("drawerLayout")).openDrawer(Gravity.START, false); break;
                    case "scroll": for (int i = 0; i < 20; i++) { find(arg).scrollBy(0, 100); ShadowLooper.idleMainLooper(); } break; // a finger's scroll spans frames
                    case "push": push(arg); break;
                    case "shot": shot(arg); break;
                    case "show": break;
                    default: System.out.println("? commands: tap, type, back, drawer, scroll, push, shot, show, quit");
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            show();
        }
        backend.stop();
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private View find(String key) {
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        View v = id != 0 ? root().findViewById(id) : null;
        return v != null ? v : findText(root(), key);
    }

    private View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v.isClickable() || !(v.getParent() instanceof View) ? v : clickableParent(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private View clickableParent(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable()) return p;
        }
        return v;
    }

    private void show() {
        System.out.println("--- " + activity.getClass().getSimpleName());
        print(root(), 0);
        System.out.println("---");
    }

    private void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() > 0) {
            try { id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        }
        String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println("  ".repeat(Math.min(depth, 20)) + id + " " + v.getClass().getSimpleName() + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }

    private void push(String json) {
        Bundle data = new Bundle();
        data.putString("message", json);
        InstappyFirebaseMessagingService service = Robolectric.setupService(InstappyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
    }

    private void shot(String file) throws Exception {
        View v = root();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("saved " + file);
    }
}
