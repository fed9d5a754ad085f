/*
 * Lists the users from the local user table who are not yet members of one group, and lets the
 * person add one of them. onCreate reads the themes and the group id and name from the arguments,
 * and builds Firebase references under the app's group_chats node. onCreateView and updateView
 * reload every user and the group's members from the content provider, then subtract the members
 * to get the candidates the adapter shows. Tapping a candidate opens a confirm dialog. On OK,
 * addUserToGroup posts a status message to the group's messages node, appends the id to the
 * group's "!"-separated group_users column, notifies the listener and pops the back stack.
 */
package com.dortevel.master.firebasechat.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.adapter.AddParticipantsAdapter;
import com.dortevel.master.firebasechat.bean.User;
import com.dortevel.master.global.AppState;
import com.dortevel.master.calc.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddParticipantsFragment extends EmptyStateFragment implements AddParticipantsAdapter.ParticipantClickListener {

  /**
   * Both come from the arguments with a default of 1 and are only passed through to the adapter.
   */
  private int chatScreenTheme, userListTheme;

  private RecyclerView participantsRecycler;
  private LinearLayoutManager layoutManager;
  private AddParticipantsAdapter participantsAdapter;

  private String groupId, groupName;
  private ArrayList<User> groupMembers;
  /**
   * allUsers holds every local user and candidateUsers is allUsers minus groupMembers; the adapter
   * gets the candidateUsers list itself, so a click position indexes straight into it.
   */
  private ArrayList<User> allUsers, candidateUsers;
  private FirebaseDatabase database;
  private DatabaseReference groupChatsRef;
  private DatabaseReference groupRef;
  private DatabaseReference messagesRef;
  private DatabaseReference detailsRef;
  private DatabaseReference usersRef;
  private CustomProgress progressWheel;
  /**
   * Set through setParticipantsListener; it must be set before a participant is added, because
   * addUserToGroup calls it after the local row update.
   */
  private ParticipantsChangeListener listener;
  private TextView noUserText;
  View rootView;
  FrameLayout progressLayout;

  @Override public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    Bundle chatOptions = getArguments();
    chatScreenTheme = chatOptions.getInt("chat_screen_theme", 1);
    userListTheme = chatOptions.getInt("user_list_chat_theme", 1);

    groupMembers = new ArrayList<User>();
    allUsers = new ArrayList<User>();
    candidateUsers = new ArrayList<User>();

    groupId = getArguments().getString("GROUP_ID");
    groupName = getArguments().getString("GROUP_NAME");

    database = FirebaseDatabase.getInstance();
    // For a primary app id "abc" and group "g1", the references below resolve to
    // "abc/chat/group_chats/g1/messages", ".../details" and ".../users"; only messagesRef is
    // written in this class.
    groupChatsRef = database.getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId() + "/chat/group_chats");
    groupRef = groupChatsRef.getRef().child(groupId);
    messagesRef = groupRef.getRef().child("messages");
    detailsRef = groupRef.getRef().child("details");
    usersRef = groupRef.getRef().child("users");
  }

  @Override public void initializeScreen() {
    super.initializeScreen();

  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    AppState.getInstance().visibleFragment = this;
    rootView = inflater.inflate(R.layout.firebase_add_participants_to_group_list, container, false);
    progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress_loader_layout);
    participantsRecycler = (RecyclerView) rootView.findViewById(R.id.rv_add_participant_to_group_user);
    progressWheel = (CustomProgress) rootView.findViewById(R.id.progress_wheel);
    progressWheel.setBarColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
    noUserText = (TextView) rootView.findViewById(R.id.tv_add_participants_to_group_no_user);

    // Both lists must be loaded before updateParticipantList, which subtracts one from the other.
    loadAllUsers();
    loadGroupMembers();

    updateParticipantList();

    return rootView;
  }

  public void setParticipantsListener(ParticipantsChangeListener participantsListener) {
    this.listener = participantsListener;
  }

  private void updateParticipantList() {

    // Clearing first keeps repeated refreshes from piling up entries; removeAll drops candidates
    // by User.equals against each member.
    candidateUsers.clear();
    candidateUsers.addAll(allUsers);
    candidateUsers.removeAll(groupMembers);

    if (candidateUsers.size() > 0) {
      // Three candidates give the subtitle "3 Users" and one gives "1 User"; the casts need the
      // host activity to be a ChatRoomActivity.
      if (candidateUsers.size() == 1) {
        ((ChatRoomActivity) getActivity()).getToolbar().setSubtitle(candidateUsers.size() + " User");
      } else {
        ((ChatRoomActivity) getActivity()).getToolbar().setSubtitle(candidateUsers.size() + " Users");
      }

      noUserText.setVisibility(View.GONE);

      // A fresh layout manager and adapter are attached on every non-empty refresh.
      layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
      participantsAdapter = new AddParticipantsAdapter(getActivity(), userListTheme, chatScreenTheme, candidateUsers, this);
      participantsRecycler.setLayoutManager(layoutManager);
      participantsRecycler.setAdapter(participantsAdapter);
    } else {
      ((ChatRoomActivity) getActivity()).getToolbar().setSubtitle("");
      noUserText.setVisibility(View.VISIBLE);
    }
  }

  public void loadAllUsers() {

    Cursor cursor = null;
    try {

      if (allUsers.size() > 0) {
        allUsers.clear();
      }

      // Rows come sorted by user_name and are read by position in USER_LIST_COLUMNS: 0 id, 1 name,
      // 2 email, 3 photo URL, 5 block flag.
      cursor = getActivity().getContentResolver().query(Contract.UserList.contentUri, FWConstants.USER_LIST_COLUMNS, null, null, "user_name ASC");

      if (cursor != null && cursor.moveToFirst()) {
        do {
          int _id = (cursor.getInt(0));
          String name = cursor.getString(1);
          String photoUrl = cursor.getString(3);
          String email = cursor.getString(2);
          int isBlock = cursor.getInt(5);
          // Only a stored 1 counts as blocked; any other value reads as not blocked.
          boolean isBlocked = (isBlock == 1);
          allUsers.add(new User("", _id, name, email, photoUrl, "", "", 0L, isBlocked));

        } while (cursor.moveToNext());
      }

    } catch (Exception e) {
      // A failure part-way leaves allUsers with the rows read so far; the error is only printed.
      e.printStackTrace();
    } finally {
      if (cursor != null) cursor.close();
    }

  }

  private void loadGroupMembers() {

    Cursor cursor = null;
    Cursor userCursor = null;

    try {
      if (groupMembers.size() > 0) {
        groupMembers.clear();
      }

      // Only the first matching group row is used; its column 5 holds member ids joined by "!", so
      // "12!40!7" leads to three user lookups.
      cursor = getActivity().getContentResolver().query(Contract.GroupList.contentUri, FWConstants.GROUP_LIST_COLUMNS, "group_id = ?", new String[]{groupId}, null);
      if (cursor != null && cursor.moveToFirst()) {

        String[] user_list = cursor.getString(5).split("!");

        if (user_list.length > 0) {

          for (int i = 0; i < user_list.length; i++) {
            // A piece that is not a number throws and ends the loop through the catch, keeping the
            // members added so far; an empty column splits to [""], so no member is added.
            int userId = Integer.parseInt(user_list[i]);
            // The previous lookup's cursor is closed before the next query, so at most one user
            // cursor is open at a time.
            if (userCursor != null) userCursor.close();
            userCursor = getActivity().getContentResolver().query(Contract.UserList.contentUri, FWConstants.USER_LIST_COLUMNS, "uid = ?", new String[]{"" + userId}, null);

            if (userCursor != null && userCursor.moveToFirst()) {
              String name = userCursor.getString(1);
              String emailId = userCursor.getString(2);
              // Unlike loadAllUsers, the photo is taken from column 4, falling back to column 3
              // when that is null.
              String photoUrl = userCursor.getString(4);
              int isBlock = userCursor.getInt(5);
              boolean isBlocked = (isBlock == 1);
              if (photoUrl == null) {
                photoUrl = userCursor.getString(3);
              }
              groupMembers.add(new User("", userId, name, emailId, photoUrl, "", "", 0L, isBlocked));
            }

          }

        }

      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) cursor.close();
      if (userCursor != null) userCursor.close();
    }

    // The loader is hidden only when at least one member was found; with none it stays visible.
    if (groupMembers.size() > 0) {
      progressLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Without a network connection nothing is written and only a toast is shown.
   */
  public void addUserToGroup(int userId) {

    if (AppUtils.isNetworkConnected(getActivity())) {
      // push() creates a new unique child key, so each addition becomes its own message node.
      String pushId = messagesRef.push().getKey();
      DatabaseReference messageRef = messagesRef.child(pushId);
      Map<String, Object> messageInfoMap = new HashMap<>();
      // The message is a status entry: messageType 2 with messageInfo {type 0, added: userId}; the
      // timestamp is a server-side placeholder that Firebase fills in on write.
      messageInfoMap.put("type", 0);
      messageInfoMap.put("added", userId);
      Map<String, Object> statusMap = new HashMap<>();
      statusMap.put("messageType", 2);
      // This parse sits outside the try, so a non-numeric stored user id throws here before
      // anything is written.
      statusMap.put("from", Integer.parseInt(AppState.getInstance().appPreferences.getUserId()));
      statusMap.put("localTimestamp", 0);
      statusMap.put("timestamp", ServerValue.TIMESTAMP);
      statusMap.put("messageInfo", messageInfoMap);
      // The write is not awaited; the local update below runs whatever its outcome.
      messageRef.setValue(statusMap);

      Cursor cursor = null;
      try {
        cursor = getActivity().getContentResolver().query(Contract.GroupList.contentUri, new String[]{"group_users"}, "group_id = ?", new String[]{groupId}, null);
        // If no group row matches, final_user stays empty and the update below also matches no
        // row.
        String final_user = "";
        if (cursor != null && cursor.moveToFirst()) {
          final_user = cursor.getString(0);
          // Existing "12!40" with userId 7 becomes "12!40!7"; no duplicate check is made here,
          // since candidates already exclude members.
          final_user = final_user + "!" + userId;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("group_users", final_user);
        getActivity().getContentResolver().update(Contract.GroupList.contentUri, contentValues, "group_id = ?", new String[]{groupId});

        listener.onParticipantAdded();

      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null) cursor.close();
      }

    } else {
      Toast.makeText(getActivity(), "Internet is not available", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Reloads in the same order as onCreateView; notifyDataSetChanged covers the case where the list
   * became empty and no new adapter was set.
   */
  @Override public void updateView() {
    super.updateView();

    loadAllUsers();
    loadGroupMembers();
    updateParticipantList();
    if (participantsAdapter != null) participantsAdapter.notifyDataSetChanged();
  }

  /**
   * position indexes candidateUsers, the same list the adapter was built from.
   */
  @Override public void onParticipantClick(int position) {
    final User user = candidateUsers.get(position);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage("Add " + user.getName() + " to \"" + groupName + "\" group");

    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        addUserToGroup(user.getId());
        // Runs after addUserToGroup has finished its local update, since that method does its
        // provider work synchronously.
        getActivity().getFragmentManager().popBackStack();
      }

    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();

  }

  /**
   * Implemented by the host to hear that the group's local member list gained a user.
   */
  public interface ParticipantsChangeListener {
    void onParticipantAdded();
  }
}
