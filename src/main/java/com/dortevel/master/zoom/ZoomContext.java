/*
 * Tracks the first two pointers of a touch stream by pointer id, keeping where each started and
 * where each is now. It exposes the gesture as averages and a distance ratio over those pointers.
 * Every pointer down or up ends the running gesture and starts a new one from the pointers still
 * down, so start positions are rebased and the listener sees end, then begin. Moves only update
 * current positions and call onGestureUpdate, which reads the getters.
 */
package com.dortevel.master.zoom;

import android.view.MotionEvent;

/**
 * Follows up to two pointers and reports the pivot, translation and scale of the gesture since it
 * began. A gesture restarts whenever a pointer goes down or up.
 */
public class ZoomContext {

    public interface Listener {
        void onGestureBegin(ZoomContext detector);

        void onGestureUpdate(ZoomContext detector);

        void onGestureEnd(ZoomContext detector);
    }

    /**
     * Pointers beyond the first two in index order are ignored.
     */
    private static final int MAX_POINTERS = 2;

    private Listener listener;
    private boolean inGesture;
    private int pointerCount;
    /**
     * Parallel arrays indexed by tracked slot; only slots below pointerCount hold live values.
     */
    private final int[] ids = new int[MAX_POINTERS];
    private final float[] startX = new float[MAX_POINTERS];
    private final float[] startY = new float[MAX_POINTERS];
    private final float[] currentX = new float[MAX_POINTERS];
    private final float[] currentY = new float[MAX_POINTERS];

    public static ZoomContext create() {
        return new ZoomContext();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Looked up by id because a pointer's index can change between events; a pointer
                // that is not found keeps its last position.
                for (int i = 0; i < pointerCount; i++) {
                    int index = event.findPointerIndex(ids[i]);
                    if (index != -1) {
                        currentX[i] = event.getX(index);
                        currentY[i] = event.getY(index);
                    }
                }
                if (inGesture && listener != null)
                    listener.onGestureUpdate(this);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                stopGesture();
                int action = event.getActionMasked();
                // On up events the lifting pointer is still in the event, so its index is skipped.
                // After the last pointer lifts, no pointer is left and no gesture begins.
                int skip = (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) ? event.getActionIndex() : -1;
                pointerCount = 0;
                for (int i = 0; i < event.getPointerCount() && pointerCount < MAX_POINTERS; i++) {
                    if (i == skip)
                        continue;
                    ids[pointerCount] = event.getPointerId(i);
                    // Start and current are equal at begin, so the translation is 0 and the scale
                    // 1 until the next move.
                    startX[pointerCount] = currentX[pointerCount] = event.getX(i);
                    startY[pointerCount] = currentY[pointerCount] = event.getY(i);
                    pointerCount++;
                }
                if (pointerCount > 0) {
                    inGesture = true;
                    if (listener != null)
                        listener.onGestureBegin(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopGesture();
                // With no tracked pointers, later moves change nothing and send no update, since
                // no gesture is running.
                pointerCount = 0;
                break;
            default:
                break;
        }
        // Consumes every event, including the ones it ignores.
        return true;
    }

    private void stopGesture() {
        // Only a running gesture is ended, so the listener never gets an end without a begin.
        if (inGesture) {
            inGesture = false;
            if (listener != null)
                listener.onGestureEnd(this);
        }
    }

    public float getPivotX() {
        return average(startX);
    }

    public float getPivotY() {
        return average(startY);
    }

    public float getTranslationX() {
        // Mean movement of the tracked pointers. With starts at (0, 0) and (100, 0) and current
        // points at (0, 0) and (200, 0), the pivot is (50, 0) and the x translation is 100 minus
        // 50, so 50.
        return average(currentX) - average(startX);
    }

    public float getTranslationY() {
        return average(currentY) - average(startY);
    }

    public float getScale() {
        // With one pointer there is only panning.
        if (pointerCount < 2)
            return 1f;
        float startDistance = (float) Math.hypot(startX[1] - startX[0], startY[1] - startY[0]);
        float currentDistance = (float) Math.hypot(currentX[1] - currentX[0], currentY[1] - currentY[0]);
        // Ratio of finger spreads: fingers 100 apart moving to 200 apart give 2. Start points that
        // coincide give 1 instead of dividing by zero.
        return startDistance == 0 ? 1f : currentDistance / startDistance;
    }

    private float average(float[] values) {
        float sum = 0;
        for (int i = 0; i < pointerCount; i++)
            sum += values[i];
        // Returns 0 with no tracked pointers rather than dividing by zero.
        return pointerCount > 0 ? sum / pointerCount : 0;
    }
}
