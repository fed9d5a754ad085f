/*
 * Shows one product. The view starts with an adapter over an empty element set, and a product-info
 * request keyed by the category_id argument fills it. A footer with the prices and an action
 * button then appears. The button's label picks the action: add to cart, contact the seller, or
 * open the cart. Add to cart checks the size and colour choices held in AdapterItemSelection,
 * builds a cart entry, and either sends it or, with no user logged in, opens login and sets an
 * ISFROMLOGINFRAGMENT preference that refreshView later uses to resend that entry.
 */
package catalog.ui.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.adapter.ProductDetailScreenAdapter;
import catalog.beans.AdapterItemSelection;
import catalog.beans.Cart_Bean;
import catalog.beans.ProductDetailElements;
import catalog.beans.ResponseBean;
import catalog.beans.ScreenData;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;
import catalog.widget.CurrencyTextView;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.fragment.screen.ContactUs;
import com.dortevel.master.fragment.screen.Login_Fragment;
import com.dortevel.master.global.AppState;

public class ProductDetailScreenWithRecyclerView extends CommonRetailFragment implements AppRequest {
    /**
     * Passed to the adapter with the elements. It is replaced by a six-entry default in
     * onCreateView and then by the server's screen_seq after a successful load.
     */
    private Integer[] screen_seq = {4, 5, 6, 7, 8};
    private RecyclerView recyclerView;
    private LinearLayout progress;
    /**
     * Static flags, reset to false on each view creation and read by the add-to-cart handler to
     * decide whether a size or colour choice is required.
     */
    public static boolean sizePresent, colorPresent;
    private View view;
    private ProductDetailElements elements;
    private LinearLayout footerLayout;
    private CurrencyTextView price, actualprice;
    private TextView addToCart;
    private String productId, productName = "";
    private ProductDetailScreenAdapter productDetailScreenAdapter;

    private String productActualPrice, productPrice;
    private static ProductDetailScreenWithRecyclerView instance;
    /**
     * The string form of the response detail from the last successful product load, handed to the
     * login screen with the pending cart entry.
     */
    private String productInfoScreenData;
    private Cart_Bean cart_bean;
    private TextView cartIcon;

    private View background;

