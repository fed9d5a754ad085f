/*
 * Shows a full-screen video player. onCreate styles the icon buttons, wires a new
 * CommonMediaController to the layout's views, feeds it the name, ids, URL and start position from
 * the intent extras, and publishes it in AppState. onResume builds the player and onPause releases
 * it, so playback lives only while the activity is in the foreground. Cancel and zoom both close
 * the activity, and a touch anywhere on the root toggles the controls.
 */
package com.dortevel.master.media;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

/**
 * Plays a video full screen from MEDIA_URL, starting at POSITION (ms). Its controller becomes the
 * shared one, so the screen that started it resumes from where this one stopped.
 */
public class VideoActivity extends AppCompatActivity {

    private CommonMediaController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video);

        TextView playButton = (TextView) findViewById(R.id.playButton);
        TextView cancelButton = (TextView) findViewById(R.id.cancelImage);
        TextView zoomButton = (TextView) findViewById(R.id.zoom_video);
        playButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        cancelButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        zoomButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());

        // Missing extras fall back to the defaults below: an empty name and URL, ids of 0 and a
        // start position of 0 ms.
        Bundle extras = getIntent().getExtras();
        controller = new CommonMediaController(this);
        controller.bindViews((RelativeLayout) findViewById(R.id.media_controller), (FrameLayout) findViewById(R.id.bufferingView),
                (SeekBar) findViewById(R.id.seekbar), null, "video");
        controller.bindSurface(2, (FrameLayout) findViewById(R.id.backgroundView), (FrameLayout) findViewById(R.id.error_dialogue),
                (SurfaceView) findViewById(R.id.surface_view), findViewById(R.id.shutter),
                (AspectRatioFrameLayout) findViewById(R.id.video_frame), zoomButton, cancelButton);
        controller.setHeading(extras.getString("MEDIA_NAME", ""));
        controller.setScreenId(extras.getInt("SCREEN_ID", 0));
        controller.setComponentId(extras.getInt("COMPONENT_ID", 0));
        controller.setMediaUri(Uri.parse(extras.getString("MEDIA_URL", "")), false);
        // All these settings are in place before onResume calls initPlayer.
        controller.setResumePosition(extras.getLong("POSITION", 0));
        // From here on AppState.mediaController points to this activity's controller, replacing
        // any earlier one.
        AppState.getInstance().mediaController = controller;

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        cancelButton.setOnClickListener(close);
        zoomButton.setOnClickListener(close);
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Toggling on ACTION_DOWN means one tap flips the controls once; ACTION_UP only
                // triggers performClick, so accessibility click handling still fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (controller.isControlsVisible())
                        controller.hideControls();
                    else
                        controller.showControls();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                }
                // Returning true consumes ACTION_DOWN, which Android requires for this listener to
                // receive the following ACTION_UP.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.initPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing in onPause pairs with initPlayer in onResume, so each return to the foreground
        // builds a fresh player.
        controller.releasePlayer();
    }
}
