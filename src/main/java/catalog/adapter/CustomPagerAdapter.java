/*
 * Supplies pages to a ViewPager in one of two modes chosen at construction: banner pages built
 * from RetailElement entries, or product image pages when pagerType is 2. Each page is inflated on
 * demand, gets its image URL and related values as tags on a BaseImageView, and is added to the
 * pager's container. The page view itself is the key object that the pager later passes to
 * isViewFromObject and destroyItem. notifyItem swaps in a new banner list.
 */
package catalog.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import catalog.beans.Productimages_array;
import catalog.widget.BaseImageView;

import com.eureka.my.jiet.R;
import com.dortevel.master.bean.RetailElement;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<RetailElement> banners;
    /**
     * A value of 2 selects product image mode. The banner constructor leaves it at 0, which takes
     * the default branch in getCount and instantiateItem.
     */
    private int pagerType;
    private ArrayList<Productimages_array> productimagesArrays;

    /**
     * Banner mode. With a null context mLayoutInflater stays null, and notifyItem does not create
     * it later.
     */
    public CustomPagerAdapter(Context context, ArrayList<RetailElement> banners) {
        mContext = context;
        this.banners = banners;
        if (mContext != null) {
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    public CustomPagerAdapter(Context mContext, ArrayList<Productimages_array> banners, int pagerType) {
        this.mContext = mContext;
        this.productimagesArrays = banners;
        this.pagerType = pagerType;
        if (mContext != null) {
            mLayoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        // Product mode has no null guard, so productimagesArrays must be set. A null banner list
        // counts as zero pages.
        if (pagerType == 2) {
            return productimagesArrays.size();
        } else {
            return banners != null ? banners.size() : 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view as its key object, so an identity match
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = null;
        try {
            switch (pagerType) {
                case 2:
                    // If a step fails after inflation, the partly bound view is returned without
                    // being added to the container.
                    try {
                        itemView = mLayoutInflater.inflate(R.layout.productpager_items, container, false);
                        BaseImageView imageView1 = (BaseImageView) itemView.findViewById(R.id.product_imageView);
                        imageView1.setTag(productimagesArrays.get(position).getImageurl());
                        container.addView(itemView);
                    } catch (Exception e) {
                        // return whatever was inflated so far
                    }
                    break;

                default:
                    try {
                        itemView = mLayoutInflater.inflate(R.layout.pager_items, container, false);

                        BaseImageView imageView = (BaseImageView) itemView.findViewById(R.id.offers_imageView);
                        // Only tags are set on the image view: the URL, a width/height pair and a
                        // span value of "1". Nothing is loaded in this method.
                        imageView.setTag(banners.get(position).getImageurl());
                        imageView.setTag(R.string._image_height_width_array, new String[]{banners.get(position).getImageWidth(), banners.get(position).getImageHeight()});
                        imageView.setTag(R.id.span_tag, "1");
                        TextView title = (TextView) itemView.findViewById(R.id.itemheading);

                        TextView subTitleTextView = (TextView) itemView.findViewById(R.id.itemsubheading);

                        subTitleTextView.setText(banners.get(position).getItemheading());
                        title.setText(banners.get(position).getItemdesc());
                        // The page is added only after every view is bound, so a binding failure
                        // leaves it out of the container.
                        container.addView(itemView);
                    } catch (Exception e) {
                        Log.d("catalogException", e.getMessage());
                    }
            }

            // This is null when inflation itself failed.
            return itemView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires both item layouts to have a RelativeLayout root. The object is the
        // view returned by instantiateItem.
        container.removeView((RelativeLayout) object);
    }

    public void notifyItem(ArrayList<RetailElement> banners) {
        // mLayoutInflater is built only in the constructors, so the context set here is not used
        // for inflation.
        mContext = AppState.getInstance().mainActivity;
        this.banners = banners;
        // getItemPosition is not overridden, so PagerAdapter's default keeps pages that already
        // exist. The new list affects the count and any pages built afterwards.
        notifyDataSetChanged();
    }
}
