/*
 * Binds a list of Showcase_array products into product cards in a RecyclerView and opens a product
 * detail screen when a card is tapped. onCreateViewHolder inflates each card and marks its holder
 * not recyclable. onBindViewHolder fills the discount label, heading, price and image tag, then
 * stores the product id and name as tags on the card's root view. The single productClick listener
 * shared by all cards reads those tags back, so a tap only works once a bind has reached its last
 * steps. Each bind also posts a task that measures the card and writes its height in dp to the
 * shared cellHeight field.
 */
package catalog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import catalog.beans.Showcase_array;
import catalog.ui.fragment.ProductDetailScreenWithRecyclerView;
import catalog.widget.BaseImageView;
import catalog.widget.HtmlTextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class ShowCaseAdapter extends RecyclerView.Adapter<ShowCaseAdapter.ViewHolder> {
    private Context mContext;
    private Animation animation;
    private ArrayList<Showcase_array> showcase_products;
    private int adapterType;
    /**
     * Every bind's posted task overwrites this, so it holds the height in dp of whichever card was
     * measured last.
     */
    private int cellHeight;

    /**
     * One listener serves every card, and the product comes from the tags set at the end of
     * onBindViewHolder. If the id tag is missing, for example because that bind threw before
     * reaching it, the tap does nothing.
     */
    View.OnClickListener productClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String id = (String) v.getTag(R.string._tag_product_id);
            String name = (String) v.getTag(R.string._tag_product_name);
            if(id!=null){
                ProductDetailScreenWithRecyclerView mProductDetailScreenWithRecyclerView = new ProductDetailScreenWithRecyclerView();
                Bundle mBundle = new Bundle();
                mBundle.putString("category_id", id);
                mBundle.putString("PRODUCT_NAME",name);
                mProductDetailScreenWithRecyclerView.setArguments(mBundle);
                // Navigation goes through the activity held in AppState, not through mContext.
                AppState.getInstance().mainActivity.navigateToFragment(mProductDetailScreenWithRecyclerView);
            }
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View layoutView;
        public BaseImageView imgViewIcon;
        public HtmlTextView txtViewheading;
        TextView txtViewPropertie;
        TextView textDiscount,textViewSubheading,_price,_actualPrice,txtView_cart, txtView_heart, txtView_share;

        public ViewHolder(View view) {
            super(view);
            layoutView = view;
            txtViewheading = (HtmlTextView) layoutView.findViewById(R.id.title);
            textViewSubheading = (TextView) layoutView.findViewById(R.id.special_price);
            imgViewIcon = (BaseImageView) layoutView.findViewById(R.id.product_imageView);
            textDiscount = (TextView) layoutView.findViewById(R.id.discount_percentage);
            // The listener is attached when the holder is created, not in the bind, so each card
            // gets it once.
            layoutView.setOnClickListener(productClick);
        }

    }

    private int selectedSize=-1;

    public ShowCaseAdapter(Context mContext, ArrayList<Showcase_array> showcase_products) {
        this.mContext = mContext;
        this.showcase_products = showcase_products;
        animation = AnimationUtils.loadAnimation(mContext, R.anim.fade);
    }

    /**
     * Converts pixels to dp by dividing by the screen density, so 300 px at density 2.0 gives
     * 150.0.
     */
    public static float dpFromPx(final Context context, final int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offercatagory_items, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // Keeps RecyclerView from putting this holder back into its pool for reuse at another
        // position.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {
            // Posting puts off the measurement until after the card has been laid out. Read during
            // the bind itself, getHeight would still be 0 for a newly inflated view.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    cellHeight = holder.itemView.getHeight();

                    // The int cast drops the fraction, so 301 px at density 2.0 stores 150.
                    cellHeight = (int) dpFromPx(AppState.getInstance().mainActivity, cellHeight);
                    Log.e("##Height product dp = ", "" + cellHeight);
                    Log.e("##density =  ", "" + AppState.getInstance().mainActivity.getResources().getDisplayMetrics().density);

                }
            });

            // Discount is (actual - special) * 100 / actual. For example, actual "500" and special
            // "400" give 20. Both prices "0" give 0/0 = NaN and an actual price of "0" alone gives
            // infinity; both hide the label below. A non-numeric price throws NumberFormatException,
            // which lands in the catch and skips the rest of this bind.
            float discount = ((Float.parseFloat(showcase_products.get(position).getActualprice()) - Float.parseFloat(showcase_products.get(position).getSpecial_price())) * 100) / Float.parseFloat(showcase_products.get(position).getActualprice());
            if(discount == 0 || Float.isNaN(discount) || Float.isInfinite(discount)){
                holder.textDiscount.setVisibility(View.GONE);
            }else {
                // Rounds to a whole number with no decimals, so 33.33 becomes "33" and the label
                // reads "33% off".
                String discountPercentage = String.format("%.0f", discount);
                holder.textDiscount.setText(discountPercentage + "% off");
                // Color.parseColor throws IllegalArgumentException for a preference string it
                // cannot parse. The catch then skips the heading, price and tags below.
                holder.textDiscount.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailDiscountColor()));
            }

            holder.txtViewheading.setTag(showcase_products.get(position).getItemheading());
            holder.txtViewheading.setMyText();
            holder.txtViewheading.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getDefaultTextColor()));
            holder.textViewSubheading.setText(showcase_products.get(position).getSpecial_price());
            holder.textViewSubheading.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getDefaultTextColor()));

            // Concatenating with "" turns a null URL into the string "null" instead of a null tag.
            holder.imgViewIcon.setTag("" + showcase_products.get(position).getImageurl());
            // These two tags are what productClick reads. They are set last, so any exception
            // above leaves them unset for this card.
            holder.layoutView.setTag(R.string._tag_product_id, showcase_products.get(position).getItemid());
            holder.layoutView.setTag(R.string._tag_product_name,showcase_products.get(position).getItemheading());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return showcase_products.size();
    }

}
