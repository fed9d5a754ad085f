/*
 * Draws the Drawee image through the animator's transform and routes touches to the animator.
 * Before each touch it measures the image bounds and the padded view bounds, so the animator's
 * clamping uses the current layout. Each transform change comes back through onTransformChanged
 * and invalidates the view, and onDraw applies the matrix around the normal drawing.
 */
package com.dortevel.master.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;

/**
 * A Drawee view whose image can be pinched to zoom and dragged while zoomed. The zoom is driven
 * by a ZoomAnimator.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> implements BaseZoomAnimator.Listener {

    private final ZoomAnimator zoomAnimator = ZoomAnimator.create();
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    /**
     * Defaults to true, so a parent may take touches unless told otherwise.
     */
    private boolean allowTouchInterceptionWhileZoomed = true;

    public ZoomableDraweeView(Context context) {
        super(context);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // FIT_CENTER produces the unzoomed image that the identity transform starts from.
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build());
        zoomAnimator.setListener(this);
    }

    /**
     * With false, a parent such as a ViewPager cannot take the touches while the image is zoomed
     * in, so a drag pans the image instead of turning the page.
     */
    public void setAllowTouchInterceptionWhileZoomed(boolean allowTouchInterceptionWhileZoomed) {
        this.allowTouchInterceptionWhileZoomed = allowTouchInterceptionWhileZoomed;
    }

    @Override
    public void setController(DraweeController controller) {
        // A new image starts unzoomed instead of inheriting the previous image's zoom and pan.
        zoomAnimator.reset();
        super.setController(controller);
    }

    private void updateBounds() {
        getHierarchy().getActualImageBounds(imageBounds);
        // The view bounds exclude padding, so the image is held within the content area.
        viewBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        zoomAnimator.setImageBounds(imageBounds);
        zoomAnimator.setViewBounds(viewBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(zoomAnimator.getTransform());
        super.onDraw(canvas);
        // Restoring to the saved count keeps the zoom from applying to anything drawn later on
        // this canvas.
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        updateBounds();
        if (zoomAnimator.onTouchEvent(event)) {
            // Repeated on each handled event while zoomed above 1x, so the request stays in force
            // through the drag.
            if (!allowTouchInterceptionWhileZoomed && zoomAnimator.getScaleFactor() > 1f && getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTransformChanged(Matrix transform) {
        invalidate();
    }
}
