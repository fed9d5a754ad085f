/*
 * Sets layoutId to the component_10 layout once the base initializeComponent has run.
 */
package com.dortevel.master.fragment.component;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ComponentData;

public class Component_10 extends ComponentData
{
	@Override
	public void initializeComponent()
	{
		super.initializeComponent();
		layoutId = R.layout.component_10;
	}
}
