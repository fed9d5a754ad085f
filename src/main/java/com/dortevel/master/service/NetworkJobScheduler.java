/*
 * Runs the same refresh as the connectivity receiver whenever the job scheduler starts this job,
 * without checking the network itself. Unless a merge or retail fragment is current, it refreshes
 * AppState's screen controller, current screen and action bar. It then creates a ChatMessageSender
 * to send pending messages if AppState holds none, and updates a visible private or group chat
 * fragment. All work happens inside onStartJob, and the class is marked for API 21, where
 * JobService is available.
 */
package com.dortevel.master.service;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import catalog.widget.CommonMergeFragment;
import catalog.widget.CommonRetailFragment;

import com.dortevel.master.firebasechat.ChatMessageSender;
import com.dortevel.master.firebasechat.ui.GroupChatFragment;
import com.dortevel.master.firebasechat.ui.PrivateChatFragment;
import com.dortevel.master.global.AppState;

/**
 * JobService to be scheduled by the JobScheduler.
 */
@TargetApi(21)
public class NetworkJobScheduler extends JobService {
    /**
     * Used for the lifecycle and job start/stop logs; the refresh steps log under "network
     * listener" instead.
     */
    private static final String TAG = "NetworkJobScheduler";

    /**
     * Creation and destruction only log, so the log shows when the system binds and releases the
     * service around a job.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "Service destroyed");
    }

    /**
     * onStartJob is called on the app's main thread, which lets these view and action bar updates
     * run directly.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e(TAG, "job started !!!!!!");
        // Empty branch: with a merge or retail fragment current, the screen refresh is skipped and
        // only the chat steps below run.
        if (AppState.getInstance().currentFragment instanceof CommonMergeFragment  || AppState.getInstance().currentFragment instanceof CommonRetailFragment){

        }else {
            Log.e("network listener","calling others");
            if (AppState.getInstance().mainActivity!=null){
                if (AppState.getInstance().screenController!=null)
                    (AppState.getInstance().screenController).refreshCurrentScreen();
                if (AppState.getInstance().screenController!=null && AppState.getInstance().screenController.currentScreen!=null)
                    (AppState.getInstance().screenController.currentScreen).updateView();
                if (AppState.getInstance().mainActivity!=null)
                    AppState.getInstance().mainActivity.updateActionBar(AppState.getInstance().currentFragment);
            }
        }

        // Pending messages are sent only when this job creates the sender; if AppState already
        // holds one, this step does nothing.
        if (AppState.getInstance().chatManager==null) {
            Log.e("network listener", "send message !!!!!");
            AppState.getInstance().chatManager = new ChatMessageSender();
            AppState.getInstance().chatManager.sendPendingMessages();
        }

        Fragment visibleFragment = AppState.getInstance().visibleFragment;

        if (visibleFragment instanceof PrivateChatFragment) {
            Log.e("network listener", "send message !!!!!");
            ((PrivateChatFragment) visibleFragment).updateView();
        }
        if (visibleFragment instanceof GroupChatFragment) {
            ((GroupChatFragment)visibleFragment).updateView();
        }
        // Returning false tells JobScheduler the work is complete when this method returns. The job
        // ends here and its wake lock is released.
        return false;
    }

    /**
     * Returning false asks the scheduler not to reschedule the job when it is stopped before
     * onStartJob's work ends.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.e(TAG, "job stop !!!!!!");
        return false;
    }


}
