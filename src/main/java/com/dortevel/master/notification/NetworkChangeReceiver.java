/*
 * Reacts to each connectivity broadcast by checking whether the device is connected. When it is,
 * the receiver refreshes the screen controller, current screen and action bar kept in AppState,
 * unless a merge or retail fragment is current. It then creates a ChatMessageSender to send
 * pending messages if AppState holds none, and updates a visible private or group chat. When
 * disconnected, it only tells a visible CreateGroupFragment that there is no internet. All state
 * it reads and writes lives in the AppState singleton.
 */
package com.dortevel.master.notification;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import catalog.widget.CommonMergeFragment;
import catalog.widget.CommonRetailFragment;

import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.firebasechat.ChatMessageSender;
import com.dortevel.master.firebasechat.ui.CreateGroupFragment;
import com.dortevel.master.firebasechat.ui.GroupChatFragment;
import com.dortevel.master.firebasechat.ui.PrivateChatFragment;
import com.dortevel.master.global.AppState;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Overwritten on every broadcast and read only within the same onReceive call.
     */
    private boolean isConnected;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        isConnected = AppUtils.isNetworkConnected(context);
        Log.e("network listener","network receiver "+ isConnected);
        if (isConnected){
            Log.e("network listener","connected");

            // This branch is empty, so with a merge or retail fragment current the screen refresh
            // is skipped and the chat steps below still run.
            if (AppState.getInstance().currentFragment instanceof CommonMergeFragment  || AppState.getInstance().currentFragment instanceof CommonRetailFragment){

            }else {
                Log.e("network listener","calling others");
                // The refresh needs a main activity. The controller and its current screen are
                // null-checked separately, so either update can run without the other.
                if (AppState.getInstance().mainActivity!=null){
                    if (AppState.getInstance().screenController!=null)
                        (AppState.getInstance().screenController).refreshCurrentScreen();
                    if (AppState.getInstance().screenController!=null && AppState.getInstance().screenController.currentScreen!=null)
                        (AppState.getInstance().screenController.currentScreen).updateView();
                    AppState.getInstance().mainActivity.updateActionBar(AppState.getInstance().currentFragment);
                }
            }

            // sendPendingMessages is called only when this receiver creates the sender, so once
            // chatManager is non-null a later reconnect does not resend from here.
            if (AppState.getInstance().chatManager==null) {
                Log.e("network listener", "send message !!!!!");
                AppState.getInstance().chatManager = new ChatMessageSender();
                AppState.getInstance().chatManager.sendPendingMessages();
            }

            // Read once into a local so both type checks test the same fragment; a null value
            // fails both instanceof tests and nothing is updated.
            Fragment visibleFragment = AppState.getInstance().visibleFragment;

            if (visibleFragment instanceof PrivateChatFragment) {
                Log.e("network listener", "send message !!!!!");
                ((PrivateChatFragment) visibleFragment).updateView();
            }
            if (visibleFragment instanceof GroupChatFragment) {
                ((GroupChatFragment)visibleFragment).updateView();
            }

        }  else if (AppState.getInstance().visibleFragment!=null){
            // On disconnect only a visible CreateGroupFragment is notified; any other visible
            // fragment, or none, is left as it is.
            if (AppState.getInstance().visibleFragment instanceof CreateGroupFragment) {
                ((CreateGroupFragment)AppState.getInstance().visibleFragment).notifyNoInternet();
            }
        }
    }
}
