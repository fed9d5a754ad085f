/*
 * Shows the app's downloaded audio and video in tabs over one shared media controller panel, and
 * keeps the controller stored in AppState in step with this screen's lifecycle. onCreate asks the
 * content provider which media types have downloaded rows, settles any controller left by another
 * screen, builds one or two tabs with a pager, and wires the touch, zoom and back controls.
 * onResume calls restorePlayback, which either loads the first downloaded item of the first type
 * into a new controller or rebinds the existing controller to this screen's views. onPause
 * releases only a video player, and onDestroy releases a video controller but only detaches views
 * from an audio one. A static instance, set in onStart and cleared in onDestroy, lets other code
 * reach the running screen.
 */
package com.dortevel.master.media;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;

/**
 * Activity for media components
 */
public class MediaActivity extends Activity {

    /**
     * Tag for the Log.e calls in the lifecycle methods and in the error path of
     * loadDownloadedMedia.
     */
    private static final String logTag = "MediaActivity";
    /**
     * Views & variables
     */
    ProgressBar seekBar;
    TextView backButton;
    TextView playButton;
    TextView zoomButton;
    AspectRatioFrameLayout videoFrame;
    View shutter;
    TabLayout tabLayout;
    /**
     * Set only while onCreate builds the tabs: "video" or "audio" for a single tab, and always
     * "audio" when there are two tabs, because only index 0 of that loop assigns it; it is then
     * handed to MediaPagerAdapter.
     */
    String mediaType;
    ViewPager pager;
    SurfaceView surfaceView;
    FrameLayout backgroundView;
    /**
     * Passed to the controller through bindSurface together with the video views, never shown
     * directly by this class.
     */
    FrameLayout errorDialogue;
    TextView errorMsg;
    TextView heading;
    View rootView;
    SimpleDraweeView mediaImage;
    RelativeLayout mediaController;
    FrameLayout root;
    FrameLayout bufferingView;
    /**
     * Media names of audio & video list present in the app
     */
    String[] mediaTypes;
    /**
     * Flag set when the video screen is launched from this screen.
     */
    boolean videoLaunched;
    /**
     * Flag to determine whether the database is already queried or not
     */
    boolean databaseQueried = false;
    /**
     * Customize color array & corresponding states array
     */
    int[] tabColors = new int[]{Color.BLACK, Color.BLACK, Color.LTGRAY, Color.BLACK};
    /**
     * Pairs index by index with tabColors in the shape of a ColorStateList table; the last, empty
     * state set matches every view, so it acts as the fallback entry.
     */
    int[][] tabColorStates = new int[][]{
            new int[]{android.R.attr.state_enabled},
            new int[]{android.R.attr.state_pressed},
            new int[]{-android.R.attr.state_enabled},
            new int[]{}};

    /**
     * static instance variable of MediaActivity
     */
    private static MediaActivity instance;

