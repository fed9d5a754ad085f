/*
 * Drives screen navigation and content loading for the main activity. Screens and components are
 * built by reflection from class names formed from numeric types, filled from database rows or
 * server JSON, and screens are handed to MainActivity.openScreen. currentScreen is the shared
 * state almost every method reads, while AppState supplies the activity, preferences, request
 * manager and views. Startup runs showSplash, then restoreLastScreen, then navigateToScreen.
 * loadComponents falls back to requestScreenData when the local first page is empty, and results
 * return through handleMessage on the UI thread, which reloads or redraws the current screen.
 */
package com.dortevel.master.controller;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import catalog.ui.fragment.FilterScreen;
import catalog.ui.fragment.ProductDetailScreenWithRecyclerView;
import catalog.ui.fragment.RetailLaunchScreen;
import catalog.ui.fragment.Screen_2;
import catalog.ui.fragment.Screen_3;
import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.bean.CatalogComponent;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.AppSettings;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.common.RequestInfo;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.db.Contract;
import com.dortevel.master.db.DbQueryHelper;
import com.dortevel.master.firebasechat.ui.ChatRoomActivity;
import com.dortevel.master.fragment.component.Component_Unknown;
import com.dortevel.master.fragment.screen.EditProfileFragment;
import com.dortevel.master.fragment.screen.Login_Fragment;
import com.dortevel.master.fragment.screen.ScreenFragmentSplash;
import com.dortevel.master.fragment.screen.Screen_17;
import com.dortevel.master.fragment.screen.Screen_21;
import com.dortevel.master.fragment.screen.Screen_Unknown;
import com.dortevel.master.fragment.screen.ViewProfileFragment;
import com.dortevel.master.global.AppState;
import com.dortevel.master.social.fragment.MultiplePostFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FWConstants so the ScreenNavigation and ScreenController_Messages enums can be used
 * unqualified. Their ordinals are what callers pass as the navigation mode and what handleMessage
 * compares against message.what.
 */
public class ScreenController implements FWConstants {

    private static final String TAG = ScreenController.class.getSimpleName();
    /**
     * The screen now being shown. Other classes reach it through
     * AppState.getInstance().screenController, so it is shared state. Methods such as
     * handleMessage, refreshDirtyScreen and reloadScreenJson act on whatever it holds when they
     * run.
     */
    public AppSettings currentScreen;
    /**
     * Most methods overwrite this with a fresh helper before querying. handleMessage creates one
     * only when it is still null.
     */
    DbQueryHelper database;

    /**
     * A true forceSplash shows the splash screen. With false, the splash appears only until the
     * database reports the app as initialized.
     */
    public void showSplash(boolean forceSplash){
        // When the preference reports launch data is present, the drawer is set up before
        // restoreLastScreen. This lets the restored screen open inside a ready navigation UI.
        if(!forceSplash && AppState.getInstance().appPreferences.isLaunchData()){
            AppState.getInstance().mainActivity.setupNavigationDrawer();
            restoreLastScreen();
        }
        else {
            currentScreen = new ScreenFragmentSplash();
            // Every splash shown here gets flag 2 before being passed to showFragment.
            currentScreen.flag = 2;
            AppState.getInstance().mainActivity.showFragment((Fragment) currentScreen, ScreenNavigation.SCREEN_NAVIGATION_NONE.ordinal(), true);
        }
    }

