/*
 * Watches RecyclerView scrolling to trigger paged loading and, while offline, to slide the shared
 * root view. Each onScrolled call reads the layout manager's child count, item count and first
 * visible position. It resets paging when the item count shrinks and clears the loading flag once
 * the count grows. When the user is not scrolling back, the last item is visible and nothing is
 * loading, it reads the current screen's pagination setting. If pagination is on and the screen is
 * not local, it calls the subclass's onLoadMore with the next page and stays loading until more
 * items arrive. The page counter, previous item count, loading flag and last first-visible
 * position carry over between calls.
 */
package com.dortevel.master.callbacks;

import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.db.Contract;
import com.dortevel.master.fragment.screen.Screen_17;
import com.dortevel.master.global.AppState;

public abstract class EndlessScrollListener2 extends RecyclerView.OnScrollListener {

	private int visibleThreshold = 5;
	// The page index passed on to onLoadMore
	private int currentPage = 0;
	/**
	 * Item count recorded when the last load finished; a smaller current count means the adapter
	 * was reset.
	 */
	public int previousTotalItemCount = 0;
	/**
	 * Starts true so the first arrival of items is recorded as a finished load rather than
	 * skipped.
	 */
	private boolean loading = true;
	// Sets the starting page index
	private int startingPageIndex = 0;

	/**
	 * Starting at -1 lets the first scroll pass the forward-motion check; after that a load is
	 * considered only while the first visible position has not moved backward.
	 */
	private int mLastFirstVisibleItem = -1;

	/**
	 * Remembers whether the root view is slid in, so each change of scroll direction starts just
	 * one animation.
	 */
	private boolean showingRetryView = true;


	public EndlessScrollListener2() {
	}

	public EndlessScrollListener2(int visibleThreshold) {
		this.visibleThreshold = visibleThreshold;
	}

	/**
	 * The start page also sets currentPage, so the first onLoadMore receives startPage + 1.
	 */
	public EndlessScrollListener2(int visibleThreshold, int startPage) {
		this.visibleThreshold = visibleThreshold;
		this.startingPageIndex = startPage;
		this.currentPage = startPage;
	}

	@Override
	public void onScrollStateChanged(RecyclerView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		super.onScrolled(view, dx, dy);
		try {
		
			int firstVisibleItem = 0;
			
			RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
			int visibleItemCount = layoutManager.getChildCount();
			int totalItemCount = layoutManager.getItemCount();
	
			if (view.getLayoutManager() instanceof StaggeredGridLayoutManager) {
				int[] firstVisibleItemPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
				((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(firstVisibleItemPositions);
				// For staggered grids the first visible position reported for the last span is
				// used.
				firstVisibleItem = firstVisibleItemPositions[firstVisibleItemPositions.length - 1];
			} else if (view.getLayoutManager() instanceof LinearLayoutManager) {
				firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
			} else if (view.getLayoutManager() instanceof LinearLayoutManager) {
				firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
			}
	
			// Slide the root view out while scrolling down and back in while scrolling up
			if (!AppUtils.isNetworkConnected(AppState.getInstance().context)) {
				if (dy > 0) {
					if (showingRetryView) {
						// Moves the root view up by its own height, taking it out of sight while
						// scrolling down.
						AppState.getInstance().rootView.animate().translationY(-AppState.getInstance().rootView.getHeight())
								.alpha(1.0f)
								.setDuration(400);
						showingRetryView = false;
					}
				} else if (dy < 0) {
					if (!showingRetryView) {
						AppState.getInstance().rootView.animate().translationY(0).alpha(1.0f)
								.setDuration(400);
						showingRetryView = true;
					}
				}
			}
	
			// The count dropped, e.g. from 40 to 0 after a refresh: the page returns to the start
			// and, at zero, loading is set so the next batch is treated as a completed first load.
			if (totalItemCount < previousTotalItemCount) {
				currentPage = startingPageIndex;
				previousTotalItemCount = totalItemCount;
				if (totalItemCount == 0) {
					loading = true;
				}
			}
			if (loading && (totalItemCount > previousTotalItemCount)) {
				loading = false;
				previousTotalItemCount = totalItemCount;
			}
			if ((firstVisibleItem >= mLastFirstVisibleItem) && ((firstVisibleItem + visibleItemCount) >= totalItemCount) && !loading) {
	
				boolean pagination = false;
	
				//Set pagination
				Cursor cursor = null;
	
				try {
					// Screen_17 carries its own pagination flag. Other screens read the pagination
					// column of the current screen's row, where only "cof" in any case enables it.
					// A failed query leaves pagination false.
					if (!(AppState.getInstance().currentFragment instanceof Screen_17)) {
						cursor = AppState.getInstance().mainActivity.getContentResolver().query(
								Contract.Screen.getUriForScreen(AppState.getInstance().screenController.currentScreen.screenId),
								new String[]{"pagination"},
								null, null,
								null);
						if (cursor != null && cursor.moveToFirst()) {
							if (cursor.getString(0).equalsIgnoreCase("cof")) {
								pagination = true;
							} else {
								pagination = false;
							}
						}
					} else {
						pagination = ((Screen_17) (AppState.getInstance().currentFragment)).pagination;
					}
				} catch (Exception ex) {
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
	
				if (pagination && !AppState.getInstance().screenController.currentScreen.localScreen) {
					// Example: with start page 0 the first trigger requests page 1 along with the
					// current item count, and loading stays true until the item count rises above
					// the recorded count.
					onLoadMore(currentPage + 1, totalItemCount);
					currentPage++;
					loading = true;
				}
			}
	
			mLastFirstVisibleItem = firstVisibleItem;
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	// Defines the process for actually loading more data based on page
	public abstract void onLoadMore(int page, int totalItemsCount);

}
