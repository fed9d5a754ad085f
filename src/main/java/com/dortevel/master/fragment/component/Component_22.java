/*
 * Sets layoutId to component_22 after base initialization; its upDateView override only passes the
 * view and data on to ComponentData.
 */
package com.dortevel.master.fragment.component;

import android.view.View;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ComponentData;

public class Component_22 extends ComponentData
{
	@Override
	public void initializeComponent()
	{
		super.initializeComponent();
		layoutId = R.layout.component_22;
	}

	@Override
	public void upDateView(View view, String data) {
		super.upDateView(view, data);
	}
}