    /**
     * Picks the first real screen. With no saved screen id (0), it opens the root screen from the
     * database and may offer the rating prompt. Otherwise it reopens the saved id.
     */
    public void restoreLastScreen(){
        int screenId = AppState.getInstance().appPreferences.getSavedScreenId();
        if(screenId ==0){
            database = new DbQueryHelper(AppState.getInstance().context);
            try {
                Cursor cursor = database.getRootScreens();
                if (cursor != null) {
                    try {
                        // Reads column 0 of the root-screen cursor as the screen id. The final
                        // true makes navigateToScreen build the screen from its database row, not
                        // by class name.
                        navigateToScreen(cursor.getInt(0), ScreenController.ScreenNavigation.SCREEN_NAVIGATION_FORWARD.ordinal(), false, 0, 0, true, "", null, true);
                        // Wrapped on its own so a failure in the prompt is only logged. It cannot
                        // skip the cursor close or count as a navigation failure.
                        try{
                            showRatingPrompt();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            // Whether to load from the database is decided by the type of currentScreen. When none
            // is set, a screen is built from the saved id just for this check. A ScreenFragment2
            // passes true; anything else, such as Screen_Unknown, passes false and makes
            // navigateToScreen instantiate by class name.
            AppSettings savedScreen = currentScreen;
            if (savedScreen == null) {
                savedScreen = createScreen(screenId);
            }
            navigateToScreen(screenId, ScreenController.ScreenNavigation.SCREEN_NAVIGATION_FORWARD.ordinal(), false, 0, 0, true, "", null, (savedScreen instanceof ScreenFragment2) ? true : false);
        }
    }

    /**
     * Shows the rate-the-app dialog at most once per elapsed window, until the user has chosen
     * Rate. The stored launch time is the start of the window, and each showing restarts it.
     */
    private void showRatingPrompt(){
        if(!AppState.getInstance().appPreferences.isLiked()) {
            int intervalPeriod = AppState.getInstance().appPreferences.getNoTimesApopupLaunched();
            long displayTime = AppState.getInstance().appPreferences.getLastTimeAppLaunched();

            // On the first run there is no stored time. The window starts now and is saved, so
            // this call cannot show the prompt unless the interval is zero.
            if(displayTime == 0){
                displayTime = System.currentTimeMillis();
                AppState.getInstance().appPreferences.setLastTimeAppLaunched(displayTime);
            }

            long currentTime = System.currentTimeMillis();
            long diff = currentTime - displayTime;
            // interval is configured in days
            long intervalInMiltiseconds = intervalPeriod * 24L * 60 * 60 * 1000;

            // The gap must exceed twice the configured interval. With an interval of 0, any
            // positive elapsed time qualifies.
            if(diff > (intervalInMiltiseconds * 2)){
                // The window is restarted and the counter incremented before the dialog appears,
                // so dismissing it still counts as a showing.
                AppState.getInstance().appPreferences.setLastTimeAppLaunched(currentTime);
                AppState.getInstance().appPreferences.incrementPopupLaunchCount();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppState.getInstance().mainActivity);

                alertDialog.setTitle(AppState.getInstance().context.getResources().getString(R.string.title_for_rating_app));
                alertDialog.setMessage(AppState.getInstance().context.getResources().getString(R.string.msg_for_rating_app));
                alertDialog.setPositiveButton(AppState.getInstance().context.getResources().getString(R.string.Rate_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is set because the intent is started from the application
                        // context held in AppState, not from the activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("market://details?id=" + AppState.getInstance().mainActivity.getPackageName()));
                        try {
                            AppState.getInstance().context.startActivity(intent);
                            // Liked is recorded only after the store intent starts. If no app can
                            // handle the market URI, the flag stays false and the prompt can
                            // return in a later window.
                            AppState.getInstance().appPreferences.setLiked(true);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });

                alertDialog.setNegativeButton(AppState.getInstance().context.getResources().getString(R.string.rate_later), null);

                // Not cancelable, so the user must pick Rate or the later button to close it.
                alertDialog.setCancelable(false);
                alertDialog.create().show();

            }
        }

    }

    /**
     * Opens targetScreenId unless the top back-stack entry already carries that id. In that case
     * it is treated as a back navigation and nothing opens. calledbyScreen, calledByComponent and
     * isCalledByComp are stored on the new screen. isFromServer selects a database-built screen
     * over a class-name-built one. layoutTag and data are not read here.
     */
    public void navigateToScreen(int targetScreenId, int nagivation, boolean clearBackStack, int calledbyScreen, int calledByComponent, boolean isCalledByComp, String layoutTag, JSONObject data, Boolean isFromServer) {
        boolean isBackPressed = false;

        if (currentScreen == null) {

        } else {
            // Clearing pops every back-stack entry inclusively. The duplicate-top check below is
            // then skipped, so the target always opens fresh.
            if (clearBackStack) {
                AppState.getInstance().mainActivity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                if (AppState.getInstance().mainActivity.getFragmentManager().getBackStackEntryCount() > 0) {
                    // Back-stack entry names are compared as decimal strings of the screen id.
                    // Example: target 12 matches a top entry named "12".
                    if (AppState.getInstance().mainActivity.getFragmentManager().getBackStackEntryAt(AppState.getInstance().mainActivity.getFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase(targetScreenId + "")) {
                        isBackPressed = true;
                    }
                }
            }
        }
        AppSettings screen = null;
        if (isFromServer) {
            // Builds from the screen's database row, or gets a Screen_Unknown when the row is
            // missing.
            screen = createScreen(targetScreenId);
        } else {
            try {
                // The id itself is used as the class suffix. Example: target 17 instantiates
                // com.dortevel.master.fragment.screen.Screen_17. hasData 1 then lets the screen
                // open offline past the network check below.
                screen = (AppSettings) Class.forName(screenClassName(targetScreenId)).newInstance();
                screen.hasData = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null here means creation threw and was only logged. Navigation is abandoned silently.
        if (screen == null) {
            return;
        }
        screen.calledByScreenId = calledbyScreen;
        screen.calledByComponentId = calledByComponent;
        screen.calledByComponent = isCalledByComp;

        // An unsupported screen only gets an explanatory dialog. Nothing is pushed and
        // currentScreen is unchanged.
        if (screen instanceof Screen_Unknown) {
            new android.app.AlertDialog.Builder(AppState.getInstance().mainActivity).setTitle("")
                    .setMessage("This screen is not supported in current version. Please update your app.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();

            return;
        }

        if (!isBackPressed) {
            boolean isReplace = false;

            if (currentScreen == null) {
                isReplace = true;
            } else {
                // isReplace is passed to openScreen. In this branch it is false only when the
                // current screen is an EmptyStateFragment.
                if (currentScreen instanceof ScreenFragment2 && screen instanceof ScreenFragment2 && screen.parentId != 0) {
                    screen.parentId = currentScreen.screenId;
                    isReplace = true;
                } else if (currentScreen instanceof ScreenFragmentSplash) {
                    isReplace = true;
                } else if (currentScreen instanceof EmptyStateFragment) {
                    isReplace = false;

                } else {
                    isReplace = true;
                }
            }

            // Screens without local data (hasData not 1) cannot open offline. The alert is shown
            // and no screen is opened.
            if (screen.hasData != 1 && !AppUtils.isNetworkConnected(AppState.getInstance().context)) {
                new android.app.AlertDialog.Builder(AppState.getInstance().mainActivity).setTitle("Alert").setMessage(AppState.getInstance().mainActivity.getResources()
                        .getString(R.string.internet_not_available)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();


            } else {
                if (screen != null && (screen.parentId != 0) && currentScreen != null) {
                    // When a ScreenFragment2 opens over an EmptyStateFragment or another
                    // ScreenFragment2, the current screen becomes its parent. This happens only
                    // while the tracked current fragment is an AppSettings.
                    if ((currentScreen instanceof EmptyStateFragment && screen instanceof ScreenFragment2) ||
                            (currentScreen instanceof ScreenFragment2 && screen instanceof ScreenFragment2)) {
                        if (AppState.getInstance().currentFragment instanceof AppSettings) {
                            screen.parentId = currentScreen.screenId;
                        } else {
                            if (AppState.getInstance().appPreferences.getNavigationMode() == 1 && screen.parentId == 0) {
                            } else {
                                if (screen.parentId == 0) {
                                    screen.parentId = -1;
                                }
                            }
                        }
                    } else if (currentScreen instanceof ScreenFragmentSplash) {

                    } else if (currentScreen instanceof EmptyStateFragment) {
                        // Keeps the EmptyStateFragment case at isReplace false, matching the
                        // earlier decision.
                        isReplace = false;
                    }
                }
                // isReplace tells MainActivity how to place the screen. It is true for every case
                // except an EmptyStateFragment as current screen.
                AppState.getInstance().mainActivity.openScreen(screen, nagivation, isReplace);
            }
        }
    }

    /**
     * Returns a screen built from the database row for screenId, or a Screen_Unknown whose
     * properties name the missing id. The result is null only when the query or construction
     * throws.
     */
    public AppSettings createScreen(int screenId) {
        database = new DbQueryHelper(AppState.getInstance().context);
        AppSettings screen = null;
        try {
            Cursor cursor = database.getScreenById(screenId);
            // A non-null cursor with no rows is closed and treated the same as a missing one.
            if (cursor != null && cursor.getCount() > 0) {
                screen = createScreenFromCursor(cursor);
                cursor.close();
            } else {
                if (cursor != null) cursor.close();
                screen = new Screen_Unknown();
                screen.screenProperties = " screenId = " + screenId + " not found";
                // initializeScreen runs so the unknown screen can display its properties string.
                screen.initializeScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screen;
    }

    /**
     * Returns one page of components for screenId starting at offSet. It first clears the current
     * screen's list when that list holds another screen's components, which stops pages of two
     * screens from mixing. An empty first page starts a server request, whose result arrives later
     * through handleMessage. The returned list can therefore be empty.
     */
    public List<ComponentData> loadComponents(int screenId, int offSet, boolean isPullToRefresh) {
        if (AppState.getInstance().screenController.currentScreen != null) {
            // Only the first element's screenId is checked. A list whose first component belongs
            // to screenId is kept as is.
            if (AppState.getInstance().screenController.currentScreen.componentList != null && AppState.getInstance().screenController.currentScreen.componentList.size() > 0 &&
                    AppState.getInstance().screenController.currentScreen.componentList.get(0).component.screenId != screenId) {

                while (AppState.getInstance().screenController.currentScreen.componentList.size() > 0) {
                    AppState.getInstance().screenController.currentScreen.componentList.remove(AppState.getInstance().screenController.currentScreen.componentList.get(0));
                }
                AppState.getInstance().screenController.currentScreen.componentList.clear();
            }
            System.gc();
        }
        List<ComponentData> componentList = new ArrayList<ComponentData>();
        database = new DbQueryHelper(AppState.getInstance().context);
        try {
            Cursor cursor = database.getComponentsPage(screenId, offSet);
            if (cursor != null) {
                try {
                    // The row the cursor is on is read before moveToNext, so this relies on the
                    // cursor arriving positioned on its first row. A failure on any row stops the
                    // loop, keeps the components read so far and still closes the cursor.
                    do {
                        componentList.add(createComponentFromCursor(cursor));
                    } while (cursor.moveToNext());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            // Only an empty first page (offset 0) triggers recovery. An empty later page just
            // means there is nothing more to append.
            if (componentList.size() == 0 && offSet == 0) {
                // Screen id -1 with no components restarts MainActivity instead of asking the
                // server.
                if (screenId == -1) {
                    AppState.getInstance().mainActivity.finish();
                    AppState.getInstance().mainActivity.startActivity(new Intent(AppState.getInstance().mainActivity, MainActivity.class));
                } else {
                    requestScreenData(screenId, 0, isPullToRefresh);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return componentList;
    }

    /**
     * Builds components for every liked row, reading the first row before advancing as
     * loadComponents does. The cursor is closed after the loop.
     */
    public List<ComponentData> getFavoriteComponents() {
        List<ComponentData> componentList = new ArrayList<ComponentData>();
        database = new DbQueryHelper(AppState.getInstance().context);

        Cursor cursor = database.getLikedComponents();
        if (cursor != null) {
            do {
                componentList.add(createComponentFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return componentList;
    }

    /**
     * Column layout used here: 0 screen id, 1 parent id, 2 screen type, 3 properties JSON, 4 child
     * count, 5 tag, 6 dirty flag, 7 has-data flag, 8 timestamp, 9 bypass, 10 ad flag, 11
     * pagination mode. The class comes from the type column. Example: type 21 gives Screen_21.
     */
    public AppSettings createScreenFromCursor(Cursor cursor) {
        AppSettings screen = null;
        try {
            screen = (AppSettings) Class.forName(screenClassName(cursor.getInt(2))).newInstance();
            screen.parentId = cursor.getInt(1);
            screen.screenId = cursor.getInt(0);
            screen.screenType = cursor.getInt(2);
            screen.childCount = cursor.getInt(4);
            screen.tag = cursor.getString(5);
            screen.dirtyFlag = cursor.getInt(6);
            screen.timeStamp = cursor.getString(8);
            screen.hasData = cursor.getInt(7);
            screen.screenProperties = cursor.getString(3);
            ((ScreenFragment2) screen).isByPassScreen = cursor.getInt(9) == 1 ? true : false;
            // Pagination is on only when the column equals "cof", ignoring case.
            screen.pagination = cursor.getString(11).equalsIgnoreCase("cof") ? true : false;
            ((ScreenFragment2) screen).containsAdd = cursor.getInt(10) == 1 ? true : false;
            // An initializeScreen failure is logged, and the populated screen is still returned.
            try {
                screen.initializeScreen();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            screen = new Screen_Unknown();
            screen.screenProperties = " screenType  Screen_" + cursor.getInt(2) + " not found";
            screen.initializeScreen();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return screen;
    }

    /**
     * Column layout used here: 1 component id, 2 screen id, 3 component type (also the class
     * suffix), 4 link target, 5 properties, 6 timestamp, 7 tag, 10 skip target, 11 catalogue-link
     * flag, 12 catalogue JSON. Fields are set before initializeComponent so initialization can use
     * them.
     */
    public ComponentData createComponentFromCursor(Cursor cursor) {
        ComponentData componentData = null;
        try {
            componentData = (ComponentData) Class.forName(componentClassNameFromCursor(cursor)).newInstance();
            componentData.component.screenId = cursor.getInt(2);
            componentData.component.componentId = cursor.getInt(1);
            componentData.component.componentType = cursor.getInt(3);
            componentData.component.tag = cursor.getString(7);
            componentData.component.linkTO = cursor.getInt(4);
            componentData.component.timeStamp = cursor.getLong(6);
            componentData.componentProperties = cursor.getString(5);
            componentData.component.skipTO = cursor.getInt(10);
            componentData.component.islinked_to_catalogue = cursor.getInt(11);
            componentData.component.catalogue_component = cursor.getString(12);
            componentData.initializeComponent();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // An unknown type becomes a Component_Unknown. Its properties hold the type number,
            // and its JSON is {"unknown_comp":{"text":"unknown component N"}}, so it can render a
            // placeholder.
            componentData = new Component_Unknown();
            componentData.componentProperties = "" + cursor.getInt(3);
            JSONObject componentJsonObject = new JSONObject();
            JSONObject unknownChildObject = new JSONObject();
            try {
                unknownChildObject.put("text", "unknown component " + cursor.getInt(3));
                componentJsonObject.put("unknown_comp", unknownChildObject);
                componentData.componentJsonObject = componentJsonObject;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            componentData.initializeComponent();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return componentData;
    }

    /**
     * Builds one component per JSON array element, all of the class named by compType, for content
     * from the server. A null array returns an empty list. Every result gets the same screenId,
     * and calledByCompId as its component id.
     */
    public List<ComponentData> createComponentsFromJson(int screenId, int calledByCompId, JSONArray jsonArray, String compType) {
        List<ComponentData> componentList = new ArrayList<ComponentData>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject compJsonObj = null;
                ComponentData compData = null;
                try {
                    compJsonObj = jsonArray.getJSONObject(i);
                    compData = (ComponentData) Class.forName(componentClassName(compType)).newInstance();
                    compData.componentJsonObject = compJsonObj;
                    // linkto_screenid is optional. When absent or not an int, linkTO keeps its
                    // default.
                    try {
                        compData.component.linkTO = compJsonObj.getInt("linkto_screenid");
                    } catch (Exception e) {
                    }
                    compData.initializeComponent();
                    // Screen and component ids are assigned after initializeComponent, so
                    // initialization cannot see them.
                    compData.component.screenId = screenId;
                    compData.component.componentId = calledByCompId;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    // On an unknown class the element becomes a Component_Unknown labelled with
                    // the class name built from its sub_comp_type field.
                    compData = new Component_Unknown();
                    try {
                        compData.componentProperties = " sub " + componentClassName(compJsonObj.getString("sub_comp_type"));
                        compData.initializeComponent();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                // An element that failed before any ComponentData existed, such as an unreadable
                // array entry, is skipped rather than added as null.
                if (((compData != null))) {
                    componentList.add(compData);
                }
            }
        }
        return componentList;
    }

    /**
     * Example: 17 returns com.dortevel.master.fragment.screen.Screen_17. navigateToScreen passes a
     * screen id and createScreenFromCursor passes a screen type.
     */
    public String screenClassName(int screenType) {
        return "com.dortevel.master.fragment.screen.Screen_" + screenType;
    }

    /**
     * Uses column 3, the component type, as the class suffix.
     */
    public String componentClassNameFromCursor(Cursor cursor) {
        return "com.dortevel.master.fragment.component.Component_" + (cursor.getInt(3));
    }

    public String componentClassName(String componentType) {
        return "com.dortevel.master.fragment.component.Component_" + (componentType);
    }

    /**
     * Re-reads the stored screen JSON for screenId through the content provider and re-initializes
     * currentScreen with it. Nothing changes when no row exists. The result is written into
     * currentScreen whatever its id, so callers must pass the id of the screen on display.
     */
    private void reloadScreenJson(int screenId) {
        Cursor cursor = null;
        try {
            String tempJson = "";
            cursor = AppState.getInstance().mainActivity.getContentResolver().query(Contract.Screen.contentUri, new String[]{"screen_json"}, "screen_id = ? ", new String[]{"" + screenId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                tempJson = cursor.getString(0);
                currentScreen.screenProperties = tempJson;
                currentScreen.initializeScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Dispatches results from the request layer. message.obj must be a RequestInfo. The work is
     * posted to the UI thread because it touches views, and nothing happens when no screen is
     * current. Each message kind is tested by its own if, not else-if, so every check runs.
     */
    public void handleMessage(final Message message) {
        AppState.getInstance().mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int msgWhat = message.what;
                RequestInfo requestInfo = ((RequestInfo) message.obj);
                if (currentScreen != null) {
                    // Screen_17 is excluded here because it gets its data through
                    // SEARCH_DATA_UPDATE below.
                    if (msgWhat == ScreenController_Messages.SCREEN_DATA_UPDATE.ordinal() && !(currentScreen instanceof Screen_17)) {
                        if (currentScreen.screenId == requestInfo.screenId) {
                            AppState.getInstance().bottomBar.setVisibility(View.GONE);
                            AppState.getInstance().containerLayout.setVisibility(View.GONE);
                            try {
                                // When the current screen's stored dirty flag is nonzero, its
                                // in-memory components are dropped and the flag is reset to 0 in
                                // the provider. Stored JSON is then reloaded before the view is
                                // redrawn.
                                if (database == null)
                                    database = new DbQueryHelper(AppState.getInstance().mainActivity);
                                if (database.getDirtyFlagByScreen(currentScreen.screenId) != 0) {
                                    currentScreen.componentList.clear();
                                    ContentValues screenValues = new ContentValues();
                                    screenValues.put("dirty_flag", 0);
                                    AppState.getInstance().mainActivity.getContentResolver().update(Contract.Screen.contentUri, screenValues,
                                            "screen_id = ? ", new String[]{"" + currentScreen.screenId});
                                }
                                reloadScreenJson(requestInfo.screenId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            currentScreen.updateView();
                        } else {
                            // An update for another screen id still redraws the current view, but
                            // without reloading its data.
                            currentScreen.updateView();
                        }
                    }
                    if (msgWhat == ScreenController_Messages.SCREEN_DIRTY_FINISHED.ordinal()) {
                        // The splash redraws when dirty processing finishes. Other screens, except
                        // Screen_17, check whether they still need fetching.
                        if (currentScreen instanceof ScreenFragmentSplash) {
                            currentScreen.updateView();
                        } else if (!(currentScreen instanceof Screen_17)) {
                            refreshDirtyScreen();
                        }
                    }
                    if (msgWhat == ScreenController_Messages.SEARCH_DATA_UPDATE.ordinal() && currentScreen instanceof Screen_17) {
                        AppState.getInstance().bottomBar.setVisibility(View.GONE);
                        AppState.getInstance().containerLayout.setVisibility(View.GONE);
                        ((Screen_17) AppState.getInstance().screenController.currentScreen).onDataReceive(requestInfo.jsonBody, requestInfo.action);
                    }
                    if (msgWhat == ScreenController_Messages.SEARCH_DATA_UPDATE.ordinal() && currentScreen instanceof FilterScreen) {
                        AppState.getInstance().bottomBar.setVisibility(View.GONE);
                        ((FilterScreen) AppState.getInstance().screenController.currentScreen).onDataReceive(requestInfo.jsonBody, requestInfo.action);
                    }
                    if (msgWhat == ScreenController_Messages.SEARCH_DATA_FILTER_UPDATE.ordinal() && currentScreen instanceof FilterScreen) {
                        AppState.getInstance().bottomBar.setVisibility(View.GONE);
                        ((FilterScreen) AppState.getInstance().screenController.currentScreen).onDataReceive(requestInfo.jsonBody, requestInfo.action);
                    }
                    if (msgWhat == ScreenController_Messages.DYNAMIC_FORMRESULT.ordinal() && currentScreen instanceof Screen_21) {
                        ((Screen_21) currentScreen).result(message.arg1);
                    }
                    if (msgWhat == ScreenController_Messages.COMPONENT_DATA_UPDATE.ordinal()) {
                        // The component is taken from the tag of the view the request was made
                        // for. Only the response's "data" object is passed on, as a string.
                        ComponentData compData = (ComponentData) requestInfo.view.getTag();
                        try {
                            JSONObject responseData = requestInfo.jsonBody.getJSONObject("data");
                            compData.upDateView(requestInfo.view, responseData.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only hides the bottom bar and container layout; no screen method is called.
                    if (msgWhat == ScreenController_Messages.TAB_SCREEN_RESULT.ordinal()) {
                        AppState.getInstance().bottomBar.setVisibility(View.GONE);
                        AppState.getInstance().containerLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Hides the bottom bar while a request is sent and shows it when offline, when no request is
     * made. isPullToRefresh is accepted but not passed on.
     */
    public void requestScreenData(int screenId, int offSet, boolean isPullToRefresh) {
        if (AppUtils.isNetworkConnected(AppState.getInstance().context)) {
            AppUtils.hideBottomBar();
            AppState.getInstance().requestManager.requestScreenData(screenId, offSet, true, false);
        } else {
            AppUtils.showBottomBar();
        }
    }

    public void requestFilteredData(int screenId, View view, List<Pair> filterOptionList, String url) {
        if (AppUtils.isNetworkConnected(AppState.getInstance().context)) {
            // Offline, the user gets a toast. The sibling requestFilteredDataForView does nothing
            // at all when offline.
            AppState.getInstance().requestManager.requestComponentData(screenId, view, (List) filterOptionList, url, true);
        } else {
            Toast.makeText(AppState.getInstance().context, "" + AppState.getInstance().context.getResources().getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
        }
    }

    public void requestFilteredDataForView(View view, List<Pair> filterOptionList, String url) {
        if (AppUtils.isNetworkConnected(AppState.getInstance().context)) {
            AppState.getInstance().requestManager.requestComponent(view, (List) filterOptionList, url, true);
        }
    }

    /**
     * Handles a tap on a component. The analytics event records the component id and link target,
     * and a logging failure does not stop the click. Catalogue-linked components open a catalogue
     * fragment. All others are routed by componentType, and any type not listed follows linkTO
     * when it is positive.
     */
    public void handleComponentClick(ComponentData componentData) {
        try {
            Bundle b = new Bundle();
            b.putString("Component_id", "" + componentData.component.componentId);
            b.putString("Screen_ID", componentData.component.linkTO + "");
            AppState.getInstance().analytics.logEvent("Android_Component_Click", b);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (componentData.component.islinked_to_catalogue == 1) {

            Gson gsonobj = new Gson();
            // catalogue_component is JSON from the component row (column 12). Its screen_type
            // string picks the fragment, and its category id goes into the fragment arguments.
            CatalogComponent bean = gsonobj.fromJson(componentData.component.catalogue_component, CatalogComponent.class);

            Fragment frag;
            Bundle bundle = new Bundle();
            bundle.putString("category_id", bean.getCategory_id());
            switch (bean.getScreen_type()) {
                case "1":
                    frag = RetailLaunchScreen.getInstance();
                    break;
                case "2":
                    frag = new Screen_2();
                    break;
                case "3":
                    frag = new Screen_3();
                    break;
                case "4":
                    frag = new ProductDetailScreenWithRecyclerView();
                    break;
                // Any screen_type other than "1" to "4" falls back to the retail launch screen.
                default:
                    frag = RetailLaunchScreen.getInstance();
                    break;
            }
            frag.setArguments(bundle);
            AppState.getInstance().mainActivity.navigateToFragment(frag);
            SharedPreferences preferences = Utility.getAppPreferences(AppState.getInstance().mainActivity);
            // The isCatalogue preference is set to true each time a catalogue fragment opens from
            // here.
            preferences.edit().putBoolean("isCatalogue", true).apply();

        } else {
            // Type 1001 opens product detail directly. Its itemid field is passed under the
            // category_id key. A missing itemid is logged and the click does nothing.
            if (componentData.component.componentType == 1001) {
                try {
                    String itemId = componentData.componentJsonObject.getString("itemid");
                    Bundle bundle = new Bundle();
                    bundle.putString("category_id", itemId);
                    Fragment frag = new ProductDetailScreenWithRecyclerView();
                    frag.setArguments(bundle);
                    AppState.getInstance().mainActivity.navigateToFragment(frag);
                    SharedPreferences preferences = Utility.getAppPreferences(AppState.getInstance().mainActivity);
                    preferences.edit().putBoolean("isCatalogue", true).apply();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (componentData.component.componentType == 42) {
                String page_id = componentData.componentJsonObject.optString("page_id");
                // Both social types pass mode 10 to shareHelper, with the page id or screen name
                // read from the component JSON. A missing field gives an empty string through
                // optString.
                AppState.getInstance().shareHelper.handleClick(null, 10, page_id, "facebook", componentData, "");
            }
            else if (componentData.component.componentType == 43) {
                String screenName = componentData.componentJsonObject.optString("screen_name");
                AppState.getInstance().shareHelper.handleClick(null, 10, screenName, "twitter", componentData, "");
            }
            else if (componentData.component.componentType == 67
                    || componentData.component.componentType == 69) {

                openMultiplePosts();
            } else if (componentData.component.componentType == 66
                    || componentData.component.componentType == 68) {

                // Both chat themes are fixed at 1 for these component types.
                openChatOrLogin(1, 1);
            } else if (componentData.component.componentType == 70
                    || componentData.component.componentType == 71) {

                String user_id = AppState.getInstance().appPreferences.getUserId();
                // Without a user id the login screen opens with FROM_FRAGMENT -1. Logged-in users
                // without a phone number go to profile editing; otherwise they see their profile.
                if (user_id.isEmpty()) {

                    Utility.displayToastMessage(R.string.login_msg);

                    Login_Fragment loginFragment = Login_Fragment.getInstance();
                    loginFragment.logoutFromFacebook();
                    Login_Fragment.getInstance().flag = 2;
                    Bundle bundle = new Bundle();
                    bundle.putInt("FROM_FRAGMENT", -1);
                    loginFragment.setArguments(bundle);
                    AppState.getInstance().mainActivity.navigateToFragment(loginFragment);
                } else {

                    String mobileNum = AppState.getInstance().appPreferences.getUserPhone();
                    if (mobileNum.isEmpty()) {
                        EditProfileFragment editProfileFragment = new EditProfileFragment();
                        editProfileFragment.flag = 2;
                        AppState.getInstance().mainActivity.navigateToFragment(editProfileFragment);
                    } else {

                        ViewProfileFragment fragment = new ViewProfileFragment();
                        fragment.flag = 2;
                        AppState.getInstance().mainActivity.navigateToFragment(fragment);
                    }
                }
            } else {

                if (componentData.component.linkTO > 0) {
                    // The tapping component's screen and id are recorded as the caller. The final
                    // true builds the linked screen from its database row.
                    navigateToScreen(componentData.component.linkTO, FWConstants.ScreenNavigation.SCREEN_NAVIGATION_FORWARD.ordinal(), false,
                            componentData.component.screenId, componentData.component.componentId, true, "", null, true);
                }
            }
        }
    }

    /**
     * Sends the search with the bottom bar hidden. Offline it only shows the bar; the result later
     * reaches Screen_17 or FilterScreen through handleMessage.
     */
    public void requestSearchResults(String searchItem, int offset, String filterQuery, String sortOrder, String rtCount, String ctCount) {
        if (AppUtils.isNetworkConnected(AppState.getInstance().context)) {
            AppUtils.hideBottomBar();
            AppState.getInstance().requestManager.searchItems(searchItem, offset, true, filterQuery, sortOrder, rtCount, ctCount);
        } else {
            AppUtils.showBottomBar();
        }
    }

    /**
     * Offline the form is not submitted and nothing is shown. The server reply comes back as
     * DYNAMIC_FORMRESULT to Screen_21.
     */
    public void submitForm(int screenId, String formJson) {
        if (AppUtils.isNetworkConnected(AppState.getInstance().context)) {
            AppUtils.hideBottomBar();
            AppState.getInstance().requestManager.submitDynamicForm(screenId, formJson);
        }
    }

    /**
     * Refetches the current screen from offset 0 when the database flags it dirty (value 1) and
     * its id is positive. The in-memory dirtyFlag is first set to 2. Offline it only logs.
     */
    public void refreshDirtyScreen() {
        try {
            if (AppUtils.isNetworkConnected(AppState.getInstance().context)) {
                int currentScreenId = (currentScreen.screenId);
                database = new DbQueryHelper(AppState.getInstance().context);
                int dirtyFlag = database.getDirtyFlagById(currentScreenId);
                if ((currentScreenId > 0) && (dirtyFlag == 1)) {
                    Log.e(TAG, ".........DIRTY ......... API CALL ------------");
                    currentScreen.dirtyFlag = 2;
                    requestScreenData(currentScreenId, 0, false);
                }
            } else {
                Log.e(TAG, " DIRTY FROM SCREEN");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads whatever is on display, only while the root view is visible. The bottom bar is
     * hidden before the network check, so offline it stays hidden and nothing is requested.
     */
    public void refreshCurrentScreen() {
        if (AppState.getInstance().rootView.getVisibility()  == View.VISIBLE) {
            AppUtils.hideBottomBar();
            if (AppUtils.isNetworkConnected(AppState.getInstance().context) && (currentScreen != null)) {

                // The splash restarts its loop, and the search screen reruns its last non-empty
                // query; neither uses requestScreenData.
                if (currentScreen instanceof ScreenFragmentSplash) {
                    ((ScreenFragmentSplash) currentScreen).recursiveLoop();
                } else if (currentScreen instanceof Screen_17) {

                    String search_key = ((Screen_17) currentScreen).searchText;
                    if (!search_key.isEmpty())
                        ((Screen_17) currentScreen).search(search_key);
                }
                else {
                    int currentScreenId = (currentScreen.screenId);
                    if (currentScreenId > 0) {

                        // A screen with components loads from offset 0 when dirty. Otherwise it
                        // asks for the page after what it holds: with 20 components loaded and a
                        // flag other than 1, the offset is 20. An empty list always starts at 0.
                        if (currentScreen.componentList.size() > 0) {
                            database = new DbQueryHelper(AppState.getInstance().context);
                            try {
                                if (database.getDirtyFlagById(currentScreenId) == 1) {
                                    requestScreenData(currentScreenId, 0, false);
                                } else {
                                    requestScreenData(currentScreenId, currentScreen.componentList.size(), false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            requestScreenData(currentScreenId, 0, false);
                        }
                    }
                }

            }
        }
    }

    /**
     * Without a user id it opens login with FROM_FRAGMENT 6, passing both theme values on. Login
     * is not reopened when it is already the current fragment. With a user id it starts
     * ChatRoomActivity with the same theme extras.
     */
    private void openChatOrLogin(int userListChatTheme, int chatscreentheme) {
        String user_id = AppState.getInstance().appPreferences.getUserId();
        if (user_id.isEmpty()) {

            if (!(AppState.getInstance().currentFragment instanceof Login_Fragment)) {
                Utility.displayToastMessage(R.string.login_msg);

                Login_Fragment loginFragment = Login_Fragment.getInstance();
                Login_Fragment.getInstance().flag = 2;
                loginFragment.logoutFromFacebook();

                Bundle bundle = new Bundle();
                bundle.putInt("FROM_FRAGMENT", 6);
                bundle.putInt("user_list_chat_theme", userListChatTheme);
                bundle.putInt("chat_screen_theme", chatscreentheme);

                loginFragment.setArguments(bundle);
                AppState.getInstance().mainActivity.navigateToFragment(loginFragment);
            } else {
                Log.e("####", "LoginFragmennt already active");
            }

        } else {

            Intent intent = new Intent(AppState.getInstance().mainActivity, ChatRoomActivity.class);
            intent.putExtra("user_list_chat_theme", userListChatTheme);
            intent.putExtra("chat_screen_theme", chatscreentheme);

            AppState.getInstance().mainActivity.startActivity(intent);
        }
    }

    /**
     * Same login gate as openChatOrLogin but with FROM_FRAGMENT 5 and no extras. Logged-in users
     * get the posts fragment with flag 0.
     */
    private void openMultiplePosts() {
        String user_id = AppState.getInstance().appPreferences.getUserId();
        // Comparing to "" ignoring case matches only the empty string, the same test
        // openChatOrLogin makes with isEmpty.
        if (user_id.equalsIgnoreCase("")) {
            if (!(AppState.getInstance().currentFragment instanceof Login_Fragment)) {
                Utility.displayToastMessage(R.string.login_msg);

                Login_Fragment loginFragment = Login_Fragment.getInstance();
                Login_Fragment.getInstance().flag = 2;
                loginFragment.logoutFromFacebook();
                Bundle bundle = new Bundle();
                bundle.putInt("FROM_FRAGMENT", 5);

                loginFragment.setArguments(bundle);
                AppState.getInstance().mainActivity.navigateToFragment(loginFragment);
            } else {
                Log.e("####", "LoginFragmennt already active");
            }

        } else {
            MultiplePostFragment postsFragment = new MultiplePostFragment();
            postsFragment.flag = 0;
            AppState.getInstance().mainActivity.navigateToFragment(postsFragment);
        }
    }
}
