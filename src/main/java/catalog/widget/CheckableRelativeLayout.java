/*
 * Makes a whole row layout act as one checkable item by keeping its own checked flag and pushing
 * every change down to the Checkable views inside it. setChecked and toggle both go through the
 * same path, which updates the children and then the layout's drawable state.
 */
package catalog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that can be checked; its checked state is handed to every Checkable child, so a
 * whole row can stand for its check box.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private boolean checked;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Pushes the new state down before the drawable refresh, so the children and the row
        // change together.
        setChildrenChecked(this, checked);
        // Lets state-list backgrounds of the row pick up the new checked state.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Searches nested groups depth first, but stops at a Checkable child and does not look inside
     * it.
     */
    private void setChildrenChecked(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setChildrenChecked((ViewGroup) child, checked);
            }
        }
    }
}
