// Robolectric shadows of the start host (PhoneHost): the phone's own behaviour where Robolectric's differs.
package host;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Process;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

public class PhoneShadows {

    /** Back pops the activity's fragment back stack and finishes only when it is empty, as Activity.onBackPressed
     *  does on a phone (Robolectric's ShadowActivity finishes at once). */
    @Implements(Activity.class)
    public static class BackStack extends ShadowActivity {
        @Implementation
        protected void onBackPressed() {
            if (realActivity.getActionBar() != null && realActivity.getActionBar().collapseActionView()) return;
            FragmentManager fragments = realActivity.getFragmentManager();
            if (fragments.isStateSaved() || !fragments.popBackStackImmediate()) realActivity.finish();
        }
    }

    /** A drawn TextureView gets its surface, as on a phone's first (hardware) draw: Robolectric's never gets one. */
    @Implements(TextureView.class)
    public static class FirstDraw extends ShadowTextureView {
        @RealObject private TextureView view;

        @Implementation
        public void draw(Canvas canvas) {
            if (view.getSurfaceTexture() == null && view.getSurfaceTextureListener() != null && view.getWidth() > 0) {
                SurfaceTexture surface = new SurfaceTexture(false);
                view.setSurfaceTexture(surface);
                view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        }
    }

    /** The phone's media session service, which Robolectric lacks: the sessions made in the app's process ... */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        static final List<MediaSession> sessions = new ArrayList<>();
        @RealObject private MediaSession session;

        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            sessions.add(session);
        }
    }

    /** ... and a controller's media button (the media notification's buttons) handed to its session, as the test
     *  AudioActivityTest does by hand. */
    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject private MediaController controller;

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent key) {
            for (MediaSession session : Session.sessions) {
                if (!session.getSessionToken().equals(controller.getSessionToken())) continue;
                ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(session, "mCbStub"), "onMediaButton",
                        ClassParameter.from(String.class, controller.getPackageName()), ClassParameter.from(int.class, 0),
                        ClassParameter.from(int.class, Process.myUid()), ClassParameter.from(Intent.class,
                                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key)),
                        ClassParameter.from(int.class, 0), ClassParameter.from(ResultReceiver.class, null));
                return true;
            }
            return false;
        }
    }
}
