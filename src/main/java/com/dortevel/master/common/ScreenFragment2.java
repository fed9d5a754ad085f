/*
 * A screen fragment that keeps its state in inherited fields, rebuilds them from the saved bundle,
 * and reads its title, popup flag and book-service flag from the screenProperties JSON.
 * onSaveInstanceState writes the same keys that onCreate reads back, and onCreate then calls
 * initializeScreen to reparse that JSON. onStart asks the request manager for the screen's data
 * and sets the shared bottom bar and container visibility by whether that call returned true or
 * whether the component list is empty. updateView resets a stored dirty flag of 2, and
 * setBackground uses the JSON's background image or color.
 */
package com.dortevel.master.common;

import android.content.ContentValues;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;

import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;


import org.json.JSONObject;

public class ScreenFragment2 extends AppSettings {

    /**
     * Bundle keys; each must match between onSaveInstanceState and onCreate, and TITLE and
     * POPUP_FLAG are also read as JSON keys in initializeScreen.
     */
    private static final String TITLE = "title";
    private static final String SCREEN_ID = "screenId";
    private static final String PARENT_ID = "parentId";
    private static final String SCREEN_TYPE = "screenType";
    private static final String CHILD_COUNT = "childCount";
    private static final String TAG = "tag";
    private static final String DIRTY_FLAG = "dirtyFlag";
    private static final String TIMESTAMP = "timeStamp";
    private static final String POPUP_FLAG = "popup_flag";
    private static final String SCREEN_PROPERTIES = "screenProperties";
    private static final String CALLED_BY_SCREEN_ID = "calledByScreenId";
    private static final String CALLED_BY_COMPONENT_ID = "calledByComponentId";
    private static final String CONTAINS_ADD = "containsAdd";

    /**
     * Parsed form of screenProperties; it stays null until initializeScreen parses successfully,
     * and setBackground then falls back to the preference color.
     */
    public JSONObject screenJsonObject;
    public boolean containsAdd = false;
    public boolean isByPassScreen = false;
    public boolean isBookService = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Only on recreation: restores every saved field and reparses the JSON; on a first create
        // nothing here runs, so the fields keep whatever the instance already holds.
        if (savedInstanceState != null) {
            parentId = savedInstanceState.getInt(PARENT_ID);
            screenId = savedInstanceState.getInt(SCREEN_ID);
            screenType = savedInstanceState.getInt(SCREEN_TYPE);
            childCount = savedInstanceState.getInt(CHILD_COUNT);
            tag = savedInstanceState.getString(TAG);
            dirtyFlag = savedInstanceState.getInt(DIRTY_FLAG);
            timeStamp = savedInstanceState.getString(TIMESTAMP);
            title = savedInstanceState.getString(TITLE);
            flag = savedInstanceState.getInt(POPUP_FLAG);
            screenProperties = savedInstanceState.getString(SCREEN_PROPERTIES);
            calledByScreenId = savedInstanceState.getInt(CALLED_BY_SCREEN_ID);
            calledByComponentId = savedInstanceState.getInt(CALLED_BY_COMPONENT_ID);
            containsAdd = savedInstanceState.getBoolean(CONTAINS_ADD);
            // Called after the fields are restored so that screenProperties already holds the
            // saved JSON.
            initializeScreen();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dirty screens are refreshed only on a first creation with a positive screen id; a
        // recreated view skips this.
        if (savedInstanceState == null) {
            if (screenId > 0) {
                AppState.getInstance().screenController.refreshDirtyScreen();
            }
        }
    }

    @Override
    public void initializeScreen() {
        super.initializeScreen();

        // Bad JSON or a missing key is swallowed, and fields set before the failure keep their new
        // values: with no popup_flag key, title takes the parsed value but flag and isBookService
        // keep their old ones.
        try {
            screenJsonObject = new JSONObject(screenProperties);
            this.title = screenJsonObject.getString(TITLE);
            this.flag = screenJsonObject.getInt(POPUP_FLAG);
            // optInt gives 0 for an absent key, so only an explicit value of 1 sets the flag.
            this.isBookService = screenJsonObject.optInt("book_service") == 1;

        } catch (Exception jsonException) {
        }
    }

