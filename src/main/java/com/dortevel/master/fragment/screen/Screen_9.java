/*
 * Shows the screen's components in a single-column vertical RecyclerView through a
 * ComponentAdapter. onCreateView applies the background, then setScreenData builds the layout
 * manager and adapter and applies the background again. Unlike the other list screens,
 * setScreenData here does not call getMyJson on the list. updateView appends more components from
 * the screen controller when the list has items, and otherwise rebuilds. An exception while
 * building moves navigation forward.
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

public class Screen_9 extends ScreenFragment2 {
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
            // One span in a vertical staggered grid gives a single column of items.
            mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            list.setLayoutManager(mLayoutManager);
            recyclerAdapter = new ComponentAdapter(AppState.getInstance().context, componentList, list);
            list.setAdapter(recyclerAdapter);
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
        if (componentList.size() > 0) {
            // The count is checked with > 0 here; the appended batch comes from loadComponents,
            // which gets screenId and the current size, so 8 items plus 4 returned gives 12.
            componentList.addAll(AppState.getInstance().screenController.loadComponents(screenId, componentList.size(), false));
            recyclerAdapter.items = componentList;
            recyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }
}
