/*
 * Shows the fixed screen_29 layout with the screen's standard background.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ScreenFragment2;

public class Screen_29 extends ScreenFragment2{

    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_29, container, false);
        // mView is set before setBackground runs, the same order the gallery screens follow.
        mView = rootView;
        setBackground();

        return rootView;
    }

    public void callVuforia(){
    }

}
