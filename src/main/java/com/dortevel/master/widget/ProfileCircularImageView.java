/*
 * Shows a circular profile picture, loaded with Fresco from a URL string stored in the view's tag.
 * Each time the view is attached, getMyJson rebuilds the hierarchy with a placeholder, circular
 * rounding and a ring-shaped ProgressDrawable, then calls loadImage. loadImage builds a request
 * resized to a quarter of the screen width and installs a new controller with the given listener.
 * If a load fails while the device is online, the listener evicts the URI from the disk caches and
 * calls loadImage again with itself, so its retry count carries across attempts.
 */
package com.dortevel.master.widget;

import android.content.Context;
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
import android.util.Log;

import com.eureka.my.jiet.R;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.DrawableUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dortevel.master.calc.AppUtils;

public class ProfileCircularImageView extends SimpleDraweeView {

    /**
     * Only the AttributeSet constructors set this field; the other two leave it null.
     */
    private Context context = null;
    private String url;
    ImageRequest request;
    public final String schemeHttp = "http";
    public final String schemeFile = "file";

    public ProfileCircularImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public ProfileCircularImageView(Context context) {
        super(context);
    }

    public ProfileCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ProfileCircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The image is reloaded on every attach, so the tag must hold the URL before the view is
        // attached.
        getMyJson();
    }

    /*
     * Loads the image whose URL is stored in this view's tag into a circular
     * hierarchy with a progress ring, retrying on failure while online
     */
    public void getMyJson() {
        try {
            // The tag must be a String; any other type throws a ClassCastException, which the
            // outer catch absorbs, and no image is loaded.
            url = (String) this.getTag();
            // The placeholder stays visible, centre-cropped, until the image arrives and also when
            // the URL is null or empty, in which case loading is skipped.
            setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                    .setPlaceholderImage(ContextCompat.getDrawable(this.getContext(), R.drawable.user), ScalingUtils.ScaleType.CENTER_CROP)
                    .setRoundingParams(new RoundingParams().setRoundAsCircle(true))
                    .setProgressBarImage(new ProgressDrawable())
                    .build());

            try {
                if ((null != this.url) && !this.url.isEmpty()) {
                    // Only spaces are percent-encoded before parsing; other characters are passed
                    // to Uri.parse as they are.
                    if (this.url.contains(" ")) {
                        this.url = this.url.replace(" ", "%20");
                    }
                    final Uri uri = Uri.parse(this.url);

                    loadImage(new BaseControllerListener<ImageInfo>() {
                        // Kept per listener instance; the same instance is passed back to
                        // loadImage on retry, so the count grows across attempts.
                        private int retryCount = 0;

                        @Override
                        public void onIntermediateImageSet(final String id, final ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFinalImageSet(String s, ImageInfo imageInfo, Animatable animatable) {
                            if (imageInfo == null) {
                                return;
                            }
                            imageInfo.getQualityInfo();
                        }

                        @Override
                        public void onFailure(String s, Throwable throwable) {
                            // The key is the URI string, so the entries evicted from the main and
                            // small-image disk caches are those stored under that exact string.
                            final SimpleCacheKey key = new SimpleCacheKey(uri.toString());

                            Fresco
                                    .getImagePipelineFactory()
                                    .getMainFileCache()
                                    .remove(key);

                            Fresco
                                    .getImagePipelineFactory()
                                    .getSmallImageFileCache()
                                    .remove(key);

                            if (AppUtils.isNetworkConnected(getContext())) {
                                // The check runs before the increment, so counts 0 to 3 each allow
                                // one more attempt: 4 retries, 5 loads in all; failures while
                                // offline are not retried.
                                if (this.retryCount <= 3) {
                                    this.retryCount++;
                                    loadImage(this, uri);
                                }
                            }
                        }
                    }, uri);

                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImage(final ControllerListener imageListener, final Uri uri) {
        Log.e("URIIMAGE", uri.toString());
        // Both sides use the width, so the request is square, for example 270 by 270 on a
        // 1080-pixel-wide screen.
        final int w = AppUtils.readScreenWidth() / 4;
        final int h = AppUtils.readScreenWidth() / 4;
        this.request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(w, h))
                .build();

        // setImageRequest comes after setUri, so the resized request is the one the controller
        // uses; setOldController lets Fresco reuse the current controller.
        setController(Fresco
                .newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setControllerListener(imageListener)
                .setImageRequest(this.request)
                .build());
    }

    /**
     * Progress ring for the hierarchy. Fresco reports load progress through the drawable level,
     * from 0 to 10000, and draw paints a grey full circle with an arc on top whose length follows
     * that level.
     */
    private class ProgressDrawable extends Drawable {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int level = 0;
        boolean complete = false;

        public ProgressDrawable() {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            this.backgroundColor = AppUtils
                    .parseColorOrDefault("#f7f6f6");

            this.progressColor = AppUtils
                    .parseColorOrDefault("#bebebe");
        }

        @Override
        public void draw(final Canvas canvas) {
            // complete is never set in this class, so this check always passes and the background
            // circle is drawn even at level 0.
            if (!complete || (level != 0)) {
                this.bounds = getBounds();
                int radius = 70;
                // The radius is 70 pixels unless either side is under 160; for 120 by 200 bounds
                // it becomes (120 - 10) / 2 = 55, keeping the 5-pixel stroke inside.
                if (this.bounds.width() < 160 || this.bounds.height() < 160) {
                    radius = (Math.min(
                            this.bounds.width(),
                            this.bounds.height()) - 10) / 2;
                }
                // drawBackground reads this.bounds, so bounds must be assigned above before this
                // call.
                drawBackground(canvas, 10000, this.backgroundColor,
                        radius);
                drawProgress(canvas, level, this.progressColor, radius);
            }
        }

        @Override
        public void setAlpha(final int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(final ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return DrawableUtils.getOpacityFromColor(paint.getColor());
        }

        @Override
        protected boolean onLevelChange(final int level) {
            this.level = level;
            invalidateSelf();
            return true;
        }

        Rect bounds;
        int backgroundColor;
        int progressColor;

        private void drawBackground(final Canvas canvas, final int level,
                                    final int color, final int radius) {
            final int x = this.bounds.centerX();
            final int y = this.bounds.centerY();

            this.paint.setColor(color);

            canvas.drawCircle(x, y, radius, this.paint);
        }

        private void drawProgress(final Canvas canvas, final int level,
                                  final int color, final int radius) {
            final Rect bounds = getBounds();
            // Integer arithmetic: level 2500 gives 360 * 2500 / 10000 = 90 degrees, and the
            // largest product, 3,600,000, fits in an int.
            final int sweepAngle = 360 * level / 10000;
            final int x = bounds.centerX();
            final int y = bounds.centerY();

            this.paint.setColor(color);
            final RectF rectF = new RectF(x - radius, y - radius, x + radius, y
                    + radius);
            // 270 degrees is the top of the circle, so the arc grows clockwise from twelve
            // o'clock.
            canvas.drawArc(rectF, 270, sweepAngle, false, this.paint);
        }
    }

}
