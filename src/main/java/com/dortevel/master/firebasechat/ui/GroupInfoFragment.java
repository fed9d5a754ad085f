/*
 * Shows a group's picture, name, creation line and member list, read from the local content
 * provider, and lets the creator add members while other members can leave. onCreate reads the
 * group id and themes from the arguments and builds Firebase references under the app's
 * group_chats node. onCreateView finds the views and calls loadGroupInfo, which fills the member
 * adapter and sets groupCreatorId. onResume runs after that and uses groupCreatorId to choose
 * which action is visible. Adding opens AddParticipantsFragment with this fragment as its
 * listener, whose callback reloads the list; leaving posts a message to the group's messages node,
 * deletes local rows and clears the back stack.
 */
package com.dortevel.master.firebasechat.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.adapter.GroupUsersAdapter;
import com.dortevel.master.firebasechat.bean.User;
import com.dortevel.master.global.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GroupInfoFragment extends EmptyStateFragment implements  AddParticipantsFragment.ParticipantsChangeListener{
    private ImageView backIcon;
    private SimpleDraweeView groupPicView;
    private TextView groupNameView,createdView,addParticipantIcon,exitGroupView;
    private RecyclerView usersListView;
    /**
     * Set by loadGroupInfo from the group row and stays 0 when no row is found; onResume compares
     * it with the current user's id.
     */
    int groupCreatorId;
    private int chatScreenTheme, userListChatTheme;
    private GroupUsersAdapter usersAdapter;
    View rootView;
    private FirebaseDatabase database;

    private String groupId;
    private DatabaseReference groupRef,messagesRef,detailsRef, usersRef,groupChatsRef;
    private  ArrayList<User> users;
    public GroupInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.getInstance().visibleFragment = this;
        // The arguments must hold GROUP_ID; both themes default to 1 and are only passed on to
        // AddParticipantsFragment.
        groupId = getArguments().getString("GROUP_ID");
        chatScreenTheme = getArguments().getInt("chat_screen_theme", 1);
        userListChatTheme = getArguments().getInt("user_list_chat_theme", 1);

        database=FirebaseDatabase.getInstance();
        // Path is "<primary app id>/chat/group_chats", and each group is a child keyed by its id,
        // with messages, details and users children below it.
        groupChatsRef = database.getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId() + "/chat/group_chats");
        groupRef = groupChatsRef.getRef().child(groupId);
        messagesRef = groupRef.getRef().child("messages");
        detailsRef= groupRef.getRef().child("details");
        usersRef=groupRef.getRef().child("users");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppState.getInstance().analytics.setCurrentScreen(getActivity(), "Android: Group Info", "Android: Group Info");
        AppState.getInstance().visibleFragment = this;
        rootView = inflater.inflate(R.layout.firebase_group_info, container, false);
        backIcon = (ImageView) rootView.findViewById(R.id.back_icon);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        groupNameView=(TextView)rootView.findViewById(R.id.group_info_group_name);
        createdView=(TextView)rootView.findViewById(R.id.group_info_group_created);
        groupPicView=(SimpleDraweeView)rootView.findViewById(R.id.group_pic);
        usersListView=(RecyclerView)rootView.findViewById(R.id.group_info_users_list);
        addParticipantIcon=(TextView)rootView.findViewById(R.id.add_participant_icon_tv);
        addParticipantIcon.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        addParticipantIcon.setText("\ueaf6");
        addParticipantIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddParticipants();
            }
        });
        exitGroupView= (TextView) rootView.findViewById(R.id.tv_group_info_exit_group);
        exitGroupView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        exitGroupView.setText("\ue617  Exit Group");
        exitGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        // Must come after the findViewById calls above, because loadGroupInfo writes into these
        // views and sets the adapter on usersListView.
        loadGroupInfo();
        usersListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }

    /**
     * Reads the group row by group_id, then queries one user row per member id; members with no
     * user row are skipped. Any exception ends the loop but keeps the users read so far, and the
     * finally block closes both cursors. The adapter is built on the first call and updated
     * through setUsers on later calls, which lets onParticipantAdded reuse it.
     */
    public void loadGroupInfo() {
        Cursor groupCursor=null,usersCursor=null;
        try{
            users =new ArrayList<>();
            groupCursor = getActivity().getContentResolver().query(Contract.GroupList.contentUri, FWConstants.GROUP_LIST_PROJECTION, "group_id = ?", new String[]{groupId}, null);
            if (groupCursor != null && groupCursor.moveToFirst()) {
                String groupName = groupCursor.getString(1);
                groupCreatorId = groupCursor.getInt(2);
                // Column 4 holds the picture URL; column 3 is used only when column 4 is null.
                String url = groupCursor.getString(4);
                if(url==null){
                    url = groupCursor.getString(3);
                }
                String userIds = groupCursor.getString(5);
                long createdTimeStamp = groupCursor.getLong(6);
                groupPicView.setImageURI(url);
                groupNameView.setText(groupName);

                // member ids are stored separated by "!"
                String[] userIdArray = userIds.split("!");
                if (userIdArray.length > 0) {
                    for (int i = 0; i < userIdArray.length; i++) {
                        int uid = Integer.parseInt(userIdArray[i]);
                        // Closes the previous member's cursor before the variable is reused; the
                        // cursor from the last query is closed in finally.
                        if (usersCursor != null) {
                            usersCursor.close();
                        }
                        usersCursor = getActivity().getContentResolver().query(Contract.UserList.contentUri, FWConstants.USER_LIST_PROJECTION,
                                "uid = ?", new String[]{uid + ""}, null);

                        if (usersCursor != null && usersCursor.moveToFirst()) {
                            String username = usersCursor.getString(1);
                            String email=usersCursor.getString(2);
                            String imageUrl = usersCursor.getString(4);
                            if(imageUrl==null){
                                imageUrl=usersCursor.getString(3);
                            }
                            // The creation line is set only if the creator is among the members
                            // found, giving "Created by <name> , " followed by the date in
                            // formatDate's pattern.
                            if (uid == groupCreatorId) {
                                String created = "Created by " + username + " , " + formatDate(createdTimeStamp);
                                createdView.setText(created);
                            }
                            // Only the id, name, email and image are filled; the chat fields get
                            // empty or zero values and -1.
                            users.add(new User(null,uid,username,email,imageUrl,"","",0L,-1));

                        }
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }finally {
            if (groupCursor != null) {groupCursor.close();}
            if (usersCursor != null) {usersCursor.close(); }
        }
        // The creator id goes to the adapter only when it is built; later reloads pass the new
        // list alone.
        if(usersAdapter==null) {
            usersAdapter = new GroupUsersAdapter(getActivity(), 1, 1, users,groupCreatorId);
            usersListView.setAdapter(usersAdapter);
        }
        else{
            usersAdapter.setUsers(users);
        }
    }

    /**
     * Formats the millisecond timestamp as "MMM dd, yyyy" (for example "Jan 05, ...") using the
     * device's default locale and time zone.
     */
    public String formatDate(long lastMessageTimeStamp)
    {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(lastMessageTimeStamp);
        Calendar now = Calendar.getInstance();
        now.getTimeInMillis();
        Date netDate = (new Date(lastMessageTimeStamp));
        return new SimpleDateFormat("MMM dd, yyyy").format(netDate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored user id must parse as an int. The creator sees only the add icon, and every
        // other member sees only the exit action.
        if(groupCreatorId==Integer.parseInt(AppState.getInstance().appPreferences.getUserId())){
            addParticipantIcon.setVisibility(View.VISIBLE);
            exitGroupView.setVisibility(View.GONE);
        }
        else{
            addParticipantIcon.setVisibility(View.GONE);
            exitGroupView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the group id, the shown name and both themes. The listener is set directly on the
     * fragment, so onParticipantAdded is called on this instance.
     */
    private void openAddParticipants(){
        AddParticipantsFragment addParticipantsFragment = new AddParticipantsFragment();
        addParticipantsFragment.setParticipantsListener(this);
        Bundle b = new Bundle();
        b.putString("GROUP_ID", groupId);
        b.putString("GROUP_NAME", groupNameView.getText().toString());
        b.putInt("user_list_chat_theme", userListChatTheme);
        b.putInt("chat_screen_theme", chatScreenTheme);
        addParticipantsFragment.setArguments(b);
        final FragmentTransaction tx = getFragmentManager().beginTransaction();
        // Adds the new screen on top of this one instead of replacing it, and the back-stack entry
        // makes Back return here; commitAllowingStateLoss lets the commit go through even after
        // state has been saved.
        tx.add(R.id.container, addParticipantsFragment).addToBackStack("screenaddparticipantstogroup").commitAllowingStateLoss();
    }

    /**
     * OK leaves the group as the current user; CANCEL only dismisses the dialog.
     */
    private void confirmExit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title="Exit \""+groupNameView.getText().toString()+"\" group?";
        builder.setMessage(title);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                exitGroup(AppState.getInstance().appPreferences.getUserId());
            }
        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Does nothing but show a toast when there is no network. Otherwise it writes an exit message
     * under a new push key, whose timestamp the server fills in through ServerValue.TIMESTAMP. The
     * write is not awaited: the local recent-chat and group rows are deleted right away, and the
     * whole back stack is popped.
     */
    private void exitGroup(String userId){
        if(AppUtils.isNetworkConnected(getActivity())) {


            Map<String, Object> messageInfo = new HashMap<String, Object>();
            // The payload says member userId left; the sender is also the current user.
            messageInfo.put("type", 1);
            messageInfo.put("exit", Integer.parseInt(userId));

            String key = messagesRef.push().getKey();
            DatabaseReference messageRef = messagesRef.child(key);
            Map<String, Object> messageMap = new HashMap<String, Object>();

            messageMap.put("messageType", 2);
            messageMap.put("from", Integer.parseInt(AppState.getInstance().appPreferences.getUserId()));
            messageMap.put("localTimestamp", 0);
            messageMap.put("timestamp", ServerValue.TIMESTAMP);
            messageMap.put("messageInfo", messageInfo);

            messageRef.setValue(messageMap);

            try{
                getActivity().getContentResolver().delete(Contract.RecentList.contentUri, "message_group_id = ?", new String[]{groupId});
                getActivity().getContentResolver().delete(Contract.GroupList.contentUri, "group_id = ?", new String[]{groupId});
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so this screen and the
            // group chat under it close together.
            getActivity().getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Toast.makeText(getActivity(),"Deleted "+groupNameView.getText().toString(),Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(getActivity(),"Internet is not available",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by AddParticipantsFragment after members are added, so the list is rebuilt from the
     * provider.
     */
    @Override
    public void onParticipantAdded() {
        loadGroupInfo();
    }
}
