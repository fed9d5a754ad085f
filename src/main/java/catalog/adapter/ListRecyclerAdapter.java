/*
 * Shows a list of orders in a RecyclerView, one row per Order, with a header for the order and
 * then one view per Product, separated by thin divider views. onCreateViewHolder only inflates the
 * empty row and keeps it out of recycling. onBindViewHolder builds the row's content by adding
 * child views to its orderView container. getItemViewType returns the position itself, so no two
 * positions share a view type. willListScroll compares how many children the layout manager holds
 * with the number of orders.
 */
package catalog.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.beans.Order;
import catalog.beans.Product;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.CurrencyTextView;
import catalog.widget.HtmlTextView;

import com.eureka.my.jiet.R;

import java.util.List;

public class ListRecyclerAdapter extends RecyclerView.Adapter<ListRecyclerAdapter.ViewHolder> {

	Context mContext;
	public List<Order> mItems;
	int lastPosition = -1;
	int mMargin = 3;
	RecyclerView recyclerView;

	public ListRecyclerAdapter(Context context, List<Order> items,RecyclerView recyclerView) {
		mContext = context;
		mItems = items;
		this.recyclerView = recyclerView;
	}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_order, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The holder is kept out of the recycle pool because onBindViewHolder only adds children
        // to orderView and never removes them. A reused holder would otherwise still show the
        // previous order's views.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
		// Any exception while binding, for example a null date or a null product list, is printed
		// and leaves the row partly filled.
		try{
			LinearLayout orderLayout = (LinearLayout)holder.container.findViewById(R.id.orderView);
			View orderDescriptionView = LayoutInflater.from(orderLayout.getContext()).inflate(R.layout.item_order_description, orderLayout, false);
			TextView orderInfoId = (TextView)orderDescriptionView.findViewById(R.id.tvOrderId);
			TextView orderInfoDate = (TextView)orderDescriptionView.findViewById(R.id.tvOrderDate);
			Order order = mItems.get(position);
			orderInfoId.setText("Order No. #"+order.getOrderId());
			// Only the text before the first run of whitespace is kept, so an order date of "x y"
			// is shown as "Date : x".
			orderInfoDate.setText("Date : "+order.getOrderDate().split("\\s+")[0]);
			orderLayout.addView(orderDescriptionView);
			LinearLayout productsLayout = new LinearLayout(mContext);
			productsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			orderLayout.addView(productsLayout);
			productsLayout.setOrientation(LinearLayout.VERTICAL);
			// These layout params are built once per row and shared by every divider in it: each
			// divider is 1 dp tall, with 4 dp of margin above and below.
			LinearLayout.LayoutParams dividerParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)Utility.pxFromDp(mContext,1));
			dividerParams.setMargins(0,(int)Utility.pxFromDp(mContext,4),0,(int)Utility.pxFromDp(mContext,4));
			List<Product> products = order.getProducts();
			for(int index = 0 ;index < products.size(); index++){
				Product product = products.get(index);
				View v =  LayoutInflater.from(productsLayout.getContext())
						.inflate(R.layout.item_product, productsLayout, false);
				CurrencyTextView tvPrice = (CurrencyTextView)v.findViewById(R.id.tvPrice);
				HtmlTextView tvProductName = (HtmlTextView)v.findViewById(R.id.tvProductName);
				TextView tvProductStatus = (TextView)v.findViewById(R.id.tvProductStatus);
				TextView tvProductQuantity = (TextView)v.findViewById(R.id.tvProductQuantity);
				BaseImageView orderImage = (BaseImageView)v.findViewById(R.id.orderImage);
				tvPrice.setText(product.getPrice());
				tvProductName.setText(product.getName());
				tvProductName.setTag(product.getName());
                tvProductName.setMyText();
				tvProductStatus.setText(product.getStatus());
				tvProductQuantity.setText(product.getQuantity());
				orderImage.setTag(product.getImage());
				orderImage.getMyJson();
				productsLayout.addView(v);
				// A divider follows every product except the last, so three products give five
				// children: product, divider, product, divider, product.
				if(index < products.size() -1){
					LinearLayout divider = new LinearLayout(mContext);
					divider.setLayoutParams(dividerParams);
					divider.setBackgroundColor(mContext.getResources().getColor(R.color.grey_divider));
					productsLayout.addView(divider);
				}
			}
		}catch (Exception e){
		    e.printStackTrace();
		}
    }

    @Override
    public int getItemCount() {
		// A null list counts as zero rows instead of throwing.
		if(mItems != null){
			return mItems.size();
		}
		return 0;
    }

	@Override
	public int getItemViewType(int position) {
		// Because each position is its own view type, RecyclerView never hands a holder created
		// for one position to a different position.
		return position;
	}

    /**
     * Returns false only when the layout manager's child count plus one equals the number of
     * orders. For example, 4 children and 5 orders give false, while 3 children and 5 orders give
     * true. A missing layout manager or a null list throws NullPointerException, which is caught
     * and gives true.
     */
    public boolean willListScroll(int currentPosition) {
        try{
            if(recyclerView.getLayoutManager().getChildCount() + 1 != mItems.size() ){

                return true;

            }else {

                return false;
            }
        }catch(NullPointerException e){
            return true;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

		public View container;
		public ViewHolder(View view) {
			super(view);
			container = view;
		}
	}

}
