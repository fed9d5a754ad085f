package com.dortevel.master.common;

import android.widget.AbsListView;

/**
 * Scroll callbacks that carry the pager position along with the AbsListView scroll values.
 */
public interface ScrollListener {

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount, int pagerPosition);

	public void adjustScroll(int scrollHeight);

	}
