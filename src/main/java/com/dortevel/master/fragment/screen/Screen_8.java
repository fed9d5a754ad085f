/*
 * Shows the screen's components in a vertical RecyclerView with a LinearLayoutManager, inflated
 * from the screen_7 layout. The list view is looked up only inside setScreenData, so linearList
 * stays null until that first runs from onCreateView, after setBackground. updateView appends more
 * components from the screen controller when the list already has items. When the list is empty it
 * rebuilds the adapter. An exception while building moves navigation forward.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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

public class Screen_8 extends ScreenFragment2 {
    FWRecyclerView linearList;
    View rootView;
    LinearLayoutManager mLayoutManager;
    ComponentAdapter recyclerAdapter;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_7, container, false);

        setBackground();
        setScreenData();
        return rootView;
    }

    private void setScreenData() {
        try {

            // The RecyclerView in this layout has the id "list", unlike the "listView" used by the
            // fragment_list screens.
            linearList = (FWRecyclerView) rootView.findViewById(R.id.list);
            getScreenComponent();
            // LinearLayoutManager needs a context; getActivity() is attached while this runs from
            // onCreateView.
            mLayoutManager = new LinearLayoutManager(getActivity());
            linearList.setLayoutManager(mLayoutManager);
            recyclerAdapter = new ComponentAdapter(AppState.getInstance().context, componentList, linearList);
            linearList.setAdapter(recyclerAdapter);
            linearList.getMyJson();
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
            // The current count goes to loadComponents with screenId, the returned items are
            // appended, and items is reassigned before notifyDataSetChanged redraws the list.
            componentList.addAll(AppState.getInstance().screenController.loadComponents(screenId, componentList.size(), false));
            recyclerAdapter.items = componentList;
            recyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }
}
