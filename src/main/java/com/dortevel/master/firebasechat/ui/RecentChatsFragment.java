/*
 * Builds one list of private and group conversations from the local content provider, sorted
 * newest first, and shows either that list or an empty-state message. onCreate reads the themes
 * and an optional mode that opens a chat right away. onCreateView loads the chats, builds the
 * adapter only when there are rows, and wires the button that opens UserListFragment. updateView
 * reloads the same data and builds the adapter if the first load was empty. onResume opens the
 * requested chat once and then resets the mode.
 */
package com.dortevel.master.firebasechat.ui;

import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.adapter.ChatListAdapter;
import com.dortevel.master.firebasechat.bean.User;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the recent private and group chats, newest first.
 */
public class RecentChatsFragment extends EmptyStateFragment {
    View rootView;
    private RecyclerView userListView;
    private RelativeLayout messageContainer;
    private FloatingActionButton openContactButton;
    private TextView backgroundIcon,startChatMessage;
    /**
     * directUserId and directUserEmail are read only in mode 1, and directGroupId only in mode 2.
     */
    private int chatScreenTheme, userListChatTheme,openDirectlyMode,directUserId;
    private String directUserEmail,directGroupId;
    private ChatListAdapter usersAdapter;
    private ArrayList<User> users;
    private LinearLayoutManager layoutManager;
    public RecentChatsFragment() {
    }
 @Override
    public void initializeScreen() {
        super.initializeScreen();

    }

    @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // These themes default to 0 here; they go to ChatListAdapter and to UserListFragment.
        chatScreenTheme = bundle.getInt("chat_screen_theme", 0);
        userListChatTheme = bundle.getInt("user_list_chat_theme", 0);
        // 1 opens a private chat, 2 a group chat right away
        openDirectlyMode=bundle.getInt("open_chat_screen_directly",0);
        if(openDirectlyMode== 1){
            directUserId=bundle.getInt("user_id");
            directUserEmail=bundle.getString("user_email_id");
        }
        if(openDirectlyMode==2){
            directGroupId=bundle.getString("group_id");
        }

        // Created once, so loadChats and updateView can clear and refill the same list object.
        users=new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        AppState.getInstance().visibleFragment = this;
        rootView=inflater.inflate(R.layout.firebase_fragment_chat_room, container, false);
        Log.e("NOTIFICATION","Chat screen opened");
        AppState.getInstance().analytics.setCurrentScreen(getActivity(), "Android: Recent Chats", "Android: Recent Chats");
        userListView = (RecyclerView) rootView.findViewById(R.id.user_list);
        messageContainer=(RelativeLayout)rootView.findViewById(R.id.message_container);
        backgroundIcon=(TextView)rootView.findViewById(R.id.background_icon);
        startChatMessage=(TextView)rootView.findViewById(R.id.start_chat_message);
        openContactButton=(FloatingActionButton)rootView.findViewById(R.id.open_contact_fragment);

