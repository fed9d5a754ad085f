/*
 * Puts a divider drawable between list rows. getItemOffsets reserves the drawable's intrinsic
 * height above each row and, when asked, below the last row. onDraw then paints the drawable into
 * exactly those gaps. Both methods apply the same first and last rules, so the reserved space and
 * the drawing stay in step. A null drawable turns both off.
 */
package com.dortevel.master.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable between the rows of a vertical list; the line above the first row and the one
 * below the last are drawn only when asked for.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private boolean showFirstDivider;
    private boolean showLastDivider;

    public DividerDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        this.divider = divider;
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }
        // A view that is being removed has no adapter position and gets no offset.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Row 0 gets a gap above it only with showFirstDivider. Every later row always gets one,
        // which holds the divider between it and the row before.
        if (position > 0 || showFirstDivider) {
            outRect.top = divider.getIntrinsicHeight();
        }
        if (showLastDivider && position == state.getItemCount() - 1) {
            outRect.bottom = divider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = divider.getIntrinsicHeight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (position > 0 || showFirstDivider) {
                // The divider ends where the row's top margin begins. With a 2px drawable, a row
                // whose top is at 100 and whose topMargin is 4 gets bounds from 94 to 96.
                int bottom = child.getTop() - params.topMargin;
                divider.setBounds(left, bottom - height, right, bottom);
                divider.draw(canvas);
            }
            if (showLastDivider && position == state.getItemCount() - 1) {
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(left, top, right, top + height);
                divider.draw(canvas);
            }
        }
    }
}
