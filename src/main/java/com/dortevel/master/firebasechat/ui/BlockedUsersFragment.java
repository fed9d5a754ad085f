/*
 * Shows the users marked as blocked in the local user list as a vertical RecyclerView.
 * loadBlockedUsers queries the content provider and refills the shared users list in place. It
 * also switches the progress and empty-state layouts. refresh and updateView reload that list and
 * notify the adapter.
 */
package com.dortevel.master.firebasechat.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import catalog.widget.CustomProgress;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.adapter.BlockedUsersAdapter;
import com.dortevel.master.firebasechat.bean.User;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

/**
 * Reads only from the local content provider. It makes no network calls.
 */
public class BlockedUsersFragment extends EmptyStateFragment {

    private static final String TAG = "b";

    View rootView;
    FrameLayout progressLayout;
    FrameLayout emptyListLayout;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    private ArrayList<User> users;
    private RecyclerView userList;
    private LinearLayoutManager layoutManager;
    private BlockedUsersAdapter adapter;
    private CustomProgress progressWheel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        users = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppState.getInstance().currentFragment = this;
        AppState.getInstance().analytics.setCurrentScreen(getActivity(), "Android: Block List", "Android: Block List");
        rootView = inflater.inflate(R.layout.firebase_block_user_list,
                container, false);
        progressLayout = (FrameLayout) rootView
                .findViewById(R.id.progress_loader_layout);
        emptyListLayout = (FrameLayout) rootView
                .findViewById(R.id.noBlockList);
        userList = (RecyclerView) rootView.findViewById(R.id.user_list);
        progressWheel = (CustomProgress) rootView.findViewById(R.id.progress_wheel);
        progressWheel.setBarColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        // Loads the rows before setupList, so the adapter is created after the first load has
        // filled users.
        loadBlockedUsers();
        setupList();

        return rootView;
    }

    private void setupList() {
        layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        adapter = new BlockedUsersAdapter(getActivity(), users);
        userList.setLayoutManager(layoutManager);
        userList.setAdapter(adapter);
    }

    /**
     * Clears users and refills it rather than replacing it, so the adapter built in setupList
     * keeps seeing the same list object.
     */
    public void loadBlockedUsers() {

        if (users.size() > 0) {
            users.clear();
        }

        Cursor cursorFromLocal = null;
        try {
            cursorFromLocal = getActivity()
                    .getContentResolver()
                    .query(Contract.UserList.contentUri,
                            FWConstants.USER_LIST_PROJECTION, "is_block = ? ", new String[]{"1"}, "user_name ASC");
            // Runs when the cursor is null or has no rows. It hides the progress loader and shows
            // the empty-list layout.
            if (cursorFromLocal != null && cursorFromLocal.moveToFirst()) {
                do {

                    int remoteId = cursorFromLocal.getInt(0);
                    String userName = cursorFromLocal.getString(1);
                    // Prefers the image at column 4 and falls back to column 3 when that value is
                    // null or empty.
                    String imagePath = cursorFromLocal.getString(4);

                    if (imagePath == null || imagePath.isEmpty()) {
                        imagePath = cursorFromLocal.getString(3);
                    }

                    String instrumentName = cursorFromLocal.getString(2);
                    String facebookId = "";
                    String googleId = "";
                    int usageStatus = -1;
                    Log.e(TAG, "id: " + remoteId + " name: " + userName + " image: " + imagePath + " email: " + instrumentName);
                    // Only the id, name, column-2 text and image come from the cursor. The other
                    // User fields get fixed values: empty ids, "", 0L and status -1.
                    users.add(new User(facebookId, remoteId, userName, instrumentName, imagePath, googleId, "", 0L, usageStatus));

                } while (cursorFromLocal.moveToNext());

            } else {
                progressLayout.setVisibility(View.GONE);
                emptyListLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor even when reading a row throws.
            if (cursorFromLocal != null) {
                cursorFromLocal.close();
            }
        }

        // With at least one row, both the loader and the empty-state layout are hidden.
        if (users.size() > 0) {
            progressLayout.setVisibility(View.GONE);
            emptyListLayout.setVisibility(View.GONE);
        }

    }

    public void refresh() {
        loadBlockedUsers();
        // The adapter is only notified here, after loadBlockedUsers has finished, so it never sees
        // a half-filled list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateView() {
        // Reloads after the base class update, using the same sequence as refresh.
        super.updateView();
        loadBlockedUsers();
        adapter.notifyDataSetChanged();
    }
}
