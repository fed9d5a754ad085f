/*
 * Hosts an inline video player inside a fragment and hands playback to a full-screen activity on
 * request. On every resume, `loadMedia` rebuilds the shared `CommonMediaController` kept in
 * `AppState`, carrying over the old controller's resume position, playing flag and pending-resume
 * flag. It then either asks the content provider whether the component's media is downloaded and
 * starts the player, or, for a `vimeo.com` link, runs `VimeoUrlTask`. That task posts the link to
 * the backend, stores the returned stream URL in `overrideUrl` and calls `loadMedia` again.
 * `onPause` releases the player, so each resume/pause pair creates and frees one player. The zoom
 * button opens `VideoActivity` at the current position, and the cancel button releases the player
 * and removes the fragment.
 */
package com.dortevel.master.media;

import android.app.ActivityOptions;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;
import com.dortevel.master.network.ApiUrls;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.calc.AppUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class VideoPlayerFragment extends Fragment   {

    /**
     * Made visible again by `releasePlayer` on every pause, and passed to the controller through
     * `bindSurface`.
     */
    private View shutterView;
    private AspectRatioFrameLayout videoFrame;
    private SurfaceView surfaceView;
    private TextView errorMessage;
    /**
     * Holds the parent group given to `onCreateView`; it is kept public so other code can reach
     * it.
     */
    public ViewGroup container;
    private LinearLayout rootLayout;
    private TextView playButton;
    /**
     * Resume position handed to each new controller. `setupMediaController` overwrites it with the
     * previous controller's value whenever one exists.
     */
    public long playerPosition=0;
    private FrameLayout backgroundView;
    private ProgressBar progressWheel;
    private TextView totalDuration , cancelButton , zoomButton;
    private SeekBar seekBar;
    private TextView startDuration;
    Bundle arguments;
    private FrameLayout bufferingView;
    private FrameLayout errorDialog;
    private  RelativeLayout mediaControllerLayout;
    /**
     * Starts true, so a controller created when no earlier one exists is told playback is on.
     */
    private boolean wasPlaying = true;
    private boolean restoreState = false;
    StringBuilder formatterBuilder;
    Formatter formatter;

    private boolean fullScreenLaunched;
    // Resolved stream URL that replaces the MEDIA_URL argument once a Vimeo link has been looked up
    private String overrideUrl = "";
    /**
     * Read from the arguments (default 0) on each `loadMedia`. It keys the download-state query
     * and is forwarded to `VideoActivity`.
     */
    private int screenId ;
    private int componentId ;
    private static final String TAG = "l";

    /**
     * Static, so one cookie store is shared by every instance of this fragment.
     * `ACCEPT_ORIGINAL_SERVER` keeps only cookies whose domain matches the server that sent them.
     */
    private static final CookieManager cookieManager = new CookieManager();
    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Layout span taken from the `SPAN` argument. A value of 1 hides both duration labels, and the
     * span is also passed to `bindSurface`.
     */
    private int span;

    /**
     * Only looks up and styles views here. The player itself is built later in `onResume`, because
     * `arguments` and `span` must be read first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "create");
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);
        arguments = getArguments();
        this.container = container;
        shutterView = rootView.findViewById(R.id.shutter);
        rootLayout = (LinearLayout)rootView.findViewById(R.id.root);
        videoFrame =  (AspectRatioFrameLayout)rootView.findViewById(R.id.video_frame);
        videoFrame.setResizeMode( AspectRatioFrameLayout.RESIZE_MODE_FIT);

        surfaceView =  (SurfaceView)rootView.findViewById(R.id.surface_view);
        playButton = (TextView) rootView.findViewById(R.id.playButton);
        // Creates the theme lazily so the `getDefaultFont` calls below never run on a null
        // `themeStyle`.
        if(AppState.getInstance().themeStyle ==null){
            AppState.getInstance().themeStyle=new ThemeStyle();
        }
        playButton.setTypeface(AppState.getInstance().themeStyle.getDefaultFont());
        backgroundView =  (FrameLayout)rootView.findViewById(R.id.backgroundView);
        progressWheel = (ProgressBar) rootView.findViewById(R.id.progress_wheel);
        totalDuration = (TextView) rootView.findViewById(R.id.total_duration);
        seekBar =  (SeekBar) rootView.findViewById(R.id.seekbar);
        startDuration = (TextView)rootView.findViewById(R.id.start_duration);
        cancelButton = (TextView)rootView.findViewById(R.id.cancelImage);
        bufferingView = (FrameLayout)rootView.findViewById(R.id.bufferingView);
        errorDialog = (FrameLayout)rootView.findViewById(R.id.error_dialogue);
        errorMessage = (TextView)rootView.findViewById(R.id.error_msg);
        mediaControllerLayout = (RelativeLayout)rootView.findViewById(R.id.media_controller);
        zoomButton = (TextView)rootView.findViewById(R.id.zoom_video);

        cancelButton.setTypeface(AppState.getInstance().themeStyle.getDefaultFont());
        zoomButton.setTypeface(AppState.getInstance().themeStyle.getDefaultFont());

        // Returning true consumes the whole gesture. `ACTION_DOWN` flips control visibility, while
        // `ACTION_UP` only reports a click for accessibility.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    toggleControls();
                }else if((motionEvent.getAction() == MotionEvent.ACTION_UP)){
                    view.performClick();
                }
                return true;
            }
        });

        // `setThumbTintList` exists only from API 21. Older devices instead get an oval thumb
        // sized by `dimension_15` and filled with the parsed primary toolbar colour.
        if(Build.VERSION.SDK_INT < 21) {
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setSize(getResources().getDimensionPixelOffset(R.dimen.dimension_15), getResources().getDimensionPixelOffset(R.dimen.dimension_15));
            gd.setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
            seekBar.setThumb(gd);
        }
        else {
            // `ColorStateList` uses the first state spec that matches. An enabled, pressed thumb
            // therefore matches `state_enabled` first and takes colour index 0.
            ColorStateList colorStateList = new ColorStateList(
                    thumbTintStates,
                    this.thumbTintColors
            );
            seekBar.setThumbTintList(colorStateList);
        }
        // `SRC_IN` keeps the progress drawable's shape but paints all of it in the fixed colour.
        seekBar.getProgressDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);

        formatterBuilder = new StringBuilder();
        formatter = new Formatter(formatterBuilder, Locale.getDefault());

        // The handler is process-wide, and installing it here makes `HttpURLConnection` in
        // `VimeoUrlTask` use the shared store. The identity check skips the call when it is
        // already set.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        return rootView;
    }


    /**
     * Paired by index with `thumbTintStates`: entry i is the colour used when state spec i is the
     * first match.
     */
    int[] thumbTintColors = {
            0xFFFFFFFF,
            0xFFFFFFFF,
            0xFFCCCCCC,
            0xFFFFFFFF
    };

    /**
     * The empty last spec matches any state, so it acts as the fallback colour.
     */
    int[][] thumbTintStates = {
            new int[] {android.R.attr.state_enabled},
            new int[] {android.R.attr.state_pressed},
            new int[] {-android.R.attr.state_enabled},
            new int[] {}
    };

    /**
     * Replaces the app-wide controller with a fresh one bound to this fragment's views, copying
     * playback state from the old one so playback can resume where it stopped.
     */
    public  void setupMediaController(){
        Log.e(TAG , "set media controller");
        if(AppState.getInstance().mediaController != null){
            Log.e(TAG, "player instance is not null");
            playerPosition = AppState.getInstance().mediaController.getResumePosition();
            wasPlaying = AppState.getInstance().mediaController.isPlaying();
            restoreState = AppState.getInstance().mediaController.isPendingResume();
            Log.e(TAG, "player position: " + playerPosition + "isPlaying:" + wasPlaying);
        }
        // The old controller is dropped without being released here; `releasePlayer` in `onPause`
        // is expected to have freed its player already.
        AppState.getInstance().mediaController = null;
        AppState.getInstance().mediaController = new CommonMediaController(AppState.getInstance().context);
        // The fourth view slot is left null, and the type string `video` distinguishes this
        // binding from other uses of the controller.
        AppState.getInstance().mediaController.bindViews( mediaControllerLayout , bufferingView, seekBar, null , "video");
        AppState.getInstance().mediaController.setHeading("");
        AppState.getInstance().mediaController.setResumePosition(playerPosition);
        AppState.getInstance().mediaController.setPlaying(wasPlaying);
        AppState.getInstance().mediaController.setPendingResume(restoreState);
        AppState.getInstance().mediaController.bindSurface(span , backgroundView, errorDialog,surfaceView,shutterView, videoFrame, zoomButton, cancelButton );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads `SPAN` here rather than in `onCreateView`, so `setupMediaController` (run later
        // from `onResume`) sees the value.
        span = arguments.getInt("SPAN");
        if(span == 1){
            totalDuration.setVisibility(View.GONE);
            // Stores the span on the hidden labels, likely so other code reading the tag knows why
            // they are gone.
            totalDuration.setTag(span);
            startDuration.setVisibility(View.GONE);
            startDuration.setTag(span);
        }
        // Order matters: `closeVideo` calls `releasePlayer` on the controller, so the controller
        // may only be cleared after it returns.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppState.getInstance().appPreferences.resetVideoState();
                closeVideo();
                AppState.getInstance().mediaController = null;
            }
        });

        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 fullScreenLaunched  = false;
                // A resolved `overrideUrl` wins over the raw argument, so a `vimeo.com` page link
                // is never sent on when its stream URL is known.
                String link = getArguments().getString("MEDIA_URL");
                Intent goToVideo = new Intent(getActivity(), VideoActivity.class);
                String url = (!overrideUrl.isEmpty())?overrideUrl:link;
                goToVideo.putExtra("MEDIA_URL" , url);
                long pos = 0;
                // Any failure, such as no controller or no player yet, leaves the start position
                // at 0.
                try {
                    pos = AppState.getInstance().mediaController.getPlayer().getCurrentPosition();
                }catch (Exception e){}
                goToVideo.putExtra("POSITION", pos);
                goToVideo.putExtra("SCREEN_ID", screenId);
                goToVideo.putExtra("COMPONENT_ID", componentId);
                // On API 21 and above, each pair ties a view to a transition name so the views
                // animate into the new activity.
                if (android.os.Build.VERSION.SDK_INT >= 21) {

                    Pair<View, String> p1 = Pair.create((View) surfaceView, "surfaceView_transition");
                    Pair<View, String> p2 = Pair.create(shutterView, "shutterView_transition");
                    Pair<View, String> p3= Pair.create((View) playButton, "playVideoButton_transition");
                    Pair<View, String> p4 = Pair.create((View) seekBar, "seekBar_transition");
                    Pair<View, String> p5 = Pair.create((View) progressWheel, "progressBar_transition");
                    Pair<View, String> p6 = Pair.create((View) errorMessage, "errorMessage_transition");
                    Pair<View, String> p7 = Pair.create((View) zoomButton, "cancelButton_transition");

                    ActivityOptions options = ActivityOptions.
                            makeSceneTransitionAnimation(getActivity(),p1,p2,p3,p4,p5,p6,p7);

                    startActivity(goToVideo, options.toBundle());
                }else{
                    startActivity(goToVideo);
                }
            }
        });

    }

    /**
     * The player is released before the fragment is removed. If the commit throws, for example
     * after state has been saved, the exception is logged and videoPlayerFragment stays set.
     */
    public  void closeVideo(){
        Log.e(TAG, "kil video  exo player null");
        // Needs a non-null controller.
        AppState.getInstance().mediaController.releasePlayer();
        try {
            AppState.getInstance().mainActivity.getFragmentManager().beginTransaction().remove(this).commit();
            AppState.getInstance().videoPlayerFragment = null;
            Log.d("Yo" , "Yo");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onStart() {
        Log.e(TAG, "start");
        super.onStart();

    }


    /**
     * Playback is rebuilt on every resume because `onPause` always releases it.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "resume");
        super.onResume();
        loadMedia() ;
    }

    /**
     * Picks a source and starts playback on the shared controller. A missing download-state row
     * leaves the player uninitialised, and an empty link shows the error dialog instead.
     */
    private void loadMedia(){
        Cursor cursor = null;
        Bundle arguments = getArguments();
        boolean isMediaDownloaded;
        // After a `vimeo.com` lookup succeeds, `overrideUrl` is non-empty, so the second pass uses
        // the resolved stream URL.
        String link = (overrideUrl.isEmpty())?arguments.getString("MEDIA_URL"):overrideUrl;
        screenId = arguments.getInt("SCREEN_ID", 0);
        componentId = arguments.getInt("COMPONENT_ID", 0);

        // Must precede `setScreenId`/`setComponentId`, because it replaces the controller those
        // calls configure.
        setupMediaController();
        AppState.getInstance().mediaController.setScreenId(screenId);
        AppState.getInstance().mediaController.setComponentId(componentId);
        if(!link.isEmpty() && !link.contains("vimeo.com")){
            try {
                // Example: `componentId` 7 and `screenId` 3 become selection args `{"7","3"}`.
                // Only the first matching row is read.
                cursor = getActivity().getContentResolver().query(Contract.Component.contentUri,
                        new String[]{"is_media_downloaded"}, "component_id = ? AND screen_id = ?",
                        new String[]{componentId + "", screenId + ""}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Only a stored value of 1 counts as downloaded; any other integer makes the
                    // controller treat the URI as not downloaded.
                    isMediaDownloaded = (cursor.getInt(0) == 1) ? true : false;
                    AppState.getInstance().mediaController.setMediaUri(Uri.parse(link), isMediaDownloaded);
                    Log.e(TAG, "initialize");
                    AppState.getInstance().mediaController.initPlayer();
                }

            }catch (NullPointerException ne){

            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }else if(link.contains("vimeo.com")){
            // Resolution runs off the UI thread; `handleResponse` later re-enters `loadMedia` on
            // the UI thread.
            new VimeoUrlTask().execute(new String[]{link});
        }else if(link.isEmpty()){
            errorDialog.setVisibility(View.VISIBLE);
            errorMessage.setText("There is no link to play");
            playbackIndex = -1;
        }

    }
    /**
     * Form-encodes key/value pairs in list order using UTF-8. Example: `[("video","a
     * b"),("x","1&2")]` gives `video=a+b&x=1%262`. An empty list gives an empty string.
     */
    private String buildQueryString(List<Pair> data) throws UnsupportedEncodingException
    {
        StringBuilder queryString = new StringBuilder();
        boolean firstParameter = true;
        for(Pair<String,Object> keyValue : data){
            if(!firstParameter){
                queryString.append("&");
            }else{
                firstParameter = false;
            }
            queryString.append(URLEncoder.encode(keyValue.first.toString(), "UTF-8"))
                    .append("=").append(URLEncoder.encode(keyValue.second.toString(), "UTF-8"));
        }
        return queryString.toString();
    }

    // Resolves a Vimeo page link to a playable stream URL through the catalogue service
    private class VimeoUrlTask extends AsyncTask {

        /**
         * Runs on a background thread; the single parameter is the page link.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchVideoUrl((String[])params);
        }

        /**
         * Runs on the UI thread, so `handleResponse` may touch views and restart loading.
         */
        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String)o);
        }
        /**
         * POSTs `video=<link>` as a form body to `vimeo.php/video` under the API base URL and
         * returns the raw response text. Any exception, including connection or read failures,
         * yields an empty string.
         */
        protected String fetchVideoUrl(String... uri) {
            HttpURLConnection connection = null;
            try {
                String url = uri[0];
                connection = (HttpURLConnection) new URL(ApiUrls.getBaseUrl() + "vimeo.php/video").openConnection();
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                List<Pair> postData = new ArrayList<>(1);
                postData.add(new Pair<String, Object>("video", url));

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(buildQueryString(postData));
                wr.flush();
                wr.close();
                // Sends the request and reads the status. For an HTTP error status,
                // `getInputStream` throws and the method returns an empty string.
                connection.getResponseCode();
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    // Line breaks are replaced by `\r`; the JSON parser treats this as whitespace.
                    response.append('\r');
                }

                rd.close();
                line = response.toString().isEmpty()?"":response.toString();
                return  line;
            } catch (Exception e) {
                return "";
            } finally {

                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Accepts a body like `{"response":{"result":"success","url":"..."}}`. It stores the `url`
         * and reloads; an empty body, the literal `error`, a missing `response` object or any
         * other result shows "Url is not found".
         */
        protected void handleResponse(String serverResponse) {
            super.onPostExecute(serverResponse);
            try {
                if(!serverResponse.isEmpty() && !serverResponse.equals("error")) {
                    JSONObject responseJson = new JSONObject(serverResponse);
                    JSONObject reponseObj = responseJson.optJSONObject("response");
                    if(reponseObj != null){
                        if(reponseObj.optString("result").equals("success")) {
                            overrideUrl = reponseObj.optString("url");
                            loadMedia();
                        }else{
                            errorDialog.setVisibility(View.VISIBLE);
                            errorMessage.setText("Url is not found");
                            playbackIndex = -1;
                        }
                    }
                    else{
                        errorDialog.setVisibility(View.VISIBLE);
                        errorMessage.setText("Url is not found");
                        playbackIndex = -1;
                    }
                }
                else{
                    errorDialog.setVisibility(View.VISIBLE);
                    errorMessage.setText("Url is not found");
                    playbackIndex = -1;
                }
            } catch (Exception e) {

            }
        }
    }


    @Override
    public void onPause() {
        Log.e(TAG, "pause");
        // Releasing on pause pairs with `loadMedia` in `onResume`. The controller object survives
        // so its resume position can be copied on the next resume.
        super.onPause(); //exo player release
            releasePlayer();


    }

    /**
     * Set to -1 on every error path in this class.
     */
    int playbackIndex = -1;
    /**
     * Releases only when both the controller and its player exist. The shutter is shown either
     * way.
     */
    private void releasePlayer(){
        if(AppState.getInstance().mediaController!=null && AppState.getInstance().mediaController.getPlayer()!=null) {
            Log.e(TAG, "hidden ,  release player");
            AppState.getInstance().mediaController.releasePlayer();

        }
        shutterView.setVisibility(View.VISIBLE);
    }

    /**
     * Relies on the shared controller being non-null; `loadMedia` creates it on each resume and
     * the cancel button clears it.
     */
    private void toggleControls(){
        if(AppState.getInstance().mediaController.isControlsVisible()){
            AppState.getInstance().mediaController.hideControls();
        }else{
            AppState.getInstance().mediaController.showControls();
        }
    }

    /**
     * Takes effect only when no earlier controller exists at the next `setupMediaController`,
     * since otherwise that controller's resume position replaces it.
     */
    public void setPlayerPosition(long pos){
        playerPosition = pos;
    }



}
