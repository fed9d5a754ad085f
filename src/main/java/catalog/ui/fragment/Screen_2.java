/*
 * Shows a paged two-column grid for the category id passed as an argument, loading each page
 * through ApiRequests.catagoryListing with this fragment as the callback. Every successful
 * response appends the preference elements of each component to preferenceArrays, the list that
 * Screen2_Adapter displays. offset and previouscount mark the range to insert into that list.
 * ScrollListener asks for the next page while the response says pagination continues, and
 * fromScrollDown picks the footer spinner instead of the full-screen one. The loaded list is saved
 * in instance state and restored on recreation. In that case the first request is skipped.
 */
package catalog.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import catalog.adapter.EndlessScrollListener;
import catalog.adapter.Screen2_Adapter;
import catalog.beans.EmptyLayoutData;
import catalog.beans.Preference_array;
import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.beans.ScreenData;
import catalog.beans.Screen_Component;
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
import com.dortevel.master.global.MotherActivity;

import java.util.ArrayList;
import java.util.Set;

public class Screen_2 extends CommonRetailFragment implements AppRequest{

    StaggeredGridLayoutManager staggeredGridLayoutManager;
    private static final String KEY_CATEGORY_LIST = "KEY_CATEGORY_LIST";
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static Screen_2 instance;
    private TextView menu;
    private Screen2_Adapter screen2_list_mAdapter;
    private View view;
    /**
     * offset holds the list size after the last response. previouscount holds the size before the
     * latest load-more, where the newly inserted range starts.
     */
    private int offset, previouscount;
    private BaseImageView background;
    private String categoryId;
    private RelativeLayout progressBarFooter = null;
    /**
     * Set true by the first load-more and reset only in onCreateView, so every later callback uses
     * the footer spinner.
     */
    private boolean fromScrollDown = false;
    private ResponseBean responseBean;
    private LinearLayout linear;
    private FrameLayout categoryEmptyLayout;
    private EmptyRecyclerView categoryRecyclerView;
    private ArrayList<Preference_array> preferenceArrays;


