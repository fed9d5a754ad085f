/*
 * Builds a home-style list in which each row is one RetailComponent taken from the Retail passed
 * to the constructor. The component type picks one of three row layouts: an auto-scrolling banner
 * pager for 106 and 111, a titled vertical list of categories for 118, or a titled inner
 * RecyclerView for every other type. getItemViewType also stores the first banner's image height
 * and width in fields, and the pager holder's constructor reads them, so a new pager holder takes
 * its size from the latest type lookup. Taps route through AppState's main activity to Screen_2,
 * Screen_3 or the product detail fragment, passing a category or tag id in the arguments Bundle.
 * Holders are marked non-recyclable, so a bound holder is not handed on to another position.
 */
package catalog.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import catalog.ui.fragment.ProductDetailScreenWithRecyclerView;
import catalog.ui.fragment.Screen_2;
import catalog.ui.fragment.Screen_3;
import catalog.utils.Utility;
import catalog.widget.CustomCircleIndicator;
import catalog.widget.MyCustomAutoScroll;

import com.eureka.my.jiet.R;
import com.dortevel.master.bean.Retail;
import com.dortevel.master.bean.RetailComponent;
import com.dortevel.master.bean.RetailElement;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Screen1_Adapter_Updated extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on by onCreateViewHolder and
     * onBindViewHolder; component type codes are mapped onto them there.
     */
    private final int PAGER = 0;
    private final int CATEGORYRECYLERVIEW = 1;
    private final int MULTILPE_CATEGORY = 2;
    public CatagoryAdapter catagoryAdapter;
    /**
     * Rows of the list, one per component, read once from the Retail in the constructor;
     * getItemCount returns its size.
     */
    private ArrayList<RetailComponent> componentsArray;
    /**
     * Banners of the most recently bound non-empty pager row; the pager holder constructor gives
     * it to a new CustomPagerAdapter, so a new holder starts with the previous pager row's banners
     * until its bind pushes in its own.
     */
    private ArrayList<RetailElement> bannerArray;
    private ArrayList<RetailElement> elementArrayList;
    private Retail retailData;
    private CustomPagerAdapter pagerAdapter;
    private Activity mActivity;
    /**
     * Column or row count for the inner grid, kept in a field, so a failed lookup in
     * onBindViewHolder leaves the value from the previous bind.
     */
    private int span = 1;
    /**
     * Size of the first banner image in the row last passed to getItemViewType, or null when it
     * could not be read; the pager holder constructor tags its pager with both values.
     */
    private Integer height;
    private Integer width;
    /**
     * Inner adapters of rows with component type 116 or 117, keyed by adapter position in
     * insertion order; the field is public so other classes can reach a given row's inner list.
     */
    public LinkedHashMap<Integer, CatagoryAdapter> singleProductsHashmap = new LinkedHashMap<>();
    /**
     * Wrap-content size shared by every pager created here; a pager that is not at position 0 gets
     * its own full-width params with a top margin at bind.
     */
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Component type, position and layout manager of the last category row bound; each bind of
     * such a row overwrites them.
     */
    private int adaptercomponentType = 0;
    private int adapterPosition;
    private GridLayoutManager categoryLayoutManager;

    public Screen1_Adapter_Updated(Retail retailData) {
        super();
        this.retailData = retailData;
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        componentsArray = retailData.getComponnetArray();

    }

    /**
     * Maps a component type to a view type: 106 and 111 give PAGER, 118 gives MULTILPE_CATEGORY
     * and any other value gives CATEGORYRECYLERVIEW. For pager rows it also records the first
     * banner's height and width; RecyclerView calls this just before onCreateViewHolder for the
     * position, so the new pager holder reads that row's size, and onBindViewHolder calls it
     * again, refreshing the fields.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        if ((componentsArray.get(position).getComponentType() == 106) || (componentsArray.get(position).getComponentType() == 111)) {
            // An empty element array or a non-numeric size is caught here. It clears height and
            // width so no size from another pager row is used.
            try {
                // Only the first element's size is read for the whole row.
                height = Integer.valueOf(componentsArray.get(position).getElementArray().get(0).getImageHeight());
                width = Integer.valueOf(componentsArray.get(position).getElementArray().get(0).getImageWidth()).intValue();
            } catch (Exception e) {
                e.printStackTrace();
                height = null;
                width = null;
            }

        } else if (componentsArray.get(position).getComponentType() == 118) {
            viewType = 2;

        } else {
            viewType = 1;
        }
        return viewType;
    }

    /**
     * Inflates one of three layouts for the view type; type 1 and any unknown type fall to the
     * default inner-RecyclerView layout, so viewHolder is never left null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View autoScrollRoot;
        switch (viewType) {
            case PAGER:
                autoScrollRoot = inflater.inflate(R.layout.auto_scroll_layout, parent, false);
                viewHolder = new AutoScrollPagerHolder(autoScrollRoot);
                break;

            case MULTILPE_CATEGORY:
                autoScrollRoot = inflater.inflate(R.layout.component_118, parent, false);
                viewHolder = new MultilpeCatagoryViewHolder(autoScrollRoot);
                break;

            default:
                autoScrollRoot = inflater.inflate(R.layout.horizaontal_recyler_layout, parent, false);
                viewHolder = new InnerRecylerViewHolder(autoScrollRoot, viewType);
                break;
        }
        // A non-recyclable holder is never reused for another position, so listeners and adapters
        // set at bind stay with their row.
        viewHolder.setIsRecyclable(false);

        return viewHolder;
    }

    /**
     * Recomputes the view type from the component, which also refreshes height and width. Position
     * is final because the touch and click listeners below read componentsArray at that position
     * when they fire.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case PAGER:
                // A pager row with no banners hides both the pager and the indicator in the else
                // branch below.
                if (componentsArray.get(position).getElementArray().size() > 0) {
                    bannerArray = componentsArray.get(position).getElementArray();

                    // Every pager but the first gets full-width params with a 10 px top margin to
                    // separate it from the row above; the first keeps the shared wrap-content
                    // params.
                    if (position != 0) {
                        RelativeLayout.LayoutParams layoutParams =
                                new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 10, 0, 0);
                        ((AutoScrollPagerHolder) holder).pager.setLayoutParams(layoutParams);
                    }
                    // The holder constructor always sets an adapter on its pager, so at bind time
                    // this usually sends the row's banners into the adapter the holder already
                    // created.
                    if (((AutoScrollPagerHolder) holder).pager.getAdapter() != null) {
                        ((CustomPagerAdapter) ((AutoScrollPagerHolder) holder).pager.getAdapter()).notifyItem(bannerArray);
                    } else {
                        pagerAdapter = new CustomPagerAdapter(AppState.getInstance().mainActivity, bannerArray);
                        ((AutoScrollPagerHolder) holder).pager.setAdapter(pagerAdapter);
                    }

                    ((AutoScrollPagerHolder) holder).pager.setOnTouchListener(new View.OnTouchListener() {
                        // Where the finger went down, kept per listener so the up event can be
                        // measured against it.
                        private float downX;
                        private float downY;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    downX = event.getX();
                                    downY = event.getY();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    float upX = event.getX();
                                    float upY = event.getY();
                                    // Only an up event within 5 px of the down point opens a page,
                                    // so a swipe that changes the banner does not navigate.
                                    if (isAClick(downX, upX, downY, upY)) {
                                        // The pager's current item indexes this row's elements
                                        // directly, so the pager adapter's page order must match
                                        // the element list.
                                        int realPosition = ((AutoScrollPagerHolder) holder).pager.getCurrentItem();
                                        RetailElement retailElement = componentsArray.get(position).getElementArray().get(realPosition);
                                        if (retailElement != null) {
                                            String category_id = retailElement.getItemid();
                                            String tag_id = retailElement.getTagId();
                                            String is_category = retailElement.getIsCategory();
                                            String is_child_category = retailElement.getIsChildCategory();

                                            // Blank or missing ids count as 0, which fails the > 0
                                            // tests below.
                                            int category_id_int = 0;
                                            if (category_id != null && !category_id.isEmpty()) {
                                                category_id_int = Integer.valueOf(category_id);
                                            }

                                            int tag_id_int = 0;
                                            if (tag_id != null && !tag_id.isEmpty()) {
                                                tag_id_int = Integer.valueOf(tag_id);
                                            }
                                            // A positive tag id opens Screen_3 by tag and wins
                                            // over any category id; otherwise a positive category
                                            // id with a non-blank is_category is needed. For
                                            // example, tag "0", item "12", is_category "1" and
                                            // is_child_category "1" open Screen_2 with category
                                            // 12, while is_category "0" opens the product detail
                                            // instead.
                                            if (tag_id_int > 0) {
                                                Fragment fragment;
                                                fragment = new Screen_3();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("tag_id", tag_id);
                                                fragment.setArguments(bundle);
                                                AppState.getInstance().mainActivity.navigateToFragment(fragment);

                                            } else if (category_id_int > 0 && is_category != null && !is_category.trim().isEmpty()) {
                                                if (is_category.equalsIgnoreCase("1")) {
                                                    // A blank is_child_category leaves the tap with no
                                                    // navigation.
                                                    if (is_child_category != null && !is_child_category.trim().isEmpty()) {
                                                        Fragment fragment;
                                                        if (is_child_category.equalsIgnoreCase("1")) {
                                                            fragment = new Screen_2();
                                                        } else {
                                                            fragment = new Screen_3();
                                                        }
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("category_id", category_id);
                                                        fragment.setArguments(bundle);
                                                        AppState.getInstance().mainActivity.navigateToFragment(fragment);
                                                    }
                                                } else {
                                                    // Any is_category other than "1" is treated as a
                                                    // product and passed with its heading as
                                                    // PRODUCT_NAME.
                                                    ProductDetailScreenWithRecyclerView fragment = new ProductDetailScreenWithRecyclerView();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("category_id", category_id);
                                                    bundle.putString("PRODUCT_NAME", retailElement.getItemheading());
                                                    fragment.setArguments(bundle);
                                                    AppState.getInstance().mainActivity.navigateToFragment(fragment);
                                                }
                                            }
                                        }
                                    }

                                    break;
                            }


                            // Runs for every event and asks the parent list not to take the touch,
                            // so horizontal swipes reach the pager; returning false lets the pager
                            // handle the event as well.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                    // The indicator is bound only when there are two or more banners; a single
                    // banner hides it, and cycling is turned off below.
                    if (componentsArray.get(position).getElementArray().size() > 1) {
                        ((AutoScrollPagerHolder) holder).defaultIndicator.setViewPager(((AutoScrollPagerHolder) holder).pager);
                    } else {
                        ((AutoScrollPagerHolder) holder).defaultIndicator.setVisibility(View.GONE);
                    }
                    if (componentsArray.get(position).getElementArray().size() == 1) {
                        ((AutoScrollPagerHolder) holder).pager.setCycle(false);
                    } else {
                        ((AutoScrollPagerHolder) holder).pager.setCycle(true);
                    }
                } else {
                    ((AutoScrollPagerHolder) holder).pager.setVisibility(View.GONE);
                    ((AutoScrollPagerHolder) holder).defaultIndicator.setVisibility(View.GONE);
                }
                break;

            case CATEGORYRECYLERVIEW:
                int componentType = 0;
                // Span comes from the component's properties, then types 113 and 109 override it
                // with 3 and 1; if the lookup throws, span keeps the value from the previous bind.
                try {
                    componentType = componentsArray.get(position).getComponentType();
                    span = componentsArray.get(position).getComponentProperties().getSpan();
                    if (componentsArray.get(position).getComponentType() == 113) {
                        span = 3;
                    } else if (componentsArray.get(position).getComponentType() == 109) {
                        span = 1;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                elementArrayList = componentsArray.get(position).getElementArray();

                adapterPosition = position;
                adaptercomponentType = componentsArray.get(position).getComponentType();
                // Orientation comes from getOrientation: type 113, for example, gives a vertical
                // grid of 3 columns, and type 109 gives a single horizontal row.
                categoryLayoutManager = new GridLayoutManager(mActivity,
                        span, getOrientation(Integer.valueOf(adaptercomponentType)), false);
                categoryLayoutManager.setAutoMeasureEnabled(true);
                ((InnerRecylerViewHolder) holder).insideRecylerView.setLayoutManager(categoryLayoutManager);
                ((InnerRecylerViewHolder) holder).catagoryAdapter.setParentPosition(position);

                // Rows of type 116 and 117 register their inner adapter under this position; a
                // later bind of the same position replaces the entry.
                if (componentType == 116 || componentType == 117) {
                    singleProductsHashmap.put(position, ((InnerRecylerViewHolder) holder).catagoryAdapter);
                }

                // The title is hidden when the row has no elements or an empty title; a null
                // element list skips the first test and falls to the title check.
                if (componentsArray.get(position).getElementArray() != null && componentsArray.get(position).getElementArray().size() == 0) {
                    ((InnerRecylerViewHolder) holder).title.setVisibility(View.GONE);
                } else if (componentsArray.get(position).getTitle().isEmpty()) {
                    ((InnerRecylerViewHolder) holder).title.setVisibility(View.GONE);
                } else {
                    ((InnerRecylerViewHolder) holder).title.setVisibility(View.VISIBLE);
                    ((InnerRecylerViewHolder) holder).title.setText(componentsArray.get(position).getTitle());
                }
                // A view_all of 0 hides the link and 1 shows it with a click handler; any other
                // value leaves it as the layout inflated it.
                if (componentsArray.get(position).getComponentProperties().getView_all() == 0) {
                    ((InnerRecylerViewHolder) holder).viewMore.setVisibility(View.GONE);
                } else if (componentsArray.get(position).getComponentProperties().getView_all() == 1) {
                    ((InnerRecylerViewHolder) holder).viewMore.setVisibility(View.VISIBLE);
                    ((InnerRecylerViewHolder) holder).viewMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A positive parent id opens a category screen, Screen_2 when the
                            // screen type is 0 and Screen_3 otherwise; a parent id of 0 or less
                            // opens Screen_3 by the component's tag id.
                            int parent_id = componentsArray.get(position).getParentId();
                            if (parent_id > 0) {
                                Fragment fragment;
                                if (componentsArray.get(position).getScreenType() == 0) {
                                    fragment = new Screen_2();
                                } else {
                                    fragment = new Screen_3();
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("category_id", String.valueOf(parent_id));
                                fragment.setArguments(bundle);
                                AppState.getInstance().mainActivity.navigateToFragment(fragment);
                            } else {
                                Fragment fragment = new Screen_3();
                                int tag_id = componentsArray.get(position).getTagId();

                                Bundle bundle = new Bundle();
                                bundle.putString("tag_id", String.valueOf(tag_id));
                                fragment.setArguments(bundle);
                                AppState.getInstance().mainActivity.navigateToFragment(fragment);
                            }
                        }
                    });
                }
                break;
            case MULTILPE_CATEGORY:
                // INVISIBLE is used rather than GONE, so a hidden title or link still keeps its
                // space in this layout.
                if (componentsArray.get(position).getElementArray().size() == 0) {
                    ((MultilpeCatagoryViewHolder) holder).title.setVisibility(View.INVISIBLE);
                } else if (componentsArray.get(position).getTitle().isEmpty()) {
                    ((MultilpeCatagoryViewHolder) holder).title.setVisibility(View.INVISIBLE);
                } else {
                    ((MultilpeCatagoryViewHolder) holder).title.setVisibility(View.VISIBLE);
                    ((MultilpeCatagoryViewHolder) holder).title.setText(componentsArray.get(position).getTitle());
                }
                if (componentsArray.get(position).getComponentProperties().getView_all() == 0) {
                    ((MultilpeCatagoryViewHolder) holder).viewMore.setVisibility(View.INVISIBLE);
                } else if (componentsArray.get(position).getComponentProperties().getView_all() == 1) {
                    ((MultilpeCatagoryViewHolder) holder).viewMore.setVisibility(View.VISIBLE);
                    ((GradientDrawable) ((MultilpeCatagoryViewHolder) holder).viewMore.getBackground())
                            .setColor(Utility.getThemeColor());
                    ((MultilpeCatagoryViewHolder) holder).viewMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same routing as the category row's link: a parent id above 0 picks
                            // Screen_2 or Screen_3 by screen type, otherwise Screen_3 opens by tag
                            // id.
                            String parent_id = String.valueOf(componentsArray.get(position).getParentId());
                            if (componentsArray.get(position).getParentId() > 0) {
                                Fragment fragment;
                                if (componentsArray.get(position).getScreenType() == 0) {
                                    fragment = new Screen_2();
                                } else {
                                    fragment = new Screen_3();
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("category_id", parent_id);
                                fragment.setArguments(bundle);
                                AppState.getInstance().mainActivity.navigateToFragment(fragment);
                            } else {
                                Fragment fragment = new Screen_3();
                                String tag_id = String.valueOf(componentsArray.get(position).getTagId());

                                Bundle bundle = new Bundle();
                                bundle.putString("tag_id", tag_id);
                                fragment.setArguments(bundle);
                                AppState.getInstance().mainActivity.navigateToFragment(fragment);
                            }
                        }
                    });
                }
                // A fresh MultipleCatagoryAdapter is built on every bind; with no elements, no
                // adapter is set here.
                elementArrayList = componentsArray.get(position).getElementArray();
                if (elementArrayList != null && elementArrayList.size() > 0) {
                    MultipleCatagoryAdapter adapter = new MultipleCatagoryAdapter(elementArrayList);
                    ((MultilpeCatagoryViewHolder) holder).categoryList.setAdapter(adapter);
                    // The inner list is vertical and auto-measured, so it takes the height of all
                    // its categories inside the outer list.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(AppState.getInstance().mainActivity, LinearLayoutManager.VERTICAL, false);
                    layoutManager.setAutoMeasureEnabled(true);
                    ((MultilpeCatagoryViewHolder) holder).categoryList.setLayoutManager(layoutManager);
                    ((MultilpeCatagoryViewHolder) holder).categoryList.setAdapter(adapter);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        // One row per component, including pager rows with no banners, which bind as hidden.
        return componentsArray.size();
    }


    View.OnClickListener viewMoreClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * The constructor runs before the bind. The pager is tagged with the height and width from the
     * latest getItemViewType call and set up with an interval and start delay of 3 * 1000, a
     * scroll duration factor of 3 and 5 off-screen pages. It is given an adapter over bannerArray
     * as it stands at that moment, and onBindViewHolder later pushes the row's own banners into
     * that adapter.
     */
    public class AutoScrollPagerHolder extends RecyclerView.ViewHolder {
        MyCustomAutoScroll pager;
        CustomCircleIndicator defaultIndicator;

        public AutoScrollPagerHolder(View itemView) {
            super(itemView);
            pager = (MyCustomAutoScroll) itemView.findViewById(R.id.pager);
            // An Integer array with height then width, either of which is null when the size could
            // not be read.
            pager.setTag(new Integer[]{height, width});
            pager.setInterval(3 * 1000);
            pager.setBorderAnimation(true);
            pager.startAutoScroll(3 * 1000);
            pager.setScrollDurationFactor(3);
            pager.setOffscreenPageLimit(5);
            pager.setLayoutParams(layoutParams);
            // Also overwrites the shared pagerAdapter field with this holder's adapter.
            pagerAdapter = new CustomPagerAdapter(AppState.getInstance().mainActivity, bannerArray);
            pager.setAdapter(pagerAdapter);
            defaultIndicator = (CustomCircleIndicator) itemView.findViewById(R.id.circle);
        }
    }

    /**
     * Holds a title, a view-more link and an inner RecyclerView whose CatagoryAdapter is given the
     * whole component list, not just this row's elements; at bind the adapter is told its row
     * through setParentPosition and the list gets its layout manager.
     */
    public class InnerRecylerViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView viewMore;
        RecyclerView insideRecylerView;
        CatagoryAdapter catagoryAdapter;

        public InnerRecylerViewHolder(View itemView, int viewType) {
            super(itemView);
            // A failed lookup is printed and leaves the remaining fields null.
            try {
                title = (TextView) itemView.findViewById(R.id.title);
                viewMore = (TextView) itemView.findViewById(R.id.viewMore);
                insideRecylerView = (RecyclerView) itemView.findViewById(R.id.insideRecylerView);
                catagoryAdapter = new CatagoryAdapter(componentsArray);

                insideRecylerView.setAdapter(catagoryAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Holds the title, view-more link and category list of a type-118 row; the list's adapter and
     * layout manager are set at bind.
     */
    public class MultilpeCatagoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView viewMore;
        RecyclerView categoryList;

        public MultilpeCatagoryViewHolder(View view) {
            super(view);
            try {
                title = (TextView) view.findViewById(R.id.title);
                viewMore = (TextView) view.findViewById(R.id.viewMore);
                categoryList = (RecyclerView) view.findViewById(R.id.categoryList);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // A touch counts as a click when it moved no more than 5 px on either axis.
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        // Example: a touch down at (100, 200) and up at (103, 206) moves 6 px on Y, so it is not a
        // click; exactly 5 px on both axes still counts.
        return !(differenceX > 5 || differenceY > 5);
    }

    /**
     * Types 103, 105, 107, 108, 110 and 113 to 117 lay out vertically; any other type, such as 109
     * or 112, scrolls horizontally.
     */
    private int getOrientation(int componentType) {
        switch (componentType) {
            case 103:
            case 105:
            case 107:
            case 108:
            case 110:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
                return LinearLayoutManager.VERTICAL;
            default:
                return LinearLayoutManager.HORIZONTAL;
        }
    }

}
