/*
 * Sets layoutId to component_33 after base initialization, sharing that layout with Component_33.
 */
package com.dortevel.master.fragment.component;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ComponentData;

public class Component_70 extends ComponentData	{
	@Override
	public void initializeComponent()
	{
		super.initializeComponent();
		layoutId = R.layout.component_33;
	}
}
