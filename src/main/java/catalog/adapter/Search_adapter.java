/*
 * Binds Product_array search results to rows inflated from row_search_layout, showing the heading,
 * offered and actual price, and discount. onBindViewHolder stores the product id, name and
 * position as keyed tags on the image view. The image's click listener reads those tags back,
 * records the position in updatedPosition and navigates to ProductDetailScreenWithRecyclerView.
 * notifyItems replaces the list and refreshes every row.
 */
package catalog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import catalog.beans.Product_array;
import catalog.ui.fragment.ProductDetailScreenWithRecyclerView;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.HtmlTextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class Search_adapter extends RecyclerView.Adapter<Search_adapter.ViewHolder>{

    /**
     * Backing list for the rows. notifyItems swaps it, and its size is the item count, so it must
     * be non-null before the RecyclerView queries the adapter.
     */
    private ArrayList<Product_array> productArrays;
    private Context mContext;

    private int adapterType;
    public ArrayList<Integer> getUpdatedPosition() {
        return updatedPosition;
    }

    public void setUpdatedPosition(ArrayList<Integer> updatedPosition) {
        this.updatedPosition = updatedPosition;
    }

    /**
     * Positions of result rows whose image was tapped. Callers can read it through the getter or
     * substitute their own list through the setter.
     */
    private ArrayList<Integer> updatedPosition;

    private int selectedSize=-1;


    public Search_adapter(Context context, ArrayList<Product_array> productArrays) {
        this.mContext = context;
        this.updatedPosition = new ArrayList<>();
        this.productArrays = productArrays;
    }

    /**
     * Replaces the list reference, then redraws every row. No per-item change events are sent.
     */
    public void notifyItems(ArrayList<Product_array> productArrayList){

        this.productArrays = productArrayList;

        notifyDataSetChanged();

    }

    /**
     * Finds the row's views once. Only the image view gets a click listener; the other rows fields
     * are left unassigned here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public HtmlTextView txtViewheading;

        public TextView _price;

        public TextView _actualPrice;

        public TextView txtView_share;
        public BaseImageView imgViewIcon;

        public TextView txtViewPropertie;
        public TextView textViewSubheading;
        public TextView discount_percentage;

        public View layoutView;

        public ViewHolder(View v) {
            super(v);

            try {
                txtViewheading = (HtmlTextView) v.findViewById(R.id.title);
                _price = (TextView) v.findViewById(R.id.offered_cost);
                _actualPrice = (TextView) v.findViewById(R.id.actual_cost);
                imgViewIcon = (BaseImageView) v.findViewById(R.id.imageView1);
                discount_percentage=(TextView)v.findViewById(R.id.discount_percentage);

                // Reads the product id, name and position from the keyed tags placed on the image
                // during binding. A row whose id tag is null does not navigate.
                imgViewIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (v != null) {

                            String id = (String) v.getTag(R.string._tag_product_id);

                            String productName = (String) v.getTag(R.string._tag_product_name);

                            if (id != null) {

                                // Appends the position on every tap, so tapping the same result
                                // twice records it twice.
                                updatedPosition.add((Integer) v.getTag(R.string.screen_3_clicked_position_tag));

                                ProductDetailScreenWithRecyclerView fragment1 = new ProductDetailScreenWithRecyclerView();
                                Bundle args = new Bundle();
                                // The product id travels under "category_id" and the heading under
                                // "PRODUCT_NAME", the keys the detail fragment is given here.
                                args.putString("category_id", id);
                                args.putString("PRODUCT_NAME", productName);
                                fragment1.setArguments(args);

                                AppState.getInstance().mainActivity.navigateToFragment(fragment1);
                            }
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public Search_adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = null;
        ViewHolder vh = null;

        try {

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_search_layout, parent, false);

            vh = new ViewHolder(v);

            // Holders are flagged not recyclable, so RecyclerView does not rebind a holder for
            // another position.
            vh.setIsRecyclable(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when inflation or holder setup throws.
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {

            Product_array product_array = productArrays.get(position);


            holder.txtViewheading.setTypeface(Utility.getFont());
            holder.txtViewheading.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailFontColor()));
            // A null or empty heading is replaced by "" before it goes into the tag that setMyText
            // is called after.
            holder.txtViewheading.setTag((product_array.getItemheading() != null && !product_array.getItemheading().isEmpty() )? product_array.getItemheading() : "");
            holder.txtViewheading.setMyText();

            // Both prices are set without a null check; TextView shows null text as empty.
            holder._price.setText(product_array.getPrice());
            holder._price.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailDiscountColor()));

            holder._actualPrice.setText(product_array.getActualprice());
            holder._actualPrice.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailFontColor()));

            // Literal zero checks: price null, empty, "0" or "0.00", or actual price "0" or
            // "0.00", hides the offered price and leaves the actual price unstruck. For example,
            // price "0.00" with actual "250" shows only 250, plain.
            if( product_array.getPrice()==null||product_array.getPrice().isEmpty()||product_array.getPrice().equalsIgnoreCase("0")||product_array.getPrice().equalsIgnoreCase("0.00")||"0".equalsIgnoreCase(product_array.getActualprice())||"0.00".equalsIgnoreCase(product_array.getActualprice())){
                holder._price.setVisibility(View.INVISIBLE);
            }else{
                holder._actualPrice.setPaintFlags(holder._actualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // These tags are what the image click listener reads. The position tag uses the same
            // key name as the product grid's row tag.
            holder.imgViewIcon.setTag(R.string._tag_product_id, product_array.getItemid());

            holder.imgViewIcon.setTag(R.string._tag_product_name, product_array.getItemheading());

            holder.imgViewIcon.setTag(product_array.getImageurl());

            holder.imgViewIcon.setTag(R.string.screen_3_clicked_position_tag, position);

            // Discount text is written only for a non-empty value other than "0". The colour below
            // is applied in every case.
            if(product_array.getDiscount()!=null&&(!product_array.getDiscount().isEmpty())&&!product_array.getDiscount().equalsIgnoreCase("0")){
                holder.discount_percentage.setText(product_array.getDiscount()+" off");
            }
            holder.discount_percentage.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailDiscountColor()));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Row count is the current list's size.
        return productArrays.size();
    }
}
