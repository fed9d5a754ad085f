/*
 * A RecyclerView whose scroll listener pauses image loading while the user drags and resumes it
 * when scrolling stops. On each load-more callback from its EndlessScrollListener2 base it asks
 * the current screen from AppState for more components, loading them from the local database or,
 * failing that, requesting them from the server. The two attribute constructors read text type,
 * parent depth and JSON key from the layout.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.callbacks.EndlessScrollListener2;
import com.dortevel.master.common.AppSettings;
import com.dortevel.master.db.DbQueryHelper;
import com.dortevel.master.fragment.screen.Screen_17;
import com.dortevel.master.global.AppState;

public class FWRecyclerView extends RecyclerView {
	String jsonKey;
	int parentDepth;
	String textType;
	private boolean enabled = true;

	public FWRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		init();
		// Each constructor installs its own listener, so the scroll behaviour holds however the
		// view is created.
		setOnScrollListener(new LoadMoreListener());
	}

	public FWRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		init();
		setOnScrollListener(new LoadMoreListener());
	}

	public FWRecyclerView(Context context) {
		super(context);
		init();
		setOnScrollListener(new LoadMoreListener());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	private void init() {
	}

	public void getMyJson() {
		View ancestor = this;
		for (int i = 0; i < parentDepth; i++)
			ancestor = (View) ancestor.getParent();
	}

	/**
	 * Reads indices 0, 6 and 4 of the TextViewPlus styleable; the array is recycled even when
	 * reading fails.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
		try {
			textType = a.getString(0);
			parentDepth = a.getInt(6, 0);
			jsonKey = a.getString(4);
		} catch (Exception e) {

		} finally {
			a.recycle();
		}
	}

	private class LoadMoreListener extends EndlessScrollListener2 {

		@Override
		public void onScrollStateChanged(RecyclerView view, int scrollState) {
			// Image loading is paused while the list is dragged
			switch (scrollState) {
				// A settling fling matches no case, so the pipeline keeps whatever state the last
				// idle or drag left it in.
				case RecyclerView.SCROLL_STATE_IDLE:
					Fresco.getImagePipeline().resume();
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
					Fresco.getImagePipeline().pause();
					break;
			}
		}

		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			// A Screen_17 screen refreshes its view before the load-more check.
			if (AppState.getInstance().screenController.currentScreen instanceof Screen_17) {
				AppState.getInstance().screenController.currentScreen.updateView();
			}
			// No current screen means nothing is loaded.
			AppSettings activity = AppState.getInstance().screenController.currentScreen;
			if (activity != null) {
				// More components load only for a positive screen id whose server data continues.
				// The current list size is the offset, so loading continues after the items
				// already present; a page not yet stored is asked of the server.
				if (activity.screenId > 0) {
					// A fresh helper is made per callback; any failure in the lookup or request is
					// printed and scrolling goes on.
					DbQueryHelper db = new DbQueryHelper(AppState.getInstance().context);
					try {
						// Because && short-circuits, loadComponents runs only when isCofScreen is
						// true, and the server request only when that load also returns an empty
						// list.
						boolean isFetched = db.isCofScreen(activity.screenId);
						if (isFetched && AppState.getInstance().screenController.loadComponents(activity.screenId, activity.componentList.size(), false).isEmpty()) {
							AppState.getInstance().screenController.requestScreenData(activity.screenId, activity.componentList.size(), false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
