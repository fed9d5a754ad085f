/*
 * Displays a component image from JSON data attached to an ancestor view, loaded through Fresco,
 * and can turn the image into a tappable video tile. After the constructors read layout
 * attributes, a caller invokes getMyJson. It finds the ComponentData tag parentDepth levels up,
 * builds the drawee hierarchy with rounded corners, sets the aspect ratio, loads the image via
 * loadImage and wires click handling. For video items, bindVideo stacks an overlay in the parent
 * FrameLayout, records and queues mp4 downloads through the shared AppState, and sets a click that
 * opens a YouTube activity or an inline VideoPlayerFragment. Detaching closes that player when it
 * belongs to this component.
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
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.drawee.drawable.DrawableUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.activity.YoutubeVideoActivity;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;
import com.dortevel.master.media.MediaDownloader;
import com.dortevel.master.media.MediaItem;
import com.dortevel.master.media.VideoPlayerFragment;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class FWParallaxImageView extends SimpleDraweeView implements FWConstants {

    public boolean ready;
    public String fontName = null;
    /**
     * Number of getParent() hops from this view to the ancestor whose tag holds the ComponentData;
     * 0 means this view's own tag.
     */
    public int parentDepth = 0;
    public ComponentData itemData;
    /**
     * Key of the sub-object inside the component JSON that describes this image, including its
     * size, action and media.
     */
    public String jsonKey = null;
    final String imageUrlKey = "image_url";
    public final String mediaTypeKey = "media_type";
    public final String videoType = "video";
    private final String audioType = "audio";
    public final String videoUrlKey = "video_url";
    /**
     * Loaded from XML attributes; applyCornerRadius treats them only as per-corner on/off switches
     * and overwrites them with pixel radii.
     */
    int radiusTopLeft = 0, radiusTopRight = 0, radiusBottomRight = 0, radiusBottomLeft = 0;
    /**
     * videoUrl starts empty so onDetachedFromWindow skips video teardown for views that never
     * bound a video.
     */
    String videoUrl = "", imageUrl, actionData;
    Uri imageUri = null;
    boolean enabledFlag = true;
    ImageRequest imageRequest;
    ControllerListener imageListener;
    /**
     * When true, getMyJson keeps the aspect ratio already set instead of deriving one from the
     * JSON width and height.
     */
    boolean aspectRatioFixed = false;
    ImageView videoIconView;
    /**
     * Container that showVideoFragment adds to the parent; hideVideoFragment recognises it as the
     * parent's last LinearLayout child.
     */
    LinearLayout fragmentContainer;
    View targetView;
    /**
     * Only this constructor sets ready; the constructors that take attributes read them from XML
     * instead.
     */
    public FWParallaxImageView(Context context) {
        super(context);
        ready = false;
    }

    public FWParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FWParallaxImageView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        readAttributes(context, attrs);
    }

    public FWParallaxImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        // Only views that bound a video can own an inline player, so the parent is touched only in
        // that case.
        if (!videoUrl.isEmpty()) {
            hideVideoFragment();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Must run once the view sits in a hierarchy at least parentDepth levels deep; if the tag at
     * that level is null, nothing happens. Any failure along the way is caught and printed,
     * including a missing JSON sub-object or a tag of another type, so later steps such as click
     * wiring can be skipped without notice.
     */
    public void getMyJson() {
        targetView = this;
        for (int i = 0; i < parentDepth; i++) {
            targetView = (View) targetView.getParent();
        }

        try {
            itemData = (ComponentData) targetView.getTag();

            if (itemData != null) {

                JSONObject targetJsonDetail = itemData.componentJsonObject.optJSONObject(jsonKey);

                // Radii must be converted to pixels before RoundingParams is built from them on
                // the next line.
                applyCornerRadius(itemData.componentJsonObject);

                RoundingParams params = new RoundingParams().setCornersRadii(radiusBottomRight, radiusBottomLeft, radiusTopRight, radiusTopLeft);

                GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
                GenericDraweeHierarchy hierarchy;

                // Component type 20 gets a fit-center image with no failure or progress layers.
                // Every other type also shows a cropped error image and the circular
                // ProgressDrawable while loading.
                if (itemData.component.componentType == 20) {
                    hierarchy =   builder
                            .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                            .setRoundingParams(params)
                            .setFadeDuration(500)
                            .setPlaceholderImage(ContextCompat.getDrawable(getContext(), R.drawable.placeholder), ScalingUtils.ScaleType.CENTER_CROP)
                            .build();
                } else {

                    hierarchy = builder
                            .setPlaceholderImage(ContextCompat.getDrawable(getContext(), R.drawable.placeholder), ScalingUtils.ScaleType.CENTER_CROP)
                            .setRoundingParams(params)
                            .setFadeDuration(500)
                            .setFailureImage(ContextCompat.getDrawable(getContext(), R.drawable.error_image), ScalingUtils.ScaleType.CENTER_CROP)
                            .setProgressBarImage(new ProgressDrawable())
                            .build();
                }

                setHierarchy(hierarchy);


                // The defaults give a square. A missing or unparsable width stays 50 and an
                // unparsable height becomes 50, so the ratio is 50/50 = 1. With no sub-object,
                // both are -1, and -1/-1 is also 1. A width of "300" and a height of "150" give
                // 2.0.
                float targetWidth = 50;
                float targetHeight = -1;

                if (targetJsonDetail != null) {

                    try {
                        targetHeight = Float.parseFloat(targetJsonDetail.optString("height"));
                    } catch (NumberFormatException e) {
                        targetHeight = 50;
                    }

                    try {
                        targetWidth = Float.parseFloat(targetJsonDetail.optString("width"));
                    } catch (NumberFormatException e) {
                        // keeps the default width
                    }
                } else {
                    targetWidth = -1;
                }

                if (!aspectRatioFixed)setAspectRatio(targetWidth / targetHeight);

                try {

                    imageUrl = targetJsonDetail.optString(imageUrlKey);

                    if (!imageUrl.isEmpty()) {
                        // Spaces are percent-encoded before parsing so the URI and its cache keys
                        // stay valid for the pipeline.
                        if (imageUrl.contains(" ")) {
                            imageUrl = imageUrl.replace(" ", "%20");
                        }

                        imageUri = Uri.parse(imageUrl);

                        // Final copy captured by the listener, so retries and cache eviction use
                        // this exact URI even if imageUri changes later.
                        final Uri requestUri = imageUri;

                        imageListener = new BaseControllerListener<ImageInfo>() {
                            // Per-listener counter; because onFailure passes this same listener
                            // back to loadImage, the count carries across retries.
                            int retryCount = 0;

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                            }

                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                if (imageInfo == null) {
                                    return;
                                }
                                imageInfo.getQualityInfo();
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                // Evicting the URI from both disk caches forces the next attempt
                                // to refetch rather than reuse the cached file.
                                Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(requestUri.toString()));
                                Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(requestUri.toString()));

                                // retry a few times while the network is available
                                if (AppUtils.isNetworkConnected(getContext())) {
                                    // Counts 0 through 3 pass, so at most four retries follow the
                                    // first failure, and none happen while offline.
                                    if (retryCount <= 3) {
                                        retryCount++;
                                        loadImage(this, requestUri);
                                    }
                                }

                            }
                        };

                        // First load; any failure re-enters loadImage through the listener above.
                        loadImage(imageListener, imageUri);

                    }
                } catch (Exception e) {

                    e.printStackTrace();

                }


                final int actionType = targetJsonDetail.optInt("action_type_id");
                actionData = targetJsonDetail.optString("action_data");
                final String actionMessage = targetJsonDetail.optString("action_message");

                // An action type of 0 means no action, so neither this view nor its ancestor gets
                // a click listener.
                if (actionType != 0) {

                    if ((actionData != null && (!actionData.isEmpty())) && targetView != null) {

                        try {

                            // The ancestor is changed only when it already has a click listener.
                            // If a child action was claimed earlier with different action data,
                            // the ancestor's listener is removed. If none was claimed, this image
                            // claims it and the ancestor forwards its clicks to this view's
                            // performClick.
                            if (getExistingClickListener(targetView) != null) {
                                if (itemData.childClickEnabled) {
                                    if (!actionData.equals(itemData.actionData)) {
                                        targetView.setOnClickListener(null);
                                    }
                                } else {
                                    itemData.childClickEnabled = true;
                                    itemData.actionData = actionData;
                                    targetView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            FWParallaxImageView.this.performClick();
                                        }
                                    });
                                }
                            }


                        } catch (Exception e) {
                        }

                    }

                    // This view's own click goes to the shared handler with the action parsed
                    // above; bindVideo may replace it afterwards.
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            AppState.getInstance().shareHelper.handleClick(FWParallaxImageView.this, actionType, actionData, actionMessage, itemData, jsonKey);

                        }
                    });

                }

