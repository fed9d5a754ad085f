/*
 * Hosts the app's screens as fragments in a single content frame and keeps the shared AppState
 * singleton pointing at whatever is on screen. onCreate registers this activity in AppState and
 * installs preference, back-stack and phone-call listeners; onResume and onPause switch broadcast
 * receivers, the call listener and the network service or job on and off. Screens come in through
 * openScreen, showFragment or navigateToFragment, which either pop an existing back-stack entry by
 * tag or add or replace a fragment. onBackStackChanged then resyncs AppState and calls
 * updateActionBar, which styles the toolbar and menu for each fragment kind and flag. Permission
 * results are routed by request code to the current screen or to AppState's share helper.
 */
package com.dortevel.master.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.ui.fragment.CartFragment;
import catalog.ui.fragment.FilterScreen;
import catalog.ui.fragment.MyCollections;
import catalog.ui.fragment.ProductDetailScreenWithRecyclerView;
import catalog.ui.fragment.RetailLaunchScreen;
import catalog.ui.fragment.Screen_2;
import catalog.ui.fragment.Screen_3;
import catalog.ui.fragment.ThanksFragment;
import catalog.ui.fragment.WishList_Screen;
import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;
import catalog.widget.CommonRetailFragment;

import com.eureka.my.jiet.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dortevel.master.adapter.NavigationDrawerAdapter;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.bean.Navigation;
import com.dortevel.master.bean.NavigationItem;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.calc.ImagePickerHolder;
import com.dortevel.master.common.AppSettings;
import com.dortevel.master.common.CallHelper;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.controller.ScreenController;
import com.dortevel.master.db.AppPreferences;
import com.dortevel.master.firebasechat.ui.ChatRoomActivity;
import com.dortevel.master.fragment.screen.EditProfileFragment;
import com.dortevel.master.fragment.screen.Login_Fragment;
import com.dortevel.master.fragment.screen.NotificationListScreen;
import com.dortevel.master.fragment.screen.ScreenFragmentSplash;
import com.dortevel.master.fragment.screen.Screen_17;
import com.dortevel.master.fragment.screen.Screen_21;
import com.dortevel.master.fragment.screen.Screen_29;
import com.dortevel.master.fragment.screen.Screen_4;
import com.dortevel.master.fragment.screen.SettingFragment;
import com.dortevel.master.fragment.screen.ViewProfileFragment;
import com.dortevel.master.notification.NetworkChangeReceiver;
import com.dortevel.master.error.ContextHolder;
import com.dortevel.master.service.NetworkJobScheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the back-stack listener in onCreate and as the listener on two preference
 * stores, so onBackStackChanged and onSharedPreferenceChanged both run on this instance.
 */
