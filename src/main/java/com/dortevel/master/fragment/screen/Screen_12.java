/*
 * Shows the screen's components as a vertical list with dividers in an FWRecyclerView, backed by a
 * ComponentAdapter. onCreateView builds the list through setScreenData. Later calls to updateView
 * append the next batch to the same list when it already has items, or rebuild the list when it is
 * empty. componentList, screenId and mView come from ScreenFragment2.
 */
package com.dortevel.master.fragment.screen;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.decoration.DividerDecoration;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWRecyclerView;

import java.util.List;

public class Screen_12 extends ScreenFragment2   {

    FWRecyclerView list;

    LinearLayoutManager mLayoutManager;
    ComponentAdapter recyclerAdapter;

    View rootView;

    @Override
    public void initializeScreen() {

        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        list = (FWRecyclerView)rootView.findViewById(R.id.listView);

        setScreenData();
        setBackground();

        return rootView;
    }

    private void setScreenData(){

        try {

            list = (FWRecyclerView)rootView.findViewById(R.id.listView);
            getScreenComponent();
            mLayoutManager = new LinearLayoutManager(getActivity());
            Drawable dividerDrawable = getActivity().getResources().getDrawable(R.drawable.divider);
            // The divider is added only when no decoration exists yet, so rebuilding the list
            // through updateView does not stack dividers.
            if (list.getItemDecorationCount() == 0)
                list.addItemDecoration(new DividerDecoration(dividerDrawable, false, false));

            list.setLayoutManager(mLayoutManager);

            recyclerAdapter = new ComponentAdapter(AppState.getInstance().context, componentList, list);

            list.setAdapter(recyclerAdapter);

            list.getMyJson();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup makes the main activity open a forward screen instead.
            AppState.getInstance().mainActivity.openScreen(this, FWConstants.ScreenNavigation.SCREEN_NAVIGATION_FORWARD.ordinal(), true);
        }

    }

    @Override
    public void updateView() {
        super.updateView();

        if (componentList.size() != 0) {

            // Passes the current item count to loadComponents, for example 15 when fifteen
            // components are shown, appends what it returns, and then redraws the whole list.
            List<ComponentData> updatedList = AppState.getInstance().screenController.loadComponents(screenId, componentList.size(), false);
            componentList.addAll(updatedList);

            recyclerAdapter.items = componentList;
            recyclerAdapter.notifyDataSetChanged();

        } else {

            // With no components the adapter may not exist yet, so the list is built again from
            // scratch.
            setScreenData();

        }
    }

    @Override
    public void setBackground() {
        // The base class applies the background to mView, so mView must point at this fragment's
        // root.
        mView = rootView;
        super.setBackground();
    }

}
