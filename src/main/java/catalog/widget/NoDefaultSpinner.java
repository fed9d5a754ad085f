/*
 * Wraps any adapter passed to setAdapter in a PromptAdapter, so the closed spinner shows its
 * prompt rather than the item at its position. The spinner and the inner adapter share the chosen
 * flag: setAdapter clears it, each setSelection overload sets it, and getView reads it on every
 * redraw. Drop-down rows, counts, ids and observers pass straight through to the wrapped adapter.
 */
package catalog.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A Spinner that shows its prompt instead of the first item until a choice is made, by the user or
 * by setSelection.
 */
public class NoDefaultSpinner extends Spinner {

    /**
     * False from each setAdapter until the next setSelection call; while false, getView puts the
     * prompt in the closed view.
     */
    private boolean chosen;

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Cleared before the superclass call, so a new adapter shows the prompt again even after
        // an earlier choice.
        chosen = false;
        // A null adapter is passed on unwrapped, since PromptAdapter would have nothing to
        // delegate to.
        super.setAdapter(adapter == null ? null : new PromptAdapter(adapter));
    }

    @Override
    public void setSelection(int position) {
        chosen = true;
        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        chosen = true;
        super.setSelection(position, animate);
    }

    private class PromptAdapter implements SpinnerAdapter {

        private final SpinnerAdapter adapter;

        PromptAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = adapter.getView(position, convertView, parent);
            // Only a TextView can take the prompt, so other views, or a spinner with no prompt,
            // show the real item even before a choice. The text is set on every call, so a
            // recycled view gets the prompt again while nothing is chosen.
            if (!chosen && getPrompt() != null && view instanceof TextView) {
                ((TextView) view).setText(getPrompt());
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows are left as they are, so the list still offers every real item.
            return adapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
