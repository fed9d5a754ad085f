/*
 * Checks the push-token path from Firebase to the backend. At start the Firebase instance id
 * yields a token and starts the app's instance id service with the id event action. Calling
 * onTokenRefresh on that service must store the token in the app preferences. Launching the app
 * afterwards must deliver it to the test backend under the device id and mark it as sent for the
 * current version code.
 */
package com.dortevel.clientApp.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortevel.master.AppRun;
import com.dortevel.master.global.AppState;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class InstappyFirebaseInstanceIDServiceTest {

    @Test
    public void newTokenIsStoredAndSentToTheBackendOncePerVersion() throws Exception {
        AppRun run = new AppRun();
        // Firebase makes the token at start and announces it to the app's instance id service.
        String token = FirebaseInstanceId.getInstance().getToken();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.google.firebase.INSTANCE_ID_EVENT", Shadows.shadowOf(app).getNextStartedService().getAction());
        // The refresh runs before launch, so the stored token is already in place when the launch
        // sends it.
        Robolectric.setupService(InstappyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(token, AppState.getInstance().appPreferences.getPushToken());

        run.launch();

        assertEquals(token, run.backend.getPushToken(AppState.getInstance().deviceId));
        // The sent mark is keyed by the version code turned into a string, so a new version code
        // has no mark and sends again.
        assertTrue(AppState.getInstance().appPreferences.isPushSendToServer(AppState.getInstance().appPreferences.getVersionCode() + ""));
        // Stops the test backend so it does not outlive this test.
        run.backend.stop();
    }
}
