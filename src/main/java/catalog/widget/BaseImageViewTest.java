/*
 * Extends Fresco's drawee view to configure itself from view tags when attached, showing three
 * animated dots while an image loads. getMyJson reads the URL and span tags, sets a single
 * hierarchy with a gray placeholder, rounded corners and the dots as progress image, sets the
 * aspect ratio from a tag and starts loading. setImageController requests a screen-width decode
 * and retries failures after evicting the URL from the disk caches. The dots drawable runs a
 * java.util.Timer that must be cancelled, which happens on detach and before each rebuild.
 */
package catalog.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eureka.my.jiet.R;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.DrawableUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;

import java.util.Timer;
import java.util.TimerTask;

public class BaseImageViewTest extends SimpleDraweeView {

    private ImageView playButton;
    private GenericDraweeHierarchyBuilder builder;

    public BaseImageViewTest(Context context) {
        super(context);
    }

    public BaseImageViewTest(Context context, AttributeSet attrs) {
        super(context,attrs);
        setCustomValues(context,attrs);
    }

    public BaseImageViewTest(Context context, AttributeSet attrs, int style) {
        super(context,attrs,style);
        setCustomValues(context,attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tags must be set before attach for the load to use them; each attach rebuilds the
        // hierarchy and a new dots drawable.
        getMyJson();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The dots' Timer runs on its own thread until cancelled, so it is stopped here and the
        // reference cleared so the next attach starts from a fresh drawable.
        if (loadingDotsDrawable != null) {
            loadingDotsDrawable.animationTimer.cancel();
            loadingDotsDrawable = null;
        }
    }

    private String imageUrl;
    private LoadingDotsDrawable loadingDotsDrawable;

    public void getMyJson() {
        try {
            if (getTag()!=null) {
                imageUrl = getTag().toString();
            }
            if (getTag(R.id.span_tag)!=null) {
                spanStrinng = (String)getTag(R.id.span_tag);
            }else {
                // A missing span tag means "1", which setImageController treats as a square
                // request.
                spanStrinng = "1";
            }

            // An empty tag is treated the same as no URL, so nothing is loaded.
            if (imageUrl != null && imageUrl.isEmpty()) {
                imageUrl = null;
            }

            if (imageUrl != null && !imageUrl.isEmpty()) {
                imageUrl = imageUrl.replaceAll(" ", "%20");
            }

            RoundingParams roundingParams = new RoundingParams().setCornersRadii(rounded_top_left, rounded_top_right, rounded_bottom_right, rounded_bottom_left);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            // Each call creates a new dots drawable, so any previous timer is cancelled first,
            // leaving no more than one running.
            if (loadingDotsDrawable != null) {
                loadingDotsDrawable.animationTimer.cancel();
            }
            loadingDotsDrawable = new LoadingDotsDrawable();
            setHierarchy(builder
                    .setPlaceholderImage(getResources().getDrawable(R.color.gray_color), ScalingUtils.ScaleType.CENTER_CROP)
                    .setRoundingParams(roundingParams)
                    .setProgressBarImage(loadingDotsDrawable)
                    .build());

            // Without the tag the array is null, indexing it throws NullPointerException and the
            // inner catch sets ratio 1; {"300", "150"} gives 2.0.
            String[] aspectRatio = (String[])getTag(R.string._image_height_width_array);
            try{
                setAspectRatio(Float.valueOf(aspectRatio[0])/Float.valueOf(aspectRatio[1]));
            }catch (Exception e){
                setAspectRatio(1);
            }

            // A fresh listener is made on every call, so the retry count restarts at 0 on each
            // attach.
            controllerListener = new BaseControllerListener<ImageInfo>() {
                int retryCount = 0;

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    if (imageInfo == null) {
                        return;
                    }
                    imageInfo.getQualityInfo();
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // Drop the cached entries for this URL and retry while online
                    SimpleCacheKey cacheKey = new SimpleCacheKey(imageUrl.toString());

                    // Evicting the key from both disk caches keeps a retry from reading a stored
                    // copy of the failed image.
                    Fresco.getImagePipelineFactory().getMainFileCache().remove(cacheKey);
                    Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(cacheKey);

                    // Values 0 to 3 pass before the increment, so at most four retries follow one
                    // load, all sharing this listener's count.
                    if (AppUtils.isNetworkConnected(AppState.getInstance().mainActivity) && retryCount <= 3) {
                        retryCount++;
                        setImageController(this, Uri.parse(imageUrl));
                    }
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                }
            };

            if (imageUrl != null) {
                setImageController(controllerListener, Uri.parse(imageUrl));
            }
        }catch (Exception e) {
            // Any exception is only logged and ends setup at the step that threw.
            e.printStackTrace();
        }
    }

    private String spanStrinng;
    private ControllerListener<ImageInfo> controllerListener;

    public void setImageController(ControllerListener controllerListener,Uri uri) {
        // Here the starting 2 survives when parsing throws, selecting the half-height branch; a
        // null or empty span string yields 0 and a square request.
        int spanVal = 2;
        try {
            spanVal = spanStrinng != null && !spanStrinng.isEmpty() ? Integer.parseInt(spanStrinng):0;
        }catch (Exception e) {

        }
        int width;
        int height;
        // On a 1080 px wide screen span 2 requests 1080 x 540, any other value 1080 x 1080.
        if (spanVal ==2) {
            width = AppUtils.readScreenWidth();
            height = width/2;
        }else {
            width = AppUtils.readScreenWidth();
            height = AppUtils.readScreenWidth();
        }

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();

        // Passing the current controller lets Fresco reuse it instead of building a new one for
        // each request.
        setController(Fresco.newDraweeControllerBuilder().setUri(uri).setOldController(getController()).setControllerListener(controllerListener).setImageRequest(request).build());
    }

