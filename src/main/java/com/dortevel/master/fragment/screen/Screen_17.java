/*
 * Shows search results for a text query as a swipeable product list with sort and filter controls,
 * loaded page by page. search, the sort dialog and updateView reset or keep the paging state and
 * then call setScreen. setScreen requests results at offset componentList.size(), sending the
 * filter query, the sort code and the rtcount/ctcount the server last returned. onDataReceive
 * turns each returned item into a ComponentData and either replaces the adapter's items or appends
 * them; previousCount set to 0 marks the next load as a fresh list. Swiping a row opens its detail
 * screen or sends an add-to-cart request, whose reply is handled in onRequestCompleted.
 */
package com.dortevel.master.fragment.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.adapter.SortSearchItemAdapter;
import catalog.beans.AdapterItemSelection;
import catalog.beans.Cart_Bean;
import catalog.beans.FilterSelectionItem;
import catalog.beans.ResponseBean;
import catalog.beans.ScreenData;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.ui.fragment.FilterScreen;
import catalog.ui.fragment.ProductDetailScreenWithRecyclerView;
import catalog.utils.Constants;
import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortevel.master.adapter.ProductCartAdapter;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network callbacks for add-to-cart and delete-from-cart arrive here through AppRequest;
 * onRequestStarted and onRequestFailed only show or hide the progress view.
 */
public class Screen_17 extends EmptyStateFragment implements AppRequest,FWConstants{

    View rootView;
    ProductCartAdapter recyclerAdapter;
    FWRecyclerView list;

    private TextView filterIcomoon;
    private TextView sortIcomoon;
    private TextView result_count;
    private static final int TIME_TO_AUTOMATICALLY_DISMISS_ITEM = 3000;

    /**
     * Adapter position of the last swiped row; the delete-from-cart reply cancels pending removal
     * at this position, so a later swipe changes which row that reply refers to.
     */
    private int swipedPosition;
    private ItemTouchHelper mItemTouchHelper;

    public String searchText = null;
    /**
     * Set when a swipe opens a product detail screen and cleared by sort and filter; while set,
     * updateView keeps the loaded list and only requests further results.
     */
    public boolean clickToProductDetail = false;

    /**
     * Cart item built for the last add-to-cart swipe; deleteFromCart sends it, and a successful
     * add stores the server's cart sequence id on it.
     */
    Cart_Bean cart_bean = null;

    LinearLayoutManager mLayoutManager = null;

    /**
     * JSON text of the last received filterItems array; it stays null until a response carries
     * one, and the filter button reports no filters while it is null or empty.
     */
    private String filterJsonObject = null;
    private ArrayList<FilterSelectionItem> filterSelectionItems = null;

    private LinearLayout progressBar = null;

    private String sortType = null;
    /**
     * Number of rows already handed to the adapter; 0 means the next result replaces the list
     * instead of being appended.
     */
    private int previousCount = 0;
    /**
     * Counters taken from each response and sent back with the next request; they are reset to "0"
     * whenever the list starts over.
     */
    private String rtcount = null;
    private String ctcount = null;

    private LinearLayout top_bar_search_filter_sort;
    LinearLayout sortLayout;
    LinearLayout filterLayout;

    TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_search, container, false);
        componentList = new ArrayList<>();

        progressBar = (LinearLayout)rootView.findViewById(R.id.progress);
        top_bar_search_filter_sort = (LinearLayout) rootView.findViewById(R.id.top_bar_search_filter_sort);
        rootView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        result_count = (TextView)rootView.findViewById(R.id.result_count_text);
        list = (FWRecyclerView) rootView.findViewById(R.id.listView);

        filterIcomoon = (TextView)rootView.findViewById(R.id.filter_icon);
        filterIcomoon.setTypeface(Utility.getFont());

        sortIcomoon = (TextView)rootView.findViewById(R.id.short_icon);
        sortIcomoon.setTypeface(Utility.getFont());

        // searchText is read from the arguments only further down, so this check runs first. It is
        // null here unless search ran before the view was created, and in that case stored
        // filters are cleared.
        if(searchText == null) {
            AppState.getInstance().appPreferences.setFilterList("");
        }

        // Swiping an item opens its detail screen or adds it to the cart
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

                    Drawable background;
                    Drawable xMark;
                    int xMarkMargin;
                    boolean initiated;

                    private void init() {
                        background = new ColorDrawable(Color.RED);
                        xMark = ContextCompat.getDrawable(AppState.getInstance().mainActivity,R.drawable.ic_clear_24dp);
                        xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                        xMarkMargin = (int) AppState.getInstance().mainActivity.getResources().getDimension(R.dimen.ic_clear_margin);
                        initiated = true;
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        try{
                            // Kept in a field because the delete reply handled in
                            // onRequestCompleted refers back to this position.
                            swipedPosition = viewHolder.getAdapterPosition();
                            ProductCartAdapter adapter = (ProductCartAdapter) list.getAdapter();
                            String is_specification = null;
                            try{
                                is_specification = componentList.get(swipedPosition).componentJsonObject.getString("is_specification");
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            // When the adapter has undo disabled, the swipe does nothing here.
                            boolean undoOn = adapter.isUndoEnabled();
                            if (undoOn) {
                                // Items whose is_specification is "0" open the detail screen; any
                                // other value adds the item to the cart straight from the list.
                                if(is_specification.equalsIgnoreCase("0")){

                                    ComponentData component = componentList.get(swipedPosition);

                                    if(component != null) {
                                        JSONObject item = component.componentJsonObject;
                                        // Built the same way as in callAddToCartAPI; here only its
                                        // item id and title are used, as the detail screen's
                                        // arguments.
                                        cart_bean = new Cart_Bean(item.getString("actualprice"), null, item.getJSONObject("image").getString("image_url"), item.getString("itemid"), AdapterItemSelection.getMaterial(), item.getString("price"), 1, AdapterItemSelection.getSize(), "Title");

                                        // Commas are removed from the actual price, so "1,299.00"
                                        // becomes "1299.00".
                                        String convertedPriceToDouble = cart_bean.getActualPrice().toString().replaceAll(",", "");
                                        cart_bean.setActualPrice(convertedPriceToDouble);
                                    }

                                    ProductDetailScreenWithRecyclerView productDetailScreenWithRecyclerView = new ProductDetailScreenWithRecyclerView();
                                    Bundle catBundle = new Bundle();
                                    catBundle.putString("category_id", cart_bean.getItemId());
                                    catBundle.putString("PRODUCT_NAME", cart_bean.getTitle());
                                    productDetailScreenWithRecyclerView.setArguments(catBundle);
                                    // The swipe slid the row off screen; the adapter is asked to
                                    // refresh the row at swipedPosition before navigating away.
                                    recyclerAdapter.refreshItem(swipedPosition);
                                    // Marks the navigation, so that updateView keeps the loaded
                                    // results when this screen comes back.
                                    clickToProductDetail = true;
                                    AppState.getInstance().mainActivity.navigateToFragment(productDetailScreenWithRecyclerView);

                                }else{
                                    // An empty user id is treated as not logged in: a login
                                    // message shows, the row is refreshed and no request is sent.
                                    if (AppState.getInstance().appPreferences.getUserId().equalsIgnoreCase("")) {
                                        Utility.displayToastMessage(R.string.login_msg);
                                        recyclerAdapter.refreshItem(swipedPosition);
                                    }
                                    else{
                                        // On success, onRequestCompleted schedules removal of
                                        // the position this request was sent for.
                                        callAddToCartAPI(swipedPosition);
                                    }
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        int position = viewHolder.getAdapterPosition();
                        ProductCartAdapter adapter = (ProductCartAdapter)recyclerView.getAdapter();
                        // Returning 0 disables swiping for a row. This covers rows already waiting
                        // for removal, every row when the retail app type is 3, and rows whose
                        // component type is 1002. All other rows get the LEFT and RIGHT directions
                        // given to the constructor.
                        if ((adapter.isUndoEnabled() && adapter.isPendingRemoval(position))) {
                            return 0;
                        }else if(AppState.getInstance().appPreferences.getRetailAppType() == 3 || componentList.get(position).component.componentType == 1002){
                            return 0;
                        }
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    }

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                        View itemView = viewHolder.itemView;

                        // 1 is ItemTouchHelper.ACTION_STATE_SWIPE; for other states nothing is
                        // drawn, including the row offset that super would apply.
                        if(actionState == 1){
                            // The icon is a square one third of the row height, inset by that same
                            // amount: for a 90 px row, width is 30 and the icon spans 30 to 60 px
                            // in from the swiped edge and from the top.
                            float width = ((float)itemView.getBottom()-itemView.getTop())/3;

                            Paint p = new Paint();

                            // The strip takes the toolbar color from preferences; parseColor
                            // throws on a malformed value.
                            p.setColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

                            // A positive dX is a swipe to the right, so the strip grows from the
                            // left edge; otherwise it grows in from the right edge by -dX.
                            if (dX > 0) {
                                c.drawRect(itemView.getLeft()+1f, itemView.getTop()+2f, dX+1f, itemView.getBottom()+2f, p);

                                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.cart_swipe);
                                RectF iconDest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                                c.drawBitmap(icon, null, iconDest, p);


                            } else {
                                c.drawRect(itemView.getRight()+dX+1f, itemView.getTop()+2f, itemView.getRight()+1f, itemView.getBottom()+2f, p);


                                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.cart_swipe);
                                RectF iconDest = new RectF((float) itemView.getRight() - 2 * width, (float)itemView.getTop() + width, (float) itemView.getRight() - width, (float)itemView.getBottom() - width);
                                c.drawBitmap(icon, null, iconDest, p);

                            }
                            // The base call moves the row itself by dX after the background is
                            // painted, so the strip shows only where the row has slid away.
                            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        }
                    }

                    @Override
                    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                    }

                    private void drawBackground(RecyclerView.ViewHolder viewHolder, float dX, int height) {
                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    }
                };

        // Attaches the swipe handling above to the results list.
        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(list);

        // The sort/filter bar stays hidden until onDataReceive decides whether to show it.
        top_bar_search_filter_sort.setVisibility(View.GONE);
        sortLayout  = (LinearLayout)rootView.findViewById(R.id.sort_layout);
        filterLayout = (LinearLayout)rootView.findViewById(R.id.filter_layout);

        // Sort and filter buttons are hidden when there are no filter options and the search mode
        // is 1.
        if((AppState.getInstance().appPreferences.getFilterOptions() == null || AppState.getInstance().appPreferences.getFilterOptions().isEmpty()) && AppState.getInstance().appPreferences.getSearchMode() == 1){
            sortLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
        }

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONArray filterJsonArray = null;
                try{
                    // filterJsonObject is null until a response carries filterItems; parsing it
                    // then throws, filterJsonArray stays null and the no-filters toast shows.
                    filterJsonArray = new JSONArray(filterJsonObject);
                }catch(Exception e){
                    e.printStackTrace();
                }
                try{
                    if(filterJsonArray != null && filterJsonArray.length() > 0) {
                        InputMethodManager imm = (InputMethodManager) AppState.getInstance().mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


                        // FilterScreen receives this screen's bar, list and component list, along
                        // with the filter JSON.
                        FilterScreen filterScreen = new FilterScreen(top_bar_search_filter_sort, list, componentList);
                        filterScreen.flag = 0;
                        Bundle bundle = new Bundle();
                        bundle.putString("filterJson", filterJsonObject);
                        filterScreen.setArguments(bundle);

                        // Paging state is reset so the results loaded after filtering start a new
                        // list; clearing clickToProductDetail makes updateView reload from scratch
                        // when pagination is off.
                        rtcount = "0";
                        ctcount = "0";
                        previousCount = 0;
                        clickToProductDetail = false;
                        AppState.getInstance().mainActivity.navigateToFragment(filterScreen);
                    }else{
                        Utility.displayToastMessage("No Filters");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ArrayList<String> strings = new ArrayList<String>();
                strings.add("Popularity");
                strings.add("New");
                strings.add("Discount");
                strings.add("Price: High - Low");
                strings.add("Price: Low - High");

                AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getInstance().mainActivity);

                final TextView tv=new TextView(AppState.getInstance().mainActivity);
                tv.setText("SORT BY");
                // 1 | 16 is Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, which centers the
                // title.
                tv.setGravity(1 | 16);
                tv.setPadding(15, 15, 15, 15);

                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setTextSize(16);
                tv.setTextColor(Color.parseColor("#888888"));
                builder.setCustomTitle(tv);

                builder.setAdapter(new SortSearchItemAdapter(strings), new AlertDialog.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The sort code is the 1-based position of the option, so "Popularity"
                        // sends "1" and "Price: Low - High" sends "5".
                        sortType = String.valueOf(which + 1);
                        dialog.dismiss();
                        previousCount = 0;
                        rtcount = "0";
                        ctcount = "0";
                        // Clearing the list makes setScreen request from offset 0, and
                        // previousCount 0 makes it build a new adapter.
                        componentList.clear();
                        clickToProductDetail = false;

                        setScreen(searchText);
                    }
                });

                AlertDialog dialog = builder.create();

                // Sorting is only offered when results exist.
                if (componentList.size() > 0)
                    dialog.show();
                else
                    Utility.displayToastMessage("Can not be applied!");
            }
        });

        textView = (TextView)rootView.findViewById(R.id.noData);

        try{
            // Read after the listeners are set up; a missing arguments bundle throws here, is
            // caught, and leaves searchText as it was.
            searchText = getArguments().getString("text");
        }catch(Exception e){
            e.printStackTrace();
        }

        setBackground();

        return rootView;
    }

    @Override
    public void setBackground() {
        // Points the inherited mView at this screen's root before the inherited background setup
        // runs.
        mView = rootView;
        super.setBackground();
    }

    public void onDataReceive(JSONObject jsonObject,String tabTag) {
        // Responses are matched to the current query by tag, ignoring case. Results for any other
        // text are dropped, and so is every result while searchText is null.
        if(tabTag.equalsIgnoreCase(searchText)) {
            AppState.getInstance().mainActivity.toolbar.setTitle(searchText);
            try {
                // Pagination is on only when the pagination field reads "cof" in any case;
                // updateView uses this flag to choose between appending and reloading.
                pagination = jsonObject.optString("pagination").equalsIgnoreCase("cof")?true:false;
                rtcount = null;
                ctcount = null;
                // optString gives "" for a missing field, and that empty value is what the next
                // request then sends.
                rtcount = jsonObject.optString("rtcount");
                ctcount = jsonObject.optString("ctcount");

                JSONArray searchArray = jsonObject.optJSONArray("search_data");

                JSONArray filterArray = null;

                try {
                    // Without a filterItems array this throws before the assignment, so the
                    // previous filter JSON is kept.
                    filterArray = jsonObject.getJSONArray("filterItems");
                    filterJsonObject = null;
                    filterJsonObject = filterArray.toString();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (searchArray != null && searchArray.length() > 0) {
                    list.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    for (int i = 0; i < searchArray.length(); i++) {
                        JSONObject componentObject = searchArray.getJSONObject(i);
                        addToList(componentObject);
                    }

                    int componentListSize = componentList.size();
                    String searchterm = searchText;

                    result_count.setText("Showing " + componentListSize + " results for '" + searchterm + "'");

                    // On the first page the whole list goes to the adapter; later pages announce
                    // only the new tail. For example, previousCount 20 with 35 items gives an
                    // insert of 15 rows at position 20.
                    if(previousCount == 0) {
                        recyclerAdapter.setItems(componentList);
                    }else{
                        recyclerAdapter.notifyItemRangeInserted(previousCount,componentList.size() - previousCount);
                    }
                    // Remembered so that the next page can compute its insert range.
                    previousCount = componentList.size();

                    // The bar is hidden in search mode 1 when there are no sort options, and shown
                    // otherwise.
                    if((AppState.getInstance().appPreferences.getSearchMode() == 1) && AppState.getInstance().appPreferences.getSortOptions().isEmpty()){
                        top_bar_search_filter_sort.setVisibility(View.GONE);
                    }else{
                        top_bar_search_filter_sort.setVisibility(View.VISIBLE);
                    }

                } else {
                    // An empty page after earlier pages keeps the list. An empty first page shows
                    // the no-data text instead, and no count line of an earlier search.
                    if(componentList.size() > 0 ){
                        top_bar_search_filter_sort.setVisibility(View.VISIBLE);
                    }else{
                        textView.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                        result_count.setText("");
                    }

                    if((AppState.getInstance().appPreferences.getSearchMode() == 1) && AppState.getInstance().appPreferences.getSortOptions().isEmpty()){
                        top_bar_search_filter_sort.setVisibility(View.GONE);
                    }else{
                        top_bar_search_filter_sort.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppState.getInstance().mainActivity.toolbar.setTitle(searchText);
    }

    private void addToList(JSONObject componentObject) {

        // optInt returns 0 for a missing or non-numeric comp_type, and such entries are skipped.
        int componentType = componentObject.optInt("comp_type");

        if( componentType != 0){
            try{
                // The component class is chosen by name from the type, so comp_type 1002 loads
                // Component_1002. The class needs a public no-argument constructor and must be a
                // ComponentData.
                Class cls = Class.forName("com.dortevel.master.fragment.component."+ "Component_" + componentType);
                ComponentData componentData = (ComponentData)cls.newInstance();
                componentData.backgroundColor =componentObject.optString("background_color");
                componentData.linkTo = componentObject.optInt("linkto_screenid");
                componentData.component.linkTO = componentObject.optInt("linkto_screenid");
                // A comp_id that is not an integer throws here, and the entry is left out, since
                // add runs last.
                componentData.component.componentId = Integer.parseInt(componentObject.optString("comp_id"));
                componentData.component.componentType = componentObject.optInt("comp_type");
                componentData.componentProperties = componentObject.optString("comp_elements");
                componentData.component.screenId = -1;
                // initializeComponent runs after every field is set and before the component joins
                // the list.
                componentData.initializeComponent();
                componentList.add(componentData);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private void setScreen(String searchterm){

        // The request is sent first. Its offset is the number of rows already held, so a cleared
        // list asks for the first page. Before any sort is chosen, sortType is null and the
        // concatenation sends the text "null".
        AppState.getInstance().screenController.requestSearchResults(searchterm,componentList.size(),getFilters(),""+sortType,rtcount,ctcount);

        // A new layout manager and adapter are made only on the first load or when previousCount
        // is 0; otherwise the current adapter stays, so later pages can be appended to it.
        if(mLayoutManager == null || (previousCount == 0)) {
            if (mLayoutManager != null) {
                mLayoutManager = null;
            }

            mLayoutManager = new LinearLayoutManager(AppState.getInstance().mainActivity);
            list.setLayoutManager(mLayoutManager);
        }

        if(recyclerAdapter == null || (previousCount == 0)) {
            if(recyclerAdapter != null){
                recyclerAdapter = null;
            }

            recyclerAdapter = new ProductCartAdapter(this,AppState.getInstance().mainActivity,componentList,list);
            list.setAdapter(recyclerAdapter);
            list.getMyJson();
        }
    }

    public void search(String text){
        // A new query drops the stored filters and the paging counters before requesting.
        AppState.getInstance().appPreferences.setFilterList("");
        rtcount = "0";
        ctcount = "0";
        previousCount = 0;

        searchText = text;

        // componentList is created in onCreateView, so before that only searchText is stored here,
        // and the arguments read there may replace it.
        if(componentList != null) {
            componentList.clear();
            try{
                AppState.getInstance().mainActivity.toolbar.setTitle(searchText);
                setScreen(searchText);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateView() {
        super.updateView();
        // Returning from product detail, or having pagination on, keeps the list and requests more
        // from its end; otherwise the list is cleared and reloaded from offset 0.
        if (!clickToProductDetail) {
            if(!pagination) {
                previousCount = 0;
                rtcount = "0";
                ctcount = "0";
                componentList.clear();
                setScreen(searchText);
            }else{
                setScreen(searchText);
            }
        }else{
            setScreen(searchText);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves menu items to other handlers.
        return false;
    }

    public String getFilters(){
        // Stored filter selections are a JSON list read back with Gson; an empty stored string
        // yields null, which is replaced by an empty list.
        Type type = new TypeToken<List<FilterSelectionItem>>(){}.getType();
        filterSelectionItems = new Gson().fromJson(AppState.getInstance().appPreferences.getFilterList(), type);

        try {
            if (filterSelectionItems == null) {
                filterSelectionItems = new ArrayList<FilterSelectionItem>();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        String filterQueryString = "";
        String brandname = "brand";
        String sizename = "size";

        StringBuilder brandStringBuilder = new StringBuilder();
        StringBuilder sizeStringBuilder = new StringBuilder();

        // Type 1 values are collected as brands and type 2 values as sizes, each followed by a
        // comma; other types are ignored.
        for(FilterSelectionItem filterSelectionItem:filterSelectionItems) {

            int type1 = filterSelectionItem.getType();

            switch (type1) {

                case 1: {
                    brandStringBuilder.append(filterSelectionItem.getValue());
                    brandStringBuilder.append(",");

                    Log.e("brandStringBuilder = ", brandStringBuilder.toString());
                    break;
                }
                case 2:
                    sizeStringBuilder.append(filterSelectionItem.getValue());
                    sizeStringBuilder.append(",");

                    Log.e("sizeStringBuilder = ", sizeStringBuilder.toString());
                    break;
            }
        }
        // The trailing comma is dropped and the clause is added with a trailing " AND ". For
        // brands A and B and size M this gives "brand=A,B AND size=M AND ", trimmed below to
        // "brand=A,B AND size=M". No selections give "".
        if (brandStringBuilder != null && brandStringBuilder.length() > 0) {
            String subStringValueBrand = brandStringBuilder.substring(0, brandStringBuilder.length() - 1) + "";
            filterQueryString += brandname + "=" + subStringValueBrand + " AND ";
        }
        if (sizeStringBuilder != null && sizeStringBuilder.length() > 0) {
            String subStringValueSize = sizeStringBuilder.substring(0, sizeStringBuilder.length() - 1) + "";
            filterQueryString += sizename + "=" + subStringValueSize + " AND ";
        }

        try {
            if (filterQueryString != null && filterQueryString.length() > 0) {
                // strip the trailing " AND "
                filterQueryString = filterQueryString.substring(0, (filterQueryString.length() - 5)) + "";

                Log.e("filterQueryString = ", filterQueryString + "");
            }
        }catch(Exception e){
            e.printStackTrace();
        }


        return filterQueryString;
    }

    public void callAddToCartAPI(int position){
        try {
            // A position outside the list throws here, and the catch ends the call without sending
            // a request.
            ComponentData component = componentList.get(position);

            if(component != null) {
                JSONObject item = component.componentJsonObject;
                // Quantity is always 1, and material and size come from AdapterItemSelection.
                cart_bean = new Cart_Bean(item.getString("actualprice"), null, item.getJSONObject("image").getString("image_url"), item.getString("itemid"), AdapterItemSelection.getMaterial(), item.getString("price"), 1, AdapterItemSelection.getSize(), "Title");

                String convertedPriceToDouble = cart_bean.getActualPrice().toString().replaceAll(",", "");
                cart_bean.setActualPrice(convertedPriceToDouble);
            }

            // Without a network connection a toast shows and nothing is sent.
            if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
                if(cart_bean != null){
                    // The position travels with the request, so that the reply can schedule
                    // removal of that row.
                    ApiRequests.getInstance().addToCartFromHomeScreeen(AppState.getInstance().mainActivity, this, Constants.RequestParam.ADD_TO_CART, cart_bean,position);
                }
            }
            else {
                Utility.displayToastMessage(R.string.no_internet_alert);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam taskCode) {
        // progressBar is null until onCreateView runs, so callbacks arriving before then skip it.
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam taskCode) {
        // Replies without a tag are ignored entirely, and the progress view is not hidden for
        // them.
        if (task.getTag() != null) {
            try {
                if(progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                ResponseBean response = new Gson().fromJson(task.getJsonResponse().toString(), ResponseBean.class);
                ScreenData screenData = response.screen_data;
                if (screenData != null) {
                    // The outcome is recognised by the exact status text, ignoring case.
                    if (screenData.getStatus().equalsIgnoreCase("Cart updated successfully.")) {

                        ((ProductCartAdapter) list.getAdapter()).scheduleRemoval(task.getQuantity());

                        // DO_ANIMATION and a locally incremented CART_COUNT are written to
                        // preferences; the count is not taken from the server.
                        Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putBoolean("DO_ANIMATION", true).apply();
                        int cart_count = Utility.getAppPreferences(AppState.getInstance().mainActivity).getInt("CART_COUNT", 0);
                        ++cart_count;

                        Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("CART_COUNT", cart_count).apply();

                        try {
                            // The sequence id is stored on cart_bean, which deleteFromCart later
                            // sends.
                            cart_bean.setCart_sequence_id(screenData.getCart_sequence_id());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Utility.displayToastMessage(R.string.added_to_cart);
                    } else if (screenData.getStatus().equalsIgnoreCase("Product deleted from cart.")) {

                        Utility.displayToastMessage(R.string.deleted_from_cart);

                        // Cancels the pending removal of the last swiped row, at swipedPosition.
                        recyclerAdapter.cancelPendingRemoval(swipedPosition);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam taskCode) {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void deleteFromCart() {
        // Sends the cart_bean of the last add-to-cart swipe; the reply is handled in
        // onRequestCompleted.
        ApiRequests.getInstance().sendDeleteFromCartRequest(AppState.getInstance().context, this, Constants.RequestParam.DELETE_FROM_CART, cart_bean);
    }
}
