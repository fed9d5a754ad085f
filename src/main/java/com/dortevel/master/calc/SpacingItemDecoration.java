/*
 * Adds equal spacing around RecyclerView items and gives top spacing only to the item at layout
 * position 0, so gaps in a single-column vertical list are not doubled.
 */
package com.dortevel.master.calc;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;

        // For example, a spacing of 8 leaves 8 above the first item and 8 between each pair of
        // items.
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = spacing;
        } else {
            outRect.top = 0;
        }
    }
}
