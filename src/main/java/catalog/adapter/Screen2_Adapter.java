/*
 * Shows a list of Preference_array items, each with a heading and an image, and opens a deeper
 * category screen on tap. Bind stores each item's heading, image URL, item id and child-category
 * flag as view tags. The click listener is made once in the holder and reads the id and flag back
 * from the tapped view, so one listener serves whatever item the view was last bound to. A
 * child-category flag of "1" opens Screen_2 and counts the step in fragmentCount; other values
 * open Screen_3.
 */
package catalog.adapter;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import catalog.beans.Preference_array;
import catalog.ui.fragment.Screen_2;
import catalog.ui.fragment.Screen_3;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.HtmlTextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class Screen2_Adapter extends RecyclerView.Adapter<Screen2_Adapter.ViewHolder> {

    private Context mContext;
    private int selectedSize = -1;
    /**
     * Counts taps that opened Screen_2 through this adapter; it only grows here and is public for
     * other code to read.
     */
    public int fragmentCount = 0;
    private ArrayList<Preference_array> preferenceArrays;

    public Screen2_Adapter(Context context, ArrayList<Preference_array> preferenceArrays) {
        super();
        this.mContext = context;
        this.preferenceArrays = preferenceArrays;


    }

    /**
     * Inflates items_screen2 and marks the holder non-recyclable; if inflation throws, the error
     * is printed and null is returned.
     */
    @Override
    public Screen2_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_screen2, parent, false);
            Screen2_Adapter.ViewHolder vh = new Screen2_Adapter.ViewHolder(v);
            vh.setIsRecyclable(false);
            return vh;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A failure in any step is printed and leaves the rest of the row unbound; the tags written on
     * layoutView are what the click listener later reads.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            holder.txtViewheading.setTypeface(Utility.getFont());
            holder.txtViewheading.setTag(preferenceArrays.get(position).getItemheading());
            holder.txtViewheading.setMyText();
            holder.imgViewIcon.setTag(preferenceArrays.get(position).getImageurl());
            // The image view gets its URL under the default tag and the span value "2" under
            // span_tag.
            holder.imgViewIcon.setTag(R.id.span_tag, "2");
            // String resource ids serve only as unique tag keys here.
            holder.layoutView.setTag(R.string._tag_category_id, preferenceArrays.get(position).getItemid());
            holder.layoutView.setTag(R.string._tag_is_child_category, preferenceArrays.get(position).getIs_child_category());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return preferenceArrays.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public HtmlTextView txtViewheading;
        public TextView textViewSubheading;
        public BaseImageView imgViewIcon;
        public TextView txtViewPropertie;
        public TextView _price, _actualPrice;
        public TextView txtView_cart;
        public TextView txtView_share;
        public TextView txtView_heart;
        public View layoutView;

        public ViewHolder(View itemView) {
            super(itemView);
            try {
                this.layoutView = itemView;
                txtViewheading = (HtmlTextView) itemView.findViewById(R.id.title);
                txtView_heart = (TextView) itemView.findViewById(R.id.heart);
                imgViewIcon = (BaseImageView) itemView.findViewById(R.id.imageView1);
                // Created once per holder; since holders are not recycled, the tags it reads
                // belong to the item bound to this view.
                this.layoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v != null) {
                            String category_id = (String) v.getTag(R.string._tag_category_id);
                            String is_child_category = (String) v.getTag(R.string._tag_is_child_category);
                            // An item with no id does nothing on tap.
                            if (category_id == null || category_id.isEmpty()) {
                                return;
                            }
                            Fragment fragment;
                            if (is_child_category.equalsIgnoreCase("1")) {
                                fragment = new Screen_2();
                            } else {
                                fragment = new Screen_3();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("category_id", category_id);
                            fragment.setArguments(bundle);
                            // Only a step to Screen_2 adds to fragmentCount; both branches
                            // navigate the same way.
                            if (is_child_category.equalsIgnoreCase("1")) {
                                fragmentCount++;
                                AppState.getInstance().mainActivity.navigateToFragment(fragment);
                            } else {
                                AppState.getInstance().mainActivity.navigateToFragment(fragment);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
