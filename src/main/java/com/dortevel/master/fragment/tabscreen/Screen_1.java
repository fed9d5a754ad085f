/*
 * Shows a screen's components in a two-column vertical staggered grid. onCreateView inflates the
 * layout, applies the background and calls setScreenData, which finds the recycler view, calls the
 * inherited getScreenComponent and binds a ComponentAdapter2 over the inherited componentList.
 * updateView either appends more components to that same list and refreshes the adapter, or, when
 * the list is empty, runs the full setup again.
 */
package com.dortevel.master.fragment.tabscreen;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.adapter.ComponentAdapter2;
import com.dortevel.master.common.ScreenFragment;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWRecyclerView;

public class Screen_1 extends ScreenFragment {

    FWRecyclerView recyclerView;
    ComponentAdapter2 staggeredRecyclerAdapter;
    StaggeredGridLayoutManager layoutManager;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home_layout, container, false);
        setBackground();
        setScreenData();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setScreenData() {
        try {
            Log.e("VIEWPAGER","created");
            recyclerView = (FWRecyclerView) mView.findViewById(R.id.recyclerview_rootview);
            // Called before the adapter is built, since the adapter below is constructed with
            // componentList.
            getScreenComponent();
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);
            staggeredRecyclerAdapter = new ComponentAdapter2(AppState.getInstance().context, componentList, recyclerView);
            recyclerView.setAdapter(staggeredRecyclerAdapter);
            if (componentList.size() > 0) {
                if (AppState.getInstance().bottomBar.getVisibility() == View.VISIBLE) {
                    AppState.getInstance().bottomBar.setVisibility(View.VISIBLE);
                }
            }
            recyclerView.getMyJson();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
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
            Log.e("VIEWPAGER", "updateView");
            // The current size goes in as the second argument, so with 10 components already shown
            // the call receives 10; whatever it returns is appended to the shared list.
            componentList.addAll(AppState.getInstance().screenController.loadComponents(screenId, componentList.size(), true));
            // The adapter is pointed at the same list object and told that all its data changed,
            // so every item is redrawn, not only the appended ones.
            staggeredRecyclerAdapter.components = componentList;
            staggeredRecyclerAdapter.notifyDataSetChanged();
        } else {
            Log.e("VIEWPAGER", "set screen data");
            setScreenData();
        }
    }

    @Override
    public void setBackground() {
        super.setBackground();
    }
}