    /**
     * Override onCreate method of Activity lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or every lookup would return
        // null.
        setContentView(R.layout.activity_media);

        // Initialize views
        mediaController = (RelativeLayout) findViewById(R.id.media_controller);
        tabLayout = (TabLayout) findViewById(R.id.media_screen_tab_layout);
        backButton = (TextView) findViewById(R.id.media_screen_back_btn);
        zoomButton = (TextView) findViewById(R.id.media_screen_zoom_btn);
        playButton = (TextView) findViewById(R.id.playButton);
        bufferingView = (FrameLayout) findViewById(R.id.bufferingView);
        seekBar = (ProgressBar) findViewById(R.id.seekbar);
        heading = (TextView) findViewById(R.id.heading);
        rootView = findViewById(R.id.rootView);
        mediaImage = (SimpleDraweeView) findViewById(R.id.media_image);
        root = (FrameLayout) findViewById(R.id.root);

        // The video views are only looked up here; they reach the controller through bindSurface
        // in restorePlayback and loadDownloadedMedia.
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        shutter = findViewById(R.id.shutter);
        backgroundView = (FrameLayout) findViewById(R.id.backgroundView);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        errorDialogue = (FrameLayout) findViewById(R.id.error_dialogue);
        errorMsg = (TextView) findViewById(R.id.error_msg);

        // Initialize values
        backButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        zoomButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        playButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        // This is the same icon-font glyph that restorePlayback shows when the controller reports
        // it is not playing.
        playButton.setText("\uEAB9");
        // The primary toolbar colour from preferences, parsed with a fallback by
        // parseColorOrDefault, tints the play glyph, the buffering circle and the seek bar
        // progress alike.
        playButton.setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        playButton.setBackground(AppUtils.createCircleDrawable(Color.WHITE));
        bufferingView.setBackground(AppUtils
                .createCircleDrawable(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor())));
        // SRC_IN keeps the progress drawable's own shape and alpha but replaces its colour with
        // the toolbar colour.
        seekBar.getProgressDrawable().setColorFilter(
                AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()),
                PorterDuff.Mode.SRC_IN);
        seekBar.setFocusable(false);

        // The dimension resource is read in pixels and truncated to int, giving equal padding on
        // all four sides.
        seekBar.setPadding((int) getResources().getDimension(R.dimen.dimension_10),
                (int) getResources().getDimension(R.dimen.dimension_10),
                (int) getResources().getDimension(R.dimen.dimension_10),
                (int) getResources().getDimension(R.dimen.dimension_10));
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press goes to togglePlayback, which acts only for video; the release calls
                // performClick so the view still reports a click.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    togglePlayback();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                // Returning true consumes the gesture; returning false on ACTION_DOWN would stop
                // the view receiving the matching ACTION_UP.
                return true;
            }
        });


        // Query the database to identify which type of media files are present into the app
        mediaTypes = queryMediaTypes();

        // If mediaTypes are not null then create tabs, viewpager etc with respect to media types
        if (mediaTypes != null && mediaTypes.length > 0) {

            // A controller left in AppState by an earlier screen is reconciled before the tabs are
            // built. A video controller is released and cleared, but only when videoPlayerFragment is set.
            // An audio controller survives unless the only downloaded type is video; in that case
            // it is released and the reference is cleared.
            if (AppState.getInstance().mediaController != null) {
                if (AppState.getInstance().mediaController.getMediaType().equals("video")) {
                    // Release the previous video playback
                    if (AppState.getInstance().videoPlayerFragment != null) {
                        AppState.getInstance().videoPlayerFragment.closeVideo();
                        AppState.getInstance().videoPlayerFragment = null;
                        AppState.getInstance().mediaController = null;
                    }
                } else if (AppState.getInstance().mediaController.getMediaType().equals("audio")) {
                    // mediaTypes[0] is "video" only when video is the single downloaded type,
                    // since queryMediaTypes puts "audio" first whenever both exist.
                    if (mediaTypes[0].equals("video")) {
                        AppState.getInstance().mediaController.release();
                        AppState.getInstance().mediaController = null;
                    }
                }
            }

            if (mediaTypes != null && mediaTypes.length > 0) {
                if (mediaTypes.length == 1) {
                    // Inflated through the main activity held in AppState and with no parent;
                    // addTab then attaches it as the tab's custom view.
                    TextView tabOne = (TextView) LayoutInflater.from(AppState.getInstance().mainActivity)
                            .inflate(R.layout.tab_text_media, null);
                    tabOne.setTextColor(Color.BLACK);
                    tabOne.setTextSize(getResources().getDimension(R.dimen.dimension_6));
                    // The comparison ignores case, and any value other than video becomes the
                    // Audios tab.
                    if (mediaTypes[0].equalsIgnoreCase("video")) {
                        mediaType = "video";
                        tabOne.setText("Videos");
                    } else {
                        mediaType = "audio";
                        tabOne.setText("Audios");
                    }
                    tabLayout.addTab(tabLayout.newTab().setCustomView(tabOne));
                } else {
                    // With two types the order is fixed as audio then video, so tab index 0 is
                    // Audios and index 1 is Videos.
                    mediaTypes[0] = "audio";
                    mediaTypes[1] = "video";
                    for (int tabIndex = 0; tabIndex < mediaTypes.length; tabIndex++) {
                        TextView tabOne = (TextView) LayoutInflater.from(AppState.getInstance().mainActivity)
                                .inflate(R.layout.tab_text_media, null);
                        tabOne.setTextColor(Color.BLACK);
                        tabOne.setTextSize(getResources().getDimension(R.dimen.dimension_6));
                        if (tabIndex == 0) {
                            mediaType = "audio";
                            tabOne.setText("Audios");
                        } else {
                            tabOne.setText("Videos");
                        }
                        tabLayout.addTab(tabLayout.newTab().setCustomView(tabOne));
                    }
                }
            }


            // The first type, which is audio whenever both exist, is stored in preferences as the
            // current media type.
            AppState.getInstance().appPreferences.setCurrentMediaType(mediaTypes[0]);
            // A single tab wraps its content and hides the indicator by giving it zero height; two
            // tabs fill the width in fixed mode with a toolbar-coloured indicator.
            if (mediaTypes.length == 1) {
                tabLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                tabLayout.setSelectedTabIndicatorHeight(0);
            } else {
                tabLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                tabLayout.setSelectedTabIndicatorColor(AppUtils
                        .parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }

            /**
             * Find view by id and attach instance value to view pager
             */
            pager = (ViewPager) findViewById(R.id.media_screen_pager);
            // The page count equals the number of downloaded types, so one type gives one page and
            // two types give two.
            MediaPagerAdapter adapter = new MediaPagerAdapter(getFragmentManager(), mediaTypes.length, mediaType);
            pager.setAdapter(adapter);
            // This keeps the tab selection in step when the user swipes; the tab listener below
            // does the reverse when a tab is tapped.
            pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        }

        // Add call back to tablayout
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position and page position match because tabs and pages are both built from
                // mediaTypes in the same order.
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Tapping hides this view; restorePlayback also hides it when a player already exists.
        // With no controller in AppState the tap does nothing more.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Hide this view; if the media controller already has a player resume it,
                 * otherwise start a new player
                 */
                rootView.setVisibility(View.GONE);
                if (AppState.getInstance().mediaController != null) {
                    if (AppState.getInstance().mediaController.getPlayer() != null) {
                        // Playback is toggled only when it is not already playing, so this tap can
                        // start but never pause.
                        if (!AppState.getInstance().mediaController.isPlaying())
                            AppState.getInstance().mediaController.togglePlayback();
                    } else {

                        // For video the still image is hidden before a new player is created; for
                        // audio it stays shown.
                        if (mediaTypes != null && mediaTypes[0].equals("video")) {
                            mediaImage.setVisibility(View.GONE);
                        }

                        AppState.getInstance().mediaController.initPlayer();
                    }
                }
            }
        });

        /**
         * Add click listener to zoom button in case of audio it will open the audio screen
         * in case of video it will enter the player screen of video
         */
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A player is created on demand when zoom is pressed before any playback has
                // started, and the still image is hidden through setImageVisibility.
                if (AppState.getInstance().mediaController.getPlayer() == null) {
                    AppState.getInstance().mediaController.initPlayer();
                    setImageVisibility(View.GONE);
                }

                if (AppState.getInstance().mediaController.getMediaType().equals("video")) {
                    // Reset to false in onStart, so it is true only while the video screen
                    // launched from here is in front.
                    videoLaunched = Boolean.TRUE;
                    Intent intent = new Intent(MediaActivity.this, VideoActivity.class);
                    intent.putExtra("MEDIA_NAME", AppState.getInstance().mediaController.getHeading());
                    intent.putExtra("MEDIA_URL", AppState.getInstance().mediaController.mediaUri.toString());
                    // ExoPlayer reports this position in milliseconds, taken from the live player
                    // at the moment of the press.
                    intent.putExtra("POSITION", AppState.getInstance().mediaController.getPlayer().getCurrentPosition());
                    intent.putExtra("SCREEN_ID", AppState.getInstance().mediaController.getScreenId());
                    intent.putExtra("COMPONENT_ID", AppState.getInstance().mediaController.getComponentId());
                    startActivity(intent);
                } else {
                    // No extras are passed for audio; the controller itself stays in AppState.
                    Intent intent = new Intent(MediaActivity.this, AudioActivity.class);
                    startActivity(intent);
                }
            }
        });
        // The ratio is width over height, so an image 400 px wide is drawn about 533 px tall.
        mediaImage.setAspectRatio((float) 0.75);

        // Set back button on click listener
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing leads to onPause and onDestroy, where a video controller is released
                // and an audio controller only has its views detached.
                finish();
            }
        });
    }

    /**
     * METHOD TO BE CALLED WHEN CURRENT ACTIVITY COMES TO THE FIRST STATE OF ACTIVITY LIFECYCLE
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start and cleared in onDestroy, so getInstance returns null before the
        // first start and after destruction.
        instance = this;
        // Cleared here so that returning from the video screen starts this screen with the flag
        // off again.
        videoLaunched = false;
    }


    /**
     * Method to toggle between play and pause when playing a video
     */
    private void togglePlayback() {

        // Only video reacts to the root touch; for audio the touch does nothing.
        if (AppState.getInstance().mediaController.getMediaType().equals("video")) {
            if (AppState.getInstance().mediaController.isPlaying()) {
                AppState.getInstance().mediaController.togglePlayback();
            } else {
                AppState.getInstance().mediaController.togglePlayback();
            }
        }
    }

    /**
     * Restore a video/audio playback
     */

    private void restorePlayback() {
        /**
         * If media controller is null the query the database for saved media to be played
         */
        if (AppState.getInstance().mediaController == null) {
            // With no controller, for example on the first resume or after onDestroy released a
            // video one, the first downloaded item is loaded.
            loadDownloadedMedia();
        } else {
            /**
             * Without a player a video controller is recreated at its last position and an audio
             * controller is replaced by the downloaded media; with a player the audio is reattached
             */
            if (AppState.getInstance().mediaController.getPlayer() == null) {
                if (AppState.getInstance().mediaController.getMediaType().equals("video")) {


                    // The old controller's identity, heading, URI and resume position are copied
                    // out first, because it is released and dropped just below.
                    long position = AppState.getInstance().mediaController.getResumePosition();
                    String mediaName = AppState.getInstance().mediaController.getHeading();
                    int screenId = AppState.getInstance().mediaController.getScreenId();
                    int componentId = AppState.getInstance().mediaController.getComponentId();
                    Uri mediaUrl = AppState.getInstance().mediaController.mediaUri;
                    // From here the video controller is rebuilt with the saved values, bound to
                    // this screen's views, and its player started.
                    AppState.getInstance().mediaController.release();
                    AppState.getInstance().mediaController = null;
                    // The new controller is tied to this activity rather than to the screen that
                    // created the old one.
                    AppState.getInstance().mediaController = new CommonMediaController(MediaActivity.this);
                    AppState.getInstance().mediaController.setScreenId(screenId);
                    AppState.getInstance().mediaController.setComponentId(componentId);
                    AppState.getInstance().mediaController.setHeading(mediaName);
                    AppState.getInstance().mediaController.bindViews((RelativeLayout) findViewById(R.id.media_controller), bufferingView,
                            seekBar, null,
                            "video");
                    AppState.getInstance().mediaController.bindSurface(2, backgroundView, errorDialogue, surfaceView, shutter, videoFrame, zoomButton, backButton);
                    AppState.getInstance().mediaController.setMediaUri(mediaUrl, true);
                    // The resume position is set before initPlayer so the new player starts from
                    // the saved place.
                    AppState.getInstance().mediaController.setResumePosition(position);
                    AppState.getInstance().mediaController.initPlayer();


                } else {
                    // An audio controller without a player is not rebuilt; it is released and
                    // replaced by the first downloaded item of mediaTypes[0].
                    AppState.getInstance().mediaController.release();
                    AppState.getInstance().mediaController = null;
                    loadDownloadedMedia();
                }
            } else if (AppState.getInstance().mediaController.getPlayer() != null) {

                rootView.setVisibility(View.GONE);

                // Views are rebound only when the first type is audio; for a live video player
                // this branch only hides rootView.
                if (mediaTypes != null && mediaTypes[0].equals("audio")) {


                    rootView.setVisibility(View.GONE);

                    // The buffering circle is shown only if the player is buffering at this
                    // moment.
                    if (AppState.getInstance().mediaController.getPlayer().getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                        bufferingView.setVisibility(View.VISIBLE);
                    }
                    mediaImage.setVisibility(View.VISIBLE);
                    mediaImage.setImageURI(AppState.getInstance().mediaController.getArtworkUrl());

                    // This screen's controller panel, buffering view and seek bar are bound to the
                    // existing controller, so its player now drives these views.
                    AppState.getInstance().mediaController.bindViews((RelativeLayout) findViewById(R.id.media_controller), bufferingView,
                            seekBar, null,
                            "audio");

                    AppState.getInstance().mediaController.bindSurface(2,
                            backgroundView, errorDialogue, surfaceView, shutter, videoFrame, zoomButton,
                            backButton);


                    // updatePlayButton() runs before the button text is chosen, so the text follows
                    // isPlaying() after that call.
                    AppState.getInstance().mediaController.updatePlayButton();
                    // One glyph is shown while playing and the other, the same one set in
                    // onCreate, otherwise.
                    if (AppState.getInstance().mediaController.isPlaying()) {
                        playButton.setText("\uEAB4");
                    } else {
                        playButton.setText("\uEAB9");
                    }
                    heading.setText(AppState.getInstance().mediaController.getHeading());
                    AppState.getInstance().mediaController.showControls();

                }

            }
        }


    }


    /**
     * Fetch media from database
     */
    private void loadDownloadedMedia() {


        // The flag and the new controller are set before the query. If no row matches, AppState
        // still holds a controller, but it has no views or URI. If the query or setup throws, the
        // controller is cleared from AppState.
        databaseQueried = true;
        // The controller is created and stored in AppState before the query, and the type to load
        // is always mediaTypes[0].
        AppState.getInstance().mediaController = new CommonMediaController(MediaActivity.this);
        Cursor cursor = null;
        try {
            // Only rows marked as downloaded and of the first media type match; no sort order is
            // given, so which row comes first is up to the provider. Column indexes below follow
            // this projection order.
            cursor = getContentResolver().query(Contract.Component.contentUri, new String[]{"screen_id",
                            "component_id", "image_url",
                            "media_name", "local_url"},
                    "is_media_downloaded = ? AND media_type = ?",
                    new String[]{"1", mediaTypes[0]}, null
            );
            if (cursor != null) {
                // Only the first matching row is used; any further rows are ignored.
                if (cursor.moveToFirst()) {

                    // Index 2 is image_url in the projection; the image is shown for both audio
                    // and video.
                    String image_url = cursor.getString(2);


                    mediaImage.setImageURI(image_url);

                    int screenId = cursor.getInt(0);
                    int componentId = cursor.getInt(1);


                    String mediaName = cursor.getString(3);
                    String mediaUrl = cursor.getString(4);

                    AppState.getInstance().mediaController.setScreenId(screenId);
                    AppState.getInstance().mediaController.setComponentId(componentId);
                    AppState.getInstance().mediaController.bindViews(mediaController, bufferingView,
                            seekBar, null,
                            mediaTypes[0]);

                    AppState.getInstance().mediaController.setHeading(mediaName);

                    // Artwork is stored only for audio, and restorePlayback later reads it back
                    // for the audio image.
                    if (mediaTypes[0].equalsIgnoreCase("audio")) {
                        AppState.getInstance().mediaController.setArtworkUrl(image_url);
                    }

                    AppState.getInstance().mediaController.bindSurface(2, backgroundView, errorDialogue, surfaceView, shutter, videoFrame, zoomButton, backButton);
                    // local_url is parsed into the URI the controller plays from.
                    AppState.getInstance().mediaController.setMediaUri(Uri.parse(mediaUrl), true);

                }
            }

        } catch (Exception e) {
            Log.e(logTag, "Failed to load downloaded media", e);
            // Clearing the controller here means the next onResume finds none and queries again.
            AppState.getInstance().mediaController = null;
        } finally {
            // The cursor is closed on success, on an empty result and after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

    }


    /**
     * Fetch unique media types from database
     */
    private String[] queryMediaTypes() {

        // Stays null on a null cursor, on no rows or on an exception; onCreate then builds no
        // tabs, no pager and no adapter.
        String[] types = null;
        Cursor cursor = null;
        try {
            // Placing DISTINCT in the projection makes the provider return one row per media type
            // among downloaded rows.
            cursor = getContentResolver().query(Contract.Component.contentUri, new String[]{"DISTINCT media_type"},
                    "is_media_downloaded = ?",
                    new String[]{"1"}, null
            );

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    // The array length is the row count. With one row its value is copied; with
                    // two rows the order is fixed, so rows video then audio still give audio at
                    // index 0 and video at index 1.
                    types = new String[cursor.getCount()];
                    if (cursor.getCount() == 1) {
                        types[0] = cursor.getString(0);
                    } else if (cursor.getCount() == 2) {
                        types[0] = "audio";
                        types[1] = "video";
                    }

                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return types;
    }


    /**
     * GETTER TO FETCH STARTED INSTANCE
     */
    public static MediaActivity getInstance() {
        // Returns null before the first onStart and after onDestroy.
        return instance;
    }

    /**
     * Metod to be called when current actvity come into work state
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(logTag, "on resume");
        /**
         * Restore playback of the current media file
         */
        restorePlayback();
    }

    /**
     * The null check covers calls made before onCreate has looked up the image view.
     */
    public void setImageVisibility(int visibility) {
        if (mediaImage != null)
            mediaImage.setVisibility(visibility);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(logTag, "on pause");
        if (AppState.getInstance().mediaController != null) {
            // Only video is paused here; an audio controller keeps going when the screen leaves
            // the foreground.
            if (AppState.getInstance().mediaController.getMediaType().equals("video")) {
                pausePlayback();
            }
        }
    }

    /**
     * PAUSE THE CURRENTLY PLAYING AUDIO/VIDEO
     */
    private void pausePlayback() {
        /**
         * If player is not null then only pause
         */
        if (AppState.getInstance().mediaController.getPlayer() != null) {
            // The player itself is released; on the next onResume restorePlayback finds no player
            // and rebuilds the video controller from getResumePosition.
            AppState.getInstance().mediaController.releasePlayer();
        }
    }

    /**
     * Method to be called when current activity comes to the stop state
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e(logTag, "on stop");
    }

    /**
     * Method to be called when current activity comes to the destroy state
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(logTag, "on destroy");
        // Cleared first so getInstance no longer returns this screen while it is being torn down.
        instance = null;
        if (AppState.getInstance().mediaController != null) {

            if (AppState.getInstance().mediaController.getMediaType().equals("video")) {
                // A video controller is released and removed from AppState; an audio one stays in
                // AppState with its views detached, ready for restorePlayback on a later screen to
                // rebind it.
                AppState.getInstance().mediaController.release();
                AppState.getInstance().mediaController = null;
            } else {
                AppState.getInstance().mediaController.detachViews();
            }
        }
    }

    public void setImage(String url) {
        // An empty URL leaves the current image unchanged; url must not be null, since isEmpty
        // would then throw.
        if (!url.isEmpty())
            mediaImage.setImageURI(url);
    }
}
