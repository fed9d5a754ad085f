/*
 * Checks that asking for the next page while the network is down leaves a pending job for
 * NetworkJobScheduler, and that starting that job once the network is back loads the page into the
 * main list. The test sets the run field, and stopBackend stops its backend afterwards.
 */
package com.dortevel.master.service;

import static org.junit.Assert.assertEquals;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.eureka.my.jiet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NetworkJobSchedulerTest {

    /**
     * Kept in a field so that the After method can stop the backend the test started.
     */
    private AppRun run;

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void theJobScheduledWhileOfflineFetchesTheShownScreensPendingPage() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_rootview);
        // The returned network info is handed back to setNetwork further down, before the job
        // runs.
        NetworkInfo online = AppRun.askNextPageOffline(list);
        JobScheduler jobs = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // This takes the first pending job, and the class name assertion ties it to the request
        // made while offline.
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(NetworkJobScheduler.class.getName(), job.getService().getClassName());

        AppRun.setNetwork(online);
        // The test starts the job itself with null parameters, then settles so that the fetched
        // page reaches the adapter before the 20 items are counted.
        Robolectric.setupService(NetworkJobScheduler.class).onStartJob(null);
        AppRun.settle();
        assertEquals(20, list.getAdapter().getItemCount());
    }
}