    public static ProductDetailScreenWithRecyclerView getInstance() {
        if (instance == null) {
            instance = new ProductDetailScreenWithRecyclerView();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.product_detail_recycler_view, container, false);
        // Without arguments, productId stays null, so makeApiCall shows the no-internet toast
        // instead of sending a request.
        Bundle bundle = this.getArguments();
        if (null != bundle) {
            productId = bundle.getString("category_id");
            productName = bundle.getString("PRODUCT_NAME");
            if (productName != null)
                screen_title = Html.fromHtml(productName).toString();
            else
                screen_title = "";
        }
        // Resetting the flags and clearing the static selections stops a size or colour picked on
        // an earlier product from passing this product's checks.
        colorPresent = false;
        sizePresent = false;
        AdapterItemSelection.setSize(null);
        AdapterItemSelection.setColor(null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        background = view.findViewById(R.id.background);
        recyclerView.setNestedScrollingEnabled(false);
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        elements = new ProductDetailElements();
        screen_seq = new Integer[]{3, 4, 5, 6, 7, 8};
        productDetailScreenAdapter = new ProductDetailScreenAdapter(elements, screen_seq);
        recyclerView.setAdapter(productDetailScreenAdapter);
        progress = (LinearLayout) view.findViewById(R.id.progress);
        // Both views start hidden. The request callbacks later show the progress view and then the
        // list.
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        if (productName != null)
            screen_title = Html.fromHtml(productName).toString();
        else
            screen_title = "";
        footerLayout = (LinearLayout) view.findViewById(R.id.footerLayout);
        footerLayout.setVisibility(View.GONE);

        actualprice = (CurrencyTextView) view.findViewById(R.id.actualprice);
        price = (CurrencyTextView) view.findViewById(R.id.price);
        addToCart = (TextView) view.findViewById(R.id.addToCart);
        Utility.setBackground(addToCart);
        cartIcon = (TextView) view.findViewById(R.id.cartIcon);
        cartIcon.setTypeface(Utility.getFont());
        // The cart icon uses a darkened toolbar colour; parseColor throws IllegalArgumentException
        // if the stored colour string is malformed.
        cartIcon.setBackgroundColor(Utility.darkenColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor())));
        // Retail type 2 makes the button add to cart; any other value turns it into contact
        // seller, with matching icons.
        if(AppState.getInstance().appPreferences.getRetailAppType() == 2 ) {
            addToCart.setText(R.string.add_to_cart);
            cartIcon.setText(R.string.cart_nav_icon);
        }else {
            addToCart.setText(R.string.contact_seller);
            cartIcon.setText(R.string.contact_seller_icon);
        }
        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The action is chosen by comparing the current label with the string
                    // resources, ignoring case. A label matching neither string opens the cart.
                    if (addToCart.getText().toString().equalsIgnoreCase(getString(R.string.add_to_cart))) {

                        // A null or empty choice fails only when the matching flag is true; the
                        // toast is shown and nothing is added.
                        if (sizePresent && (AdapterItemSelection.getSize() == null || AdapterItemSelection.getSize().isEmpty())) {
                            Utility.displayToastMessage(R.string.choose_size);
                            return;
                        }
                        if (colorPresent && (AdapterItemSelection.getColor() == null || AdapterItemSelection.getColor().isEmpty())) {
                            Utility.displayToastMessage(R.string.choose_color);
                            return;
                        }
                        // Uses the first product image, or an empty image url when the list is
                        // empty, and a quantity of 1.
                        cart_bean = new Cart_Bean(productActualPrice, AdapterItemSelection.getColor(),
                                elements.getImages().isEmpty() ? "" : elements.getImages().get(0).getImageurl(), elements.getItemid(),
                                AdapterItemSelection.getMaterial(), productPrice, 1, AdapterItemSelection.getSize(), "Title");
                        // Thousands separators are removed from the actual price, e.g. "1,299.00"
                        // becomes "1299.00".
                        String actualPrice = cart_bean.getActualPrice().toString().replaceAll(",", "");
                        cart_bean.setActualPrice(actualPrice);
                        // Not logged in: open the login screen and retry the add-to-cart afterwards
                        if (AppState.getInstance().appPreferences.getUserId().equalsIgnoreCase("")) {
                            Utility.displayToastMessage(R.string.login_msg);
                            Login_Fragment login_fragment = Login_Fragment.getInstance();
                            Login_Fragment.getInstance().flag = 2;
                            login_fragment.logoutFromFacebook();
                            Bundle bundle = new Bundle();
                            bundle.putInt("FROM_FRAGMENT", 1);
                            bundle.putParcelable("cartBean", cart_bean);
                            bundle.putString("PRODUCT_INFO_SCREEN_DATA",productInfoScreenData);
                            // refreshView reads this preference when the screen shows again and
                            // retries the add-to-cart.
                            Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putBoolean("ISFROMLOGINFRAGMENT", true).apply();
                            login_fragment.setArguments(bundle);
                            AppState.getInstance().mainActivity.navigateToFragment(login_fragment);
                            return;
                        }
                        if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
                            // The reply arrives in onRequestCompleted tagged ADD_TO_CART.
                            ApiRequests.getInstance().sendAddToCartRequest(AppState.getInstance().mainActivity, ProductDetailScreenWithRecyclerView.this, Constants.RequestParam.ADD_TO_CART, cart_bean);
                        } else {
                            Utility.displayToastMessage(R.string.no_internet_alert);
                        }
                    } else if (addToCart.getText().toString().equalsIgnoreCase(getString(R.string.contact_seller))) {
                        ContactUs contactUs = new ContactUs();
                        Bundle bundle = new Bundle();
                        bundle.putString("PRODUCT_NAME", elements.getProd_title());
                        bundle.putString("PRODUCT_ID", elements.getItemid());
                        contactUs.setArguments(bundle);
                        contactUs.title = "Contact Us";
                        AppState.getInstance().mainActivity.navigateToFragment(contactUs);
                    } else {
                        AppState.getInstance().mainActivity.navigateToFragment(new CartFragment());
                    }
                } catch (Exception e) {
                    // Any exception in the click handler is printed, and the click does nothing
                    // more.
                    e.printStackTrace();
                }
            }
        });
        makeApiCall();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> request, Constants.RequestParam mRequestParam) {
        if (progress != null)
            progress.setVisibility(View.VISIBLE);
        // Only the product-details request hides the list; an add-to-cart request keeps it visible
        // under the progress view.
        if (recyclerView != null)
            if (mRequestParam == Constants.RequestParam.PRODUCT_DETAILS)
                recyclerView.setVisibility(View.INVISIBLE);
    }


    @Override
    public <T> void onRequestCompleted(BaseTask<T> request, Constants.RequestParam mRequestParam) {
        if (progress != null)
            progress.setVisibility(View.GONE);
        if (recyclerView != null)
            if (mRequestParam == Constants.RequestParam.PRODUCT_DETAILS)
                recyclerView.setVisibility(View.VISIBLE);
        if (mRequestParam == Constants.RequestParam.ADD_TO_CART) {
            // The add-to-cart response is passed as a string to addToCart, which checks its status
            // text.
            String result = request.getJsonResponse().toString() == null ? "" : request.getJsonResponse().toString();
            addToCart(result);
        } else if (mRequestParam == Constants.RequestParam.PRODUCT_DETAILS) {
            try {
                Gson gson = new Gson();
                String result = request.getJsonResponse().toString();
                ResponseBean responseBean = gson.fromJson(result, ResponseBean.class);
                if (responseBean != null) {
                    // A result other than "success" leaves the previous elements, title and footer
                    // unchanged.
                    if (responseBean.getResponse().result.equalsIgnoreCase("success")) {
                        elements = null;
                        elements = responseBean.getScreen_data().elements;
                        // Saved so a later login handoff can pass it along with the cart entry.
                        productInfoScreenData = responseBean.getResponse().toString();
                        // The server's section order replaces the local default before the adapter
                        // is updated.
                        screen_seq = responseBean.getScreen_data().screen_seq;
                        screen_title = Html.fromHtml(elements.getProd_title()).toString();
                        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, 0);
                        if (productDetailScreenAdapter != null)
                            productDetailScreenAdapter.notifyDataItems(elements, screen_seq);
                        // The footer appears only after a successful product load.
                        populateFooterView();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void populateFooterView() {
        footerLayout.setVisibility(View.VISIBLE);
        // Both prices are kept in fields because the add-to-cart handler builds the cart entry
        // from them.
        productPrice = elements.getPrice();
        productActualPrice = elements.getActualprice();
        actualprice.setText(productActualPrice);
        price.setText(productPrice);
        actualprice.setTextColor(Utility.hexToColor("#545454"));
        price.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        // A missing or zero price (e.g. "0" or "0.00"), or a zero actual price, shows only the
        // actual price, enlarged and in the toolbar colour. Otherwise both show and the actual
        // price is struck through.
        if (productPrice == null || productPrice.isEmpty() || productPrice.equalsIgnoreCase("0") ||
                productPrice.equalsIgnoreCase("0.00") || productActualPrice.equalsIgnoreCase("0") || productActualPrice.equalsIgnoreCase("0.00")) {
            actualprice.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
            actualprice.setTextSize(18);
            actualprice.setPadding(0, 10, 0, 20);
            price.setVisibility(View.GONE);
        } else
            actualprice.setPaintFlags(actualprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> request, Constants.RequestParam mRequestParam) {
        // On failure the progress view is hidden and, for a product-details request, the list is
        // shown again even though no new data arrived.
        if (progress != null)
            progress.setVisibility(View.GONE);
        if (recyclerView != null)
            if (mRequestParam == Constants.RequestParam.PRODUCT_DETAILS)
                recyclerView.setVisibility(View.VISIBLE);
    }

    private void addToCart(String jsonResponse) {
        if (jsonResponse != null) {
            ResponseBean responseBean = new Gson().fromJson(jsonResponse, ResponseBean.class);
            ScreenData screenData = responseBean.screen_data;
            if (screenData != null) {
                // Success is recognised only by this exact status text, ignoring case. The count
                // goes up by one per success, e.g. CART_COUNT 3 becomes 4, and DO_ANIMATION is set
                // to true.
                if (screenData.getStatus().equalsIgnoreCase("Cart updated successfully.")) {
                    Utility.displayToastMessage(R.string.added_to_cart);
                    Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putBoolean("DO_ANIMATION",true).apply();
                    int cartCount =  Utility.getAppPreferences(AppState.getInstance().mainActivity).getInt("CART_COUNT",0);
                    Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("CART_COUNT",cartCount+1).apply();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Reapplies the product title on every resume, before the superclass resume runs.
        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, 0);
        super.onResume();
    }

    private void makeApiCall() {
        // A missing product id gives the same no-internet toast as a lost connection.
        if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity) && productId != null && !productId.isEmpty()) {
            // elements is cleared before the request; the success callback assigns the new
            // elements.
            elements = null;
            ApiRequests.getInstance().productInfo_screen(AppState.getInstance().mainActivity, this, productId);
        } else {
            Utility.displayToastMessage(R.string.no_internet_alert);
        }
    }

    @Override
    public void refreshView() {
        try{
            // Running fromHtml again on a title that has no markup leaves the text unchanged.
            screen_title = Html.fromHtml(screen_title).toString();
            if(AppState.getInstance().appPreferences.getRetailAppType() == 2) {
                addToCart.setText(R.string.add_to_cart);
                cartIcon.setText(R.string.cart_nav_icon);
            }else {
                addToCart.setText(R.string.contact_seller);
                cartIcon.setText(R.string.contact_seller_icon);
            }
            // The flag is cleared before reloading, so one added review causes one product reload.
            if (AppState.getInstance().appPreferences.isReviewAdded()) {
                AppState.getInstance().appPreferences.setReviewAdded(false);
                makeApiCall();
            }
            // Returning from the login screen: retry the pending add-to-cart
            if (Utility.getAppPreferences(AppState.getInstance().mainActivity).getBoolean("ISFROMLOGINFRAGMENT", false)) {
                // The flag is cleared first, so the retry happens once. It resends the cart entry
                // built before login, and only if a user id is now stored.
                Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putBoolean("ISFROMLOGINFRAGMENT", false).apply();
                boolean isNetwork = Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity);
                if (isNetwork){
                    if(! (AppState.getInstance().appPreferences.getUserId().equalsIgnoreCase("")))
                        ApiRequests.getInstance().sendAddToCartRequest(AppState.getInstance().mainActivity, ProductDetailScreenWithRecyclerView.this, Constants.RequestParam.ADD_TO_CART, cart_bean);
                }
                else
                    Utility.displayToastMessage(R.string.no_internet_alert);

            }
        }catch(Exception e){

        }
    }

}
