/*
 * Shows the screen's components in a two-column GridLayoutManager grid through a
 * GridComponentAdapter. onCreateView inflates the layout and calls updateView, which reloads
 * componentList and creates a new layout manager and adapter on every run, then the background is
 * applied through the inherited mView.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.adapter.GridComponentAdapter;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.global.AppState;

public class Screen_11 extends ScreenFragment2 {

    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;

    private GridComponentAdapter staggeredRecyclerAdapter;
    private boolean loading = true;
    int pastVisiblesItem[], visibleItemCount, totalItemCount;
    private int rowtype = -1;

    private View view;

    public Screen_11() {
    }

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout parameters are not resolved against a
        // container.
        view = inflater.inflate(R.layout.screen_11, null);

        // view must be assigned before this call, because updateView looks up the RecyclerView
        // inside it.
        updateView();

        setBackground();

        return view;
    }

    @Override
    public void setBackground() {
        mView = view;
        super.setBackground();
    }

    @Override
    public void updateView() {
        super.updateView();

        getScreenComponent();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_rootview);
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(false);
        // The adapter is built around the current componentList and replaces any earlier adapter
        // on each update.
        staggeredRecyclerAdapter = new GridComponentAdapter(AppState.getInstance().context, componentList, mRecyclerView);

        mRecyclerView.setAdapter(staggeredRecyclerAdapter);

    }

}
