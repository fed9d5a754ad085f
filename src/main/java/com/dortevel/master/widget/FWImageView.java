/*
 * Shows one remote image inside a component card and, when the card's data says so, turns it into
 * a video tile. On each attach, getMyJson climbs parentLevels ancestors to the view whose tag
 * holds ComponentData, reads the nested JSON object under jsonKey, builds a Fresco hierarchy with
 * rounded corners, sets the aspect ratio and starts the image load through loadImage with a
 * retrying listener. It then wires the click action, which can also take over the ancestor card's
 * click. For video data, setupVideo adds an overlay layer, checks the content provider for a
 * downloaded copy, queues a download through the shared MediaDownloader and routes taps to an
 * activity or to a VideoPlayerFragment kept in AppState. readAttributes must run in the
 * constructor before attach so that parentLevels, jsonKey and the corner flags are already set.
 */
package com.dortevel.master.widget;

import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.drawable.DrawableUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.activity.YoutubeVideoActivity;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;
import com.dortevel.master.media.CommonMediaController;
import com.dortevel.master.media.MediaDownloader;
import com.dortevel.master.media.MediaItem;
import com.dortevel.master.media.VideoPlayerFragment;
import com.dortevel.master.video360.player.Video360PlayerActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;

public class FWImageView extends SimpleDraweeView implements FWConstants {

    /**
     * Assigned only in setupVideo for mp4 videos whose video_type is not 2, so setDownloadIcon
     * must not be called before that path has run.
     */
    ImageView downloadIcon = null;
    /**
     * Set to 2 by setupVideo on the mp4 path, whether or not the file is already downloaded; the
     * video click handler takes 2 as the signal to play in the embedded fragment.
     */
    private int localMediaState;
    //Configurations for components
    public String typefaceName = null;
    /**
     * Number of getParent steps from this view to the view whose tag holds the ComponentData; 0
     * means this view's own tag is used. It is read from attribute index 6.
     */
    public int parentLevels = 0;
    /**
     * Key of the nested object inside componentJsonObject that holds this image's data; it is also
     * passed on to the share helper's click handling.
     */
    public String jsonKey = null;


    //Global instances
    public ComponentData componentInfo;
    LinearLayout fragmentContainer;
    View targetView;
    /**
     * Read from video_type; the value 2 sends an mp4 to the 360 player activity and keeps it out
     * of the download path.
     */
    Integer videoType;

    public final String mediaTypeKey = "media_type";
    public final String videoTypeValue = "video";
    private final String audioTypeValue = "audio";
    public final String videoUrlKey = "video_url";
    public boolean hasLoaded = false;

    String imageUrl;
    String actionData;
    /**
     * These four fields first hold the raw per-corner attribute values, and setCornerRadii then
     * replaces them with pixel radii: a positive attribute marks a corner to be rounded, and zero
     * leaves it square.
     */
    int bottomLeftRadius = 0;
    int bottomRightRadius = 0;
    int topLeftRadius = 0;
    int topRightRadius = 0;
    /**
     * An empty value means this view has no video; detaching and the video click handler both test
     * for that. setupVideo may swap the remote URL for a local file path.
     */
    String videoUrl = "";
    String videoName = "";
    Uri imageUri = null;
    final String imageUrlKey = "image_url";

    /**
     * Kept so the retry path can pass the same listener back into loadImage, which keeps its retry
     * count.
     */
    ControllerListener controllerListener;
    ImageRequest imageRequest;

    /**
     * Skips readAttributes, so parentLevels stays 0 and jsonKey stays null.
     */
    public FWImageView(Context context) {
        super(context);
    }

    /**
     * Attributes are read here, before the view is attached, because getMyJson relies on them.
     */
    public FWImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FWImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public FWImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    /**
     * The binding runs on every attach because the ComponentData lives on an ancestor's tag, which
     * is only reachable once the view sits in the hierarchy.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getMyJson();
    }
    /**
     * Only a view that set up a video tries to close the shared player; stopVideoFragment then
     * checks that the player belongs to this component.
     */
    @Override
    protected void onDetachedFromWindow() {
        if(!videoUrl.isEmpty())
            stopVideoFragment();
        super.onDetachedFromWindow();
    }

