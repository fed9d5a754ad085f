/*
 * Shows a screen's components in a two-column RecyclerView grid. setScreenData builds the list,
 * layout manager and adapter from componentList. updateView either appends the next batch from the
 * screen controller to that list and refreshes the adapter, or rebuilds everything when the list
 * is empty.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.adapter.GridComponentAdapter;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWRecyclerView;

public class Screen_15 extends ScreenFragment2 {
    View rootView;
    private FWRecyclerView mRecyclerView;

    GridComponentAdapter gridRecyclerAdapter;
    private GridLayoutManager mLayoutManager;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_layout, container, false);

        setScreenData();
        setBackground();
        return rootView;
    }

    @Override
    public void setBackground() {
        // The base setBackground works on mView, so mView must point at this inflated layout
        // before the super call.
        mView = rootView;
        super.setBackground();
    }

    @Override
    public void updateView() {
        super.updateView();
        if (componentList.size()!=0)
        {
            // loadComponents is passed the current size (for example 20 when 20 components are
            // shown), and whatever it returns is appended to the end of the list.
            componentList.addAll(AppState.getInstance().screenController.loadComponents(screenId,componentList.size(),false));
            // Points the adapter at the grown list and redraws every item.
            gridRecyclerAdapter.items = componentList;
            gridRecyclerAdapter.notifyDataSetChanged();
        }
        else
            setScreenData();
    }

    private void setScreenData()
    {
        mRecyclerView =  (FWRecyclerView)  rootView.findViewById(R.id.recyclerview_rootview);
        getScreenComponent();
        // The 2 sets two columns per row.
        mLayoutManager = new GridLayoutManager(getActivity(),2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(false);
        gridRecyclerAdapter = new GridComponentAdapter(AppState.getInstance().context, componentList, mRecyclerView);
        mRecyclerView.setAdapter(gridRecyclerAdapter);
        mRecyclerView.getMyJson();
        mRecyclerView.setClipToPadding(false);
    }
}
