/*
 * Hosts the chat screens as fragments stacked in one container, tracks them in its own list beside
 * the framework back stack, and keeps the toolbar's title, subtitle, visibility and menu matched
 * to the fragment on top. On create it reads theme and direct-open extras from the launching
 * intent and hands them to a RecentChatsFragment as the root screen. It also starts a Firebase
 * listener on the app's users node. The first users snapshot triggers a one-time read of the
 * user's groups and of each group's chat data into LaunchDataStore. AppState.visibleFragment is
 * rewritten after every back stack change and is what the toolbar tap and the user-data refresh
 * consult. On API 24 and above it also starts NetworkJobScheduler and offers job scheduling, and
 * it enables the NetworkChangeReceiver component only between resume and pause.
 */
package com.dortevel.master.firebasechat.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.calendar.LaunchDataStore;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.fragment.screen.ViewProfileFragment;
import com.dortevel.master.global.AppState;
import com.dortevel.master.notification.NetworkChangeReceiver;
import com.dortevel.master.service.NetworkJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as the back stack listener in onCreate, so onBackStackChanged runs
 * after every push or pop of a back-stack transaction.
 */
public class ChatRoomActivity extends Activity  implements FragmentManager.OnBackStackChangedListener, FWConstants {

    private static final String TAG = ChatRoomActivity.class.getSimpleName();

    /**
     * Holds every attached fragment except ImageZoomFragment2, in attach order. Hidden entries are
     * pruned from the top in onBackStackChanged. The last entry is treated as the current screen
     * by the navigation button, updateCurrentFragment and permission results.
     */
    List<Fragment> fragmentStack = new ArrayList<Fragment>();

    private Toolbar toolbar;

    FirebaseDatabase database;
    DatabaseReference appRef;
    DatabaseReference usersRef;
    private BroadcastReceiver receiver;

    ValueEventListener usersListener;
    /**
     * Set false on resume and true on pause, unless backPressed is set; it is public so it can be
     * read from outside the activity.
     */
    public  boolean paused = false;
    /**
     * Set in onBackPressed when at most one fragment is tracked, so the press is expected to leave
     * the activity; onPause then does not mark it paused.
     */
    private boolean backPressed = false;
    /**
     * Makes loadGroupChats run only on the first users snapshot, not on every later change to the
     * users node.
     */
    private boolean groupsLoaded = false;
    private int userListChatTheme;
    private int chatScreenTheme;
    /**
     * Holds 0, 1 or 2 from the intent. onBackStackChanged resets it to 0 when its walk stops, so
     * the exemption for the directly opened chat applies to one back stack change only.
     */
    private int openChatScreenDirectly;
    private int userId;
    private String userEmailId;
    private String groupId;

