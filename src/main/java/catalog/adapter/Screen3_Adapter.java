/*
 * Binds a list of Product_array items to RecyclerView rows inflated from items_screen3, showing
 * the heading, offered and actual price, discount and a heart icon. The heart is drawn selected
 * when the item's id appears in wishListids, a cached copy of the ids held by WishlistDBHelper;
 * the constructor and notifyItems fill that cache. Tapping the heart inserts or deletes the item
 * in the database, reloads the cache, saves the new wishlist size under "WISHLIST_COUNT" in app
 * preferences and rebinds the row. Tapping the row opens ProductDetailScreenWithRecyclerView. Both
 * taps add row positions to updatedPosition, which callers can read or replace, and heart removals
 * take them out again.
 */
package catalog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import catalog.beans.Product_array;
import catalog.beans.WishItemBean;
import catalog.db.WishlistDBHelper;
import catalog.ui.fragment.ProductDetailScreenWithRecyclerView;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.HtmlTextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;
import java.util.List;

public class Screen3_Adapter extends RecyclerView.Adapter<Screen3_Adapter.ViewHolder> {

    /**
     * Backing list for the rows. notifyItems replaces it wholesale, and getItemCount reads its
     * size directly, so it must not be null once the RecyclerView asks for a count.
     */
    private ArrayList<Product_array> productArrays;
    private Context mContext;
    /**
     * Cached wishlist item ids. It stays null if the constructor's database read throws, and every
     * reader checks for null first, so hearts then show as unselected.
     */
    private List<String> wishListids;
    private int adapterType;
    /**
     * Row positions recorded by heart additions and row taps, and removed by heart removals. It is
     * a list rather than a set, so the same position can appear more than once.
     */
    private ArrayList<Integer> updatedPosition;


    private int selectedSize = -1;


    public Screen3_Adapter(Context context, ArrayList<Product_array> productArrays) {
        this.mContext = context;


        // Created before the wishlist read so it exists even when that read throws.
        this.updatedPosition = new ArrayList<>();
        try {
            // Any exception here is caught and ignored, leaving wishListids null until notifyItems
            // or a heart tap reloads it.
            wishListids = WishlistDBHelper.getInstance(mContext).getWishItemIds();
            Log.e("wishListids", "" + wishListids);
        } catch (Exception e) {
        }

        this.productArrays = productArrays;
    }

    public ArrayList<Integer> getUpdatedPosition() {
        return updatedPosition;
    }

    public void setUpdatedPosition(ArrayList<Integer> updatedPosition) {
        this.updatedPosition = updatedPosition;
    }

    /**
     * Swaps in the new list and rereads the wishlist ids before the full refresh, so the hearts
     * match the database as it is now rather than as it was at construction.
     */
    public void notifyItems(ArrayList<Product_array> productArrayList) {
        this.productArrays = productArrayList;
        wishListids = WishlistDBHelper.getInstance(mContext).getWishItemIds();
        notifyDataSetChanged();
    }

    /**
     * Redraws every row without rereading the database, so hearts reflect only the ids already
     * cached in wishListids.
     */
    public void updateWishListItems(){
        notifyDataSetChanged();
    }

