/*
 * Hosts the 360 video view and drives it from the activity lifecycle. onCreate installs a surface
 * texture listener that starts or releases the view's render thread, then hands the view the
 * MEDIA_URL extra; the player itself is built only once the render thread has a surface. While
 * resumed, rotation-vector readings become remapped 4x4 matrices posted to the view as its view
 * matrix. The playback position moves through appPreferences' video seek time: stored on pause,
 * carried across recreation by the saved state bundle, and reset on destroy.
 */
package com.dortevel.master.video360.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

// Video 360 media player activity
public class Video360PlayerActivity extends AppCompatActivity implements SensorEventListener {
    private static final String TAG = "Video360PlayerActivity";
    private TextureVideoPlayer1 videoPlayer;
    private SensorManager sensorManager;
    private Sensor rotationSensor;
    private final float[] rotationMatrix = new float[16];
    /**
     * The same array goes to the view on every reading, so the render thread keeps a reference to
     * this array as its view matrix.
     */
    private float[] remappedMatrix = new float[16];
    FrameLayout controllerView;
    TextView cancelButton;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_360video);

        videoPlayer = (TextureVideoPlayer1) findViewById(R.id.spherical_video_player);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The listener must be set before the view's surface appears, or startRendering would
        // never run.
        initVideoSurface();

        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        cancelButton=(TextView)findViewById(R.id.cancelImage);
        cancelButton.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        controllerView=(FrameLayout) findViewById(R.id.controllerView);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mediaUrl=getIntent().getStringExtra("MEDIA_URL");
        // startPlayback only records the path and the request flag; onSurfaceAvailable checks them
        // later on the render thread before the player is prepared.
        startPlayback(mediaUrl);
    }

    String mediaUrl;
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Kept once the player has created videoPlayerController.
        if (AppState.getInstance().videoPlayerController != null)
            savedInstanceState.putLong("seekposition", AppState.getInstance().videoPlayerController.getPlayer().getCurrentPosition());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // getLong yields 0 when the key is absent, for example if no controller existed at save
        // time. The value is stored so that initMediaController's seekTo picks it up.
        long seekPos=bundle.getLong("seekposition");
        AppState.getInstance().appPreferences.setVideoSeekTime(seekPos);
    }

    @Override
    protected void onResume() {
        super.onResume();


        Log.e("jdoe","resume");
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        Log.e("##jdoe",rotation+"");

        // At 90 or 270 degrees the view is counter-rotated by the same quarter turn and given
        // fixed 3000 by 3000 pixel layout params, and the controls are hidden. At 0 or 180 degrees
        // the controls are shown.
        switch (rotation) {
            case Surface.ROTATION_0:
                controllerView.setVisibility(View.VISIBLE);
                break;
            case Surface.ROTATION_90:
                videoPlayer.setRotation(-90f);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(3000,3000);
                videoPlayer.setLayoutParams(lp);
                videoPlayer.requestLayout();

                controllerView.setVisibility(View.GONE);
                break;
            case Surface.ROTATION_180:
                controllerView.setVisibility(View.VISIBLE);
                break;
            case Surface.ROTATION_270:
                videoPlayer.setRotation(90f);
                FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(3000,3000);
                videoPlayer.setLayoutParams(lp1);
                videoPlayer.requestLayout();
                controllerView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Registered on every resume and unregistered in onPause, so sensor readings only reach
        // the view while the activity is in the foreground.
        sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only stores the current position in the database, once the player exists.
        if (AppState.getInstance().videoPlayerController != null)
            releasePlayer();
        sensorManager.unregisterListener(this, rotationSensor);

        // Pauses a playing video; one the user paused stays paused.
        if (AppState.getInstance().videoPlayerController != null && AppState.getInstance().videoPlayerController.getPlayWhenReady())
            AppState.getInstance().videoPlayerController.togglePlayPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initVideoSurface() {
        videoPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                videoPlayer.startRendering(surfaceTexture, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                videoPlayer.releaseRendering();
                // Returning false tells the TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                Log.d(TAG, "onSurfaceTextureUpdated: ");
            }
        });
        videoPlayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
            // The matrix is remapped with the device X and Z axes as the new X and Y, so the view
            // follows a device held upright rather than lying flat.
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);

            if (videoPlayer != null) {
                videoPlayer.setViewMatrix(remappedMatrix);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        Log.d(TAG, "onAccuracyChanged: " + sensor.getType() + " " + i);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG,"destroy");
        super.onDestroy();
        // Clears the stored position on destroy. After a configuration change,
        // onRestoreInstanceState puts the bundle's position back before the new player seeks.
        AppState.getInstance().appPreferences.setVideoSeekTime(0);
    }

    protected void startPlayback(String videoUri) {
        videoPlayer.setVideoURIPath(videoUri);
        videoPlayer.requestPlayback();
    }

    private void releasePlayer() {
        // Called only when videoPlayerController is set. It only saves the current position; the
        // ExoPlayer itself is released in releaseRendering when the surface is destroyed.
        long seekpos= AppState.getInstance().videoPlayerController.getPlayer().getCurrentPosition();
        Log.e(TAG,"release player");
        AppState.getInstance().appPreferences.setVideoSeekTime(seekpos);

    }
}