    /**
     * Replaces the list with all the screen's stored components, from the first. The paged screens
     * append later pages to the list in updateView; reloading the screen's json keeps it.
     */
    public void getScreenComponent() {
        componentList = AppState.getInstance().screenController.loadComponents(screenId, 0, false);
    }

    @Override
    public void updateView() {
        super.updateView();

        // Only a dirty flag of 2 triggers a write that sets the stored screen's dirty_flag column
        // to 0 through the content resolver; the in-memory dirtyFlag field is left unchanged here.
        if (dirtyFlag == 2) {
            try {
                ContentValues screenValues = new ContentValues();

                if (dirtyFlag == 2) {
                    screenValues.put("dirty_flag", Integer.valueOf(0));
                }

                AppState.getInstance().mainActivity.getContentResolver().update(Contract.Screen.getUriForScreen(screenId), screenValues, null, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void setBackground() {
        super.setBackground();

        String imgUri = "";
        String bgColor = "";
        try {
            // optString returns an empty string for a missing key, so a screen without
            // background_image takes the color branch.
            imgUri = screenJsonObject.optString("background_image");
            if (imgUri.isEmpty()) {
                try {
                    bgColor = screenJsonObject.optString("background_color");
                } catch (Exception ex) {
                    bgColor = AppState.getInstance().appPreferences.getBackgroundColor();
                }

                if (bgColor != "") {
                    mView.setBackgroundColor(AppUtils.parseColorOrDefault(bgColor));
                }
            } else {
                AppState.getInstance().backgroundLoader.loadImage(mView, imgUri, "image");
            }
        } catch (Exception ex) {
            try {
                bgColor = screenJsonObject.optString("background_color");
            } catch (Exception eexx) {
                bgColor = AppState.getInstance().appPreferences.getBackgroundColor();
            }

            if (bgColor != "") {
                mView.setBackgroundColor(AppUtils.parseColorOrDefault(bgColor));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Written under the same keys that onCreate reads; super is called last, so the parent's
        // state is added after these values.
        savedInstanceState.putInt(PARENT_ID, parentId);
        savedInstanceState.putInt(SCREEN_ID, screenId);
        savedInstanceState.putInt(SCREEN_TYPE, screenType);
        savedInstanceState.putInt(CHILD_COUNT, childCount);
        savedInstanceState.putString(TAG, tag);
        savedInstanceState.putInt(DIRTY_FLAG, dirtyFlag);
        savedInstanceState.putString(TIMESTAMP, timeStamp);
        savedInstanceState.putString(TITLE, title);
        savedInstanceState.putInt(POPUP_FLAG, flag);
        savedInstanceState.putString(SCREEN_PROPERTIES, screenProperties);
        savedInstanceState.putInt(CALLED_BY_SCREEN_ID, calledByScreenId);
        savedInstanceState.putInt(CALLED_BY_COMPONENT_ID, calledByComponentId);
        savedInstanceState.putBoolean(CONTAINS_ADD, containsAdd);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        // When requestScreenData returns true, both the bottom bar and the container are hidden;
        // otherwise an empty component list shows only the bottom bar and a non-empty one shows
        // only the container.
        if (AppState.getInstance().requestManager.requestScreenData(screenId, 0, false, false)) {
            AppState.getInstance().bottomBar.setVisibility(View.GONE);
            AppState.getInstance().containerLayout.setVisibility(View.GONE);
        } else {
            if (componentList.size() == 0) {
                AppState.getInstance().bottomBar.setVisibility(View.VISIBLE);
                AppState.getInstance().containerLayout.setVisibility(View.GONE);
            } else {
                AppState.getInstance().containerLayout.setVisibility(View.VISIBLE);
                AppState.getInstance().bottomBar.setVisibility(View.GONE);
            }
        }
        // The parent's onStart runs after these visibility changes, so any visibility it sets on
        // the same views takes effect.
        super.onStart();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