    /**
     * Keeps, in list1's order, each element that list2 contains, using equals through contains.
     * Duplicates in list1 survive; for example [a, b, a] against [a] gives [a, a].
     */
    public <T> List<T> intersection(List<T> list1, List<T> list2) {
        List<T> list = new ArrayList<T>();

        for (T t : list1) {
            if (list2.contains(t)) {
                list.add(t);
            }
        }

        return list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = null;
        ViewHolder vh = null;

        try {

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.items_screen3, parent, false);

            vh = new ViewHolder(v);

            // Marks each holder as not recyclable, so RecyclerView does not reuse it for another
            // position.
            vh.setIsRecyclable(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null if inflation or holder setup throws.
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {
            // The heart's plain tag holds the bound position. The heart click handler reads it
            // back to add or remove that position in updatedPosition.
            holder.txtView_heart.setTag(position);
            holder.txtView_heart.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
            Product_array product_array = productArrays.get(position);

            holder.txtViewheading.setTypeface(Utility.getFont());
            holder.txtViewheading.setTag(product_array.getItemheading());
            holder.txtViewheading.setMyText();
            holder.txtViewheading.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailFontColor()));

            // The discount is shown only when it is non-null, non-empty and not the literal "0";
            // for example "15%" becomes "15% off". Otherwise the view keeps its inflated text.
            if (product_array.getDiscount() != null && !product_array.getDiscount().isEmpty() && !product_array.getDiscount().equalsIgnoreCase("0")) {
                holder.discount_percentage.setText(product_array.getDiscount() + " off");
                holder.discount_percentage.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailDiscountColor()));
            }

            if(product_array.getPrice()!=null) {
                holder._price.setText(product_array.getPrice());
                holder._price.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailDiscountColor()));
            }

            if(product_array.getActualprice()!=null) {
                holder.actualPrice.setText(product_array.getActualprice());
                holder.actualPrice.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailFontColor()));
            }

           // Compares literal strings only. The offered price is hidden when it is null, empty,
           // "0" or "0.00", or when the actual price is "0" or "0.00", so "0.0" does not count as
           // zero. Otherwise the actual price is struck through; for example price "499" with
           // actual "999" shows 999 crossed out.
           if( product_array.getPrice()==null||product_array.getPrice().isEmpty()||product_array.getPrice().equalsIgnoreCase("0")||product_array.getPrice().equalsIgnoreCase("0.00")||"0".equalsIgnoreCase(product_array.getActualprice())||"0.00".equalsIgnoreCase(product_array.getActualprice())){
               holder._price.setVisibility(View.INVISIBLE);
           }else{
               if ((holder.actualPrice != null)) {
                   holder.actualPrice.setPaintFlags(holder.actualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
               }
           }

            holder.txtView_heart.setTypeface(Utility.getFont());
            holder.txtView_heart.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

            // Keyed tags carry the product id, name and position to the row click handler, which
            // reads them from the clicked view.
            holder.layoutView.setTag(R.string._tag_product_id, product_array.getItemid());
            holder.layoutView.setTag(R.string._tag_product_name, product_array.getItemheading());

            holder.imgViewIcon.setTag(product_array.getImageurl());
            holder.imgViewIcon.setTag(R.id.span_tag, "2");

            holder.layoutView.setTag(R.string.screen_3_clicked_position_tag, position);

            // The glyph depends only on membership in the cached id list. invalidate() makes the
            // heart redraw with the new text.
            if (wishListids != null && wishListids.contains(product_array.getItemid())) {

                holder.txtView_heart.setText(R.string.heartselected_icon);
                holder.txtView_heart.invalidate();

            } else {

                holder.txtView_heart.setText(R.string.heart_icon);
                holder.txtView_heart.invalidate();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return productArrays.size();
    }


    /**
     * Looks up the row's views once and attaches two click listeners. Both read adapter state such
     * as productArrays and wishListids when the click happens, not when the holder is built.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public HtmlTextView txtViewheading;

        public TextView _price;

        public TextView actualPrice;

        public TextView txtView_share, txtView_heart;
        public BaseImageView imgViewIcon;

        public TextView txtViewPropertie;
        public TextView textViewSubheading;
        public TextView discount_percentage;

        public View layoutView;

        public ViewHolder(View v) {
            super(v);

            try {

                layoutView = v;

                txtViewheading = (HtmlTextView) v.findViewById(R.id.title);
                txtView_heart = (TextView) v.findViewById(R.id.heart);
                _price = (TextView) v.findViewById(R.id.offered_cost);
                actualPrice = (TextView) v.findViewById(R.id.actual_cost);
                discount_percentage = (TextView) v.findViewById(R.id.discount_percentage);

                imgViewIcon = (BaseImageView) v.findViewById(R.id.imageView1);

                txtView_heart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // The item is fetched by the holder's current position, and the toggle
                            // direction comes from the cached list, not from a fresh database
                            // read.
                            if (wishListids != null && wishListids.contains(productArrays.get(getPosition()).getItemid())) {

                                Utility.displayToastMessage(R.string.removed_from_wish_list);

                                WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).deleteWishListItem(productArrays.get(getPosition()).getItemid());

                                try {
                                    wishListids = WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds();
                                } catch (Exception e) {
                                }
                                // The stored count is the size of the full wishlist reread after
                                // the delete, not a decrement of an earlier value.
                                Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("WISHLIST_COUNT", WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishList().size()).apply();

                                selectedSize = getPosition();

                                if (v.getTag() != null) {
                                    int position = (int) v.getTag();
                                    // The cast to Integer selects remove(Object), which removes
                                    // the first element equal to the position. A plain int would
                                    // call remove(int) and delete whatever sits at that index.
                                    updatedPosition.remove((Integer) position);
                                }

                            } else {

                                // The database row is built from heading, image URL, id, actual
                                // price and offered price, plus a literal "0" as the last
                                // argument.
                                WishlistDBHelper.getInstance(mContext).insert(new WishItemBean(productArrays.get(getPosition()).getItemheading(), productArrays.get(getPosition()).getImageurl(), productArrays.get(getPosition()).getItemid(), productArrays.get(getPosition()).getActualprice(), productArrays.get(getPosition()).getPrice(),"0"));

                                wishListids = WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds();

                                Utility.displayToastMessage(R.string.added_to_wish_list);
                                int size= WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishList().size();
                                Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("WISHLIST_COUNT",size).apply();

                                if (v.getTag() != null) {
                                    int position = (int) v.getTag();
                                    // Each addition appends the position again, so repeated
                                    // toggles can leave duplicates. A later removal drops only one
                                    // of them.
                                    updatedPosition.add((Integer) position);
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            // After any failure the cache is reread, so the heart redrawn below
                            // shows what the database actually holds.
                            wishListids = WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds();

                        }

                        try {
                            // Rebinds just this row so the heart glyph switches. Its own try block
                            // means a failure here does not undo the database change already made.
                            notifyItemChanged(getPosition());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Reads the tags set in onBindViewHolder and navigates only when a product id tag
                // is present. The position tag is recorded in updatedPosition before navigation.
                layoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (v != null) {

                            String id = (String) v.getTag(R.string._tag_product_id);

                            String productName = (String) v.getTag(R.string._tag_product_name);

                            if (id != null) {

                                updatedPosition.add((Integer) v.getTag(R.string.screen_3_clicked_position_tag));

                                ProductDetailScreenWithRecyclerView fragment1 = new ProductDetailScreenWithRecyclerView();
                                Bundle args = new Bundle();
                                // The product id is passed under the key "category_id", and the
                                // heading is passed under "PRODUCT_NAME".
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

}
