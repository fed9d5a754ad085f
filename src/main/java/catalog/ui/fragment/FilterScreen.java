/*
 * Lets the user pick filters from a JSON array passed in the "filterJson" argument. onCreateView
 * loads the saved selections from one of two preference slots, chosen by isFromProductListing, and
 * then calls setScreen. setScreen builds the ordered filter names and a map from name to filter
 * items created by reflection, and hands both to FilterTypeAdapter along with the selection list.
 * saveSearchFilters writes that same list back to the same slot, builds a brand and size query
 * string, and pops the screen. clearAllFilters empties both slots and the list. The two
 * constructors with arguments also schedule a clear of the caller's list.
 */
package catalog.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.adapter.FilterTypeAdapter;
import catalog.beans.FilterItem;
import catalog.beans.FilterSelectionItem;
import catalog.beans.Product_array;
import catalog.widget.EmptyRecyclerView;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.decoration.DividerDecoration;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterScreen extends EmptyStateFragment implements FWConstants {
    RecyclerView filter_items;
    RecyclerView filterTypes;
    LinearLayoutManager mLayoutManager;
    ComponentAdapter recyclerAdapter;
    public String searchText;
    View rootView;
    TextView textView;
    private FilterTypeAdapter filterTypeAdapter;
    /**
     * The same list is passed to every filter item's assignValuesFromJson and to
     * FilterTypeAdapter, and saveSearchFilters serialises it.
     */
    private ArrayList<FilterSelectionItem> filterSelectionItems;
    /**
     * Keyed by the capitalised filter_name. A repeated name replaces the earlier item list.
     */
    private HashMap<String, ArrayList<FilterItem.CommonClass>> filterItemHashMap;
    /**
     * Display names in the order they appear in the JSON array.
     */
    private ArrayList<String> filerTypeName;
    private JSONArray filterJsonArray = null;
    /**
     * Picks the preference slot: the product-filter list when true, the general filter list when
     * false.
     */
    private boolean isFromProductListing;


    public FilterScreen() {
        // Required empty public constructor
    }

    /**
     * Must be built on a thread with a Looper, because the Handler binds to the current thread.
     * After 100 ms it hides the caller's progress view, clears its recycled views and empties its
     * product list. The no-argument constructor leaves isFromProductListing false until onCreate
     * restores a saved value.
     */
    @SuppressLint("ValidFragment")
    public FilterScreen(final LinearLayout progress, final EmptyRecyclerView mRecyclerView, final ArrayList<Product_array> product_arrays) {
        Handler handler = new Handler();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                if (mRecyclerView != null) {
                    mRecyclerView.getRecycledViewPool().clear();
                }
                if (product_arrays != null) {
                    product_arrays.clear();
                }
            }
        };
        handler.postDelayed(r, 100);
        isFromProductListing = true;
    }

    /**
     * Does the same delayed clear as the other constructor, for a FWRecyclerView and its component
     * data, but selects the general filter slot.
     */
    @SuppressLint("ValidFragment")
    public FilterScreen(final LinearLayout progress, final FWRecyclerView mRecyclerView, final List<ComponentData> componentDataList) {
        Handler handler = new Handler();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                if (mRecyclerView != null) {
                    mRecyclerView.getRecycledViewPool().clear();
                }
                if (componentDataList != null) {
                    componentDataList.clear();
                }
            }
        };
        handler.postDelayed(r, 100);

        isFromProductListing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved flag wins over the one set by the constructor, because recreation goes
            // through the no-argument constructor. The current value is the fallback.
            isFromProductListing = savedInstanceState.getBoolean("isFromProductListing", isFromProductListing);
        }
        filterItemHashMap = new HashMap<>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag lets a recreated fragment keep reading and writing the same slot.
        outState.putBoolean("isFromProductListing", isFromProductListing);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.filter_screen, container, false);
        title = "FILTER BY";

        AppState.getInstance().mainActivity.invalidateOptionsMenu();
        rootView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        Type type = new TypeToken<List<FilterSelectionItem>>() {
        }.getType();
        Gson gson = new Gson();
        // Reads the saved selections from the slot that saveSearchFilters writes to.
        String pdp = isFromProductListing ? AppState.getInstance().appPreferences.getProductFilterList() : AppState.getInstance().appPreferences.getFilterList();
        filterSelectionItems = gson.fromJson(pdp, type);

        // Gson returns null for a null or empty string, so a fresh install starts with an empty
        // list.
        if (filterSelectionItems == null) {
            filterSelectionItems = new ArrayList<>();
        }

        Log.e("filterSelectionItems = ", "" + filterSelectionItems);

        filterTypes = (RecyclerView) rootView.findViewById(R.id.filter_types);
        filter_items = (RecyclerView) rootView.findViewById(R.id.filter_items);
        textView = (TextView) rootView.findViewById(R.id.noData);

        // Without arguments setScreen never runs. If the JSON cannot be parsed, filterJsonArray
        // stays null and setScreen builds nothing.
        if (getArguments() != null) {
            try {
                filterJsonArray = new JSONArray(getArguments().getString("filterJson"));
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            setScreen();
        }


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    private void setScreen() {
        try {
            filerTypeName = new ArrayList<>();
            filterItemHashMap = new HashMap<>();

            if (filterJsonArray != null) {
                if (filterJsonArray != null) {
                    for (int i = 0; i < filterJsonArray.length(); i++) {
                        JSONObject filterTypeJsonObject = filterJsonArray.getJSONObject(i);
                        // A missing key throws JSONException, which ends the whole loop. Entries
                        // built so far are kept, but the adapters are never set up.
                        String componentType = filterTypeJsonObject.getString("component_type");
                        if (componentType != null && !componentType.isEmpty()) {
                            String output = filterTypeJsonObject.getString("filter_name");
                            // Capitalises the first letter, so "brand" becomes "Brand". An empty
                            // name throws and is caught by the general catch at the end.
                            output = Character.toUpperCase(output.charAt(0)) + output.substring(1);
                            filerTypeName.add(output);
                            JSONArray filterItemJsonArray = filterTypeJsonObject.getJSONArray("elements_data");
                            ArrayList<FilterItem.CommonClass> filterCommonClass = new ArrayList<>();
                            for (int j = 0; j < filterItemJsonArray.length(); j++) {
                                Class.forName("catalog.beans.FilterItem");

                                // Each component type maps to a nested FilterItem class
                                FilterItem.CommonClass filter = (FilterItem.CommonClass) Class.forName(FilterItem.class.getName() + "$" + "Component_" + componentType).newInstance();
                                JSONObject filterItemJsonObject = filterItemJsonArray.getJSONObject(j);
                                Log.e("filterItemJsonObject = ", "" + filterItemJsonObject);
                                Log.e("output = ", "" + output);
                                filter.assignValuesFromJson(output, filterItemJsonObject, filterSelectionItems);
                                Log.e("filterSelectionItems = ", "" + filterSelectionItems);
                                filterCommonClass.add(filter);
                            }
                            filterItemHashMap.put(output, filterCommonClass);
                            Log.e("filterCommonClass,size", "" + filterCommonClass.size());
                            Log.e("filterItemHashMap", "" + filterItemHashMap);

                        }
                    }
                }

                mLayoutManager = new LinearLayoutManager(getActivity());
                filterTypes.addItemDecoration(new DividerDecoration(getActivity().getResources().getDrawable(R.drawable.divider), false, true));
                filterTypes.setLayoutManager(mLayoutManager);
                filterTypes.setHasFixedSize(true);

                // The adapter receives the second RecyclerView, so choosing a filter type can fill
                // the item list.
                filterTypeAdapter = new FilterTypeAdapter(filter_items, filerTypeName, filterItemHashMap, filterSelectionItems);
                mLayoutManager.setAutoMeasureEnabled(false);
                filterTypes.setAdapter(filterTypeAdapter);

                // This local manager shadows the field, giving the items list its own layout
                // manager.
                final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                filter_items.addItemDecoration(new DividerDecoration(getActivity().getResources().getDrawable(R.drawable.inner_divider), false, true));
                filter_items.setLayoutManager(mLayoutManager);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false means no menu item is handled here.
        return false;
    }

    public void saveSearchFilters() {
        Type type = new TypeToken<List<FilterSelectionItem>>() {
        }.getType();
        Gson gson = new Gson();
        // The selections are stored first, into the slot given by isFromProductListing.
        String featureJson = gson.toJson(filterSelectionItems, type);
        if (isFromProductListing) {
            AppState.getInstance().appPreferences.setProductFilterList(featureJson);
        } else {
            AppState.getInstance().appPreferences.setFilterList(featureJson);
        }


        StringBuilder brandStringBuilder = new StringBuilder();
        StringBuilder sizeStringBuilder = new StringBuilder();
        String filterQueryString = "";
        Log.e("filterSelectionItems : ", "" + filterSelectionItems);
        for (FilterSelectionItem i : filterSelectionItems) {
            // Type 1 values collect as brands and type 2 as sizes; any other type is ignored.
            switch (i.getType()) {
                case 1:
                    brandStringBuilder.append(i.getValue());
                    brandStringBuilder.append(",");

                    Log.e("brandStringBuilder = ", brandStringBuilder.toString());
                    break;

                case 2:
                    sizeStringBuilder.append(i.getValue());
                    sizeStringBuilder.append(",");
                    Log.e("sizeStringBuilder = ", sizeStringBuilder.toString());
                    break;
            }
        }

        // Trace: brands A and B with size M give "A,B," and then "brand=A,B AND ". The size part
        // "size=M AND " is appended to that.
        if (brandStringBuilder != null && brandStringBuilder.length() > 0) {
            String behalfOfString = brandStringBuilder.substring(0, brandStringBuilder.length() - 1);
            Log.e("beforee",""+behalfOfString);
            behalfOfString = "brand" + "=" + behalfOfString + " " + "AND" + " ";
            filterQueryString = filterQueryString + behalfOfString;
            Log.e("filterQString in brand",""+filterQueryString);
        }
        if (sizeStringBuilder != null && sizeStringBuilder.length() > 0) {
            String sizeString = sizeStringBuilder.substring(0, sizeStringBuilder.length() - 1);
            sizeString = "size" + "=" + sizeString + " " + "AND" + " ";
            filterQueryString = filterQueryString + sizeString;
            Log.e("filterQString in size",""+sizeStringBuilder);
        }

        try {
            Log.e("filter query string", "" + filterQueryString);
            if (filterQueryString != null && filterQueryString.length() > 0) {
                // Removes the trailing " AND " (5 characters), so "brand=A,B AND size=M AND "
                // becomes "brand=A,B AND size=M".
                filterQueryString = filterQueryString.substring(0, filterQueryString.length() - " AND ".length());
                Log.e("filterQueryString = ", "" + filterQueryString);

            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }

        try {
            // Go back to the previous screen
            AppState.getInstance().mainActivity.getFragmentManager().popBackStack();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public void onDataReceive(JSONObject response, String screen_heading) {
        Log.e("response = ", "" + response);
    }

    public void clearAllFilters() {
        // Both slots are emptied, whichever screen opened this one.
        AppState.getInstance().appPreferences.setFilterList("");
        AppState.getInstance().appPreferences.setProductFilterList("");

        if (filterSelectionItems != null) {
            // The list is cleared in place, because the adapter and the filter items hold this
            // same instance.
            filterSelectionItems.clear();
        } else {
            filterSelectionItems = new ArrayList<>();
        }

        if (filterTypeAdapter != null) {
            // Re-binds the adapter with the now-empty selections so every choice shows as unset.
            filterTypeAdapter.notifyFilters(filter_items, filerTypeName, filterItemHashMap, filterSelectionItems);
        }
    }
}
