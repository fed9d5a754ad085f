/*
 * Shows a full-screen player for the downloaded audio tracks and drives the shared media
 * controller kept in AppState. onCreate binds and styles the views, then loadTracks queries the
 * content provider for downloaded audio rows into tracks and, when shuffle is on, builds a random
 * index order in shuffleOrder. The button handlers and advanceTrack choose the next index in
 * plain, shuffled or repeat order. playTrack then releases the old controller and builds a new one
 * for that index. These methods share currentIndex, tracks and shuffleOrder, and the static
 * instance is set while the screen is started and cleared in onStop.
 */
package com.dortevel.master.media;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.CircularSeekBar;

import java.util.ArrayList;
import java.util.Random;

public class AudioActivity extends Activity implements FWConstants {
    private static final String TAG = "AudioActivity";
    TextView playButton;
    TextView backButton;
    TextView shuffleButton;
    TextView previousButton;
    TextView nextButton;
    TextView repeatButton;
    TextView headingView;
    TextView totalDurationView;
    SimpleDraweeView backgroundImage;
    SimpleDraweeView artworkView;
    FrameLayout bufferingView;
    ProgressBar progressWheel;
    CircularSeekBar seekBar;
    RelativeLayout controllerLayout;
    View rootView;
    /**
     * Null until loadTracks finds at least one matching row, which is why each handler checks for
     * null before using it.
     */
    ArrayList<MediaItem2> tracks;
    /**
     * -1 means no track has been chosen yet. playNext moves -1 to 0, and the previous button wraps
     * -1 or 0 to the last track.
     */
    int currentIndex = -1;
    /**
     * Set in onCreate and onStart and cleared in onStop, so callers of getInstance see this screen
     * only while it is started.
     */
    private static AudioActivity instance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        View background = findViewById(R.id.media_screen_audio_play_controls_layout);

        shuffleButton = (TextView) findViewById(R.id.media_screen_audio_play_controls_shuffle);
        previousButton = (TextView) findViewById(R.id.media_screen_audio_play_controls_previous);
        playButton = (TextView) findViewById(R.id.playButton);
        backButton = (TextView) findViewById(R.id.media_screen_audio_play_back_btn);
        nextButton = (TextView) findViewById(R.id.media_screen_audio_play_controls_next);
        repeatButton = (TextView) findViewById(R.id.media_screen_audio_play_controls_repeat);
        artworkView = (SimpleDraweeView) findViewById(R.id.media_screen_audio_play_image);
        backgroundImage = (SimpleDraweeView) findViewById(R.id.image_in_background);
        seekBar = (CircularSeekBar) findViewById(R.id.media_screen_audio_play_seekbar);
        bufferingView = (FrameLayout) findViewById(R.id.bufferingView);
        progressWheel = (ProgressBar) findViewById(R.id.progress_wheel);
        headingView = (TextView) findViewById(R.id.heading);
        rootView = findViewById(R.id.rootView);
        controllerLayout = (RelativeLayout) findViewById(R.id.media_controller);
        totalDurationView = (TextView) findViewById(R.id.total_duration);

        instance=this;

        shuffleButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        previousButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        playButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        nextButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        repeatButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        backButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());

        background.setBackground(new ShapeDrawable(new WaveShape()));
        artworkView.getHierarchy().setRoundingParams(new RoundingParams().setRoundAsCircle(true)); //round as circle
        // The seek bar's progress, pointer and halo, and the progress wheel below, all take the
        // primary toolbar color from preferences.
        seekBar.setCircleProgressColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        seekBar.setPointerColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        seekBar.setPointerHaloColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        progressWheel.getIndeterminateDrawable().setColorFilter(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()), PorterDuff.Mode.MULTIPLY);
        // The play button starts with this glyph and switches to the other one below only when the
        // controller reports that it is playing.
        playButton.setText("\ueab9");
        // loadTracks runs before the controller block, so currentIndex already points at the
        // controller's track when that block runs.
        loadTracks();
        // The controller lives in AppState and can outlive this screen. When one exists, its views
        // are rebound to this layout and its heading and artwork are shown.
        if (AppState.getInstance().mediaController != null) {
            rootView.setVisibility(View.VISIBLE);
            AppState.getInstance().mediaController.bindViews(controllerLayout, bufferingView, null, seekBar, "audio");
            headingView.setText(AppState.getInstance().mediaController.getHeading());
            backgroundImage.setImageURI(AppState.getInstance().mediaController.getArtworkUrl());
            artworkView.setImageURI(AppState.getInstance().mediaController.getArtworkUrl());

            // rootView stays visible as a tap-to-start overlay while the controller has no player.
            // Once a player exists the overlay is hidden and the controls are shown at once, and a
            // playback state of 2 also shows the buffering overlay.
            if (AppState.getInstance().mediaController.getPlayer() != null) {
                rootView.setVisibility(View.GONE);
                if (AppState.getInstance().mediaController.getPlayer().getPlaybackState() == 2) {
                    bufferingView.setVisibility(View.VISIBLE);
                }
                if (AppState.getInstance().mediaController.isPlaying()) {
                    playButton.setText("\ueab4");
                }
                headingView.setText(AppState.getInstance().mediaController.getHeading());
                AppState.getInstance().mediaController.showControls();
            }
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the overlay creates the player for the controller's current media.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(View.GONE);
                AppState.getInstance().mediaController.initPlayer();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shuffle preference chooses between the order in shuffleOrder and plain index
                // order, and both wrap around at the end.
                if (tracks != null && tracks.size() > 0) {

                    if (AppState.getInstance().appPreferences.isAudioShuffle()) {  // if shuffle is ON
                        playNextShuffled();
                    } else {
                        playNext();
                    }
                }
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracks != null && tracks.size() > 0) {
                    // Wraps backwards: from the first track or from no selection (-1) it jumps to
                    // the last, so with 5 tracks index 0 goes to 4.
                    if (currentIndex <= 0) {
                        currentIndex = tracks.size()-1;
                    }else {
                        currentIndex--;
                    }
                    playTrack(currentIndex);
                }
            }
        });
        // The repeat and shuffle buttons show their preference by alpha: 1.0 for on and 0.5 for
        // off.
        if (AppState.getInstance().appPreferences.isAudioRepeat()) {
            repeatButton.setAlpha(1.0f);
        } else {
            repeatButton.setAlpha(0.5f);
        }
        repeatButton.setOnClickListener(new View.OnClickListener() {        //repeat button
            @Override
            public void onClick(View v) {
                // The preference toggles only once at least one track is loaded.
                if (tracks != null && tracks.size() > 0) {
                    if (AppState.getInstance().appPreferences.isAudioRepeat()) {
                        AppState.getInstance().appPreferences.setAudioRepeat(false);
                        repeatButton.setAlpha(0.5f);
                    } else {
                        AppState.getInstance().appPreferences.setAudioRepeat(true);
                        repeatButton.setAlpha(1.0f);
                    }
                }
            }
        });

        if (AppState.getInstance().appPreferences.isAudioShuffle()) {
            shuffleButton.setAlpha(1.0f);
        } else {
            shuffleButton.setAlpha(0.5f);
        }

        shuffleButton.setOnClickListener(new View.OnClickListener() {        //shuffle button
            @Override
            public void onClick(View v) {
                // Shuffle can change only with more than three tracks. Turning it on rebuilds
                // shuffleOrder at once, while turning it off leaves the old order in place and
                // next ignores it until shuffle is on again.
                if (tracks != null && tracks.size() > 3) {
                    if (AppState.getInstance().appPreferences.isAudioShuffle()) {
                        AppState.getInstance().appPreferences.setAudioShuffle(false);
                        shuffleButton.setAlpha(0.5f);
                    } else {
                        AppState.getInstance().appPreferences.setAudioShuffle(true);
                        shuffleTracks();
                        shuffleButton.setAlpha(1.0f);
                    }
                }
            }
        });
        // Attaching a click listener makes a view clickable, so the next, previous and shuffle
        // limits from loadTracks are applied again here.
        int trackCount = tracks != null ? tracks.size() : 0;
        nextButton.setClickable(trackCount > 1);
        previousButton.setClickable(trackCount > 1);
        shuffleButton.setClickable(trackCount > 3);
    }

    /**
     * Replaces the shared controller rather than reusing it. The old one is released first, then a
     * new one gets the track's ids, URI, views, heading and artwork, and initPlayer runs last once
     * all of these are set. The index must lie within tracks.
     */
    private void playTrack(int index) {
        MediaItem2 item = tracks.get(index);
        if (AppState.getInstance().mediaController != null) {
            AppState.getInstance().mediaController.release();
        }
        AppState.getInstance().mediaController = null;
        AppState.getInstance().mediaController = new CommonMediaController(AppState.getInstance().context);
        AppState.getInstance().mediaController.setScreenId(item.screenId);
        AppState.getInstance().mediaController.setComponentId(item.componentId);
        AppState.getInstance().mediaController.setMediaUri(Uri.parse(item.mediaUrl), true);
        AppState.getInstance().mediaController.bindViews(controllerLayout, bufferingView, null, seekBar, "audio");
        AppState.getInstance().mediaController.setHeading(item.heading);
        // The duration text comes straight from the stored row, not from the player.
        totalDurationView.setText(item.totalDuration);

        backgroundImage.setImageURI(item.artworkUrl);
        artworkView.setImageURI(item.artworkUrl);
        AppState.getInstance().mediaController.setArtworkUrl(item.artworkUrl);
        AppState.getInstance().mediaController.initPlayer();

    }

    /**
     * Starts with the four track buttons dimmed and disabled, then enables them by track count:
     * repeat only for exactly one track, next and previous for two or more, and shuffle for more
     * than three.
     */
    private void loadTracks() {

        shuffleButton.setAlpha(0.5f);
        repeatButton.setAlpha(0.5f);
        nextButton.setAlpha(0.5f);
        previousButton.setAlpha(0.5f);
        shuffleButton.setClickable(false);
        repeatButton.setClickable(false);
        nextButton.setClickable(false);
        previousButton.setClickable(false);

        // Only rows marked as downloaded with media type audio are read. A null or empty cursor
        // leaves tracks and shuffleOrder as they were.
        Cursor resultCursor = getContentResolver().query(Contract.Component.contentUri, FWConstants.COMPONENT_PROJECTION, "is_media_downloaded = ? AND media_type = ? ", new String[]{"1", "audio"}, null);
        if (resultCursor != null && resultCursor.getCount() != 0) {
            tracks = new ArrayList<MediaItem2>();
            shuffleOrder = new ArrayList<>();

            if (resultCursor.moveToFirst()) {
                do {
                    // Columns are read by position in COMPONENT_PROJECTION, so changing that
                    // projection's order changes which value lands in each field.
                    String heading = resultCursor.getString(16);
                    String mediaUrl = resultCursor.getString(19);
                    String artworkUrl = resultCursor.getString(17) ;
                    int screenId = resultCursor.getInt(2);
                    int componentId = resultCursor.getInt(1);
                    String totalDuration= resultCursor.getString(18);
                    tracks.add(new MediaItem2(heading, mediaUrl, componentId, screenId, artworkUrl, "audio",totalDuration));
                } while (resultCursor.moveToNext());
                // Rebuilt on each load, so the shuffled sequence differs between visits and
                // takes in tracks downloaded while this screen is open.
                if (AppState.getInstance().appPreferences.isAudioShuffle())
                    shuffleTracks();
                if (AppState.getInstance().mediaController != null) {
                    // Finds the controller's current track by heading, ignoring case. The loop
                    // does not stop at a match, so with duplicate headings each match calls
                    // prepareCurrentMedia and the last one wins.
                    String activeHeading = AppState.getInstance().mediaController.getHeading();
                    for (int i = 0; i < tracks.size(); i++)
                        if (tracks.get(i).heading.equalsIgnoreCase(activeHeading)) {
                            currentIndex = i;
                            prepareCurrentMedia();
                        }
                }
                if(tracks.size() == 1)repeatButton.setClickable(true);
                if (tracks.size() > 1) {
                    nextButton.setAlpha(1.0f);
                    previousButton.setAlpha(1.0f);
                    nextButton.setClickable(true);
                    previousButton.setClickable(true);
                }
                if(tracks.size() > 3) {
                    Log.e(TAG,"shuffle is clickable");
                    shuffleButton.setClickable(true);
                }

            }
        }
        if (resultCursor != null) {
            resultCursor.close();
        }

    }

    /**
     * Gives the controller this track's URI only when it has no player yet, so a player that
     * already exists keeps its media.
     */
    private void prepareCurrentMedia() {
        if (AppState.getInstance().mediaController != null && AppState.getInstance().mediaController.getPlayer() == null) {
            AppState.getInstance().mediaController.setMediaUri(Uri.parse(tracks.get(currentIndex).mediaUrl), true);
        }
    }

    /**
     * Re-queries the tracks, rebuilding tracks and, if shuffle is on, shuffleOrder, and resets
     * button alpha and clickability from the new count. currentIndex changes only if a heading
     * matches the controller's.
     */
    public void refresh() {
        loadTracks();
    }

    ArrayList<Integer> shuffleOrder;

    /**
     * Builds a random permutation of track indices with a Fisher-Yates pass. Each add-then-remove
     * pair overwrites one slot, so the two pairs swap the values at index and i. When index equals
     * i the swap leaves the list unchanged. It runs from loadTracks once tracks and shuffleOrder
     * exist.
     */
    private void shuffleTracks() {
        // Cleared first so that a rebuild after refresh covers exactly the current tracks.
        shuffleOrder.clear();
        for (int i = 0; i < tracks.size(); i++) {
            shuffleOrder.add(i);
        }
        Random random = new Random();
        // With four tracks the list starts as [0,1,2,3]. If i is 3 and index is 1, the first add
        // gives [0,3,1,2,3] and its remove gives [0,3,2,3]. The second pair then writes 1 into
        // slot 3, leaving [0,3,2,1].
        for (int i = shuffleOrder.size() - 1; i > 0; i--) {
            // nextInt(i + 1) picks a value from 0 to i inclusive, so a slot may swap with itself.
            int index = random.nextInt(i + 1);
            int swapValue = shuffleOrder.get(index);
            shuffleOrder.add(index, shuffleOrder.get(i));
            shuffleOrder.remove(index + 1);
            shuffleOrder.add(i, swapValue);
            shuffleOrder.remove(i + 1);
        }
        Log.e("", "");
    }

    public static AudioActivity getInstance() {
        return instance;
    }

    @Override
    protected void onStart() {
        super.onStart();
        instance=this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        MediaActivity.getInstance();
        // The controller outlives this screen, so it is asked to refresh its UI as the screen
        // stops.
        if(AppState.getInstance().mediaController != null ){
            AppState.getInstance().mediaController.refreshUi();
        }
        // getInstance returns null after this screen stops, until it starts again.
        instance=null;

    }

    /**
     * Chooses what plays after a track, and repeat takes precedence over shuffle, so with both on
     * currentIndex is replayed. With neither on and a single track, nothing starts.
     */
    public void advanceTrack() {
        if (AppState.getInstance().appPreferences.isAudioRepeat()) {       // if repeat is ON
            replayCurrent();
        } else if (AppState.getInstance().appPreferences.isAudioShuffle()) {  // if shuffle is ON
            playNextShuffled();
        } else if (tracks.size() > 1) {
            playNext();
        }
    }

    private void playNext() {
        // Advances by one and wraps to 0 from the last index. With 3 tracks, 2 goes to 0 and -1
        // goes to 0.
        if(currentIndex >= -1 && currentIndex < tracks.size() - 1){
            currentIndex++;
        }else{
            currentIndex = 0;
        }
        playTrack(currentIndex);
    }

    private void replayCurrent() {
        playTrack(currentIndex);
    }


    /**
     * Moves to the entry after currentIndex in shuffleOrder and wraps from the last entry to the
     * first. With no track selected (-1) it starts at the first entry.
     */
    private void playNextShuffled() {
        // Starting at the last entry makes the loop below wrap to the first entry. With
        // shuffleOrder [2,0,3,1], currentIndex 3 goes to 1 and 1 wraps to 2. If currentIndex is
        // not in shuffleOrder, the loop leaves it unchanged and that track plays again.
        if (currentIndex == -1) currentIndex = shuffleOrder.get(shuffleOrder.size() - 1);
        for (int i = 0; i < shuffleOrder.size(); i++) {
            if (currentIndex == shuffleOrder.get(i)) {
                if (i == shuffleOrder.size() - 1) {
                    currentIndex = shuffleOrder.get(0);
                } else {
                    currentIndex = shuffleOrder.get(i + 1);
                }
                break;
            }
        }
        playTrack(currentIndex);
    }


    /**
     * Fills the area below a curved top edge with the toolbar color, which is read from
     * preferences on every draw.
     */
    public class WaveShape extends Shape {

        @Override
        public void draw(Canvas canvas, Paint paint) {
            canvas.drawColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

            // curved top edge, filled down to the bottom
            Path path = new Path();
            path.moveTo(0, 0);
            // The control point sits at mid width, 3/8 of the height down, but the curve dips only
            // halfway to it: 3/16 of the height at the middle, so 30 px for a 160 px shape.
            path.quadTo(getWidth() / 2, 3f * getHeight() / 8, getWidth(), 0);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight());

            canvas.drawPath(path, paint);
        }
    }
}
