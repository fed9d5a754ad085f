/*
 * Lists the values of one filter category in a RecyclerView and picks a row layout for each value
 * from its filter type: brand, colour, price range or size. Brand and size rows show a checkbox
 * that is checked when the value's name is in the shared selection list. Toggling that checkbox
 * sends a FilterSelectionItem to the owning FilterTypeAdapter, which adds it to or removes it from
 * that same list. Price rows act as a single choice tracked in mSelectedItem. FilterTypeAdapter
 * replaces the shown values through notifyFilterItems when another category is picked.
 */
package catalog.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.beans.FilterItem;
import catalog.beans.FilterSelectionItem;
import catalog.widget.CheckableRelativeLayout;
import catalog.widget.CurrencyTextView;
import catalog.widget.InertCheckBox;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class FilterItemTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Position of the checked price row, or -1 while none is checked. It is shared by all price
     * rows, so only one of them shows as checked.
     */
    public int mSelectedItem = -1;
    private ArrayList<FilterItem.CommonClass> filterItems;
    private FilterTypeAdapter filterTypeAdapter = null;
    /**
     * This is the same list object the owning FilterTypeAdapter edits, so checked states read here
     * follow its changes.
     */
    private ArrayList<FilterSelectionItem> filterSelectionItems;

    public FilterItemTypeAdapter(FilterTypeAdapter filterTypeAdapter, ArrayList<FilterItem.CommonClass> filterItems, ArrayList<FilterSelectionItem> selectionItems) {
        this.filterItems = filterItems;
        this.filterTypeAdapter = filterTypeAdapter;
        this.filterSelectionItems = selectionItems;
    }

    /**
     * Each view type code equals the filter type code it maps from in getItemViewType.
     */
    private static final int VIEW_TYPE_BRAND = 1;
    private static final int VIEW_TYPE_COLOUR = 2;
    private static final int VIEW_TYPE_PRICE = 3;
    private static final int VIEW_TYPE_SIZE = 4;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = null;

        if (viewType == VIEW_TYPE_BRAND) {
            View view = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.filter_item_brand_type_row, viewGroup, false);
            itemViewHolder = new FilterItemBrand(view);
        } else if (viewType == VIEW_TYPE_COLOUR) {
            View view = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.filter_item_color_type_row, viewGroup, false);
            itemViewHolder = new FilterItemColor(view);
        } else if (viewType == VIEW_TYPE_PRICE) {
            View view = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.filter_item_brand_price_row, viewGroup, false);
            itemViewHolder = new FilterItemPrice(view);
        } else if (viewType == VIEW_TYPE_SIZE) {
            View view = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.filter_item_size_type_row, viewGroup, false);
            itemViewHolder = new FilterItemSize(view);
        }

        // Always true, because view types are 1 to 4. Holders are kept out of the recycled pool
        // rather than reused for other rows.
        if (viewType > -1) {
            // This would be null for a type other than 1 to 4, but getItemViewType never returns
            // one.
            itemViewHolder.setIsRecyclable(false);
        }

        return itemViewHolder;
    }

    /**
     * Called by FilterTypeAdapter when another category is chosen. mSelectedItem is not reset, so
     * a price choice carries over by position.
     */
    public void notifyFilterItems(ArrayList<FilterItem.CommonClass> commonClasses, ArrayList<FilterSelectionItem> filterSelectionItems) {
        this.filterItems = commonClasses;
        this.filterSelectionItems = filterSelectionItems;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        switch (getItemViewType(i)) {
            case VIEW_TYPE_BRAND:
                try {
                    // A filter type of 1 must hold a Component_1004. Any other class throws
                    // ClassCastException, which is caught below and leaves the row unbound.
                    final FilterItem.Component_1004 itemTypeBrand = (FilterItem.Component_1004) filterItems.get(i);
                    ((FilterItemBrand) viewHolder).brandName.setText("" + itemTypeBrand.name);
                    ((FilterItemBrand) viewHolder).brand_count.setText("" + itemTypeBrand.count);

                    // The checked state is set before the listener is attached, so on a holder's
                    // first bind the state is not reported as a user change.
                    try {
                        // Matches by name, ignoring case, against every selection whatever its
                        // type.
                        if (contains(filterSelectionItems, itemTypeBrand.name)) {
                            ((FilterItemBrand) viewHolder).checkBox.setChecked(true);
                        } else {
                            ((FilterItemBrand) viewHolder).checkBox.setChecked(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ((FilterItemBrand) viewHolder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Both branches build the same item except for the selected flag.
                            // selectUnSelectProperty adds or removes the item depending on whether
                            // its value is already listed, not on this flag. For example, checking
                            // value A adds it, and unchecking A finds it and removes it.
                            if (b) {
                                FilterSelectionItem selectionItem = new FilterSelectionItem();
                                selectionItem.setSelected(b);
                                selectionItem.setPosition(i);
                                // Type 1 marks a brand selection, and size selections use 2.
                                selectionItem.setType(1);
                                // Reads the list that is current at click time, so after
                                // notifyFilterItems position i refers to the new list.
                                selectionItem.setValue(((FilterItem.Component_1004) filterItems.get(i)).name);
                                filterTypeAdapter.selectUnSelectProperty(selectionItem);
                            } else {
                                FilterSelectionItem selectionItem = new FilterSelectionItem();
                                selectionItem.setSelected(b);
                                selectionItem.setPosition(i);
                                selectionItem.setType(1);
                                selectionItem.setValue(((FilterItem.Component_1004) filterItems.get(i)).name);
                                filterTypeAdapter.selectUnSelectProperty(selectionItem);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VIEW_TYPE_COLOUR:
                try {
                    final FilterItem.Component_1005 itemTypeColor = (FilterItem.Component_1005) filterItems.get(i);
                    ((FilterItemColor) viewHolder).color_count.setText("" + itemTypeColor.count);
                    ((FilterItemColor) viewHolder).color_code_layout.setBackgroundColor(Color.parseColor(itemTypeColor.colorCode));
                    ((FilterItemColor) viewHolder).checkBox.setChecked(itemTypeColor.isSelected);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VIEW_TYPE_PRICE:
                try {
                    final FilterItem.Component_1006 itemTypePrice = (FilterItem.Component_1006) filterItems.get(i);
                    ((FilterItemPrice) viewHolder).from_price.setText("" + itemTypePrice.from_price);
                    ((FilterItemPrice) viewHolder).to_price.setText("" + itemTypePrice.to_price);
                    ((FilterItemPrice) viewHolder).price_range_count.setText("" + itemTypePrice.count);
                    // A range marked selected in the data sets the checked position only while
                    // none is set. If several are marked, the first one bound wins.
                    if (itemTypePrice.isSelected && mSelectedItem == -1) {
                        mSelectedItem = i;
                    }
                    ((FilterItemPrice) viewHolder).checkableRelativeLayout.setChecked(i == mSelectedItem);

                    ((FilterItemPrice) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FilterItem.Component_1006 component_1006 = (FilterItem.Component_1006) filterItems.get(i);
                            // Makes this row the choice, and the full rebind unchecks the previous
                            // one. For example, with row 2 checked, a click on row 0 sets
                            // mSelectedItem to 0, and row 2 stays unchecked even if its data marks
                            // it selected, because mSelectedItem is no longer -1.
                            mSelectedItem = i;
                            notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VIEW_TYPE_SIZE:
                try {
                    // Size values share the Component_1004 class with brands but use their own
                    // layout.
                    final FilterItem.Component_1004 itemTypeSize = (FilterItem.Component_1004) filterItems.get(i);
                    ((FilterItemSize) viewHolder).sizeName.setText("" + itemTypeSize.name);
                    ((FilterItemSize) viewHolder).count.setText("" + itemTypeSize.count);

                    try {
                        if (contains(filterSelectionItems, itemTypeSize.name)) {
                            ((FilterItemSize) viewHolder).checkBox.setChecked(true);
                        } else {
                            ((FilterItemSize) viewHolder).checkBox.setChecked(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ((FilterItemSize) viewHolder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                FilterSelectionItem selectionItem = new FilterSelectionItem();
                                selectionItem.setSelected(b);
                                selectionItem.setPosition(i);
                                // 2 marks a size selection, which differs from the filter type 4
                                // that chose this layout.
                                selectionItem.setType(2);
                                selectionItem.setValue(((FilterItem.Component_1004) filterItems.get(i)).name);
                                filterTypeAdapter.selectUnSelectProperty(selectionItem);
                            } else {
                                FilterSelectionItem selectionItem = new FilterSelectionItem();
                                selectionItem.setSelected(b);
                                selectionItem.setPosition(i);
                                selectionItem.setType(2);
                                selectionItem.setValue(((FilterItem.Component_1004) filterItems.get(i)).name);
                                filterTypeAdapter.selectUnSelectProperty(selectionItem);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        FilterItem.CommonClass commonClass = filterItems.get(position);
        Log.e("filterType = ", "" + commonClass.getFilterType());
        // Types other than 1 to 4 fall back to the brand layout, whose bind then needs a
        // Component_1004.
        switch (commonClass.getFilterType()) {
            case 1:
                return VIEW_TYPE_BRAND;
            case 2:
                return VIEW_TYPE_COLOUR;
            case 3:
                return VIEW_TYPE_PRICE;
            case 4:
                return VIEW_TYPE_SIZE;
            default:
                return VIEW_TYPE_BRAND;
        }
    }

    @Override
    public int getItemCount() {
        // The list comes from FilterTypeAdapter's map lookup, which gives null for a missing key,
        // and a null list throws here.
        return filterItems.size();
    }

    /**
     * This is a read-only check, unlike FilterTypeAdapter.contains, which removes the match. A
     * null value in the list throws, and every caller here catches it.
     */
    public boolean contains(ArrayList<FilterSelectionItem> filterSelectionItems, String name) {
        for (FilterSelectionItem item : filterSelectionItems) {
            if (item.getValue().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }


    public class FilterItemBrand extends RecyclerView.ViewHolder {
        TextView brandName;
        TextView brand_count;
        CheckBox checkBox;

        public FilterItemBrand(View v) {
            super(v);
            brandName = (TextView) v.findViewById(R.id.brand_name);
            brand_count = (TextView) v.findViewById(R.id.brand_count);
            checkBox = (CheckBox) v.findViewById(R.id.is_selected);
        }
    }

    /**
     * The checkbox's state comes only from the item's isSelected.
     */
    public class FilterItemColor extends RecyclerView.ViewHolder {
        TextView color_count;
        LinearLayout color_code_layout;
        CheckBox checkBox;

        public FilterItemColor(View v) {
            super(v);
            color_count = (TextView) v.findViewById(R.id.color_count);
            color_code_layout = (LinearLayout) v.findViewById(R.id.color_code_layout);
            checkBox = (CheckBox) v.findViewById(R.id.is_selected);


        }
    }

    /**
     * Binding drives checkableRelativeLayout for the checked state, and radioButton is only looked
     * up.
     */
    public class FilterItemPrice extends RecyclerView.ViewHolder {
        CurrencyTextView from_price;
        CurrencyTextView to_price;
        TextView price_range_count;
        InertCheckBox radioButton;
        CheckableRelativeLayout checkableRelativeLayout;


        public FilterItemPrice(View v) {
            super(v);
            from_price = (CurrencyTextView) v.findViewById(R.id.from_price);
            to_price = (CurrencyTextView) v.findViewById(R.id.to_price);
            price_range_count = (TextView) v.findViewById(R.id.price_range_count);
            radioButton = (InertCheckBox) v.findViewById(R.id.is_selected);
            checkableRelativeLayout = (CheckableRelativeLayout)v.findViewById(R.id.checkbleLayout);

        }
    }

    public class FilterItemSize extends RecyclerView.ViewHolder {
        TextView sizeName;
        CheckBox checkBox;
        TextView count;

        public FilterItemSize(View v) {
            super(v);
            sizeName = (TextView) v.findViewById(R.id.size_name);
            checkBox = (CheckBox) v.findViewById(R.id.is_selected);
            count = (TextView) v.findViewById(R.id.size_count);
        }
    }

}
