/*
 * Shows the filter category names and feeds a second RecyclerView with the values of the chosen
 * category. The constructor highlights category 0 and attaches a FilterItemTypeAdapter showing its
 * values. A click on another category highlights it and hands that category's values to the same
 * value adapter. Both adapters hold one selection list: the value adapter reads it to check rows
 * and calls selectUnSelectProperty, which adds a value, or removes it when its name is already
 * present.
 */
package catalog.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import catalog.beans.FilterItem;
import catalog.beans.FilterSelectionItem;
import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterTypeAdapter extends RecyclerView.Adapter<FilterTypeAdapter.FilterTypeViewHolder> {

    private ArrayList<String> filterTypeNames;
    private HashMap<String, ArrayList<FilterItem.CommonClass>> filterItems;
    private ArrayList<FilterSelectionItem> filterSelectionItems;
    private RecyclerView filterTypeItemsRW;
    private FilterItemTypeAdapter filterItemTypeAdapter = null;

    /**
     * The category whose values are shown. A click on this same category is ignored.
     */
    private int mLastSelectedItem = -1;
    /**
     * Holds the highlighted category position, which onBindViewHolder reads to colour the row.
     */
    private SparseBooleanArray selecteditems;

    /**
     * typeNames must be non-empty and its first key must exist in filterItems. Category 0 starts
     * selected and its values are shown at once.
     */
    public FilterTypeAdapter(RecyclerView filterTypeItemsRW, ArrayList<String> typeNames, HashMap<String, ArrayList<FilterItem.CommonClass>> filterItems, ArrayList<FilterSelectionItem> filterSelectionItems) {
        this.filterTypeItemsRW = filterTypeItemsRW;
        this.filterTypeNames = typeNames;
        selecteditems = new SparseBooleanArray();
        this.filterItems = filterItems;
        selecteditems.put(0, true);
        mLastSelectedItem = 0;
        this.filterSelectionItems = filterSelectionItems;
        Log.e("FilterTypeAdapter = ", "" + filterSelectionItems);
        // A missing key gives the value adapter a null list, which then fails in its getItemCount.
        filterItemTypeAdapter = new FilterItemTypeAdapter(this, filterItems.get(typeNames.get(0)), this.filterSelectionItems);
        filterTypeItemsRW.setAdapter(filterItemTypeAdapter);
    }


    @Override
    public FilterTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        try {
            LayoutInflater inflater = AppState.getInstance().mainActivity
                    .getLayoutInflater();
            View convertView = inflater.inflate(
                    R.layout.filter_type_item_row, null);
            FilterTypeViewHolder viewHolder = new FilterTypeViewHolder(convertView);
            return viewHolder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the value adapter is notified, and it rebinds from the lists it was last given. The new
     * names and map are used on the next category click or rebind of this list.
     */
    public void notifyFilters(RecyclerView filterRV, ArrayList<String> typeNames, HashMap<String, ArrayList<FilterItem.CommonClass>> filterItems, ArrayList<FilterSelectionItem> filterSelectionItems) {
        filterTypeItemsRW = filterRV;
        this.filterTypeNames = typeNames;
        this.filterItems = filterItems;
        this.filterSelectionItems = filterSelectionItems;
        filterItemTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FilterTypeViewHolder viewHolder, final int i) {
        try {

            viewHolder.filter_type.setText(filterTypeNames.get(i));

            // The highlighted category gets the theme colour for its text, and the others get a
            // fixed colour.
            if (selecteditems.get(i, false)) {

                GradientDrawable rectShape = new GradientDrawable();
                rectShape.setColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.transparent));
                rectShape.setStroke(0, Utility.getThemeColor());
                viewHolder.filter_type.setTextColor(Utility.getThemeColor());

            } else {

                viewHolder.filter_type.setTextColor(Color.parseColor("#212121"));

                GradientDrawable rectShape = new GradientDrawable();
                rectShape.setColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.transparent));
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The order matters. clearSelections must see the old state, toggleSelection
                    // then marks i and rebinds this list, and last the value adapter gets the new
                    // category's values. For example, with {0} highlighted, a click on 2 finds 2
                    // unset, so the map is cleared and then 2 is put.
                    if (i != mLastSelectedItem) {
                        mLastSelectedItem = i;
                        clearSelections(i);
                        toggleSelection(i);
                        filterItemTypeAdapter.notifyFilterItems(filterItems.get(filterTypeNames.get(i)), filterSelectionItems);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toggleSelection(int position) {
        if (selecteditems.get(position, false)) {
            selecteditems.delete(position);
        } else {
            selecteditems.put(position, true);
        }
        notifyDataSetChanged();
    }

    public void clearSelections(int position) {
        // SparseBooleanArray.get returns false for a missing key, so choosing a category that is
        // not highlighted clears all entries. Choosing the highlighted one leaves them as they
        // are.
        if (!selecteditems.get(position))
            selecteditems.clear();
    }

    @Override
    public int getItemCount() {
        return filterTypeNames.size();
    }


    public class FilterTypeViewHolder extends RecyclerView.ViewHolder {
        TextView filter_type;

        public FilterTypeViewHolder(View v) {
            super(v);
            filter_type = (TextView) v.findViewById(R.id.filter_type_name);
        }
    }

    /**
     * Works as a toggle by value: contains removes a value that is already listed, otherwise the
     * item is added. The item's selected flag is not read, and matching ignores type and case, so
     * equal names in different categories share one entry.
     */
    public void selectUnSelectProperty(FilterSelectionItem item) {
        if (contains(filterSelectionItems, item.getValue())) {
            Log.e("Item contain removed = ", "" + item);
        } else {
            filterSelectionItems.add(item);
        }
        Log.e("filterSelectionItems = ", "" + filterSelectionItems);
    }

    // Removes a matching item from the adapter's own selection list when found
    public boolean contains(ArrayList<FilterSelectionItem> filterSelectionItems, String filterSelectionItem) {
        for (FilterSelectionItem item : filterSelectionItems) {
            if (item.getValue().equalsIgnoreCase(filterSelectionItem)) {
                // Removes the match from this adapter's own list, which is the same object as the
                // argument when called from selectUnSelectProperty. Returning at once stops the
                // loop from iterating past the removal.
                this.filterSelectionItems.remove(item);
                return true;
            }
        }
        return false;
    }

}
