/*
 * Routes an incoming notification to a screen or a chat, based on a numeric type and an action
 * string. handleNotification sends type 1 to openScreen, 4 to openDirectChat and 5 to
 * openGroupChat, and ignores every other type. Each route works through the shared AppState
 * singleton: its screen controller, main activity, preferences and visible fragment. Both chat
 * routes first check that the notification's app id matches the stored primary id and finish any
 * open chat screen. They then start ChatRoomActivity when a user id is stored, or show the login
 * fragment when it is not.
 */
package com.dortevel.master.calc;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dortevel.master.common.FWConstants;
import com.dortevel.master.firebasechat.ui.ChatRoomActivity;
import com.dortevel.master.firebasechat.ui.GroupChatFragment;
import com.dortevel.master.firebasechat.ui.ImageZoomFragment2;
import com.dortevel.master.firebasechat.ui.PrivateChatFragment;
import com.dortevel.master.firebasechat.ui.RecentChatsFragment;
import com.dortevel.master.firebasechat.ui.UserListFragment;
import com.dortevel.master.fragment.screen.Login_Fragment;
import com.dortevel.master.global.AppState;

public class NotificationHandler implements FWConstants {

    /**
     * The form of actionData depends on the type: a page id for 1, "appId!userId[!email]" for 4,
     * and "appId!groupId" for 5.
     */
    public void handleNotification(int notificationType, String actionData) {
        switch (notificationType) {
            case 1:
                openScreen(actionData);
                break;
            case 4:
                openDirectChat(actionData);
                break;
            case 5:
                openGroupChat(actionData);
                break;
            default:
                break;
        }
    }

    /**
     * screenId must be a numeric page id, or parseInt throws NumberFormatException.
     */
    private void openScreen(String screenId) {
        // All three branches navigate to the same page with the same arguments. They differ only
        // in whether showSplash(false) runs first, and it is skipped only when a current screen
        // exists with parentId 0.
        if (AppState.getInstance().screenController.currentScreen != null) {
            if (AppState.getInstance().screenController.currentScreen.parentId == 0) {
                AppState.getInstance().screenController.navigateToScreen(Integer.parseInt(screenId),
                        0, false, 0, 0, true, "",
                        null, true);
            } else {
                AppState.getInstance().screenController.showSplash(false);
                AppState.getInstance().screenController.navigateToScreen(Integer.parseInt(screenId),
                        0, false, 0, 0, true, "",
                        null, true);
            }
        } else {
            AppState.getInstance().screenController.showSplash(false);
            AppState.getInstance().screenController.navigateToScreen(Integer.parseInt(screenId),
                    0, false, 0, 0, true, "",
                    null, true);
        }
    }

    private void openDirectChat(String actionData) {
        Log.e("NOTIFICATION", "called function");
        // Splitting "appId!42!mail" gives ["appId", "42", "mail"], so toWhom is 42 and emailId is
        // "mail"; with only two parts, emailId becomes empty.
        String[] user = actionData.split("!");
        if (user.length > 0) {
            // A notification for a different app id only closes chat screens and opens nothing;
            // the comparison ignores case.
            if (user[0].equalsIgnoreCase(AppState.getInstance().appPreferences
                    .getPrimaryAppId())) {
                // user[1] must exist and be numeric; otherwise indexing or parseInt throws and
                // nothing below runs.
                int toWhom = Integer.parseInt(user[1]);
                String emailId = user.length > 2 ? user[2] : "";
                // open chat
                if (AppState.getInstance().screenController.currentScreen == null) {
                    Log.e("NOTIFICATION", "init home");
                    AppState.getInstance().screenController.showSplash(false);
                    Log.e("NOTIFICATION", "init called");
                    AppState.getInstance().mainActivity
                            .setupNavigationDrawer();
                    Log.e("NOTIFICATION",
                            "navigation drawer set");
                }

                Fragment current = AppState.getInstance().visibleFragment;

                if (current != null) {
                    Log.e("Notification", current.toString());
                }

                // If a chat-related fragment is already visible, its activity is finished, so a
                // chat opened earlier is closed before the new one starts.
                if (current instanceof RecentChatsFragment
                        || current instanceof UserListFragment
                        || current instanceof PrivateChatFragment
                        || current instanceof ImageZoomFragment2
                        || current instanceof GroupChatFragment) {

                    if (current.getActivity() != null) {
                        current.getActivity().finish();
                    }
                    Log.e("NOTIFICATION", "finish chat");
                }
                Log.e("NOTIFICATION", "Chat Activity");
                // A non-empty stored user id is required to start the chat. Otherwise the login
                // fragment is shown with FROM_FRAGMENT 6 and flag 2, and the notification's target
                // user id is not passed on.
                if (!AppState.getInstance().appPreferences.getUserId()
                        .isEmpty()) {
                    Intent intent = new Intent(
                            AppState.getInstance().mainActivity,
                            ChatRoomActivity.class);
                    intent.putExtra("user_list_chat_theme",
                            1);
                    intent.putExtra("chat_screen_theme", 1);
                    intent.putExtra("user_id", toWhom);
                    intent.putExtra("user_email_id", emailId);
                    // open_chat_screen_directly 1 marks a direct chat carried with user_id and
                    // user_email_id, while openGroupChat sends 2 with group_id.
                    intent.putExtra("open_chat_screen_directly", 1);
                    AppState.getInstance().mainActivity
                            .startActivity(intent);

                } else {
                    // The same getInstance() result is stored as currentFragment, given flag 2 and
                    // the theme bundle, and then passed to navigateToFragment.
                    AppState.getInstance().currentFragment = Login_Fragment
                            .getInstance();
                    Login_Fragment.getInstance().flag = 2;

                    Bundle dataBundle = new Bundle();
                    dataBundle.putInt("FROM_FRAGMENT", 6);
                    dataBundle.putInt("user_list_chat_theme",
                            1);
                    dataBundle.putInt("chat_screen_theme", 1);

                    Login_Fragment.getInstance().setArguments(
                            dataBundle);
                    AppState.getInstance().mainActivity
                            .navigateToFragment(AppState
                                    .getInstance().currentFragment);
                }
            } else {
                closeChatScreen();
            }
        }
    }

