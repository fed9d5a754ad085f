/*
 * Uses the component_42 layout; upDateView casts the given view to FacebookFeedView and hands it
 * the raw data string, so any other view type throws ClassCastException.
 */
package com.dortevel.master.fragment.component;

import android.view.View;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.widget.FacebookFeedView;

public class Component_42 extends ComponentData
{
	@Override
	public void initializeComponent()
	{
		super.initializeComponent();
		layoutId = R.layout.component_42;
	}

	@Override
	public void upDateView(View view, String data) {
		((FacebookFeedView) view).renderFeed(data);
	}
}