/* ************ PARSE Media Elements ******/

                if (targetJsonDetail.optString(mediaTypeKey).equals(videoType)) {

                    // The direct parent must be a FrameLayout, since the video overlay is stacked
                    // on top of this view inside it.
                    bindVideo((FrameLayout) getParent(), targetJsonDetail);

                }


            }
        } catch (Exception e) {

            e.printStackTrace();


        }
    }


    /**
     * Stacks a video overlay over the image and prepares playback for the URL under video_url;
     * nothing happens when that URL is empty. The overlay is inflated only when this view is the
     * parent's sole child, so rebinding into the same parent reuses the existing layer by id
     * instead of adding another.
     */
    private void bindVideo(ViewGroup parent, JSONObject targetJsonDetail) {

        Log.e("CJILD", parent.getChildCount() + "  ");
        videoUrl = targetJsonDetail.optString(videoUrlKey);

        if (!videoUrl.isEmpty()) {


            FrameLayout videoLayer;

            if (parent.getChildCount() == 1) {
                videoLayer = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_layer, null);
                parent.addView(videoLayer);
            } else {
                videoLayer = (FrameLayout) parent.findViewById(R.id.video_layer);
            }

            ((TextView) videoLayer.findViewById(R.id.playButton)).setTypeface(AppState.getInstance().themeStyle.getTypeface());

            // Download tracking applies only to mp4 files; other URLs, such as YouTube links, go
            // straight to click setup.
            if (AppUtils.getFileExtension(videoUrl).equalsIgnoreCase("mp4")) {
                Log.e("No of childs", ((ViewGroup) getParent()).getChildCount() + "  " + videoUrl);
                videoIconView = (ImageView) videoLayer.findViewById(R.id.videoIcon);

                boolean downloadedVideoExists = false;

                videoIconView.setVisibility(VISIBLE);

                Cursor c = null;

                try {
                    // Reads the download flag and any stored media URL for this screen and
                    // component; a stored non-empty URL replaces the one from JSON. Any query
                    // failure counts as not downloaded.
                    c = getContext().getContentResolver().query(Contract.Component.contentUri, new String[]{"is_media_downloaded", "media_url"}, "screen_id = ? AND component_id = ?", new String[]{"" + itemData.component.screenId, "" + itemData.component.componentId}, null);

                    if (c != null) {
                        if (c.moveToFirst()) {
                            if (c.getInt(0) == 1) {
                                downloadedVideoExists = true;
                            } else {
                                downloadedVideoExists = false;
                            }

                            try {
                                String url = c.getString(1);
                                if (!url.isEmpty()) {
                                    videoUrl = url;
                                }

                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                    downloadedVideoExists = false;
                } finally {
                    if (c != null) c.close();
                }

                // If the video is not yet downloaded, the row is updated with media details and
                // the file is queued on the shared downloader, which is created on first use. Once
                // downloaded, the download icon is hidden.
                if (!downloadedVideoExists) {

                    // record the media in db
                    ContentValues cv = new ContentValues();
                    cv.put("media_url", videoUrl);
                    cv.put("media_type", videoType);
                    cv.put("image_url", imageUrl);
                    // The file name is the text after the last slash, e.g. "a/b/clip.mp4" gives
                    // "clip.mp4".
                    cv.put("media_name", videoUrl.substring(videoUrl.lastIndexOf("/") + 1));
                    int i = AppState.getInstance().mainActivity.getContentResolver().update(Contract.Component.contentUri, cv, "component_id = ? AND screen_id = ?", new String[]{"" + itemData.component.componentId, "" + itemData.component.screenId});


                    Log.e("MEDIA", " updated video " + videoUrl + "  " + i);

                    if (AppState.getInstance().mediaDownloader == null) {
                        AppState.getInstance().mediaDownloader = new MediaDownloader();

                    }

                    AppState.getInstance().mediaDownloader.addMedia(videoUrl, null, videoType, itemData, "", null);


                    videoIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (AppUtils.isNetworkConnected(AppState.getInstance().mainActivity)) {

                                // Tapping the icon points the downloader at the MediaItem stored
                                // in this view's tag and restarts the current download, but only
                                // with a network connection.
                                AppState.getInstance().mediaDownloader.setViews(null, (MediaItem) FWParallaxImageView.this.getTag(), null);
                                AppState.getInstance().mediaDownloader.refreshCurrent();

                            } else {
                                Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getResources().getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    videoIconView.setVisibility(GONE);
                }

            }

            // Runs for every non-empty URL; resumeVideoFragment must follow so that a player
            // already active for this component is attached again after rebinding.
            setupVideoClick(parent, videoLayer);
            resumeVideoFragment(parent);

        }


    }


    /**
     * Replaces any click listener set earlier, so for video items the action from getMyJson no
     * longer fires. YouTube URLs open a separate activity. mp4 URLs play inline after the screen
     * and component ids are saved to preferences.
     */
    public void setupVideoClick(final ViewGroup parent, FrameLayout videoLayer) {


        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!videoUrl.isEmpty()) {

                    if (videoUrl.contains("youtube.com") || videoUrl.contains("youtu.be")) {
                        Intent i = new Intent(AppState.getInstance().mainActivity, YoutubeVideoActivity.class);
                        i.putExtra("MEDIA_URL", videoUrl);
                        AppState.getInstance().mainActivity.startActivity(i);
                    } else if (videoUrl.contains(".mp4")) {

                        // Any running player, even one for another tile, is released and closed
                        // first, so only one inline video plays at a time.
                        if (AppState.getInstance().mediaController!=null)
                        AppState.getInstance().mediaController.release();

                        if (AppState.getInstance().videoPlayerFragment != null && AppState.getInstance().mediaController!=null)
                            AppState.getInstance().videoPlayerFragment.closeVideo();

                        AppState.getInstance().appPreferences.setVideoScreenId(itemData.component.screenId);
                        AppState.getInstance().appPreferences.setVideoComponentId(itemData.component.componentId);
                        showVideoFragment(parent, 0);


                    }


                }





            }
        });
    }

    /**
     * Each call creates a new fragment and stores it in AppState as the single current player. The
     * fragment goes into a fresh LinearLayout with a generated id, appended to the parent. The
     * transaction uses the current screen's child fragment manager, so that screen must exist.
     */
    private void showVideoFragment(ViewGroup parent, long seekTime) {

        int childs = ((FrameLayout) parent).getChildCount();
        int span = itemData.componentJsonObject.optInt("span");

        Bundle bundle = new Bundle();
        bundle.putString("MEDIA_URL", videoUrl);
        bundle.putInt("SPAN", span);
        bundle.putInt("SCREEN_ID", itemData.component.screenId);
        bundle.putInt("COMPONENT_ID", itemData.component.componentId);

        AppState.getInstance().videoPlayerFragment = new VideoPlayerFragment();
        AppState.getInstance().videoPlayerFragment.setArguments(bundle);

        fragmentContainer = new LinearLayout(getContext());

        parent.addView(fragmentContainer);
        fragmentContainer.setId(View.generateViewId());

        FragmentTransaction transaction = AppState.getInstance().screenController.currentScreen.getChildFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), AppState.getInstance().videoPlayerFragment);
        transaction.commit();

    }

    private void hideVideoFragment() {

        ViewGroup parent = (ViewGroup) getParent();

        // More than two children means the image, the overlay and a player container; a
        // LinearLayout as the last child identifies the container from showVideoFragment.
        if (parent.getChildCount() > 2) {
            Log.e("CHILD", "" + parent.getChildCount());
            if (parent.getChildAt(parent.getChildCount() - 1) instanceof LinearLayout) {


                // Closes the shared player only when the active controller is playing this exact
                // screen and component, so detaching another tile leaves playback running.
                if (AppState.getInstance().videoPlayerFragment != null && AppState.getInstance().mediaController != null && AppState.getInstance().mediaController.getPlayer() != null && (AppState.getInstance().mediaController.getScreenId() == itemData.component.screenId && AppState.getInstance().mediaController.getComponentId() == itemData.component.componentId)) {

                    AppState.getInstance().videoPlayerFragment.closeVideo();

                }
            }
        }


    }

    private void resumeVideoFragment(ViewGroup parent) {

        // Matching ids mean the shared controller was playing this component before the view was
        // rebound, so the player is shown again using the controller's resume position.
        if (AppState.getInstance().mediaController != null && AppState.getInstance().mediaController.getScreenId() == itemData.component.screenId && AppState.getInstance().mediaController.getComponentId() == itemData.component.componentId) {


            showVideoFragment(parent, AppState.getInstance().mediaController.getResumePosition());

        }


    }

    /**
     * On screens narrower than the 1080 dimension, and for component types other than 32, the
     * image is decoded at a reduced size; otherwise Fresco loads the URI at its natural size. The
     * old controller is passed in so the view can reuse it rather than start from scratch on each
     * call.
     */
    public void loadImage(ControllerListener controller, Uri requestUri) {

        if ((AppUtils.readScreenWidth() < AppState.getInstance().mainActivity.getResources().getDimension(R.dimen.dimension_1080)) && (itemData.component.componentType != 32)) {

            int span = 2;

            try {

                span = itemData.componentJsonObject.optInt("span");

                // Any span other than 2, including a missing one read as 0, is treated as single
                // width.
                if (span != 2) {
                    span = 1;
                }

                if (itemData.component.componentType == 32)
                    span = 2;

            } catch (Exception e) {
            }

            Log.e("URIIMAGE", requestUri.toString());

            int w;
            int h;

            // Full-span images decode at screen width by half of it, e.g. 720 wide gives 720x360.
            // Single-span images use a square half the screen wide, 360x360.
            if (span == 2) {

                w = AppUtils.readScreenWidth();
                h = w / 2;

            } else {

                w = AppUtils.readScreenWidth() / 2;
                h = AppUtils.readScreenWidth() / 2;
            }


            imageRequest = ImageRequestBuilder.newBuilderWithSource(requestUri)
                    .setResizeOptions(new ResizeOptions(w, h))
                    .build();


            setController(Fresco.newDraweeControllerBuilder()
                    .setUri(requestUri)
                    .setOldController(getController()).setControllerListener(controller).setImageRequest(imageRequest)
                    .build());


        } else {
            setController(Fresco.newDraweeControllerBuilder().setUri(requestUri)
                    .setOldController(getController()).setControllerListener(controller)
                    .build());
        }

    }



    /**
     * Hides the icon once the video is installed; otherwise dims it to half opacity and stops it
     * taking taps. bindVideo must have set videoIconView first.
     */
    public void setDownloadIcon(boolean installed) {

        if (installed)
            videoIconView.setVisibility(GONE);
        else {
            videoIconView.setAlpha(0.5f);
            videoIconView.setClickable(false);
        }

    }


    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Converts card_corner_radius from dp to pixels for the corners switched on in XML. A value of
     * 0 clears all four corners. Otherwise each corner whose current radius is positive gets the
     * value times the density, e.g. 8 at density 2 becomes 16, and the others stay 0. Because the
     * fields are overwritten, a corner cleared by one call stays cleared on later calls.
     */
    public void applyCornerRadius(JSONObject json) {

        int crValue = json.optInt("card_corner_radius");

        if (crValue == 0) {
            radiusTopLeft = 0;
            radiusTopRight = 0;
            radiusBottomRight = 0;
            radiusBottomLeft = 0;
        } else {

            if (radiusTopLeft > 0)
                radiusTopLeft = (int) (crValue * AppUtils.getDensity(getContext()));
            else radiusTopLeft = 0;

            if (radiusTopRight > 0)
                radiusTopRight = (int) (crValue * AppUtils.getDensity(getContext()));
            else radiusTopRight = 0;

            if (radiusBottomRight > 0)
                radiusBottomRight = (int) (crValue * AppUtils.getDensity(getContext()));
            else radiusBottomRight = 0;

            if (radiusBottomLeft > 0)
                radiusBottomLeft = (int) (crValue * AppUtils.getDensity(getContext()));
            else radiusBottomLeft = 0;
        }

    }

    /**
     * Reads the font, parent depth, JSON key and fixed-aspect flag by index from one styleable
     * array, then the four corner radii from another. Each array is recycled after use, and read
     * errors leave the defaults in place.
     */
    public void readAttributes(Context context, AttributeSet attrs) {

        TypedArray array = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);

        try {
            fontName = array.getString(0);

            parentDepth = array.getInt(6, 0);

            jsonKey = array.getString(4);

            aspectRatioFixed = array.getBoolean(8, false);

        } catch (Exception e) {
        }

        array.recycle();

        TypedArray ty = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.SelectableRoundedImageView);

        try {
            radiusTopLeft = ty.getInt(3, 0);
            radiusTopRight = ty.getInt(6, 0);
            radiusBottomRight = ty.getInt(4, 0);
            radiusBottomLeft = ty.getInt(7, 0);

        } catch (Exception e) {
        }

        ty.recycle();
    }

    // reads the click listener currently set on the view through reflection
    private OnClickListener getExistingClickListener(View targetView) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        Class<?> viewClass = Class.forName("android.view.View");
        Field field = viewClass.getDeclaredField("mListenerInfo");
        if (field != null) {
            field.setAccessible(true);
        }
        // A view that never received a listener has no ListenerInfo, so null is returned;
        // reflection errors are thrown to the caller, which ignores them in getMyJson.
        Object listenerInfo = field.get(targetView);
        Class<?> listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
        Field clickListenerField = listenerInfoClass.getDeclaredField("mOnClickListener");
        if (clickListenerField != null && listenerInfo != null) {
            return (OnClickListener) clickListenerField.get(listenerInfo);
        } else {
            return null;
        }
    }

    @Override
    protected void onSizeChanged(int targetWidth, int targetHeight, int oldw, int oldh) {
        super.onSizeChanged(targetWidth, targetHeight, oldw, oldh);

        // Keeps the hierarchy's top drawable sized to the whole view, so the placeholder, image
        // and progress layers draw at the new size.
        final Drawable topLevelDrawable = getTopLevelDrawable();

        if (topLevelDrawable != null) {
            topLevelDrawable.setBounds(0, 0, targetWidth, targetHeight);
        }
    }

    /**
     * Circular loading indicator used as the hierarchy's progress bar. Fresco drives it through
     * Drawable levels from 0 to 10000, and each level change redraws a grey arc over a lighter
     * full circle.
     */
    private class ProgressDrawable extends Drawable {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int level = 0;
        Rect bounds;
        boolean hidden = false;
        private int minValue = 0;
        private int maxValue = 20;
        int backgroundColor, progressColor;
        public ProgressDrawable() {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            backgroundColor = AppUtils.parseColorOrDefault("#f7f6f6");
            progressColor = AppUtils.parseColorOrDefault("#bebebe");
        }
        @Override
        public void draw(Canvas canvas) {
            // Draws nothing when hidden with no progress.
            if (hidden && level == 0) {
                return;
            }

            bounds = getBounds();

            // The radius is 70 px unless either side is under 160; then it is the shorter side
            // less 10, halved, e.g. bounds of 120x200 give (120-10)/2 = 55.
            int r = 70;

            if (bounds.width() < 160 || bounds.height() < 160) {
                r = (Math.min(bounds.width(), bounds.height()) - 10) / 2;
            }

            drawBackgroundCircle(canvas, 10000, backgroundColor, r);
            drawProgressArc(canvas, level, progressColor, r);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return DrawableUtils.getOpacityFromColor(paint.getColor());
        }

        @Override
        protected boolean onLevelChange(int level) {
            // Storing the level and invalidating makes the next draw show the new arc; returning
            // true reports that the appearance changed.
            this.level = level;
            invalidateSelf();
            return true;
        }

        private void drawBackgroundCircle(Canvas canvas, int maxLevel, int color, int r) {
            int centerX = bounds.centerX();
            int centerY = bounds.centerY();

            paint.setColor(color);
            canvas.drawCircle(centerX, centerY, r, paint);

        }

        private void drawProgressArc(Canvas canvas, int level, int color, int r) {
            Rect bounds = getBounds();
            int startAngle = 270;
            // The level scales to degrees out of 10000, starting at 270, the top of the circle,
            // e.g. level 2500 sweeps 90 degrees clockwise.
            int sweepAngle = (360 * level) / 10000;
            int centerX = bounds.centerX();
            int centerY = bounds.centerY();

            paint.setColor(color);
            canvas.drawArc(new RectF(centerX - r, centerY - r, centerX + r, centerY + r), startAngle, sweepAngle, false, paint);
        }
    }
}
