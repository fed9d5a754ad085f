/*
 * Shows the user's favourite components in a single-column staggered list under a toolbar titled
 * "Favourites". Each call to updateView fetches the favourites from the screen controller,
 * replaces componentList, and builds a new layout manager and ComponentAdapter, so the list
 * reflects the controller's current favourites. An empty result also shows a long toast.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.global.AppState;

public class Screen_13 extends EmptyStateFragment {

    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mLayoutManager;

    private ComponentAdapter recyclerAdapter;

    private int rowtype = -1;

    private View view;

    public Screen_13() {
    }

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.screen_11, null);
        // title and flag are inherited from EmptyStateFragment and are set before updateView runs.
        title = "Favourites";
        flag = 0;
        updateView();

        // The background is set directly from the preferences colour through
        // AppUtils.parseColorOrDefault, not through setBackground.
        view.setBackgroundColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getBackgroundColor()));

        return view;
    }

    @Override
    public void setBackground() {
        mView = view;
        super.setBackground();
    }

    @Override
    public void updateView() {
        super.updateView();
        AppState.getInstance().mainActivity.toolbar.setTitle("Favourites");

        // componentList is replaced by the controller's result on every update rather than
        // appended to.
        componentList = AppState.getInstance().screenController.getFavoriteComponents();

        if (componentList.size() == 0)
            Toast.makeText(getActivity(), "Nothing has been added to Favorites", Toast.LENGTH_LONG).show();


        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_rootview);
        mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // This gap strategy lets the layout manager move items between spans to close gaps.
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(false);

        recyclerAdapter = new ComponentAdapter(AppState.getInstance().context, componentList, mRecyclerView);

        mRecyclerView.setAdapter(recyclerAdapter);
    }

}
