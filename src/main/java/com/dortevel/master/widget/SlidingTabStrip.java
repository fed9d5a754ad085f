/*
 * Draws a selection bar and a bottom border for the tab views it holds as children. Callers move
 * the bar with setIndicationPosition. They pick its colors either with a custom colorizer or with
 * a color list for the built-in cycling colorizer. Each setter stores its input and calls
 * invalidate, so onDraw repaints from those fields. While positionOffset is above zero, onDraw
 * slides the bar's edges toward the next child and blends its color toward that child's color. The
 * thin border then spans the full width.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Layout for the tabs. Draws the selection indicator and the bottom border.
 */
class SlidingTabStrip extends LinearLayout {

    /**
     * Height of the border line in pixels: 1dp truncated to an int, so 1 at density 1.5 and 2 at
     * density 2.75.
     */
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    /**
     * Height of the bar in pixels: 4dp truncated, e.g. 11 at density 2.75.
     */
    private final int indicatorThickness;
    private final Paint indicatorPaint;

    private final DefaultTabColorizer defaultColorizer;
    /**
     * Takes precedence over defaultColorizer in onDraw while non-null; setIndicatorColors sets it
     * back to null.
     */
    private SlidingTabLayout.TabColorizer customColorizer;

    /**
     * The theme's foreground color, kept in its RGB channels, with alpha 0x26 out of 255 for a
     * faint line.
     */
    private final int dividerColor;

    /**
     * Index of the child the bar starts from; onDraw passes it to getChildAt whenever there are
     * children, so it must be a valid child index then.
     */
    private int selectedPosition;
    /**
     * Fraction of the way from the selected child toward the next one; 0 puts the bar exactly
     * under the selected child.
     */
    private float positionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout as a ViewGroup skips onDraw by default; without this the bar and border
        // would never be drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // With resolveRefs true, outValue.data ends up holding the resolved color that withAlpha
        // reads below.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);

        dividerColor = withAlpha(outValue.data, (byte) 0x26);

        defaultColorizer = new DefaultTabColorizer();
        defaultColorizer.setColors(0xFFF29F05);

        bottomBorderThickness = (int) (1 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(dividerColor);

        indicatorThickness = (int) (4 * density);
        indicatorPaint = new Paint();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Needs at least one color, since the default colorizer takes position modulo the array
     * length. Clearing the custom colorizer makes these colors the ones onDraw uses.
     */
    void setIndicatorColors(int... colors) {
        customColorizer = null;
        defaultColorizer.setColors(colors);
        invalidate();
    }

    void setIndicationPosition(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // Chosen once per draw, so a colorizer set between frames applies from the next repaint.
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null ? customColorizer : defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Only while sliding toward a next child that exists; on the last child the bar stays
            // put.
            if (positionOffset > 0f && selectedPosition < getChildCount() - 1) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The offset weights the next color, e.g. offset 0.25, current red 200, next
                    // red 40 gives 40*0.25 + 200*0.75 = 160.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation of each edge, e.g. left 0, next left 100, offset 0.3 gives
                // 30.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            // The bar fills the bottom indicatorThickness pixels; the border is drawn after it and
            // so paints over the bar's lowest rows.
            canvas.drawRect(left, height - indicatorThickness, right,
                    height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        // The byte 0x26 widens to the int 38; only alpha changes, the RGB channels stay.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Channels are truncated toward zero, and the result is always fully opaque, since both
        // inputs' alpha is dropped.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {

        /**
         * Holds the very array passed to setColors, not a copy.
         */
        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // Cycles the colors by position, e.g. three colors and position 4 give index 1.
            return colors[position % colors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }

    }

}
