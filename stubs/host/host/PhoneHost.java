// Stand-in for the person at the phone: hosts the app under Robolectric (its host here) against the backend stand-in.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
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
import com.dortevel.master.global.AppState;
import com.dortevel.master.network.ApiUrls;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.zopim.android.sdk.api.ZopimChatApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import backend.BackendStandIn;
import backend.ChatServerStandIn;

/**
 * Acts as the person's phone: starts the backend stand-in and the app (its content providers, the services they
 * start, MainActivity), prints what the screen shows (the activity on top: each visible view's id name, class and
 * text; a shown dialog or popup list, a new toast or notification, a pending permission request or picker) and reads
 * commands from standard input: tap ID|TEXT [X Y], type ID TEXT, enter, swipe ID|TEXT, back, drawer, scroll ID [PIXELS],
 * set DATE|TIME, allow, deny, pick FILE, camera PICTURE, notification [ACTION], agent TEXT, relaunch, network on|off,
 * push JSON, shot FILE, show, quit.
 * Between commands it follows the app as a phone does: opens the activities it starts, runs its services and
 * downloads, lets its clock run and draws its frames. The shadows it needs are PhoneShadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {PhoneShadows.BackStack.class, PhoneShadows.FirstDraw.class, PhoneShadows.Session.class, PhoneShadows.Controller.class,
        PhoneShadows.Retriever.class, PhoneShadows.RenderFrames.class, PhoneShadows.Pictures.class, PhoneShadows.Preview.class, PhoneShadows.Lens.class})
public class PhoneHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();  // the shown activity on top
    private final Map<Activity, Object[]> callers = new HashMap<>();  // an activity started for a result: its caller and start
    private final Map<String, Service> services = new HashMap<>();
    private Activity activity;
    private IntentForResult picker;     // an outside picker the app waits on (gallery, file, camera), answered by pick
    private long nextDownload;
    private BackendStandIn backend;
    private final Set<Notification> shownNotifications = new HashSet<>();
    private Object popup, shownPopup, shownList;  // a popup list the app opened (a spinner's, a menu's), until an item is tapped or back
    private IntentForResult asked;      // a permission request waiting for allow or deny
    private Activity asker;             // the activity that waits on the permission request or picker
    private Toast toast;
    private Intent launcher;            // the launcher's start of MainActivity
    private NetworkInfo network;        // the phone's network, while it is off

    @Test
    public void run() throws Exception {
        System.out.println();  // after JUnit's "."
        // The phone here has no native library folder: Fresco's SoLoader gets none to read.
        SoLoader.setInTestMode();
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "phone-host");
        // A bind to the app's own service creates it and hands back its binder, as on a phone.
        System.setProperty("robolectric.bindRealServices", "true");
        backend = BackendStandIn.start(0, new File("stubs/backend/app.json"));
        // A phone's download ids start at 1 (Robolectric's at 0).
        ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
        nextDownload = 1;
        // The app's process starts with its content providers (Robolectric makes them only when asked for); what they
        // start (Firebase's token refresh) runs while its activity is made.
        Application app = RuntimeEnvironment.getApplication();
        // The app's image pipeline, as on a phone with no native library of Fresco's: Java memory, platform decoders.
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build());
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(p.authority).close();
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) startService(i);
        // The phone has a gallery and a camera (answered by pick).
        for (Intent i : new Intent[]{new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), new Intent(MediaStore.ACTION_IMAGE_CAPTURE)}) {
            ResolveInfo gallery = new ResolveInfo();
            gallery.activityInfo = new ActivityInfo();
            gallery.activityInfo.packageName = "host.gallery";
            gallery.activityInfo.name = "host.gallery." + i.getAction();
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(i, gallery);
        }
        // Other apps of the phone: one that takes a share, and a browser of http(s) addresses.
        for (String[] other : new String[][]{{"host.notes", "Notes", Intent.ACTION_SEND}, {"host.browser", "Browser", Intent.ACTION_VIEW}}) {
            ComponentName component = new ComponentName(other[0], other[0] + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = other[1];
            IntentFilter filter = new IntentFilter(other[2]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (other[2].equals(Intent.ACTION_SEND)) filter.addDataType("*/*");
            else { filter.addCategory(Intent.CATEGORY_BROWSABLE); filter.addDataScheme("http"); filter.addDataScheme("https"); }
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        mediaAndCamera(app);
        ApiUrls.setBaseUrl(backend.getBaseUrl());
        launcher = new Intent(Intent.ACTION_MAIN);
        stack.push(Robolectric.buildActivity(MainActivity.class, launcher).setup());
        activity = stack.peek().get();
        settle();
        ChatServerStandIn.start(FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId()));
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] cmd = line.trim().split(" ", 2);
            String arg = cmd.length > 1 ? cmd[1] : "";
            try {
                switch (cmd[0]) {
                    case "quit": backend.stop(); return;
                    case "tap": tap(arg); break;
                    case "enter": enter(); break;
                    case "type": type(arg); break;
                    case "swipe": swipe(find(arg)); break;
                    case "back": back(); break;
                    case "drawer": ((DrawerLayout) find("drawerLayout")).openDrawer(Gravity.START, false); break;
                    case "scroll": scroll(arg); break;
                    case "set": set(arg); break;
                    case "allow": case "deny": answer(cmd[0].equals("allow")); break;
                    case "pick": pick(arg); break;
                    case "camera": camera(arg); break;
                    case "notification": notification(arg); break;
                    case "agent": ZopimChatApi.answer(arg); break;
                    case "relaunch": relaunch(); break;
                    case "network": network(arg.equals("on")); break;
                    case "push": push(arg); break;
                    case "shot": shot(arg); break;
                    case "show": break;
                    default: System.out.println("? commands: tap, type, enter, swipe, back, drawer, scroll, set, allow, deny, pick, camera, notification, agent, relaunch, network, push, shot, show, quit");
                }
            } catch (Exception e) {
                System.out.println("! " + e + (e instanceof IllegalArgumentException ? "" : " at " + e.getStackTrace()[0]));
            }
            try {
                settle();
            } catch (RuntimeException crash) {
                System.out.println("--- the app stopped: " + crash + " at " + crash.getStackTrace()[0]);
                break;
            }
            if (stack.isEmpty()) break;
            show();
        }
        if (stack.isEmpty()) System.out.println("--- the app has closed");
        backend.stop();
    }

    /** Lets the request threads answer and the app's clock run: each step idles the main looper 250 ms on, follows
     *  what the app started and draws a frame, until 8 steps (2 s, about the time a person takes to the next touch)
     *  pass with nothing new started. */
    private void settle() throws Exception {
        for (int quiet = 0, i = 0; quiet < 8 && i < 40 && !stack.isEmpty(); i++) {
            Thread.sleep(125);
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            quiet = follow() ? 0 : quiet + 1;
            if (!stack.isEmpty()) draw();
        }
    }

    /** Does what a phone does with what the app asked: opens its activities, closes finished ones, runs its
     *  services and downloads; a permission request waits for allow or deny, an outside picker for pick. */
    private boolean follow() throws Exception {
        boolean moved = false;
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult s; (s = shadowOf(activity).getNextStartedActivityForResult()) != null; started.add(0, s)) {
            shadowOf(activity).getNextStartedActivity();
        }
        for (IntentForResult s : started) {
            ResolveInfo in = activity.getPackageManager().resolveActivity(s.intent, 0);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(s.intent.getAction())) { asked = s; asker = activity; }
            else if (in != null && in.activityInfo.packageName.equals(activity.getPackageName())) moved |= open(s, in.activityInfo);
            else {
                System.out.println("asks the phone: " + s.intent.toUri(0) + (s.intent.hasExtra(Intent.EXTRA_INTENT) ? " " + ((Intent) s.intent.getParcelableExtra(Intent.EXTRA_INTENT)).toUri(0) : ""));
                if (s.requestCode >= 0 && Arrays.asList(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, Intent.ACTION_CHOOSER, Intent.ACTION_OPEN_DOCUMENT,
                        MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE).contains(s.intent.getAction())) { picker = s; asker = activity; }
            }
        }
        while (!stack.isEmpty() && activity.isFinishing()) {
            close();
            moved = true;
        }
        ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = phone.getNextStartedService()) != null; moved = true) startService(i);
        for (Intent i; (i = phone.getNextStoppedService()) != null; ) {
            ResolveInfo in = activity.getPackageManager().resolveService(i, 0);
            Service service = in == null ? null : services.remove(in.serviceInfo.name);
            if (service != null) service.onDestroy();
        }
        return download() | moved;
    }

    /** Shows an activity of the app over the one on top, or hands a single-top one its new intent. A new task (or a
     *  clear-top start) first finishes the activities above; they are destroyed once the new one shows, as on a phone. */
    private boolean open(IntentForResult start, ActivityInfo info) throws Exception {
        Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
        int flags = start.intent.getFlags();
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
        List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
        while (clearTask && !stack.isEmpty() || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && activity.getClass() != type
                && stack.stream().anyMatch(c -> c.get().getClass() == type)) {
            activity.finish();
            cleared.add(cleared.isEmpty() ? stack.pop().pause() : stack.pop());
            if (asker == activity) asked = picker = null;
            if (!stack.isEmpty()) activity = stack.peek().get();
        }
        if (!stack.isEmpty() && !cleared.isEmpty()) stack.peek().restart().resume();
        if (!stack.isEmpty() && activity.getClass() == type && (info.launchMode != ActivityInfo.LAUNCH_MULTIPLE || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
            stack.peek().newIntent(start.intent);
        } else {
            Activity caller = stack.isEmpty() ? null : activity;
            if (caller != null) stack.peek().pause();
            stack.push(Robolectric.buildActivity(type, start.intent).setup());
            activity = stack.peek().get();
            if (caller != null && start.requestCode >= 0) callers.put(activity, new Object[]{caller, start});
            for (ActivityController<? extends Activity> c : stack) if (c.get() == caller) c.stop();
        }
        for (ActivityController<? extends Activity> c : cleared) (c == cleared.get(0) ? c.stop() : c).destroy();
        return true;
    }

    /** Closes the finished activity on top and shows the one beneath, handing it the result it waited for. */
    private void close() {
        ActivityController<? extends Activity> gone = stack.pop();
        gone.pause();
        if (asker == gone.get()) asked = picker = null;
        if (!stack.isEmpty()) {
            activity = stack.peek().get();
            stack.peek().restart();
            Object[] call = callers.remove(gone.get());
            if (call != null) shadowOf((Activity) call[0]).receiveResult(((IntentForResult) call[1]).intent,
                    shadowOf(gone.get()).getResultCode(), shadowOf(gone.get()).getResultIntent());
            stack.peek().resume();
        }
        gone.stop().destroy();
    }

    /** The person closes the app (its activities finish and are destroyed) and opens it again from the launcher:
     *  MainActivity starts anew in the same process, which keeps the app's data. */
    private void relaunch() {
        for (ActivityController<? extends Activity> c; (c = stack.poll()) != null; ) {
            c.get().finish();
            (c.get() == activity ? c.pause().stop() : c).destroy();
        }
        callers.clear();
        asked = picker = null;
        stack.push(Robolectric.buildActivity(MainActivity.class, launcher).setup());
        activity = stack.peek().get();
    }

    /** The phone's network off or on: no active network and the backend out of reach, then the phone's broadcast. */
    private void network(boolean on) throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
        backend.setReachable(on);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Creates the app's service (or takes the running one, a bound one too) and starts it with the intent. */
    private void startService(Intent intent) throws Exception {
        ResolveInfo in = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (in == null) { System.out.println("no service for " + intent); return; }
        String name = in.serviceInfo.name;
        Map<ComponentName, ?> bound = ReflectionHelpers.getField(ReflectionHelpers.getField(shadowOf(
                ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()), "realBoundServices"), "records");
        Object record = bound.get(new ComponentName(in.serviceInfo.packageName, name));
        Service service = services.get(name);
        if (service == null) service = record != null ? ReflectionHelpers.getField(record, "service")
                : Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
        services.put(name, service);
        service.onStartCommand(intent, 0, services.size());
    }

    /** Fetches what the app asked of the DownloadManager (a phone's network here reaches only the backend stand-in, so
     *  a URL's host is the stand-in's) to its destination, and broadcasts that it is complete. */
    private boolean download() throws Exception {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        boolean any = false;
        for (DownloadManager.Request r; (r = downloads.getRequest(nextDownload)) != null; nextDownload++, any = true) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(r);
            URI from = URI.create(request.getUri().toString()), base = URI.create(backend.getBaseUrl());
            URL url = new URL(base.getScheme(), base.getHost(), base.getPort(), from.getRawPath() + (from.getRawQuery() == null ? "" : "?" + from.getRawQuery()));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            File to = request.getDestination() != null ? new File(request.getDestination().getPath()) : new File(activity.getCacheDir(), "download" + nextDownload);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                to.getParentFile().mkdirs();
                long size = Files.copy(connection.getInputStream(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                request.setTotalSize(size);
                request.setBytesSoFar(size);
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } else {
                request.setStatus(DownloadManager.STATUS_FAILED);
            }
            System.out.println("download " + nextDownload + " " + url + ": " + (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL ? "done, " + to : "failed, HTTP " + connection.getResponseCode()));
            activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, nextDownload));
        }
        return any;
    }

    /** Answers the outside picker the app waits on with file, as a gallery does (a content Uri its provider serves), a
     *  documents app (a media document), or a camera (the file written where the app asked). */
    private void pick(String path) throws Exception {
        if (picker == null) throw new IllegalStateException("no picker is open");
        File file = new File(path).getAbsoluteFile();
        Intent answer = new Intent();
        Uri output = picker.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (OutputStream out = activity.getContentResolver().openOutputStream(output)) { Files.copy(file.toPath(), out); }
        } else if (Intent.ACTION_OPEN_DOCUMENT.equals(picker.intent.getAction())) {
            // The phone's documents app answers with a document of its media provider: the file's row in MediaStore.
            String kind = picker.intent.getType().split("/")[0];
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
            Uri media = activity.getContentResolver().insert(kind.equals("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : kind.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            answer.setData(DocumentsContract.buildDocumentUri("com.android.providers.media.documents", kind + ":" + ContentUris.parseId(media)));
        } else {
            answer.setData(Uri.parse("content://host.gallery/" + file.getName()));
            ContentProvider gallery = new ContentProvider() {
                public boolean onCreate() { return true; }
                public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                    MatrixCursor row = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE});
                    row.addRow(new Object[]{file.getPath(), file.getName(), file.length()});
                    return row;
                }
                public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                }
                public String getType(Uri uri) { return URLConnection.guessContentTypeFromName(file.getName()); }
                public Uri insert(Uri uri, ContentValues values) { return null; }
                public int delete(Uri uri, String where, String[] args) { return 0; }
                public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
            };
            ProviderInfo info = new ProviderInfo();
            info.authority = "host.gallery";
            gallery.attachInfo(activity, info);
            ShadowContentResolver.registerProviderInternal("host.gallery", gallery);
        }
        IntentForResult request = picker;
        picker = null;
        shadowOf(asker).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    /** The phone's media and camera: its media retriever reads served files from the backend stand-in; its media
     *  provider keeps the file (_data) the app names for a new row (as a phone does for an app that targets 28;
     *  Robolectric's refuses it) and opens that file, its folders made; it has a back camera, mounted at 90 degrees. */
    private void mediaAndCamera(Application app) {
        PhoneShadows.Retriever.backend = URI.create(backend.getBaseUrl());
        ContentProvider fake = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ContentProvider media = new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return fake.query(uri, columns, where, args, order); }
            public String getType(Uri uri) { return fake.getType(uri); }
            public Uri insert(Uri uri, ContentValues values) {
                ContentValues rest = new ContentValues(values);
                rest.remove(MediaStore.MediaColumns.DATA);
                Uri row = fake.insert(uri, rest);
                if (row != null && values.containsKey(MediaStore.MediaColumns.DATA)) {
                    ContentValues file = new ContentValues();
                    file.put(MediaStore.MediaColumns.DATA, values.getAsString(MediaStore.MediaColumns.DATA));
                    fake.update(row, file, null, null);
                }
                return row;
            }
            public int delete(Uri uri, String where, String[] args) { return fake.delete(uri, where, args); }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return fake.update(uri, values, where, args); }
            public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException { return fake.openFile(uri, mode); }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Shows the picture (a PNG) to the phone's camera: the camera whose preview runs hands the app a preview frame
     *  of it (NV21: the picture's luminance, centred on white, half the frame's height), as when the person holds
     *  the camera to it. */
    private void camera(String path) {
        Camera camera = PhoneShadows.Lens.previewing;
        if (camera == null || !shadowOf(camera).isPreviewing()) throw new IllegalStateException("no camera preview runs");
        Bitmap picture = BitmapFactory.decodeFile(path);
        if (picture == null) throw new IllegalArgumentException("no picture in " + path);
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.WHITE);
        float scale = Math.min(size.width, size.height) / 2f / Math.max(picture.getWidth(), picture.getHeight());
        float width = picture.getWidth() * scale, height = picture.getHeight() * scale;
        canvas.drawBitmap(picture, null, new RectF((size.width - width) / 2, (size.height - height) / 2, (size.width + width) / 2, (size.height + height) / 2), null);
        int[] pixels = new int[size.width * size.height];
        frame.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
        byte[] nv21 = new byte[pixels.length * 3 / 2];
        Arrays.fill(nv21, pixels.length, nv21.length, (byte) 128);
        for (int i = 0; i < pixels.length; i++) nv21[i] = (byte) ((Color.red(pixels[i]) * 299 + Color.green(pixels[i]) * 587 + Color.blue(pixels[i]) * 114) / 1000);
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** Taps the latest notification (its content intent), or its action button with that title, as the phone's shade does. */
    private void notification(String title) throws Exception {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification latest = null;
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            if (latest == null || n.getPostTime() >= latest.getPostTime()) latest = n;
        }
        if (latest == null) throw new IllegalArgumentException("no notification is shown");
        Notification n = latest.getNotification();
        if (title.isEmpty()) n.contentIntent.send();
        for (int i = 0; n.actions != null && i < n.actions.length; i++) {
            if (title.equalsIgnoreCase(String.valueOf(n.actions[i].title))) n.actions[i].actionIntent.send();
        }
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0 && title.isEmpty()) manager.cancel(latest.getTag(), latest.getId());
    }

    /** The shown windows, bottom first: the activity's, then its dialogs (Robolectric puts popups in no window). */
    private List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View v : (List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews")) {
            if (v == activity.getWindow().getDecorView() || (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE
                    && dialog(v) != null)) shown.add(v);
        }
        return shown;
    }

    private Dialog dialog(View window) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow().getDecorView() == window && (d.getOwnerActivity() == null || d.getOwnerActivity() == activity)) return d;
        }
        return null;
    }

    private Dialog topDialog() {
        List<View> shown = windows();
        return dialog(shown.get(shown.size() - 1));
    }

    /** The view of the top-most window whose id name is key, else the one showing key (text, hint or description),
     *  else the one of that class (a view with neither, as a drawing pad). */
    private View find(String key) {
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        View v = id != 0 ? find(v1 -> v1.getId() == id) : null;
        if (v == null) v = find(v1 -> key.equals(text(v1).trim()) || (v1 instanceof TextView && key.equals(String.valueOf(((TextView) v1).getHint())))
                || key.equals(String.valueOf(v1.getContentDescription())));
        if (v == null) v = find(v1 -> key.equals(v1.getClass().getSimpleName()));
        if (v == null) throw new IllegalArgumentException("nothing shows " + key);
        return v;
    }

    /** A shown dialog is modal: only the top-most window takes a finger. */
    private View find(Predicate<View> match) {
        List<View> shown = windows();
        return find(shown.get(shown.size() - 1), match);
    }

    /** Children of a FrameLayout or DrawerLayout lie on one another, the last on top: those are searched last first. */
    private static View find(View v, Predicate<View> match) {
        if (!shows(v)) return null;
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

    /** A touch of what shows key (a disabled view takes it and does nothing), an item of an open popup list, or a
     *  toolbar overflow menu item; "tap KEY X Y" touches the point X, Y pixels from the top left corner of what shows of it. */
    private void tap(String arg) {
        String[] p = arg.split(" ");
        boolean atPoint = p.length > 2 && p[p.length - 1].matches("\\d+") && p[p.length - 2].matches("\\d+");
        String key = atPoint ? String.join(" ", Arrays.copyOf(p, p.length - 2)) : arg;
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
            MenuItem item = topDialog() == null ? menuItem(key) : null;
            if (item == null) throw e;
            menuOf(item).performIdentifierAction(item.getItemId(), 0);
            return;
        }
        // A finger on the middle of what shows of it (or of its list row), or on the point asked: the window hands the
        // touch to the top-most view there that takes it.
        Rect shown = new Rect();
        View touched = v;
        boolean visible;
        while (!(visible = touched.getGlobalVisibleRect(shown)) && touched.getParent() instanceof View
                && !(touched.getParent() instanceof RecyclerView || touched.getParent() instanceof AdapterView)) touched = (View) touched.getParent();
        if (!visible || shown.isEmpty()) throw new IllegalArgumentException(key + " is off the screen (scroll to it)");
        float x = atPoint ? shown.left + Integer.parseInt(p[p.length - 2]) : shown.exactCenterX(), y = atPoint ? shown.top + Integer.parseInt(p[p.length - 1]) : shown.exactCenterY();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(t, t + (action == MotionEvent.ACTION_UP ? 50 : 0), action, x, y, 0);
            touch.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            v.getRootView().dispatchTouchEvent(touch);
        }
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable()) { if (!c.isEnabled()) System.out.println("(not enabled)"); break; }
        }
    }

    /** Typing starts with a touch of the field: it takes focus and becomes the activity's current focus. */
    private void type(String arg) {
        String[] p = arg.split(" ", 2);
        int id = activity.getResources().getIdentifier(p[0], "id", activity.getPackageName());
        View found = find(v -> v instanceof EditText && (id != 0 && v.getId() == id || p[0].equals(String.valueOf(((EditText) v).getHint()))));
        EditText field = (EditText) (found != null ? found : find(p[0]));
        field.requestFocusFromTouch();
        field.requestFocus();
        if (field.getRootView() == activity.getWindow().getDecorView()) shadowOf(activity).setCurrentFocus(field);
        field.setText(p.length > 1 ? p[1] : "");
    }

    /** A finger's scroll of the view (scroll ID [PIXELS], 2000 by default, negative upwards) spans frames. */
    private void scroll(String arg) throws InterruptedException {
        String[] p = arg.split(" ");
        View view = find(p[0]);
        int pixels = p.length > 1 ? Integer.parseInt(p[1]) : 2000;
        for (int i = 0; i < Math.abs(pixels) / 100; i++) {
            view.scrollBy(0, pixels > 0 ? 100 : -100);
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** A finger swipes the list row that holds v from its right edge to its left; on a view in no list row it draws a
     *  stroke across the view's middle, from its right edge to its left. */
    private static void swipe(View v) {
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        View list = row.getParent() instanceof RecyclerView ? (View) row.getParent() : v.getRootView();
        Rect r = new Rect(0, row.getTop(), list.getWidth(), row.getBottom());
        if (list == v.getRootView()) v.getGlobalVisibleRect(r);
        float y = r.exactCenterY();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.right - 5, y, 0));
        for (int x = r.right - 5; x > r.left; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + r.right - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + r.width(), MotionEvent.ACTION_UP, r.left, y, 0));
    }

    /** The keyboard's action key on the focused field: the action its editor asks for (search, send, done, next...). */
    private void enter() {
        List<View> shown = windows();
        View focused = shown.get(shown.size() - 1).findFocus();
        if (!(focused instanceof TextView)) throw new IllegalArgumentException("no field has focus");
        EditorInfo editor = new EditorInfo();
        focused.onCreateInputConnection(editor).performEditorAction(editor.imeOptions & EditorInfo.IME_MASK_ACTION);
    }

    /** Back denies a waiting permission request, leaves an outside picker (cancelled), closes an open popup list, then
     *  a shown dialog (if it may be cancelled), then goes back in the activity. */
    private void back() {
        Dialog dialog = topDialog();
        if (asked != null) answer(false);
        else if (picker != null) {
            IntentForResult request = picker;
            picker = null;
            shadowOf(asker).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        } else if (popup != null) popup = null;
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
        if (asked == null) throw new IllegalStateException("no permission is asked");
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (allow) shadowOf(activity.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        IntentForResult request = asked;
        asked = null;
        shadowOf(asker).receiveResult(request.intent, Activity.RESULT_OK, answer);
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
        for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (!shownNotifications.add(n)) continue;
            StringBuilder actions = new StringBuilder();
            for (int i = 0; n.actions != null && i < n.actions.length; i++) actions.append(i == 0 ? " [" : " | ").append(n.actions[i].title).append(i == n.actions.length - 1 ? "]" : "");
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + actions);
        }
        if (picker != null) System.out.println("waits for a pick (pick FILE | back)");
        if (asked != null) {
            System.out.println("asks permission: " + String.join(", ", asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " (allow | deny)");
        }
        System.out.println("---");
    }

    /** Visible and of some size (a laid-out view of no width or height shows nothing; Robolectric gives a WebView no size). */
    private static boolean shows(View v) {
        return v.getVisibility() == View.VISIBLE && (v.getWidth() > 0 && v.getHeight() > 0 || v.isLayoutRequested() || v instanceof WebView);
    }

    private void print(View v, int depth) {
        if (!shows(v)) return;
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
        // A view with neither that isn't the platform's (the signature's drawing pad, the scanner's preview) is named by
        // its class.
        if (!id.isEmpty() || !text.isEmpty() || !(v instanceof ViewGroup) && !v.getClass().getName().startsWith("android")) {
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