    boolean isDefault = true;
    /**
     * Binds this view to its component data. Any exception, including a tag of the wrong type or a
     * missing parent, is caught at the end, and the view is then left partly set up.
     */
    public void getMyJson(){
        // Walks up the tree, e.g. with parentLevels 2 the grandparent's tag is used.
        targetView = this;
        for(int i = 0; i< parentLevels; i++){
            targetView = (View)targetView.getParent();
        }
        try{
            componentInfo = (ComponentData)(targetView.getTag());
            if(componentInfo != null){
                JSONObject data = componentInfo.componentJsonObject.optJSONObject(jsonKey);
                // Must run before the RoundingParams are built, because it converts the corner
                // flags into pixel radii.
                setCornerRadii(componentInfo.componentJsonObject);

                RoundingParams roundingParams = new RoundingParams()
                        .setCornersRadii(topLeftRadius, topRightRadius,
                                bottomRightRadius, bottomLeftRadius);

                GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
                // Component type 20 gets a fit-center image with only a placeholder. Every other
                // type gets a center-crop placeholder, a failure image and the ProgressDrawable
                // ring.
                GenericDraweeHierarchy hierarchy = componentInfo.component.componentType != 20 ? builder
                            .setPlaceholderImage(ContextCompat.getDrawable(getContext(), R.drawable.placeholder), ScalingUtils.ScaleType.CENTER_CROP)
                            .setRoundingParams(roundingParams)
                            .setFadeDuration(500)
                            .setFailureImage(ContextCompat.getDrawable(getContext(), R.drawable.error_image), ScalingUtils.ScaleType.CENTER_CROP)
                            .setProgressBarImage(new ProgressDrawable())
                            .build() : builder
                            .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                            .setRoundingParams(roundingParams)
                            .setFadeDuration(500)
                            .setPlaceholderImage(ContextCompat.getDrawable(getContext(), R.drawable.placeholder), ScalingUtils.ScaleType.CENTER_CROP)
                            .build();
                setHierarchy(hierarchy);
                // Without data both stay -1, which gives a ratio of 1.
                float height = -1, width =-1;

                // A missing or non-numeric size falls back to 50, because optString returns an
                // empty string and parseFloat then throws. For example, width "300" with height
                // "150" gives a ratio of 2.0, and both missing gives 50/50 = 1.
                if (data!=null){
                    try {
                        height = Float.parseFloat(data.optString("height"));
                    } catch (NumberFormatException ex) {
                        height = 50;
                    }
                    try {
                        width = Float.parseFloat(data.optString("width"));
                    } catch (NumberFormatException ex) {
                        width = 50;
                    }
                } else {
                    width = -1;
                    height = -1;
                }
                // The ignoreAspectRatio flag comes from attribute index 8 and leaves the view's
                // own sizing untouched.
                if(!ignoreAspectRatio)
                    setAspectRatio(width/height);
                try{
                    imageUrl = data.optString(imageUrlKey);

                    if (!imageUrl.isEmpty()) {

                        // Encodes spaces so Uri.parse gets a usable path, e.g. "a b.jpg" becomes
                        // "a%20b.jpg".
                        if(imageUrl.contains(" "))
                            imageUrl = imageUrl.replace(" ", "%20");

                        imageUri = Uri.parse(imageUrl);
                        // A final copy, so the anonymous listener can still reach the URI when it
                        // retries.
                        final Uri uri = imageUri;
                        controllerListener = new BaseControllerListener<ImageInfo>() {
                            // Checked before it is incremented, so the values 0 to 3 each pass and
                            // the image is retried at most four times, and only while the network
                            // is connected.
                            int retryCount = 0;

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                // Evict the failed image from the caches before retrying
                                Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(uri.toString()));
                                Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(uri.toString()));
                                if (AppUtils.isNetworkConnected(getContext())) {
                                    if (retryCount <= 3) {
                                        retryCount++;
                                        // Passes this same listener so its retryCount carries over
                                        // between attempts.
                                        loadImage(this, uri);
                                    }
                                }
                            }

                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                if (imageInfo == null) {
                                    return;
                                }
                                imageInfo.getQualityInfo();
                            }

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo image) {

                            }
                        };

                        loadImage(controllerListener, imageUri);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                // An action type of 0 or less, combined with the fallback check below, decides
                // whether any click action is attached.
                int actionType = data.optInt("action_type_id");

