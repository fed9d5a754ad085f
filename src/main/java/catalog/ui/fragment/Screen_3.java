/*
 * Shows a two-column staggered grid of products for the category id or tag id given in the
 * arguments, loaded page by page through the product listing request. onCreateView wires the views
 * and asks for the first page. The request callbacks parse each reply with Gson, append its
 * products to one shared list, update the count text, title and filter data, and tell the adapter
 * which range was inserted. Scrolling to the end asks for the next page from offset, while the
 * sort dialog and refreshView reset paging and start over. Every request carries the sort type and
 * a filter string built from the saved filter selections, and the fromScrollDown flag set before
 * each request decides which spinner is shown and hidden.
 */
package catalog.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import catalog.adapter.EndlessScrollListener;
import catalog.adapter.Screen3_Adapter;
import catalog.adapter.SortSearchItemAdapter;
import catalog.beans.EmptyLayoutData;
import catalog.beans.FilterSelectionItem;
import catalog.beans.Product_array;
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
import com.google.gson.reflect.TypeToken;
import com.dortevel.master.global.AppState;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_3 extends CommonRetailFragment implements View.OnClickListener, AppRequest {

    private static final String PRODUCT_LIST = "PRODUCT_LIST";
    /**
     * Lazily created shared instance returned by getInstance; creating a new Screen_3 directly
     * bypasses it.
     */
    private static Screen_3 instance;
    /**
     * Compared in onCreateView against the incoming argument before being overwritten, so a change
     * of category can clear the saved filter selections; also used as the preferences key for the
     * screen title.
     */
    String categoryId = null;
    /**
     * Start index sent with the next page request; after each successful reply it equals
     * products.size(), and it is reset to 0 whenever the list is reloaded from the start.
     */
    int offset;
    LinearLayout sortLayout;
    LinearLayout filterLayout;
    private EmptyRecyclerView productRecyclerView;
    private LinearLayout progressBar;
    private BaseImageView background;
    private ArrayList<Product_array> products;
    private Screen3_Adapter screen3_Adapter;
    private RelativeLayout progressBarFooter = null;
    private FrameLayout productEmptyLayout;
    private View view;
    private TextView menu;
    private TextView cart;
    private TextView heart;
    private TextView filterIcomoon;
    private TextView sortIcomoon;
    private ResponseBean responseBean;
    private int positionModified = -1;
    /**
     * True while a request was started by scrolling, so the callbacks toggle progressBarFooter
     * instead of the full-screen progressBar.
     */
    private boolean fromScrollDown = false;
    private String tagId = null;
    private TextView result_count;

    /**
     * Size of the list before the pending page arrives; onRequestCompleted uses it as the start of
     * the inserted range, so 20 old items plus a 20-item page gives the range (20, 20).
     */
    private int previouscount;

    /**
     * JSON text of the last successful reply's filterItems array, handed to FilterScreen as the
     * "filterJson" argument.
     */
    private String filterJsonObject = null;

    private ArrayList<FilterSelectionItem> filterSelectionItems = null;

    private int sortType = 1;  // 1 for popularity default
    private LinearLayout top_bar_search_filter_sort;

    /**
     * Returns the same Screen_3 on every call, creating it only when none exists yet.
     */
    public static Screen_3 getInstance() {

        if (instance == null) {
            instance = new Screen_3();
        }

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppState.getInstance().mainActivity.setActionBarTitle("", R.drawable.menu);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps fields such as products, categoryId and sortType when the
        // activity is recreated, although onCreateView still resets the paging fields.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle state) {

        try {

            Bundle args = getArguments();

            // The saved filter selections are cleared on the first view creation (categoryId still
            // null) and when the new category_id argument differs ignoring case; they are kept
            // when the same category is shown again.
            if (categoryId == null) {

                AppState.getInstance().appPreferences.setProductFilterList("");
            } else if ((categoryId != null && !categoryId.equalsIgnoreCase(args.getString("category_id")))) {

                AppState.getInstance().appPreferences.setProductFilterList("");
            }

            categoryId = args.getString("category_id");
            tagId = args.getString("tag_id");
            // Paging state and view references start fresh for every new view, because the adapter
            // and recycler from an older view cannot be reused with this one.
            offset = 0;
            previouscount = 0;
            screen3_Adapter = null;
            productRecyclerView = null;
            view = inflater.inflate(R.layout.product_list_screen, container,
                    false);
            progressBarFooter = (RelativeLayout) view.findViewById(R.id.progress_footer_layout);
            productEmptyLayout = (FrameLayout) view.findViewById(R.id.productEmptyLayout);

            top_bar_search_filter_sort = (LinearLayout) view.findViewById(R.id.top_bar_search_filter_sort);

            view.setBackgroundColor(Color.parseColor("#EEEEEE"));

            result_count = (TextView) view.findViewById(R.id.result_count_text);

            filterIcomoon = (TextView) view.findViewById(R.id.filter_icon);
            filterIcomoon.setTypeface(Utility.getFont());

            sortIcomoon = (TextView) view.findViewById(R.id.short_icon);
            sortIcomoon.setTypeface(Utility.getFont());

            // The search, filter and sort bar stays hidden until a successful reply makes it
            // visible.
            top_bar_search_filter_sort.setVisibility(View.GONE);

            sortLayout = (LinearLayout) view.findViewById(R.id.sort_layout);
            filterLayout = (LinearLayout) view.findViewById(R.id.filter_layout);

            // restore the product list from the saved instance state
            if (state != null) {
                products = state.getParcelableArrayList(PRODUCT_LIST);
            } else {
                // else we start making calls to get data
                products = new ArrayList<Product_array>();
            }

            setHasOptionsMenu(true);

            progressBar = (LinearLayout) view.findViewById(R.id.progress);
            background = (BaseImageView) view.findViewById(R.id.background);
            productRecyclerView = (EmptyRecyclerView) view
                    .findViewById(R.id.catagory_view);
            productRecyclerView.setItemAnimator(null);
            fromScrollDown = false;

            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            productRecyclerView.setLayoutManager(layoutManager);

            // A request goes out only when the list is empty; a list restored from the saved state
            // is shown directly through updateAdapters without contacting the server. A category
            // id wins over a tag id, and the last argument tells the request which kind of id it
            // is.
            if (categoryId != null && !categoryId.isEmpty() && products.size() == 0)
                UpdateView(categoryId, offset, fromScrollDown, false);
            else if (tagId != null && !tagId.isEmpty() && products.size() == 0)
                UpdateView(tagId, offset, fromScrollDown, true);
            else
                updateAdapters();

            filterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // filterJsonObject holds the filterItems array from the last successful
                        // reply; an empty array shows a toast instead of opening the filter
                        // screen, and a parse failure is caught below.
                        JSONArray filterItem = new JSONArray(filterJsonObject);

                        if (filterItem.length() > 0) {

                            // The soft keyboard is hidden before the filter screen replaces this
                            // fragment.
                            InputMethodManager imm = (InputMethodManager)
                                    AppState.getInstance().mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            // FilterScreen receives the top bar, the recycler view and the same
                            // products list that this fragment appends to.
                            FilterScreen filterScreen = new FilterScreen(top_bar_search_filter_sort, productRecyclerView, products);

                            filterScreen.flag = 0;

                            Bundle bundle = new Bundle();
                            bundle.putString("filterJson", filterJsonObject);
                            filterScreen.setArguments(bundle);
                            AppState.getInstance().mainActivity.navigateToFragment(filterScreen);

                        } else {

                            Utility.displayToastMessage("No Filters");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            sortLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // List positions map to sort types as index plus one, which the dialog
                    // callback relies on.
                    ArrayList<String> list = new ArrayList<String>();
                    list.add("Popularity"); // index 0 so value 1
                    list.add("New");  // index 1 so value 2
                    list.add("Discount"); // index 2 so value 3
                    list.add("Price: High - Low"); // index 3 so value 4
                    list.add("Price: Low - High");// index 4 so value 5

                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(AppState.getInstance().mainActivity);
                    TextView customTitleView = new TextView(AppState.getInstance().mainActivity);
                    customTitleView.setText("SORT BY");
                    customTitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    customTitleView.setPadding(15, 15, 15, 15);
                    customTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                    customTitleView.setTextSize(16);
                    customTitleView.setTextColor(Color.parseColor("#888888"));

                    builderSingle.setCustomTitle(customTitleView);

                    final SortSearchItemAdapter arrayAdapter = new SortSearchItemAdapter(list);

                    builderSingle.setAdapter(arrayAdapter,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // For example, tapping "Discount" gives which = 2, so sortType
                                    // becomes 3 and is sent as "3" with the next request.
                                    sortType = 1 + which; // selected index value is sort type
                                    dialog.dismiss();
                                    // The list and offset are reset so that the newly sorted
                                    // results start again from the first page; after clear() the
                                    // size check below always passes, so the choice depends only
                                    // on which id is set.
                                    products.clear();
                                    offset = 0;
                                    fromScrollDown = false;

                                    if (categoryId != null && !categoryId.isEmpty() && products.size() == 0)
                                        UpdateView(categoryId, offset, fromScrollDown, false);
                                    else if (tagId != null && !tagId.isEmpty() && products.size() == 0)
                                        UpdateView(tagId, offset, fromScrollDown, true);
                                    else
                                        updateAdapters();
                                }
                            });

                    AlertDialog dialog = builderSingle.create();

                    // Sorting is offered only once products are shown; with an empty list only a
                    // toast appears.
                    if (products.size() > 0)
                        dialog.show();
                    else
                        Utility.displayToastMessage("Can not be applied!");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Stores the flag in the field first so that the request callbacks know which spinner belongs
     * to this request, then sends the request only if a network connection is available, otherwise
     * shows a toast and nothing is requested. The offset and sort type are sent as strings, and
     * the filter string is rebuilt from preferences each time.
     */
    private void UpdateView(String Id, int offset, boolean fromScrollDown, boolean flag) {

        this.fromScrollDown = fromScrollDown;

        if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {

            ApiRequests.getInstance().productListing(getActivity(), this, Id, String.valueOf(offset), flag, getFilters(),sortType+"");
        } else {

            Utility.displayToastMessage(R.string.no_internet_alert);
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> fromTask,
            Constants.RequestParam requestParam) {

        // A first-page or reload request shows the full-screen spinner, and a paging request shows
        // the footer spinner.
        if (!fromScrollDown) {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);

        } else {
            if (progressBarFooter != null)
                progressBarFooter.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void refreshView() {

        // Nothing happens until an adapter exists, that is, until the first page has been shown or
        // a restored list was bound.
        if (screen3_Adapter != null) {

            // The work is posted to run on a later pass of the message loop. It only acts while
            // this fragment is the current one.
            new Handler().post(new Runnable() {

                @Override
                public void run() {

                    try {

                        if (AppState.getInstance().currentFragment instanceof Screen_3) {

                            if (products != null) {

                                // A non-empty list is passed to the adapter again; an empty list
                                // resets paging, drops the adapter so updateAdapters builds a new
                                // one, and requests the first page again.
                                if (products.size() > 0)
                                    screen3_Adapter.notifyItems(products);
                                else {
                                    offset = 0;
                                    previouscount = 0;

                                    screen3_Adapter = null;

                                    if (categoryId != null && !categoryId.isEmpty())
                                        UpdateView(categoryId, offset, fromScrollDown, false);
                                    else if (tagId != null && !tagId.isEmpty())
                                        UpdateView(tagId, offset, fromScrollDown, true);
                                }
                            }

                            // The options menu and toolbar are refreshed whenever this fragment is
                            // current, whether or not a reload was started.
                            AppState.getInstance().mainActivity.invalidateOptionsMenu();
                            AppState.getInstance().mainActivity.showToolbar();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void onRequestCompleted(BaseTask<T> fromTask,
            Constants.RequestParam requestParam) {

        try {

            Log.d("response", fromTask.getJsonResponse() + "");

            Gson gson = new Gson();
            // The whole reply is mapped onto ResponseBean; any parsing or field access failure in
            // this method is caught at the end, leaving the list unchanged.
            responseBean = gson.fromJson(String.valueOf(fromTask.getJsonResponse()), ResponseBean.class);

            if (responseBean != null) {

                ResponseDetail detail = responseBean.getResponse();

                // Only a "success" result (compared ignoring case) updates the screen; any other
                // result shows the server's errorMsg and hides the spinner that was started.
                if (detail.result.equalsIgnoreCase("success")) {

                    top_bar_search_filter_sort.setVisibility(View.VISIBLE);

                    try {

                        JSONObject json = fromTask.getJsonResponse();

                        // getJSONArray throws when filterItems is missing, which happens before
                        // the reset below, so the array from an earlier reply is kept.
                        JSONArray filterItem = json.getJSONArray("filterItems");

                        filterJsonObject = null;

                        filterJsonObject = filterItem.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //get the values for the ScreenData bean used in the application
                    ScreenData screenDatum = responseBean.screen_data;

                    // Get the component list for the particular screen
                    ArrayList<Screen_Component> comp_list = screenDatum.comp_array;

					/* Get the screen title */
                    if (screenDatum.getScreenProperties().getTitle() != null) {
                        // The raw title is sent to analytics, shown in the action bar, and stored
                        // in preferences under categoryId; screen_title keeps a copy with HTML
                        // markup removed for onResume.
                        String screenTitle = screenDatum.getScreenProperties().getTitle();
                        sendStringToAnalytics(screenTitle);
                        AppState.getInstance().mainActivity.setActionBarTitle(screenTitle, R.drawable.menu);
                        screen_title = Html.fromHtml(screenTitle).toString();
                        Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putString(categoryId, screenTitle).apply();
                    }

                    if (!fromScrollDown) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    } else if (progressBarFooter != null)
                        progressBarFooter.setVisibility(View.GONE);

                    // Products from every component of the reply are appended, so paging pages
                    // accumulate in the same list.
                    for (Screen_Component screenComponent : responseBean.getScreen_data().getComp_array())
                        products.addAll(screenComponent.getElements().getProducts_array());

                    int size = products.size();
                    String name = screenDatum.getScreenProperties().getTitle();

                    // For example, 40 products under the title "Shoes" gives "Showing 40 results
                    // for 'Shoes'"; the count is the whole accumulated list, not only this page.
                    result_count.setText("Showing " + size + " results for '" + name + "'");

                    if (products.size() == 0) {

                        // The empty view is inflated into productEmptyLayout only once; later
                        // empty replies only ask the recycler view to re-check whether it is
                        // empty.
                        if (productRecyclerView.getEmptyView() == null) {
                            View emptyView = AppState.getInstance().mainActivity.getLayoutInflater().inflate(R.layout.common_empty_view, productEmptyLayout);
                            emptyView.setTag(new EmptyLayoutData(R.string.empty_product_icon, R.string.empty_product_title, R.string.empty_product_messgge, R.string.continue_shoping_text));
                            productRecyclerView.setEmptyView(emptyView);
                        } else
                            productRecyclerView.checkIfEmpty();
                    }

                    // updateAdapters creates the adapter on the first page; afterwards it notifies
                    // a full data change before the range insert below.
                    updateAdapters();
                    // offset becomes the new list size, so the next page request starts right
                    // after the last loaded product.
                    offset = products.size();

                    screen3_Adapter.notifyItemRangeInserted(previouscount, offset - previouscount);
                    // The title is read back from preferences under categoryId, falling back to
                    // "Products" when none was stored.
                    AppState.getInstance().mainActivity.setActionBarTitle(Utility.getAppPreferences(AppState.getInstance().mainActivity).getString(categoryId, "Products"), R.drawable.menu);
                } else {
                    Utility.displayToastMessage(detail.errorMsg);

                    if (!fromScrollDown) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    } else
                        if (progressBarFooter != null)
                            progressBarFooter.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> fromTask,
            Constants.RequestParam requestParam) {

        // Hides the same spinner that onRequestStarted showed, chosen by fromScrollDown; the list
        // and paging state are left as they were.
        if (!fromScrollDown) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        } else if (progressBarFooter != null)
            progressBarFooter.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // screen_title is only set after a successful reply with a title, so before that the
        // toolbar title is left unchanged.
        if (screen_title != null)
            AppState.getInstance().mainActivity.toolbar.setTitle(screen_title);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the cart id is handled, and it only logs; any other id does nothing.
            case R.id.cart:
                Log.e("helloo", "helloo");
                break;

            default:
                break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the list lets onCreateView restore it from the bundle and skip the first request.
        outState.putParcelableArrayList(PRODUCT_LIST, products);
        super.onSaveInstanceState(outState);
    }

    /**
     * The first call constructs the adapter with the products list, attaches it and installs the
     * paging scroll listener; later calls only announce a full data change. Both paths ask the
     * recycler view to re-check whether the empty view should be shown.
     */
    public void updateAdapters() {

        if (screen3_Adapter == null) {
            screen3_Adapter = new Screen3_Adapter(AppState.getInstance().mainActivity,products);
            productRecyclerView.setAdapter(screen3_Adapter);

            productRecyclerView.setOnScrollListener(new ScrollListener());   // Used for paging in list
			productRecyclerView.checkIfEmpty();
        } else {
            screen3_Adapter.notifyDataSetChanged();
			productRecyclerView.checkIfEmpty();
        }

    }

    /**
     * Builds the filter string from the FilterSelectionItem list stored as JSON in preferences;
     * missing or unparsable-to-null data gives an empty list and an empty string. Type 1 values
     * are brands, type 2 values are sizes, and any other type is ignored. For example, brands A
     * and B with size M give "brand=A,B AND size=M AND ", and the last five characters are cut to
     * leave "brand=A,B AND size=M".
     */
    public String getFilters() {

        Gson gson = new Gson();
        Type typeList = new TypeToken<List<FilterSelectionItem>>() {
        }.getType();

        filterSelectionItems = gson.fromJson((AppState.getInstance().appPreferences.getProductFilterList()), typeList);

        if (filterSelectionItems == null) {

            filterSelectionItems = new ArrayList<FilterSelectionItem>();
        }

        StringBuilder brandStringBuilder = new StringBuilder();
        StringBuilder sizeStringBuilder = new StringBuilder();
        String filterQueryString = "";

        for (FilterSelectionItem items : filterSelectionItems) {

            switch (items.getType()) {
                case 1:
                    brandStringBuilder.append(items.getValue());
                    brandStringBuilder.append(",");  // last comma is removed below
                    Log.e("brandStringBuilder = ", "" + brandStringBuilder.toString());
                    break;

                case 2:
                    sizeStringBuilder.append(items.getValue());
                    sizeStringBuilder.append(",");  // last comma is removed below
                    Log.e("sizeStringBuilder = ", "" + sizeStringBuilder.toString());
                    break;
            }
        }

        if (brandStringBuilder != null && brandStringBuilder.length() > 0) {

            // Dropping the last character removes the trailing comma added after the final value,
            // so "A,B," becomes "A,B".
            String brandQueryString = "brand=" + brandStringBuilder.substring(0, brandStringBuilder.length() - 1) + " AND ";
            filterQueryString = filterQueryString + brandQueryString;
        }

        if (sizeStringBuilder != null && sizeStringBuilder.length() > 0) {

            String sizeQueryString = "size=" + sizeStringBuilder.substring(0, sizeStringBuilder.length() - 1) + " AND ";
            filterQueryString = filterQueryString + sizeQueryString;
        }

        try {

            // strip the trailing " AND "
            if (filterQueryString != null && filterQueryString.length() > 0) {
                filterQueryString = filterQueryString.substring(0, filterQueryString.length() - 5);
                Log.e("filterQueryString = ", "" + filterQueryString);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return filterQueryString;
    }

    /**
     * Paging scroll listener installed by updateAdapters; it reads responseBean, so it acts on the
     * pagination value of the most recent parsed reply.
     */
    public class ScrollListener extends EndlessScrollListener {

        @Override
        public void onLoadMore(int page, int totalItemsCount) {

            // More pages are requested only when the last reply's pagination value equals "cof"
            // ignoring case; for any other value scrolling loads nothing more.
            if (responseBean.getScreen_data().getPagination().equalsIgnoreCase("cof")) {

                // totalItemsCount becomes the start of the range inserted when the page arrives,
                // and fromScrollDown switches the callbacks to the footer spinner.
                previouscount = totalItemsCount;
                fromScrollDown = true;

                if (categoryId != null && !categoryId.isEmpty())
                    UpdateView(categoryId, offset, fromScrollDown, false);
                else if (tagId != null && !tagId.isEmpty())
                    UpdateView(tagId, offset, fromScrollDown, true);

                Log.e("Load more ", "Load more page = " + page + " total items count is =" + offset);

            }
        }
    }
}
