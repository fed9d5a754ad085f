/*
 * Scroll listener for a RecyclerView that asks its subclass to load more rows once the end of the
 * list comes into view. On each scroll it reads the total item count, the attached child count and
 * the first visible position from the layout manager. It calls onLoadMore when the list is not
 * moving back toward the top and the visible window reaches the last item. Any failure while
 * reading the layout manager, such as a missing one, is caught and printed.
 */
package catalog.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import catalog.utils.Utility;

import com.dortevel.master.global.AppState;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold = 5;
    private int currentPage = 0;
    public int previousTotalItemCount = 0;
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 0;

    /**
     * Starts at -1 so the first scroll event always passes the direction test.
     */
    private int mLastFirstVisibleItem = -1;

    private int totalItemShown = 0;

    private boolean showingRetryView = true;

    public EndlessScrollListener() {
    }

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    /**
     * currentPage starts at startPage, so onLoadMore receives startPage + 1.
     */
    public EndlessScrollListener(int visibleThreshold, int startPage) {
        this.visibleThreshold = visibleThreshold;
        this.startingPageIndex = startPage;
        this.currentPage = startPage;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        try {
            // Get the total item count
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            int totalItemCount = layoutManager.getItemCount();
            int visibleItemCount = layoutManager.getChildCount();
            int firstVisibleItem = 0;

            if (view.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                // A staggered grid reports one first-visible position per span, and the last
                // span's entry is used.
                int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()]);
                firstVisibleItem = lastVisibleItemPositions[lastVisibleItemPositions.length - 1];
            } else if (view.getLayoutManager() instanceof LinearLayoutManager) {
                firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            } else if (view.getLayoutManager() instanceof LinearLayoutManager) {
                firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }

            // While offline, scrolling down clears showingRetryView and scrolling up sets it.
            if (!Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
                if (dy > 0) {

                    if (showingRetryView) {
                        showingRetryView = false;
                    }
                } else if (dy < 0) {

                    if (!showingRetryView) {
                        showingRetryView = true;
                    }
                }
            }

            // An equal or larger first position means the list is not scrolling back toward the
            // top.
            if (firstVisibleItem >= mLastFirstVisibleItem) {
                // For example, total 20 with first 15 and 5 visible gives 15 + 5 >= 20, so a load
                // starts. This fires on every qualifying scroll event, and currentPage is not
                // advanced here, so the subclass gets the same page number on repeated calls and
                // must handle duplicates.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {

                    // Call the callback function
                    onLoadMore(currentPage + 1, totalItemCount);
                    loading = true;
                }
            }

            // Stored after the check so the next event compares against this one.
            mLastFirstVisibleItem = firstVisibleItem;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Defines the process for actually loading more data based on pageQueryNo / offset / page #
    public abstract void onLoadMore(int pageQueryNo, int totalItemsCount);
}
