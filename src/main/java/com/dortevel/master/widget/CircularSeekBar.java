/*
 * Draws a ring whose filled arc and end pointer show progress out of max, and turns touches into
 * progress. onTouchEvent passes each touch point to moveTo, which computes the clockwise angle
 * from twelve o'clock, stores the rounded share of max, invalidates and reports with fromUser
 * true. setProgress does the same for code, with fromUser false. onDraw reads progress and max
 * back to size the arc and place the pointer, so both paths only change progress and ask for a
 * redraw.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular track with a progress arc and a pointer at its end. Progress runs clockwise from the
 * top of the circle; touching the ring moves the pointer and reports the new progress.
 */
public class CircularSeekBar extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drawn under the pointer at 1.5 times its radius; an alpha of 100 out of 255 makes it a
     * translucent ring around the pointer.
     */
    private final Paint pointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleRect = new RectF();

    /**
     * The arc covers progress / max of a full turn; with max 0, onDraw draws no arc.
     */
    private int max = 100;
    private int progress = 0;
    private float strokeWidth;
    private float pointerRadius;
    private SeekListener seekListener;

    public interface SeekListener {
        void seekTouchEvent(CircularSeekBar seekBar, int value, boolean fromUser);

        void seekTouchStart(CircularSeekBar seekBar);

        void seekTouchStop(CircularSeekBar seekBar);
    }

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from every constructor, so sizes follow the display density: at density 2 the stroke is
     * 8 px and the pointer radius 14 px.
     */
    private void init() {
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = 4 * density;
        pointerRadius = 7 * density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.DKGRAY);
        pointerPaint.setColor(Color.DKGRAY);
        pointerHaloPaint.setColor(Color.DKGRAY);
        pointerHaloPaint.setAlpha(100);
    }

    public void setOnSeekBarChangeListener(SeekListener listener) {
        seekListener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped into 0..max: with max 100, a value of 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
        if (seekListener != null) {
            seekListener.seekTouchEvent(this, this.progress, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on the down event is what makes the view receive the following move
            // and up events.
            case MotionEvent.ACTION_DOWN:
                if (seekListener != null) {
                    seekListener.seekTouchStart(this);
                }
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX(), event.getY());
                if (seekListener != null) {
                    seekListener.seekTouchStop(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Turns a touch point into progress: the angle from the top, clockwise, as a share of max. */
    private void moveTo(float x, float y) {
        // The x offset and the inverted y offset from the centre, in that order, make atan2
        // measure clockwise from straight up. On a 200 by 200 view, (200, 100) gives 90 degrees
        // and (0, 100) gives -90.
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        // Folds the left half into 180..360: -90 becomes 270, which is progress 75 of 100.
        if (angle < 0) {
            angle += 360;
        }
        // Rounded share of max: 90 degrees with max 100 gives 25. A point just left of the top
        // rounds up to max itself.
        progress = (int) Math.round(angle / 360 * max);
        invalidate();
        if (seekListener != null) {
            seekListener.seekTouchEvent(this, progress, true);
        }
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        pointerHaloPaint.setColor(color);
        pointerHaloPaint.setAlpha(100);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inset equals the halo radius, so a pointer at the ring's outer point keeps its halo
        // inside the view.
        float inset = pointerRadius * 1.5f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        circleRect.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        float sweep = max > 0 ? 360f * progress / max : 0;
        canvas.drawArc(circleRect, 0, 360, false, circlePaint);
        // -90 starts the arc at twelve o'clock, and a positive sweep runs clockwise on the canvas,
        // matching moveTo.
        canvas.drawArc(circleRect, -90, sweep, false, progressPaint);

        // Same clockwise-from-top angle as the arc's end: progress 25 of 100 gives a sweep of 90
        // and an angle of 0, putting the pointer at the rightmost point of the ring.
        double angle = Math.toRadians(sweep - 90);
        float x = (float) (circleRect.centerX() + circleRect.width() / 2 * Math.cos(angle));
        float y = (float) (circleRect.centerY() + circleRect.height() / 2 * Math.sin(angle));
        canvas.drawCircle(x, y, pointerRadius * 1.5f, pointerHaloPaint);
        canvas.drawCircle(x, y, pointerRadius, pointerPaint);
    }
}
