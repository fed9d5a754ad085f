/*
 * Holds process-wide shared objects in one static AppState reached through getInstance. Its fields
 * are public and mutable: FrameworkApplication.onCreate fills context, preferences, helpers,
 * device id and analytics, and the screen fragments read context, bottomBar and screenController.
 * An object field read before anything assigns it is null.
 */
package com.dortevel.master.global;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dortevel.master.calc.ImagePickerHolder;
import com.dortevel.master.calc.NotificationHandler;
import com.dortevel.master.calc.PermissionHelper;
import com.dortevel.master.calc.ShareHelper;
import com.dortevel.master.controller.ScreenController;
import com.dortevel.master.db.AppPreferences;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.decoration.ViewBackgroundLoader;
import com.dortevel.master.firebasechat.ChatMessageSender;
import com.dortevel.master.media.CommonMediaController;
import com.dortevel.master.media.MediaDownloader;
import com.dortevel.master.media.VideoPlayerController;
import com.dortevel.master.media.VideoPlayerFragment;
import com.dortevel.master.network.RequestManager;
import com.dortevel.master.request.RequestHandler;

import java.util.HashSet;
import java.util.Set;

public class AppState {

    /**
     * Created when the class loads, so getInstance returns an object from the first call on.
     */
    private static AppState instance = new AppState();
    public FirebaseAnalytics analytics;
    public ChatMessageSender chatManager;
    /**
     * Screen fragments check this bar's visibility after building their content.
     */
    public LinearLayout bottomBar;
    public FrameLayout containerLayout;
    public View rootView;
    public boolean ready;
    public boolean busy;
    public String clientKey = "YOUR_CLIENT_KEY";
    public String appId = "YOUR_APP_ID";
    public String accessKey = "YOUR_ACCESS_KEY";
    public boolean debugMode = false;
    public String sessionToken = "";
    /**
     * Set to the application context, which lives as long as the process, so holding it in this
     * static object does not keep an activity alive.
     */
    public Context context;
    public String deviceId;
    public Toast toast;
    public VideoPlayerController videoPlayerController;
    public Fragment visibleFragment;
    public VideoPlayerFragment videoPlayerFragment;
    public AppPreferences appPreferences;
    public MediaDownloader mediaDownloader;
    public ScreenController screenController;
    public ShareHelper shareHelper;
    public RequestManager requestManager;
    public ImagePickerHolder imagePickerHolder;
    public ViewBackgroundLoader backgroundLoader;
    public ThemeStyle themeStyle;
    public NotificationHandler notificationHandler;
    public PermissionHelper permissionHelper;
    public Fragment currentFragment;
    public RequestHandler requestHandler;
    public CommonMediaController mediaController;
    /**
     * A HashSet, so adding a key that is already present leaves a single entry.
     */
    public Set<String> pendingKeys = new HashSet<String>();
    public MotherActivity mainActivity;
    public GoogleApiClient googleApiClient;
    public boolean paused = false;

    public AppState() {

    }

    public static AppState getInstance() {
        return instance;
    }

    public static void initialize() {
        // Builds a new instance only when the field is null; otherwise the existing one and its
        // fields are kept.
        if (instance == null) {
            instance = new AppState();
        }
    }
}
