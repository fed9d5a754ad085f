/*
 * Shows a chat photo loaded by Fresco from a URL string, with rounded corners, a placeholder until
 * the image arrives, and a ring-shaped progress indicator. Every call to setImage builds a fresh
 * drawee hierarchy, installs it, and only then hands the URL to the view. Fresco reports download
 * progress to the inner ProgressDrawable by setting its drawable level, from 0 to 10000. Each
 * level change triggers a redraw: a light track circle with a darker arc over it, sweeping
 * clockwise from the top.
 */
package com.dortevel.master.firebasechat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.eureka.my.jiet.R;
import com.facebook.drawee.drawable.DrawableUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortevel.master.calc.AppUtils;

public class PhotoMessageImageView extends SimpleDraweeView
{

    public PhotoMessageImageView(Context context)
    {
        super(context);
    }

    public PhotoMessageImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PhotoMessageImageView(Context context, GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
    }

    /**
     * A new hierarchy is built on every call rather than the current one being edited, so nothing
     * from an earlier call carries over. The corner radius comes from a dimension resource. The
     * loaded image is centre-cropped to fill the view, while the placeholder is fitted whole
     * inside it.
     */
    public void setImage(String imageUrl)
    {
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setRoundingParams(
                new RoundingParams().setCornersRadius(getContext()
                        .getResources()
                        .getDimension(
                                R.dimen.chat_theme_1_left_photo_corner_radius))).setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).setPlaceholderImage(
                ContextCompat.getDrawable(getContext(),
                        R.drawable.image_default_placeholder), ScalingUtils.ScaleType.FIT_CENTER).setProgressBarImage(
                new ProgressDrawable()).build();

        // The hierarchy is installed before the URI is set, so the request that follows shows this
        // placeholder and progress indicator.
        setHierarchy(hierarchy);
        setImageURI(imageUrl);
    }

    // Circular progress indicator shown while the image loads
    private class ProgressDrawable extends Drawable
    {
        /**
         * Stroked, anti-aliased paint shared by the track and the arc; draw switches its colour
         * between the two.
         */
        Paint         paint        = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Progress level as last passed to onLevelChange, on the drawable scale of 0 to 10000.
         */
        int           level        = 0;
        /**
         * While this stays false the ring is drawn at every level, including 0.
         */
        boolean animating           = false;
        private int   startOffset  = 0;
        private int   spacing      = 20;
        /**
         * Bounds captured in draw and read by drawTrack to find the centre.
         */
        Rect drawBounds;
        int           trackColor;
        int           progressColor;


        public ProgressDrawable()
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            // Light track colour and darker progress colour, each converted from a hex string
            // through AppUtils.
            trackColor = AppUtils.parseColorOrDefault("#f7f6f6");
            progressColor = AppUtils.parseColorOrDefault("#bebebe");
        }

        @Override
        public void draw(Canvas canvas)
        {
            // Drawing is skipped only when animating is set and no progress has been reported yet.
            if (!animating || level != 0)
            {
                drawBounds = getBounds();
                // Draw the track and progress for the base shape
                int minAllowed = 160;
                int radius = 70;
                // The radius defaults to 70 px. When either side of the bounds is under 160 px,
                // the radius becomes half the smaller side less a 10 px margin: bounds of 100 by
                // 140 give (100 - 10) / 2 = 45.
                if (drawBounds.width() < minAllowed || drawBounds.height() < minAllowed)
                {
                    radius = (Math.min(drawBounds.width(), drawBounds.height()) - 10) / 2;
                }

                // The track is drawn first so that the progress arc paints over it.
                drawTrack(canvas, 10000, trackColor, radius);
                drawProgress(canvas, level, progressColor, radius);
            }
        }

        @Override
        public void setAlpha(int alpha)
        {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity()
        {
            // Opacity follows the paint's current colour, which after a draw is the progress
            // colour.
            return DrawableUtils.getOpacityFromColor(paint.getColor());
        }

        @Override
        protected boolean onLevelChange(int level)
        {
            // The new level is stored and the drawable invalidated so it redraws; returning true
            // reports that its look changed.
            this.level = level;
            invalidateSelf();
            return true;
        }

        private void drawTrack(Canvas canvas, int maxLevel, int trackColor, int radius)
        {
            int x = drawBounds.centerX();
            int y = drawBounds.centerY();
            paint.setColor(trackColor);
            canvas.drawCircle(x, y, radius, paint);
        }

        private void drawProgress(Canvas canvas, int level, int progressColor, int radius)
        {
            Rect bounds = getBounds();
            // Integer maths maps level to degrees: 2500 gives 90 and 10000 a full 360, while
            // levels below 28 truncate to 0.
            int sweepAngle = (360 * level / 10000);
            int cx = bounds.centerX();
            int cy = bounds.centerY();
            paint.setColor(progressColor);
            RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            // The arc starts at 270 degrees, the top of the circle, and sweeps clockwise; with
            // useCenter false only the arc's stroke is drawn, not a wedge.
            canvas.drawArc(oval, 270, sweepAngle, false, paint);
        }
    }

}