    String textType = null;
    int level = 0;
    String js_key = null;
    int rounded_top_left,rounded_top_right,rounded_bottom_left,rounded_bottom_right;

    private void setCustomValues(Context context,AttributeSet attrs) {
        // Values are read by index within the TextViewPlus styleable: 0 for textType, 6 for level,
        // 4 for js_key; an exception is swallowed and the remaining fields keep their defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
        try {
            textType = a.getString(0);
            level = a.getInt(6, 0);
            js_key = a.getString(4);
        }catch (Exception e) {

        }
        // obtainStyledAttributes hands out a pooled TypedArray, which must be recycled after
        // reading.
        a.recycle();
    }

    private final String MEDIA_TYPE = "media_type";
    private final String VIDEO = "video";
    private final String VIDEO_URL = "video_url";

    private int device_width;
    private int h;
    private int w;

    float widthRatio,heightRatio;

    private boolean videoContent = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



    /**
     * Shows three dots with one highlighted at a time, advanced by a Timer every 300 ms; the timer
     * thread changes the paint colors and asks the owning view to redraw.
     */
    private class LoadingDotsDrawable extends Drawable {

        Paint dot1Paint;
        Paint dot2Paint;
        Paint dot3Paint;

        Rect bounds;

        boolean hasFrameUpdated = false;

        int frameIndex = 1;
        int activeColor;
        int inactiveColor;

        TimerTask animationTask;
        Timer animationTimer;

        public LoadingDotsDrawable() {
            activeColor = AppUtils.parseColorOrDefault("#bebebe");
            // Colors are assigned before initPaints, so all three dots start in the inactive
            // color; startAnimation then begins the timer.
            inactiveColor = Color.WHITE;

            initPaints();
            startAnimation();

        }


        @Override
        public void draw(Canvas canvas) {

            bounds = this.getBounds();

            float centerX = bounds.centerX();
            float centerY = bounds.centerY();

            // Dots have radius 10 px and centers 50 px apart, so the row spans 120 px around the
            // center.
            float dotSize = 10f;
            float padding = 50f;

            canvas.drawCircle(centerX - padding, centerY, dotSize, dot1Paint);
            canvas.drawCircle(centerX, centerY, dotSize, dot2Paint);
            canvas.drawCircle(centerX + padding, centerY, dotSize, dot3Paint);

        }


        @Override
        public void setAlpha(int i) {
            dot1Paint.setAlpha(i);
            dot2Paint.setAlpha(i);
            dot3Paint.setAlpha(i);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            dot1Paint.setColorFilter( colorFilter );
        }

        @Override
        public int getOpacity() {
            // Opacity follows the first dot's current color.
            return DrawableUtils.getOpacityFromColor( dot1Paint.getColor() );
        }

        public void startAnimation() {

            // Highlights the next dot every 300 ms
            animationTask = new TimerTask() {
                @Override
                public void run() {

                    // frameIndex moves 1, 2, 3 and back to 1, highlighting dot 1, then 2, then 3.
                    switch (frameIndex){
                        case 1:
                            dot1Paint.setColor(activeColor);
                            dot2Paint.setColor(inactiveColor);
                            dot3Paint.setColor(inactiveColor);
                            frameIndex++;
                            break;
                        case 2:
                            dot1Paint.setColor(inactiveColor);
                            dot2Paint.setColor(activeColor);
                            dot3Paint.setColor(inactiveColor);
                            frameIndex++;
                            break;
                        case 3:
                            dot1Paint.setColor(inactiveColor);
                            dot2Paint.setColor(inactiveColor);
                            dot3Paint.setColor(activeColor);
                            frameIndex = 1;
                            break;
                        default:break;
                    }
                    hasFrameUpdated = true;

                    // Drawable has no postInvalidate, so this calls the enclosing view's, which
                    // may be called off the UI thread and schedules a redraw on it.
                    postInvalidate();
                }
            };

            animationTimer = new Timer();
            // With zero delay the first frame runs at once and highlights dot 1; later frames
            // follow every 300 ms.
            animationTimer.schedule(animationTask, 0, 300);
        }

        /**
         * Each dot gets its own filled, anti-aliased paint so its color can change independently
         * of the others.
         */
        private void initPaints() {
            dot1Paint = new Paint();
            dot1Paint.setColor(inactiveColor);
            dot1Paint.setStyle(Paint.Style.FILL);
            dot1Paint.setAntiAlias(true);

            dot2Paint = new Paint();
            dot2Paint.setColor(inactiveColor);
            dot2Paint.setStyle(Paint.Style.FILL);
            dot2Paint.setAntiAlias(true);

            dot3Paint = new Paint();
            dot3Paint.setColor(inactiveColor);
            dot3Paint.setStyle(Paint.Style.FILL);
            dot3Paint.setAntiAlias(true);
        }
    }

}
