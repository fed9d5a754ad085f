/*
 * Lists the user's orders. Building the view fires an orders request with this fragment as
 * listener, and the three callbacks show and hide a progress view. A completed request attaches
 * the empty-order view to the recycler. Only a successful MY_ORDER response stores a returned auth
 * token, logs an analytics event and builds a list adapter over the orders. The instance is
 * retained, so its fields survive activity recreation.
 */
package catalog.ui.fragment;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import catalog.adapter.ListRecyclerAdapter;
import catalog.beans.EmptyLayoutData;
import catalog.beans.Order;
import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;
import catalog.widget.EmptyRecyclerView;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.global.AppState;

import java.util.List;

public class OrderFragment extends CommonRetailFragment implements AppRequest {

    EmptyRecyclerView orderRecyclerView;
    LinearLayoutManager mLayoutManager;
    private LinearLayout progressDialog;
    ListRecyclerAdapter recyclerAdapter;
    List<Order> ordersList;
    Context mContext;

    private FrameLayout orderEmptyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity context is used both for the request and for the list adapter.
        mContext = getActivity();
        // Retaining the instance keeps ordersList and the other fields across configuration
        // changes; onActivityCreated sets the same flag again.
        this.setRetainInstance(true);
        AppState.getInstance().mainActivity.setActionBarTitle("My Orders", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_orders_layout, container, false);
        screen_title = "My Orders";
        orderRecyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.listView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        orderRecyclerView.setLayoutManager(mLayoutManager);
        progressDialog = (LinearLayout) rootView.findViewById(R.id.progress);
        orderEmptyLayout = (FrameLayout) rootView.findViewById(R.id.orderEmptyLayout);
        // The request is made each time the view is built, so coming back to this screen fetches
        // the orders again.
        makeApiCallForOrders();
        return rootView;
    }


    @Override
    public <T> void onRequestStarted(BaseTask<T> request, Constants.RequestParam mRequestParam) {
        if (progressDialog != null)
            progressDialog.setVisibility(View.VISIBLE);
    }


    @Override
    public <T> void onRequestCompleted(BaseTask<T> request, Constants.RequestParam mRequestParam) {
        if (progressDialog != null)
            progressDialog.setVisibility(View.GONE);
        // With a non-null root, inflate attaches the layout to orderEmptyLayout and returns that
        // container, so the tag and the empty view both refer to orderEmptyLayout itself.
        View view = AppState.getInstance().mainActivity.getLayoutInflater().inflate(R.layout.common_empty_view, orderEmptyLayout);
        // The tag carries four string resource ids for the empty state: icon, title, message and
        // the continue-shopping button text.
        view.setTag(new EmptyLayoutData(R.string.empty_order_icon, R.string.empty_order_title, R.string.empty_order_message,R.string.continue_shoping_text));
        orderRecyclerView.setEmptyView(view);
        Gson gson = new Gson();
        // A null response is turned into an empty string before Gson parses it.
        String result = request.getJsonResponse() == null ? "" : request.getJsonResponse().toString();
        ResponseBean responseBean = gson.fromJson(result, ResponseBean.class);
        ResponseDetail responseDetail = responseBean.getResponse();
        // Any other request type, or a result other than "success" (case-insensitive), leaves the
        // list as it was.
        if (mRequestParam == Constants.RequestParam.MY_ORDER && responseDetail.result.equalsIgnoreCase("success") ) {
            // The stored token is replaced only when the response carries a non-empty one.
            if(responseDetail.auth_token != null && !responseDetail.auth_token.isEmpty())
                AppState.getInstance().appPreferences.setAuthToken(responseDetail.auth_token);
            sendStringToAnalytics(getString(R.string.OrderFragment));
            ordersList = responseBean.getScreen_data().getOrders();
            createOrdersList();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> request, Constants.RequestParam mRequestParam) {
        // A failure only hides the progress view; no empty view is attached and no list is built.
        if (progressDialog != null)
            progressDialog.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setRetainInstance(true);
    }


    private void makeApiCallForOrders() {
        ApiRequests.getInstance().getOrdersList(mContext, this, Constants.RequestParam.MY_ORDER);
    }

    private void createOrdersList() {
        recyclerAdapter = new ListRecyclerAdapter(mContext, ordersList, orderRecyclerView);
        orderRecyclerView.setAdapter(recyclerAdapter);
        // The adapter is given the recycler itself. The recycler's empty check runs only after the
        // new adapter is in place.
        orderRecyclerView.checkIfEmpty();
    }

    @Override
    public void onResume() {
        // The title is set before the superclass resume runs.
        AppState.getInstance().mainActivity.setActionBarTitle("My Orders", 0);
        super.onResume();
    }

    @Override
    public void updateScreenTitle(String screenTitle, FragmentManager.BackStackEntry entry) {
        super.updateScreenTitle(screenTitle, entry);
    }

    @Override
    public void refreshView() {
        super.refreshView();
    }

}
