/*
 * Draws a sliding selection bar, a full-width bottom border and vertical dividers beneath and
 * between the tab views it holds as children. A pager reports scroll progress through
 * onPageScrolled, which stores the page index and fraction and invalidates. onDraw then moves the
 * bar's edges and color part of the way toward the next tab. Colors come from a caller-supplied
 * TabColorizer when one is set, otherwise from an internal colorizer that cycles through color
 * arrays. Setting indicator or divider colors removes the custom colorizer again.
 */
package catalog.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.dortevel.master.global.AppState;

class SlidingTabIndicator extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int indicatorThickness;
    private final Paint indicatorPaint;

    private final float dividerHeightRatio;
    private final Paint dividerPaint;

    private final int borderColor;
    /**
     * Field initializers run before the constructor body, so this parsed preference color is ready
     * when the constructor gives it to the default colorizer as its only indicator color.
     */
    private final int themeAccentColor = Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor());

    private final DefaultTabColorizer defaultColorizer;
    /**
     * When non-null this takes precedence over defaultColorizer in onDraw.
     */
    private SlidingTabLayout.TabColorizer customColorizer;

    private int selectedPosition;
    private float positionOffset;

    SlidingTabIndicator(Context context) {
        this(context, null);
    }

    SlidingTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout as a ViewGroup skips onDraw by default; clearing this flag is what lets the
        // bar, border and dividers be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // With resolveRefs true the attribute resolves to a final value, so outValue.data holds
        // the theme's foreground color as an ARGB int.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                    outValue, true);
        int colorForeground = outValue.data;
        // Border and default divider colors reuse the foreground RGB with a low fixed alpha, so
        // they follow light or dark themes.
        borderColor = withAlpha(colorForeground, (byte) 0x26);

        defaultColorizer = new DefaultTabColorizer();
        defaultColorizer.setIndicatorColors(themeAccentColor);
        defaultColorizer.setDividerColorsArray(withAlpha(colorForeground, (byte)0x20));

        // Sizes are given in dp and truncated to whole pixels; at density 2.0 the border is 4 px
        // and the bar 10 px.
        bottomBorderThickness = (int) (2 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(borderColor);

        indicatorThickness = (int) (5 * density);
        indicatorPaint = new Paint();

        dividerHeightRatio = 0.5f;

        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setDividerColorsArray(colors);
        invalidate();
    }

    /**
     * position is the page at the left edge and positionOffset its fraction scrolled toward
     * position + 1, where 0 means exactly on position.
     */
    void onPageScrolled(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    /**
     * Only the RGB channels of color are kept; the alpha comes from mask.
     */
    private static int withAlpha(int color, byte mask) {
        return Color.argb(mask, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // The ratio is clamped to 0..1; with 0.5 and a 48 px height each divider is 24 px tall.
        final float clampedDividerHeight = Math.min(Math.max(0f, dividerHeightRatio), 1f);
        final int dividerHeightPx = (int) (clampedDividerHeight * height);
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null ? customColorizer : defaultColorizer;

        // Without children there is no tab to mark, so only the border is drawn and the divider
        // loop runs zero times.
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // The last tab has no neighbour to slide toward, so a positive offset there is
            // ignored.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // blendColors weights its first argument by the offset, so at 0.25 the color
                    // is a quarter of the way toward the next tab's color.
                    color = blendColors(nextColor, color, positionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                // Edges are interpolated linearly: current left 0, next left 200 and offset 0.25
                // give left = 0.25 * 200 + 0.75 * 0 = 50.
                left = (int) (positionOffset * nextTitle.getLeft() +
                            (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                            (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorThickness, right,
                        height, indicatorPaint);
        }
        // The border is drawn after the bar, so it covers the bar's lowest bottomBorderThickness
        // pixels.
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(),
                    height, bottomBorderPaint);

        // Centers the dividers vertically: height 48 and divider height 24 give a top of 12.
        int separatorTop = (height - dividerHeightPx) / 2;

        // A divider sits at the right edge of each child but the last, so n tabs get n - 1
        // dividers.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                        separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Each RGB channel is a weighted mix, e.g. red 200 and 0 at ratio 0.25 give 50; the result is
     * always opaque because Color.rgb sets full alpha.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Holds the colors used when no custom colorizer is set; each setter stores the array
     * reference it receives.
     */
    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Positions wrap around the array, so with three colors position 5 uses index 2.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColorsArray(int... colors) {
            dividerColors = colors;
        }
    }
}
