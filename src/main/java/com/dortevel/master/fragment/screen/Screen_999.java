/*
 * Shows the screen's components in a vertical RecyclerView with a LinearLayoutManager and a
 * drawable divider between items. onCreateView builds the list in setScreenData before applying
 * the background. updateView appends more components from the screen controller when the list has
 * items, and otherwise rebuilds. This setScreenData has no try/catch, so an exception while
 * building goes up to the caller instead of moving navigation forward.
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
import com.dortevel.master.decoration.DividerDecoration;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWRecyclerView;

/*
 RecyclerView
*/

public class Screen_999 extends ScreenFragment2 {
    FWRecyclerView list;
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
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        list = (FWRecyclerView) rootView.findViewById(R.id.listView);

        setScreenData();
        setBackground();
        return rootView;
    }

    private void setScreenData() {
        list = (FWRecyclerView) rootView.findViewById(R.id.listView);
        getScreenComponent();
        mLayoutManager = new LinearLayoutManager(getActivity());

        // The divider decoration is added once; a rebuild on the same list keeps it. getActivity()
        // must be attached, which holds when this runs from onCreateView.
        if (list.getItemDecorationCount() == 0)
            list.addItemDecoration(new DividerDecoration(getActivity().getResources().getDrawable(R.drawable.divider), false, false));

        list.setLayoutManager(mLayoutManager);
        // A new adapter replaces any earlier one on each rebuild, with the freshly loaded
        // componentList.
        recyclerAdapter = new ComponentAdapter(AppState.getInstance().context, componentList, list);
        list.setAdapter(recyclerAdapter);
        list.getMyJson();
    }

    @Override
    public void updateView() {
        super.updateView();
        if (componentList.size() != 0) {
            // screenId and the current count go to loadComponents; the result is appended and
            // items is reassigned before the adapter is notified.
            componentList.addAll(AppState.getInstance().screenController.loadComponents(screenId, componentList.size(), false));
            recyclerAdapter.items = componentList;
            recyclerAdapter.notifyDataSetChanged();
        } else {
            // An empty list is rebuilt through setScreenData, which keeps the decoration.
            setScreenData();
        }
    }

    @Override
    public void setBackground() {
        mView = rootView;
        super.setBackground();
    }
}
