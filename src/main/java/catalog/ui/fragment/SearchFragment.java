/*
 * Shows product search results in a two-column staggered grid, loading them page by page through
 * ApiRequests with this fragment as the AppRequest callback. search() resets paging state, empties
 * the list and requests offset 0. onRequestCompleted parses the JSON with Gson, appends every
 * component's products to the shared products list and sets offset to the new list size.
 * notifyItems then either builds the adapter or announces only the appended range. ScrollListener
 * asks for the next page using the current item count as offset, and records that count in
 * previouscount so notifyItems knows where the new items start.
 */
package catalog.ui.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import catalog.adapter.Search_adapter;
import catalog.beans.EmptyLayoutData;
import catalog.beans.Product_array;
import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.beans.Screen_Component;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;
import catalog.widget.EmptyRecyclerView;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.callbacks.EndlessScrollListener2;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class SearchFragment extends CommonRetailFragment implements AppRequest {

    /**
     * Shared instance handed out by getInstance; onDestroy clears it only while it still points to
     * the dying fragment, so the next call builds a fresh one.
     */
    private static SearchFragment searchFragment;
    private EmptyRecyclerView searchRecyclerView;
    private LinearLayout progressLayout;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Item count before the latest load-more request; 0 marks a fresh search or first page, which
     * makes notifyItems refresh the whole list instead of inserting a range.
     */
    private int previouscount;
    /**
     * Set to products.size() after each successful response; the difference from previouscount is
     * the number of newly appended items.
     */
    private int offset;
    /**
     * Last parsed response; ScrollListener reads its pagination flag to decide whether another
     * page exists.
     */
    private ResponseBean responseBean;
    /**
     * Accumulates products across pages; the same list object is given to Search_adapter, so
     * adding or removing here changes what the adapter shows.
     */
    private ArrayList<Product_array> products;
    private static boolean IS_LOADING;
    private Search_adapter searchAdapter;
    public String searchText;
    private FrameLayout searchEmptyLayout;

    public static SearchFragment getInstance() {
        if (searchFragment == null)
            searchFragment = new SearchFragment();

        return searchFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_fragment, container, false);

        searchEmptyLayout = (FrameLayout) view.findViewById(R.id.searchEmptyLayout);
        previouscount = 0;

        // searchText keeps any earlier value when no "searchedtext" argument is present, so it may
        // still be null here.
        if (getArguments() != null && getArguments().getString("searchedtext") != null)
            searchText = getArguments().getString("searchedtext");
        screen_title = searchText;

        products = new ArrayList<Product_array>();

        offset = 0;
        progressLayout = (LinearLayout) view.findViewById(R.id.progress);
        searchRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.search_list);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        searchRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        // Scrolling near the end calls ScrollListener.onLoadMore, which drives paging.
        searchRecyclerView.setOnScrollListener(new ScrollListener());
        return view;
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam param) {
        if (progressLayout != null)
            progressLayout.setVisibility(View.VISIBLE);

    }

    public void search(String text) {
        searchText = null;
        searchText = text;
        previouscount = 0;
        offset = 0;

        // clearData runs while the old adapter still exists, because it notifies that adapter of
        // the removal; nulling the adapter afterwards makes notifyItems create a new one for the
        // results.
        clearData();
        searchAdapter = null;
        getSearchResults(searchText, 0);
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam param) {

        try {

            // Any exception from here down lands in the outer catch and is only printed; the
            // remaining steps, including hiding progressLayout, are then skipped.
            Log.d("response", task.getJsonResponse() + "");
            Gson gson = new Gson();
            responseBean = gson.fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);
            // Gson returns null for an empty body; the early return leaves the progress layout
            // visible.
            if (responseBean == null)
                return;

            ResponseDetail response = responseBean.getResponse();
            // Compared case-insensitively; any other result shows the server's errorMsg as a toast
            // and adds nothing.
            if (response.result.equalsIgnoreCase("success")) {

                ArrayList<Screen_Component> componentsList = responseBean.getScreen_data().getComp_array();
                // Products of every component are appended in order, so a load-more response lands
                // after the earlier pages.
                for (Screen_Component component : componentsList) {
                    products.addAll(component.getElements().getProducts_array());
                }

               // Only an empty accumulated list, meaning the first page returned nothing, triggers
               // the empty-view setup.
               if (products.size() == 0) {

                    // The empty view is inflated into searchEmptyLayout once and reused; later
                    // empty results only re-check it.
                    if (searchRecyclerView.getEmptyView() == null) {

                        View searchEmptyView = AppState.getInstance().mainActivity.getLayoutInflater().inflate(R.layout.common_empty_view, searchEmptyLayout);

                        EmptyLayoutData emptyData = new EmptyLayoutData(R.string.empty_search_icon, R.string.empty_search_title, R.string.empty_search_message, R.string.try_again);
                        searchEmptyView.setTag(emptyData);
                        // The display data and the query text travel as view tags, for whatever
                        // code later reads the empty view.
                        searchEmptyView.setTag(R.id.search_text, searchText);
                        searchRecyclerView.setEmptyView(searchEmptyView);

                    } else {
                        searchRecyclerView.checkIfEmpty();
                    }
                }
                // Example: previouscount 20 and 10 new products make offset 30, so notifyItems
                // inserts 10 items starting at position 20.
                offset = products.size();

                notifyItems();

                try {
                    // Guarded separately so an analytics failure cannot skip hiding the progress
                    // layout below.
                    sendStringToAnalytics(getString(R.string.SearchFragment));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Toast.makeText(AppState.getInstance().mainActivity, response.errorMsg, Toast.LENGTH_LONG).show();
            }

            try {
                if (progressLayout != null)
                    progressLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam param) {
        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
    }

    public void getSearchResults(String searchtext, int offset) {

        // When offline no request is sent and no progress shows; only a toast appears.
        if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {

            IS_LOADING = true;
            ApiRequests.getInstance().getSearchResults(getActivity(), this, Constants.RequestParam.GET_SEARCH_RESULTS, searchtext, String.valueOf(offset));
        } else {
            Toast.makeText(AppState.getInstance().mainActivity, R.string.no_internet_alert, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void updateScreenTitle(String screenTitle, FragmentManager.BackStackEntry backStackEntry) {
        super.updateScreenTitle(screenTitle, backStackEntry);
    }

    private void notifyItems() {

        try {

            // First results after creation or after search(): a new adapter is attached around the
            // shared products list.
            if (searchAdapter == null) {
                searchAdapter = new Search_adapter(getActivity(), products);
                searchRecyclerView.setAdapter(searchAdapter);
                searchAdapter.notifyDataSetChanged();
            } else {
                // previouscount 0 means the whole list was replaced, so everything is refreshed
                // and the grid scrolls back to the top if anything was found.
                if (previouscount == 0) {
                    try {
                        searchAdapter.notifyDataSetChanged();
                        if (products.size() > 0) {
                            searchRecyclerView.smoothScrollToPosition(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Load-more path: with previouscount 20 and offset 30, positions 20 to 29 are
                    // announced as inserted.
                    searchAdapter.notifyItemRangeInserted(previouscount, offset - previouscount);
                }
            }
            //this method make sure we are showing data and removing empty view when data loaded else we are setting empty view
            searchRecyclerView.checkIfEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // The title comes from screen_title, which holds the query text set in onCreateView or
        // refreshView.
        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, 0);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Comparing with this keeps an older instance's destruction from dropping a newer shared
        // instance.
        if (searchFragment == this)
            searchFragment = null;
        super.onDestroy();
    }

    @Override
    public void refreshView() {

        screen_title = searchText;
        // Re-runs the current query from scratch, which resets paging and clears the list first.
        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, R.drawable.menu);
        search(searchText);
    }

    /**
     * Endless-scroll hook that requests the next page of the current query.
     */
    public class ScrollListener extends EndlessScrollListener2 {

        @Override
        public void onLoadMore(int page, int totalItemsCount) {

            Log.e("ScrollListener", "onScrollListener getting called....");

            // Paging continues only while the response's pagination flag equals "cof", ignoring
            // case; any other value stops further requests.
            if (responseBean.getScreen_data().getPagination().equalsIgnoreCase("cof")) {
                // The item count doubles as the server offset and as the insertion start point for
                // notifyItems.
                previouscount = totalItemsCount;
                getSearchResults(searchText, totalItemsCount);
                Log.e("Load more ", "Load more page = " + page + " total items count is =" + totalItemsCount);
            }
        }
    }

    /**
     * Removes every product and tells the adapter about one removed range; nothing happens when
     * the list is already empty.
     */
    public void clearData() {
        int size = this.products.size();
        if (size > 0) {

            // size is captured before the loop, so it runs exactly the original number of times,
            // always removing the current first element.
            for (int i = 0; i < size; i++) {
                this.products.remove(0);
            }

            searchAdapter.notifyItemRangeRemoved(0, size);
        }
    }

}
