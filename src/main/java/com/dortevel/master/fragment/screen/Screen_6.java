/*
 * Shows the screen's components in a single-column vertical RecyclerView through a
 * ComponentAdapter. onCreateView builds the list through setScreenData, then applies the
 * background to the inflated root. updateView grows the list when it already has items: it asks
 * the screen controller for more components, appends them and notifies the adapter. When the list
 * is empty it rebuilds from scratch. An exception while building moves navigation forward.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWRecyclerView;

/*
 RecyclerView
*/

public class Screen_6 extends ScreenFragment2 {
    FWRecyclerView list;
    StaggeredGridLayoutManager mLayoutManager;
    ComponentAdapter recyclerAdapter;

    View rootView;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        list = (FWRecyclerView) rootView.findViewById(R.id.listView);

        setScreenData();
        setBackground();
        return rootView;
    }

    private void setScreenData() {
        try {
            list = (FWRecyclerView) rootView.findViewById(R.id.listView);
            getScreenComponent();
            // A staggered grid with one span lays the items out as a single vertical column.
            mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            list.setLayoutManager(mLayoutManager);
            recyclerAdapter = new ComponentAdapter(AppState.getInstance().context, componentList, list);
            list.setAdapter(recyclerAdapter);
            list.getMyJson();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building hands this fragment to openScreen with the
            // forward-navigation ordinal.
            AppState.getInstance().mainActivity.openScreen(this, FWConstants.ScreenNavigation.SCREEN_NAVIGATION_FORWARD.ordinal(), true);
        }
    }

    @Override
    public void setBackground() {
        mView = rootView;
        super.setBackground();
    }

    @Override
    public void updateView() {
        super.updateView();
        if (componentList.size() != 0) {
            // screenId and the current count go to loadComponents, and whatever comes back is
            // appended; with 20 items and 10 returned the list holds 30. items is then pointed at
            // componentList again before notifyDataSetChanged redraws.
            componentList.addAll(AppState.getInstance().screenController.loadComponents(screenId, componentList.size(), false));
            recyclerAdapter.items = componentList;
            recyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }
}
