/*
 * Shows a screen's components in a two-column vertical staggered grid inside an FWRecyclerView,
 * and pages more components in on later refreshes. onCreateView inflates the layout, copies
 * contents.db from the app's databases directory into its files directory, builds the grid and
 * then applies the background, so rootView must be set before setScreenData or setBackground run.
 * componentList, screenId and mView are inherited from ScreenFragment2 and shared with it.
 * updateView either appends to componentList and notifies the existing adapter, or rebuilds
 * everything when the list is empty.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.adapter.ComponentAdapter2;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWRecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class Screen_1 extends ScreenFragment2 {

    private FWRecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mLayoutManager;
    ComponentAdapter2 gridRecyclerAdapter;

    public Screen_1() {
    }

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_layout, container, false);

        // The database copy runs on the calling thread before the grid is built; any failure
        // inside it is only printed and does not stop the screen from loading.
        exportDb();

        setScreenData();

        setBackground();
        return rootView;
    }

    @Override
    public void setBackground() {
        // The base setBackground works on mView, so mView is pointed at this fragment's inflated
        // root first.
        mView = rootView;
        super.setBackground();
    }

    @Override
    public void updateView() {
        super.updateView();

        // An empty list takes the else branch and rebuilds the adapter, because
        // gridRecyclerAdapter may not exist yet when nothing has been loaded.
        if (componentList.size() != 0) {
            // Append the next page of components after the ones already shown
            List<ComponentData> updatedList = AppState.getInstance().screenController.loadComponents(screenId, componentList.size(), false);
            componentList.addAll(updatedList);

            // The adapter is given the same list object and then told to redraw every item, not
            // just the appended range.
            gridRecyclerAdapter.components = componentList;
            gridRecyclerAdapter.notifyDataSetChanged();

        } else {
            Log.e("List", "" + componentList.size());
            setScreenData();
        }
    }

    private void setScreenData() {

        try {

            mRecyclerView = (FWRecyclerView) rootView.findViewById(R.id.recyclerview_rootview);

            // getScreenComponent fills componentList, which the adapter below is constructed with,
            // so it must run before the adapter is created.
            getScreenComponent();

            mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setHasFixedSize(false);

            gridRecyclerAdapter = new ComponentAdapter2(AppState.getInstance().context, componentList, mRecyclerView);

            mRecyclerView.setAdapter(gridRecyclerAdapter);

            mRecyclerView.getMyJson();

        } catch (Exception e) {

            e.printStackTrace();

            // Any failure while building the grid makes the main activity open a screen with
            // forward navigation, passing this fragment and true.
            AppState.getInstance().mainActivity.openScreen(this, FWConstants.ScreenNavigation.SCREEN_NAVIGATION_FORWARD.ordinal(), true);

        }

    }

    // Copies the app's contents.db to the app's private files directory
    private void exportDb() {
        try {
            File sd = AppState.getInstance().context.getFilesDir();

            File data = Environment.getDataDirectory();
            // The copy only happens when the files directory is writable and the source database
            // exists; otherwise the method does nothing.
            if (sd.canWrite()) {
                // The path is resolved under Environment.getDataDirectory(), and File collapses
                // the doubled slashes, giving /data/data/<package>/databases/contents.db.
                String currentDBPath = "//data//" + AppState.getInstance().context.getPackageName() + "//databases//contents.db";
                String backupDBPath = "contents.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();

                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // transferFrom copies src.size() bytes starting at position 0; opening the
                    // FileOutputStream has already truncated any earlier contents.db in the files
                    // directory.
                    dst.transferFrom(src, 0, src.size());
                    src.close();

                    dst.close();

                }
            }

        }

        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
