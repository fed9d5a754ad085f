/*
 * Shows a profile or group picture loaded by Fresco, choosing the placeholder, the rounding and a
 * progress indicator from a theme id and a placeholder kind. setProfilePic records both values,
 * rebuilds the drawee hierarchy through buildHierarchy, then passes the URL to the view. Theme 1
 * rounds the image to a circle and shows no progress indicator. Any other theme skips rounding and
 * adds the inner ProgressDrawable, which redraws a track circle and a clockwise arc each time
 * Fresco changes its level.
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

public class ProfilePicImageView extends SimpleDraweeView
{

    int    themeId;
    String imageUrl;

    public ProfilePicImageView(Context context)
    {
        super(context);
    }

    public ProfilePicImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ProfilePicImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * buildHierarchy runs before setImageURI so that the load shows the placeholder and indicator
     * just chosen.
     */
    public void setProfilePic(int themeId, String imageUrl, int defaultPlaceholderId)
    {
        this.themeId = themeId;
        this.imageUrl = imageUrl;
        buildHierarchy(themeId, defaultPlaceholderId);
        setImageURI(imageUrl);
    }

    private void buildHierarchy(int themeId, int defaultPlaceholderId)
    {
        // A fresh builder on each call means no setting from an earlier call's hierarchy carries
        // over.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(
                getResources());
        GenericDraweeHierarchy hierarchy = null;

        // Kinds 1 to 3 differ only in which placeholder drawable they use, always centre-cropped,
        // while kind 4 sets none. An id outside 1 to 4 matches no case, so hierarchy is still null
        // when passed to setHierarchy.
        switch (defaultPlaceholderId)
        {
        // user list placeholder
        case 1:

            // Theme 1 gets a circular crop and no progress indicator; every other theme value
            // takes the else branch.
            if (themeId == 1)
            {
                hierarchy = builder
                        .setRoundingParams(new RoundingParams().setRoundAsCircle(true))
                        .setPlaceholderImage(ContextCompat.getDrawable(getContext(),
                                R.drawable.firebase_user_list_item_theme_1), ScalingUtils.ScaleType.CENTER_CROP)
                        .build();
            } else
            {
                // Non-1 themes get the progress ring and keep the builder's default of no
                // rounding.
                hierarchy = builder
                        .setProgressBarImage(new ProgressDrawable())
                        .setPlaceholderImage(ContextCompat.getDrawable(getContext(),
                                R.drawable.firebase_user_list_item_theme_2), ScalingUtils.ScaleType.CENTER_CROP)
                        .build();
            }
            break;

        // group placeholder
        case 2:

            if (themeId == 1)
            {
                hierarchy = builder
                        .setRoundingParams(new RoundingParams().setRoundAsCircle(true))
                        .setPlaceholderImage(ContextCompat.getDrawable(getContext(),
                                R.drawable.firebase_group_default_theme_1), ScalingUtils.ScaleType.CENTER_CROP)
                        .build();
            } else
            {
                hierarchy = builder
                        .setProgressBarImage(new ProgressDrawable())
                        .setPlaceholderImage(ContextCompat.getDrawable(getContext(),
                                R.drawable.firebase_group_default_theme_2), ScalingUtils.ScaleType.CENTER_CROP)
                        .build();
            }

            break;

        // create-group placeholder
        case 3:

            if (themeId == 1)
            {
                hierarchy = builder
                        .setRoundingParams(new RoundingParams().setRoundAsCircle(true))
                        .setPlaceholderImage(ContextCompat.getDrawable(getContext(),
                                R.drawable.firebase_create_group_default_theme_1), ScalingUtils.ScaleType.CENTER_CROP)
                        .build();
            } else
            {
                hierarchy = builder
                        .setProgressBarImage(new ProgressDrawable())
                        .setPlaceholderImage(ContextCompat.getDrawable(getContext(),
                                R.drawable.firebase_create_group_default_theme_2), ScalingUtils.ScaleType.CENTER_CROP)
                        .build();
            }

            break;

        // no placeholder image
        case 4:

            if (themeId == 1)
            {
                // With no placeholder, theme 1 still rounds the loaded image to a circle.
                hierarchy = builder.setRoundingParams(new RoundingParams().setRoundAsCircle(true)).build();
            } else
            {
                // Builder defaults only: no placeholder, no rounding and no progress indicator.
                hierarchy = builder.build();
            }
            break;
        }

        setHierarchy(hierarchy);

    }

    // Circular progress indicator shown while the image loads
    private class ProgressDrawable extends Drawable
    {
        /**
         * Anti-aliased stroke paint used for both circles; its colour is reset before each one is
         * drawn.
         */
        Paint         paint        = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Latest level from onLevelChange, where 10000 means a full circle.
         */
        int           level        = 0;
        /**
         * While false the ring is drawn even at level 0.
         */
        boolean animating          = false;
        private int   startOffset  = 0;
        private int   spacing      = 20;
        /**
         * Set in draw before drawTrack reads its centre.
         */
        Rect drawBounds;
        int           trackColor;
        int           progressColor;

        public ProgressDrawable()
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            // Track and progress colours parsed from hex strings through AppUtils.
            trackColor = AppUtils.parseColorOrDefault("#f7f6f6");
            progressColor = AppUtils.parseColorOrDefault("#bebebe");
        }

        @Override
        public void draw(Canvas canvas)
        {
            // The ring is skipped only when animating is true and level is still 0.
            if (!animating || level != 0)
            {
                drawBounds = getBounds();
                // Draw the track and progress for the base shape
                int minAllowed = 120;
                // A 50 px radius by default. If either side of the bounds is under 120 px, it
                // becomes half the smaller side less a 10 px margin: bounds of 80 by 200 give (80
                // - 10) / 2 = 35.
                int radius = 50;
                if (drawBounds.width() < minAllowed || drawBounds.height() < minAllowed)
                {
                    radius = (Math.min(drawBounds.width(), drawBounds.height()) - 10) / 2;
                }

                // Drawing the full track first lets the arc overlay it.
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
            // Derived from whichever colour the paint last held, the progress colour after a draw.
            return DrawableUtils.getOpacityFromColor(paint.getColor());
        }

        @Override
        protected boolean onLevelChange(int level)
        {
            // Stores the level Fresco sets and invalidates so draw runs again with it; returning
            // true signals a visible change.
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
            // Level scaled to whole degrees by integer division: 5000 gives 180, 10000 gives 360.
            int sweepAngle = (360 * level / 10000);
            int cx = bounds.centerX();
            int cy = bounds.centerY();
            paint.setColor(progressColor);
            RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            // The sweep starts at 270 degrees, straight up, runs clockwise, and draws only the
            // stroke of the arc.
            canvas.drawArc(oval, 270, sweepAngle, false, paint);
        }
    }

}
