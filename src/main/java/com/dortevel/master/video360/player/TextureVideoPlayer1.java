package com.dortevel.master.video360.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.dortevel.master.global.AppState;
import com.dortevel.master.media.VideoPlayerController;
import com.dortevel.master.video360.Video360Helper;
import com.dortevel.master.video360.gl.GlContext;
import com.dortevel.master.video360.gl.GlUtil;
import com.dortevel.master.video360.gl.SphereRenderer;

// An immersive video player based on a TextureView.
//
// Threading:
// The whole rendering pipeline runs on a dedicated HandlerThread,
// paced by Choreographer frame callbacks.
//
// OpenGL context:
// The EGL context is created, used and released on that render thread.

public class TextureVideoPlayer1 extends TextureView {

    private static final String TAG = TextureVideoPlayer1.class.getSimpleName();
    private String videoPath;

    // Touch event structure
    private class ScrollDelta {
        float dx;
        float dy;
    }

    // Rendering thread instance
    private RenderThread renderThread;
    private boolean startRequested;

    public TextureVideoPlayer1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public TextureVideoPlayer1(Context context) {
        this(context, null);
    }

    public TextureVideoPlayer1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindViews();
    }


    // Starts the render thread and hands it the output surface texture
    public void startRendering(SurfaceTexture surfaceTexture, int width, int height) {
        // Each call creates and starts a new render thread. The handler only exists once start()
        // has returned, so the message below can be sent right away.
        renderThread = new RenderThread("360RenderThread");
        renderThread.start();

        // Message codes handled by RenderThread: 1 surface ready, 2 draw, 3 decoded frame ready, 4
        // release, 5 scroll, 6 sensor matrix. Width and height travel in arg1/arg2 and feed the
        // viewport and aspect ratio.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = surfaceTexture;
        msg.arg1 = width;
        msg.arg2 = height;
        renderThread.handler.sendMessage(msg);
    }

    // Sets the view matrix (sensor rotation)
    public void setViewMatrix(float[] matrix) {
        // Sensor updates that arrive before startRendering are dropped, not queued.
        if (renderThread == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 6;
        // The array is handed over without a copy, and setSensorMatrix stores this same reference
        // as its view matrix.
        msg.obj = matrix;
        renderThread.handler.sendMessage(msg);
    }

    // Sets the video source (playback starts only once requested and the render thread is ready)
    public void setVideoURIPath(String path) {
        // Only stored here. It is read when the render thread handles message 1, so it must be set
        // before the surface becomes available.
        videoPath = path;
    }

    // Defer playing a content until the render thread is ready
    public void requestPlayback() {
        // Checked once, in onSurfaceAvailable. Setting it after that point does not start
        // playback.
        startRequested = true;
    }

    // Opens the video and creates a simple ExoPlayer.
    // Posted to the main thread by the render thread once the surface is available, if playback
    // was requested: the player's controls are views, and its events come to the thread that made it.
    private void preparePlayer(String path, Surface decodeSurface) {
        // It needs the render thread, whose GL context made decodeSurface, and a non-empty path.
        if (renderThread == null) {
            throw new IllegalStateException("RenderThread has not been initialized");
        }

        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("Cannot begin playback: video path is empty");
        }

        try {

            // A Handler built without a looper binds to the calling thread's looper, which here is
            // the main thread's.
            Handler mainHandler = new Handler();
            DefaultBandwidthMeter bandwidthMeter1 = new DefaultBandwidthMeter();

            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter1);
           TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            LoadControl loadControl = new DefaultLoadControl();
            videoPlayer =
                    ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl);
            videoPlayer.setVideoSurface(decodeSurface);
            this.decodeSurface = decodeSurface;
             DefaultBandwidthMeter bandwidthMeter2 = new DefaultBandwidthMeter();
             DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this.getContext(),
                    Util.getUserAgent(this.getContext(), "exoplayer2example"), bandwidthMeter2);
             ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
             MediaSource videoSource = new ExtractorMediaSource(Uri.parse(path),
                    dataSourceFactory, extractorsFactory, null, null);
            // Looping restarts the clip at its end instead of letting playback finish.
            LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);

            videoPlayer.prepare(loopingSource);

            videoPlayer.setPlayWhenReady(true);

            initMediaController();
        }
        catch (Exception e)
        {
            // Failures are logged and shown rather than rethrown, so the render thread keeps
            // running.
            Log.e(TAG, e.toString(), e);
            Video360Helper.showError(getContext(), e.toString());
        }
    }

    private void initMediaController()
    {
        // Carries over the resume position of any previous controller before replacing it. It is 0
        // when none exists.
        long resumePosition = 0;
        if(AppState.getInstance().videoPlayerController!=null) {
            resumePosition =AppState.getInstance().videoPlayerController.resumePosition;
            AppState.getInstance().videoPlayerController.getPlayWhenReady();
        }

        AppState.getInstance().videoPlayerController = null;

        // The global controller is replaced on every prepare, so it refers to the newest player.
        AppState.getInstance().videoPlayerController=new VideoPlayerController(AppState.getInstance().context);
        AppState.getInstance().videoPlayerController.setPlayer(videoPlayer);

        AppState.getInstance().videoPlayerController.attachViews(mediaController,bufferingLayout,seekBar,"video");
        AppState.getInstance().videoPlayerController.setResumePosition(resumePosition);
        // The start position comes from the database. The activity writes it on pause and on
        // restore, and zeroes it on destroy.
        videoPlayer.seekTo(AppState.getInstance().appPreferences.getVideoSeekTime());
        AppState.getInstance().videoPlayerController.setPlayWhenReady(true);
        AppState.getInstance().videoPlayerController.refreshPlayButton();
        AppState.getInstance().videoPlayerController.setupViews(2, backgroundLayout, errorDialogue, null, overlayView, aspectRatioLayout, null, cancelButton);
    }


    private TextView totalDuration;

    private TextView startDuration;
    private FrameLayout bufferingLayout;
    private FrameLayout errorDialogue;
    private FrameLayout backgroundLayout;
    private View overlayView;
    private AspectRatioFrameLayout aspectRatioLayout;
    private TextView playButton;
    private FrameLayout rootLayout;
    private TextView errorMessage;
    private ProgressBar progressWheel;
    private TextView cancelButton;
    private ProgressBar seekBar;

    int[] colors = new int[]{android.graphics.Color.WHITE,android.graphics.Color.WHITE,android.graphics.Color.LTGRAY,android.graphics.Color.WHITE};
    int[][] colorStates = new int[][] { new int[] { android.R.attr.state_enabled}, // enabled
            new int[] {android.R.attr.state_pressed}, // pressed
            new int[] {-android.R.attr.state_enabled}, // disabled
            new int[] {} };
    private RelativeLayout mediaController;

    private void bindViews()
    {
        // Controller views are looked up two levels above this view, so this needs an attached
        // parent chain. It is called from onAttachedToWindow.
        final View view = (View) getParent().getParent();
        cancelButton = (TextView) view.findViewById(R.id.cancelImage);
        playButton = (TextView) view.findViewById(R.id.playButton);
        playButton.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        backgroundLayout = (FrameLayout) view.findViewById(R.id.backgroundView);
        progressWheel = (ProgressBar) view.findViewById(R.id.progress_wheel);
        totalDuration = (TextView) view.findViewById(R.id.total_duration);
        rootLayout = (FrameLayout) view.findViewById(R.id.root);
        seekBar = (ProgressBar) view.findViewById(R.id.seekbar);
        startDuration = (TextView) view.findViewById(R.id.start_duration);
        cancelButton = (TextView) view.findViewById(R.id.cancelImage);
        bufferingLayout = (FrameLayout) view.findViewById(R.id.bufferingView);
        errorDialogue = (FrameLayout) view.findViewById(R.id.error_dialogue);
        errorMessage = (TextView) view.findViewById(R.id.error_msg);
        mediaController = (RelativeLayout) view.findViewById(R.id.media_controller);

        // ACTION_DOWN toggles the controls once videoPlayerController is set. Returning true
        // consumes the whole gesture.
        rootLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN && AppState.getInstance().videoPlayerController != null) {
                    if(AppState.getInstance().videoPlayerController.isControlsVisible())
                        AppState.getInstance().videoPlayerController.hideControls();
                    else
                        AppState.getInstance().videoPlayerController.showControls();
                }
                else if(event.getAction() == MotionEvent.ACTION_UP) {

                }
                return true;
            }
        });
    }

