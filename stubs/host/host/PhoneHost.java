// Stand-in for the person at the phone: hosts the app under Robolectric (its host here) against the backend stand-in.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dortevel.clientApp.fcm.InstappyFirebaseMessagingService;
import com.dortevel.master.activity.MainActivity;
import com.facebook.soloader.SoLoader;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import backend.BackendStandIn;

/**
 * Starts the backend stand-in and MainActivity, prints what the screen shows (each visible view's id name, class
 * and text; a shown dialog or popup list, a new toast, a permission request) and reads commands from standard input:
 * tap ID|TEXT, type ID TEXT, swipe ID|TEXT, back, drawer, scroll ID, set DATE|TIME, allow, deny, push JSON,
 * shot FILE, show, quit. A window on top (dialog, popup) is searched before the one beneath, and so is the
 * last-added screen of a stacked layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {PhoneShadows.BackStack.class})
public class PhoneHost {

    private Activity activity;
    private Object popup, shownPopup, shownList;  // a popup list the app opened (a spinner's, a menu's), until an item is tapped or back
    private IntentForResult asked;      // a permission request waiting for allow or deny
    private Toast toast;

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
        System.out.println();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] cmd = line.trim().split(" ", 2);
            String arg = cmd.length > 1 ? cmd[1] : "";
            try {
                switch (cmd[0]) {
                    case "quit": backend.stop(); return;
                    case "tap": tap(arg); break;
                    case "type": type(arg); break;
                    case "swipe": swipe(find(arg)); break;
                    case "back": back(); break;
                    case "drawer": ((DrawerLayout) find("drawerLayout")).openDrawer(Gravity.START, false); break;
                    case "scroll": for (int i = 0; i < 20; i++) { find(arg).scrollBy(0, 100); ShadowLooper.idleMainLooper(); } break; // a finger's scroll spans frames
                    case "set": set(arg); break;
                    case "allow": case "deny": answer(cmd[0].equals("allow")); break;
                    case "push": push(arg); break;
                    case "shot": shot(arg); break;
                    case "show": break;
                    default: System.out.println("? commands: tap, type, swipe, back, drawer, scroll, set, allow, deny, push, shot, show, quit");
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            show();
        }
        backend.stop();
    }

    /** Lets the request threads answer and the app's clock run: each step idles the main looper 250 ms on and draws a frame. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            draw();
        }
        follow();
    }

    /** What the app asked of the phone: a permission request waits for allow or deny; others are told. */
    private void follow() {
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult s; (s = shadowOf(activity).getNextStartedActivityForResult()) != null; started.add(0, s)) {
            shadowOf(activity).getNextStartedActivity();
        }
        for (IntentForResult s : started) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(s.intent.getAction())) asked = s;
            else System.out.println("asks the phone: " + s.intent);
        }
    }

    /** The shown windows, bottom first: the activity's, then its dialogs and popups. */
    private List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View v : (List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews")) {
            if (v == activity.getWindow().getDecorView() || (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE
                    && dialog(v) != null)) shown.add(v);
        }
        return shown;
    }

    private static Dialog dialog(View window) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow().getDecorView() == window) return d;
        }
        return null;
    }

    private Dialog topDialog() {
        List<View> shown = windows();
        return dialog(shown.get(shown.size() - 1));
    }

    /** The view whose id name is key, else the one showing key (text, hint or description), top-most window first. */
    private View find(String key) {
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        View v = id != 0 ? find(v1 -> v1.getId() == id) : null;
        if (v == null) v = find(v1 -> key.equals(text(v1)) || (v1 instanceof TextView && key.equals(String.valueOf(((TextView) v1).getHint())))
                || key.equals(String.valueOf(v1.getContentDescription())));
        if (v == null) throw new IllegalArgumentException("nothing shows " + key);
        return v;
    }

    private View find(Predicate<View> match) {
        List<View> shown = windows();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = find(shown.get(i), match);
            if (v != null) return v;
        }
        return null;
    }

    /** Children of a FrameLayout or DrawerLayout lie on one another, the last on top: those are searched last first. */
    private static View find(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            boolean stacked = g instanceof FrameLayout || g instanceof DrawerLayout;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(stacked ? g.getChildCount() - 1 - i : i), match);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String text(View v) {
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
    }

    /** A touch of what shows key: an item of an open popup list, a list row, the clickable view (unless disabled), or a toolbar menu item. */
    private void tap(String key) {
        List<String> items = popupItems();
        if (items.contains(key)) {
            int position = items.indexOf(key);
            AdapterView<?> list = popupList();
            if (list != null) list.performItemClick(null, position, list.getItemIdAtPosition(position));
            else ((AdapterView.OnItemClickListener) ReflectionHelpers.getField(popup, "mItemClickListener")).onItemClick(null, null, position, position);
            popup = null;
            return;
        }
        View v;
        try {
            v = find(key);
        } catch (IllegalArgumentException e) {
            MenuItem item = menuItem(key);
            if (item == null) throw e;
            menuOf(item).performIdentifierAction(item.getItemId(), 0);
            return;
        }
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView && !(c.getParent() instanceof AbsSpinner)) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
            if (c.isClickable()) {
                if (c.isEnabled()) c.performClick(); else System.out.println("(not enabled)");
                return;
            }
        }
        v.performClick();
    }

    /** Typing starts with a touch of the field: it takes focus and becomes the activity's current focus. */
    private void type(String arg) {
        String[] p = arg.split(" ", 2);
        EditText field = (EditText) find(p[0]);
        field.requestFocusFromTouch();
        field.requestFocus();
        if (field.getRootView() == activity.getWindow().getDecorView()) shadowOf(activity).setCurrentFocus(field);
        field.setText(p.length > 1 ? p[1] : "");
    }

    /** A finger swipes the list row that holds v from its right edge to its left. */
    private static void swipe(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        RecyclerView list = (RecyclerView) v.getParent();
        float y = v.getTop() + v.getHeight() / 2f;
        int width = list.getWidth();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 5, y, 0));
        for (int x = width - 5; x > 0; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + width - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + width, MotionEvent.ACTION_UP, 0, y, 0));
    }

    /** Back closes an open popup list, then a shown dialog (if it may be cancelled), then goes back in the activity. */
    private void back() {
        Dialog dialog = topDialog();
        if (popup != null) popup = null;
        else if (dialog != null) dialog.onBackPressed();
        else activity.onBackPressed();
    }

    /** Sets the shown date picker (set 2026-12-24) or time picker (set 10:30). */
    private void set(String value) {
        int[] v = Arrays.stream(value.split("[-:]")).mapToInt(Integer::parseInt).toArray();
        Dialog dialog = topDialog();
        if (dialog instanceof DatePickerDialog) ((DatePickerDialog) dialog).updateDate(v[0], v[1] - 1, v[2]);
        else ((TimePickerDialog) dialog).updateTime(v[0], v[1]);
    }

    /** Answers the permission request as the phone's dialog does when the person allows or denies it. */
    private void answer(boolean allow) {
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (allow) shadowOf(activity.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        IntentForResult request = asked;
        asked = null;
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    /** The list of an open popup (the overflow menu's; Robolectric shows popups in no window), else null. */
    private AdapterView<?> popupList() {
        return popup instanceof PopupWindow ? (AdapterView<?>) find(((PopupWindow) popup).getContentView(), v -> v instanceof AdapterView) : null;
    }

    /** Notes a popup list the app has just opened: Robolectric shows popups in no window, but keeps the latest. */
    private void notePopup() {
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListPopupWindow list = ShadowListPopupWindow.getLatestListPopupWindow();
        if (window != shownPopup && window != null && window.isShowing()) popup = shownPopup = window;
        if (list != shownList) popup = shownList = list;
        if (popup instanceof PopupWindow && !((PopupWindow) popup).isShowing()) popup = null;
    }

    /** The item texts of the open popup list. */
    private List<String> popupItems() {
        List<String> items = new ArrayList<>();
        AdapterView<?> list = popupList();
        Adapter adapter = list != null ? list.getAdapter() : popup != null ? (Adapter) ReflectionHelpers.getField(popup, "mAdapter") : null;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            items.add(item instanceof MenuItem ? String.valueOf(((MenuItem) item).getTitle())
                    : texts(adapter.getView(i, null, new FrameLayout(activity))));
        }
        return items;
    }

    private static String texts(View v) {
        StringBuilder s = new StringBuilder(text(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(' ').append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString().trim();
    }

    /** The toolbars' menu items (the overflow's too), found by title. */
    private MenuItem menuItem(String title) {
        for (Menu menu : menus()) {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible() && menu.getItem(i).getActionView() == null && title.equals(String.valueOf(menu.getItem(i).getTitle()))) return menu.getItem(i);
            }
        }
        return null;
    }

    private Menu menuOf(MenuItem item) {
        for (Menu menu : menus()) {
            if (menu.findItem(item.getItemId()) == item) return menu;
        }
        return null;
    }

    private List<Menu> menus() {
        List<Menu> menus = new ArrayList<>();
        find(activity.getWindow().getDecorView(), v -> {
            if (v instanceof android.support.v7.widget.Toolbar) menus.add(((android.support.v7.widget.Toolbar) v).getMenu());
            if (v instanceof android.widget.Toolbar) menus.add(((android.widget.Toolbar) v).getMenu());
            return false;
        });
        return menus;
    }

    private void show() {
        System.out.println("--- " + activity.getClass().getSimpleName());
        for (View window : windows()) {
            Dialog dialog = dialog(window);
            if (dialog != null) System.out.println("--- dialog " + dialog.getClass().getSimpleName());
            print(window, 0);
        }
        notePopup();
        if (popup != null) System.out.println("--- popup\n  " + String.join(" | ", popupItems()));
        List<String> menu = new ArrayList<>();
        for (Menu m : menus()) {
            for (int i = 0; i < m.size(); i++) {
                String title = String.valueOf(m.getItem(i).getTitle());
                if (m.getItem(i).isVisible() && m.getItem(i).getActionView() == null && find(activity.getWindow().getDecorView(), v -> title.equals(text(v))) == null) menu.add(title);
            }
        }
        if (!menu.isEmpty()) System.out.println("overflow menu: " + String.join(" | ", menu));
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (asked != null) {
            System.out.println("asks permission: " + String.join(", ", asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " (allow | deny)");
        }
        System.out.println("---");
    }

    private void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() > 0) {
            try { id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        }
        String text = text(v);
        if (text.isEmpty() && v instanceof EditText && ((EditText) v).getHint() != null) text = "(" + ((EditText) v).getHint() + ")";
        if (v instanceof WebView) text = String.valueOf(((WebView) v).getUrl());
        if (v instanceof DatePicker) text = String.format("%d-%02d-%02d", ((DatePicker) v).getYear(), ((DatePicker) v).getMonth() + 1, ((DatePicker) v).getDayOfMonth());
        if (v instanceof TimePicker) text = String.format("%02d:%02d", ((TimePicker) v).getHour(), ((TimePicker) v).getMinute());
        String state = (v.isEnabled() ? "" : " disabled") + (v instanceof Checkable && ((Checkable) v).isChecked() ? " checked" : "");
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println("  ".repeat(Math.min(depth, 20)) + id + " " + v.getClass().getSimpleName() + (text.isEmpty() ? "" : " \"" + text + "\"") + state);
        }
        if (v instanceof ViewGroup && !(v instanceof DatePicker || v instanceof TimePicker || v instanceof CalendarView)) {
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
        try (FileOutputStream o = new FileOutputStream(file)) {
            draw().compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("saved " + file);
    }

    /** Draws a frame of the screen, as the phone does (a view's animation steps on as it is drawn): the activity's
     *  window, and a shown dialog centred on it over a dimmed screen. */
    private Bitmap draw() {
        View root = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        for (View window : windows()) {
            canvas.save();
            if (window != root) {
                canvas.drawColor(Color.argb(128, 0, 0, 0));
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            }
            window.draw(canvas);
            canvas.restore();
        }
        return b;
    }
}