    private RelativeLayout errorLayout;
    private ComponentName jobComponent;
    /**
     * Used and then incremented as the job id in scheduleJob, so jobs scheduled by one activity
     * instance get ids 0, 1, 2 and so on.
     */
    private int jobCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.firebase_activity_chat_room);

        Log.e("NOTIFICATION", "Chat Activity opened");
        /* theme values for the user list and for the other chat screens */
        userListChatTheme = getIntent().getIntExtra("user_list_chat_theme", 0);
        chatScreenTheme = getIntent().getIntExtra("chat_screen_theme", 0);
        /* 1 opens the private chat with a user directly,
         * 2 opens a group chat directly */
        openChatScreenDirectly = getIntent().getIntExtra("open_chat_screen_directly", 0);

        if(openChatScreenDirectly == 1) {
            // These extras are read only in mode 1. Otherwise userId stays 0 and userEmailId stays
            // null, and neither is forwarded to the fragment.
            userId = getIntent().getIntExtra("user_id", 0);
            userEmailId = getIntent().getStringExtra("user_email_id");
        }
        if(openChatScreenDirectly == 2) {
            /* group id of the group which is opened directly */
            groupId = getIntent().getStringExtra("group_id");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_chat);

        // The toolbar colour comes from the stored app preferences and passes through
        // AppUtils.parseColorOrDefault before it is applied.
        toolbar.setBackgroundColor(AppUtils.parseColorOrDefault(AppState.
                getInstance().appPreferences. getPrimaryToolbarColor()));

        // The first title is the two theme numbers joined by a space; themes 2 and 5 give "2 5".
        // onAttachFragment replaces it with "Recent Chats" once the root fragment attaches.
        String chatUserTitle = userListChatTheme + " " + chatScreenTheme;
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(chatUserTitle);

        // Both menu items add their screen on top with add, not replace, so the screen below stays
        // in the container and shows again on back. The listener reports every click as handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch(id){
                    case R.id.myprofile:
                        ViewProfileFragment profileFragment=new ViewProfileFragment();
                        Bundle bundle2 =new Bundle();
                        bundle2.putInt("FRAGMENT", 1);
                        profileFragment.setArguments(bundle2);
                        // commitAllowingStateLoss lets the transaction commit even after instance
                        // state has been saved; the change may then be missing if the activity is
                        // later restored.
                        getFragmentManager().beginTransaction().add(R.id.container, profileFragment).addToBackStack("view profile").commitAllowingStateLoss();
                        break;
                    case R.id.blocklist:
                        BlockedUsersFragment blockFragment =new BlockedUsersFragment();
                        getFragmentManager().beginTransaction().add(R.id.container, blockFragment).addToBackStack("blockUserFragment").commitAllowingStateLoss();
                        break;
                }
                return true;
            }
        });

        // jobComponent is set only on API 24 and above and stays null on older devices;
        // scheduleJob builds its JobInfo from it.
        if(Build.VERSION.SDK_INT >= 24)
        jobComponent = new ComponentName(this, NetworkJobScheduler.class);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus() can return null when no view has focus. The resulting
                // exception is printed, and the tap still opens the details screen below.
                try{
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // A toolbar tap opens details for the current chat: group info for a group chat,
                // or a UserProfileFragment keyed by the private chat's user id. On any other
                // screen the tap does nothing.
                if(AppState.getInstance().visibleFragment instanceof GroupChatFragment) {
                    openGroupInfo();
                } else if(AppState.getInstance().visibleFragment instanceof PrivateChatFragment) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("user_id", ((PrivateChatFragment) AppState.getInstance().visibleFragment).getUserId());
                    UserProfileFragment adminBlockReportFragment = new UserProfileFragment();
                    adminBlockReportFragment.setArguments(bundle2);
                    getFragmentManager().beginTransaction().add(R.id.container, adminBlockReportFragment).addToBackStack("chatUserProfileFragment").commitAllowingStateLoss();
                }

            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top tracked fragment decides the navigation button. While a
                // CreateGroupFragment reports that a group is being created, the press is
                // swallowed and no back action runs.
                Fragment previousFragment = fragmentStack.get(fragmentStack.size() - 1);
                if(previousFragment instanceof CreateGroupFragment) {
                    if(((CreateGroupFragment)previousFragment).isCreatingGroup())
                        return;
                }
                onBackPressed();

            }
        });
        getFragmentManager().addOnBackStackChangedListener(this);
        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);

        database = FirebaseDatabase.getInstance();
        // All database paths hang off the node named by the primary app id; usersRef points at
        // <appId>/users.
        appRef = database.getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId());
        usersRef = appRef.getRef().child("users");

        // With no stored Firebase user id, the device id is saved in its place. loadGroupChats
        // then builds the groups path from it.
        if(AppState.getInstance().appPreferences.getFirebaseUserId().isEmpty()) {
            AppState.getInstance().appPreferences.setFirebaseUserId(
                    AppState.getInstance().deviceId);
        }

        // Started only on API 24 and above, matching the guarded stopService in onDestroy.
        if(Build.VERSION.SDK_INT >= 24)
        startService(new Intent(this, NetworkJobScheduler.class));

        Log.e("NOTIFICATION", "Recent chat called");
        RecentChatsFragment recentChatsFragment = new RecentChatsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("user_list_chat_theme", userListChatTheme);
        bundle.putInt("chat_screen_theme", chatScreenTheme);
        // Direct-open extras are forwarded only for mode 1 or 2. In any other mode the bundle
        // carries just the two theme values and no open_chat_screen_directly key.
        if(openChatScreenDirectly == 1) {
            bundle.putInt("open_chat_screen_directly", openChatScreenDirectly);
            bundle.putInt("user_id", userId);
            bundle.putString("user_email_id", userEmailId);
        }
        if(openChatScreenDirectly == 2) {
            bundle.putInt("open_chat_screen_directly", openChatScreenDirectly);
            bundle.putString("group_id", groupId);
        }
        recentChatsFragment.setArguments(bundle);
        // replace without addToBackStack makes this fragment the root. A back stack count of 0
        // later means it is the only screen left.
        getFragmentManager().beginTransaction().replace(R.id.container,
                recentChatsFragment).commitAllowingStateLoss();

        listenForUsers();
        // Storage permission is requested with request code 1. onRequestPermissionsResult only
        // acts on codes 2, 3 and 4, so this result starts no follow-up there.
        int checkPermission=ContextCompat.checkSelfPermission(ChatRoomActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if(checkPermission != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(ChatRoomActivity.this,new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},1);
        }

        // Receiver for the registration complete broadcast
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                sharedPreferences.getBoolean("sentTokenToServer", false);
            }
        };
    }

    /**
     * Attaches one persistent listener to the users node, and only when the network is connected
     * and none is attached yet. A call while offline or already listening does nothing, so a later
     * call can still attach it; onDestroy removes it.
     */
    public void listenForUsers() {
        if(AppUtils.isNetworkConnected(this) && usersListener == null) {
            usersListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.e(TAG, dataSnapshot.getChildrenCount() + "");
                    // Every snapshot, the initial one included, carries the whole users node,
                    // which is saved again and refreshes an open profile screen.
                    downloadUserPics(dataSnapshot);

                    if (!groupsLoaded) {
                        groupsLoaded = true;
                        loadGroupChats();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, databaseError.toString());
                }
            };

            usersRef.addValueEventListener(usersListener);
        }
    }

    private void downloadUserPics(DataSnapshot dataSnapshot) {
        Log.e(TAG, "downloading user pics");

        // The full users snapshot goes to LaunchDataStore first. Only after that is a visible
        // UserProfileFragment told to updateView, so the profile redraws from the saved data.
        LaunchDataStore dataStore = new LaunchDataStore(this);
        dataStore.saveFirebaseUsers(dataSnapshot);

        if(AppState.getInstance().visibleFragment instanceof UserProfileFragment) {
            ((UserProfileFragment)AppState.getInstance().visibleFragment).updateView();
        }
    }

    private void loadGroupChats() {
        // Reads <appId>/users/<firebaseUserId>/groups/ once. Each child's key is taken as a group
        // id, and its value is cast to String.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child
                (AppState.getInstance().appPreferences.getPrimaryAppId() + "/users/" +
                        AppState.getInstance().appPreferences.getFirebaseUserId() + "/groups/");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    final String key = postSnapshot.getKey();
                    final String groupName = (String) postSnapshot.getValue();

                    // Each group gets its own single read of <appId>/chat/group_chats/<key>, saved
                    // under that key. These reads complete in any order, and later changes to a
                    // group are not picked up by these one-shot listeners.
                    DatabaseReference groupChatRef = FirebaseDatabase.getInstance()
                            .getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId() +
                                    "/chat/group_chats/" + key);
                    groupChatRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Log.e(TAG, dataSnapshot.getChildrenCount() + "");

                            LaunchDataStore dataStore = new LaunchDataStore(ChatRoomActivity.this);
                            dataStore.saveGroup(dataSnapshot, key);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e(TAG, databaseError.toString());
                        }
                    });
                }
            }

            // A failed groups read does nothing. groupsLoaded is already true, so the read is not
            // repeated by later users snapshots.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onBackStackChanged() {
        // Ends as the top fragment kept by the loop below, or null if every tracked fragment was
        // removed.
        Fragment srcFragment = null;
        Log.e(TAG, "back stack called");
        int backCount = getFragmentManager().getBackStackEntryCount();
        Log.e(TAG, " Back Count: " + backCount);

        // Walks from the top and stops at the first visible fragment. A directly opened
        // PrivateChatFragment (mode 1) or GroupChatFragment (mode 2) also stops the walk, even
        // while hidden. Any other hidden fragment is dropped. Example: [Recent, Private, Profile]
        // after Profile is popped drops Profile, then stops at the visible Private.
        for(int index = fragmentStack.size() - 1; index > -1; index --) {
            srcFragment = fragmentStack.get(index);
            /* removes fragments which are no longer visible, except the chat
             * screen that was opened directly */
            Log.e(TAG, "back stack fragment: " + srcFragment.getClass().getSimpleName());
            if(srcFragment.isVisible()) {
                openChatScreenDirectly = 0;
                break;
            } else if(openChatScreenDirectly == 1 && srcFragment instanceof PrivateChatFragment) {
                openChatScreenDirectly = 0;
                break;
            } else if(openChatScreenDirectly == 2 && srcFragment instanceof GroupChatFragment) {
                openChatScreenDirectly = 0;
                break;
            } else {
                // Removing by object while counting down leaves the lower indexes unchanged, so
                // the walk stays valid.
                fragmentStack.remove(srcFragment);
            }
        }

        // With entries still on the back stack, title and visibility follow the kept fragment's
        // type. RecentChats, UserList and PrivateChat screens also get updateView, and a
        // ViewProfileFragment hides the toolbar.
        if (backCount > 0) {
            Log.e(TAG, ".......... backstack ");
            if(srcFragment instanceof RecentChatsFragment) {
                toolbar.setVisibility(View.VISIBLE);
                ((EmptyStateFragment) srcFragment).updateView();
                toolbar.setTitle("Recent Chats");
            } else if(srcFragment instanceof UserListFragment) {
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setTitle("Users");
                ((EmptyStateFragment) srcFragment).updateView();
            } else if(srcFragment instanceof PrivateChatFragment) {
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setTitle(((PrivateChatFragment)srcFragment).getUserName());
                ((EmptyStateFragment) srcFragment).updateView();
            } else if(srcFragment instanceof GroupChatFragment) {
                toolbar.setTitle(((GroupChatFragment)srcFragment).getGroupName());
            } else if(srcFragment instanceof UserProfileFragment) {
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setTitle(((UserProfileFragment)srcFragment).getUserName());
            }else if(srcFragment instanceof AdminBlockReportFragment) {
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setTitle("Report");
            }else if(srcFragment instanceof BlockedUsersFragment) {
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setTitle("Blocked User");
            } else if(srcFragment instanceof ViewProfileFragment) {
                toolbar.setVisibility(View.GONE);
            }
        } else {
            if (srcFragment instanceof RecentChatsFragment) {
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setTitle("Recent Chats");
                ((EmptyStateFragment) srcFragment).updateView();
            }
        }

        // updateMenu runs after the title logic and can override it; for a GroupInfoFragment it
        // hides the toolbar. With a null srcFragment no branch matches and visibleFragment becomes
        // null.
        updateMenu(srcFragment);
        AppState.getInstance().visibleFragment = srcFragment;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // A fragment can attach before onCreate reaches the toolbar lookup, so the toolbar is
        // found and its menu inflated here as well.
        if(toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.inflateMenu(R.menu.menu_chat);
        }

        // ImageZoomFragment2 is never tracked, so it never counts as the current screen for
        // navigation, permissions or back stack titles. updateMenu still receives it.
        if(!(fragment instanceof ImageZoomFragment2)) {
            fragmentStack.add(fragment);
            Log.e(TAG, fragment.toString());
        }
        if(fragment instanceof UserListFragment) {
            toolbar.setTitle("Users");
        } else if(fragment instanceof RecentChatsFragment) {
            toolbar.setTitle("Recent Chats");
        }
        updateMenu(fragment);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so broadcasts arrive only while the
        // activity is in the foreground.
        final IntentFilter intentFilter = new IntentFilter("registrationComplete");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                intentFilter);

        paused = false;
        // The NetworkChangeReceiver component is enabled only while the activity is resumed;
        // onPause disables it again.
        setReceiverEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /**
     * Calls updateView on the top tracked fragment. An empty list or a top fragment that is not an
     * EmptyStateFragment throws, and the exception is printed and ignored.
     */
    public void updateCurrentFragment() {
        try {
            EmptyStateFragment fragment = (EmptyStateFragment) fragmentStack.get
                    (fragmentStack.size() - 1);
            Log.e(TAG, "update fragment: " + fragment.toString());
            fragment.updateView();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "on backpressed");
        // Fewer than two tracked fragments means only the root remains, so this press is expected
        // to finish the activity.
        if (fragmentStack == null || (fragmentStack != null && fragmentStack.size() < 2)) {
            backPressed = true;
        }

        try {
            // Hiding the keyboard is best-effort: a null focus view throws, and the exception is
            // dropped before the default back handling runs.
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch(Exception ex) {

        }

        super.onBackPressed();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The top tracked fragment receives the result. Codes 2 and 3 lead to its camera action
        // and code 4 to its gallery action, each chosen by fragment type. Other codes, or other
        // fragment types on grant, do nothing.
        int lastIndex  = fragmentStack.size() - 1;
        Fragment fragment = fragmentStack.get(lastIndex);

        switch (requestCode) {
            case 2:
            case 3:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(fragment instanceof PrivateChatFragment) {
                        ((PrivateChatFragment)fragment).openCamera();
                    } else if(fragment instanceof CreateGroupFragment) {
                        ((CreateGroupFragment)fragment).takePhoto();
                    } else if(fragment instanceof GroupChatFragment) {
                        ((GroupChatFragment)fragment).openCamera();
                    }
                } else {
                    Toast.makeText(this, "Cant open camera as you denied the permission", Toast.LENGTH_SHORT).show();
                }

                break;

            case 4:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(fragment instanceof PrivateChatFragment) {
                        ((PrivateChatFragment)fragment).openGallery();
                    } else if(fragment instanceof CreateGroupFragment) {
                        ((CreateGroupFragment)fragment).pickFromGallery();
                    } else if(fragment instanceof GroupChatFragment) {
                        ((GroupChatFragment)fragment).openGalleryPicker();
                    }
                } else {
                    Toast.makeText(this, "Cant open gallery as you denied the permission", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Left false when backPressed is set, so leaving via back at the root does not mark the
        // activity paused.
        if(!backPressed) {
            paused = true;
        }

        setReceiverEnabled(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /**
     * action_settings shows only for UserListFragment and action_add_participant only for
     * GroupInfoFragment. Some branches also set the title or subtitle, which overrides titles from
     * onBackStackChanged. Types not listed leave the toolbar and menu unchanged.
     */
    private void updateMenu(Fragment fragment) {
        Menu menu = toolbar.getMenu();
        MenuItem item = menu.findItem(R.id.action_settings);
        MenuItem item1 = menu.findItem(R.id.action_add_participant);
        if(fragment instanceof RecentChatsFragment) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setSubtitle("");
            item.setVisible(false);
            item1.setVisible(false);
        } else if(fragment instanceof UserListFragment) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setSubtitle("");
            item.setVisible(true);
            item1.setVisible(false);
        } else if(fragment instanceof PrivateChatFragment) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setSubtitle("");
            item.setVisible(false);
            item1.setVisible(false);
        } else if(fragment instanceof ImageZoomFragment2) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setSubtitle("");
            item.setVisible(false);
            item1.setVisible(false);
        } else if(fragment instanceof AddUsersToGroupFragment) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle("New Group");
            toolbar.setSubtitle("Add Participants");
            item.setVisible(false);
            item1.setVisible(false);
        } else if(fragment instanceof CreateGroupFragment) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle("New Group");
            toolbar.setSubtitle("Add Subject");
            item.setVisible(false);
            item1.setVisible(false);
        } else if(fragment instanceof GroupInfoFragment) {
            toolbar.setVisibility(View.GONE);
            item.setVisible(false);
            item1.setVisible(true);
        } else if(fragment instanceof GroupChatFragment) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setSubtitle("View Group Info");
            item.setVisible(false);
            item1.setVisible(false);
        } else if(fragment instanceof AddParticipantsFragment) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle("Select User");
            item.setVisible(false);
            item1.setVisible(false);
        }else if(fragment instanceof BlockedUsersFragment) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle("Blocked User");
            item.setVisible(false);
            item1.setVisible(false);
        }
    }

    /**
     * Casts visibleFragment to GroupChatFragment. Its only caller, the toolbar tap, checks that
     * type first. The group id goes in as "GROUP_ID" along with both themes, and the screen is
     * added on top with a back stack entry.
     */
    private void openGroupInfo() {
        GroupInfoFragment groupInfoFragment = new GroupInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("GROUP_ID", ((GroupChatFragment) AppState.getInstance().
                visibleFragment).getGroupId());
        bundle.putInt("user_list_chat_theme", userListChatTheme);
        bundle.putInt("chat_screen_theme", chatScreenTheme);

        groupInfoFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.container,
                groupInfoFragment).addToBackStack("screengroupinfo")
                .commitAllowingStateLoss();
    }

    /**
     * Changes the enabled state of the NetworkChangeReceiver component through PackageManager;
     * this setting persists across app restarts. DONT_KILL_APP lets the change apply without
     * killing the app's process.
     */
    private void setReceiverEnabled(int status) {
        ComponentName receiver = new ComponentName(ChatRoomActivity.this, NetworkChangeReceiver.class);
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                status,
                PackageManager.DONT_KILL_APP);
    }


    /**
     * Each call schedules a new job with a fresh id. The job runs once any network is available,
     * or after 10000 ms via the override deadline even if no network is available.
     */
    public void scheduleJob() {
        JobInfo.Builder builder = new JobInfo.Builder(jobCounter ++, jobComponent);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setOverrideDeadline(10000);

        JobScheduler tm = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        tm.schedule(builder.build());
    }

    /**
     * JobScheduler.cancelAll cancels every job this app has scheduled, not only the ones created
     * by scheduleJob.
     */
    public void cancelJobs() {
        JobScheduler tm = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        tm.cancelAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops Firebase callbacks into the finished activity. The field is
        // cleared so listenForUsers could attach a new one.
        if(usersListener != null) {
            usersRef.removeEventListener(usersListener);
            usersListener = null;
        }
        // Guarded by the same API 24 check that started the service in onCreate.
        if(Build.VERSION.SDK_INT >= 24){
        stopService(new Intent(this, NetworkJobScheduler.class));
        cancelJobs();
        }
    }

    /**
     * Returns the error_layout view looked up in onCreate; it is null before that lookup.
     */
    public RelativeLayout getErrorLayout() {
        return this.errorLayout;
    }
}
