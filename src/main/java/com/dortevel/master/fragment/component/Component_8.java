/*
 * Sets layoutId to the item_list_vertical layout once the base initializeComponent has run.
 */
package com.dortevel.master.fragment.component;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ComponentData;

public class Component_8 extends ComponentData	{
	@Override
	public void initializeComponent()
	{
		super.initializeComponent();
		layoutId = R.layout.item_list_vertical;
	}
}
