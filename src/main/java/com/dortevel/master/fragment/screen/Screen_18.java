/*
 * Shows a single-image screen. On creation and on each updateView it loads the screen's components
 * and, when there is at least one, tags the image view with the first component and lets the view
 * load from it.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.widget.FWImageView;

public class Screen_18 extends ScreenFragment2 {

    View rootView;
    FWImageView imageView;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_18, container, false);

        imageView= (FWImageView)rootView.findViewById(R.id.image);

        getScreenComponent();
        setScreen();
        mView = rootView;
        setBackground();

        return rootView;
    }

    private void setScreen(){
        // Only the first component is used; when there are none, the image view is left untouched.
        if(componentList.size() > 0) {
            imageView.setTag(componentList.get(0));
            imageView.getMyJson();
        }
    }

    @Override
    public void updateView() {
        super.updateView();

        getScreenComponent();
        if(componentList.size() > 0) {
            setScreen();
        }
    }
}
