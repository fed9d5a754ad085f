/*
 * Gives the shared zoom base class a decelerating animator that runs from 0 to 1. It is created
 * once per instance and reused.
 */
package com.dortevel.master.zoom;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.animation.DecelerateInterpolator;

/**
 * Zoom animator driven by a {@link ValueAnimator}.
 */
public class ZoomAnimator extends BaseZoomAnimator {

    private static final Class<?> ownerClass = ZoomAnimator.class;

    private final ValueAnimator animator;

    public static ZoomAnimator create() {
        return new ZoomAnimator(ZoomContext.create());
    }

    @SuppressLint("NewApi")
    public ZoomAnimator(ZoomContext zoomContext) {
        super(zoomContext);

        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(new DecelerateInterpolator());
    }

    @Override
    @SuppressLint("NewApi")
    public void stopAnimation() {
        // Stopping does nothing unless an animation is running.
        if (!isAnimating()) {
            return;
        }
        com.facebook.common.logging.FLog.v(getOwnerClass(), "stopAnimation");

        // Cancel runs first, so registered listeners still get the cancel and end callbacks.
        // Removing them afterwards keeps them from piling up across later starts.
        animator.cancel();

        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
    }

    @Override
    protected Class<?> getOwnerClass() {
        return ownerClass;
    }
}
