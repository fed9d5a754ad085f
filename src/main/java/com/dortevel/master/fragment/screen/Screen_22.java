/*
 * Shows the screen's components in a vertical recycler list and grows that list with further
 * components when updateView is called.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWRecyclerView;

/**
 * Screen that lists its components in a vertical recycler view
 */
public class Screen_22 extends ScreenFragment2 {
    private FWRecyclerView myRecyclerView;
    ComponentAdapter listRecyclerAdapter;
    private LinearLayoutManager myLayoutManager;
    View rootView;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_screen_22, container, false);
        setScreenData();
        setBackground();

        return rootView;
    }

    @Override
    public void setBackground() {
        // Points the base class's mView at this fragment's root before the base setBackground
        // runs, since this screen inflates into rootView.
        mView = rootView;
        super.setBackground();
    }

    @Override
    public void updateView() {
        super.updateView();
        if (componentList.size() != 0) {
            // Appends the next batch, using the current list size as the offset; an empty list is
            // rebuilt through setScreenData instead.
            componentList.addAll(AppState.getInstance().screenController.loadComponents(screenId, componentList.size(), false));

            // The adapter is pointed at the grown list before it redraws.
            listRecyclerAdapter.items = componentList;
            listRecyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }

    private void setScreenData() {
        // The single-argument LinearLayoutManager constructor lays rows out vertically.
        myLayoutManager = new LinearLayoutManager(getActivity());
        // Fills componentList before the adapter is built over it.
        getScreenComponent();
        listRecyclerAdapter = new ComponentAdapter(AppState.getInstance().context, componentList,myRecyclerView);
        myRecyclerView = (FWRecyclerView) rootView.findViewById(R.id.recyclerview_rootview);

        myRecyclerView.setLayoutManager(myLayoutManager);
        myRecyclerView.setHasFixedSize(false);
        myRecyclerView.setAdapter(listRecyclerAdapter);
        myRecyclerView.getMyJson();
        // Lets rows draw into the padding area while scrolling.
        myRecyclerView.setClipToPadding(false);
    }
}
