/*
 * Uses the component_9 layout and carries public heading, subHeading, starTime, endTime,
 * eventAutoId and kind fields, where eventAutoId starts at -1 and starTime and kind at null.
 */
package com.dortevel.master.fragment.component;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ComponentData;

import java.sql.Timestamp;

public class Component_9 extends ComponentData {
    public String  heading , subHeading;
    public Timestamp starTime = null , endTime ;
    public long eventAutoId = -1;
    public String kind = null;
    @Override
    public void initializeComponent() {
        super.initializeComponent();
        layoutId = R.layout.component_9;
    }
}
