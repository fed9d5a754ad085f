/*
 * A single adapter serves several kinds of list, chosen by the integer adapterType that is passed
 * to the constructor. Types 0, 1 and 8 show colour stars, size labels and colour tiles from the
 * mDataset strings. Types 5 and 9 show wishlist rows and component tiles from wishItems. The same
 * adapterType decides which layout onCreateViewHolder inflates, which views and click listeners
 * each ViewHolder sets up, how onBindViewHolder fills the row, and which list getItemCount counts,
 * so all four must agree. For types 0, 1 and 8, a click stores the clicked position in
 * selectedSize and calls notifyDataSetChanged, and binding then highlights that position.
 */
package catalog.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.beans.AdapterItemSelection;
import catalog.beans.WishItemBean;
import catalog.db.WishlistDBHelper;
import catalog.ui.fragment.ProductDetailScreenWithRecyclerView;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.HtmlTextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

import org.json.JSONObject;

public class Main_Adapter extends RecyclerView.Adapter<Main_Adapter.ViewHolder> {
	private Context mContext;
	private ArrayList<String> mDataset;
	private String _heading;
	/**
	 * Holds the position of the chosen property, or -1 when nothing is chosen. notifyItems sets it
	 * back to -1.
	 */
	private int selectedSize = -1;
	/**
	 * Only types 0 and 1 have named constants; types 5, 8 and 9 are written as plain numbers in
	 * each switch.
	 */
	private final static int PROPERTY_LIST_WITH_COLOR = 0;
	private final static int PROPERTY_LIST_WITH_TEXT = 1;
	private int adapterType;
	private ArrayList<String> itemid;
	private ArrayList<String> heading;
	private ArrayList<String> desc;
	private ArrayList<String> price;
	private ArrayList<String> actualPrice;
	private Cursor wishList;
	private ArrayList<WishItemBean> wishItems;
	private Animation animation;

	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	public class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Each holder has its own selection object. The click listeners record the chosen value on
		 * it, and so does onBindViewHolder for the highlighted position.
		 */
		AdapterItemSelection adapterItemSelection = new AdapterItemSelection();
		public TextView txtViewPropertie;
		public BaseImageView imgViewIcon;
		public HtmlTextView txtViewheading;
		public TextView textViewSubheading;
		public TextView _price;
		public TextView discountPercentage;
		public TextView txtView_heart;
		public TextView txtView_share;
		public TextView _actualPrice;
		public LinearLayout propertieLayout;
		public View layoutView;

