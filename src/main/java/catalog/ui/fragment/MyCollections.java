/*
 * Shows two tabs, favourites then wish list, in a ViewPager whose pages come from an adapter built
 * on the child fragment manager, with a sliding tab strip bound to those titles. One static
 * instance is handed out by getInstance and dropped again in onDestroy. The main toolbar title is
 * set both on view creation and on resume. On detach, a reflected handle to the platform
 * Fragment's private child-manager field is used to reset that field on this fragment.
 */
package catalog.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import catalog.adapter.MyCollectionsPagerAdapter;
import catalog.utils.SlidingTabLayout;
import catalog.widget.CommonMergeFragment;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.global.AppState;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MyCollections extends CommonMergeFragment implements FWConstants {
    private Activity mActivity;
    private Context mContext;
    private View view;
    public ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    public MyCollectionsPagerAdapter myCollectionsPagerAdapter;
    private static MyCollections myCollections;
    /**
     * Looked up once in the static block below; it stays null if the field lookup fails, and
     * onDetach then skips the reset.
     */
    private static final Field sChildFragmentManagerField;

    /**
     * Creates the instance on the first call and then returns that same static instance until it is destroyed.
     */
    public static MyCollections getInstance() {
        if (myCollections == null) {
            myCollections = new MyCollections();
        }
        return myCollections;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // getActivity must be non-null here; the application context is kept only to read the tab
        // title strings in onCreateView.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_collections, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        AppState.getInstance().mainActivity.toolbar.setTitle("My Collections");
        try {
            // If building the adapter throws, the stack trace is printed and the pager gets no
            // adapter, leaving myCollectionsPagerAdapter null, which refreshView checks before
            // using it.
            myCollectionsPagerAdapter = new MyCollectionsPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(myCollectionsPagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list order is the tab display order: favourite first, wish list second.
        ArrayList<String> tabList = new ArrayList<>();
        tabList.add(mContext.getString(R.string.favourite_text));
        tabList.add(mContext.getString(R.string.wishList_text));
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager, tabList);
        return view;
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // Null before onCreateView has run or when adapter construction threw; only a non-null
        // adapter is told its data changed.
        if(myCollectionsPagerAdapter != null)
            myCollectionsPagerAdapter.notifyDataSetChanged();
    }
    @Override
    public void onResume() {
        super.onResume();
        AppState.getInstance().mainActivity.toolbar.setTitle("My Collections");
        AppState.getInstance().mainActivity.toolbar.setVisibility(View.VISIBLE);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drop the shared instance so it does not outlive its activity.
        if (myCollections == this) {
            myCollections = null;
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        if (sChildFragmentManagerField != null) {
            try {
                // Clear the nested fragment manager so it is not reused after detach
                sChildFragmentManagerField.set(this, null);
            }
            catch (Exception e) {
                Log.e("Ads", "Error setting mChildFragmentManager field", e);
            }
        }
    }

    static
    {
        Field f = null;
        try {
            // The field is private, so setAccessible is needed before onDetach can write it.
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e("Ads", "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }
}
