/*
 * Draws a round-capped 270-degree arc and turns it a little on every frame to show that work is
 * going on. Each draw advances the start angle and asks for the next frame, but only while the
 * view is visible; setBarColor changes the colour and redraws.
 */
package catalog.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc that shows work in progress, in a colour that can be set.
 */
public class CustomProgress extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;

    public CustomProgress(Context context) {
        super(context);
        init();
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is three density-independent pixels wide, for example 6 px at density 2.
        barPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        barPaint.setColor(Color.DKGRAY);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the arc by the stroke width inside the padding so its thick edges are not clipped
        // at the view's border.
        float inset = barPaint.getStrokeWidth();
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, angle, 270, false, barPaint);
        if (getVisibility() == VISIBLE) {
            // Turns 8 degrees per frame and wraps at 360, so the angle stays in 0 to 359 and a
            // full turn takes 45 frames.
            angle = (angle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