		public ViewHolder(View v) {
			super(v);

			// ViewHolder is an inner class, so it reads the adapter's current adapterType when it
			// is constructed and looks up only the views that this type's layout contains.
			switch (adapterType) {
				case 0:
					propertieLayout = (LinearLayout) v
							.findViewById(R.id.textLayout);
					txtViewPropertie = (TextView) v.findViewById(R.id.propertieText);

					txtViewPropertie.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// When there is only one colour, a click shows a toast and leaves the
							// selection unchanged; binding for type 0 already draws a single
							// colour as selected.
							if (mDataset.size() == 1) {
								Utility.displayToastMessage("Colour Options are not available");
							}
							else {
								// Saving the clicked position and then rebinding every row clears
								// the old highlight and draws the new one in the same pass.
								selectedSize = getPosition();
								adapterItemSelection.setColor(mDataset.get(getPosition()));
								notifyDataSetChanged();

							}
						}
					});

					break;
				case 1:
					propertieLayout = (LinearLayout) v
							.findViewById(R.id.textLayout);
					txtViewPropertie = (TextView) v.findViewById(R.id.propertieText);
					// Size labels use the retail font colour from the app preferences;
					// Color.parseColor throws if that string is not a valid colour.
					txtViewPropertie.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailFontColor()));
					txtViewPropertie.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mDataset.size() == 1) {
								Utility.displayToastMessage("Size Options are not available");
							}
							else {
								selectedSize = getPosition();
								adapterItemSelection.setSize(mDataset.get(getPosition()));
								notifyDataSetChanged();

							}
						}
					});

					break;
				case 5:
					txtViewheading = (HtmlTextView) v.findViewById(R.id.title);
					discountPercentage = (TextView)v.findViewById(R.id.discount_percentage);
					txtView_heart = (TextView) v.findViewById(R.id.heart);
					txtView_heart.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The item is first deleted from the database by its item id.
							// WISHLIST_COUNT is then set to the size of the wishlist read back
							// from the database. Last, the entry at the same position is removed
							// from the in-memory list and the rows are rebound, so the list and
							// the database drop the same item.
							WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).deleteWishListItem(wishItems.get(getPosition()).getItemId());
							Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("WISHLIST_COUNT", WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishList().size()).apply();
							Utility.displayToastMessage(R.string.removed_from_wish_list);
							wishItems.remove(getPosition());
							notifyDataSetChanged();
						}
					});
					_price = (TextView) v.findViewById(R.id.offered_cost);
					_actualPrice = (TextView) v.findViewById(R.id.actual_cost);
					imgViewIcon = (BaseImageView) v.findViewById(R.id.imageView1);
					imgViewIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ProductDetailScreenWithRecyclerView productDetailScreen= new ProductDetailScreenWithRecyclerView();
							Bundle bundle = new Bundle();
							// The product detail fragment receives the item id under the key
							// "category_id" and the item title under "PRODUCT_NAME".
							bundle.putString("category_id",wishItems.get(getPosition()).getItemId());
							bundle.putString("PRODUCT_NAME",wishItems.get(getPosition()).getTitle());
							productDetailScreen.setArguments(bundle);
							AppState.getInstance().mainActivity.navigateToFragment(productDetailScreen);
						}
					});
					break;
				case 8:
					propertieLayout = (LinearLayout) v.findViewById(R.id.imageLayout);

					imgViewIcon = (BaseImageView) v.findViewById(R.id.propertieImage);
					imgViewIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Colour tiles have no single-option guard: any click selects the tile
							// and rebinds every row.
							selectedSize = getPosition();
							adapterItemSelection.setColor(mDataset.get(getPosition()));
							notifyDataSetChanged();
						}
					});

					break;
				case 9:
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ProductDetailScreenWithRecyclerView productDetailScreen= new ProductDetailScreenWithRecyclerView();
							Bundle bundle = new Bundle();
							// For type 9 the whole row is clickable, and the item is found through
							// getAdapterPosition.
							bundle.putString("category_id",wishItems.get(getAdapterPosition()).getItemId());
							bundle.putString("PRODUCT_NAME",wishItems.get(getAdapterPosition()).getTitle());
							productDetailScreen.setArguments(bundle);
							AppState.getInstance().mainActivity.navigateToFragment(productDetailScreen);
						}
					});
					break;
				default:
					break;
			}

		}
	}

	/**
	 * This constructor serves the wishlist types (5 and 9) and loads the fade animation that type
	 * 5 rows use. mDataset stays null here, so only types that read wishItems can be used with it.
	 */
	public Main_Adapter(Context context, ArrayList<WishItemBean> wishItems, int type) {
		mContext = context;
		adapterType = type;
		this.wishItems = wishItems;
		animation = AnimationUtils.loadAnimation(mContext, R.anim.fade);
	}

	// Provide a suitable constructor (depends on the kind of dataset)
	public Main_Adapter(Context context, ArrayList<String> myDataset,
			String heading, int type) {
		// This constructor serves the string-list types (0, 1 and 8). wishItems and animation stay
		// null here, so types 5 and 9 cannot be used with it.
		mContext = context;
		mDataset = myDataset;
		_heading = heading;
		adapterType = type;

	}

	/**
	 * Clears the selection and rebinds every row, so none of them is drawn as selected.
	 */
	public void notifyItems() {
		selectedSize = -1;
		notifyDataSetChanged();

	}

	/**
	 * Points the adapter at a new wishlist, type and context, reloads the fade animation, and
	 * rebinds every row so the rows show the new data.
	 */
	public void notifyWishList(Context applicationContext,
			ArrayList<WishItemBean> wishItems2, int type) {
		mContext = applicationContext;
		adapterType = type;
		wishItems = wishItems2;
		animation= AnimationUtils.loadAnimation(mContext, R.anim.fade);
		notifyDataSetChanged();
	}

	// Create new views (invoked by the layout manager)
	@Override
	public Main_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// create a new view
		View v = null;
		ViewHolder vh = null;

		// The layout is chosen from adapterType, not from viewType. Any other type leaves vh as
		// null.
		switch (adapterType) {
			case PROPERTY_LIST_WITH_COLOR:
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.propertiewithtext_color, parent, false);
				vh = new ViewHolder(v);
				vh.setIsRecyclable(false);


				break;
			case PROPERTY_LIST_WITH_TEXT:

				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.propertiewithtext, parent, false);
				vh = new ViewHolder(v);
				vh.setIsRecyclable(false);
				break;
			case 5:
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.items_screen3, parent, false);
				vh = new ViewHolder(v);
				vh.setIsRecyclable(false);
				break;
			case 8:

				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.propertiewithimage, parent, false);
				vh = new ViewHolder(v);
				vh.setIsRecyclable(false);
				break;
			case 9:
				v =  LayoutInflater.from(parent.getContext())
						.inflate(R.layout.component_1001, parent, false);
				vh= new ViewHolder(v);
				vh.setIsRecyclable(false);
				break;


			default:
				break;
		}
		return vh;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// - get element from your dataset at this position
		// - replace the contents of the view with that element

		switch (adapterType) {
			case PROPERTY_LIST_WITH_COLOR:

				holder.txtViewPropertie.invalidate();
				// Each colour string is turned into a star glyph colour through
				// Utility.hexToColor. The filled star marks the selected position, and also the
				// only colour when the list has just one entry.
				holder.txtViewPropertie.setText(R.string.star_icon);

				holder.txtViewPropertie.setTextColor(Utility.hexToColor(mDataset.get(position)));
				holder.txtViewPropertie.setBackgroundResource(R.drawable.bg_circle_grey);
				holder.txtViewPropertie.setTypeface(Utility.getFont());
				if (position == selectedSize || mDataset.size() == 1) {
					holder.txtViewPropertie.setText(R.string.star_icon_filled);
					holder.adapterItemSelection.setColor(mDataset.get(position));


				} else {
					holder.txtViewPropertie.setText(R.string.star_icon);
				}
				break;
			case PROPERTY_LIST_WITH_TEXT:

				holder.txtViewPropertie.invalidate();
				holder.txtViewPropertie.setText(mDataset.get(position));
				// The selected size gets the selectedproperties background with a 5-pixel stroke
				// in the toolbar colour. The cast requires that background to be a
				// GradientDrawable.
				if (position == selectedSize) {
					holder.propertieLayout
							.setBackgroundResource(R.drawable.selectedproperties);
					GradientDrawable drawable = (GradientDrawable) holder.propertieLayout.getBackground();
					drawable.setStroke(5, Color.parseColor(AppState.getInstance().appPreferences.getRetailToolbarColor()));
					holder.adapterItemSelection.setSize(mDataset.get(position));

				} else {
					holder.propertieLayout
							.setBackgroundResource(R.drawable.unselectedproperties);

				}
				break;
			case 5:

				try {
					// The shared fade animation is attached to the image here and started at the
					// end of the bind.
					holder.imgViewIcon.setAnimation(animation);
					holder.txtViewheading.setTypeface(Utility.getFont());
					holder.txtViewheading.setTag(wishItems.get(position).getTitle());
					holder.txtViewheading.setMyText();
					holder.txtViewheading.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailFontColor()));
					holder.txtViewheading.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailFontColor()));

					holder._price.setText(wishItems.get(position).getPrice());
					holder._actualPrice.setText(wishItems.get(position).getActualPrice());

					holder._actualPrice.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailFontColor()));
					holder._price.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailDiscountColor()));
					try {
						// For example, actual 200 and price 150 give (50*100)/200 = 25, shown as
						// "25% off". A result of 0, NaN or infinity hides the label. A price of 0 or less,
						// or a parse failure, leaves the label as inflated.
						float actualPrice = Float.parseFloat(wishItems.get(position).getActualPrice());
						float discountPrice = Float.parseFloat(wishItems.get(position).getPrice());
						if(discountPrice > 0) {
							float  percentageDiscounted = ((actualPrice - discountPrice)*100)/Float.parseFloat(wishItems.get(position).getActualPrice());
							if(percentageDiscounted != 0 && !Float.isNaN(percentageDiscounted) && !Float.isInfinite(percentageDiscounted)){
								String percentageValue =  String.format("%.0f", percentageDiscounted);
								holder.discountPercentage.setText(percentageValue + "% off");
								holder.discountPercentage.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailDiscountColor()));
							}else{
								holder.discountPercentage.setVisibility(View.GONE);
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}

					// The offered price is hidden, keeping its space, when it is null, empty, "0"
					// or "0.00", or when the actual price is "0" or "0.00". Otherwise the actual
					// price is struck through: for example, 150 offered against 200 shows 200
					// crossed out.
					if(wishItems.get(position).getPrice()==null || wishItems.get(position).getPrice().isEmpty() || wishItems.get(position).getPrice().equalsIgnoreCase("0") ||
							wishItems.get(position).getPrice().equalsIgnoreCase("0.00")||  "0".equalsIgnoreCase(wishItems.get(position).getActualPrice()) ||
								"0.00".equalsIgnoreCase(wishItems.get(position).getActualPrice()))
					{
						holder._price.setVisibility(View.INVISIBLE);
					}
					else
					{
						holder._actualPrice.setPaintFlags(holder._actualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}


					holder.txtView_heart.setTypeface(Utility.getFont());
					holder.txtView_heart.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailToolbarColor()));

					// Every wishlist row shows the filled heart glyph, because every entry here is
					// already in the wishlist; tapping the heart removes the entry.
					holder.txtView_heart.setText(R.string.heartselected_icon);

					// The image URL is stored as the image view's tag.
					holder.imgViewIcon.setTag(wishItems.get(position).getImageUrl());
					animation.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 8:
				// Each dataset string is parsed with Color.parseColor to fill the tile and is also
				// kept as its tag. The tile is outlined when it is selected or when it is the only
				// colour.
				holder.imgViewIcon.setBackgroundColor(Color.parseColor(mDataset
						.get(position)));
				holder.imgViewIcon.setTag(mDataset.get(position));

				if (position == selectedSize || mDataset.size() == 1) {
					holder.propertieLayout
							.setBackgroundResource(R.drawable.selectedproperties);
					GradientDrawable drawable = (GradientDrawable) holder.propertieLayout.getBackground();
					drawable.setStroke(5, Color.parseColor(AppState.getInstance().appPreferences.getRetailToolbarColor()));
				}

				break;
			case 9:
				// The item's stored component JSON is used as it is. Only when that JSON is null
				// or "{}" is a replacement built from the item's image, title, id, prices and
				// rating, plus fixed icon settings.
				ComponentData componentData = new ComponentData();

				componentData.componentJsonObject = wishItems.get(position).getCommonComponent();
				if(componentData.componentJsonObject == null || componentData.componentJsonObject.toString().equalsIgnoreCase("{}")) {
					try {
						JSONObject commonComponent = new JSONObject();
						JSONObject imageObject = new JSONObject();
						imageObject.put("media_type", "image");
						imageObject.put("image_url", wishItems.get(position).getImageUrl());
						imageObject.put("height", "24");
						imageObject.put("width", "24");
						JSONObject RightIcon = new JSONObject();
						RightIcon.put("text", "e603");
						RightIcon.put("font_size", "20");
						RightIcon.put("font_color", "#7c7c7c");
						RightIcon.put("font_typeface", "comoon_merge.ttf");
						RightIcon.put("action_type_id", "4");
						RightIcon.put("action_data", "234");
						RightIcon.put("app_type", "3");
						RightIcon.put("action_message", "wqerty");
						commonComponent.put("image", imageObject);
						commonComponent.put("middle_icon", RightIcon);
						commonComponent.put("actualprice", wishItems.get(position).getActualPrice());
						commonComponent.put("addedToWishlist", "0");
						commonComponent.put("itemheading", wishItems.get(position).getTitle());
						commonComponent.put("itemid", wishItems.get(position).getItemId());
						commonComponent.put("price", wishItems.get(position).getPrice());
						commonComponent.put("rating", wishItems.get(position).getRating());
						try {
							float actualPrice = Float.parseFloat(wishItems.get(position).getActualPrice());
							float discountPrice = Float.parseFloat(wishItems.get(position).getPrice());
							if (discountPrice > 0) {

								float percentageDiscounted = ((actualPrice - discountPrice) * 100) / Float.parseFloat(wishItems.get(position).getActualPrice());
								// The discount is cut to a whole percent: an actual price of 200
								// and a price of 150 give (50*100)/200 = 25, stored as "25%". A
								// price of 0 or less gives "0%". If the prices fail to parse, the
								// "discount" key is left out, but the rest of the JSON is still
								// used.
								commonComponent.put("discount", String.valueOf((int) (percentageDiscounted)) + "%");
							}else{
								commonComponent.put("discount", String.valueOf(0) + "%");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

							componentData.componentJsonObject= commonComponent;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The ComponentData object is attached to the row as its tag.
				holder.itemView.setTag(componentData);
			default:
				break;

		}
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		// Types 5 and 9 count wishItems; every other type counts mDataset.
		if(adapterType==5)
		{
			return wishItems.size();
		}
		if(adapterType==9)
		{
			return wishItems.size();
		}
		else
			return mDataset.size();
	}
}
