/*
 * Sets layoutId to component_24 after base initialization, sharing that layout with Component_24.
 */
package com.dortevel.master.fragment.component;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ComponentData;

public class Component_28 extends ComponentData {
    @Override
    public void initializeComponent() {
        super.initializeComponent();
        layoutId = R.layout.component_24;
    }
}
