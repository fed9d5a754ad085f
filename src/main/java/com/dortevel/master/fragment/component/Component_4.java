/*
 * Uses the component_4 layout, and its getView override inflates that layout anew through
 * layoutInflater with no parent on every call.
 */
package com.dortevel.master.fragment.component;

import android.view.View;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ComponentData;

public class Component_4 extends ComponentData {
    @Override
    public void initializeComponent() {
        super.initializeComponent();
        layoutId = R.layout.component_4;
    }

    @Override
    public View getView() {
        return layoutInflater.inflate(layoutId, null);
    }
}
