/*
 * Shows a circular image through Fresco, set up from the component's JSON when the view is
 * attached. getMyJson climbs parentLevels parents to the view tagged with ComponentData and takes
 * the JSON object under jsonKey. It then installs a circular hierarchy with a white border and a
 * progress drawable, and hands the image URL to loadImage. loadImage builds a downscaled request
 * and controller. On failure, the listener removes the URI from Fresco's disk caches and calls
 * loadImage again while the network is up. The JSON width and height, falling back to 50, set the
 * view's aspect ratio.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.eureka.my.jiet.R;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.drawable.DrawableUtils;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;

import org.json.JSONObject;

public class FWCircularImageView extends SimpleDraweeView {
    public ComponentData componentData;
    public final String httpScheme = "http";
    public final String fileScheme = "file";
    public int parentLevels;
    private float height, width;
    ImageRequest imageRequest;
    int borderWidth;
    private Context context = null;
    private String title;
    private String jsonKey;

    public FWCircularImageView(Context context) {
        super(context);
    }

    public FWCircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(context, attrs);
    }

    public FWCircularImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public FWCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        this.context = context;
    }

    /**
     * Index 0 gives the title, 6 the parent levels (default 0), 4 the JSON key and 1 the border
     * width (default 0). recycle sits in finally, so it runs even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray textViewAttributes = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
        try {
            title = textViewAttributes.getString(0);
            parentLevels = textViewAttributes.getInt(6, 0);
            jsonKey = textViewAttributes.getString(4);
            borderWidth = textViewAttributes.getInt(1,0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            textViewAttributes.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getMyJson();
    }

    //Gets the json object for the current component from the jsonobject in its parent
    public void getMyJson() {
        View container = FWCircularImageView.this;
        for (int i = 0; i < parentLevels; i++) {
            container = (View) container.getParent();
        }
        try {
            componentData = (ComponentData) container.getTag();
            JSONObject imageJson = componentData.componentJsonObject.optJSONObject(jsonKey);
            // The hierarchy is set before loading, so the placeholder, the circle rounding and the
            // CircleBorderDrawable progress bar are in place when the request starts.
            setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                    .setPlaceholderImage(ContextCompat.getDrawable(getContext(), R.drawable.circle_placeholder), ScalingUtils.ScaleType.CENTER_CROP)
                    .setRoundingParams(new RoundingParams().setRoundAsCircle(true).setBorder(Color.WHITE, borderWidth))
                    .setProgressBarImage(new CircleBorderDrawable())
                    .build());
            try {
                // getString throws when image_url is missing, and imageJson is null when jsonKey
                // has no object. The inner catch takes both cases, which skips the load but still
                // reaches the aspect-ratio step below.
                if (imageJson.getString("image_url") != null && !imageJson.getString("image_url").isEmpty()) {
                    String imageUrl = imageJson.getString("image_url");
                    // Spaces are encoded as %20 before parsing, so 'a b.png' becomes 'a%20b.png'.
                    if (imageUrl.contains(" ")) {
                        imageUrl = imageUrl.replace(" ", "%20");
                    }
                    final Uri imageUri = Uri.parse(imageUrl);
                    loadImage(new BaseControllerListener<ImageInfo>() {
                        // The count lives in this one listener object, which passes itself to
                        // every retry, so it adds up across attempts.
                        int retryCount = 0;

                        @Override
                        public void onFinalImageSet(String s, ImageInfo image, Animatable animatable) {
                            if (image == null) {
                                return;
                            }
                            image.getQualityInfo();
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            // The URI string is the cache key, so any cached copy under that key
                            // is dropped before a retry.
                            Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(imageUri.toString()));
                            Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(imageUri.toString()));
                            if (AppUtils.isNetworkConnected(FWCircularImageView.this.getContext())) {
                                // Retries happen at counts 0 through 3, giving at most four
                                // reloads. With no network connection, no retry is made.
                                if (retryCount <= 3) {
                                    retryCount++;
                                    loadImage(this, imageUri);
                                } else {
                                    return;
                                }
                            }
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo image) {

                        }
                    }, imageUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imageJson != null) {
                try {
                    // optString gives an empty string for a missing key, and parseFloat rejects
                    // it, so a missing size becomes 50. For example, width '100' with no height
                    // gives a ratio of 100 / 50 = 2.
                    height = Float.parseFloat(imageJson.optString("height"));
                } catch (NumberFormatException e) {
                    height = 50;
                }
                try {
                    width = Float.parseFloat(imageJson.optString("width"));
                } catch (NumberFormatException e) {
                    width = 50;
                }
                setAspectRatio(width / height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImage(ControllerListener controllerListener, Uri imageUri) {
        Log.e("URIIMAGE", imageUri.toString());
        // Decodes at a square one quarter of the screen width, for example 270 by 270 on a screen
        // 1080 pixels wide, whatever the view's own size.
        int width = AppUtils.readScreenWidth() / 4;
        int height = AppUtils.readScreenWidth() / 4;
        imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        // setImageRequest follows setUri, so the resized request is the one the builder keeps.
        // Passing the old controller lets Fresco reuse it.
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(imageUri)
                .setOldController(getController())
                .setControllerListener(controllerListener)
                .setImageRequest(imageRequest)
                .build());
    }

    // Draws a circular border around the Image View
    private class CircleBorderDrawable extends Drawable {
        /**
         * Used as the hierarchy's progress-bar image; Fresco passes load progress in as a level
         * from 0 to 10000 through onLevelChange.
         */
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int level = 0;
        boolean ready = false;
        int fillColor, borderColor;
        Rect bounds;

        public CircleBorderDrawable() {
            // Both shapes use this 5-pixel stroke, so the full circle is drawn as a ring, not a
            // filled disc.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
            fillColor = AppUtils.parseColorOrDefault("#f7f6f6");
            borderColor = AppUtils.parseColorOrDefault("#bebebe");
        }

        @Override
        public void draw(Canvas canvas) {
            if (!ready || level != 0) {
                bounds = getBounds();
                // The radius is 70 unless either side is under 160, in which case it is half the
                // shorter side less 10. Bounds of 120 by 200 give (120 - 10) / 2 = 55.
                int radius = 70;
                if (bounds.width() < 160 || bounds.height() < 160) {
                    radius = (Math.min(bounds.width(), bounds.height()) - 10) / 2;
                }
                // A full ring in the light fill color is drawn first, then the grey progress arc
                // on top of it.
                drawCircle(canvas, 10000, fillColor, radius);
                drawArc(canvas, level, borderColor, radius);
            }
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
            // Opacity follows the paint's current color, which is the last color drawn with.
            return DrawableUtils.getOpacityFromColor(paint.getColor());
        }

        @Override
        protected boolean onLevelChange(int level) {
            // Returning true tells Drawable that the look changed.
            this.level = level;
            invalidateSelf();
            return true;
        }

        private void drawCircle(Canvas canvas, int level, int color, int radius) {
            // Uses the bounds field saved in draw, so it relies on draw having set that field just
            // before.
            int cx = bounds.centerX();
            int cy = bounds.centerY();
            paint.setColor(color);
            canvas.drawCircle(cx, cy, radius, paint);
        }

        private void drawArc(Canvas canvas, int level, int color, int radius) {
            final Rect bounds = getBounds();
            // Level maps to degrees, so 2500 of 10000 gives 90. The sweep starts at 270, the top
            // of the circle, and turns clockwise.
            final int sweepAngle = 360 * level / 10000;
            int cx = bounds.centerX();
            int cy = bounds.centerY();
            paint.setColor(color);
            canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), 270, sweepAngle, false, paint);
        }
    }
}
