/*
 * Supplies rows for a list of sort option labels. A fresh row is inflated on every getView call,
 * and its divider views are toggled by position so the first row gets a 2dp top line and the last
 * row has no bottom line.
 */
package catalog.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class SortSearchItemAdapter extends BaseAdapter {
    private ArrayList<String> sortTypeItems;

    public SortSearchItemAdapter(ArrayList<String> sortTypeItems) {
        this.sortTypeItems = sortTypeItems;
    }

    @Override
    public int getCount() {
        return sortTypeItems.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, not the label; the label can only be
     * reached through sortTypeItems.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The recycled view passed in is ignored and replaced, so every call builds a new row.
        view = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.sort_list_item, viewGroup, false);
        TextView headingView = (TextView) view.findViewById(R.id.heading);
        View topView = view.findViewById(R.id.top_view);
        View bottomView = view.findViewById(R.id.bottom_view);
        View topView2dp = view.findViewById(R.id.top_view_2dp);

        if (position == 0) {
            topView.setVisibility(View.GONE);
            topView2dp.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            topView2dp.setVisibility(View.GONE);
        }

        // This runs after the first-row branch, so in a one-item list the single row keeps its 2dp
        // top line but loses its bottom line.
        if (position == sortTypeItems.size() - 1) {
            topView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        }

        String heading = sortTypeItems.get(position);
        // A null label leaves whatever text the layout defines.
        if (heading != null) {
            headingView.setText(heading);
        }


        return view;
    }

    public class ViewHolder {
        public TextView heading;
    }
}