    public static Screen_2 getInstance() {
        if (null == instance) {
            instance = new Screen_2();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With setRetainInstance the fragment object, and so preferenceArrays, survives
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        setHasOptionsMenu(Boolean.TRUE);
        if (null != args) {
            categoryId = args.getString("category_id");
        }
        // Paging state and the adapter are reset on each new view, so updateAdapters builds a
        // fresh adapter for the new RecyclerView.
        offset = 0;
        previouscount = 0;
        fromScrollDown = false;
        screen2_list_mAdapter = null;
        categoryRecyclerView = null;
        view = LayoutInflater.from(getActivity()).inflate(R.layout.screen_2, null);
        categoryEmptyLayout = (FrameLayout) view.findViewById(R.id.categoryEmptyLayout);
        progressBarFooter = (RelativeLayout) view.findViewById(R.id.progress_footer_layout);
        // show the ad once for this screen and remember it in the preferences
        if (!AppState.getInstance().appPreferences.getAdMobUnitId().isEmpty()) {
            // The ad is loaded only when an ad unit id is configured and the stored screen set
            // exists without "2". Then "2" is added to the shared pendingKeys, the whole set is
            // written back and the interstitial is loaded. A missing stored set means no ad and
            // nothing written.
            Set<String> listofScreens = Utility.getAppPreferences(AppState.getInstance().mainActivity).getStringSet("addShowScreen", null);

            if (listofScreens != null && !listofScreens.contains("2")) {
                AppState.getInstance().pendingKeys.add("2");
                Utility.getAppPreferences(AppState.getInstance().mainActivity)
                        .edit()
                        .putStringSet("addShowScreen",
                                AppState.getInstance().pendingKeys)
                        .apply();
                AppState.getInstance().mainActivity.loadInterstitialAd();
            }
        }
        ((MotherActivity) getActivity()).setActionBarTitle("", R.drawable.menu);
        try {
            // A restored list lets the fragment show its earlier items without a new request.
            if (savedInstanceState != null) {
                preferenceArrays = savedInstanceState.getParcelableArrayList(KEY_CATEGORY_LIST);
            } else {
                preferenceArrays = new ArrayList<Preference_array>();
            }
            setHasOptionsMenu(Boolean.TRUE);
            linear = (LinearLayout) view.findViewById(R.id.progress);
            background = (BaseImageView) view.findViewById(R.id.background);
            menu = (TextView) view.findViewById(R.id.menu_btn);
            menu.setTypeface(Utility.getFont());
            categoryRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.catagory_view);
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            categoryRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            categoryRecyclerView.setOnScrollListener(new ScrollListener());
            // A fetch starts only for a non-empty category id with no restored items. Otherwise
            // the adapter is built over the existing list, which may be empty.
            if (categoryId != null && !categoryId.isEmpty() && (preferenceArrays.size() == 0)) {
                getScreenData(categoryId, offset);
            } else {
                updateAdapters();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> request, Constants.RequestParam param) {
        // fromScrollDown chooses the spinner: the full-screen overlay for the first page, the
        // footer for later pages.
        if (!fromScrollDown) {
            if (linear != null)
                linear.setVisibility(View.VISIBLE);
        } else {
            if (progressBarFooter != null)
                progressBarFooter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> request, Constants.RequestParam param) {
        Log.d("response", "" + request.getJsonResponse());
        try {
            String jsonString = String.valueOf(request.getJsonResponse());
            Gson gson = new Gson();
            responseBean = gson.fromJson(jsonString, ResponseBean.class);
            if (responseBean != null) {
                ResponseDetail response = responseBean.getResponse();
                if (response.result.equalsIgnoreCase("success")) {

                    try {
                        ScreenData screenData = responseBean.screen_data;

                        if (screenData.getScreenProperties().getTitle() != null) {
                            sendStringToAnalytics(screenData.getScreenProperties().getTitle());
                            AppState.getInstance().mainActivity.setActionBarTitle(screenData.getScreenProperties().getTitle(), R.drawable.menu);
                            screen_title = Html.fromHtml(screenData.getScreenProperties().getTitle()).toString();
                            Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putString(categoryId, screenData.getScreenProperties().getTitle()).apply();
                        }

                        if (!fromScrollDown) {
                            if (linear != null)
                                linear.setVisibility(View.GONE);
                        } else {
                            if (progressBarFooter != null)
                                progressBarFooter.setVisibility(View.GONE);
                        }

                        // Elements are appended and never cleared, so each page follows the
                        // earlier ones in the same list the adapter holds.
                        for (Screen_Component screenComponent : responseBean.getScreen_data().getComp_array()) {
                            preferenceArrays.addAll(screenComponent.getElements().getPreference_array());
                        }

                        // handling empty category layout
                        LayoutInflater inflater = AppState.getInstance().mainActivity.getLayoutInflater();
                        // When inflate gets a root view, it attaches the layout and returns that
                        // root, so the empty-state data tag and setEmptyView apply to
                        // categoryEmptyLayout itself.
                        View emptyCategoryLayout = inflater.inflate(R.layout.common_empty_view, categoryEmptyLayout);
                        EmptyLayoutData categoryLayoutData = new EmptyLayoutData(R.string.empty_product_icon, R.string.empty_product_title, R.string.empty_product_messgge, R.string.continue_shoping_text);
                        emptyCategoryLayout.setTag(categoryLayoutData);
                        categoryRecyclerView.setEmptyView(emptyCategoryLayout);

                        // The adapter is created only on the first page; later pages reach the
                        // grid through notifyItemRangeInserted below.
                        updateAdapters();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (linear != null)
                            linear.setVisibility(View.GONE);
                        if (progressBarFooter != null)
                            progressBarFooter.setVisibility(View.GONE);
                    }
                    // A worked case: a first page of 20 gives previouscount 0 and offset 20, so it
                    // inserts 20 items at 0. A load-more at 20 items that returns 20 more sets
                    // offset to 40 and inserts 20 at position 20.
                    offset = preferenceArrays.size();
                    screen2_list_mAdapter.notifyItemRangeInserted(previouscount, offset - previouscount);
                    // The title is read back from preferences for this category id, falling back
                    // to "Categories" when none is stored.
                    AppState.getInstance().mainActivity.setActionBarTitle(Utility.getAppPreferences(AppState.getInstance().mainActivity).getString(categoryId, "Categories"), R.drawable.menu);

                } else {
                    // On a non-success result the server's message is shown and only the spinner
                    // chosen by fromScrollDown is hidden.
                    Utility.displayToastMessage(response.errorMsg);
                    if (!fromScrollDown) {
                        if (linear != null)
                            linear.setVisibility(View.GONE);
                    } else {
                        if (progressBarFooter != null)
                            progressBarFooter.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> request, Constants.RequestParam param) {
        // A failure hides the full-screen spinner and the footer spinner.
        if (linear != null)
            linear.setVisibility(View.GONE);
        if (progressBarFooter != null)
            progressBarFooter.setVisibility(View.GONE);
    }

    public void updateView() {
        ((MotherActivity) getActivity()).setActionBarTitle("", R.drawable.menu);
    }

    /**
     * Callers pass the category id here, and the offset is sent as a decimal string. When offline
     * only a toast appears, no request is made and no callback runs.
     */
    public void getScreenData(String productId, int offsetValue) {
        if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
            ApiRequests.getInstance().catagoryListing(getActivity(), Screen_2.this, productId , String.valueOf(offsetValue));
        } else {
            Utility.displayToastMessage(R.string.no_internet_alert);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            AppState.getInstance().mainActivity.toolbar.setTitle(screen_title);
            AppState.getInstance().mainActivity.setDrawerEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ScrollListener extends EndlessScrollListener {

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            Log.e("ScrollListener", "onScrollListener getting called....");
            // More items are requested only while the pagination field equals "cof", ignoring
            // case; any other value stops paging. The current item count becomes both
            // previouscount and the request offset.
            if (responseBean.getScreen_data().getPagination().equalsIgnoreCase("cof")) {
                previouscount = totalItemsCount;
                fromScrollDown = true;
                getScreenData(categoryId, totalItemsCount);
                Log.e("Load more ", "Load more page = " + page + " total items count is =" + totalItemsCount);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        //Save the loaded category list
        savedInstanceState.putParcelableArrayList(KEY_CATEGORY_LIST, preferenceArrays);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Only categoryId is updated, on the UI thread; no request is started here.
     */
    public void setUIArguments(final Bundle args) {
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (null != args) {
                            categoryId = args.getString("category_id");
                        }
                    }
                }
        );
    }

    /**
     * The adapter is created only once per view. The scroll listener is attached again, and
     * checkIfEmpty runs at once so an empty list shows the empty view.
     */
    public void updateAdapters() {
        if (null == screen2_list_mAdapter) {
            screen2_list_mAdapter = new Screen2_Adapter(getActivity(), preferenceArrays);
            categoryRecyclerView.setAdapter(screen2_list_mAdapter);
            categoryRecyclerView.setOnScrollListener(new ScrollListener());
            categoryRecyclerView.checkIfEmpty();
        }
    }
}
