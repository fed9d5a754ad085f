/*
 * Shows screen components in custom linear list widgets, choosing the layout by the inherited
 * screenType. Type 5 inflates a layout that also holds a horizontal list, which receives the first
 * component; other types have only the vertical list, which receives the whole componentList.
 * setScreenData hands data to the widgets through their tags and then calls getMyJson on each, and
 * updateView reruns it.
 */
package com.dortevel.master.fragment.tabscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ScreenFragment;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWHorizontalLinearList;
import com.dortevel.master.widget.FWLinearList;

public class Screen_8 extends ScreenFragment {
    FWHorizontalLinearList horizontalLinearList;
    FWLinearList linearList;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only this branch assigns horizontalLinearList, so for other types the field stays null
        // and setScreenData skips it.
        if (screenType == 5) {
            mView = inflater.inflate(R.layout.screen_5, container, false);
            horizontalLinearList = (FWHorizontalLinearList) mView.findViewById(R.id.icomoonList);
        } else {
            mView = inflater.inflate(R.layout.screen_7, container, false);
        }
        linearList = (FWLinearList) mView.findViewById(R.id.list);
        setBackground();
        setScreenData();
        return mView;
    }

    private void setScreenData() {
        getScreenComponent();
        // With an empty list neither widget gets a tag or a getMyJson call.
        if (componentList.size() > 0) {
            if (horizontalLinearList != null) {
                horizontalLinearList.setTag(componentList.get(0));
                horizontalLinearList.getMyJson();
            }
            // This tag is the whole list, while the horizontal list above gets only its first
            // element.
            linearList.setTag(componentList);
            if (componentList.size() > 0) {
                if (AppState.getInstance().bottomBar.getVisibility() == View.VISIBLE) {
                    AppState.getInstance().bottomBar.setVisibility(View.VISIBLE);
                }
            }
            linearList.getMyJson();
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
            setScreenData();
        } else {
            setScreenData();
        }
    }
}
