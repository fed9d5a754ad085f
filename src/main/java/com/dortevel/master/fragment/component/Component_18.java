/*
 * Sets layoutId to component_18 after base initialization and declares a package-private
 * ComponentData list, subComponentList.
 */
package com.dortevel.master.fragment.component;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ComponentData;

import java.util.List;

public class Component_18 extends ComponentData
{
	List<ComponentData> subComponentList;
	@Override
	public void initializeComponent()
	{
		super.initializeComponent();
		layoutId = R.layout.component_18;
	}
}
