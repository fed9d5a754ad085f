/*
 * Shows cart components in a RecyclerView where a row can sit in an "undo" state before it is
 * removed. getItemViewType returns the position itself, so createProductViewHolder treats the view
 * type as an index and inflates the layout named by that component's layoutId. Binding only
 * switches a row between its card and its undo panel. scheduleRemoval marks a component in
 * removedItems and posts a runnable that removes it 3000 ms later; cancelPendingRemoval withdraws
 * that runnable and the mark. getItemViewType also asks the screen controller for more data once
 * the last component of a paginated screen is reached.
 */
package com.dortevel.master.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.fragment.screen.Screen_17;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductCartAdapter extends RecyclerView.Adapter {


    private List<ComponentData> items;
    private Screen_17 screen;
    int selectedPosition = -1;


    Context context;
    /**
     * Starts as a dp value and is converted to pixels in the constructor, so after construction it
     * holds pixels.
     */
    int spacing = 3;

    /**
     * Links each marked component to its delayed removal runnable, so that cancelPendingRemoval
     * can take the runnable off the handler. Keys are matched through ComponentData's equals and
     * hashCode.
     */
    HashMap<ComponentData, Runnable> pendingRemovals = new HashMap<ComponentData, Runnable>();

    boolean undoEnabled = true;
    /**
     * new Handler() binds to the Looper of the thread that builds the adapter, so the adapter must
     * be created on a thread that has a Looper.
     */
    private Handler handler = new Handler(); // hanlder for running delayed runnables

    RecyclerView recyclerView;
    /**
     * Components waiting for removal. Any row whose component is in this list is bound in the undo
     * state.
     */
    List<ComponentData> removedItems;
    int initialCount;


    public ProductCartAdapter(Screen_17 screen, Context context, List<ComponentData> items,
                              RecyclerView recyclerView) {
        this.context = context;
        this.screen = screen;
        this.items = items;
        spacing = (int) AppUtils.dpToPx(spacing);
        this.recyclerView = recyclerView;

        removedItems = new ArrayList<ComponentData>();
        initialCount = items.size();
    }


    public void setItems(List<ComponentData> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    /*
     * Method which creates view holder of a specific item based on its type
     */

    public ProductViewHolder createProductViewHolder(ViewGroup viewGroup, int viewType) {

        // viewType is the adapter position (see getItemViewType), so it indexes items directly.
        // Because each position has its own type, RecyclerView reuses a holder only for that same
        // position.
        ComponentData component = items.get(viewType);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View v = inflater.inflate(component.layoutId, viewGroup, false);

        // The component is stored as the view's tag so that code holding only the view can find
        // it.
        v.setTag(component);

        // AbsListView is an AdapterView, and an AdapterView throws if setOnClickListener is called
        // on it, so list and grid rows get no click listener.
        if (!(v instanceof AbsListView)) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The screen's clickToProductDetail flag is set before the component is handed
                    // to the screen controller's click handling.
                    screen.clickToProductDetail = true;
                    AppState.getInstance().screenController.handleComponentClick(component);
                }
            });

        }

        return (new ProductViewHolder(v));
    }

    /**
     * viewType here is the position. Marked components show back_undo tinted with the toolbar
     * colour and hide card_view; unmarked ones show the reverse. Any exception, for example from
     * parsing the colour, is printed instead of stopping the bind.
     */
    public void updateUndoState(ProductViewHolder productViewHolder, int viewType) {

        try {
            if (items.get(viewType) != null) {

                ComponentData component = items.get(viewType);
                if (removedItems.contains(component)) {
                // Layouts without a back_undo view are left untouched in either state.
                if (productViewHolder.itemView.findViewById(R.id.back_undo) != null) {
                    productViewHolder.
                            itemView.findViewById(R.id.back_undo).setBackgroundColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                    productViewHolder
                            .itemView.findViewById(R.id.back_undo)
                            .setVisibility(View.VISIBLE);
                    if (productViewHolder.itemView.findViewById(R.id.card_view) != null) {
                        productViewHolder.itemView.findViewById(R.id.card_view)
                                .setVisibility(View.GONE);
                    }

                    // undo clicked: let the screen delete the item from the cart
                    productViewHolder.itemView.findViewById(R.id.txt_undo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (screen != null) {
                                screen.deleteFromCart();
                            }
                        }
                    });
                }
            } else {
                if (productViewHolder.itemView.findViewById(R.id.back_undo) != null) {
                    productViewHolder.itemView.findViewById(R.id.back_undo)
                            .setVisibility(View.GONE);

                    if (productViewHolder.itemView.findViewById(R.id.card_view) != null) {
                        productViewHolder.itemView.findViewById(R.id.card_view)
                                .setVisibility(View.VISIBLE);

                    }
                }
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void cancelPendingRemoval(int position) {
        ComponentData component = items.get(position);
        Runnable pendingRemovalRunnable = pendingRemovals.get(component);
        pendingRemovals.remove(component);
        if (pendingRemovalRunnable != null)
            handler.removeCallbacks(pendingRemovalRunnable);
        removedItems.remove(component);
        // this will redraw row in its normal state
        notifyItemChanged(items.indexOf(component));
    }

    public boolean isUndoEnabled() {
        return undoEnabled;
    }

    /**
     * Does nothing for a component that is already marked, so repeated calls never post a second
     * runnable for it.
     */
    public void scheduleRemoval(int position) {
        ComponentData component = items.get(position);
        if (!removedItems.contains(component)) {
            removedItems.add(component);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
            // let's create, store and post a runnable to remove the item
            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // The index is looked up when the runnable fires, because earlier removals may
                    // have shifted positions. If the component is already gone, indexOf gives -1
                    // and removeItemAt ignores it.
                    removeItemAt(items.indexOf(component));
                }
            };
            // Leaves 3000 ms in which cancelPendingRemoval can still withdraw the removal.
            handler.postDelayed(pendingRemovalRunnable, 3000);
            pendingRemovals.put(component, pendingRemovalRunnable);
        }
    }

    public void removeItemAt(final int index) {
        // Accepts only a valid index. With 3 items, 0 to 2 pass, while -1 and 3 are ignored.
        if (index >= 0 && items.size() - 1 >= index) {
            items.remove(index);
            notifyItemRemoved(index);
        }

    }

    /**
     * Looks up the component at the position and reports whether it is marked in removedItems.
     */
    public boolean isPendingRemoval(int position) {
        ComponentData component = items.get(position);
        return removedItems.contains(component);
    }

    /**
     * The argument is an adapter position, passed straight to notifyItemChanged.
     */
    public void refreshItem(int tag) {
        notifyItemChanged(tag);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /*
     * Method to get viewType of particular item. Based on this view type a view holder will
	 * be created. This method returns the adapter position by default.
	 */

    @Override
    public int getItemViewType(int position) {

        // With no current screen the pagination check is skipped and the position is returned as
        // usual.
        if (AppState.getInstance().screenController.currentScreen != null) {
            try {
                // For example, with 10 components, laying out position 9 on a paginated screen
                // requests more data for the screen's id, passing the current count of 10, but
                // only when isNotAtEnd returns false.
                if ((position == AppState.getInstance().screenController.currentScreen.componentList.size() - 1)) {
                    if (AppState.getInstance().screenController.currentScreen.pagination) {

                        if (!isNotAtEnd(position)) {
                            AppState.getInstance().screenController.requestScreenData(AppState.getInstance().screenController.currentScreen.screenId, AppState.getInstance().screenController.currentScreen.componentList
                                    .size(), false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Returning the position makes each row its own view type; createProductViewHolder relies
        // on this to index items.
        return position;
    }

    /**
     * Returns false only when the layout manager's child count plus one equals the item count,
     * such as 9 children with 10 items. If there is no layout manager, the NullPointerException is
     * swallowed and the result is true, so no load is requested.
     */
    public boolean isNotAtEnd(int position) {
        try {
            if (recyclerView.getLayoutManager().getChildCount() + 1 == items.size()) {
                return false;
            }

        } catch (NullPointerException e) {
        }
        return true;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createProductViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder productViewHolder, int position) {


        // Binding sets only undo or card visibility; the row's content comes from the layout
        // inflated for its own component.
        updateUndoState((ProductViewHolder) productViewHolder, position);
    }


    /**
     * Keeps the row's root view. Its text fields are not assigned in this constructor.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText = null;
        public TextView subtitleText = null;
        public TextView timestampText = null;
        public TextView iconText = null;
        public TextView actionText = null;
        public View rootView;

        public ProductViewHolder(View view) {
            super(view);
            this.setIsRecyclable(true);
            rootView = view;
        }
    }

}
