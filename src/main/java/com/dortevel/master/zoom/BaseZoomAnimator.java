/*
 * Holds the image transform and rebuilds it on each gesture update from the transform saved when
 * the gesture began. The update applies the detector's scale about the pivot and its translation,
 * then clamps scale and position. The owning view feeds in view bounds, image bounds and touch
 * events, and the ZoomContext calls back into the gesture methods. Each change goes to the single
 * Listener, which redraws with getTransform. Subclasses supply stopAnimation, which gesture start
 * and reset call before touching the matrices.
 */
package com.dortevel.master.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Turns the gestures of a ZoomContext into a transform for the image, kept between 1x and the
 * maximum scale and held so that a zoomed image always covers the view.
 */
public abstract class BaseZoomAnimator implements ZoomContext.Listener {

    public interface Listener {
        void onTransformChanged(Matrix transform);
    }

    private final ZoomContext zoomContext;
    private Listener listener;
    private boolean animating;
    /**
     * Upper zoom limit; the lower one is 1x, the unzoomed fit.
     */
    private static final float MAX_SCALE_FACTOR = 3f;
    private final RectF viewBounds = new RectF();
    private final RectF imageBounds = new RectF();
    private final RectF transformedBounds = new RectF();
    /**
     * Snapshot taken at gesture start. Each update restarts from it because the detector reports
     * totals since the gesture began, and applying them to activeTransform repeatedly would
     * compound them.
     */
    private final Matrix previousTransform = new Matrix();
    private final Matrix activeTransform = new Matrix();
    /**
     * Scratch buffer reused for every matrix read.
     */
    private final float[] values = new float[9];

    public BaseZoomAnimator(ZoomContext zoomContext) {
        this.zoomContext = zoomContext;
        // Registers this object as the context's only listener.
        zoomContext.setListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setViewBounds(RectF bounds) {
        viewBounds.set(bounds);
    }

    public void setImageBounds(RectF bounds) {
        imageBounds.set(bounds);
    }

    public Matrix getTransform() {
        // Returns the live matrix itself, which later gestures keep changing.
        return activeTransform;
    }

    public float getScaleFactor() {
        activeTransform.getValues(values);
        // Reads only the x scale; only uniform scales and translations are applied, so it equals
        // the zoom level.
        return values[Matrix.MSCALE_X];
    }

    public boolean isAnimating() {
        return animating;
    }

    protected void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public void reset() {
        // Stops any animation first so it cannot change the matrices after they are cleared.
        stopAnimation();
        previousTransform.reset();
        activeTransform.reset();
        changed();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return zoomContext.onTouchEvent(event);
    }

    @Override
    public void onGestureBegin(ZoomContext detector) {
        stopAnimation();
        previousTransform.set(activeTransform);
    }

    @Override
    public void onGestureUpdate(ZoomContext detector) {
        activeTransform.set(previousTransform);
        float pivotX = detector.getPivotX();
        float pivotY = detector.getPivotY();
        activeTransform.postScale(detector.getScale(), detector.getScale(), pivotX, pivotY);
        activeTransform.postTranslate(detector.getTranslationX(), detector.getTranslationY());
        float scale = getScaleFactor();
        float limited = Math.max(1f, Math.min(MAX_SCALE_FACTOR, scale));
        if (limited != scale)
            activeTransform.postScale(limited / scale, limited / scale, pivotX + detector.getTranslationX(), pivotY + detector.getTranslationY());
        // The image's bounds as currently drawn, in view coordinates, measured against the view to
        // find gaps.
        activeTransform.mapRect(transformedBounds, imageBounds);
        activeTransform.postTranslate(offset(transformedBounds.left, transformedBounds.right, viewBounds.left, viewBounds.right),
                offset(transformedBounds.top, transformedBounds.bottom, viewBounds.top, viewBounds.bottom));
        changed();
    }

    /**
     * The shift that centres an image smaller than the view, or closes a gap at one edge of a
     * larger one.
     */
    private static float offset(float imageStart, float imageEnd, float viewStart, float viewEnd) {
        // For a view spanning 0..300: an image at 0..100 is shifted by 100 to centre it, one at
        // 50..650 by -50, and one at -400..200 by 100.
        if (imageEnd - imageStart < viewEnd - viewStart)
            return (viewStart + viewEnd) / 2 - (imageStart + imageEnd) / 2;
        if (imageStart > viewStart)
            return viewStart - imageStart;
        if (imageEnd < viewEnd)
            return viewEnd - imageEnd;
        return 0;
    }

    @Override
    public void onGestureEnd(ZoomContext detector) {
    }

    private void changed() {
        if (listener != null)
            listener.onTransformChanged(activeTransform);
    }

    public abstract void stopAnimation();

    protected abstract Class<?> getOwnerClass();
}
