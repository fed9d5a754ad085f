// Robolectric shadows of the start host (PhoneHost): the phone's own behaviour where Robolectric's differs.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowPausedChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    /** The phone's media retriever knows a file's length from the file's own headers, as a phone's does (Robolectric's
     *  knows only what a test tells it): a local file, or a URL's file fetched from the backend stand-in, the only
     *  host the phone's network reaches here. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        static URI backend;
        private String source;

        @Implementation
        protected void setDataSource(String path) {
            super.setDataSource(path);
            source = path;
        }

        @Implementation
        protected void setDataSource(String uri, Map<String, String> headers) {
            super.setDataSource(uri, headers);
            source = uri;
        }

        @Implementation
        protected String extractMetadata(int key) {
            String value = super.extractMetadata(key);
            if (value != null || key != MediaMetadataRetriever.METADATA_KEY_DURATION || source == null) return value;
            URI uri = URI.create(source.replace(" ", "%20"));
            try (InputStream in = uri.getScheme() == null || uri.getScheme().equals("file") ? Files.newInputStream(Paths.get(uri.getPath()))
                    : new URL(backend.getScheme(), backend.getHost(), backend.getPort(), uri.getRawPath()).openStream()) {
                long ms = duration(in.readAllBytes());
                return ms < 0 ? null : String.valueOf(ms);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        /** Milliseconds: an mp4's movie header (mvhd in moov: time scale and duration); an mp3's Xing or Info frame
         *  count, else its first frame's bit rate over its length; -1 for neither. */
        static long duration(byte[] b) {
            ByteBuffer in = ByteBuffer.wrap(b);
            if (b.length > 8 && new String(b, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp")) {
                for (int at = 0; at + 32 <= b.length; ) {
                    String type = new String(b, at + 4, 4, StandardCharsets.ISO_8859_1);
                    if (type.equals("mvhd")) {
                        return b[at + 8] == 1 ? in.getLong(at + 32) * 1000 / in.getInt(at + 28) : (in.getInt(at + 24) & 0xffffffffL) * 1000 / in.getInt(at + 20);
                    }
                    if (in.getInt(at) < 8) return -1;
                    at += type.equals("moov") ? 8 : in.getInt(at);
                }
                return -1;
            }
            int at = b.length > 10 && new String(b, 0, 3, StandardCharsets.ISO_8859_1).equals("ID3")
                    ? 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | b[9] & 0x7f) : 0;
            while (at + 4 <= b.length && ((b[at] & 0xff) != 0xff || (b[at + 1] & 0xe6) != 0xe2)) at++;  // a layer III frame
            if (at + 48 > b.length) return -1;
            boolean mpeg1 = (b[at + 1] & 0x18) == 0x18, mono = (b[at + 3] & 0xc0) == 0xc0;
            int rate = new int[]{44100, 48000, 32000, 0}[(b[at + 2] >> 2) & 3] >> (mpeg1 ? 0 : (b[at + 1] & 0x18) == 0x10 ? 1 : 2);
            int xing = at + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
            String tag = new String(b, xing, 4, StandardCharsets.ISO_8859_1);
            if ((tag.equals("Xing") || tag.equals("Info")) && (b[xing + 7] & 1) != 0 && rate > 0) {
                return in.getInt(xing + 8) * (mpeg1 ? 1152L : 576L) * 1000 / rate;
            }
            int kbps = (mpeg1 ? new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0}
                    : new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0})[(b[at + 2] >> 4) & 0xf];
            return kbps == 0 ? -1 : (b.length - at) * 8L / kbps;
        }
    }

    /** A frame asked for on a thread of the app's own (the 360 player's render thread) comes on that thread with the
     *  phone's next frame and takes no time: Robolectric's vsync moves the shared clock, which the main thread keeps,
     *  a frame's worth for each one asked. */
    @Implements(Choreographer.class)
    public static class RenderFrames extends ShadowPausedChoreographer {
        @RealObject private Choreographer choreographer;

        @Implementation
        protected void postFrameCallbackDelayed(Choreographer.FrameCallback callback, long delayMillis) {
            Looper looper = ReflectionHelpers.getField(choreographer, "mLooper");
            if (looper == Looper.getMainLooper()) reflector(Frames.class, choreographer).postFrameCallbackDelayed(callback, delayMillis);
            else new Handler(looper).postDelayed(() -> callback.doFrame(SystemClock.uptimeMillis() * 1000000),
                    delayMillis + ShadowChoreographer.getFrameDelay().toMillis());
        }

        @ForType(Choreographer.class)
        interface Frames {
            @Direct
            void postFrameCallbackDelayed(Choreographer.FrameCallback callback, long delayMillis);
        }
    }

    /** The media provider's picture is decoded from the file it serves, as on a phone (Robolectric's getBitmap makes up
     *  a blank 100x100 one): a camera photo the app reads back through MediaStore. */
    @Implements(MediaStore.Images.Media.class)
    public static class Pictures {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** A laid-out SurfaceView gets its surface before it is drawn, as on a phone (Robolectric's never gets one): its
     *  holder's callbacks hear it made and sized (the scanner's camera preview starts then). */
    @Implements(SurfaceView.class)
    public static class Preview extends ShadowSurfaceView {
        @RealObject private SurfaceView view;
        private final Surface surface = new Surface(new SurfaceTexture(false));
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        private boolean made;

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Implementation
        protected void onAttachedToWindow() {
            view.getViewTreeObserver().addOnPreDrawListener(() -> {
                if (made || view.getWidth() == 0) return true;
                made = true;
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
                return true;
            });
        }
    }

    /** The phone's camera: the one whose preview runs gets the pictures that `camera` shows it. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        static Camera previewing;
        @RealObject private Camera camera;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            previewing = camera;
        }
    }
}
