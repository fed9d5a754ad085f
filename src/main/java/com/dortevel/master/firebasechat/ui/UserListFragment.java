/*
 * Lists chat users read from a local content provider, sorted by user name and excluding the
 * signed-in user, in a RecyclerView. onCreate reads the theme arguments and creates the list once.
 * onCreateView fills it through loadUsers and only then builds the adapter on that same ArrayList,
 * so later reloads through updateView change it in place and notify the adapter. When the query
 * returns no rows while offline, the host activity's error layout is shown, and tapping it asks
 * the activity to listen for users again.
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
import android.widget.TextView;

import catalog.widget.CustomProgress;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.adapter.UserSelectAdapter;
import com.dortevel.master.firebasechat.bean.User;
import com.dortevel.master.global.AppState;
import com.dortevel.master.calc.AppUtils;

import java.util.ArrayList;

public class UserListFragment extends EmptyStateFragment {
    private final static String TAG = UserListFragment.class.getSimpleName();
    View rootView;
    private RecyclerView userList;
    private ArrayList<User> users;
    /**
     * Theme values taken from the arguments, defaulting to 0. They are only forwarded to
     * UserSelectAdapter.
     */
    private int userListChatTheme;
    private int chatScreenTheme;  // Theme chat screen
    private TextView noUserText;

    private LinearLayoutManager layoutManager;
    private UserSelectAdapter adapter;
    private CustomProgress progressWheel;
    FrameLayout progressLoaderLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment needs arguments, because a missing bundle makes these lookups fail.
        chatScreenTheme = args.getInt("chat_screen_theme", 0);
        userListChatTheme = args.getInt("user_list_chat_theme", 0);
        users = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppState.getInstance().visibleFragment = this;
        AppState.getInstance().analytics.setCurrentScreen(getActivity(), "Android: User List Screen", "Android: User List Screen");
        rootView = inflater.inflate(R.layout.firebase_chat_user_list, container, false);
        progressLoaderLayout = (FrameLayout) rootView.findViewById(R.id.progress_loader_layout);
        userList = (RecyclerView) rootView.findViewById(R.id.user_list);
        progressWheel = (CustomProgress) rootView.findViewById(R.id.progress_wheel);
        progressWheel.setBarColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        noUserText = (TextView) rootView.findViewById(R.id.no_user);
        // Loading comes first, so the adapter is created over an already filled list.
        loadUsers();
        setupRecyclerView();
        return rootView;
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // The adapter receives the users reference itself, which is why loadUsers refills that
        // same list instead of replacing it.
        adapter = new UserSelectAdapter(getActivity(), userListChatTheme, chatScreenTheme, users);
        userList.setLayoutManager(layoutManager);
        userList.setAdapter(adapter);
    }

    //  Get user data
    public void loadUsers() {
        if (users.size() > 0) {
            users.clear();
        }
        Cursor cur = null;
        try {
            // Columns are read by position in USER_LIST_PROJECTION: 0 id, 1 name, 2 email, 4 image
            // with 3 as fallback, and 5 admin flag.
            cur = getActivity().getContentResolver().query(Contract.UserList.contentUri,
                    FWConstants.USER_LIST_PROJECTION, null, null, "user_name ASC");
            if (cur != null && cur.moveToFirst()) {
                do {
                    int uid = cur.getInt(0);
                    String uname = cur.getString(1);
                    String uimage = cur.getString(4);
                    if ((uimage == null) || uimage.isEmpty()) {
                        uimage = cur.getString(3);
                    }

                    String email_user = cur.getString(2);
                    // Only the value 1 marks an admin. Any other value counts as a regular user.
                    boolean isAdmin = cur.getInt(5) == 1;

                    Log.e(TAG, "id: " + uid + " name: " + uname +
                            " image: " + uimage + " email: " + email_user);

                    // Dont add logged in user in this list
                    if (!email_user.equalsIgnoreCase(AppState.getInstance().appPreferences.getUserEmail())) {
                        // Fields the list does not use are filled with empty strings and 0.
                        users.add(new User("", uid, uname, email_user, uimage, "", "", 0, isAdmin));
                    }

                } while (cur.moveToNext());
            } else {
                // An empty result while online shows only the no-users text, without the error
                // layout.
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    ((ChatRoomActivity) getActivity()).getErrorLayout().setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                    ((ChatRoomActivity) getActivity()).getErrorLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ChatRoomActivity) getActivity()).listenForUsers();
                            progressWheel.setVisibility(View.VISIBLE);
                            ((ChatRoomActivity) getActivity()).getErrorLayout().setVisibility(View.GONE);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        // After any load the loader is hidden, and the empty-state text is shown exactly when no
        // other user was found.
        if (users.size() >= 0) {
            progressLoaderLayout.setVisibility(View.GONE);
            if (users.size() == 0) {
                noUserText.setVisibility(View.VISIBLE);
            } else {
                noUserText.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void updateView() {
        // load data again
        super.updateView();
        // The list is refilled in place, and then the adapter is told to redraw it.
        loadUsers();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }
}
