/*
 * Extends Fresco's drawee view to configure itself from view tags each time it is attached to a
 * window. getMyJson reads the URL, span, circle, background and aspect tags, builds a hierarchy of
 * placeholder, failure, rounding and progress images, sets the aspect ratio and starts loading
 * through setImageController. setImageController requests a decode resized to the screen width, at
 * full or half height depending on the span value. Its listener, on failure, evicts the URL from
 * both disk caches and reissues the request while the device is online. CircleProgressDrawable
 * shows load progress as an arc over a ring, driven by the drawable level.
 */
package catalog.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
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

public class BaseImageView extends SimpleDraweeView {

    private ImageView playButton;
    private GenericDraweeHierarchyBuilder builder;

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        // Only the attribute-set constructors read styled attributes; the single-argument one
        // leaves textType, level and js_key at their defaults.
        setCustomValues(context,attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int style) {
        super(context,attrs,style);
        setCustomValues(context,attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tags must be set before attach for the load to use them; calling getMyJson again rereads
        // them and rebuilds hierarchy and controller.
        getMyJson();
    }

    private String imageUrl;

    public void getMyJson() {
        try {
            // Without a plain tag imageUrl keeps its previous value, so a reattached view reloads
            // the last URL.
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

            if (getTag(R.id.circle_image)!=null) {
                circleImage = (boolean)getTag(R.id.circle_image);
            }

            // An empty tag is treated the same as no URL, so nothing is loaded.
            if (imageUrl != null && imageUrl.isEmpty()) {
                imageUrl = null;
            }

            if (imageUrl != null && !imageUrl.isEmpty()) {
                // Each space is percent-encoded before Uri.parse, e.g. "a b.jpg" becomes
                // "a%20b.jpg".
                imageUrl = imageUrl.replaceAll(" ", "%20");
            }

            // Arguments run clockwise from the top left, so the bottom-right field comes third
            // even though it is declared last.
            RoundingParams roundingParams = new RoundingParams().setCornersRadii(rounded_top_left, rounded_top_right, rounded_bottom_right, rounded_bottom_left);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            // Exactly one of three hierarchies is set: circular with a circle placeholder,
            // background-only when the background tag holds any String, or the default
            // rounded-corner one with placeholder, failure and retry images.
            if(circleImage) {
                setHierarchy(builder
                        .setPlaceholderImage(ContextCompat.getDrawable(getContext(), R.drawable.circle_placeholder), ScalingUtils.ScaleType.CENTER_CROP)
                        .setRoundingParams(new RoundingParams().setRoundAsCircle(true))
                        .setFailureImage(getResources().getDrawable(R.color.gray_color), ScalingUtils.ScaleType.CENTER_CROP)
                        .setProgressBarImage(new CircleProgressDrawable())
                        .build());
            }else if((String) getTag(R.id.tag_is_background)!=null) {
                setHierarchy(builder
                        .setBackground(getResources().getDrawable(R.color.background_gray_color))
                        .build());
            } else {
                setHierarchy(builder
                        .setPlaceholderImage(getResources().getDrawable(R.color.gray_color), ScalingUtils.ScaleType.CENTER_CROP)
                        .setFailureImage(getResources().getDrawable(R.color.gray_color), ScalingUtils.ScaleType.CENTER_CROP)
                        .setRetryImage(getResources().getDrawable(R.color.gray_color), ScalingUtils.ScaleType.CENTER_CROP)
                        .setRoundingParams(roundingParams)
                        .setProgressBarImage(new CircleProgressDrawable())
                        .build());
            }

            // The array's first entry is divided by its second, e.g. {"300", "150"} gives 2.0; a
            // parse failure or a too-short array falls back to 1, as does a missing tag.
            if (getTag(R.string._image_height_width_array) != null) {
                String[] aspectRatio = (String[]) getTag(R.string._image_height_width_array);
                try {
                    setAspectRatio(Float.valueOf(aspectRatio[0]) / Float.valueOf(aspectRatio[1]));
                }catch (Exception e) {
                    setAspectRatio(1);
                }
            }else {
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

                    // Evicting the key from both the main and the small-image disk caches keeps a
                    // retry from reading a stored copy of the failed image.
                    Fresco.getImagePipelineFactory().getMainFileCache().remove(cacheKey);
                    Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(cacheKey);

                    // The count is checked before it is incremented, so values 0 to 3 pass and at
                    // most four retries follow one load; passing this keeps the same count across
                    // them.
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
            e.printStackTrace();
        }
    }

    private String spanStrinng;
    private ControllerListener<ImageInfo> controllerListener;

    public void setImageController(ControllerListener controllerListener,Uri uri) {
        // The starting 1 survives only when parsing throws; a null or empty span string yields 0.
        // Both select the square branch.
        int spanVal = 1;
        try {
            spanVal = spanStrinng != null && !spanStrinng.isEmpty() ? Integer.parseInt(spanStrinng):0;
        }catch (Exception e) {

        }
        int width;
        int height;
        // Span 2 requests a half-height decode: on a 1080 px wide screen that is 1080 x 540, and
        // any other value gives 1080 x 1080.
        if (spanVal ==2) {
            width = AppUtils.readScreenWidth();
            height = width/2;
        }else {
            width = AppUtils.readScreenWidth();
            height = AppUtils.readScreenWidth();
        }

        // ResizeOptions lets the pipeline downsample large images to about this size when
        // decoding.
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
    private boolean circleImage = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Fresco sets the progress image's level from 0 to 10000 as the image loads; onLevelChange
     * stores it and draw renders a ring with an arc proportional to it.
     */
    private class CircleProgressDrawable extends Drawable {


        Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect bounds;
        int level = 0;
        boolean started = false;

        private int padding = 0;
        private int defaultRadius = 20;

        int progressColor;
        int backgroundColor;

        public CircleProgressDrawable() {

            ringPaint.setStyle(Paint.Style.STROKE);

            // The 10 px stroke is centered on the radius, so the ring extends 5 px on each side of
            // it.
            float strokeWidth = 10;

            ringPaint.setStrokeWidth(strokeWidth);

            progressColor = AppUtils.parseColorOrDefault("#6f6f6f");
            backgroundColor  = AppUtils.parseColorOrDefault("#bebebe");
        }


        @Override
        public void draw(Canvas canvas) {
            // While started is false this test passes for every level, so the ring is drawn even
            // at level 0.
            if (!started || level != 0) {

                bounds = this.getBounds();

                int ringPadding = 10;

                int radius = defaultRadius;
                // Small bounds shrink the radius to fit: 40 x 40 is below the 60 px threshold, so
                // radius becomes (40 - 10) / 2 = 15.
                if (bounds.width() < (radius * 3) ||
                        bounds.height() < (radius * 3)) {
                    radius = (Math.min(bounds.width(), bounds.height()) - ringPadding) / 2;
                }

                // The background is a full ring whatever the level; the arc is drawn over it in
                // the progress color.
                drawBackgroundCircle(canvas, 10000, backgroundColor, radius);
                drawProgressArc(canvas, level, progressColor, radius);
            }

        }

        private void drawBackgroundCircle(Canvas canvas, int max, int backgroundColor, int radius) {
            int centerX = bounds.centerX();
            int centerY = bounds.centerY();

            ringPaint.setColor(backgroundColor);

            canvas.drawCircle(centerX, centerY, radius, ringPaint);
        }

        private void drawProgressArc(Canvas canvas, int level, int progressColor, int radius) {
            Rect bounds = this.getBounds();
            // Level runs from 0 to 10000; sweep is in whole degrees
            int sweepAngle = 360 * level / 10000;

            int centerX = bounds.centerX();
            int centerY = bounds.centerY();

            ringPaint.setColor(progressColor);

            // The arc starts at 270 degrees, the top, and sweeps clockwise, so level 2500 gives 90
            // degrees. 360 * 10000 fits in an int.
            canvas.drawArc(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), 270, sweepAngle, false, ringPaint);
        }


        @Override
        public void setAlpha(int i) {
            ringPaint.setAlpha(i);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            ringPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Opacity follows the color the ring paint last had, which after a draw is
            // progressColor.
            return DrawableUtils.getOpacityFromColor(
                    ringPaint.getColor());
        }

        @Override
        protected boolean onLevelChange(int level){
            // Storing the level and invalidating makes the next draw show the new arc; returning
            // true reports that the drawable changed.
            this.level = level;

            invalidateSelf();
            return true;
        }
    }

}
