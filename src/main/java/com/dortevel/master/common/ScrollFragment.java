/*
 * Abstract fragment base that implements ScrollListener with an empty onScroll, holds a public
 * screenHost reference and a listener set through setScrollListener; subclasses must supply
 * adjustScroll.
 */
package com.dortevel.master.common;

import android.app.Fragment;
import android.widget.AbsListView;

public abstract class ScrollFragment extends Fragment implements ScrollListener {


	public ComponentData screenHost;

	protected ScrollListener scrollListener;



	public void setScrollListener(ScrollListener scrollListener) {

		this.scrollListener = scrollListener;

	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagerPosition) {
	
	}

}