        backgroundIcon.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        startChatMessage.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());

        // The button is tinted with the configured toolbar color, with parseColorOrDefault
        // handling a value that cannot be parsed.
        ColorStateList myList = ColorStateList.valueOf(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        openContactButton.setBackgroundTintList(myList);

        loadChats();
        // With no rows no adapter is built, and updateView builds it later once chats exist. The
        // empty state's icon gets the toolbar color adjusted by 0.3.
        if(users.size()>0) {
            userListView.setVisibility(View.VISIBLE);
            messageContainer.setVisibility(View.GONE);
            usersAdapter = new ChatListAdapter(getActivity(), userListChatTheme, chatScreenTheme, users,messageContainer);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            userListView.setLayoutManager(layoutManager);
            userListView.setAdapter(usersAdapter);

        }
        else{
            int parseColorOrDefault = AppUtils.adjustColorBrightness(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()), 0.3f, true);
            backgroundIcon.setTextColor(parseColorOrDefault);
        }
        openContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListFragment userListFragment= new UserListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("chat_screen_theme", chatScreenTheme);
                bundle.putInt("user_list_chat_theme", userListChatTheme);
                userListFragment.setArguments(bundle);
                final FragmentTransaction tx = getActivity().getFragmentManager().beginTransaction();
                // The contact list is added on top of this screen, and its back-stack entry makes
                // Back return to the chats.
                tx.add(R.id.container, userListFragment).addToBackStack("screenUserList").commitAllowingStateLoss();

            }
        });
        // Runs only on API 24 and up; the cast requires the host activity to be a
        // ChatRoomActivity.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            ((ChatRoomActivity)getActivity()).scheduleJob();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }
    /**
     * Refills users from two queries. Private rows give uid (0), name (1), email (2), photo (4, or
     * 3 when null or empty), last message (9) and its time (10), with "" as the group id and -1 as
     * the type. Group rows put the group id first, column 12 in the uid slot and column 16 as the
     * type. An exception keeps the rows read so far, and if it happens before the sort they stay
     * unsorted.
     */
    private void loadChats(){
        users.clear();
        Cursor chatCursor=null,groupCursor=null;
        try{
            chatCursor = getActivity().getContentResolver().query(Contract.RecentList.withId(1L), null, null, null, null);
            if (chatCursor != null && chatCursor.moveToFirst()) {
                do {
                    int uid = chatCursor.getInt(0);
                    String userName = chatCursor.getString(1);
                    String userEmail=chatCursor.getString(2);
                    String photoLink=chatCursor.getString(4);
                    if(photoLink==null||photoLink.isEmpty()){
                        photoLink=chatCursor.getString(3);
                    }
                    String lastMessage=chatCursor.getString(9);
                    long lastMessageTimestamp=chatCursor.getLong(10);

                    users.add(new User("",uid,userName,userEmail,photoLink,"",lastMessage,lastMessageTimestamp,-1));

                } while (chatCursor.moveToNext());
                chatCursor.close();
            }

            groupCursor = getActivity().getContentResolver().query(Contract.GroupList.withId(1L), null, null, null, null);
            if (groupCursor != null && groupCursor.moveToFirst()) {
                do {
                    String groupId = groupCursor.getString(0);
                    String userName = groupCursor.getString(1);
                    String photoLink=groupCursor.getString(3);
                    long createdTimeStamp= groupCursor.getLong(5);
                    int userType= groupCursor.getInt(12);
                    String lastMessage=groupCursor.getString(10);
                    long lastMessageTimestamp=groupCursor.getLong(11);
                    int messageType= groupCursor.getInt(16);
                    // groups without messages are ordered by their creation time
                    if(lastMessageTimestamp==0){
                        lastMessageTimestamp=createdTimeStamp;
                    }
                    users.add(new User(groupId,userType, userName,"",photoLink,"",lastMessage,lastMessageTimestamp,messageType));

                } while (groupCursor.moveToNext());

            }
            // Compares by the sign of the difference and returns -1, 0 or 1 instead of casting the
            // long difference to int. For example, with user1 at 1000 and user2 at 2000 the
            // difference is 1000, so it returns 1 and user2 (the newer) comes first.
            Collections.sort(users, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    User user1 = (User) o1;
                    User user2 = (User) o2;
                    return compareByLastTimestamp(user1, user2);
                }

                // newest first
                public int compareByLastTimestamp(User user1, User user2) {
                    long difference = user2.getLastMessageTimestamp() - user1.getLastMessageTimestamp();
                    return difference > 0 ? 1 : (difference < 0 ? -1 : 0);
                }
            });


        }
        catch (Exception e){
            e.printStackTrace();
        }finally {
            if(chatCursor!=null) {
                chatCursor.close();
            }

            if(groupCursor!=null) {
                groupCursor.close();
            }
        }
    }

    @Override
    public void setBackground() {
        super.setBackground();
    }

    @Override
    public void updateView() {
        super.updateView();
        try {
            users.clear();
            if(usersAdapter!=null)
                usersAdapter.notifyDataSetChanged();
            loadChats();
            if(users.size()>0){
                if(usersAdapter!=null) {
                    userListView.setVisibility(View.VISIBLE);
                    messageContainer.setVisibility(View.GONE);
                    usersAdapter.setUsers(users);
                }
                else{
                    userListView.setVisibility(View.VISIBLE);
                    messageContainer.setVisibility(View.GONE);
                    usersAdapter = new ChatListAdapter(getActivity(), userListChatTheme, chatScreenTheme, users,messageContainer);
                    layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    userListView.setLayoutManager(layoutManager);
                    userListView.setAdapter(usersAdapter);
                }
            }
            else{
                messageContainer.setVisibility(View.VISIBLE);
                userListView.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Mode 1 opens a private chat and mode 2 a group chat, each with chat theme 1. Setting the
     * mode back to 0 keeps the chat from opening again on later resumes, such as after returning
     * from it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (openDirectlyMode == 1) {
            PrivateChatFragment privateChatFragment = new PrivateChatFragment();
            Bundle b = new Bundle();
            b.putInt("chat_screen_theme", 1);
            b.putInt("user_id", directUserId);
            b.putString("user_email_id", directUserEmail);
            privateChatFragment.setArguments(b);
            final FragmentTransaction tx = getActivity().getFragmentManager().beginTransaction();
            tx.add(R.id.container, privateChatFragment).addToBackStack("screenchatfragment").commitAllowingStateLoss();
            openDirectlyMode = 0;
        }
        if (openDirectlyMode == 2) {
            GroupChatFragment groupChatFragment = new GroupChatFragment();
            Bundle b = new Bundle();
            b.putInt("chat_screen_theme", 1);
            b.putString("group_id", directGroupId);
            groupChatFragment.setArguments(b);
            final FragmentTransaction tx = getActivity().getFragmentManager().beginTransaction();
            tx.add(R.id.container, groupChatFragment).addToBackStack("screenchatfragment").commitAllowingStateLoss();
            openDirectlyMode = 0;
        }

    }
}
