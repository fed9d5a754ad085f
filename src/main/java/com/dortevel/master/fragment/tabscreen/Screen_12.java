/*
 * Shows a screen's components as a vertical list with dividers. setScreenData finds the recycler
 * view, calls the inherited getScreenComponent and binds a ComponentAdapter over componentList;
 * updateView appends components from screenController.loadComponents when the list is non-empty,
 * and otherwise reruns setScreenData.
 */
package com.dortevel.master.fragment.tabscreen;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.common.ScreenFragment;
import com.dortevel.master.decoration.DividerDecoration;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWRecyclerView;

public class Screen_12 extends ScreenFragment {

    FWRecyclerView list;
    ComponentAdapter recyclerAdapter;
    LinearLayoutManager mLayoutManager;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_list, container, false);
        list = (FWRecyclerView) mView.findViewById(R.id.listView);
        setScreenData();
        setBackground();
        return mView;
    }

    private void setScreenData() {
        // Looked up again because updateView can call this method after onCreateView has already
        // assigned the field.
        list = (FWRecyclerView) mView.findViewById(R.id.listView);
        getScreenComponent();
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Guarded by the count so that a second setup on the same view, as from updateView with an
        // empty list, does not stack another divider decoration.
        if (list.getItemDecorationCount() == 0)
            list.addItemDecoration(new DividerDecoration(getActivity().getResources().getDrawable(R.drawable.divider), false, false));
        list.setLayoutManager(mLayoutManager);
        recyclerAdapter = new ComponentAdapter(AppState.getInstance().context, componentList, list);
        list.setAdapter(recyclerAdapter);
        if (componentList.size() > 0) {
            if (AppState.getInstance().bottomBar.getVisibility() == View.VISIBLE) {
                AppState.getInstance().bottomBar.setVisibility(View.VISIBLE);
            }
        }
        list.getMyJson();
    }

    @Override
    public void updateView() {
        super.updateView();
        if(componentList.size() > 0) {
            if (AppState.getInstance().bottomBar.getVisibility() == View.VISIBLE) {
                AppState.getInstance().bottomBar.setVisibility(View.VISIBLE);
            }
        }
        if(componentList.size()!=0) {
            // The third argument is false here, unlike the grid screen; the current size is passed
            // as the second, and the result is appended before the adapter is refreshed in full.
            componentList.addAll(AppState.getInstance().screenController.loadComponents(screenId, componentList.size(), false));
            recyclerAdapter.items = componentList;
            recyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }
}
