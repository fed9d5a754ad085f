/*
 * Shows the shopping cart and sends the user on to checkout. onCreateView wires the two buttons
 * and the list, then calls updateView. updateView either asks the server for the cart or, when the
 * stored CART_COUNT is zero, pops this screen. The server reply comes back through the AppRequest
 * callbacks. onRequestCompleted rebuilds cart_beans, clamps quantities, sums cartTotal and appends
 * two placeholder rows before passing everything to CartAdapter. The proceed handler then reads
 * the adapter's list and totals, which assumes those two rows sit at the end. The CART_COUNT
 * preference links the two sides: each load rewrites it, and updateView and refreshView decide
 * from it whether to fetch or to leave.
 */
package catalog.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import catalog.adapter.CartAdapter;
import catalog.beans.CartTotalAmountWithTaxes;
import catalog.beans.Cart_Bean;
import catalog.beans.EmptyLayoutData;
import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.beans.ScreenData;
import catalog.beans.Taxes;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.CommonRetailFragment;
import catalog.widget.EmptyRecyclerView;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

import org.json.JSONObject;

public class CartFragment extends CommonRetailFragment implements AppRequest {

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private LinearLayoutManager linearLayoutManager;

    private String mParam1;
    private String mParam2;
    private EmptyRecyclerView cartRecyclerView;
    private CartAdapter cart_mAdapter;
    private ArrayList<Cart_Bean> cart_beans;
    /**
     * Holds the most recently parsed server reply; each call to onRequestCompleted replaces it.
     */
    private ResponseBean responseBean;
    JSONObject jsonObject;
    private BaseImageView background;
    private int totalAmount = 0;
    /**
     * Running sum of unit price times quantity from the last cart load. It is still 0 when the
     * adapter is built and is recomputed from zero on every load.
     */
    private float cartTotal = 0;
    private LinearLayout progress;
    private FrameLayout cartEmptyLayout;
    private Button proceed, continue_shopping;
    /**
     * Fallback price for the item being processed, after Utility.removeCommas. It is reset to null
     * for each item, so no value carries over from the previous one.
     */
    private String actualpriceString;
    private LinearLayout buttonLayout;
    private View view;
    /**
     * Parcelable passed under the "cartBean" argument key; it is set back to null once an
     * ADD_TO_CART reply reports success.
     */
    private Cart_Bean cartBean = null;
    private boolean disableAnim = false;
    public CartFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cart, container, false);
        buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
        cartEmptyLayout = (FrameLayout) view.findViewById(R.id.cart_layout);
        // A failure while reading the parcelable is caught, so the rest of the view is still
        // built.
        try {
            if (getArguments() != null) {
                cartBean = getArguments().getParcelable("cartBean");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            disableAnim = false;
            // Sets the inherited screen_title field.
            screen_title = "My Cart";
            progress = (LinearLayout) view.findViewById(R.id.progress);

            background = (BaseImageView) view.findViewById(R.id.background);
            proceed = (Button) view.findViewById(R.id.proceed);

            proceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
                            // The last two list entries are the promo code and cart summary rows
                            boolean isAllInstock = true;
                            // The bound of size() - 2 leaves out the promo and summary rows. For
                            // example, 3 products plus 2 rows gives size 5, so indices 0 to 2 are
                            // checked. Quantity 0 marks an item out of stock, because
                            // onRequestCompleted forces the quantity to 0 when max_quantity is 0.
                            // If the list is empty the bound is negative, the loop never runs, and
                            // isAllInstock stays true.
                            for (int i = 0; i < cart_mAdapter.cartItemList.size() - 2; i++) {
                                if (cart_mAdapter.cartItemList.get(i).getQuantity() == 0) {
                                    isAllInstock = false;
                                    break;
                                }
                            }
                            if (isAllInstock) {
                                // Uses the adapter's cartTotal and couponCodeAmount instead of
                                // this fragment's field, so a coupon applied through the adapter
                                // is part of the total sent on.
                                CartTotalAmountWithTaxes cartTotalAmountWithTaxes = Utility.getTotalAmountBasisOfTaxes(cart_mAdapter.cartTotal, cart_mAdapter.couponCodeAmount);
                                Bundle bundle = new Bundle();
                                bundle.putFloat("INTENT_TOTAL_AMOUNT", cartTotalAmountWithTaxes.getTotalAmount());
                                bundle.putFloatArray("INTENT_TAX_AMOUNT", cartTotalAmountWithTaxes.getAllTax());
                                bundle.putStringArray("INTENT_TAX_PERC", cartTotalAmountWithTaxes.getTaxPercentage());
                                bundle.putStringArray("INTENT_TAX_NAME", cartTotalAmountWithTaxes.getTaxName());
                                bundle.putFloat("INTENT_PROMO_DISCOUNT", cartTotalAmountWithTaxes.getCouponCodeAmount());
                                bundle.putString("INTENT_CART_ID", cart_mAdapter.cartId);
                                // The list handed to CartDetailFragment still contains the two
                                // trailing placeholder rows.
                                bundle.putParcelableArrayList("INTENT_CART_LIST", cart_mAdapter.cartItemList);
                                CartDetailFragment fragment = new CartDetailFragment();
                                fragment.setArguments(bundle);
                                AppState.getInstance().mainActivity.navigateToFragment(fragment);
                            } else {
                                Utility.displayToastMessage("Some products are out of stock, please remove them to proceed  !");
                            }
                        } else {
                            Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getString(R.string.no_internet_alert), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            continue_shopping = (Button) view.findViewById(R.id.continueButton);
            Utility.setBackground(proceed);

            // Builds an outlined style for the continue button: white fill, a 2-pixel stroke in
            // the theme colour, and text in the same colour.
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.white));
            shape.setStroke(2, Utility.getThemeColor());
            continue_shopping.setBackgroundDrawable(shape);
            continue_shopping.setTextColor(Utility.getThemeColor());

            continue_shopping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue shopping behaves like the Back key and returns to the screen below.
                    AppState.getInstance().mainActivity.onBackPressed();
                }
            });

            cartRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.cartItem);

            // After every layout pass this manager makes buttonLayout visible. The only exception
            // is when nothing is laid out (first visible position is NO_POSITION), in which case
            // it returns and leaves the visibility unchanged. The same pass can therefore undo the
            // GONE that onRequestCompleted sets for an empty cart once rows appear.
            linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    super.onLayoutChildren(recycler, state);
                    int firstVisibleItemPosition = findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition != 0) {
                        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                    }
                    int lastVisibleItemPosition = findLastVisibleItemPosition();
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            };

            // Remove the change animation while the quantity of a cart item changes
            RecyclerView.ItemAnimator animator = cartRecyclerView.getItemAnimator();
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            cartRecyclerView.setNestedScrollingEnabled(true);
            cartRecyclerView.setHasFixedSize(true);
            // Sets the change duration to zero as well, so quantity updates redraw the row without
            // any fade.
            cartRecyclerView.getItemAnimator().setChangeDuration(0);
            cartRecyclerView.setLayoutManager(linearLayoutManager);
            cart_beans = new ArrayList<>();
            // The adapter gets the same cart_beans instance that onRequestCompleted later clears
            // and refills.
            cart_mAdapter = new CartAdapter(getActivity(), cart_beans, CartFragment.this, cartTotal);
            cartRecyclerView.setAdapter(cart_mAdapter);
            // Starts the first load; the reply arrives later through onRequestCompleted.
            updateView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Only a positive CART_COUNT triggers getCartData, with this fragment as the listener. A
     * missing preference counts as 0.
     */
    public void updateView() {
        if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
            if (Utility.getAppPreferences(AppState.getInstance().mainActivity).getInt("CART_COUNT", 0) > 0) {
                ApiRequests.getInstance().getCartData(getActivity(), this);
            } else {
                // When the local cart is empty, the screen is closed instead of being fetched;
                // popping by name makes a second call (from refreshView) leave the screen below.
                AppState.getInstance().mainActivity.getFragmentManager().popBackStack(CartFragment.class.getSimpleName(), android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else {
            // When offline, nothing is requested and the list keeps whatever it showed before.
            Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getString(R.string.no_internet_alert), Toast.LENGTH_LONG).show();
        }
    }

    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam apiId) {
        // progress is null until onCreateView has run, so a callback arriving earlier skips the
        // spinner.
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam apiId) {
        try {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }

            Gson gson = new Gson();

            // The task's JSON is turned into a string and parsed by Gson. If parsing yields null,
            // nothing else happens, and the spinner has already been hidden.
            responseBean = gson.fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);

            if (responseBean != null) {
                ResponseDetail responseDetail = responseBean.getResponse();
                // The result string is compared without regard to case. Any other value shows the
                // server's errorMsg instead.
                if (responseDetail.result.equalsIgnoreCase("success")) {

                    if (apiId == Constants.RequestParam.ADD_TO_CART) {
                        ScreenData info = responseBean.screen_data;
                        // The cart is reloaded only when the status text matches exactly (ignoring
                        // case). The reload comes back through this method and takes the cart-data
                        // branch.
                        if (info != null && info.getStatus().equalsIgnoreCase("Cart updated successfully.")) {
                            cartBean = null;
                            Utility.displayToastMessage(R.string.added_to_cart);
                            ApiRequests.getInstance().getCartData(getActivity(), this);
                        }
                    } else {
                        try {
                            ScreenData screen_data = responseBean.screen_data;
                            // The tax list is stored as JSON in preferences under the key "json";
                            // a failure there does not stop the cart from loading.
                            ArrayList<Taxes> taxes = screen_data.getTaxes();
                            if (taxes != null) {
                                try {
                                    Gson gson1 = new Gson();
                                    String json = gson1.toJson(taxes);
                                    Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putString("json", json).apply();
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                            }
                            sendStringToAnalytics(getString(R.string.CartFragment));
                            // The list is cleared in place, because the adapter holds this same
                            // instance.
                            cart_beans.clear();

                            cartTotal = 00;
                            for (Cart_Bean cart_bean : responseBean.getScreen_data().getCart()) {
                                if (cart_bean != null) {
                                    try {
                                        ArrayList<Integer> quantityArray = new ArrayList<>();
                                        // Builds the quantity choices 1 to max_quantity: "3" gives
                                        // [1, 2, 3] and "0" gives an empty list. A non-numeric max
                                        // throws here, before the add, so that item is left out of
                                        // the cart.
                                        for (int i = 1; i <= Integer.valueOf(cart_bean.getMax_quantity()); i++) {
                                            quantityArray.add(i);
                                        }
                                        cart_bean.setQuantityArray(quantityArray);
                                        cart_beans.add(cart_bean);

                                        String priceText = null;
                                        if (cart_bean.getPrice() != null) {
                                            priceText = Utility.removeCommas(cart_bean.getPrice());
                                        }

                                        actualpriceString = null;
                                        if (cart_bean.getActualPrice() != null) {
                                            actualpriceString = Utility.removeCommas(cart_bean.getActualPrice());
                                        }
                                        // Clamps the quantity to the stock limit. For example,
                                        // quantity 5 with max 2 becomes 2, and with max 0 it
                                        // becomes 0, which the proceed handler reads as out of
                                        // stock.
                                        if (cart_bean.getQuantity() > Integer.valueOf(cart_bean.getMax_quantity())) {
                                            if (Integer.valueOf(cart_bean.getMax_quantity()) == 0) {
                                                cart_bean.setQuantity(0);
                                            } else {
                                                cart_bean.setQuantity(Integer.valueOf(cart_bean.getMax_quantity()));
                                            }
                                        }

                                        // Uses the item's price unless it is null, empty or "0";
                                        // otherwise it uses the actual price. For example, price
                                        // 12.5 with quantity 2 adds 25. If the fallback is also
                                        // null, parseFloat throws, the error is caught, and the
                                        // item stays in the list without adding to the total.
                                        if (!(priceText == null || priceText.isEmpty()) && !priceText.equalsIgnoreCase("0")) {
                                            cartTotal = cartTotal + ((Float.parseFloat(priceText)) * cart_bean.getQuantity());
                                        } else {
                                            cartTotal = cartTotal + ((Float.parseFloat(actualpriceString)) * cart_bean.getQuantity());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if (!(cart_beans == null)) {
                                // CART_COUNT is synced to the number of real items before the two
                                // placeholder rows are appended. The rows carry only a title, and
                                // the proceed loop relies on them being last.
                                if (cart_beans.size() > 0) {

                                    int cartCount = Utility.getAppPreferences(AppState.getInstance().mainActivity).getInt("CART_COUNT", 0);
                                    if (!(cart_beans.size() == cartCount)) {
                                        Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("CART_COUNT", cart_beans.size()).apply();
                                    }

                                    Cart_Bean promoCodeRow = new Cart_Bean();
                                    promoCodeRow.setTitle("Promo Code");
                                    cart_beans.add(promoCodeRow);

                                    Cart_Bean cartData = new Cart_Bean();
                                    cartData.setTitle("Cart summery");
                                    cart_beans.add(cartData);
                                } else {
                                    // An empty cart stores a CART_COUNT of 0, so the next
                                    // updateView or refreshView pops the screen. The empty view is
                                    // inflated only once. Because inflate is given a root, it
                                    // attaches the layout and returns cartEmptyLayout itself,
                                    // which then receives the EmptyLayoutData tag.
                                    View emptyView = cartRecyclerView.getEmptyView();
                                    Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("CART_COUNT", cart_beans.size()).apply();
                                    if (emptyView == null) {
                                        View emptyCartView = AppState.getInstance().mainActivity.getLayoutInflater().
                                                inflate(R.layout.common_empty_view, cartEmptyLayout);
                                        emptyCartView.setTag(new EmptyLayoutData(R.string.cart_nav_icon, R.string.empty_cart_title, R.string.empty_cart_message, R.string.continue_shoping_text));
                                        cartRecyclerView.setEmptyView(emptyCartView);
                                        Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("CART_COUNT", cart_beans.size()).apply();
                                    }
                                    buttonLayout.setVisibility(View.GONE);
                                }
                            }
                            // The cart id travels with the list and total into the adapter, where
                            // the proceed handler later reads it back as cartId.
                            String cartID = screen_data.getCart_id();
                            if (cart_mAdapter != null) {
                                cart_mAdapter.notifyDataSet(cart_beans, cartTotal, cartID);
                                cartRecyclerView.checkIfEmpty();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(AppState.getInstance().mainActivity, responseDetail.errorMsg, Toast.LENGTH_LONG).show();
                    // Hides the spinner again; it was already hidden at the start of this method.
                    progress.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam apiId) {
        // Every failure shows the no-internet message, whatever its actual cause.
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getString(R.string.no_internet_alert), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        // The action bar title is set again on every resume, since other screens may have changed
        // it.
        AppState.getInstance().mainActivity.setActionBarTitle("My Cart", 0);
        super.onResume();
    }

    @Override
    public void refreshView() {
        // Re-runs updateView, which fetches again or, if the cart count has dropped to zero, pops
        // this screen.
        Log.e("####", "cart refresh");
        updateView();
    }
}
