/*
 * Builds a screen with a coloured header bar, a horizontal list and a vertical list, all fed from
 * the screen's components. The bar takes the primary toolbar colour from the app preferences. The
 * last component supplies the bar heading, the bar's click action and the horizontal list's data,
 * and the full list goes to the vertical list. Each run of setScreenData loads the components
 * again, and any exception during setup moves navigation forward through openScreen.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWHorizontalLinearList;
import com.dortevel.master.widget.FWLinearList;
import com.dortevel.master.widget.FWTextView;

public class Screen_5 extends ScreenFragment2 {
    FrameLayout bar;
    FWTextView barHeading;
    FWHorizontalLinearList horizontalLinearList;
    View rootView;
    FWLinearList linearList;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.screen_5, container, false);

        linearList = (FWLinearList) rootView.findViewById(R.id.list);

        bar = (FrameLayout) rootView.findViewById(R.id.bar);
        bar.setBackgroundColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

        horizontalLinearList = (FWHorizontalLinearList) rootView.findViewById(R.id.icomoonList);
        barHeading = (FWTextView) rootView.findViewById(R.id.heading);

        setBackground();
        setScreenData();
        return rootView;
    }

    private void setScreenData() {
        try {
            getScreenComponent();
            if (componentList.size() > 0) {

                // The last component, not the first, drives the heading; applyJson reads its data
                // from the tag, so the tag has to be set first.
                barHeading.setTag(componentList.get(componentList.size() - 1));
                barHeading.applyJson(0);

                bar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The click reads componentList when tapped, not when the listener was
                        // set; if the list is empty by then it is loaded again before indexing
                        // size() - 1.
                        if (componentList.size() == 0) {
                            getScreenComponent();
                        }
                        AppState.getInstance().screenController.handleComponentClick(componentList.get(componentList.size() - 1));
                    }
                });

                // Both lists get their data through setTag and read it in getMyJson, so each
                // setTag has to come before its getMyJson. The vertical list gets the whole list
                // object rather than one component.
                horizontalLinearList.setTag(componentList.get(componentList.size() - 1));
                horizontalLinearList.getMyJson();
                linearList.setTag(componentList);
                linearList.getMyJson();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during setup hands this fragment to openScreen with the
            // forward-navigation ordinal instead of leaving a half-built screen.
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
        // Runs the inherited update, then rebuilds the whole screen from freshly loaded
        // components.
        super.updateView();
        if (componentList.size() != 0) {
            setScreenData();
        } else {
            setScreenData();
        }
    }
}
