package catalog.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base class for creating a ViewHolder for the adapter,
 * Extended the class from RecyclerView.ViewHolder
 */
public abstract class GenericViewHolder extends RecyclerView.ViewHolder {

    /**
     * parameterized constructor
     * @param itemView
     */
    public GenericViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * abstract method to be overridden in child classes
     * @param position
     */
    public abstract void setDataOnView(int position);
}
