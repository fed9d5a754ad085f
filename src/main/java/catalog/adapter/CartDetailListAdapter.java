/*
 * Shows an order summary as a list: each cart line, then one row per tax, then an optional
 * promo-discount row, each with a label, price and quantity. The constructor builds the final row
 * list once from the cart list and the tax arrays. The binding, count and id methods read only
 * that list, so later changes to the passed-in list or arrays are not seen, and new data needs a
 * new adapter.
 */
package catalog.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import catalog.beans.Cart_Bean;
import catalog.widget.CurrencyTextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class CartDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Rows actually displayed, built in the constructor; every position passed to the adapter
     * methods indexes into this list.
     */
    private ArrayList<Cart_Bean> cartProductListUpdated = new ArrayList<>();
    private float[] allTaxValue;
    private float promoDiscount;
    private String[] taxName;
    private String[] taxPercentage;

    public CartDetailListAdapter(Context mContext, ArrayList<Cart_Bean> cartProductList,String[] taxName,String[] taxPercentage, float[] allTaxValue, float promoDiscounts) {
        this.mContext = mContext;
        this.promoDiscount = promoDiscounts;
        this.allTaxValue = allTaxValue;
        this.taxName = taxName;
        this.taxPercentage = taxPercentage;
        // Promo code and summary rows are replaced by the tax and discount rows below
        for(Cart_Bean cart_bean:cartProductList){
            if(!cart_bean.getTitle().equalsIgnoreCase("Promo Code") && !cart_bean.getTitle().equalsIgnoreCase("Cart summery") ){
                cartProductListUpdated.add(cart_bean);
            }

        }


        // Adds one row per tax amount. taxName and taxPercentage are read with the same counter,
        // so both must be at least as long as allTaxValue. For example, name "VAT", percentage "5"
        // and amount 2.5 give a row with amount text "2.5" and label "VAT(5%)".
        for(int counter = 0 ; counter < allTaxValue.length; counter++){

            Cart_Bean obj = new Cart_Bean("0", "", "", "", "", allTaxValue[counter] +"", 0, "",taxName[counter]+"("+taxPercentage[counter]+"%)");
            cartProductListUpdated.add(obj);

        }

        // A zero or negative discount adds no row.
        if(promoDiscounts > 0) {
            Cart_Bean obj = new Cart_Bean("0", "", "", "", "", promoDiscounts + "", 0, "", "Promo discount");
            cartProductListUpdated.add(obj);
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Not attached here; RecyclerView adds the row view to the parent itself.
        View retView = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.cart_detail_list_item, parent, false);

        return new ItemViewHolder(retView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        if(cartProductListUpdated.get(position).getTitle() != null) {
            itemViewHolder.productName.setText(cartProductListUpdated.get(position).getTitle() + "");
        }

        // Uses the price unless it is null, empty or exactly "0", and otherwise falls back to the
        // actual price. For example, price "0" with actual price "120" displays "120", while "0.0"
        // does not match and is shown as is.
        if (cartProductListUpdated.get(position).getPrice() != null && (!cartProductListUpdated.get(position).getPrice().isEmpty()) && !cartProductListUpdated.get(position).getPrice().equalsIgnoreCase("0")) {
            itemViewHolder.price.setText(cartProductListUpdated.get(position).getPrice() + "");
        } else {
            itemViewHolder.price.setText(cartProductListUpdated.get(position).getActualPrice() + "");
        }

        // A zero or negative quantity hides the line with GONE, so it takes no space in the row.
        if(cartProductListUpdated.get(position).getQuantity() >0) {
            itemViewHolder.quantity.setText("Quantity: " + cartProductListUpdated.get(position).getQuantity() + "");
            itemViewHolder.quantity.setVisibility(View.VISIBLE);
        } else{
            itemViewHolder.quantity.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Parses the row's id text as a long; text that is not a whole number throws
        // NumberFormatException.
        return Long.valueOf(Long.valueOf(cartProductListUpdated.get(position).getItemId()));
    }

    @Override
    public int getItemCount() {
        return cartProductListUpdated.size();
    }

    /**
     * Looks up the row's label, price and quantity views once, when the row view is inflated.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View convertView;
        TextView productName, quantity;
        CurrencyTextView price;

        public ItemViewHolder(View v) {
            super(v);
            convertView = v;
            productName = (TextView) convertView.findViewById(R.id.productName);
            price = (CurrencyTextView) convertView.findViewById(R.id.price);
            quantity = (TextView) convertView.findViewById(R.id.quantity);
        }
    }
}
