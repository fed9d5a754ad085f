/*
 * A FrameLayout that shows one audio component and starts its playback. When attached, it walks up
 * parentDepth ancestors to find the ComponentData tag, reads the audio URL (under the key
 * audioKey), the heading and the image from that component's JSON, and wires up its child views.
 * For .mp3 URLs it reconciles the component's row in the content provider and queues a download
 * through the shared MediaDownloader. Playback goes through the single CommonMediaController held
 * in AppState: setMediaController replaces that controller, and bind reattaches these controls
 * when the controller already belongs to this screen and component. SoundCloud page links are
 * first resolved to a stream URL on a background task.
 */
package com.dortevel.master.media;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FWAudio extends FrameLayout {
    private static final String TAG = FWAudio.class.getSimpleName();

    public String attrText = null;
    /**
     * Number of getParent() steps from this view to the ancestor whose tag holds the
     * ComponentData; 0 means the tag is read from this view itself.
     */
    public int parentDepth = 0;

    private Uri audioUri;
    /**
     * Key in the component JSON whose object carries the "audio_url" field; set from XML attribute
     * index 4.
     */
    public String audioKey = null;
    private TextView downloadIcon;
    View rootView;
    private RelativeLayout mediaControllerLayout;
    FrameLayout bufferingView;
    ProgressBar progressBar;
    private TextView playButton, durationText;
    private View container;
    /**
     * Becomes true once setMediaController has built a controller from this view.
     */
    boolean controllerSet = false;
    ComponentData item;
    String heading;
    /**
     * audioUrl starts empty so the isEmpty checks in the click handlers still work when the JSON
     * lookup fails; after bind it may hold the downloaded file's local_url instead of the remote
     * URL.
     */
    String audioUrl = "", imageUrl = "";

    /**
     * Without attributes, readAttributes is not called, so parentDepth stays 0 and audioKey stays
     * null.
     */
    public FWAudio(Context context) {
        super(context);
    }

    public FWAudio(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FWAudio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding on attach means the parent chain exists for the getParent walk; it runs again on
        // every reattach and replaces the listeners and view references each time.
        bind();


    }

    public void bind() {
        // Heading and download icon are looked up in the tagged container, while the playback
        // controls are looked up inside this view.
        container = this;

        // walk up to the view that carries the component tag
        for(int i = 0; i < parentDepth; i++)
            container = (View)container.getParent();

        // Lookup failures are swallowed, so audioUrl keeps its previous value (initially "") and
        // heading may stay null.
        try {
            item = (ComponentData)container.getTag();
            if (item != null) {
                audioUrl = (item.componentJsonObject.optJSONObject(audioKey).optString("audio_url")).trim();
                heading = item.componentJsonObject.optJSONObject("heading").optString("text");
            }
        } catch (Exception e) {
        }
        TextView name = (TextView) container.findViewById(R.id.heading);
        rootView = findViewById(R.id.rootView);
        downloadIcon = (TextView) container.findViewById(R.id.downloadIcon);

        progressBar = (ProgressBar) findViewById(R.id.seekbar);
        bufferingView = (FrameLayout) findViewById(R.id.bufferingView);
        playButton = (TextView) findViewById(R.id.playButton);
        mediaControllerLayout = (RelativeLayout) findViewById(R.id.media_controller);
        durationText = (TextView) findViewById(R.id.total_duration);
        playButton.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        downloadIcon.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        name.setText(heading);
        // The download click hands the MediaItem stored in this view's tag to the shared
        // downloader, with this view as the one to update. Without a network it only shows a
        // toast.
        downloadIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(AppState.getInstance().mainActivity)) {
                    AppState.getInstance().mediaDownloader.setViews(null, (MediaItem) getTag(), FWAudio.this);
                    AppState.getInstance().mediaDownloader.refreshCurrent();
                } else {
                    Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getResources().getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Missing or malformed image data leaves imageUrl unchanged, initially "".
        try {
            JSONObject jsonObject = item.componentJsonObject;
            if (jsonObject != null) {
                JSONObject image = jsonObject.optJSONObject("image");
                imageUrl = image.optString("image_url");
            }
        } catch (Exception e) {
        }
        // Only .mp3 URLs go through the database and download path; any other URL, such as a
        // SoundCloud page link, skips it entirely.
        if (AppUtils.getFileExtension(audioUrl).equalsIgnoreCase("mp3")) {
            downloadIcon.setVisibility(View.VISIBLE);
            boolean audioDownloaded = false;
            Cursor cursor = null;
            try {
                // Columns are read by position below (0 media_url through 5 image_url), so this
                // projection order must stay in step with those getString and getInt calls.
                cursor = AppState.getInstance().mainActivity.getContentResolver().query(Contract.Component.contentUri,
                        new String[]{"media_url", "is_media_downloaded", "audio_duration", "local_url", "media_name", "image_url"},
                        "screen_id = ? AND component_id = ?",
                        new String[]{"" + item.component.screenId, "" + item.component.componentId},
                        null);
                // If no row exists for this screen and component, nothing is updated,
                // audioDownloaded stays false, and the media is still queued below.
                if (cursor != null && cursor.moveToFirst()) {
                    String mediaUrl = cursor.getString(0);
                    audioDownloaded = cursor.getInt(1) == 1;
                    String audioDuration = cursor.getString(2);
                    String mediaName = cursor.getString(4);
                    String storedImageUrl = cursor.getString(5);
                    Log.e(TAG, mediaUrl + "   " + audioDownloaded + "  ");
                    // The stored URL matches the current one, so the download state is kept and
                    // only the name and image are brought up to date.
                    if (mediaUrl != null && mediaUrl.equalsIgnoreCase(audioUrl)) {
                        if (!mediaName.equalsIgnoreCase(heading)) {
                            ContentValues values = new ContentValues();
                            values.put("media_name", heading);
                            AppState.getInstance().mainActivity.getContentResolver().update(Contract.Component.contentUri, values, "component_id = ? AND screen_id = ?",
                                    new String[]{"" + item.component.componentId,
                                            "" + item.component.screenId});
                        }
                        // A changed image URL is written back and a cache request is sent for this
                        // component, creating the shared downloader first if needed.
                        if (!storedImageUrl.equalsIgnoreCase(imageUrl)) {
                            ContentValues values = new ContentValues();
                            values.put("image_url", imageUrl);
                            AppState.getInstance().mainActivity.getContentResolver().update(Contract.Component.contentUri, values, "component_id = ? AND screen_id = ?",
                                    new String[]{"" + item.component.componentId,
                                            "" + item.component.screenId});
                            if (AppState.getInstance().mediaDownloader == null)
                                AppState.getInstance().mediaDownloader = new MediaDownloader();
                            AppState.getInstance().mediaDownloader.cacheMedia(item.component.screenId, item.component.componentId, storedImageUrl);
                        }
                        Log.e(TAG, "audio duration: " + audioDuration);
                        // A stored duration of "0" is treated as unknown, so the text view keeps
                        // its current text.
                        if (!audioDuration.equalsIgnoreCase("0")) {
                            durationText.setText(audioDuration);
                            Log.e(TAG, "text set: " + audioDuration);
                        }
                        // A finished download switches audioUrl to the local file path, so
                        // playback uses the downloaded copy.
                        if (audioDownloaded) {
                            audioUrl = cursor.getString(3);
                            Log.e(TAG, mediaUrl + "   " + audioDownloaded + "  " + audioUrl);
                        }
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("media_type", "audio");
                        values.put("media_url", audioUrl);
                        values.put("local_url", audioUrl);
                        values.put("media_name", heading);
                        values.put("image_url", imageUrl);
                        values.put("audio_duration", "--:--");
                        values.put("is_media_downloaded", 0);
                        AppState.getInstance().mainActivity.getContentResolver().update(Contract.Component.contentUri, values, "component_id = ? AND screen_id = ?",
                                new String[]{"" + item.component.componentId,
                                        "" + item.component.screenId});
                        audioDownloaded = false;
                    }
                }

                // Anything not yet downloaded is queued. For example, a row whose URL differs from
                // the JSON value takes the reset branch above and then lands here.
                if (!audioDownloaded) {
                    if (AppState.getInstance().mediaDownloader == null)
                        AppState.getInstance().mediaDownloader = new MediaDownloader();
                    AppState.getInstance().mediaDownloader.addMedia(audioUrl, null, "audio", item, imageUrl, this);
                } else {
                    // A local copy exists, so the download icon is hidden and audioUrl points at
                    // the local_url column.
                    downloadIcon.setVisibility(GONE);
                    audioUrl = cursor.getString(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        // The buffering circle, play button and progress bar all take the primary toolbar color
        // from preferences.
        bufferingView.setBackground(AppUtils.createCircleDrawable(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor())));
        playButton.setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        progressBar.getProgressDrawable().setColorFilter(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()), PorterDuff.Mode.SRC_IN);
        progressBar.setFocusable(false);
        progressBar.setPadding(0, 0, 0, 0);

        // SoundCloud links leave audioUri null until ResolveStreamTask supplies a stream URL; the
        // whole-view click tests for that null.
        if (!audioUrl.contains("soundcloud.com")) {
            audioUri = Uri.parse(audioUrl);
        }


        // The shared controller already plays this screen's component, for example after the view
        // was detached and attached again. The cover is hidden, buffering is shown to match the
        // player state, and the controls are rebound to this view.
        if (AppState.getInstance().mediaController != null && AppState.getInstance().mediaController.getScreenId() == AppState.getInstance().screenController.currentScreen.screenId
                && AppState.getInstance().mediaController.getComponentId() == item.component.componentId) {
            rootView.setVisibility(GONE);
            if (AppState.getInstance().mediaController.getPlayer() != null) {
                // playback state 2 means the player is buffering
                if (AppState.getInstance().mediaController.getPlayer().getPlaybackState() == 2) {
                    bufferingView.setVisibility(View.VISIBLE);
                } else {
                    bufferingView.setVisibility(View.GONE);
                }
            }
            Log.e(TAG, "play audio its already playing");
            AppState.getInstance().mediaController.bindViews(mediaControllerLayout, bufferingView, progressBar, null, "audio");
            AppState.getInstance().mediaController.setCoverView(rootView);
            AppState.getInstance().mediaController.updatePlayButton();
        }

        // Tapping the cover plays inline with bound controls. SoundCloud links are resolved first,
        // and an empty URL puts the cover back and shows a toast.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(View.GONE);
                if (!audioUrl.isEmpty()) {
                    Log.e(TAG, " rootView clicked !!!!");
                    if (audioUrl.contains("soundcloud.com")) {
                        new ResolveStreamTask().execute(audioUrl);
                        bufferingView.setVisibility(VISIBLE);
                    } else {
                        setMediaController(true);
                    }

                } else {
                    Toast.makeText(getContext(), "Can't play as url is empty", Toast.LENGTH_SHORT).show();
                    rootView.setVisibility(VISIBLE);
                }
            }
        });

        // A tap on the whole view opens AudioActivity, but only when none is running. No
        // controller or no player gives a new unbound controller. A player for another component
        // is replaced and bound. A player for this same component is kept as it is.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!audioUrl.isEmpty() && AudioActivity.getInstance() == null) {
                    // Resolution is needed only for a SoundCloud page link that isn't a direct
                    // .mp3 and hasn't been resolved yet; once audioUri is set, later taps go
                    // straight to the player.
                    if (audioUrl.contains("soundcloud.com") && !audioUrl.contains(".mp3") && audioUri == null) {
                        new ResolveStreamTask().execute(audioUrl);
                        bufferingView.setVisibility(VISIBLE);
                        rootView.setVisibility(View.GONE);
                    } else {
                        if (AppState.getInstance().mediaController == null || (AppState.getInstance().mediaController != null && AppState.getInstance().mediaController.getPlayer() == null)) {
                                setMediaController(false);
                        } else {
                            if (AppState.getInstance().mediaController.getPlayer() != null) {
                                if (!(AppState.getInstance().mediaController.getScreenId() == item.component.screenId && AppState.getInstance().mediaController.getComponentId() == item.component.componentId)) {
                                        setMediaController(true);
                                }
                            }
                        }
                        // The heading is set again even when the existing controller is kept, so
                        // the full-screen player shows this component's title.
                        AppState.getInstance().mediaController.setHeading(heading);
                        Intent intent = new Intent(AppState.getInstance().mainActivity, AudioActivity.class);
                        AppState.getInstance().mainActivity.startActivity(intent);
                    }

                }
            }
        });
    }

    /**
     * Only audioUri is replaced; audioUrl, which the click handlers test, is left unchanged.
     */
    public void setAudioUrl(String url) {
        audioUri = Uri.parse(url);
        Log.e(TAG, "after update " + audioUri.toString());
    }

    /**
     * Releases any current player, closing the video fragment if the controller held video, then
     * builds a fresh controller tied to the current screen and this component. With bind true,
     * this view's controls are attached and the player is initialized; with false the controller
     * is only configured.
     */
    private void setMediaController(boolean bind) {
        if (AppState.getInstance().mediaController != null) {
            if (AppState.getInstance().mediaController.getMediaType().equalsIgnoreCase("video") && AppState.getInstance().videoPlayerFragment != null) {
                AppState.getInstance().videoPlayerFragment.closeVideo();
            }
            if (AppState.getInstance().mediaController.getPlayer() != null) {
                AppState.getInstance().mediaController.release();
            }
        }
        AppState.getInstance().mediaController = null;
        AppState.getInstance().mediaController = new CommonMediaController(AppState.getInstance().context);
        if (audioUri.toString().contains("soundcloud") && !audioUri.toString().contains(".mp3")) {
            AppState.getInstance().mediaController.setSoundcloudUrl(imageUrl);
        }
        AppState.getInstance().mediaController.setScreenId(AppState.getInstance().screenController.currentScreen.screenId);
        AppState.getInstance().mediaController.setComponentId(item.component.componentId);
        Cursor mediaCursor = null;
        boolean hasLocalUri = false;
        try {
            // A downloaded copy in the database overrides audioUri, and hasLocalUri tells the
            // controller the URI is local. Query errors are ignored and the URI as set before is
            // used.
            mediaCursor = getContext().getContentResolver().query(Contract.Component.contentUri, new String[]{"local_url"},
                    "component_id = ? AND screen_id = ? AND is_media_downloaded = ?",
                    new String[]{"" + item.component.componentId, "" + item.component.screenId, "" + 1}, null);
            if (mediaCursor != null && mediaCursor.moveToFirst()) {
                audioUri = Uri.parse(mediaCursor.getString(0));
                hasLocalUri = true;
            }
        } catch (Exception e) {
        } finally {
            if (mediaCursor != null)
                mediaCursor.close();
        }
        // Initialization can't stop the steps that follow: this flag is set even when no local row
        // was found.
        controllerSet = true;
        Log.e(TAG, audioUri.toString() + "set media controller");
        AppState.getInstance().mediaController.setMediaUri(audioUri, hasLocalUri);
        AppState.getInstance().mediaController.setCoverView(rootView);
        AppState.getInstance().mediaController.setHeading(heading);
        AppState.getInstance().mediaController.setArtworkUrl(imageUrl);
        if (bind) {
            // Buffering is shown before the player starts; after that, the controller receives
            // bufferingView through bindViews.
            if (bufferingView.getVisibility() == GONE)
                bufferingView.setVisibility(VISIBLE);
            AppState.getInstance().mediaController.bindViews(mediaControllerLayout, bufferingView, progressBar, null, "audio");
            AppState.getInstance().mediaController.initPlayer();
        }
    }

    /**
     * A finished download hides the icon. Otherwise the icon is dimmed to half opacity and stops
     * taking clicks.
     */
    public void setDownloadIcon(boolean isDownloaded) {
        if (isDownloaded) {
            downloadIcon.setVisibility(View.GONE);
        } else {
            downloadIcon.setAlpha(0.5f);
            downloadIcon.setClickable(false);
        }
    }

    /**
     * Resolves a SoundCloud page URL into a stream URL. The result is "error" on an I/O failure,
     * null on a malformed URL, "" when the JSON can't be parsed or has no id, and the stream URL
     * otherwise.
     */
    private class ResolveStreamTask extends AsyncTask<String, int[], String> {

        @Override
        protected String doInBackground(String... strings) {
            String streamUrl;
            HttpURLConnection httpURLConnection = null;
            try {

                String url = strings[0];
                // The page URL is URL-encoded because it is sent as a query parameter of the
                // resolve endpoint.
                httpURLConnection = (HttpURLConnection)
                        new URL("https://api.soundcloud.com/resolve.json?url=" + URLEncoder.encode(url, "UTF-8") + "&client_id=YOUR_SOUNDCLOUD_CLIENT_ID").openConnection();
                httpURLConnection.getInputStream();
                InputStream in = httpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer buffer = new StringBuffer();

                String line = "";
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with '\r', which the JSON parser treats as whitespace, so
                    // the body parses as one document.
                    buffer.append(line).append('\r');
                }
                reader.close();

                //Parsing string to get a stream url
                if (buffer.toString() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(buffer.toString());
                        // getString throws JSONException when "id" is absent, and that case yields
                        // an empty stream URL.
                        String id = jsonObject.getString("id");
                        streamUrl = "https://api.soundcloud.com/tracks/" + id + "/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        streamUrl = "";
                    }
                } else {
                    streamUrl = "";
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                return "error";
            } finally {
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
            return streamUrl;
        }

        @Override
        protected void onPostExecute(String streamUrl) {
            super.onPostExecute(streamUrl);
            // On an I/O failure the buffering indicator is hidden and the cover and play button
            // are shown again, so the user can retry.
            if (streamUrl.equalsIgnoreCase("error")) {
                Toast.makeText(AppState.getInstance().mainActivity, "Cant Play track", Toast.LENGTH_SHORT).show();
                bufferingView.setVisibility(GONE);
                playButton.setVisibility(VISIBLE);
                playButton.setText("\uEAB9");
                rootView.setVisibility(VISIBLE);

            } else if (streamUrl != null && !streamUrl.isEmpty()) {
                // Only audioUri takes the stream URL; audioUrl keeps the page link. Later
                // whole-view taps see audioUri as non-null and skip resolving again.
                audioUri = Uri.parse(streamUrl);
                if (!audioUrl.isEmpty()) {
                    setMediaController(true);
                } else {
                    Toast.makeText(getContext(), "Can't play as url is empty", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reads the TextViewPlus styleable at index 0 (attrText), 4 (audioKey) and 6 (parentDepth,
     * default 0). Errors are swallowed so defaults remain, and the TypedArray is recycled
     * afterward.
     */
    public void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppAttrs.Styleable.TextViewPlus);

        try {
            attrText = a.getString(0);
            parentDepth = a.getInt(6, 0);
            audioKey = a.getString(4);
        } catch (Exception e) {
        }

        a.recycle();
    }
}
