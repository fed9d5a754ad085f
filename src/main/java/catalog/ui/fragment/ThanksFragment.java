/*
 * Shows the outcome of a payment and, when the payment succeeded, confirms the order with the
 * server before showing the order number. onCreateView reads the order and transaction details
 * from the fragment arguments. It then either starts the confirm request through updateView or
 * fills the shared empty-state layout with a failure message. The request reports back through the
 * AppRequest callbacks: onRequestStarted shows the progress panel, onRequestCompleted fills in the
 * order status and number and resets the stored cart count, and onRequestFailed hides the panel.
 * The label on the single button decides where onClick goes, so the texts set here and the text
 * compared in onClick must stay in step.
 */
package catalog.ui.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.beans.ResponseBean;
import catalog.beans.ScreenData;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.global.AppState;

public class ThanksFragment extends CommonRetailFragment implements View.OnClickListener,AppRequest {

    private View view;
    private Activity mActivity;

    private LinearLayout progress;

    private  TextView emptyIcon,emptyText,emptyMessage;
    private Button emptyButton;

    /**
     * Filled from the arguments in onCreateView and passed unchanged to the confirm-order request;
     * all of them stay null when no arguments are given.
     */
    private String orderId, paymentGateway, payment_type;
    private String tranactionId, transaction_status_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = AppState.getInstance().mainActivity;
        screen_title = "Thank you for shopping";
        AppState.getInstance().mainActivity.setActionBarTitle("Thank you for shopping",0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The common empty-state layout is reused, with its icon, title, message and button
        // showing the payment result.
        view = inflater.inflate(R.layout.common_empty_view, null);
        setHasOptionsMenu(true);

        progress =  (LinearLayout) view.findViewById(R.id.progress);

        emptyIcon = (TextView) view.findViewById(R.id.emptyIcon);
        emptyText = (TextView) view.findViewById(R.id.emptyText);
        emptyMessage = (TextView) view.findViewById(R.id.emptyMessage);
        emptyButton = (Button) view.findViewById(R.id.emptyButton);
        emptyButton.setOnClickListener(this);
        // Hidden until a result is known; it is shown either in the failure branch below or after
        // a successful confirm response.
        emptyButton.setVisibility(View.GONE);

        emptyIcon.setTypeface(Utility.getFont());
        emptyIcon.setTextColor(Utility.getThemeColor());
        emptyText.setTextColor(Utility.getThemeColor());
        emptyMessage.setTextColor(getResources().getColor(R.color.light_grey));
        Utility.setBackground(emptyButton);

            //set order details
            if (getArguments() != null) {
                orderId = getArguments().getString("orderId");
                paymentGateway = getArguments().getString("paymentGateway");
                payment_type = getArguments().getString("payment_type");
                tranactionId = getArguments().getString("transactionId");
                transaction_status_text = getArguments().getString("transaction_status");
            }

            // With no status argument, nothing is filled in and no request is sent, so the screen
            // keeps the layout's default content.
            if(transaction_status_text!=null && !transaction_status_text.isEmpty()) {
                Log.e("###transaction_status= ", transaction_status_text);

                // Only this exact text, ignoring case, counts as success. The declined, cancelled
                // and unknown texts set by WebViewFragment all fall to the failure branch.
                if(transaction_status_text.equalsIgnoreCase("Transaction Successful!")){
                    //Confirm the order with the server
                    updateView();
                    sendStringToAnalytics(getString(R.string.ThanksFragment));
                }else{
                    emptyIcon.setText(R.string.empty_search_icon);
                    emptyText.setText("Transaction failed");
                    emptyMessage.setText("Your transaction could not be processed");
                    // onClick compares against this label to send the user back to the cart
                    // instead of the launch screen.
                    emptyButton.setText("Try again");
                    emptyButton.setVisibility(View.VISIBLE);
                }
            }
        return view;
    }

    private void updateView() {
        try {
            // With no connection only a toast appears; no request starts, so the progress panel
            // stays hidden and the screen gets no result text.
            if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
                // The response comes back through this fragment's AppRequest callbacks, tagged as
                // the confirm-order call.
                ApiRequests.getInstance().confirmOrder(getActivity(), this, Constants.RequestParam.CONFIRM_ORDER,  orderId, payment_type, paymentGateway, tranactionId, transaction_status_text);
            } else { Toast.makeText(getActivity(), R.string.no_internet_alert, Toast.LENGTH_SHORT).show();}
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.emptyButton) {
            Button emptyButton = (Button)v;
            // A failed transaction sets 'Try again', which opens a new cart screen; any other
            // label, such as 'Continue shopping' after a confirmed order, goes to the launch
            // screen.
            if(emptyButton.getText().toString().equalsIgnoreCase("Try again")){
                //edit order
                AppState.getInstance().mainActivity.navigateToFragment(new CartFragment());
            }else{
                //Go home page
                AppState.getInstance().mainActivity.navigateToFragment(RetailLaunchScreen.getInstance());
            }
        }
    }

    @Override
    public void onResume() {
        AppState.getInstance().mainActivity.setActionBarTitle("Thank you for shopping",0);
        super.onResume();
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam requestParam) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
        if (task != null) {
            if (task.getJsonResponse() != null) {
                // The raw JSON is turned into a string and mapped onto ResponseBean by Gson.
                ResponseBean responseBean = new Gson().fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);
                if (responseBean != null) {
                    // Only a 'success' result updates the screen; any other result shows the
                    // server's error text as a toast and leaves the screen as it was.
                    if (responseBean.getResponse().result.equalsIgnoreCase("success")) {
                        try {
                            ScreenData screenData = responseBean.screen_data;
                            if (screenData != null) {
                                    emptyIcon.setText(R.string.empty_order_icon);
                                    emptyText.setText(screenData.getOrder_status());
                                    // For example, an order id of 1234 reads 'Your order number is
                                    // 1234'.
                                    emptyMessage.setText("Your order number is " + screenData.getOrder_id());
                                    emptyButton.setText("Continue shopping");
                                    emptyButton.setVisibility(View.VISIBLE);
                                //update preference
                                SharedPreferences appPreferences = Utility.getAppPreferences(AppState.getInstance().mainActivity);
                                SharedPreferences.Editor preferenceEditor = appPreferences.edit();
                                // Stores a cart count of 0 once the order is confirmed; apply()
                                // writes the change in the background.
                                preferenceEditor.putInt("CART_COUNT", 0).apply();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(getActivity(), "" + responseBean.getResponse().errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Runs for every non-null task, whether or not the response was usable.
            if (progress != null) {progress.setVisibility(View.GONE);}
        }
    }


    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam requestParam) {
        // Only hides the progress panel; no message is shown and the result texts stay empty.
        if (progress != null) {progress.setVisibility(View.GONE);}
    }

    @Override
    public void updateScreenTitle(String screenTitle, FragmentManager.BackStackEntry entry) {
        super.updateScreenTitle(screenTitle, entry);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items added before this point so that only this screen's own menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_profile, menu);
    }
}
