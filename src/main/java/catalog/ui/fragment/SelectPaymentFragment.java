/*
 * Lists the payment options allowed by the stored payment mode and, for the gateway option, builds
 * an encrypted payment request that opens in a WebViewFragment. onCreateView reads amount, order
 * id and address from the arguments, adds a non-selectable header and fills the list for mode 6
 * (three options), 1 (one) or 2 (two). SelectPaymentAdapter receives the list and the order data
 * and also handles item clicks. on_ccavanueCilck checks credentials and currency, then runs
 * PaymentTask: a blocking progress dialog, a background key fetch that encrypts amount and
 * currency into encVal, and finally the form parameters handed to WebViewFragment. encVal and
 * dialog are fields shared between the task's phases.
 */
package catalog.ui.fragment;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import catalog.adapter.SelectPaymentAdapter;
import catalog.beans.Address;
import catalog.beans.Currency;
import catalog.beans.PaymentOptionBean;
import catalog.ccavenue_utils.RSAUtility;
import catalog.ccavenue_utils.ServiceHandler;
import catalog.ccavenue_utils.ServiceUtility;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;

import com.eureka.my.jiet.R;
import com.dortevel.master.network.ApiUrls;
import com.google.gson.Gson;
import com.dortevel.master.global.AppState;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SelectPaymentFragment extends CommonRetailFragment {

    private ListView mListView;
    private String orderId;
    /**
     * Stays 0 when no arguments arrive; its float text is the amount that gets encrypted.
     */
    private float totalAmount = 0;
    private ProgressDialog dialog;
    /**
     * Encrypted amount and currency written by doInBackground and read by openGateway; null when
     * the key fetch fails.
     */
    String encVal;
    String html;
    /**
     * Source of both the billing and the delivery fields sent to the gateway.
     */
    private Address address = null;

    private TextView selectPaymentHeader;
    private SelectPaymentAdapter selectPaymentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceStae) {
        super.onCreate(savedInstanceStae);
        getArguments();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceStae) {
        View view = inflater.inflate(R.layout.select_payment, null);
        Bundle args = getArguments();
        setHasOptionsMenu(true);
        screen_title = "Select Payment";

        if (args != null) {

            // Bundle.getFloat returns 0 when the key is absent.
            totalAmount = args.getFloat("INTENT_TOTAL_AMOUNT");
            orderId = args.getString("INTENT_ORDER_ID");
            address = args.getParcelable("address");
        }

        mListView = (ListView) view.findViewById(R.id.paymentOptions);

        View headerView = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.select_payment_header, null);
        selectPaymentHeader = (TextView) headerView.findViewById(R.id.selectPaymentHeader);
        selectPaymentHeader.setTextColor(Utility.getThemeColor());
        selectPaymentHeader.setClickable(false);
        // Passing false makes the header non-selectable; it still takes list position 0, so click
        // positions the adapter receives count the header first.
        mListView.addHeaderView(headerView, null, false);
        mListView.setHeaderDividersEnabled(false);


        ArrayList<PaymentOptionBean> paymentOptionBeanArrayList = new ArrayList<PaymentOptionBean>();

        // Any mode other than 6, 1 or 2 leaves the option list empty.
        switch (AppState.getInstance().appPreferences.getPaymentMode()) {

            case 6:

                // Mode 6 adds cash on delivery, payment gateway and cc_avenue, in that order,
                // which fixes each option's list position.
                for (int i = 0; i < 3; i++) {

                    PaymentOptionBean optionBean = new PaymentOptionBean();

                    if (i == 0) {
                        optionBean.setTitle(AppState.getInstance().mainActivity.getResources().getString(R.string.cash_on_delivery_text));
                        optionBean.setIcomoonImage(AppState.getInstance().mainActivity.getResources().getString(R.string.cod_icon));

                    } else if (i == 1) {
                        optionBean.setTitle(AppState.getInstance().mainActivity.getResources().getString(R.string.payment_gateway_text));
                        optionBean.setIcomoonImage(AppState.getInstance().mainActivity.getResources().getString(R.string.pay_U_icon));

                    } else if (i == 2) {
                        optionBean.setTitle(AppState.getInstance().mainActivity.getResources().getString(R.string.cc_avenue));
                        optionBean.setIcomoonImage(AppState.getInstance().mainActivity.getResources().getString(R.string.cc_avenue_icon));
                    }
                    paymentOptionBeanArrayList.add(optionBean);

                }
                break;

            case 1:

                // A loop of one that adds only cash on delivery.
                for (int i = 0; i < 1; i++) {

                    PaymentOptionBean optionBean = new PaymentOptionBean();

                    if (i == 0) {
                        optionBean.setTitle(AppState.getInstance().mainActivity.getResources().getString(R.string.cash_on_delivery_text));
                        optionBean.setIcomoonImage(AppState.getInstance().mainActivity.getResources().getString(R.string.cod_icon));
                    }
                    paymentOptionBeanArrayList.add(optionBean);

                }

                break;

            case 2:

                // Mode 2 adds cash on delivery then cc_avenue, with no payment_gateway entry.
                for (int i = 0; i < 2; i++) {

                    PaymentOptionBean optionBean = new PaymentOptionBean();

                    if (i == 0){

                        optionBean.setTitle(AppState.getInstance().mainActivity.getResources().getString(R.string.cash_on_delivery_text));
                        optionBean.setIcomoonImage(AppState.getInstance().mainActivity.getResources().getString(R.string.cod_icon));

                    }else if(i == 1){

                        optionBean.setTitle(AppState.getInstance().mainActivity.getResources().getString(R.string.cc_avenue));
                        optionBean.setIcomoonImage(AppState.getInstance().mainActivity.getResources().getString(R.string.cc_avenue_icon));

                        }
                    paymentOptionBeanArrayList.add(optionBean);

                    }
                break;
        }
        // The adapter gets the fragment, amount, address and order id, and also serves as the
        // item-click listener below.
        selectPaymentAdapter = new SelectPaymentAdapter(this, paymentOptionBeanArrayList, totalAmount, address, orderId);
        mListView.setAdapter(selectPaymentAdapter);
        mListView.setOnItemClickListener(selectPaymentAdapter);

        sendStringToAnalytics(getString(R.string.SelectPaymentFragment));
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // A failure here, such as an unavailable activity, is only printed.
            AppState.getInstance().mainActivity.setActionBarTitle("Select Payment", 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateScreenTitle(String screenTitle, FragmentManager.BackStackEntry backStackEntry) {
        super.updateScreenTitle(screenTitle, backStackEntry);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops menu items added elsewhere before the profile menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_profile, menu);
    }

    public void on_ccavanueCilck() {

        String accessCode = AppState.getInstance().appPreferences.getCcavenueMerchantAccessCode();
        String merchantId = AppState.getInstance().appPreferences.getCcavenueMerchantId();
        SharedPreferences sharedPreferences = AppState.getInstance().appPreferences.getPreferences(AppState.getInstance().mainActivity);
        String json2 = sharedPreferences.getString("default_currency", null);
        Gson gson = new Gson();
        // The default currency is stored in preferences as JSON under "default_currency" and
        // parsed with Gson.
        Currency currency = gson.fromJson(json2, Currency.class);
        String currencyCode = currency.getCode();
        // String.valueOf on a float never gives an empty string (1500.0f gives "1500.0"), so the
        // second check below in practice depends on currencyCode.
        String amount = String.valueOf(totalAmount);

        // An empty access code or merchant id shows a not-configured toast, and no task runs.
        if (!accessCode.equalsIgnoreCase("") && !merchantId.equalsIgnoreCase("")) {
            if (!currencyCode.equals("") && !amount.equals("")) {
                PaymentTask fetchAndEncrypt = new PaymentTask();
                fetchAndEncrypt.execute();
            } else {
                Toast.makeText(AppState.getInstance().mainActivity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(AppState.getInstance().mainActivity, "Payment Gateway is not configured", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the key fetch and encryption off the main thread, bracketed by the progress dialog,
     * then opens the gateway page on the main thread.
     */
    private class PaymentTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            // Reset so a value from an earlier attempt is never reused if this key fetch fails.
            encVal = null;
            ServiceHandler rsaHandler = new ServiceHandler();

            List<Pair> postData = new ArrayList<Pair>();
            postData.add(new Pair<String, String>("access_code", AppState.getInstance().appPreferences.getCcavenueMerchantAccessCode()));
            postData.add(new Pair<String, String>("order_id", orderId));

            // 2 selects a POST request
            String rsaResponse = rsaHandler.makeServiceCall(ApiUrls.getBaseUrl() + "GetRSA.php", 2, postData);
            System.out.println(rsaResponse + "");
            // The response counts as a key only when non-empty after chkNull and free of "ERROR";
            // otherwise encVal stays null.
            if (!ServiceUtility.chkNull(rsaResponse).equals("") && ServiceUtility.chkNull(rsaResponse).toString().indexOf("ERROR") == -1) {

                StringBuffer vEncVal = new StringBuffer("");

                SharedPreferences sharedPreferences = AppState.getInstance().appPreferences.getPreferences(AppState.getInstance().mainActivity);
                String json2 = sharedPreferences.getString("default_currency", null);
                Gson gson = new Gson();
                Currency currency = gson.fromJson(json2, Currency.class);
                String currencyCode = currency.getCode();

                vEncVal.append(ServiceUtility.addToPostParams("amount", String.valueOf(totalAmount)));
                vEncVal.append(ServiceUtility.addToPostParams("currency", currencyCode));

                // Drops the last character left by the final addToPostParams append before
                // encryption.
                String vEncVals = vEncVal.substring(0, vEncVal.length()-1);
                // The fetched response text serves as the key for encrypting the amount and
                // currency pairs.
                encVal = RSAUtility.encrypt(vEncVals, rsaResponse);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // openGateway runs on the main thread here and calls super.onPostExecute itself.
            openGateway(aVoid);


        }

        protected void openGateway(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog was created in onPreExecute, so it exists by now.
            if (dialog.isShowing())
                dialog.dismiss();

            try {

                String vAccessCode = AppState.getInstance().appPreferences.getCcavenueMerchantAccessCode();
                String vMerchantId = AppState.getInstance().appPreferences.getCcavenueMerchantId();

                StringBuffer vPostParams = new StringBuffer();
                vPostParams.append(ServiceUtility.addToPostParams("access_code", vAccessCode));
                vPostParams.append(ServiceUtility.addToPostParams("merchant_id", vMerchantId));
                vPostParams.append(ServiceUtility.addToPostParams("order_id", orderId));

                vPostParams.append(ServiceUtility.addToPostParams("redirect_url", ApiUrls.getBaseUrl() + "ccavResponseHandler.php"));
                vPostParams.append(ServiceUtility.addToPostParams("cancel_url", ApiUrls.getBaseUrl() + "ccavResponseHandler.php"));
                // If the key fetch failed, encVal is null, encode throws, and the catch below
                // shows the error toast instead of navigating.
                vPostParams.append(ServiceUtility.addToPostParams("enc_val", URLEncoder.encode(encVal)));

                // Billing fields come from the address argument; the delivery block below repeats
                // the same values.
                vPostParams.append(ServiceUtility.addToPostParams("billing_name", address.getFirstname() ));
                vPostParams.append(ServiceUtility.addToPostParams("billing_address",  address.getAddress_1()+" "+address.getAddress_2()  ));
                vPostParams.append(ServiceUtility.addToPostParams("billing_city", address.getCity()));
                vPostParams.append(ServiceUtility.addToPostParams("billing_state", address.getState()));
                vPostParams.append(ServiceUtility.addToPostParams("billing_zip", address.getPostcode()  ));
                vPostParams.append(ServiceUtility.addToPostParams("billing_country",  address.getCountry()));
                vPostParams.append(ServiceUtility.addToPostParams("billing_tel", address.getMobile()));
                // The email comes from stored preferences, not from the address.
                vPostParams.append(ServiceUtility.addToPostParams("billing_email", AppState.getInstance().appPreferences.getUserEmail()));

                vPostParams.append(ServiceUtility.addToPostParams("delivery_name", address.getFirstname() ));
                vPostParams.append(ServiceUtility.addToPostParams("delivery_address", address.getAddress_1()+" "+address.getAddress_2() ));
                vPostParams.append(ServiceUtility.addToPostParams("delivery_city", address.getCity()));
                vPostParams.append(ServiceUtility.addToPostParams("delivery_state", address.getState()));
                vPostParams.append(ServiceUtility.addToPostParams("delivery_zip", address.getPostcode() ));
                vPostParams.append(ServiceUtility.addToPostParams("delivery_country", address.getCountry()  ));
                vPostParams.append(ServiceUtility.addToPostParams("delivery_tel", address.getMobile() ));

                // Same trim of the final appended character as in doInBackground.
                String vPostParam = vPostParams.substring(0,vPostParams.length()-1);

                WebViewFragment webViewFragment = new WebViewFragment();
                Bundle bundle=new Bundle();
                // WebViewFragment receives the assembled form body and the order id as arguments.
                bundle.putString("vPostParams", vPostParam  );
                bundle.putString("orderId", orderId);
                webViewFragment.setArguments(bundle);

                if (vPostParam != null && orderId != null)
                    AppState.getInstance().mainActivity.navigateToFragment(webViewFragment);



            }catch (Exception e){

                e.printStackTrace();
                // Any failure while building parameters or navigating ends here with a generic
                // toast.
                Toast.makeText(AppState.getInstance().mainActivity, "Something Went Wrong", Toast.LENGTH_SHORT).show();

            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built before doInBackground starts and made non-cancelable, so the user cannot
            // dismiss it while the key is fetched.
            dialog = new ProgressDialog(AppState.getInstance().mainActivity);
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