// Stops rendering and releases all resources
    public void releaseRendering() {
        // The player decodes into the render thread's surface, so both go with it.
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
            decodeSurface.release();
        }
        // Release OpenGL context from the renderer thread
        renderThread.handler.sendEmptyMessage(4);
    }

    // Render thread.
    // Contains the entire code used to render this view.
    private class RenderThread extends HandlerThread {
        /**
         * Created in start(), and null until then.
         */
        private Handler handler;

        // Our OpenGL context wrapper
        private GlContext glContext;

        // The video surface texture (decode surface output)
        private SurfaceTexture surfaceTexture;

        // Touch look angles
        private float yaw, pitch;

        // Texture ID used by the surface texture
        private int textureId = -1;

        // The 3D renderer instance
        private SphereRenderer renderer;

        // State flags
        private boolean frameAvailable;
        private boolean viewChanged;

        // Transform matrices
        private float[] surfaceMatrix = new float[16];
        private float[] rotationMatrix = new float[16];
        private float[] viewMatrix = new float[16];
        private float[] projectionMatrix = new float[16];

        // 3D eye position
        private float[] eyePosition = new float[3];

        // Whether touch scrolling controls the view instead of the sensor
        private boolean touchControlsView =false;

        public RenderThread(String name) {
            super(name);

            // Only constructed here. The context is initialized later on the render thread, in
            // onSurfaceAvailable.
            glContext = new GlContext();
        }

        // Initializes the surface texture
        // Called from the render thread only
        private Surface createDecodeSurface() {
            // textureId is a name in this GL context, so the surface texture must be created on
            // the thread that owns the context.
            if (!glContext.hasContext()) {
                throw new IllegalStateException("Cannot get video decode surface without GL context");
            }

            // Create a GL texture id
            textureId = GlUtil.createTexture();

            // Create a new surface texture
            surfaceTexture = new SurfaceTexture(textureId);
            // This callback is not tied to the render thread. Forwarding it as message 3 keeps
            // frameAvailable written only on the render thread.
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    // Fire event on the render thread
                    handler.sendEmptyMessage(3);
                }
            });

            // Create a surface for the media player
            return new Surface(surfaceTexture);
        }

        /**
         * Choreographer frame callbacks are one-shot, so drawFrame reposts this one on every
         * vsync.
         */
        private Choreographer.FrameCallback frameCallback = new VsyncCallback();

        private class VsyncCallback implements Choreographer.FrameCallback {

            @Override
            public void doFrame(long frameTimeNanos) {
                // Drawing goes through the handler queue, so it stays ordered with release and
                // sensor messages.
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public synchronized void start() {
            // super.start() must come first. getLooper() blocks until the thread's looper exists.
            super.start();

            // Handler associated to the thread's looper
            handler = new Handler(getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    switch (message.what) {
                        case 1:
                            // Initialize the surface texture
                            onSurfaceAvailable((SurfaceTexture) message.obj, message.arg1, message.arg2);
                            break;
                        case 2:
                            // Render the frame
                            drawFrame();
                            break;
                        case 3:
                            // Update our internal state, so we know to update the surface texture
                            markFrameAvailable();
                            break;
                        case 4:
                            // Clean up the surface texture content, then end this thread
                            releaseSurface();
                            quit();
                            break;
                        case 5:
                            // Handle scroll by adjusting the eye position
                            handleScroll((ScrollDelta) message.obj);
                            break;
                        case 6:
                            // Handle new rotation sensor value that affects the eye position
                            setSensorMatrix((float[]) message.obj);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }

        /**
         * The GL context must be initialized before any GL call here: viewport, renderer, and
         * later the decode surface.
         */
        private void onSurfaceAvailable(SurfaceTexture lSurfaceTexture, int width, int height) {
            Log.d(TAG, "onSurfaceAvailable w: " + width + " h: " + height);

            // Initialize the context
            glContext.init(lSurfaceTexture);

            // Starts the vsync loop. Choreographer.getInstance() is per thread, so callbacks
            // arrive on this thread's looper.
            Choreographer.getInstance().postFrameCallback(frameCallback);

            // Set the OpenGL viewport
            GLES20.glViewport(0, 0, width, height);
            GlUtil.checkGlError("glViewport");

            // Adjust the projection
            Matrix.perspectiveM(projectionMatrix, 0, 70f, (float) width / height, 1f, 1000);
            Matrix.setIdentityM(viewMatrix, 0);
            // A rotation of 0 degrees makes this an identity matrix.
            Matrix.setRotateM(rotationMatrix, 0, 0f, 1f, 0f, 0f);

            // Set the clear color: solid red!
            GLES20.glClearColor(1f, 0f, 0f, 1f);

            // Initialize a new renderer
            renderer = new SphereRenderer(getContext());

            // Call the playback requester
            if (startRequested) {
                // At this point the context, the renderer and renderThread all exist. The decode
                // surface needs the GL context current on this thread; createDecodeSurface throws
                // without it. The rest goes to the main thread, which owns the views.
                final Surface decodeSurface = createDecodeSurface();
                TextureVideoPlayer1.this.post(new Runnable() {
                    @Override
                    public void run() {
                        preparePlayer(videoPath, decodeSurface);
                    }
                });
            }
        }

        // Renders a new frame
        private void drawFrame() {
            Log.d(TAG, "onVSync");
            // Nothing is drawn and the callback is not reposted until a decode surface and a live
            // context exist. After release, the vsync loop stops here.
            if (surfaceTexture != null && glContext.hasContext()) {

                // Reposted before the content check, so the loop keeps running even on frames with
                // nothing new to draw.
                Choreographer.getInstance().postFrameCallback(frameCallback);


                // Render only if new content was sent or the view changed
                if (frameAvailable || viewChanged) {
                    // Fill in the rendering target
                    glContext.makeCurrent();

                    // Update the video surface texture
                    surfaceTexture.updateTexImage();
                    // The transform can change per frame, so it is fetched again after every
                    // updateTexImage.
                    surfaceTexture.getTransformMatrix(surfaceMatrix);
                    updateViewMatrix();

                    // Render!
                    renderer.draw(textureId, surfaceMatrix, rotationMatrix, viewMatrix, projectionMatrix);

                    // Swap the buffers
                    glContext.swapBuffers();
                    
                    //When texture is rendered, reset flag if it was set
                    if (frameAvailable) {
                        frameAvailable = false;
                    }

                    //When view is rotated or scrolled, reset flag if it was set
                    if (viewChanged) {
                        viewChanged = false;
                    }
                }
            }
        }

        // Computes the one-finger scroll look-shift
        private void updateViewMatrix() {
            // Only in touch mode; otherwise viewMatrix holds the sensor matrix.
            if (touchControlsView) {
                // Limits the up-down rotation to 170 degree
                pitch = Math.max(-85f, Math.min(85f, pitch));

                // Compute the viewing angle out of the two input angle values
                float newX = (float) (Math.toRadians(90f - pitch));
                float newY = (float) Math.toRadians(yaw);

                // Compute the eye position
                eyePosition[0] = (float) (100 * Math.sin(newX) * Math.cos(newY));
                eyePosition[1] = (float) (100 * Math.cos(newX));
                eyePosition[2] = (float) (100 * Math.sin(newX) * Math.sin(newY));

                // Update the view matrix
                Matrix.setLookAtM(viewMatrix, 0, eyePosition[0], eyePosition[1], eyePosition[2], 0f, 0f, 0f, 0f, 1f, 0f);
            }
        }

        // Sets the flag triggering the re-rendering
        private void markFrameAvailable() {
            frameAvailable = true;
        }

        // Cleans all held resources
        private void releaseSurface() {
            Log.d(TAG, "onSurfaceDestroyed");
            // -1 marks "no texture". Resetting it keeps a second release from deleting the texture
            // twice.
            if (textureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = -1;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
                frameAvailable = false;
            }
            viewChanged = false;
            // The texture is deleted before the context goes away, because the GL name belongs to
            // that context.
            glContext.release();

            // The renderer is created in onSurfaceAvailable, so this assumes message 1 was handled
            // first.
            renderer.release();
        }

        // Sets the sensor value to the local view matrix
        private void setSensorMatrix(float[] matrix) {
            Log.d(TAG, "onSensor");
            // viewChanged is not set here, so a new sensor matrix shows up with the next decoded
            // frame.
            if (!touchControlsView) {
                // Use the sensor matrix unless touch scrolling controls the view
                viewMatrix = matrix;
            }
        }

        // Flags the viewChanged flag if the rendering state changed after the touch event
        private void handleScroll(ScrollDelta delta) {
            Log.d(TAG, "onScroll");
            if (!touchControlsView) {
                // Consider the scroll value only if touch scrolling controls the view
                return;
            }

            // Update the device viewing angle
            yaw += 0.1f * delta.dx;
            // 0.1 degree per pixel, so a 100 px drag turns 10 degrees. The vertical sign is
            // inverted.
            pitch += -0.1f * delta.dy;

            // Update the view at the next frame
            viewChanged = true;
        }
    }
    private SimpleExoPlayer videoPlayer;
    private Surface decodeSurface;
}
