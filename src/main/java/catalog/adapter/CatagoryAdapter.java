/*
 * Renders a list of catalog elements in a RecyclerView, choosing each row layout by reflection
 * from a numeric component type string. Tapping a row opens a category screen or a product detail
 * screen, depending on the element's flags. Each row's action button either adds the element to
 * the cart through ApiRequests (app type 2) or toggles it in the local wishlist database. The
 * adapter is also the AppRequest callback for the cart request, and its single actionState field
 * drives the button icon or progress bar of every row at once. With the component-list
 * constructor, setParentPosition or notifyItem(list, type, position) must run before any rows
 * show, because until then the element list and type are null.
 */
package catalog.adapter;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import catalog.beans.Cart_Bean;
import catalog.beans.ResponseBean;
import catalog.beans.ScreenData;
import catalog.beans.WishItemBean;
import catalog.db.WishlistDBHelper;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.ui.fragment.ProductDetailScreenWithRecyclerView;
import catalog.ui.fragment.Screen_2;
import catalog.ui.fragment.Screen_3;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.CurrencyTextView;
import catalog.widget.HtmlTextView;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.bean.RetailComponent;
import com.dortevel.master.bean.RetailElement;
import com.dortevel.master.fragment.screen.Login_Fragment;
import com.dortevel.master.global.AppState;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CatagoryAdapter extends RecyclerView.Adapter<CatagoryAdapter.ViewHolder> implements AppRequest {
    private String type;
    private ArrayList<RetailElement> main_catagories;
    private ArrayList<RetailComponent> screen_componentArrayList;
    int adapterPosition;
    private Context mContext;
    private int Categoryposition;
    /**
     * Shared by every row; the element comes from the layout view's tag set in onBindViewHolder. A
     * null or empty item id counts as 0, and any id of 0 or below does nothing. The item id must
     * otherwise be decimal text, since Integer.valueOf throws on anything else. When isCategory is
     * "1", a non-blank isChildCategory routes to Screen_2 if it is "1" and to Screen_3 otherwise,
     * and a blank one does nothing. Any other non-blank isCategory opens the product detail
     * screen. A blank or null isCategory does nothing.
     */
    View.OnClickListener categoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            RetailElement eachElement = (RetailElement) view.getTag();
            if (eachElement != null) {
                String screenId = eachElement.getItemid();
                String subCateFlag = eachElement.getIsCategory();
                String isChildFlag = eachElement.getIsChildCategory();

                int _screenId = 0;
                if (screenId != null && !screenId.isEmpty()) {
                    _screenId = Integer.valueOf(screenId);
                }

                if (_screenId > 0) {
                    if (subCateFlag != null && !subCateFlag.trim().isEmpty()) {
                        if (subCateFlag.equalsIgnoreCase("1")) {
                            if (isChildFlag != null && !isChildFlag.trim().isEmpty()) {
                                Fragment myFragment = null;
                                if (isChildFlag.equalsIgnoreCase("1")) {
                                    myFragment = new Screen_2();
                                } else {
                                    myFragment = new Screen_3();
                                }
                                Bundle extra = new Bundle();
                                extra.putString("category_id", screenId);
                                myFragment.setArguments(extra);
                                AppState.getInstance().mainActivity.navigateToFragment(myFragment);
                            }
                        } else {
                            ProductDetailScreenWithRecyclerView productDetailScreen = new ProductDetailScreenWithRecyclerView();
                            Bundle extra = new Bundle();
                            extra.putString("category_id", screenId);
                            extra.putString("PRODUCT_NAME", eachElement.getItemheading());
                            productDetailScreen.setArguments(extra);
                            AppState.getInstance().mainActivity.navigateToFragment(productDetailScreen);
                        }
                    }
                }
            }
        }
    };
    /**
     * Width in dp for each row, read in the ViewHolder constructor; stays 0 with the
     * component-list constructor, which leaves row widths unchanged.
     */
    int componentWidth = 0;
    /**
     * One state for the whole adapter, not per row, so while any add-to-cart runs every cart-mode
     * row shows the progress bar.
     */
    private int actionState = Constants.REQUEST_NOT_STARTED;
    private int selectedSize = -1;


    /**
     * Direct mode: the element list, its component type and the row width are known up front.
     */
    public CatagoryAdapter(Context ctx, ArrayList<RetailElement> main_catagories, String type, int width) {

        this.mContext = ctx;
        this.main_catagories = main_catagories;
        this.type = type;
        this.componentWidth = width;

    }

    /**
     * Component mode: only the list of components is kept; mContext, type and main_catagories stay
     * null, getItemCount returns 0, and no rows are created until setParentPosition or notifyItem
     * picks a component.
     */
    public CatagoryAdapter(ArrayList<RetailComponent> screen_componentArrayList) {
        this.screen_componentArrayList = screen_componentArrayList;
    }

    /**
     * Divides pixels by the screen density, e.g. 300 px at density 2.0 gives 150 dp.
     */
    public static float dpFromPx(final Context context, final int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }


    /**
     * Selects component pos: its elements become the rows and its component type becomes the
     * layout key. pos is also kept as Categoryposition, which is sent as "POSITION" to the login
     * screen when a signed-out user taps add to cart.
     */
    public void setParentPosition(int pos) {

        adapterPosition = pos;
        mContext = AppState.getInstance().mainActivity;
        main_catagories = screen_componentArrayList.get(pos).getElementArray();
        Categoryposition = pos;
        type = String.valueOf(screen_componentArrayList.get(pos).getComponentType());
        notifyDataSetChanged();

    }


    /**
     * Resolves the static field R.layout.component_<type> by name, e.g. type "112" inflates
     * component_112. Types 115 and 113 reuse the layouts of 114 and 112. Any lookup or inflate
     * failure is caught and replaced by a bare View, whose holder finds none of the child views,
     * so binding skips every null-guarded part.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holderToReturn = null;
        View view = null;
        Integer itemView = 0;

        try {

            // Class holding the layout ids of the components
            Class<?> layoutClass = Class.forName(R.layout.class.getName());
            // This rewrites the type field itself, so after the first row is created the later
            // checks in onBindViewHolder see 114 or 112 instead of 115 or 113.
            if (type.equalsIgnoreCase("115")) {
                type = "114";
            } else if (type.equalsIgnoreCase("113")) {
                type = "112";
            }
            Field f = layoutClass.getField("component_" + type);
            // getInt(null) works because R.layout fields are static.
            itemView = new Integer(f.getInt(null));

            view = LayoutInflater.from(parent.getContext()).inflate(itemView, parent, false);
            holderToReturn = new ViewHolder(view);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (holderToReturn == null) {
            holderToReturn = new ViewHolder(new View(parent.getContext()));
        }
        return holderToReturn;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final RetailElement mainCategory = main_catagories.get(position);
        // categoryClick reads this tag to decide where a tap goes.
        holder.layoutView.setTag(main_catagories.get(position));
        if (position >= 0) {
            try {

                if (holder.imgViewIcon != null) {
                    holder.imgViewIcon.setTag(R.string._image_height_width_array, new String[]{main_catagories.get(position).getImageWidth(), main_catagories.get(position).getImageHeight()});
                    holder.imgViewIcon.setTag(main_catagories.get(position).getImageurl());
                    holder.imgViewIcon.setTag(R.string._tag_screen_id, main_catagories.get(position).getItemid());

                }

                holder.layoutView.setTag(R.string._tag_is_child_category, main_catagories.get(position).getIsChildCategory());
                holder.layoutView.setTag(R.string._tag_screen_id, main_catagories.get(position).getItemid());

                // Shows the special price when it is set and not "0" or "0.00", otherwise the
                // actual price. It takes the discount colour only in layouts that also have an
                // actual price view; in single-price layouts it takes the normal font colour.
                if (holder.special_price != null) {
                    holder.special_price.setVisibility(View.VISIBLE);

                    if (mainCategory.getSpecialPrice() != null && !mainCategory.getSpecialPrice().isEmpty() && !mainCategory.getSpecialPrice().equalsIgnoreCase("0") && !mainCategory.getSpecialPrice().equalsIgnoreCase("0.00")) {
                        holder.special_price.setText(mainCategory.getSpecialPrice());
                    } else {
                        holder.special_price.setText(mainCategory.getActualprice());
                    }

                    if (holder.actual_price != null) {

                        holder.special_price.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailDiscountColor()));

                    } else {


                        holder.special_price.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailFontColor()));


                    }
                }

                if (holder.actual_price != null) {

                    holder.actual_price.setText(mainCategory.getActualprice());
                    holder.actual_price.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailFontColor()));


                }
                // Strikes through the actual price only when a real special price exists and the
                // actual price is not "0" or "0.00". Otherwise the flag is cleared explicitly,
                // because a reused holder keeps the strike from its last element. The special
                // price is also hidden, still holding its space, but only in layouts that have an
                // actual price view.
                if ((mainCategory.getSpecialPrice() != null && !mainCategory.getSpecialPrice().isEmpty() && !mainCategory.getSpecialPrice().equalsIgnoreCase("0") && !mainCategory.getSpecialPrice().equalsIgnoreCase("0.00") && (!"0".equalsIgnoreCase(mainCategory.getActualprice()) && !"0.00".equalsIgnoreCase(mainCategory.getActualprice())))) {
                    if (holder.actual_price != null) {
                        holder.actual_price.setPaintFlags(holder.actual_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else {
                    if (holder.actual_price != null) {
                        holder.actual_price.setPaintFlags(holder.actual_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.special_price.setVisibility(View.INVISIBLE);
                    }

                }

                // setTextSize takes sp, so the "Price On Demand" label is drawn at 13 sp.
                if (holder.actual_price != null && holder.actual_price.getText().toString().equalsIgnoreCase("Price On Demand")) {
                    holder.actual_price.setTextSize(13);
                }

                if (holder.special_price != null && holder.special_price.getText().toString().equalsIgnoreCase("Price On Demand")) {
                    holder.special_price.setTextSize(13);
                }


                // Hidden first so a reused holder does not keep the last row's percentage; it
                // becomes visible only in the branch below.
                if (holder.discount != null) {
                    holder.discount.setVisibility(View.INVISIBLE);
                }
                if (main_catagories.get(position).getActualprice() != null && !main_catagories.get(position).getActualprice().isEmpty()) {
                    if (main_catagories.get(position).getSpecialPrice() != null && !main_catagories.get(position).getSpecialPrice().isEmpty()) {
                        // Both prices must be plain decimal text; a parse failure jumps to the
                        // outer catch and leaves the rest of this row unbound. Example: actual 500
                        // and special 400 give (500 − 400) × 100 / 500 = 20, shown as "20% off". A
                        // special price of 0 skips the calculation, and the view stays hidden.
                        float actual_price = Float.parseFloat(main_catagories.get(position).getActualprice());
                        float selected_price = Float.parseFloat(main_catagories.get(position).getSpecialPrice());
                        float discount_percent = 0.0f;
                        if (selected_price > 0) {
                            discount_percent = ((actual_price - selected_price) * 100) / actual_price;
                            // Equal prices give 0 and an actual price of 0 gives infinity; both
                            // hide the discount view instead of showing "0% off".
                            if (discount_percent != 0.0 && !Float.isNaN(discount_percent) && !Float.isInfinite(discount_percent)) {
                                String discountPercent = String.format("%.0f", discount_percent);

                                if (holder.discount != null) {

                                    holder.discount.setText(discountPercent + "% off");
                                    holder.discount.setVisibility(View.VISIBLE);
                                    holder.discount.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailDiscountColor()));
                                }


                            } else {
                                if (holder.discount != null) {
                                    holder.discount.setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                    }
                }

                if (holder.txtViewheading != null) {
                    // Types 103 and 101 use white headings; all other types use the retail font
                    // colour. Because of the rewrite in onCreateViewHolder, types 115 and 113 are
                    // compared here as 114 and 112.
                    if (type.equalsIgnoreCase("103") || type.equalsIgnoreCase("101")) {
                        holder.txtViewheading.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.white));

                    } else {
                        holder.txtViewheading.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailFontColor()));

                    }
                    holder.txtViewheading.setTag(R.string._tag_screen_id, main_catagories.get(position).getItemid());
                    // The heading text is handed to the view as its tag before setMyText; a null
                    // or empty heading becomes an empty string.
                    String subHeading = (main_catagories.get(position).getItemheading() != null && !main_catagories.get(position).getItemheading().isEmpty()) ? main_catagories.get(position).getItemheading() : "";
                    holder.txtViewheading.setTag(subHeading);
                    holder.txtViewheading.setMyText();
                }
                if (holder.itemSubHeading != null) {
                    holder.itemSubHeading.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailFontColor()));
                    String subHeading = (main_catagories.get(position).getItemdesc() != null && !main_catagories.get(position).getItemdesc().isEmpty()) ? main_catagories.get(position).getItemdesc() : "";
                    holder.itemSubHeading.setTag(subHeading);
                    holder.itemSubHeading.setMyText();


                }


                // In app type 2 (cart mode), the icon or progress bar follows the shared
                // actionState. In any other app type, the button shows a filled heart when the
                // item id is already in the wishlist and an empty heart otherwise.
                if (holder.actionTag != null) {
                    holder.actionTag.setTypeface(Utility.getFont());
                    holder.actionTag.setTextColor(Utility.getThemeColor());
                    final RetailElement retailElement = main_catagories.get(position);
                    if (AppState.getInstance().appPreferences.getRetailAppType() == 2) {
                        if (actionState == Constants.REQUEST_NOT_STARTED) {
                            holder.actionTag.setText(R.string.cart_nav_icon);
                            holder.actionProgress.setVisibility(View.GONE);
                            holder.actionTag.setVisibility(View.VISIBLE);

                        } else if (actionState == Constants.REQUEST_COMPLETED) {
                            holder.actionProgress.setVisibility(View.GONE);
                            holder.actionTag.setVisibility(View.VISIBLE);
                            holder.actionTag.setText(R.string.cart_nav_icon);

                        } else if (actionState == Constants.REQUEST_IN_PROGRESS) {
                            holder.actionProgress.setVisibility(View.VISIBLE);
                            holder.actionTag.setVisibility(View.GONE);
                        }
                    } else {
                        holder.actionTag.setText(R.string.wishlist_add_icon);
                        if (WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds().contains(retailElement.getItemid())) {
                            holder.actionTag.setText(R.string.heartselected_icon);
                        } else {
                            holder.actionTag.setText(R.string.heart_icon);
                        }
                    }


                    // The listener captures retailElement and position from this bind, so it acts
                    // on the element that was bound when the holder was last bound.
                    holder.actionTagLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (AppState.getInstance().appPreferences.getRetailAppType() == 2) {
                                // Elements whose isSpecification is not "1" open the product
                                // detail screen instead of being added to the cart straight away.
                                if (!retailElement.getIsSpecification().equalsIgnoreCase("1")) {
                                    ProductDetailScreenWithRecyclerView productDetailScreen = new ProductDetailScreenWithRecyclerView();
                                    Bundle extra = new Bundle();
                                    extra.putString("category_id", retailElement.getItemid());
                                    extra.putString("PRODUCT_NAME", retailElement.getItemheading());
                                    productDetailScreen.setArguments(extra);
                                    AppState.getInstance().mainActivity.navigateToFragment(productDetailScreen);
                                } else {

                                    Cart_Bean cartBean = new Cart_Bean(
                                            retailElement.getActualprice(),
                                            null,
                                            retailElement.getImageurl(),
                                            retailElement.getItemid(),
                                            null,
                                            retailElement.getSpecialPrice(),
                                            1,
                                            null,
                                            "Title"
                                    );

                                    // Strips thousands separators, e.g. "1,299.00" becomes
                                    // "1299.00".
                                    String actualPrice = cartBean.getActualPrice().toString().replaceAll(",", "");
                                    cartBean.setActualPrice(actualPrice);
                                    // An empty user id means no one is signed in. The cart bean,
                                    // the source marker 1 and Categoryposition go to the login
                                    // screen, and the ISFROMLOGINFRAGMENT preference is set to
                                    // true.
                                    if (AppState.getInstance().appPreferences.getUserId().equalsIgnoreCase("")) {
                                        Utility.displayToastMessage(R.string.login_msg);
                                        Login_Fragment loginFragment = Login_Fragment.getInstance();
                                        Login_Fragment.getInstance().flag = 2;
                                        Bundle extra = new Bundle();
                                        extra.putInt("FROM_FRAGMENT", 1);
                                        extra.putParcelable("cartBean", cartBean);
                                        extra.putInt("POSITION", Categoryposition);

                                        Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putBoolean("ISFROMLOGINFRAGMENT", true).apply();

                                        loginFragment.setArguments(extra);
                                        AppState.getInstance().mainActivity.navigateToFragment(loginFragment);
                                    } else if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
                                        // This adapter is the callback, so onRequestStarted,
                                        // onRequestCompleted and onRequestFailed below move
                                        // actionState and redraw all rows.
                                        ApiRequests.getInstance().addToCartFromHomeScreeen(AppState.getInstance().mainActivity, CatagoryAdapter.this, Constants.RequestParam.ADD_TO_CART, cartBean, position);
                                    } else {
                                        Utility.displayToastMessage(R.string.no_internet_alert);
                                    }
                                }

                            } else {


                                // Toggles membership: an id already in the wishlist is deleted,
                                // otherwise a new entry is inserted.
                                if (WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds().contains(retailElement.getItemid())) {
                                    WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).deleteWishListItem(retailElement.getItemid());
                                    Utility.displayToastMessage(R.string.removed_from_wish_list);
                                } else {
                                    WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).insert(new WishItemBean(retailElement.getItemheading(), retailElement.getImageurl(), retailElement.getItemid(), retailElement.getActualprice(), retailElement.getSpecialPrice(), "0"));
                                    Utility.displayToastMessage(R.string.added_to_wish_list);
                                }

                                // The stored WISHLIST_COUNT is refreshed from the database after
                                // every toggle.
                                int wishListSize = WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishList().size();
                                Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("WISHLIST_COUNT", wishListSize).apply();

                                // Reads the database again and updates only this holder's icon; no
                                // notify call is made.
                                if (WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds().contains(retailElement.getItemid())) {
                                    holder.actionTag.setText(R.string.heartselected_icon);
                                } else {
                                    holder.actionTag.setText(R.string.heart_icon);

                                }

                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 in component mode until a component has been chosen.
        int size = 0;
        if (main_catagories != null) {
            size = main_catagories.size();
        }
        return size;
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> baseTask, Constants.RequestParam param) {
        if (param == Constants.RequestParam.ADD_TO_CART) {
            // Redraws every row so each cart button switches to the progress bar.
            actionState = Constants.REQUEST_IN_PROGRESS;
            notifyDataSetChanged();
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> baseTask, Constants.RequestParam param) {
        // With a null response or no screen_data, actionState goes back to not started.
        if (param == Constants.RequestParam.ADD_TO_CART && baseTask.getJsonResponse() != null) {
            // The JSON response text is parsed into a ResponseBean.
            ResponseBean responseBean = new Gson().fromJson(String.valueOf(baseTask.getJsonResponse()), ResponseBean.class);
            ScreenData data = responseBean.screen_data;

            if (data != null) {
                // Success is recognised only by this exact status text, ignoring case. It then
                // sets DO_ANIMATION to true and raises the stored CART_COUNT by one, e.g. 3
                // becomes 4. Any other status resets the state and shows the failure toast.
                if (data.getStatus().equalsIgnoreCase("Cart updated successfully.")) {
                    Utility.displayToastMessage(R.string.added_to_cart);
                    actionState = Constants.REQUEST_COMPLETED;
                    notifyDataSetChanged();

                    Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putBoolean("DO_ANIMATION", true).apply();
                    int cartCount = Utility.getAppPreferences(AppState.getInstance().mainActivity).getInt("CART_COUNT", 0);
                    Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("CART_COUNT", ++cartCount).apply();

                } else {
                    actionState = Constants.REQUEST_NOT_STARTED;
                    Utility.displayToastMessage(R.string.add_to_cart_failed);
                    notifyDataSetChanged();
                }
            }
        }
        // actionState can still be IN_PROGRESS here only when neither branch above changed it.
        if (param == Constants.RequestParam.ADD_TO_CART && actionState == Constants.REQUEST_IN_PROGRESS) {
            actionState = Constants.REQUEST_NOT_STARTED;
            notifyDataSetChanged();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> baseTask, Constants.RequestParam param) {
        // Any failure of the cart request resets all rows to the cart icon and shows the failure
        // toast.
        if (param == Constants.RequestParam.ADD_TO_CART) {
            actionState = Constants.REQUEST_NOT_STARTED;
            notifyDataSetChanged();
            Utility.displayToastMessage(R.string.add_to_cart_failed);
        }
    }

    public void notifyItem(int position) {
        // The argument is stored as actionState, not as a row index, so callers must pass one of
        // the Constants request states.
        actionState = position;
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new element list and component type and redraws; this is the alternative to
     * setParentPosition in component mode.
     */
    public void notifyItem(ArrayList<RetailElement> main_catagories, String type, int itemPosition) {
        this.main_catagories = main_catagories;
        this.type = type;
        this.Categoryposition = itemPosition;
        this.mContext = AppState.getInstance().mainActivity;
        notifyDataSetChanged();
    }

    /**
     * Each view field is null when the inflated layout lacks that id, and onBindViewHolder checks
     * every one except layoutView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View layoutView;
        public HtmlTextView txtViewheading;
        public BaseImageView imgViewIcon;
        public HtmlTextView itemSubHeading;
        public CurrencyTextView special_price;
        public CurrencyTextView actual_price;
        public HtmlTextView discount;
        public TextView actionTag;
        public FrameLayout actionTagLayout;
        public ProgressBar actionProgress;


        public ViewHolder(View v) {

            super(v);
            try {

                layoutView = v;
                // Fixed item width when a component width is set
                if (componentWidth > 0) {
                    // The width comes from the constructor's width argument, and the height
                    // matches the parent.
                    layoutView.setLayoutParams(new LinearLayout.LayoutParams((int) Utility.pxFromDp(componentWidth), ViewGroup.LayoutParams.MATCH_PARENT));
                }

                txtViewheading = (HtmlTextView) v.findViewById(R.id.itemheading);
                imgViewIcon = (BaseImageView) v.findViewById(R.id.category_imageView);
                itemSubHeading = (HtmlTextView) v.findViewById(R.id.itemSubHeading);
                special_price = (CurrencyTextView) v.findViewById(R.id.special_price);
                actual_price = (CurrencyTextView) v.findViewById(R.id.actual_price);
                discount = (HtmlTextView) v.findViewById(R.id.discount);
                actionTag = (TextView) v.findViewById(R.id.actionTag);
                actionTagLayout = (FrameLayout) v.findViewById(R.id.actionTagLayout);
                actionProgress = (ProgressBar) v.findViewById(R.id.actionProgress);
                // Every row shares the single categoryClick listener, which tells rows apart only
                // by the tag set in onBindViewHolder.
                layoutView.setOnClickListener(categoryClick);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }
}
