/*
 * A fragment that lists the saved wishlist items in a vertical RecyclerView and shows an
 * empty-state layout when the list has none. onCreateView looks up the views, picks a title and
 * then calls UpdateView, which reads the items from WishlistDBHelper and attaches a Main_Adapter
 * only when there are items. refreshView reloads the items later and either pushes them into the
 * existing adapter or creates one. A single static instance is handed out by getInstance and
 * cleared in onDestroy.
 */
package catalog.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.adapter.Main_Adapter;
import catalog.beans.EmptyLayoutData;
import catalog.beans.WishItemBean;
import catalog.db.WishlistDBHelper;
import catalog.widget.BaseImageView;
import catalog.widget.CommonRetailFragment;
import catalog.widget.EmptyRecyclerView;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

/**
 * WishList_Screen shows the products added by user as Favorite
 */
public class WishList_Screen extends CommonRetailFragment {


    private FrameLayout wishlistemptyLayout;
    private View view;
    private BaseImageView background;
    private EmptyRecyclerView wishlistRecyclerView;
    private ArrayList<WishItemBean> wishItems;
    private Main_Adapter wishlistAdapter;
    private TextView menu;
    private LinearLayout progressBar;
    /**
     * Shared instance returned by getInstance. It stays set across view re-creation until
     * onDestroy of that same object clears it.
     */
    private static WishList_Screen wishList_screen;

    /**
     * @return instance of WishList_Screen
     */
    public static WishList_Screen getInstance()
    {
        // Creates the instance only on the first call after start or after onDestroy cleared it.
        // Every other call returns the existing object.
        if(wishList_screen==null)
            wishList_screen = new WishList_Screen();
        return wishList_screen;
    }

    /**
     * Created a LinearLayout Manager for the RecyclerView and call
     * method to set data over the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       view = inflater.inflate(R.layout.wishlist_screen,container,false);

        // The same fragment class also serves as the collections screen. The title is "WishList"
        // only when AppState records a WishList_Screen as the current fragment, and "My
        // Collections" otherwise.
        if(AppState.getInstance().currentFragment instanceof WishList_Screen)
            screen_title = "WishList";
        else
            screen_title = "My Collections";

        setHasOptionsMenu(true);

        progressBar = (LinearLayout) view.findViewById(R.id.progress);
        background = (BaseImageView)view.findViewById(R.id.background);
        wishlistemptyLayout = (FrameLayout) view.findViewById(R.id.wishlistemptyLayout);
        wishlistRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.catagory_view);
        // A RecyclerView lays out nothing without a layout manager. The manager is set here,
        // before UpdateView may attach an adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                AppState.getInstance().mainActivity, LinearLayoutManager.VERTICAL, false);
        wishlistRecyclerView.setLayoutManager(layoutManager);

        // Must run after the findViewById calls above, because UpdateView uses progressBar,
        // wishlistemptyLayout and wishlistRecyclerView.
        UpdateView();
        sendStringToAnalytics(getString(R.string.wishlist_screen));
        return view;
    }

    /**
     * Loads the wishlist, inflates the empty view into wishlistemptyLayout and,
     * when the wishlist has items, sets the adapter data over the view
     */
    private void UpdateView() {
        progressBar.setVisibility(View.GONE);
        wishItems = WishlistDBHelper.getInstance(AppState.getInstance().mainActivity.getApplicationContext()).getWishList();
        // Layout variant passed to Main_Adapter. refreshView passes the same value, so both must
        // change together.
        int design = 9;

        // Because a root is given without attachToRoot, LayoutInflater attaches the empty view to
        // wishlistemptyLayout and returns that root. The tag below is therefore set on the
        // FrameLayout itself.
        View emptyLayout = AppState.getInstance().mainActivity.getLayoutInflater().inflate(R.layout.common_empty_view, wishlistemptyLayout);
        // Four string resource ids: icon, title, message and button text, which the empty view
        // reads from its tag.
        emptyLayout.setTag(new EmptyLayoutData(
                R.string.empty_wishlist_icon,
                R.string.empty_wishlist_title,
                R.string.empty_wishlist_message,
                R.string.continue_shoping_text
        ));

        // Registered before any adapter is set, so checkIfEmpty has a view to toggle whether or
        // not items exist.
        wishlistRecyclerView.setEmptyView(emptyLayout);

        // With zero items no adapter is attached here. The empty layout stays as the fallback
        // until refreshView creates an adapter.
        if(wishItems.size()>0) {
            wishlistAdapter = new Main_Adapter(AppState.getInstance().mainActivity, wishItems, design);
            wishlistRecyclerView.setAdapter(wishlistAdapter);
            wishlistRecyclerView.checkIfEmpty();
        }
    }

    /**
     * Notify the adapter to refresh
     */
    @Override
    public void refreshView() {
        // Re-reads the full list from the database on every refresh rather than applying a change
        // to the old list.
        wishItems = WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishList();
        int design = 9;
        // Reuses the adapter by handing it the new list, then rechecks emptiness so the empty view
        // appears when the last item is removed.
        if(wishlistAdapter!=null) {
            wishlistAdapter.notifyWishList(AppState.getInstance().mainActivity, wishItems, design);
            wishlistRecyclerView.checkIfEmpty();
        }
        else{
            // Reached when UpdateView found no items and so set no adapter. The first refresh
            // after that creates and attaches one.
            wishlistAdapter = new Main_Adapter(AppState.getInstance().mainActivity,wishItems,design);
            wishlistRecyclerView.setAdapter(wishlistAdapter);
            wishlistRecyclerView.checkIfEmpty();
        }

    }

    /**
     * Set the title over the Toolbar.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The toolbar belongs to the activity, so the title is set again on every resume.
        // screen_title was chosen in onCreateView by the same check.
        if(AppState.getInstance().currentFragment instanceof WishList_Screen)
           AppState.getInstance().mainActivity.toolbar.setTitle(screen_title);
        else
           AppState.getInstance().mainActivity.toolbar.setTitle("My Collections");

    }

    /**
     * Drops the shared instance once this fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only when it points at this object, so destroying some other
        // instance leaves the live one in place.
        if(wishList_screen == this)
            wishList_screen = null;
    }
}