    /**
     * Runs when a notification's app id does not match. It calls showSplash(false) and finishes
     * the activity of any visible chat-related fragment, without opening a new screen.
     */
    private void closeChatScreen() {
        AppState.getInstance().screenController.showSplash(false);

        Fragment current = AppState.getInstance().visibleFragment;

        if (current instanceof RecentChatsFragment
                || current instanceof UserListFragment
                || current instanceof PrivateChatFragment
                || current instanceof ImageZoomFragment2
                || current instanceof GroupChatFragment) {

            if (current.getActivity() != null) {
                current.getActivity().finish();
            }
            Log.e("NOTIFICATION", "finish chat");
        }
    }

    /**
     * Mirrors openDirectChat for a group: the second '!'-separated part is the group id, kept as a
     * string, and any further parts are ignored.
     */
    private void openGroupChat(String actionData) {
        Log.e("NOTIFICATION", "called function");
        String[] user = actionData.split("!");
        if (user.length > 0) {
            if (user[0].equalsIgnoreCase(AppState.getInstance().appPreferences
                    .getPrimaryAppId())) {
                // user[1] must exist, or this throws ArrayIndexOutOfBoundsException before any
                // screen changes.
                String groupId = user[1];

                // open group chat
                if (AppState.getInstance().screenController.currentScreen == null) {
                    Log.e("NOTIFICATION", "init home");
                    AppState.getInstance().screenController.showSplash(false);
                    Log.e("NOTIFICATION", "init called");
                    AppState.getInstance().mainActivity
                            .setupNavigationDrawer();
                    Log.e("NOTIFICATION",
                            "navigation drawer set");
                }

                Fragment current = AppState.getInstance().visibleFragment;

                if (current != null) {
                    Log.e("Notification", current.toString());
                }

                // Uses the same set of chat fragment types as openDirectChat and closeChatScreen,
                // so a change to one list should be made in all three.
                if (current instanceof RecentChatsFragment
                        || current instanceof UserListFragment
                        || current instanceof PrivateChatFragment
                        || current instanceof ImageZoomFragment2
                        || current instanceof GroupChatFragment) {

                    if (current.getActivity() != null) {
                        current.getActivity().finish();
                    }
                    Log.e("NOTIFICATION", "finish chat");
                }
                Log.e("NOTIFICATION", "Chat Activity");
                // Without a stored user id, the login fragment is shown and the group id is
                // dropped, as in the direct-chat branch.
                if (!AppState.getInstance().appPreferences.getUserId()
                        .isEmpty()) {
                    Intent intent = new Intent(
                            AppState.getInstance().mainActivity,
                            ChatRoomActivity.class);
                    intent.putExtra("user_list_chat_theme",
                            1);
                    intent.putExtra("chat_screen_theme", 1);
                    intent.putExtra("open_chat_screen_directly", 2);
                    intent.putExtra("group_id", groupId);
                    AppState.getInstance().mainActivity
                            .startActivity(intent);

                } else {
                    AppState.getInstance().currentFragment = Login_Fragment
                            .getInstance();
                    Login_Fragment.getInstance().flag = 2;

                    Bundle dataBundle = new Bundle();
                    dataBundle.putInt("FROM_FRAGMENT", 6);
                    dataBundle.putInt("user_list_chat_theme",
                            1);
                    dataBundle.putInt("chat_screen_theme", 1);

                    Login_Fragment.getInstance().setArguments(
                            dataBundle);
                    AppState.getInstance().mainActivity
                            .navigateToFragment(AppState
                                    .getInstance().currentFragment);
                }
            } else {
                closeChatScreen();
            }
        }
    }
}
