/*
 * Shows the launch screen from retail data cached in app preferences, as a single-column vertical
 * RecyclerView fed by Screen1_Adapter_Updated. getInstance hands out one shared fragment object
 * kept in a static field. If the cached data or its title cannot be read, it clears the whole back
 * stack and returns no view. onResume pushes the stored title into the action bar.
 */
package catalog.ui.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import catalog.adapter.Screen1_Adapter_Updated;
import catalog.beans.Screen_Component;
import catalog.widget.CommonRetailFragment;

import com.eureka.my.jiet.R;
import com.dortevel.master.bean.Retail;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class RetailLaunchScreen extends CommonRetailFragment {

    private static RetailLaunchScreen instance;
    private View view;
    private LinearLayout progress;
    private RecyclerView recyclerView;
    private Screen1_Adapter_Updated screen1_adapter_updated;
    private int actionState;
    private int categoryPosition;
    private View background;
    private ArrayList<Screen_Component> componentsArray;

    /**
     * Lazy singleton with no locking: the first call creates the fragment and every later call
     * returns that same object, so its fields carry over between uses.
     */
    public static RetailLaunchScreen getInstance() {
        if (null == instance) {
            instance = new RetailLaunchScreen();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.common_recycler_view, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        background = view.findViewById(R.id.background);
        recyclerView.setNestedScrollingEnabled(false);

        // A staggered grid with a span count of 1 lays the items out as a plain vertical list.
        StaggeredGridLayoutManager gaggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gaggeredGridLayoutManager);

        progress = (LinearLayout) view.findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
        Retail mResponse = AppState.getInstance().appPreferences.getRetailData();
        try {
            // A null retail object or a null title throws here. The catch then pops every back
            // stack entry (a null name with INCLUSIVE) and returns no view.
            screen_title = Html.fromHtml(mResponse.getReatilAppProperties().getTitle()).toString();
            screen1_adapter_updated = new Screen1_Adapter_Updated(mResponse);
            recyclerView.setAdapter(screen1_adapter_updated);
            setHasOptionsMenu(Boolean.TRUE);
        } catch (Exception e) {

            AppState.getInstance().mainActivity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return null;
        }
        return view;
    }


    @Override
    public void onResume() {
        // The action bar title is set before super.onResume, using the screen_title computed in
        // onCreateView.
        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, 0);
        super.onResume();
    }
}
