/*
 * Switches between a list and its empty view whenever the adapter's item count may have changed.
 * setAdapter moves the data observer from the old adapter to the new one, and the observer calls
 * checkIfEmpty on changes, inserts and removes. setEmptyView first fills the empty view from its
 * EmptyLayoutData tag and then applies the visibility rule, which shows exactly one of the two
 * views.
 */
package catalog.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import catalog.beans.EmptyLayoutData;
import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

/**
 * A RecyclerView that shows an empty view in its place while its adapter has no items. When the
 * empty view is a common_empty_view whose tag is an EmptyLayoutData, its icon, title, message and
 * button take those texts; the button closes the dialog kept under R.id.alert_dialog_tag, or else
 * leaves the screen.
 */
public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;
    private boolean showButton = true;

    /**
     * Any change, insert or remove re-runs the empty check, so the views follow the item count.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregisters from the old adapter so its later changes no longer toggle this list.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Checks at once, since a new adapter may start empty without sending any notification.
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        // Shows the empty view's button by default.
        setEmptyView(emptyView, true);
    }

    public void setEmptyView(View emptyView, boolean showButton) {
        this.emptyView = emptyView;
        this.showButton = showButton;
        bindEmptyData();
        checkIfEmpty();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void checkIfEmpty() {
        if (emptyView != null) {
            // A missing adapter counts as empty; without an empty view nothing is toggled and the
            // list keeps its visibility.
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    private void bindEmptyData() {
        // Skips binding when the tag is not EmptyLayoutData, leaving the empty view's layout texts
        // as they are.
        if (emptyView == null || !(emptyView.getTag() instanceof EmptyLayoutData)) {
            return;
        }
        EmptyLayoutData data = (EmptyLayoutData) emptyView.getTag();
        TextView icon = (TextView) emptyView.findViewById(R.id.emptyIcon);
        TextView title = (TextView) emptyView.findViewById(R.id.emptyText);
        TextView message = (TextView) emptyView.findViewById(R.id.emptyMessage);
        Button button = (Button) emptyView.findViewById(R.id.emptyButton);
        // Each part is optional; a layout without one of these ids simply leaves that part out.
        if (icon != null) {
            icon.setTypeface(Utility.getFont());
            icon.setTextColor(Utility.getThemeColor());
            icon.setText(data.getIconStr());
        }
        if (title != null) {
            title.setTextColor(Utility.getThemeColor());
            title.setText(data.getTitleStr());
        }
        if (message != null) {
            message.setText(data.getMsgStr());
        }
        if (button != null) {
            // The text and background are set even when the button is hidden, so showing it later
            // needs no rebinding.
            button.setVisibility(showButton ? VISIBLE : GONE);
            button.setText(data.getButtonStr());
            Utility.setBackground(button);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog tag is read at click time, so a dialog stored after binding is
                    // still the one closed.
                    Object dialog = emptyView.getTag(R.id.alert_dialog_tag);
                    if (dialog instanceof Dialog) {
                        ((Dialog) dialog).dismiss();
                    } else if (AppState.getInstance().mainActivity != null) {
                        AppState.getInstance().mainActivity.onBackPressed();
                    }
                }
            });
        }
    }
}