public class MotherActivity extends Activity implements FragmentManager.OnBackStackChangedListener, 
                                                        SharedPreferences.OnSharedPreferenceChangeListener, FWConstants {

    /**
     * Written to the saved state as "circularScreenKey" and read back only when it is present
     * together with "circularComponentKey"; this class never assigns it any other way, so callers
     * set it directly.
     */
    public long screenKey;
    public long componentKey;

    /**
     * Created in initialize and reused for every request; loadInterstitialAd attaches a listener
     * that shows it as soon as it loads.
     */
    public InterstitialAd interstitialAd;
    public AdView adView;
    /**
     * Neither the drawer, list, toolbar nor toggle is assigned in this class, yet updateActionBar
     * and scheduleNetworkJob dereference toolbar without a check, so callers must set these fields
     * before the first screen is shown.
     */
    public DrawerLayout drawerLayout;
    public RecyclerView recyclerView;
    public Toolbar toolbar;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Mirrors AppState.currentFragment after back-stack changes. navigateToFragment sets it only
     * when it adds a new fragment and reads its arguments to compare category ids.
     */
    public Fragment currentFragment;

    private static final String TAG = MotherActivity.class.getName();

    private Bundle savedInstanceState = null;

    /**
     * Caches the first navigation icon seen on a flag-0 screen, so it can be restored after a
     * circular screen swaps in the cancel icon.
     */
    private Drawable navigationIcon = null;
    /**
     * Set from the fragment's own flag in updateActionBar; a FilterScreen forces it to 1 after
     * being styled as a flag-0 screen.
     */
    private int screenFlag = 0; // Default 0, for Circular Custom toolbar 1, and for Progress view 2
    /**
     * Cached in initialize; every transaction and pop in this class uses it, and
     * getFragmentManager returns the same manager.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    
    /**action bar elements */
    private Menu menu;
    /**
     * Taken from the search item's action view in bindMenuAction and collapsed whenever a query is
     * submitted.
     */
    private SearchView searchView;
    /**
     * Remembers the Screen_17 instance created for a search, so later searches can be passed to it
     * instead of opening another one.
     */
    private AppSettings searchScreen = null;

    AppPreferences appPreferences;

    PhoneStateListener phoneStateListener;
    TelephonyManager telephonyManager;

    /**Navigation adapter for Navigation Drawer*/
    NavigationDrawerAdapter navigationAdapter;

    /**
     * This field and chooserType are only carried through the saved instance state in this class.
     */
    private String mediaPath;

    private int chooserType;

    /**
     * Registered for the local "registrationComplete" broadcast in onResume and unregistered in
     * onPause, so it only receives while the activity is in the foreground.
     */
    private BroadcastReceiver tokenReceiver;

    /**
     * Set by startNetworkService and read by scheduleNetworkJob, so startNetworkService has to run
     * before a job is scheduled.
     */
    private ComponentName networkJobComponent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it stores this activity and a fresh ScreenController in AppState, and
        // the listeners and callbacks set up below read both.
        initialize(this);
        AppUtils.logMeasuredWidth();
        // Empty in this class; a subclass can override it to read the state passed to onCreate.
        handleBundle(savedInstanceState);

        // Both preference stores report to onSharedPreferenceChanged, so a CART_COUNT or profile
        // key change in either one updates the UI. onDestroy unregisters from both.
        Utility.getAppPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
        AppState.getInstance().appPreferences.getPreferences(getApplication())
                .registerOnSharedPreferenceChangeListener(this);

        // Runs on every creation, overwriting the files-dir copy of contents.db with the current
        // database.
        copyContentsDatabase();

        this.savedInstanceState = savedInstanceState;

        // Every push or pop now calls onBackStackChanged, which keeps AppState and the toolbar in
        // step with the top fragment.
        getFragmentManager().addOnBackStackChangedListener(this);

        // Reads the "sentTokenToServer" flag from the default preferences, defaulting to false
        // when it has never been written.
        tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
            }
        };

        // The listener takes effect only once onResume passes it to listen with LISTEN_CALL_STATE,
        // and it is detached again in onDestroy.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                // Ringing and off-hook are handled the same way: stop CallHelper playback when a
                // screen is current, and if the media controller is playing, pause it through
                // togglePlayback and mark pendingResume so the idle state knows to restart it.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                	
                    if (AppState.getInstance().screenController.currentScreen != null) {
                        CallHelper.stopPlayback();
                    }
                    if (AppState.getInstance().mediaController != null && AppState.getInstance().mediaController.getPlayer() != null && AppState.getInstance().mediaController.isPlaying()) {
                        AppState.getInstance().mediaController.togglePlayback();
                        AppState.getInstance().mediaController.setPendingResume(true);
                    }

                } else if (state == TelephonyManager.CALL_STATE_IDLE) {

                    // On returning to idle, media resumes only when pendingResume was set by a
                    // ring or an off-hook state, and the flag is cleared. Playback that was
                    // already paused before the call therefore stays paused.
                    if (AppState.getInstance().screenController.currentScreen != null) {
                        CallHelper.stopPlayback();
                    }
                    if (AppState.getInstance().mediaController != null && AppState.getInstance().mediaController.getPlayer() != null && AppState.getInstance().mediaController.isPendingResume()) {
                        AppState.getInstance().mediaController.togglePlayback();
                        AppState.getInstance().mediaController.setPendingResume(false);
                    }

                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

                    if (AppState.getInstance().screenController.currentScreen != null) {
                        CallHelper.stopPlayback();
                    }
                    if (AppState.getInstance().mediaController != null && AppState.getInstance().mediaController.getPlayer() != null && AppState.getInstance().mediaController.isPlaying()) {
                        AppState.getInstance().mediaController.togglePlayback();
                        AppState.getInstance().mediaController.setPendingResume(true);
                    }

                }
                // Calls the base implementation after the state has been handled.
                super.onCallStateChanged(state, incomingNumber);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connects only when the package name differs from wizard_package_name. This is the same
        // test initialize uses to build the client, and the null check covers builds where no
        // client was created.
        if(AppState.getInstance().googleApiClient != null
        && !AppState.getInstance().mainActivity.getPackageName()
                .equalsIgnoreCase(getString(R.string.wizard_package_name))) {
            AppState.getInstance().googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("Mother Activity ", "stop");
        // Mirrors onStart, so every connect made there is matched by a disconnect.
        if(AppState.getInstance().googleApiClient != null
        && !AppState.getInstance().mainActivity.getPackageName()
                .equalsIgnoreCase(getString(R.string.wizard_package_name))) {
            AppState.getInstance().googleApiClient.disconnect();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes any playing video before anything else, even when the press only closes the
        // drawer.
        releaseScreen();

        // An open drawer takes priority: the press closes it and no navigation happens.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            // From a ThanksFragment, back goes to the retail launch screen instead of popping the
            // back stack.
            if (AppState.getInstance().currentFragment instanceof ThanksFragment) {
                AppState.getInstance().mainActivity.navigateToFragment(RetailLaunchScreen.getInstance());
            } else if (AppState.getInstance().screenController.currentScreen instanceof Screen_4) {
                // On a Screen_4, back walks the web view's history first; the activity's own back
                // handling runs only when the web view can go no further back.
                if (((Screen_4) AppState.getInstance().screenController.currentScreen).myWebView.canGoBack()) {
                    ((Screen_4) AppState.getInstance().screenController.currentScreen).myWebView.goBack();
                } else {
                    super.onBackPressed();
                }
            } else {
                // Any exception from the default back handling is logged, so a back press never
                // crashes the activity.
                try {
                    super.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Registered here and undone in onPause, so the token receiver and
            // NetworkChangeReceiver are active only while the activity is resumed.
            LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                    new IntentFilter("registrationComplete"));
            setNetworkReceiverEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

            // Clears AppState.visibleFragment when it belongs to a ChatRoomActivity that is not
            // paused.
            if(AppState.getInstance().visibleFragment != null
            && AppState.getInstance().visibleFragment.getActivity() instanceof ChatRoomActivity
            && !((ChatRoomActivity)AppState.getInstance().visibleFragment
                    .getActivity()).paused) {
                Log.e("NOTIFICATION", "chat fragment null");
                AppState.getInstance().visibleFragment = null;
            }

            // Attaches the call listener built in onCreate; onDestroy detaches it with
            // LISTEN_NONE.
            if(telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            // On API 24 and above, starts the network service, which also records
            // networkJobComponent; onPause cancels jobs under the same version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                startNetworkService();
            }
        } catch (Exception e) {
            // A failure in any step is logged, and the remaining steps after it are skipped.
            e.printStackTrace();
        }
    }

    /**Initialize the application with all required instances.
     * @param activity *
     */
    private void initialize(MotherActivity activity) {

        // Set first because the package-name check below reads
        // AppState.getInstance().mainActivity.
        AppState.getInstance().mainActivity = activity;
        appPreferences = AppState.getInstance().appPreferences;
        // A new controller on every creation, so any screen state held by the previous controller
        // is dropped.
        AppState.getInstance().screenController = new ScreenController();

        AppState.getInstance().requestHandler = new ContextHolder(this);

        AppState.getInstance().imagePickerHolder = new ImagePickerHolder(this);

        // Reset on creation; onRestoreInstanceState runs after onCreate and can set it back from
        // "isDirtyFlagsUpdated", so a restored value wins.
        AppState.getInstance().busy = false;

        // The Google API client is built only when the package is not the wizard package, and
        // onStart and onStop repeat the same test before using it.
        if(!AppState.getInstance().mainActivity.getPackageName()
                .equalsIgnoreCase(getString(R.string.wizard_package_name))) {
            /**To connect application with google play services app indexing*/
            AppState.getInstance().googleApiClient =
                    new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        }

        /**Interstitial Ad*/
        interstitialAd = new InterstitialAd(this);
        /**Fragment manager class instance*/
        fragmentManager = getFragmentManager();
    }

    /**
     * Open fragment inside the application.
     * @param screen - Screen fragment you want to be open.
     * @param navigation - Navigation Direction(Forward/Backward)
     */
    public void openScreen(AppSettings screen, int navigation, boolean isReplace) {

        // Analytics failures are caught so they never stop navigation. For example, a screen
        // titled "Home" with id 12 is reported as "Android: Home" and logs "Android_Screen" with
        // Screen_Name "Home" and Screen_ID "12".
        try {
            AppState.getInstance().analytics.setCurrentScreen(this,
                    "Android: " + screen.title, "Android: " + screen.title);
            Bundle bundle = new Bundle();
            bundle.putString("Screen_Name", "" + screen.title);
            bundle.putString("Screen_ID", "" + screen.screenId);
            AppState.getInstance().analytics.logEvent("Android_Screen", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Persists the screen id before the fragment is shown.
        appPreferences.setSavedScreenId(screen.screenId);
        showFragment(screen, navigation, isReplace);

        // Runs after showFragment because updateActionBar styles an AppSettings screen only when
        // it equals screenController.currentScreen, which showFragment has just set.
        updateActionBar(screen);
    }

    public void showFragment(Fragment screen, int navigation,
                             boolean isReplace) {

        // Closes any playing video before the current screen changes.
        releaseScreen();

        AppState.getInstance().currentFragment = screen;
        // The cast is not guarded, so every fragment passed here must be an AppSettings.
        AppState.getInstance().screenController.currentScreen = (AppSettings) screen;
        /** Tag under which the fragment is kept in the backstack */
        String tag;
        // Picks the back-stack tag. A ScreenFragment2 with screenId 42 gets "42"; any other screen
        // with screenType 17 gets "Local17", the tag the search handler pops.
        if (screen instanceof ScreenFragment2) {
            tag = "" + ((AppSettings) screen).screenId;
        } else {
            tag = "Local" + ((AppSettings) screen).screenType;
        }

        try {
            // With flags 0, popBackStackImmediate pops down to the entry named tag and leaves that
            // entry on top, returning true when it exists. A revisited screen therefore reuses the
            // existing instance and the passed fragment is not added.
            Boolean popped = fragmentManager.popBackStackImmediate(tag, 0);
            if(navigation == ScreenNavigation.SCREEN_NAVIGATION_FORWARD.ordinal()) {
            } else if(navigation == ScreenNavigation.SCREEN_NAVIGATION_BACKWORD.ordinal()) {
            }

            // Only reached for a screen that is not already on the stack.
            if(!popped) {
                fragmentTransaction = fragmentManager.beginTransaction();
                // Adds the screen to the back stack when it is a child ScreenFragment2 (parentId
                // not 0), an EmptyStateFragment, or when replace was not requested. A splash
                // screen is always replaced, and so is a top-level ScreenFragment2 opened with
                // isReplace true, leaving no back-stack entry.
                if ((screen instanceof ScreenFragment2 && ((AppSettings) screen).parentId != 0
                        || screen instanceof EmptyStateFragment || !isReplace)
                        && !(screen instanceof ScreenFragmentSplash)) {
                    // Uses the same string as the fragment tag and the back-stack name, so
                    // onBackStackChanged can find the fragment from the top entry's name.
                    fragmentTransaction.add(R.id.content_frame, screen, "" + tag)
                            .addToBackStack(tag)
                            .commitAllowingStateLoss();
                } else {
                    fragmentTransaction.replace(R.id.content_frame, screen).commitAllowingStateLoss();
                }

                getFragmentManager().getBackStackEntryCount();
                // Runs the commit now, so the fragment is attached before the ad check and before
                // openScreen calls updateActionBar.
                fragmentManager.executePendingTransactions();
            }

            // Shows at most one interstitial per hour per ad-enabled screen, keyed by screenId. If
            // the last ad time was 10:00, opening the screen at 10:30 loads nothing (30 minutes is
            // not over one hour), while 11:01 loads an ad and records 11:01.
            if(screen instanceof ScreenFragment2){
                if(((ScreenFragment2) AppState.getInstance().screenController.
                        currentScreen).containsAdd){
                    long lastAddTime = AppState.getInstance().appPreferences
                            .getLastAdTime(AppState.getInstance().screenController.currentScreen.screenId);
                    long currentTime = System.currentTimeMillis();
                    //Check the time difference between last ad time and current time
                    if((currentTime - lastAddTime) > TimeUnit.HOURS.toMillis(1)){
                        // The time is recorded when the load is requested, whether or not the ad
                        // later loads or shows.
                        loadInterstitialAd();
                        //Update Add display time
                        AppState.getInstance().appPreferences.setLastAdTime(System.currentTimeMillis(),
                                AppState.getInstance().screenController.currentScreen.screenId);
                    }
                }
            }
        }catch (IllegalStateException ise){
            ise.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Set data for the action bar title and it's icon from Java for dynamic titles.
     * @param title - String for the title to be set on action bar
     * @param iconId - Set default MENU icon or BACK icon.*/
    public void setActionBarTitle(final String title, int iconId) {

        try {
            // Html.fromHtml parses any markup in the title, and toString keeps only its plain
            // text. An iconId of 0 leaves the current navigation icon unchanged.
            final Spanned titleText = (title != null) ? Html.fromHtml(title) : null;
            toolbar.setTitle(titleText.toString());
            if(iconId != 0)toolbar.setNavigationIcon(iconId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**bind action bar handling based on current screen displaying to user.*/
    public void updateActionBar(Fragment currentFragment) {

        // All four items are looked up from the toolbar's menu and used without null checks, so
        // the inflated menu must contain search, cart_menu, save and refresh.
        menu = toolbar.getMenu();

        MenuItem searchMenu = menu.findItem(R.id.search);
        MenuItem cartMenu = menu.findItem(R.id.cart_menu);
        MenuItem save = menu.findItem(R.id.save);
        MenuItem refresh = menu.findItem(R.id.refresh);

        View divider = findViewById(R.id.actionBarPadding);

        // The bottom bar is hidden only when a root view exists and the device is online.
        if(AppState.getInstance().rootView != null
                && AppUtils.isNetworkConnected(this)) {
            AppUtils.hideBottomBar();
        }

        // The shared container layout is hidden on every action-bar update.
        if(AppState.getInstance().containerLayout.getVisibility() == View.VISIBLE) {
            AppState.getInstance().containerLayout.setVisibility(View.GONE);
        }
        toolbar.setTitleTextColor(AppUtils
                .parseColorOrDefault(AppState.getInstance().appPreferences
                        .getActionBarHeadingColor()));

        // Styles an AppSettings fragment only when it is the controller's current screen;
        // otherwise the fragment falls through to the CommonMergeFragment and CommonRetailFragment
        // checks.
        if(currentFragment instanceof AppSettings
        && AppState.getInstance().screenController.currentScreen
        .equals(currentFragment)){
            AppSettings appSettingFragment = (AppSettings) currentFragment;
            // Flag 0 is the normal bar, 1 the circular bar and 2 hides the bar for a progress
            // view; the later branches test the stored screenFlag.
            screenFlag = appSettingFragment.flag;

            if(appSettingFragment.flag == 0){

                toolbar.setBackgroundColor(AppUtils.parseColorOrDefault(AppState.
                        getInstance().appPreferences.getPrimaryToolbarColor()));
                toolbar.setTitle(appSettingFragment.title);
                toolbar.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and above, the status bar colour is derived from the primary
                    // toolbar colour by AppUtils.shadeColor.
                    getWindow().setStatusBarColor(AppUtils
                            .shadeColor(1, AppUtils.parseColorOrDefault(AppState
                                    .getInstance().appPreferences.getPrimaryToolbarColor())));
                }

                searchMenu.setVisible(true);
                cartMenu.setVisible(false);
                save.setVisible(false);
                refresh.setVisible(false);

                // Cached only once, so the icon that is restored is always the first one captured.
                if(navigationIcon == null){
                    navigationIcon = toolbar.getNavigationIcon();
                }
                toolbar.setNavigationIcon(navigationIcon);

                // Search stays hidden on Screen_21 even though the flag-0 setup shows it.
                if(currentFragment instanceof Screen_21){searchMenu.setVisible(false);}
                setDrawerEnabled(true);
                bindMenuAction(menu, searchMenu);

                // A FilterScreen keeps the flag-0 styling but swaps search for save and refresh,
                // titles the bar "FILTER BY" and records screenFlag 1.
                if(appSettingFragment instanceof FilterScreen){

                    searchMenu.setVisible(false);
                    cartMenu.setVisible(false);
                    save.setVisible(true);
                    refresh.setVisible(true);
                    screenFlag = 1;

                    toolbar.setTitle("FILTER BY");
                    bindMenuAction(menu, refresh);
                    bindMenuAction(menu, save);
                }

            } else if (screenFlag == 1){ /** Circular action bar */
                // Circular bar: toolbar_drawable background, empty title, black status bar, every
                // menu item hidden, the cancel icon as navigation and the drawer locked.
                toolbar.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);

                toolbar.setBackground(ContextCompat
                        .getDrawable(this, R.drawable.toolbar_drawable));
                toolbar.setTitle("");

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.BLACK);
                }

                searchMenu.setVisible(false);
                cartMenu.setVisible(false);
                save.setVisible(false);
                refresh.setVisible(false);

                toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
                setDrawerEnabled(false);
            } else if (screenFlag == 2){/** Progress action bar */
                // Progress screens hide the toolbar and its divider and lock the drawer when a
                // drawer layout exists.
                toolbar.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);

                if(AppState.getInstance().mainActivity.drawerLayout != null) {
                    setDrawerEnabled(false);
                }
            }

        } else if (currentFragment instanceof CommonMergeFragment){

            // Merge fragments always get the primary colour and their screen_title. Flag 0 shows
            // search, flag 2 hides the bar again, and any other flag hides every menu item.
            CommonMergeFragment mergeFragment = (CommonMergeFragment) currentFragment;
            screenFlag = mergeFragment.flag;
            toolbar.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

            toolbar.setBackgroundColor(AppUtils.parseColorOrDefault(AppState
                    .getInstance().appPreferences.getPrimaryToolbarColor()));
            toolbar.setTitle(mergeFragment.screen_title);
            setDrawerEnabled(true);

            if(screenFlag == 0){
                searchMenu.setVisible(true);
                cartMenu.setVisible(false);
                save.setVisible(false);
                refresh.setVisible(false);
                bindMenuAction(menu, searchMenu);
            }else if(screenFlag == 2){
                toolbar.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                if(AppState.getInstance().mainActivity.drawerLayout != null) {
                    setDrawerEnabled(false);
                }
            } else{
                searchMenu.setVisible(false);
                cartMenu.setVisible(false);
                save.setVisible(false);
                refresh.setVisible(false);
            }
        }else if (currentFragment instanceof CommonRetailFragment){

            // Retail screens use the retail toolbar colour, while the status bar is still derived
            // from the primary colour.
            final CommonRetailFragment retailfragment = (CommonRetailFragment) currentFragment;

            searchMenu.setVisible(true);
            cartMenu.setVisible(true);
            save.setVisible(false);
            refresh.setVisible(false);

            toolbar.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

            toolbar.setBackgroundColor(AppUtils.parseColorOrDefault(AppState.getInstance()
                    .appPreferences.getRetailToolbarColor()));

            // The title changes only when screen_title is non-empty; otherwise the previous title
            // stays.
            if(retailfragment.screen_title != null
            && !retailfragment.screen_title.isEmpty()){
                toolbar.setTitle(Html.fromHtml(retailfragment.screen_title).toString());
            }

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(
                        AppUtils.shadeColor(1, AppUtils.parseColorOrDefault(
                                AppState.getInstance().appPreferences.getPrimaryToolbarColor())));
            }

            // Posted to the main thread's queue, so refreshView runs after the current action-bar
            // update returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    retailfragment.refreshView();
                }
            });
            setDrawerEnabled(true);

            try{
                // Cart is hidden for retail app type 3 and on the cart screen itself; if reading
                // the app type throws, the cart stays visible.
                if(AppState.getInstance()
                        .appPreferences.getRetailAppType() == 3
                       || AppState.getInstance().currentFragment instanceof CartFragment){
                    cartMenu.setVisible(false);
                }
            }catch(Exception e){}

            // Inflates a new badge layout every time, so the view setCartBadge reads as a
            // FrameLayout is fresh, and a count hidden earlier can show again.
            MenuItemCompat.setActionView(cartMenu, R.layout.cart_count_menu_item);
            setCartBadge(cartMenu, Utility
                    .getAppPreferences(this).getInt("CART_COUNT", 0));
            bindMenuAction(menu, searchMenu);
        }
    }

    /**
     * bind different menu action like search, save, refresh, filter etc.
     * @param menuItem menu item.
     */
    private void bindMenuAction(final Menu menu, final MenuItem menuItem) {

        // Search gets a query listener; save and refresh get click listeners that act only while
        // the current fragment is a FilterScreen.
        switch (menuItem.getItemId()) {

            case R.id.search:
                // The search item's action view must be a SearchView or the cast fails.
                searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
                searchView.setVisibility(View.VISIBLE);
                EditText editText = (EditText) searchView
                        .findViewById(android.support.v7.appcompat.R.id.search_src_text);
                // Both the hint and the typed text are drawn in white.
                editText.setHintTextColor(getResources().getColor(R.color.white));
                editText.setTextColor(getResources().getColor(R.color.white));

                SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        // On submit, the query becomes the toolbar title, the search field
                        // collapses and the menu is rebuilt.
                        String keyword = query;
                        toolbar.setTitle(keyword);
                        menuItem.collapseActionView();
                        searchView.onActionViewCollapsed();
                        invalidateOptionsMenu();

                        if(AppUtils.isNetworkConnected(getApplicationContext())) {

                            // "Local17" is the tag showFragment gives a non-ScreenFragment2 screen
                            // of type 17, so a search screen already on the stack is brought back
                            // to the top.
                            boolean popped = fragmentManager.popBackStackImmediate("Local17",
                                    0);

                            // A new Screen_17 is built only when none is current and none was
                            // popped. It is added through showFragment with isReplace false, so it
                            // always goes onto the back stack. For example, "shoes" opens a screen
                            // with text "shoes" and title "shoes".
                            if (!(AppState.getInstance()
                                    .currentFragment instanceof Screen_17)
                                    && !popped) {
                                searchScreen = new Screen_17();
                                Bundle bundle = new Bundle();
                                bundle.putString("text", keyword);
                                searchScreen.setArguments(bundle);
                                searchScreen.screenType = 17;
                                searchScreen.title = keyword;
                                searchScreen.flag = 0;
                                showFragment(searchScreen,
                                        FWConstants.ScreenNavigation
                                                .SCREEN_NAVIGATION_FORWARD.ordinal(), false);
                            } else {
                                // Otherwise the keyword goes to the current Screen_17, or to the
                                // one remembered in searchScreen, and becomes its title.
                                if (AppState.getInstance().currentFragment instanceof Screen_17) {
                                    searchScreen = (AppSettings) AppState.getInstance().currentFragment;
                                }
                                ((Screen_17) searchScreen).search(keyword);
                                searchScreen.title = keyword;
                                searchScreen.flag = 0;
                            }

                        } else {
                            // Offline: an alert shows the un_network message, and its OK button
                            // only dismisses it.
                            new AlertDialog.Builder(AppState.getInstance().mainActivity)
                                    .setTitle("Alert")
                                    .setMessage(getResources().getString(R.string.un_network))
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }

                        // Returning true marks the query as handled, so the SearchView takes no
                        // default action for it.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        // Returning false leaves typing to the SearchView's default handling.
                        return false;
                    }
                };

                searchView.setOnQueryTextListener(textListener);

                break;

            case R.id.save:

                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Save stores the filter screen's search filters.
                        if(AppState.getInstance().currentFragment instanceof FilterScreen) {
                            ((FilterScreen) AppState.getInstance().currentFragment)
                                    .saveSearchFilters();
                        }
                        // Returning false lets the menu's normal item handling run after this
                        // listener.
                        return false;
                    }
                });
                break;

            case R.id.refresh:

                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Refresh clears every filter on the filter screen.
                        if(AppState.getInstance().currentFragment instanceof FilterScreen) {
                            ((FilterScreen) AppState.getInstance().currentFragment)
                                    .clearAllFilters();
                        }
                        return false;
                    }
                });
                break;
        }
    }

    /**Setup Navigation drawer for Application, Shows default navigation for the screen*/
    public void setupNavigationDrawer() {

        // Reads the stored navigation; when it is null, the drawer list gets no adapter.
        Navigation navigation = AppState.getInstance().appPreferences.getNavigation();

        recyclerView.setHasFixedSize(true);
        // The placeholder item with an empty label and value 100 is inserted at index 0, ahead of
        // the stored categories.
        NavigationItem item = new NavigationItem("", 100);

        if(navigation != null) {
            navigation.getCategoryList().add(0, item);
            navigationAdapter = new NavigationDrawerAdapter(navigation.getCategoryList());
            recyclerView.setAdapter(navigationAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The drawer background uses the same primary colour as the toolbar.
            recyclerView.setBackgroundColor(AppUtils.parseColorOrDefault(AppState
                    .getInstance().appPreferences.getPrimaryToolbarColor()));
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            case KeyEvent.KEYCODE_MENU:
                // Returning false without calling super skips the activity's default menu-key
                // handling.
                return false;
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saves the chooser state, AppState.busy under "isDirtyFlagsUpdated", and the two screen
        // keys.
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", mediaPath);
        outState.putBoolean("isDirtyFlagsUpdated", AppState.getInstance().busy);
        outState.putLong("circularScreenKey", screenKey);
        outState.putLong("circularComponentKey", componentKey);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Each value is restored only when its key is present, so a missing key keeps the current
        // value; the two circular keys are restored only as a pair.
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type");
            }

            if (savedInstanceState.containsKey("media_path")) {
                mediaPath = savedInstanceState.getString("media_path");
            }

            if (savedInstanceState.containsKey("isDirtyFlagsUpdated")) {
                AppState.getInstance().busy = savedInstanceState
                        .getBoolean("isDirtyFlagsUpdated");
            }

            if(savedInstanceState.containsKey("circularScreenKey")
                    && savedInstanceState.containsKey("circularComponentKey")) {
                screenKey = savedInstanceState.getLong("circularScreenKey");
                componentKey = savedInstanceState.getLong("circularComponentKey");
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Results go to the Login_Fragment singleton only while a Login_Fragment is current;
        // results that arrive on other screens are not forwarded.
        Log.e("FACEBOOK", "mother");

        if(AppState.getInstance().currentFragment != null
                && AppState.getInstance().currentFragment instanceof Login_Fragment) {
            Login_Fragment.getInstance().onActivityResult(requestCode, resultCode,  data);
        }
    }

    @Override
    public void onBackStackChanged() {

        // The top entry's name is the tag given by showFragment, navigateToFragment or
        // addFragmentToBackStack, which also used it as the fragment tag, so findFragmentByTag
        // returns that screen.
        if (getFragmentManager().getBackStackEntryCount() > 0) {

            FragmentManager.BackStackEntry entry = getFragmentManager().getBackStackEntryAt(
                    getFragmentManager().getBackStackEntryCount() - 1);
            String tag = entry.getName();

            Fragment fragment = getFragmentManager().findFragmentByTag(tag);

            AppState.getInstance().mainActivity.currentFragment = fragment;
            AppState.getInstance().currentFragment = fragment;

            if (android.os.Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.HONEYCOMB) {
                // Rebuilds the options menu for the fragment now on top.
                refreshOptionsMenu(AppState.getInstance().mainActivity);
            }

            if (fragment instanceof AppSettings) {

                // An isCatalogue flag that is set gets cleared as soon as an AppSettings screen
                // comes to the top.
                if (Utility.getAppPreferences(AppState.getInstance()
                        .mainActivity)
                        .getBoolean("isCatalogue", false)) {
                    Utility.getAppPreferences(
                            AppState.getInstance().mainActivity).edit()
                            .putBoolean("isCatalogue", false)
                            .apply();
                    AppState.getInstance().currentFragment = fragment;
                }

                AppSettings appSettingFragment = (AppSettings) fragment;

                if (appSettingFragment != null) {
                    AppState.getInstance().screenController.currentScreen =
                            appSettingFragment;

                    boolean dataObjectCreated = false;
                    // For a ScreenFragment2, createScreen is asked for the screen's data. When it
                    // reports dirtyFlag 2, the component list is cleared and the view rebuilt;
                    // otherwise the existing components are kept.
                    if (appSettingFragment instanceof ScreenFragment2) {
                        dataObjectCreated = AppState.getInstance().screenController
                                .createScreen(appSettingFragment.screenId).dirtyFlag == 2;
                    }

                    if (appSettingFragment instanceof ScreenFragment2
                            && dataObjectCreated
                            && appSettingFragment.componentList != null) {
                        appSettingFragment.componentList.clear();
                        appSettingFragment.updateView();
                    }

                    // A Screen_17 with components is always redrawn when it returns to the top.
                    if(appSettingFragment instanceof Screen_17
                            && appSettingFragment.componentList != null){
                        appSettingFragment.updateView();
                    }
                    updateActionBar(appSettingFragment);
                }
            } else if (fragment instanceof CommonRetailFragment) {
                CommonRetailFragment retailfragment = (CommonRetailFragment) fragment;

                // Retail and merge fragments get the tag and entry so they can update their own
                // titles.
                retailfragment.updateScreenTitle(tag, entry);

                updateActionBar(retailfragment);
                // The wish list is refreshed every time it returns to the top.
                if(retailfragment instanceof WishList_Screen){
                    retailfragment.refreshView();
                }
            } else if (fragment instanceof CommonMergeFragment) {
                CommonMergeFragment merge = (CommonMergeFragment) fragment;

                merge.updateScreenTitle(tag, entry);
                updateActionBar(merge);
                // Profile, settings and collections screens are likewise refreshed on return.
                if(merge instanceof ViewProfileFragment
                        || merge instanceof SettingFragment
                        || merge instanceof MyCollections){
                    merge.refreshView();
                }
            }
        } else {

            // With an empty stack, the root fragment placed by a replace is read from the content
            // frame.
            Fragment frame = fragmentManager.findFragmentById(R.id.content_frame);

            if (frame != null) {

                AppState.getInstance().currentFragment = frame;
                AppState.getInstance().mainActivity.currentFragment = frame;

                if (frame instanceof AppSettings) {

                    if (Utility.getAppPreferences(AppState.getInstance()
                            .mainActivity)
                            .getBoolean("isCatalogue", false)) {
                        Utility.getAppPreferences(
                                AppState.getInstance().mainActivity).edit()
                                .putBoolean("isCatalogue", false)
                                .apply();
                        AppState.getInstance().currentFragment = frame;
                    }

                    AppSettings appSettingFragment = (AppSettings) frame;

                    if (appSettingFragment != null) {
                        AppState.getInstance().screenController.currentScreen =
                                appSettingFragment;

                        updateActionBar(appSettingFragment);

                        // A root AppSettings screen always has its components cleared and its view
                        // rebuilt, unlike stack entries, where this depends on dirtyFlag.
                        if (appSettingFragment.componentList != null) {
                            appSettingFragment.componentList.clear();
                            appSettingFragment.updateView();
                        }
                    }
                } else if (frame instanceof CommonMergeFragment) {
                    CommonMergeFragment singleMergeFragment = (CommonMergeFragment) frame;
                    AppState.getInstance().mainActivity.updateActionBar(singleMergeFragment);
                } else if (frame instanceof CommonRetailFragment) {
                    CommonRetailFragment retailFragment = (CommonRetailFragment) frame;
                    AppState.getInstance().mainActivity.updateActionBar(retailFragment);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Unregisters what onResume registered and sets AppState.ready to false.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onPause();
        AppState.getInstance().ready = false;

        // Disables the NetworkChangeReceiver component while the activity is in the background.
        setNetworkReceiverEnabled(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and above, cancels every scheduled job, the counterpart of starting the
            // service in onResume.
            cancelNetworkJob();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("mother", "destroy");
        // Stops any playing video before teardown.
        releaseScreen();

        // Only the wizard package releases the media player and drops the controller when the
        // activity is destroyed.
        if(getPackageName().equals(getString(R.string.wizard_package_name))) {
            if (AppState.getInstance().mediaController != null) {
                if (AppState.getInstance().mediaController.getPlayer() != null) {
                    AppState.getInstance().mediaController.release();
                }
                AppState.getInstance().mediaController = null;
            }
        }

        // Unregisters from both preference stores registered in onCreate.
        Utility.getAppPreferences(AppState.getInstance().mainActivity)
                .unregisterOnSharedPreferenceChangeListener(this);
        AppState.getInstance().appPreferences.getPreferences(AppState.getInstance().mainActivity)
                .unregisterOnSharedPreferenceChangeListener(this);
        try {
            // LISTEN_NONE detaches the call listener, so no call callbacks arrive after
            // destruction.
            if(telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stops the network service and cancels any pending jobs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopService(new Intent(this, NetworkJobScheduler.class));
            cancelNetworkJob();
        }
    }

    public void handleBundle(Bundle bundle) {
    }

    /**Loads an interstitial ad and shows it once loaded*/
    public void loadInterstitialAd() {
        try {
            // The listener shows the ad the moment it loads, so it appears right after the screen
            // that requested it; a failed load only runs the default handler.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });

            // Devices listed through addTestDevice are served test ads instead of live ones.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("9629B1D4310B115A3CE92D6A7CD4DC57")
                    .addTestDevice("0524EBF997367328C50C58477EC082BB")
                    .addTestDevice("74A243C8425A9B0D137C45783F4699AE")
                    .addTestDevice("3B5D9855BA8481CA396A9E791A3C631C")
                    .addTestDevice("8816836575E0F54D6A5F7190C8D4090E")
                    .addTestDevice("05867C0DE029576C7E98EA6259897E3A")
                    .addTestDevice("A95A064C0921FBD7EBE1C190F83E9AD2")
                    .addTestDevice("0F31A10DA896F8C535CB0602564BB7E3")
                    .addTestDevice("EE2779BF7CFB6C44E58FC322C7307CA6")
                    .addTestDevice("D003831513CF7B08B11BBD004AAB7131")
                    .addTestDevice("366975D5D162EE1F320E91DF1A9790CA")
                    .addTestDevice("52D4A947AAA250E86F9186B8BA210A29")
                    .addTestDevice("402E393CB5B7406DE67656A6C35FAA22")
                    .addTestDevice("79DDEF860B97B9E1CCB5B2D96B5E9966")
                    .addTestDevice("CD61A9DE5377BB8A15814EB3F222A78")
                    .build();

            // Any exception from building or loading the request is logged, and no ad is shown.
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle the results of runtime permission requests.
     *
     * @param requestCode code the permission was requested with.
     * @param permissions requested permissions.
     * @param grantResults results returned by user permission from the array.
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request delivers empty results, treated as cancelled
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        // Each case checks only the first grant result, since one permission is requested per
        // code.
        switch (requestCode) {

            // Code 1 breaks out of the switch to the check at the end, so a denial shows the audio
            // toast.
            case 1:
                break;

            // Code 2: when granted, the share helper continues the pending action with code 2;
            // when denied, the user is told the call cannot be made.
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppState.getInstance().shareHelper.onActionConfirmed(true, requestCode);
                    return;
                }
                Toast.makeText(getApplicationContext(), "Cannot call as permission is denied",
                        Toast.LENGTH_SHORT).show();
                return;

            // Code 3: on a Screen_21 a grant opens the file browser and a denial reports that
            // files cannot be opened; on other screens a grant resumes sharing and a denial
            // reports that sharing failed.
            case 3:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (AppState.getInstance().screenController
                            .currentScreen instanceof Screen_21) {
                        ((Screen_21) AppState.getInstance().screenController
                                .currentScreen).fileBrowser();
                        return;
                    }
                    AppState.getInstance().shareHelper
                            .onActionConfirmed(true, requestCode);
                    return;
                }

                if (AppState.getInstance().screenController
                        .currentScreen instanceof Screen_21) {
                    Toast.makeText(getApplicationContext(),
                            "Cannot open files as permission is denied",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getApplicationContext(),
                        "Cannot share as permission is denied", Toast.LENGTH_SHORT)
                        .show();
                return;

            case 5:
                if (grantResults != null && grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                return;

            // Code 6: a grant retries the current download through the media downloader.
            case 6:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppState.getInstance().mediaDownloader.refreshCurrent();
                    return;
                }
                Toast.makeText(getApplicationContext(),
                        "Cannot download file as permission of storage is denied.",
                        Toast.LENGTH_SHORT).show();
                return;

            // Code 7: a denied camera permission leaves the screen through onBackPressed and then
            // shows a toast.
            case 7:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                onBackPressed();
                Toast.makeText(getApplicationContext(),
                        "Cannot open, camera permission is denied", Toast.LENGTH_SHORT)
                        .show();
                return;

            // Codes 8 and 10 share one path: a grant starts image capture on EditProfileFragment,
            // or otherwise hands off to a current Screen_29. A denial dismisses the profile dialog
            // with id 8 for either code.
            case 8:
            case 10:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (AppState.getInstance()
                            .currentFragment instanceof EditProfileFragment) {
                        Log.e("PERMISSION", "granted");
                        ((EditProfileFragment) AppState.getInstance()
                                .currentFragment).imageCapture();
                        return;
                    }
                    if (AppState.getInstance().screenController
                            .currentScreen instanceof Screen_29){
                        ((Screen_29) AppState.getInstance().screenController.currentScreen).callVuforia();
                    }
                    return;
                }
                if (AppState.getInstance()
                        .currentFragment instanceof EditProfileFragment) {
                    ((EditProfileFragment) AppState.getInstance()
                            .currentFragment).dismissDialog(8);
                }
                return;

            // Code 9: a grant opens the gallery on EditProfileFragment, and a denial dismisses
            // dialog 9.
            case 9: //for edit profile
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (AppState.getInstance()
                            .currentFragment instanceof EditProfileFragment) {
                        Log.e("PERMISSION", "granted");
                        ((EditProfileFragment) AppState.getInstance()
                                .currentFragment).openGallery();
                    }
                    return;
                }

                if (AppState.getInstance()
                        .currentFragment instanceof EditProfileFragment) {
                    ((EditProfileFragment) AppState.getInstance()
                            .currentFragment).dismissDialog(9);
                }
                return;

            // Code 13: a grant resumes sharing and breaks to the final check, which passes; a
            // denial returns with a toast. Only code 1 can reach the final check with a denial.
            case 13:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppState.getInstance().shareHelper.onActionConfirmed(true, requestCode);
                    break;
                }
                Toast.makeText(getApplicationContext(), "Cannot share as permission is denied",
                        Toast.LENGTH_SHORT).show();
                return;

            // Unknown codes are ignored.
            default:
                return;
        }

        // Shows the audio toast only for a denial that arrives through code 1.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(),
                    "Cannot play audio as permission is denied",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**Enable or disable the navigation drawer
     * @param isEnabled - State of drawer should be enabled/disabled
     */
    public void setDrawerEnabled(boolean isEnabled) {

        try {
            // Unlocked shows the drawer indicator; LOCKED_CLOSED stops the drawer opening by swipe
            // and hides the indicator. syncState redraws the indicator after the change.
            if(isEnabled) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                drawerToggle.setDrawerIndicatorEnabled(true);
                drawerToggle.syncState();
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**Add fragment into application stack, for later retrieving
     * @param fragment - Fragment to be added in the backstack.
     */
    public void addFragmentToBackStack(Fragment fragment) {

        // Uses the class's simple name as both the tag and the back-stack name, so
        // navigateToFragment's pop by tag can find the entry later. The fragment's arguments must
        // be non-null because its category_id becomes the breadcrumb title.
        if(fragment != null) {
            AppState.getInstance().currentFragment = fragment;
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment,
                            fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .setBreadCrumbTitle(fragment.getArguments()
                            .getString("category_id"))
                    .commitAllowingStateLoss();
        }
    }

    public void navigateToFragment(Fragment fragment) {

        // Closes any playing video before the target fragment is shown.
        releaseScreen();

        if (fragment != null) {

            try{
                // AppState.currentFragment is set even when the device is offline and nothing is
                // shown.
                AppState.getInstance().currentFragment = fragment;
                // Offline, only RetailLaunchScreen and NotificationListScreen may open; any other
                // target only shows the no_internet_alert toast.
                if(!Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)
                && !(fragment instanceof RetailLaunchScreen)
                && !(fragment instanceof NotificationListScreen)){
                    Toast.makeText(AppState.getInstance().mainActivity,
                            getResources().getString(R.string.no_internet_alert), Toast.LENGTH_LONG).show();
                } else{

                    // Tagging by simple class name keeps one stack entry per class, and a pop with
                    // flags 0 brings an existing entry back to the top.
                    String tag = "" + fragment.getClass().getSimpleName();
                    Boolean popped = false;
                    try {
                        popped = fragmentManager.popBackStackImmediate(tag, 0);
                    }catch (Exception e){e.printStackTrace();}
                    // A new fragment is placed only when nothing was popped and no fragment with
                    // that tag exists.
                    if (!popped &&
                            fragmentManager.findFragmentByTag
                                    (fragment.getClass().getSimpleName()) == null) {
                        currentFragment = fragment;
                        
                        // Screen_2 and Screen_3 go onto the back stack with their category_id as
                        // the breadcrumb, or an empty breadcrumb when the argument is absent.
                        if(fragment instanceof Screen_2){
                            fragmentManager.beginTransaction()
                                    .add(R.id.content_frame, fragment,
                                            fragment.getClass().getSimpleName())
                                    .addToBackStack(fragment.getClass().getSimpleName())
                                    .setBreadCrumbTitle((fragment.getArguments()
                                            .getString("category_id") == null) ?
                                            "" : fragment.getArguments()
                                            .getString("category_id"))
                                    .commitAllowingStateLoss();
                        }else if(fragment instanceof Screen_3){
                            fragmentManager.beginTransaction()
                                    .add(R.id.content_frame, fragment,
                                            fragment.getClass().getSimpleName())
                                    .addToBackStack(fragment.getClass().getSimpleName())
                                    .setBreadCrumbTitle((fragment.getArguments()
                                            .getString("category_id") == null) ?
                                            "" : fragment.getArguments()
                                            .getString("category_id"))
                                    .commitAllowingStateLoss();
                        }else if(((AppState.getInstance().appPreferences.getPrimaryAppType() == 2)
                                || (AppState.getInstance().appPreferences.getPrimaryAppType() == 3))
                                && fragment instanceof RetailLaunchScreen){
                            fragmentManager.beginTransaction()
                                    .replace(R.id.content_frame, fragment,
                                            fragment.getClass().getSimpleName())
                                    .commitAllowingStateLoss();
                            updateActionBar(fragment);
                        }  else{
                            // Any other new fragment is added to the back stack under its class
                            // name.
                            fragmentManager.beginTransaction().add(R.id.content_frame, fragment,
                                    fragment.getClass().getSimpleName())
                                    .addToBackStack(fragment.getClass().getSimpleName())
                                    .commitAllowingStateLoss();
                        }
                    } else {
                        // Returning to the launch screen pops every entry (a null name with
                        // POP_BACK_STACK_INCLUSIVE), replaces the root and updates the action bar
                        // directly.
                        if (fragment instanceof RetailLaunchScreen) {
                            AppState.getInstance().mainActivity.getFragmentManager()
                                    .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            fragmentManager.beginTransaction()
                                    .replace(R.id.content_frame, fragment,
                                            fragment.getClass().getSimpleName())
                                    .commitAllowingStateLoss();
                            updateActionBar(fragment);
                        }else
                        if (fragment instanceof Screen_2
                                || fragment instanceof Screen_3
                                ||fragment instanceof ProductDetailScreenWithRecyclerView) {

                            if (currentFragment == null) {

                            } else {

                                String prevCategoryId = null;
                                String category_id = null;
                                String prevProductName = null;
                                String product_name = null;

                                Bundle currentFragmentBundle = currentFragment.getArguments();
                                Bundle fragmentBundle = fragment.getArguments();

                                if (currentFragmentBundle == null || fragmentBundle == null) {
                                } else {

                                    if (fragmentBundle != null) {
                                        category_id = fragmentBundle
                                                .getString("category_id");
                                        product_name = fragmentBundle
                                                .getString("PRODUCT_NAME");
                                    }
                                    if (currentFragmentBundle != null) {
                                        prevCategoryId = currentFragmentBundle
                                                .getString("category_id");
                                        prevProductName = currentFragmentBundle
                                                .getString("PRODUCT_NAME");
                                    }

                                    // Equal ids, for example "12" and "12", only retitle the bar
                                    // with the preference string stored under "12". Different ids,
                                    // for example "12" then "15", add the new fragment on top
                                    // under the same class-name tag.
                                    if (category_id == null
                                            || prevCategoryId == null) {
                                    } else if (category_id
                                            .equalsIgnoreCase(prevCategoryId)) {

                                        AppState.getInstance().mainActivity
                                                .setActionBarTitle(Utility
                                                        .getAppPreferences(AppState
                                                                .getInstance().mainActivity)
                                                        .getString(category_id, ""),
                                                        R.drawable.menu);
                                    } else {
                                        fragmentManager.beginTransaction()
                                                .add(R.id.content_frame, fragment,
                                                        fragment.getClass().getSimpleName())
                                                .addToBackStack(fragment.getClass()
                                                        .getSimpleName())
                                                .commitAllowingStateLoss();
                                    }
                                }

                            }

                        } else {
                            // Any other class that already exists on the stack is left as it is
                            // and only logged.
                            Log.e(MainActivity.class.getSimpleName(), "Current fragment is null");
                        }
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Enable or disable network receiver
     */
    private void setNetworkReceiverEnabled(int state) {

        // Switches the manifest-declared NetworkChangeReceiver on or off through PackageManager;
        // DONT_KILL_APP keeps the running process alive while the setting changes.
        ComponentName network = new ComponentName(this, NetworkChangeReceiver.class);

        PackageManager pm = this.getPackageManager();

        pm.setComponentEnabledSetting(network, state, PackageManager.DONT_KILL_APP);
    }

    public void resetSession() {

        Utility.getAppPreferences(AppState.getInstance().mainActivity);
        AppState.getInstance().appPreferences.getUserEmail();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // The key can be null when a preference store is cleared, so it is checked first.
        if(key != null) {
            if (key.equalsIgnoreCase("CART_COUNT")) {

                // A cart count change rebuilds the menu and action bar, which redraws the badge
                // with the new count.
                invalidateOptionsMenu();
                updateActionBar(AppState.getInstance().currentFragment);
                Log.e("####prefrence changed",
                        "" + sharedPreferences.getInt("CART_COUNT", 0));
            } else if (key.equalsIgnoreCase("USER_PHOTO")
                    || key.equalsIgnoreCase("USER_NAME")
                    || key.equalsIgnoreCase("USER_COVER_PHOTO")) {
                // Profile photo, name or cover changes redraw the drawer list.
                if(recyclerView != null
                        && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    private void setCartBadge(final MenuItem cartMenuItem, int count){

        // DO_ANIMATION decides whether this update animates the badge; it is cleared once the
        // animation plays.
        boolean isToAnimate = Utility.getAppPreferences(AppState.getInstance().mainActivity)
                .getBoolean("DO_ANIMATION", false);
        // The action view must be the FrameLayout inflated from cart_count_menu_item and must
        // contain a TextView with id count.
        FrameLayout view = (FrameLayout) MenuItemCompat
                .getActionView(cartMenuItem);

        view.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {


                // Tapping the cart closes an open drawer before navigating.
                if(drawerLayout.isDrawerOpen(Gravity.START)){
                    drawerLayout.closeDrawers();
                }
                Fragment fragment;

                // An empty stored email counts as logged out: the Login_Fragment singleton is
                // prepared with title "Login", flag 2 and FROM_FRAGMENT 0, in both preferences and
                // arguments, and its logout method runs first. A logged-in user gets a new
                // CartFragment.
                if(AppState.getInstance().appPreferences.getUserEmail().equalsIgnoreCase("")){

                    Toast.makeText(AppState.getInstance().mainActivity
                            ,"Please Login to see cart",Toast.LENGTH_LONG).show();


                    Utility.getAppPreferences(AppState.getInstance().mainActivity)
                            .edit().putInt("FROM_FRAGMENT", 0).apply();
                    Login_Fragment.getInstance().title = "Login";
                    Login_Fragment.getInstance().flag = 2;
                    Login_Fragment.getInstance().logoutFromFacebook();
                    fragment = Login_Fragment.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FROM_FRAGMENT", 0);
                    fragment.setArguments(bundle);
                }else{
                    fragment =  new CartFragment();
                }

                AppState.getInstance().mainActivity.navigateToFragment(fragment);

            }
        });

        TextView textView = (TextView) view.findViewById(R.id.count);
        textView.setTextColor(Utility.getThemeColor());
        // A count of 5 with DO_ANIMATION set shows "5" with the zoom animations and clears the
        // flag; 5 without the flag just shows "5"; 0 or less hides the badge.
        if(count > 0 && isToAnimate) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.zoom_in);
            Animation animZoomOut = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.zoom_out);

            textView.startAnimation(animation);
            textView.setText(""+count);
            textView.startAnimation(animZoomOut);

            Utility.getAppPreferences(AppState.getInstance().mainActivity)
                    .edit().putBoolean("DO_ANIMATION", false).apply();
        } else if(count > 0 && !isToAnimate){
            textView.setText(""+count);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void refreshOptionsMenu(Activity activity) {
        activity.invalidateOptionsMenu();
    }

    /**
     * Backs up the content database: the path resolves under the data directory to
     * data/<package>/databases/contents.db, with doubled slashes treated as single ones. It is
     * copied to contents.db in the files directory only when the files directory is writable and
     * the source exists.
     */
    public void copyContentsDatabase() {

        try {
            File filesDir = getFilesDir();
            File data = Environment.getDataDirectory();

            if (filesDir.canWrite()) {
                String currentDBPath = "//data//" +  AppState.getInstance()
                        .context.getPackageName() + "//databases//contents.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(filesDir, "contents.db");
                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // Copies src.size() bytes starting at position 0, overwriting any earlier
                    // backup.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Release the current media state and drop the media controller.
     */
    private void releaseScreen(){

        // Acts only when both a video fragment and a media controller exist; clearing the
        // controller makes later calls do nothing until one is set again.
        if(AppState.getInstance().videoPlayerFragment != null
                && AppState.getInstance().mediaController != null){
            AppState.getInstance().videoPlayerFragment.closeVideo();
            AppState.getInstance().mediaController = null;
        }
    }

    private void startNetworkService() {
        // Records the job component that scheduleNetworkJob needs and starts the service.
        networkJobComponent = new ComponentName(this, NetworkJobScheduler.class);

        Intent service = new Intent(this, NetworkJobScheduler.class);
        startService(service);
    }

    public void scheduleNetworkJob() {

        // Runs 2000 ms later on the toolbar's message queue. Job id 0 means a new schedule
        // replaces any pending job with id 0; the job waits for any network, but the 10000 ms
        // override deadline lets it run after 10 seconds even without one.
        toolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                JobInfo.Builder builder = new JobInfo.Builder(0, networkJobComponent);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                builder.setOverrideDeadline(10000);
                JobScheduler jobScheduler =
                        (JobScheduler)getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            }
        },2000);
    }

    public void cancelNetworkJob() {
        JobScheduler jobScheduler = (JobScheduler)getSystemService(
                Context.JOB_SCHEDULER_SERVICE);
        // cancelAll cancels every job this app has scheduled, not only job 0.
        jobScheduler.cancelAll();
    }
}