                actionData = data.optString("action_data");
                // Types 58 and 14 with no link and no action type fall back to action 11, using
                // the image url as its data, unless a listener is already set (the gallery
                // screens' list zoom).
                if (componentInfo.component.linkTO < 1 && (actionType < 1 ) && (componentInfo.component.componentType == 58 || componentInfo.component.componentType == 14) && getExistingClickListener(this) == null) {
                    actionType = 11;
                    actionData = imageUrl;
                }

                final String actionMessage = data.optString("action_message");


                // With a nonzero action and non-empty data, this view cooperates with the ancestor
                // card's click listener. The first image to claim it swaps the card's listener for
                // one that forwards to this view's performClick and records its actionData. A
                // later image with different actionData clears the card's listener instead.
                if(actionType != 0){
                    if(actionData != null && !actionData.isEmpty()){
                        if(targetView != null){
                            try {
                                View.OnClickListener oldListener = getExistingClickListener(targetView);
                                if (oldListener != null) {
                                    if(componentInfo.childClickEnabled){
                                        if(!actionData.equals(componentInfo.actionData)){
                                            targetView.setOnClickListener(null);
                                        }
                                    } else{
                                        componentInfo.childClickEnabled = true;
                                        componentInfo.actionData = actionData;
                                        targetView.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                performClick();
                                            }
                                        });
                                    }
                                }
                            } catch(Exception e){
                            }
                        }
                    }
                    // Captured for the anonymous listener. actionData is a field, so the listener
                    // reads its value at click time.
                    final int finalActionType = actionType;
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppState.getInstance().shareHelper.handleClick(FWImageView.this, finalActionType, actionData, actionMessage, componentInfo, jsonKey);
                        }
                    });
                }

                // The parent must be a FrameLayout; any other parent type throws and is caught by
                // the outer handler. setupVideo runs after the action listener is set, so its
                // video listener replaces it.
                if (data.optString(mediaTypeKey).equals(videoTypeValue))
                    setupVideo((FrameLayout) getParent(), data);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reads the video fields, adds or reuses the overlay layer, and for mp4 files syncs the
     * download state with the content provider. It then installs the video click listener and
     * resumes playback if the shared controller was last playing this component.
     */
    private void setupVideo(ViewGroup viewGroup, JSONObject data){
        Log.e("CJILD" , viewGroup.getChildCount()+"  ");
        videoUrl = data.optString(videoUrlKey).trim();
        videoName = data.optString("video_name");
        videoType = data.optInt("video_type");
        if(!videoUrl.isEmpty()) {
            FrameLayout videoLayer;
            // A single child means only this image is present, so the overlay is inflated once. On
            // later attaches the existing layer is found by id, so overlays do not pile up.
            if(viewGroup.getChildCount() == 1) {
                videoLayer = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_layer, null);
                viewGroup.addView(videoLayer);
            }
            else
                videoLayer = (FrameLayout)viewGroup.findViewById(R.id.video_layer);
            TextView playButton = (TextView) videoLayer.findViewById(R.id.playButton);
            playButton.setTypeface(AppState.getInstance().themeStyle.getTypeface());
            // Only mp4 files that are not video_type 2 go through the local download tracking.
            if ((AppUtils.getFileExtension(videoUrl).equalsIgnoreCase("mp4") &&  !(videoType == 2))){
                ViewGroup v = ((ViewGroup) getParent());
                Log.e("No of childs", v.getChildCount()+"  "+videoUrl);
                downloadIcon = (ImageView) videoLayer.findViewById(R.id.videoIcon);
                downloadIcon.setVisibility(VISIBLE);
                Cursor cursor = null;
                try{
                    // Looks up this component's row by screen and component id. The columns come
                    // back in the order media_url, is_media_downloaded, audio_duration, local_url,
                    // which matches the indices used below.
                    cursor = getContext().getContentResolver().query(Contract.Component.contentUri, new String[]{"media_url", "is_media_downloaded", "audio_duration", "local_url"}, "screen_id = ? AND component_id = ?", new String[]{componentInfo.component.screenId+"", componentInfo.component.componentId+""}, null);
                    boolean isDownloaded = false;
                    if (cursor!=null && cursor.moveToFirst()){
                        String savedUrl = cursor.getString(0);
                        boolean mediaDownloaded = cursor.getInt(1)==1;
                        // The stored URL matches the current one, so the row describes this same
                        // video; when it is downloaded, playback switches to the local path.
                        if (savedUrl!=null && savedUrl.equalsIgnoreCase(videoUrl)){
                            if(mediaDownloaded) {
                                localMediaState = 2;
                                videoUrl = cursor.getString(3);
                                if(AppUtils.getFileExtension(videoUrl).equalsIgnoreCase("mp4")){
                                    // Rename the local file to a unique name and store the new path
                                    String prevUrl = videoUrl;
                                    // Keeps the directory and base name, drops the extension and
                                    // appends the current millis. For example, "/d/clip.mp4" at
                                    // millis 1700 becomes "/d/clip1700". The provider row is then
                                    // updated, so later loads find the new path.
                                    String newUrl = prevUrl.substring(0, prevUrl.lastIndexOf("/")+1)+prevUrl.substring(prevUrl.lastIndexOf("/")+1, prevUrl.lastIndexOf("."))+System.currentTimeMillis();
                                    File fileToReplace = new File(videoUrl);
                                    File newFile = new File(newUrl);
                                    fileToReplace.renameTo(newFile);
                                    ContentValues cv = new ContentValues();
                                    cv.put("local_url", newUrl);
                                    AppState.getInstance().mainActivity.getContentResolver().update(Contract.Component.contentUri, cv, "component_id = ? AND screen_id = ?", new String[]{componentInfo.component.componentId+"", componentInfo.component.screenId+""});
                                    videoUrl = newUrl;
                                }
                                downloadIcon.setVisibility(GONE);
                            }
                            isDownloaded = mediaDownloaded;
                        } else{
                            ContentValues cv = new ContentValues();
                            cv.put("media_type", "video");
                            cv.put("media_url", videoUrl);
                            cv.put("local_url", videoUrl);
                            cv.put("media_name", videoName);
                            cv.put("image_url", imageUrl);
                            cv.put("is_media_downloaded", 0);
                            int count = AppState.getInstance().mainActivity.getContentResolver().update(Contract.Component.contentUri, cv, "component_id = ? AND screen_id = ?", new String[]{componentInfo.component.componentId+"", componentInfo.component.screenId+""});
                            Log.e("MEDIA", " updated video "+videoUrl+"  "+count);
                        }
                    }

                    // The downloader is created lazily in AppState and shared by all views, so
                    // each undownloaded video joins the same queue.
                    if(!isDownloaded) {
                        localMediaState = 2;
                        if (AppState.getInstance().mediaDownloader == null) {
                            AppState.getInstance().mediaDownloader = new MediaDownloader();
                        }
                        AppState.getInstance().mediaDownloader.addMedia(videoUrl, this, videoTypeValue, componentInfo, imageUrl, null);

                        // Tapping the icon hands this view and its tag, cast to MediaItem, to the
                        // shared downloader and refreshes the current item. With no network it
                        // only shows a toast.
                        downloadIcon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppUtils.isNetworkConnected((Context) AppState.getInstance().mainActivity)){
                                    AppState.getInstance().mediaDownloader.setViews(FWImageView.this, (MediaItem) FWImageView.this.getTag(), null);
                                    AppState.getInstance().mediaDownloader.refreshCurrent();
                                } else{
                                    Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getResources().getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }finally {
                    if (cursor!=null){
                        cursor.close();
                    }
                }
            }
            // Installed after the action listener, so a video tile's click always runs video
            // playback.
            setVideoClickListener(viewGroup, videoLayer);
            resumeVideoFragment(viewGroup);
        }
    }

    /**
     * The branches are tested in order: YouTube hosts go to their activity, an mp4 with video_type
     * 2 goes to the 360 activity, and local state 2 or a Vimeo URL goes to the embedded fragment.
     * An m3u8 stream also plays in the fragment after a controller is created if none exists, and
     * anything else shows a toast. Before any fragment starts, the shared controller is released
     * and any open fragment is closed, and this component's screen and component ids are saved to
     * the preferences.
     */
    public void setVideoClickListener(final ViewGroup viewGroup, final FrameLayout videoLayout) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!videoUrl.isEmpty()){
                    if(videoUrl.contains("youtube.com") || videoUrl.contains("youtu.be")){
                        Intent intent = new Intent(AppState.getInstance().mainActivity, YoutubeVideoActivity.class);
                        intent.putExtra("MEDIA_URL", videoUrl);
                        AppState.getInstance().mainActivity.startActivity(intent);
                    } else if(videoUrl.contains(".mp4") && videoType == 2){
                        Intent intent = new Intent(AppState.getInstance().mainActivity, Video360PlayerActivity.class);
                        intent.putExtra("MEDIA_URL", videoUrl);
                        AppState.getInstance().mainActivity.startActivity(intent);
                    } else if(localMediaState == 2 || videoUrl.contains("vimeo.com")){
                        if (AppState.getInstance().mediaController!=null)
                            AppState.getInstance().mediaController.release();
                        // closeVideo is only called when both the fragment and the controller
                        // exist.
                        if(AppState.getInstance().videoPlayerFragment != null && AppState.getInstance().mediaController != null)
                            AppState.getInstance().videoPlayerFragment.closeVideo();
                        AppState.getInstance().appPreferences.setVideoScreenId(componentInfo.component.screenId);;
                        AppState.getInstance().appPreferences.setVideoComponentId(componentInfo.component.componentId);;
                        startVideoFragment(viewGroup, 0);
                    } else if (videoUrl.contains(".m3u8")){
                        if (AppState.getInstance().mediaController!=null)
                            AppState.getInstance().mediaController.release();
                        if(AppState.getInstance().videoPlayerFragment != null && AppState.getInstance().mediaController != null)
                            AppState.getInstance().videoPlayerFragment.closeVideo();
                        AppState.getInstance().appPreferences.setVideoScreenId(componentInfo.component.screenId);;
                        AppState.getInstance().appPreferences.setVideoComponentId(componentInfo.component.componentId);;
                        if (AppState.getInstance().mediaController==null) {
                            AppState.getInstance().mediaController = new CommonMediaController(AppState.getInstance().context);
                        }
                        startVideoFragment(viewGroup, 0);
                    }else{
                        Toast.makeText(AppState.getInstance().context,"Invalid video url", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Each call adds a fresh container with a generated id. The fragment is kept in
     * AppState.videoPlayerFragment, so only the most recently started player is tracked.
     */
    private void startVideoFragment(ViewGroup viewGroup, long seekPosition){
        int childCount = ((FrameLayout) viewGroup).getChildCount();
        int span = componentInfo.componentJsonObject.optInt("span");
        Bundle bundle = new Bundle();
        bundle.putString("MEDIA_URL", videoUrl);
        bundle.putBoolean("VIMEO_VIDEO", videoUrl.contains("vimeo.com"));
        bundle.putInt("SPAN", span);
        bundle.putInt("SCREEN_ID", componentInfo.component.screenId);
        bundle.putInt("COMPONENT_ID", componentInfo.component.componentId);
        AppState.getInstance().videoPlayerFragment = new VideoPlayerFragment();
        AppState.getInstance().videoPlayerFragment.setArguments(bundle);
        // The container is added and given a generated id before the transaction is committed,
        // because replace looks the container up by that id when the commit runs asynchronously.
        fragmentContainer = new LinearLayout(getContext());
        viewGroup.addView(fragmentContainer);
        fragmentContainer.setId(View.generateViewId());
        FragmentTransaction transaction = AppState.getInstance().mainActivity.getFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), AppState.getInstance().videoPlayerFragment);
        transaction.commit();
    }

    /**
     * More than two children means a fragment container was added on top of the image and the
     * overlay; startVideoFragment always appends it as the last child LinearLayout. The video is
     * closed only if the shared controller is playing this screen and component, so detaching one
     * tile never stops another tile's player.
     */
    private void stopVideoFragment(){
        ViewGroup parent = (ViewGroup) FWImageView.this.getParent();
        if (parent.getChildCount() > 2){
            Log.e("CHILD", parent.getChildCount()+"");
            if (parent.getChildAt(parent.getChildCount() - 1) instanceof LinearLayout && AppState.getInstance().videoPlayerFragment!=null && AppState.getInstance().mediaController != null && AppState.getInstance().mediaController.getPlayer()!= null&& AppState.getInstance().mediaController.getScreenId() == componentInfo.component.screenId && AppState.getInstance().mediaController.getComponentId() == componentInfo.component.componentId)
                AppState.getInstance().videoPlayerFragment.closeVideo();
        }
    }

    /**
     * When the shared controller last played this same component, a new fragment is started with
     * its resume position, so playback survives the view being re-attached.
     */
    private void resumeVideoFragment(ViewGroup viewGroup){
        if (AppState.getInstance().mediaController!=null && AppState.getInstance().mediaController.getScreenId() == componentInfo.component.screenId && AppState.getInstance().mediaController.getComponentId() == componentInfo.component.componentId) {
            startVideoFragment(viewGroup, AppState.getInstance().mediaController.getResumePosition());
        }
    }

    /**
     * Stretches the top-level drawable to the full new size, so the hierarchy layers are drawn
     * over the whole view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = getTopLevelDrawable();
        if (drawable!=null) {
            drawable.setBounds(0, 0, w, h);
        }
    }

    /**
     * On screens narrower than the dimension_1080 resource, and for component types other than 32,
     * the decode is resized to the span. For example, a screen width of 720 gives 720×360 for span
     * 2 and 360×360 otherwise. Any span other than 2 counts as 1, and other cases load at full
     * size. setOldController lets Fresco reuse this view's existing controller.
     */
    public void loadImage(final ControllerListener controller, Uri uri){
        if(AppUtils.readScreenWidth() < AppState.getInstance().mainActivity.getResources().getDimension(R.dimen.dimension_1080 ) && componentInfo.component.componentType != 32) {
            int span = 0;
            try {
                span = componentInfo.componentJsonObject.optInt("span");
                if (span != 2)
                    span = 1;
                if (componentInfo.component.componentType == 32)
                    span = 2;
            } catch (Exception e) {
                span = 2;
            }
            Log.e("URIIMAGE", uri.toString());
            int beaconImageWidth = 0, beaconImageheight = 0;
            if (span == 2) {
                beaconImageWidth = AppUtils.readScreenWidth();
                beaconImageheight = beaconImageWidth / 2;
            } else {
                beaconImageWidth = (AppUtils.readScreenWidth() ) / 2;
                beaconImageheight = (AppUtils.readScreenWidth() )/2;
            }
            imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(beaconImageWidth, beaconImageheight)).build();

            PipelineDraweeControllerBuilder draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setOldController(getController()) // recycle image
                    .setControllerListener(controller)
                    .setImageRequest(imageRequest);

            setController(draweeController.build());
        } else{
            setController(Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setOldController(getController()) // recycle image
                    .setControllerListener(controller)
                    .build());
        }
    }

    /**
     * Requires downloadIcon to have been set by setupVideo. A cached file hides the icon;
     * otherwise the icon is dimmed to half alpha and stops taking clicks.
     */
    public void setDownloadIcon(boolean cached){

        if(cached){
            downloadIcon.setVisibility(GONE);
        } else{
            downloadIcon.setAlpha((float) 0.5);
            downloadIcon.setClickable(false);
        }
    }

    /**
     * The click handler reads the field when it runs, so a new URL takes effect on the next tap.
     */
    public void setVideoUrl(String videoUrl){
        this.videoUrl = videoUrl;
    }

    /**
     * Only corners whose attribute was positive get rounded. For example, card_corner_radius 8 at
     * density 2.0 gives 16 px, and a radius of 0 squares all four corners.
     */
    public void setCornerRadii(JSONObject jsonObject){
        int cornerRadius = jsonObject.optInt("card_corner_radius");
        if(cornerRadius == 0)
            bottomLeftRadius = bottomRightRadius = topLeftRadius = topRightRadius = 0;
        else{
            if(bottomLeftRadius > 0)
                bottomLeftRadius = (int)(cornerRadius * AppUtils.getDensity(getContext()));
            else bottomLeftRadius = 0;

            if(bottomRightRadius > 0)
                bottomRightRadius = (int)(cornerRadius * AppUtils.getDensity(getContext()));
            else bottomRightRadius = 0;

            if(topLeftRadius > 0)
                topLeftRadius = (int)(cornerRadius * AppUtils.getDensity(getContext()));
            else topLeftRadius = 0;

            if(topRightRadius > 0)
                topRightRadius = (int)(cornerRadius * AppUtils.getDensity(getContext()));
            else topRightRadius = 0;
        }
    }

    /**
     * Reads attributes by fixed index from two styleables. A failed read leaves the remaining
     * fields at their defaults, and each TypedArray is recycled after use.
     */
    public void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                AppAttrs.Styleable.TextViewPlus);

        try {
            typefaceName = ta.getString(0);
            parentLevels = ta.getInt(6, 0);
            jsonKey = ta.getString(4);
            ignoreAspectRatio = ta.getBoolean(8, false);
        } catch (Exception e) {
        }

        ta.recycle();

        ta = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.SelectableRoundedImageView);

        try {
            bottomLeftRadius = ta.getInt(3, 0);
            bottomRightRadius = ta.getInt(6, 0);
            topLeftRadius = ta.getInt(4, 0);
            topRightRadius = ta.getInt(7, 0);
        } catch (Exception e) {

        } finally {
            ta.recycle();
        }
    }

    // Reads the click listener currently set on the view through reflection
    private View.OnClickListener getExistingClickListener(View view) throws ClassNotFoundException, IllegalAccessException,
            NoSuchFieldException {
        Field listenerInfoField = Class.forName("android.view.View").getDeclaredField("mListenerInfo");
        if (listenerInfoField != null) {
            listenerInfoField.setAccessible(true);
        }
        Object listenerInfo = listenerInfoField.get(view);
        Field clickListenerField = Class.forName("android.view.View$ListenerInfo").getDeclaredField("mOnClickListener");
        if (clickListenerField != null && listenerInfo != null) {
            return (View.OnClickListener) clickListenerField.get(listenerInfo);
        }
        return null;
    }

    /**
     * Set from attribute index 8 during construction and read in getMyJson when the aspect ratio
     * is applied.
     */
    boolean ignoreAspectRatio = false;
    /**
     * Progress ring that Fresco drives through setLevel, with levels from 0 to 10000. The paint is
     * stroked 5 px wide, so it draws a grey outline circle and then an arc that sweeps clockwise
     * from twelve o'clock.
     */
    private class ProgressDrawable extends Drawable {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int level = 0;
        boolean isLoading = false;
        private int startOffset = 0;
        private int ringRadius = 20;
        int backgroundColor;
        int progressColor;
        Rect bounds;

        public ProgressDrawable(){
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            backgroundColor = AppUtils.parseColorOrDefault("#"+"f7f6f6");
            progressColor = AppUtils.parseColorOrDefault("#"+"bebebe");
        }

        @Override
        public void draw(Canvas canvas) {
            if (isLoading && level == 0) {
                return;
            }
            bounds = getBounds();
            // The radius is 70 px unless a side is under 160; then it shrinks to fit. For example,
            // bounds of 100×200 give (100-10)/2 = 45.
            int radius = 70;
            if(bounds.width() < 160 || bounds.height() < 160)
                radius = (Math.min(bounds.width(), bounds.height()) - 10) / 2;
            // Draws the full background ring first so that the progress arc paints over it.
            drawBackgroundCircle(canvas, 10000, backgroundColor, radius);
            drawProgressArc(canvas,level,progressColor, radius);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }



        @Override
        public int getOpacity() {
            // Opacity follows the paint's current color, which draw leaves set to the progress
            // color.
            return DrawableUtils.getOpacityFromColor(paint.getColor());
        }

        /**
         * Fresco updates the level while the image downloads; invalidateSelf triggers a redraw
         * with the new sweep.
         */
        @Override
        protected boolean onLevelChange(int level) {
            this.level = level;
            invalidateSelf();
            return true;
        }

        private void drawBackgroundCircle(Canvas canvas, int maxLevel, int fillColor, int ringRadius) {
            int cx = bounds.centerX();
            int cy = bounds.centerY();
            paint.setColor(fillColor);
            canvas.drawCircle(cx, cy, ringRadius, paint);
        }

        //Draws the progress arc for the current level
        private void drawProgressArc(Canvas canvas, int level, int progressColor, int ringRadius) {
            Rect bounds = getBounds();
            // The multiplication happens before the division, so integer math keeps precision,
            // e.g. level 5000 gives 180 degrees. The largest product, 3,600,000, fits in an int.
            int angle = 360 * level / (10000);
            int cx = bounds.centerX();
            int cy = bounds.centerY();
            paint.setColor(progressColor);

            RectF oval = new RectF(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
            // In Android's canvas, 270 degrees points straight up, and a positive sweep runs
            // clockwise.
            canvas.drawArc(oval, 270, angle, false, paint);
        }


    }
}
