/*
 * Runs the checkout screen: it shows a delivery address row, an optional delivery date/time row
 * and an order summary row, then places the order and opens the payment screen. onCreateView reads
 * the cart, totals and taxes from the arguments. refreshView either fetches the address or, after
 * a profile detour, places the order straight away. onRequestCompleted handles both responses and
 * rebuilds the rows each time. The OnTimeChosen callbacks store the chosen date and time, which
 * onClick checks before ordering, and a CHECKOUT_TO_PROFILE preference links onClick's profile
 * detour to refreshView.
 */
package catalog.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.adapter.CartDetailsNewAdapter;
import catalog.beans.Address;
import catalog.beans.CartDetailsItemType;
import catalog.beans.Cart_Bean;
import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.beans.TimeDelivery;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.listener.OnTimeChosen;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;
import catalog.widget.EmptyRecyclerView;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.bean.PreferedTime;
import com.dortevel.master.fragment.screen.EditProfileFragment;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class CartDetailFragment extends CommonRetailFragment implements
        View.OnClickListener, AppRequest,OnTimeChosen {

    private View view;

    private  RelativeLayout mainLayout;

    private Bundle mBundle = null;
    private  TextView totalAmmount;

    private Button proceedToPayment;

    private  String orderId;

    /**
     * Tax amounts from the arguments, passed unchanged with taxName and taxPercentage to the
     * adapter on every rebuild.
     */
    private  float allTaxValue [];

    private  float promoDiscount = 0;

    private  float totalAmount = 0;

    private  String[] taxPercentage,taxName;

    /**
     * Set only by a successful FETCH_ADDRESS response; while it is null, onClick refuses to place
     * the order.
     */
    private Address address;

    /**
     * Read again from the retail data in both onClick and onRequestCompleted, so it always follows
     * the current settings rather than a stale copy.
     */
    private PreferedTime preferedTime;

    private EmptyRecyclerView timeRecyclerView = null;

    private CartDetailsNewAdapter cartDetailsNewAdapter = null;

    private ArrayList<Cart_Bean> cartProductList = null;

    /**
     * Copy of the cart list that becomes the order summary row; it is filled once in onCreateView.
     */
    private ArrayList<Cart_Bean> cartProductListUpdated = new ArrayList<Cart_Bean>();

    /**
     * Adapter rows, rebuilt on each completed request in a fixed order: address, then optional
     * time slots, then summary.
     */
    private ArrayList<CartDetailsItemType> preferenceArrays = null;

    private ArrayList<String> timeList = null;

    private FrameLayout timeEmptylayout;

    private TextView addNewAddressMessage;

    private View headerView;

    private ListView itemList;

    /**
     * Both stay empty until the OnTimeChosen callbacks fire; empty or the prompt text counts as
     * not chosen.
     */
    private String delivery_date = "", delivery_time = "";


    private LinearLayout progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.confirm_cart_details, container, false);
        timeRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.timeRecyclerView);
        preferenceArrays = new ArrayList<>();
        timeEmptylayout = (FrameLayout)view.findViewById(R.id.timeEmptylayout);
        timeList = new ArrayList<>();

        screen_title = "Checkout";
        setHasOptionsMenu(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        timeRecyclerView.setLayoutManager(linearLayoutManager);

        progressDialog = (LinearLayout) view.findViewById(R.id.progress);

        mBundle = getArguments();

        if (mBundle != null) {

            // Bundle.getFloat yields 0 for a missing key, so absent totals or discounts read as
            // zero.
            totalAmount = mBundle.getFloat("INTENT_TOTAL_AMOUNT");
            cartProductList = mBundle.getParcelableArrayList("INTENT_CART_LIST");
            allTaxValue = mBundle.getFloatArray("INTENT_TAX_AMOUNT");
            taxName = mBundle.getStringArray("INTENT_TAX_NAME");
            taxPercentage = mBundle.getStringArray("INTENT_TAX_PERC");
            promoDiscount = mBundle.getFloat("INTENT_PROMO_DISCOUNT");
        }


        // The arguments must carry INTENT_CART_LIST, because addAll needs a non-null list.
        cartProductListUpdated.addAll(cartProductList);




        proceedToPayment = (Button)view.findViewById(R.id.proceedToPayment);
        proceedToPayment.setOnClickListener(this);

        Utility.setBackground(proceedToPayment);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editTag:


                break;
            case R.id.proceedToPayment:
                // The address is known only after the fetch started by refreshView has completed.
                if (address != null) {

                    boolean canPlaceOrder = false;
                    SharedPreferences appPreferences = Utility.getAppPreferences(AppState.getInstance().mainActivity);
                    // Serialising and parsing back through Gson turns the stored settings into a
                    // PreferedTime; missing settings become the JSON literal null and parse to
                    // null.
                    String json = new Gson().toJson(AppState.getInstance().appPreferences.getRetailData().getPreferedTime());
                    Gson gson = new Gson();
                    preferedTime = gson.fromJson(json, PreferedTime.class);
                    // For example, with select_date 1 and select_time 0, a chosen date alone is
                    // enough; with both set to 1, a date and a time are both required.
                    if (preferedTime != null && preferedTime.getSelect_date() == 1) {
                        if (delivery_date.equalsIgnoreCase("") || delivery_date.equalsIgnoreCase("Select delivery date")) {
                            Utility.displayToastMessage("Please select delivery date");
                        } else if (preferedTime.getSelect_time() == 1 && (delivery_time.equalsIgnoreCase("") || delivery_time.equalsIgnoreCase("Select delivery time"))) {
                            Utility.displayToastMessage("Please select delivery time");
                        } else {
                            canPlaceOrder = true;
                        }
                    } else if (preferedTime != null && preferedTime.getSelect_time() == 1) {
                        // Reached only when date selection is off, because the date branch above
                        // takes precedence; with both flags set, that branch checks the time too. The
                        // prompt text counts as no choice.
                        if (delivery_time.equalsIgnoreCase("") || delivery_time.equalsIgnoreCase("Select delivery time")) {
                            Utility.displayToastMessage("Please select delivery time");
                        } else {
                            canPlaceOrder = true;
                        }
                    } else {
                        // No settings, or both flags off, means no date or time is required.
                        canPlaceOrder = true;
                    }
                    if (canPlaceOrder) {
                        String phone = AppState.getInstance().appPreferences.getUserPhone();

                        // A missing or placeholder number sends the user to complete the profile first
                        if (phone.equalsIgnoreCase("") || phone.equalsIgnoreCase("12345678")) {
                            // The flag tells refreshView to place the order once the profile holds
                            // a real phone number.
                            Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putBoolean("CHECKOUT_TO_PROFILE", true).apply();
                            EditProfileFragment editProfileFragment = new EditProfileFragment();
                            editProfileFragment.flag = 2;
                            AppState.getInstance().mainActivity.navigateToFragment(editProfileFragment);
                        } else {

                            // The response arrives in onRequestCompleted with PLACE_ORDER, which
                            // moves on to payment.
                            ApiRequests.getInstance().placeOrder(
                                    AppState.getInstance().mainActivity, this,
                                    Constants.RequestParam.PLACE_ORDER, delivery_date, delivery_time, "", null);
                        }
                    }
                } else {
                    Utility.displayToastMessage("Please add delivery address");
                }
                break;

        }

    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> caller, Constants.RequestParam requestCode) {
        // Shows the progress overlay for either request; onRequestCompleted and onRequestFailed
        // hide it again.
        if (progressDialog != null)
            progressDialog.setVisibility(View.VISIBLE);

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> caller, Constants.RequestParam requestCode) {

        // The raw JSON response is parsed into a ResponseBean whatever the request was.
        ResponseBean response = new Gson().fromJson(
                String.valueOf(caller.getJsonResponse()),
                ResponseBean.class);

        // Clearing first keeps rows from piling up when several requests complete one after
        // another.
        if (preferenceArrays != null) {
            preferenceArrays.clear();
        } else {
            preferenceArrays = new ArrayList<>();
        }


        if (response != null) {
            ResponseDetail mResponseDetail = response.getResponse();
            if (mResponseDetail.result.equalsIgnoreCase("success")) {
                if (requestCode == Constants.RequestParam.FETCH_ADDRESS) {
                    if (response.getScreen_data() != null) {
                        try {
                            // The payment button is shown only once an address response carries
                            // screen data.
                            proceedToPayment.setVisibility(View.VISIBLE);

                            address = response.getScreen_data()
                                    .getAddress();
                            Gson gson = new Gson();
                            String json = gson.toJson(address);
                            // The fetched address is also stored as JSON in the app preferences.
                            AppState.getInstance().appPreferences
                                    .setUserAddress(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (requestCode == Constants.RequestParam.PLACE_ORDER) {
                    mBundle = null;
                    orderId = response.getScreen_data().getOrder_id();
                    Bundle bundle = new Bundle();
                    // The payment screen gets the cart total, the new order id and the delivery
                    // address.
                    bundle.putFloat("INTENT_TOTAL_AMOUNT", totalAmount);
                    bundle.putString("INTENT_ORDER_ID", orderId);
                    bundle.putParcelable("address", address);
                    SelectPaymentFragment selectPaymentFragment = new SelectPaymentFragment();
                    selectPaymentFragment.setArguments(bundle);
                    AppState.getInstance().mainActivity.navigateToFragment(selectPaymentFragment);
                }
            } else {
                // A non-success result shows the server's error message; the rows below are still
                // rebuilt.
                Toast.makeText(AppState.getInstance().mainActivity,
                        mResponseDetail.errorMsg, Toast.LENGTH_LONG)
                        .show();
            }
        }

        // The address row is always added, even when address is still null or the request failed.
        CartDetailsItemType type = new CartDetailsItemType();
        type.setAddress(address);
        type.setItem_type(Constants.CartDetailViewType.TYPE_ADDRESS.getViewType());
        preferenceArrays.add(type);

        try {
            SharedPreferences appPreferences = Utility.getAppPreferences(AppState.getInstance().mainActivity);
            String json = new Gson().toJson(AppState.getInstance().appPreferences.getRetailData().getPreferedTime());
            Gson gson = new Gson();
            preferedTime = gson.fromJson(json, PreferedTime.class);
            // With no delivery-slot settings, Gson returns null, and the dereference
            // throws into the catch, so the time-slot row is left out.
            if (preferedTime.getSelect_date() == 1 || preferedTime.getSelect_time() == 1) {
                CartDetailsItemType typePreferedDate = new CartDetailsItemType();
                typePreferedDate.setItem_type(Constants.CartDetailViewType.TYPE_PREFERED_TIME_SLOTS.getViewType());
                preferenceArrays.add(typePreferedDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The summary row always comes last and carries the updated cart list.
        CartDetailsItemType typeDetails = new CartDetailsItemType();
        typeDetails.setItem_type(Constants.CartDetailViewType.TYPE_ORDERSUMMARY.getViewType());
        typeDetails.setCart_been(cartProductListUpdated);
        preferenceArrays.add(typeDetails);

        // The adapter is created on the first completion; notifyItem then pushes the rebuilt rows
        // and totals on every completion.
        updateAdapters();
        cartDetailsNewAdapter.notifyItem(preferenceArrays, totalAmount, taxName, taxPercentage, allTaxValue, promoDiscount);

        sendStringToAnalytics(AppState.getInstance().mainActivity.getString(R.string.CartDetailFragment));

        if(progressDialog != null)
            progressDialog.setVisibility(View.GONE);

    }

    /**
     * Creates the adapter and attaches it only once; later calls do nothing, so row updates go
     * through notifyItem.
     */
    private void updateAdapters() {
        if (cartDetailsNewAdapter == null) {
            cartDetailsNewAdapter = new CartDetailsNewAdapter(getActivity(), this, preferenceArrays, totalAmount, taxName, taxPercentage, allTaxValue, promoDiscount);
            timeRecyclerView.setAdapter(cartDetailsNewAdapter);
            timeRecyclerView.checkIfEmpty();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> caller, Constants.RequestParam requestCode) {
        // Hides the overlay only; the rows and address stay as they were.
        if(progressDialog != null)
            progressDialog.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {

        // Sets the action bar title each time the fragment resumes, before the superclass runs.
        AppState.getInstance().mainActivity.setActionBarTitle("Checkout", 0);
        super.onResume();
    }

    @Override
    public void refreshView() {

        String phone = AppState.getInstance().appPreferences.getUserPhone();

        // For example, a user with phone "12345678" taps proceed, sets the flag and edits the
        // profile; on return with a real number, the order is placed with the stored date and
        // time. If the number is still empty or the placeholder, the address is fetched instead
        // and the flag stays set.
        if(Utility.getAppPreferences(AppState.getInstance().mainActivity).getBoolean("CHECKOUT_TO_PROFILE",false) && !phone.equalsIgnoreCase("") && !phone.equalsIgnoreCase("12345678")){
            if (Utility.isNetworkConnectionAvailable(AppState
                    .getInstance().mainActivity)) {

                // The flag is cleared before the request, so a later refresh fetches the address
                // rather than ordering twice.
                Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putBoolean("CHECKOUT_TO_PROFILE", false).apply();
                ApiRequests.getInstance().placeOrder(
                        AppState.getInstance().mainActivity, this,
                        Constants.RequestParam.PLACE_ORDER, delivery_date, delivery_time, "", null);
            } else {
                Utility.displayToastMessage(R.string.no_internet_alert);
            }
        }
        else {
            // Without the detour flag, the address is fetched, and its response builds the rows.
            if (Utility.isNetworkConnectionAvailable(AppState
                    .getInstance().mainActivity))
                ApiRequests.getInstance().fetchAddress(
                        AppState.getInstance().mainActivity, this,
                        Constants.RequestParam.FETCH_ADDRESS);
            else {
                Utility.displayToastMessage(R.string.no_internet_alert);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clearing first drops menu items left by other fragments before the profile menu is
        // inflated.
        menu.clear();
        menuInflater.inflate(R.menu.menu_profile, menu);

    }

    @Override
    public void onTimeSelected(TimeDelivery timeDelivery) {
        // Stored for onClick's check and sent with placeOrder from onClick or refreshView.
        delivery_time = timeDelivery.getTime();
    }

    @Override
    public void onDateSelected(String date) {
        // The date string is kept as given and sent to placeOrder unchanged.
        delivery_date = date;
    }
}
