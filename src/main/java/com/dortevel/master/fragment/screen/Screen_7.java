/*
 * Shows the screen's components in a single-column vertical RecyclerView through a
 * ComponentAdapter. onCreateView applies the background, then builds the list in setScreenData,
 * which applies the background again once the adapter is attached. updateView appends more
 * components from the screen controller when the list already has items and notifies the adapter.
 * When the list is empty it rebuilds from scratch. An exception while building moves navigation
 * forward.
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

public class Screen_7 extends ScreenFragment2 {
    FWRecyclerView list;
    View rootView;
    StaggeredGridLayoutManager mLayoutManager;
    ComponentAdapter recyclerAdapter;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        list = (FWRecyclerView) rootView.findViewById(R.id.listView);
        setBackground();
        setScreenData();
        return rootView;
    }

    private void setScreenData() {
        try {
            list = (FWRecyclerView) rootView.findViewById(R.id.listView);
            getScreenComponent();
            // A staggered grid with one span lays the items out as one vertical column; a new
            // manager and adapter replace the old ones on each rebuild.
            mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            list.setLayoutManager(mLayoutManager);
            recyclerAdapter = new ComponentAdapter(AppState.getInstance().context, componentList, list);
            list.setAdapter(recyclerAdapter);
            list.getMyJson();
            setBackground();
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
            // screenId and the current count go to loadComponents, and the result is appended; 15
            // items plus 5 returned gives 20. items is then pointed at componentList again before
            // the adapter is notified.
            componentList.addAll(AppState.getInstance().screenController.loadComponents(screenId, componentList.size(), false));
            recyclerAdapter.items = componentList;
            recyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }
}
