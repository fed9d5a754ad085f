/*
 * Lists delivery time slots and lets the user pick one, reporting each new pick to a
 * CartDetailsNewAdapter through onTimeSelected. Slots come from a map keyed by row position. The
 * selected slot is drawn with a rounded theme-coloured border and theme-coloured text. Positions
 * flagged in firstAndLastVisibleItem are drawn at half opacity. After any tap, at most one slot is
 * selected, and tapping the selected slot clears the selection.
 */
package catalog.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.beans.TimeDelivery;
import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

import java.util.HashMap;

public class CustomAlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context ctx = null;
    /**
     * Keys must be 0 to size − 1, because rows are fetched by position and counted by size; a
     * missing key gives a null slot, and that row's text is left unset.
     */
    HashMap<Integer, TimeDelivery> timeList = null;
    /**
     * Position to selected flag; holds at most one entry.
     */
    private SparseBooleanArray selecteditems;
    private SparseBooleanArray firstAndLastVisibleItem;
    private LayoutInflater mInflater = null;
    private CartDetailsNewAdapter cartDetailsNewAdapter = null;

    public CustomAlertAdapter(Activity context, CartDetailsNewAdapter cartDetailsNewAdapter, HashMap<Integer, TimeDelivery> timeList) {
        this.ctx = context;
        mInflater = context.getLayoutInflater();
        this.timeList = timeList;
        selecteditems = new SparseBooleanArray();
        this.cartDetailsNewAdapter  = cartDetailsNewAdapter;
        firstAndLastVisibleItem = new SparseBooleanArray();
    }

    /**
     * Selection is kept by position across the swap, so it can point to a different slot in the
     * new map.
     */
    public void notifyItems( HashMap<Integer, TimeDelivery> timeList, SparseBooleanArray firstAndLastVisibleItem) {
        this.timeList = timeList;
        this.firstAndLastVisibleItem = firstAndLastVisibleItem;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.alertlistrow, parent, false);
        return new TimeSlotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            TimeDelivery timeDelivery = timeList.get(position);
            // The border is a 4 px theme-coloured stroke with a 17 px corner radius on a
            // transparent fill. Unselected rows get a plain transparent background, which removes
            // any earlier border.
            if (selecteditems.get(position, false)) {
                GradientDrawable gDrawable = new GradientDrawable();
                gDrawable.setColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.transparent)); // Changes this drawbale to use a single color instead of a gradient
                gDrawable.setCornerRadius(17);
                gDrawable.setStroke(4, Utility.getThemeColor());
                ((TimeSlotViewHolder) holder).preferredTimeView.setBackground(gDrawable);
                ((TimeSlotViewHolder) holder).preferredTimeView.setTextColor(Utility.getThemeColor());

            } else {
                ((TimeSlotViewHolder) holder).preferredTimeView.setTextColor(Color.parseColor("#4b4b4b"));
                GradientDrawable gDrawable = new GradientDrawable();
                gDrawable.setColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.transparent)); // Changes this drawbale to use a single color instead of a gradient
                ((TimeSlotViewHolder) holder).preferredTimeView.setBackground(gDrawable);
            }

            // An empty time string leaves the row's text unchanged.
            if (timeDelivery != null && !timeDelivery.getTime().isEmpty()) {
                ((TimeSlotViewHolder) holder).preferredTimeView.setText(timeDelivery.getTime());
            }

            if(firstAndLastVisibleItem.get(position)) {
                ((TimeSlotViewHolder) holder).preferredTimeView.setAlpha(0.5f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return timeList.size();
    }

    /**
     * Clears everything only when the tapped slot is not already selected. Example: slot 2 is
     * selected and slot 5 is tapped, so the selection is cleared and then 5 is selected. Tapping 2
     * again keeps the set, toggleSelection deletes 2, and onTimeSelected is not called.
     */
    public void clearSelections(int position) {
        if (!selecteditems.get(position)) {
            selecteditems.clear();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class TimeSlotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView preferredTimeView;
        private LinearLayout parentLayout;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public TimeSlotViewHolder(View itemView) {
            super(itemView);
            // These holders are never reused for another position.
            setIsRecyclable(false);
            preferredTimeView = (TextView) itemView.findViewById(R.id.preferred_time);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
            parentLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // Taps on a holder that has no current adapter position are ignored.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            clearSelections(pos);
            toggleSelection(pos);
        }

        public void toggleSelection(int pos) {
            if (selecteditems.get(pos, false)) {
                selecteditems.delete(pos);
            } else {
                selecteditems.put(pos, true);
                // The cart adapter is told only when a slot becomes selected, not when one is
                // cleared.
                cartDetailsNewAdapter.onTimeSelected(timeList.get(pos));
            }
            notifyDataSetChanged();
        }
    }
}
