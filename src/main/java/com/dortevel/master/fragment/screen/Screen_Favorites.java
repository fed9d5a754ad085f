/*
 * Shows the favourite components in a single-column RecyclerView, with an empty-state view when
 * there are none. A single instance is created on first use of getInstance and kept in a static
 * field. onCreateView sets the title and calls updateView, which posts the real work 100 ms later
 * on the current thread's Handler. That delayed work fetches favourites from the screen
 * controller, builds a new layout manager and adapter, and installs the empty view when the list
 * is empty. onResume hides the shared container layout.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import catalog.beans.EmptyLayoutData;
import catalog.widget.EmptyRecyclerView;

import com.eureka.my.jiet.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.global.AppState;

public class Screen_Favorites extends EmptyStateFragment {
    private static Screen_Favorites screenFavorites;

    /**
     * Creates the fragment on the first call and returns the same one afterwards, so its fields
     * and view survive across uses.
     */
    public static Screen_Favorites getInstance() {

        if (screenFavorites == null) {
            screenFavorites = new Screen_Favorites();
        }

        return screenFavorites;
    }

    private View view;
    private StaggeredGridLayoutManager mLayoutManager;
    private ComponentAdapter recyclerAdapter;
    private FrameLayout wishlistemptyLayout = null;
    private EmptyRecyclerView mRecyclerView;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout parameters are not
        // applied; the view is attached later by the fragment system.
        view = inflater.inflate(R.layout.screen_11, null);
        wishlistemptyLayout = (FrameLayout) view.findViewById(R.id.wishlistemptyLayout);
        title = "Favourite";
        // updateView needs view and wishlistemptyLayout, so both are assigned before it is called.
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

        try {
            Handler handler = new Handler();
            // The 100 ms delay runs the rebuild after onCreateView has returned. The try/catch
            // around this call covers only posting the task, not exceptions thrown inside run().
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // componentList is replaced outright with the controller's favourites rather
                    // than appended to, so each refresh shows the current set.
                    componentList = AppState.getInstance().screenController.getFavoriteComponents();

                    mRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerview_rootview);
                    mLayoutManager = new StaggeredGridLayoutManager(1,
                            StaggeredGridLayoutManager.VERTICAL);
                    // This gap strategy lets the layout move items between spans to close gaps
                    // left by changes.
                    mLayoutManager.setGapStrategy(
                            StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setHasFixedSize(false);


                    if (componentList.size() == 0) {

                        // inflate with a parent attaches the new view to wishlistemptyLayout and
                        // returns that parent, so the tag and empty view refer to the frame
                        // itself.
                        View emptyView = AppState.getInstance().mainActivity.getLayoutInflater().inflate(R.layout.common_empty_view, wishlistemptyLayout);
                        EmptyLayoutData emptyLayoutData = new EmptyLayoutData(R.string.empty_wishlist_icon, R.string.empty_fav_title, R.string.empty_wishlist_message, R.string.clock_icon);
                        emptyView.setTag(emptyLayoutData);
                        mRecyclerView.setEmptyView(emptyView, false);
                    }


                    // The adapter is created even for an empty list, so the RecyclerView always
                    // has one and can show its empty view.
                    recyclerAdapter = new ComponentAdapter(AppState.getInstance().context, componentList, mRecyclerView);
                    mRecyclerView.setAdapter(recyclerAdapter);
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the shared container stays hidden while this screen is in
        // front.
        AppState.getInstance().containerLayout.setVisibility(View.GONE);
    }
}
