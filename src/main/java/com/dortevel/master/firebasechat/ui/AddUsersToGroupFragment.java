/*
 * Shows the other chat users, read from the local content provider, as a selectable list and
 * passes the chosen ones on to a group-creation screen. onCreate reads the two theme ints and
 * creates the users list. onCreateView fills that list through loadUsers and only then binds it to
 * the adapter, so the adapter and this fragment share one list object. updateView refills that
 * list in place and notifies the adapter. The next button reads the adapter's selection and uses
 * it to build CreateGroupFragment.
 */
package com.dortevel.master.firebasechat.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.widget.CustomProgress;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.adapter.AddUsersToGroupAdapter;
import com.dortevel.master.firebasechat.bean.User;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class AddUsersToGroupFragment extends EmptyStateFragment {

	private RecyclerView userList;
	private LinearLayoutManager layoutManager;
	private AddUsersToGroupAdapter userListAdapter;
	/**
	 * Created once in onCreate and never reassigned. loadUsers only clears and refills it, so the
	 * adapter's reference stays valid across reloads.
	 */
	private ArrayList<User> users;
	private TextView nextButton;
	/**
	 * Both themes default to 1 when the argument is missing and are forwarded unchanged to the
	 * adapter and to CreateGroupFragment.
	 */
	private int userListChatTheme;
	private int chatScreenTheme;
    private CustomProgress progressWheel;

    View rootView;
    FrameLayout progressLoaderLayout;

	@Override
	public void initializeScreen() {
		super.initializeScreen();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments must be set by the caller before this fragment is created, because the
        // bundle is read without a null check.
        chatScreenTheme = bundle.getInt("chat_screen_theme", 1);
        userListChatTheme = bundle.getInt("user_list_chat_theme", 1);
        users = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        AppState.getInstance().visibleFragment = this;

        rootView = inflater.inflate(R.layout.firebase_add_users_to_group_list, container, false);

        progressLoaderLayout = (FrameLayout) rootView.findViewById(R.id.progress_loader_layout);
		userList = (RecyclerView) rootView.findViewById(R.id.user_list);

		progressWheel = (CustomProgress) rootView.findViewById(R.id.progress_wheel);
        progressWheel.setBarColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

        nextButton = (TextView) rootView.findViewById(R.id.create_group_next_click);
        nextButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        nextButton.setBackground(AppUtils.createCircleDrawable(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor())));



		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openCreateGroup();
			}
		});

        // Load users from DB
		loadUsers();

        // Setting up recycler view
		setupRecyclerView();

		return rootView;

	}


	/**
	 * updateView calls notifyDataSetChanged on the adapter built here, so it depends on
	 * onCreateView having run first.
	 */
	private void setupRecyclerView() {
		layoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false);
		userListAdapter = new AddUsersToGroupAdapter(getActivity(), userListChatTheme, chatScreenTheme, users);
		userList.setLayoutManager(layoutManager);
		userList.setAdapter(userListAdapter);
	}

	/**
	 * Refills users from the user-list provider, sorted by user_name ascending. Columns are read
	 * by position in USER_LIST_PROJECTION: 0 is the id, 1 the name, 2 the email, 3 the picture and
	 * 5 the migrated flag. This method does not notify the adapter; callers do that. Any
	 * exception, including a stored user id that parseInt rejects, is printed, and the list keeps
	 * the rows added before it.
	 */
	public void loadUsers() {
		// Clearing first means repeated calls from updateView replace the rows instead of adding
		// duplicates.
		if(users.size()>0) users.clear();

        Cursor c = null;
        try {
            c = getActivity().getContentResolver().query(Contract.UserList.contentUri,
                    FWConstants.USER_LIST_PROJECTION, null, null, "user_name ASC");
            if (c!=null && c.moveToFirst()) {
                do {
                    int userId = c.getInt(0);
                    String userName = c.getString(1);
                    String profilePic = c.getString(3);
                    String emailId = c.getString(2);

                    // Only the value 1 counts as migrated; every other value leaves the flag
                    // false.
                    boolean isMigrated = false;
                    if (c.getInt(5) == 1)
                        isMigrated = true;

                    // Skip the current user
                    if(userId != Integer.parseInt(AppState.getInstance().appPreferences.getUserId())) {
                        // The current user's row is dropped by comparing against the parsed
                        // preference id. For example, a preference of "42" skips the row with id
                        // 42. The remaining User fields are left empty or zero.
                        users.add(new User("", userId, userName, emailId, profilePic, "", "",
                                0L, isMigrated));
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The cursor is closed in finally, so it is released even when a row fails to parse.
            if(c!=null) {
                c.close();
            }
        }



        // The loader is hidden once loading finishes, whether or not any user was found.
        progressLoaderLayout.setVisibility(View.GONE);



	}

	/**
	 * The adapter's selectedUsers list object itself is handed over, not a copy. createGroup later
	 * appends the current user to that same list. An empty selection only shows a toast.
	 */
	private void openCreateGroup() {
		ArrayList<User> selectedUsers = userListAdapter.selectedUsers;
		if(selectedUsers.size()>0) {
			CreateGroupFragment createFg = new CreateGroupFragment();
			createFg.setUsers(selectedUsers);
			Bundle arg = new Bundle();
            arg.putInt("user_list_chat_theme", userListChatTheme);
			arg.putInt("chat_screen_theme", chatScreenTheme);
			createFg.setArguments(arg);
			// The new fragment is added over this one rather than replacing it, under the
			// back-stack name "creategroup". commitAllowingStateLoss lets the commit go through
			// even after the activity state is saved.
			getFragmentManager().beginTransaction()
					.add(R.id.container,createFg)
					.addToBackStack("creategroup")
					.commitAllowingStateLoss();
		}
		else {
			Toast.makeText(getActivity(), "At least 1 person must be selected", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Reloads from the provider and then redraws the list with the refreshed shared list.
	 */
	@Override
	public void updateView() {
        super.updateView();
		loadUsers();
		userListAdapter.notifyDataSetChanged();
	}

}
