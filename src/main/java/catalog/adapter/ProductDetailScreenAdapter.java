/*
 * Renders a product detail page as a vertical list of components whose order comes from an integer
 * sequence. Each integer is both the row's view type and the suffix used to find a layout resource
 * and an inner view holder class by reflection. Holders read the shared ProductDetailElements at
 * bind time and route their like and share icons back to the adapter's onClick, which toggles the
 * product in the wishlist database or builds a share message, optionally through a short dynamic
 * link. Image header holders store their pager and root view in adapter fields, which the shared
 * touch listener uses to open a zoom screen at the current image.
 */
package catalog.adapter;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import catalog.beans.ProductDetailElements;
import catalog.beans.Productimages_array;
import catalog.beans.ShareData;
import catalog.beans.WishItemBean;
import catalog.db.WishlistDBHelper;
import catalog.ui.fragment.RatingByUser;
import catalog.ui.fragment.UserReviewRating;
import catalog.utils.GenericViewHolder;
import catalog.utils.Utility;
import catalog.widget.CustomCircleIndicator;
import catalog.widget.HtmlTextView;
import catalog.widget.MyCustomAutoScroll;

import com.eureka.my.jiet.R;
import com.dortevel.master.activity.ImageZoomActivity;
import com.dortevel.master.callbacks.MessageCallback;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.calc.DynamicLinkCreator;
import com.dortevel.master.fragment.screen.Login_Fragment;
import com.dortevel.master.global.AppState;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One adapter instance is the click listener for the like and share icons of every image header
 * holder it creates, so a single onClick serves both header variants.
 */
public class ProductDetailScreenAdapter extends RecyclerView.Adapter<GenericViewHolder> implements View.OnClickListener {

    /**
     * Copy of screen_seq whose size is the item count and whose entries are the view types per
     * position; for example {1, 2, 4} gives three rows of types 1, 2 and 4, and a repeated entry
     * simply yields another row of that type.
     */
    private ArrayList<Integer> productDetailSequence = null;
    /**
     * Single product model shared by every holder; holders read it when bound, so replacing it
     * through notifyDataItems changes what all rows show.
     */
    private ProductDetailElements elements = null;
    private Integer[] screen_seq;
    /**
     * Pager of the most recently created type 1 or type 3 holder; the touch listener reads its
     * current item, so when both header types are created only the later one is referenced.
     */
    private MyCustomAutoScroll pager;
    /**
     * Heart icons of the two header variants, kept so onClick can refresh whichever header exists;
     * each stays null until its holder is constructed, hence the null checks in onClick.
     */
    private TextView like_icon_componnet1, like_icon_componnet3;
    /**
     * Root view of the most recently created image header, used as the shared element for the zoom
     * transition.
     */
    private View pagerView;
    /**
     * Kept as a field rather than a local so the asynchronous short link callback can still read
     * it after onClick returns; each share click overwrites it.
     */
    private String shareImage;

    /**
     * The sequence array is copied into a new list, so later writes to the caller's array do not
     * change the item count or types.
     */
    public ProductDetailScreenAdapter(ProductDetailElements elements, Integer[] screen_seq) {
        this.elements = elements;
        this.screen_seq = screen_seq;
        productDetailSequence = new ArrayList<Integer>(Arrays.asList(screen_seq));
        // Created here, before any holder exists, because the type 1 and type 3 holder
        // constructors apply this one shared instance to their pagers.
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Replaces the model and the sequence together so item count, view types and bound data stay
     * consistent, then asks for every row to be rebuilt and rebound.
     */
    public void notifyDataItems(ProductDetailElements elements, Integer[] screen_seq) {
        this.elements = elements;
        this.screen_seq = screen_seq;
        productDetailSequence = new ArrayList<Integer>(Arrays.asList(screen_seq));
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the sequence entry at that position, not the position itself, so layout
        // and holder choice follow the configured order.
        return productDetailSequence.get(position);
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If any reflective lookup or holder constructor throws, the exception is printed and this
        // null holder is what gets returned.
        GenericViewHolder holder = null;
        try {
            // The layout id and the view holder class are both resolved by name from the view type
            Class<?> clazz = R.layout.class;
            // Reads the static int field named product_detail_component_N from the generated
            // R.layout class, for example product_detail_component_4 for view type 4; getInt(null)
            // works because the field is static.
            Integer layout_id = new Integer(clazz.getField("product_detail_component_" + viewType).getInt(null));
            View v = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
            // Inner classes are named with a $ separator, and because the holders are non-static
            // inner classes their constructor takes the enclosing adapter first, which is why this
            // is passed to newInstance.
            Class t = Class.forName("catalog.adapter.ProductDetailScreenAdapter$" + "ProductDetailComponentViewHolder_" + viewType);
            Constructor c = t.getConstructor(ProductDetailScreenAdapter.class, View.class);
            holder = (GenericViewHolder) c.newInstance(this, v);
            // Holders are kept out of recycling because they hold per-position state, such as
            // hidden divider lines, and the adapter fields point into their views.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        // Every holder takes its data from elements; the position is only used by some holders to
        // hide divider lines on the first or last row.
        holder.setDataOnView(position);
    }

    @Override
    public int getItemCount() {
        return productDetailSequence.size();
    }

    @Override
    public void onClick(final View v) {
        // Only the like and share icons of the image headers register this listener, so other ids
        // fall through without action.
        int id = v.getId();
        if (id == R.id.like) {
            // Membership of the item id in the stored wishlist ids decides whether this click
            // removes or adds the product.
            if (WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds().contains(elements.getItemid())) {
                WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).deleteWishListItem(elements.getItemid());
                Utility.displayToastMessage(R.string.removed_from_wish_list);
                int wishListCount = WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishList().size();
                // After a change the whole wishlist is reloaded and its size saved under
                // WISHLIST_COUNT, so the stored count matches the database rather than being
                // incremented or decremented.
                Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("WISHLIST_COUNT", wishListCount).apply();
            } else {
                // The first image's URL is stored with the wish item; with no images an empty
                // string is stored instead.
                String imageUrl = new String();
                if (elements.getImages() != null && (elements.getImages().size() > 0)) {
                    imageUrl = elements.getImages().get(0).getImageurl();
                }

                // The average rating falls back to "0" when the product has no reviews object.
                WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).insert(new WishItemBean(elements.getProd_title(), imageUrl, elements.getItemid(), elements.getActualprice(), elements.getPrice(), elements.reviews != null ? elements.reviews.getAverage_rating() : "0"));
                Utility.displayToastMessage(R.string.added_to_wish_list);

                int wishListCount = WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishList().size();
                Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("WISHLIST_COUNT", wishListCount).apply();

            }

            // The heart glyph is chosen by re-reading the database after the change rather than by
            // which branch ran, so both header icons show the stored state.
            if (WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds().contains(elements.getItemid())) {
                if (like_icon_componnet1 != null)
                    like_icon_componnet1.setText(R.string.heartselected_icon);
                if (like_icon_componnet3 != null)
                    like_icon_componnet3.setText(R.string.heartselected_icon);
            } else {
                if (like_icon_componnet1 != null)
                    like_icon_componnet1.setText(R.string.heart_icon);
                if (like_icon_componnet3 != null)
                    like_icon_componnet3.setText(R.string.heart_icon);
            }
        } else if (id == R.id.share) {
            // Any exception in the share path, including a missing share data object, is caught
            // below and the share is skipped.
            ShareData sharedata = elements.getSharedata();
            try {
                // A default share text is written into the share data only when none is present;
                // its wording depends on whether the running package equals the wizard package
                // name resource, and later shares reuse it.
                if (sharedata.getShare_text() == null || sharedata.getShare_text().isEmpty())
                    if (AppState.getInstance().mainActivity.getPackageName().equalsIgnoreCase(AppState.getInstance().context.getResources().getString(R.string.wizard_package_name))) {
                        sharedata.setShare_text(AppState.getInstance().mainActivity.getResources().getString(R.string.shareInstappy));
                    } else {
                        sharedata.setShare_text("Shared via " + AppState.getInstance().mainActivity.getResources().getString(R.string.GRADLE_APP_NAME));
                    }
                // With an empty image list the product is shared without an image.
                shareImage = null;
                if (elements.getImages() != null && elements.getImages().size() > 0)
                    shareImage = elements.getImages().get(0).getImageurl();
                // Spaces in the image URL are encoded, for example "a b.jpg" becomes "a%20b.jpg".
                if (shareImage != null && !shareImage.isEmpty()) {
                    shareImage = shareImage.replaceAll(" ", "%20");
                }
                // The share link is a fixed site link for the wizard package and a store listing
                // link built from this app's package name otherwise.
                if (AppState.getInstance().mainActivity.getPackageName().equalsIgnoreCase(AppState.getInstance().context.getResources().getString(R.string.wizard_package_name))) {
                    sharedata.setShare_link("http://www.appbuilder.example/");
                } else {
                    sharedata.setShare_link("https://play.google.com/store/apps/details?id=" + AppState.getInstance().mainActivity.getPackageName());
                }

                // The message is the product title, a space and the share text.
                final String shareMessage = elements.getProd_title() + " " + sharedata.getShare_text();
                String linkName;
                // A dynamic link name is looked up only for the wizard package; an empty name
                // means sharing happens at once with the plain share link.
                if(AppState.getInstance().context.getPackageName().equals(AppState.getInstance().context.getString(R.string.wizard_package_name))){
                    linkName = AppState.getInstance().context.getString(R.string.dynamic_link);
                }else{
                    linkName = "";
                }
                if (linkName.isEmpty()) {
                    AppState.getInstance().shareHelper.handleClick(null, 100, shareMessage, sharedata.getShare_link(), null, shareImage);
                } else {
                    String packageName;
                    String domain;
                    if(AppState.getInstance().context.getString(R.string.wizard_package_name).equals(AppState.getInstance().context.getPackageName())){
                        packageName = AppState.getInstance().context.getString(R.string.wizard_ios_bundle_id);
                        domain = AppState.getInstance().context.getString(R.string.instappy_share_link);
                    }else{
                        packageName = AppState.getInstance().context.getPackageName();
                        domain = "http://" + AppState.getInstance().context.getString(R.string.GRADLE_APP_NAME).replace(" ", ".");
                    }
                    DynamicLinkCreator dynamicLinkCreator = new DynamicLinkCreator(domain, linkName, packageName);
                    // Sharing waits for the short link callback, and the returned link replaces
                    // the plain share link in the message sent to the share helper.
                    dynamicLinkCreator.createShortLink(new MessageCallback() {
                        @Override
                        public void onResult(String encryptedString) {
                            AppState.getInstance().shareHelper.handleClick(null, 100, shareMessage, encryptedString, null, shareImage);
                        }
                    });
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Image header with share and like icons; its constructor registers the pager and root view in
     * the adapter's fields, so it depends on elements already holding the product.
     */
    public class ProductDetailComponentViewHolder_1 extends GenericViewHolder {
        private CustomPagerAdapter pagerAdapter;
        private CustomCircleIndicator defaultIndicator;
        private TextView share_icon;
        ArrayList<Productimages_array> images;

        public ProductDetailComponentViewHolder_1(View v) {
            super(v);
            pagerView = v;
            pager = (MyCustomAutoScroll) v.findViewById(R.id.pager);
            pager.setBorderAnimation(true);
            pager.stopAutoScroll();
            pager.setBorderAnimation(true);
            pager.setLayoutParams(layoutParams);
            // Both dimensions stay 0 when the first image is missing or its values are not
            // numeric, and the pager then keeps its wrap-content parameters.
            int imageHeight = 0;
            int imageWidth = 0;
            try {
                imageHeight = Integer.valueOf(elements.getImages().get(0).getImage_height());
                imageWidth = Integer.valueOf(elements.getImages().get(0).getImage_width());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (imageHeight > 0 && imageWidth > 0) {
                // The size is stored as the pager's tag in height, width order immediately before
                // the aspect ratio call, and only when both values are positive.
                pager.setTag(new Integer[]{imageHeight, imageWidth});
                pager.setImageDimensiionsWithAspectRatio();
            }
            defaultIndicator = (CustomCircleIndicator) v.findViewById(R.id.circle);

            share_icon = (TextView) v.findViewById(R.id.share);
            share_icon.setTypeface(Utility.getFont());
            // Color.parseColor throws on an invalid toolbar color string, which would end this
            // constructor and be caught in onCreateViewHolder.
            share_icon.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
            share_icon.setOnClickListener(ProductDetailScreenAdapter.this);

            like_icon_componnet1 = (TextView) v.findViewById(R.id.like);
            like_icon_componnet1.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
            like_icon_componnet1.setTypeface(Utility.getFont());
            like_icon_componnet1.setOnClickListener(ProductDetailScreenAdapter.this);
        }

        @Override
        public void setDataOnView(int position) {
            try {
                // Images are read at bind time, so data passed through notifyDataItems appears
                // once the row is bound again.
                images = elements.getImages();
                if (images != null && images.size() > 0) {
                    pagerAdapter = new CustomPagerAdapter(AppState.getInstance().mainActivity, images, 2);
                    // The offscreen limit equals the image count, so for 4 images every page stays
                    // loaded instead of being recreated on swipe.
                    pager.setOffscreenPageLimit(images.size());
                    pager.setAdapter(pagerAdapter);

                    // The circle indicator is attached only when there is more than one image to
                    // page between.
                    if (images.size() > 1) {
                        defaultIndicator.setViewPager(pager);
                    }
                    // The heart state and the tap-to-zoom listener are set only when at least one
                    // image exists.
                    if (WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds().contains(elements.getItemid()))
                        like_icon_componnet1.setText(R.string.heartselected_icon);
                    else
                        like_icon_componnet1.setText(R.string.heart_icon);
                    pager.setOnTouchListener(onPagerTouch);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Shows only the product title.
     */
    public class ProductDetailComponentViewHolder_2 extends GenericViewHolder {
        private HtmlTextView title;

        public ProductDetailComponentViewHolder_2(View v) {
            super(v);
            title = (HtmlTextView) v.findViewById(R.id.title);

        }

        @Override
        public void setDataOnView(int position) {
            try {
                // The title is placed in the view's tag before setMyText is called, the same order
                // used by the other HtmlTextView rows.
                title.setTag(elements.getProd_title());
                title.setMyText();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Image header variant with a gradient overlay and the title, sharing the pager, like and
     * share handling of the type 1 header.
     */
    public class ProductDetailComponentViewHolder_3 extends GenericViewHolder {
        private CustomPagerAdapter pagerAdapter;
        private RelativeLayout imageGradient;
        private TextView share_icon;
        ArrayList<Productimages_array> images;
        private HtmlTextView title;
        private CustomCircleIndicator defaultIndicator;


        public ProductDetailComponentViewHolder_3(View v) {
            super(v);
            pagerView = v;
            imageGradient = (RelativeLayout) v.findViewById(R.id.imageGradient);

            pager = (MyCustomAutoScroll) v.findViewById(R.id.pager);
            pager.setBorderAnimation(true);
            pager.stopAutoScroll();
            pager.setBorderAnimation(true);
            pager.setLayoutParams(layoutParams);
            int imageHeight = 0;
            int imageWidth = 0;
            try {
                imageHeight = Integer.valueOf(elements.getImages().get(0).getImage_height());
                imageWidth = Integer.valueOf(elements.getImages().get(0).getImage_width());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (imageHeight > 0 && imageWidth > 0) {
                pager.setTag(new Integer[]{imageHeight, imageWidth});
                pager.setImageDimensiionsWithAspectRatio();
            }

            // The gradient is sized from the pager's parameters after the aspect ratio step so it
            // covers exactly the pager area; with no usable size these are the wrap-content
            // values.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    pager.getLayoutParams().width, pager.getLayoutParams().height);
            imageGradient.setLayoutParams(params);

            defaultIndicator = (CustomCircleIndicator) v.findViewById(R.id.circle);

            share_icon = (TextView) v.findViewById(R.id.share);
            share_icon.setTypeface(Utility.getFont());
            share_icon.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
            share_icon.setOnClickListener(ProductDetailScreenAdapter.this);

            like_icon_componnet3 = (TextView) v.findViewById(R.id.like);
            like_icon_componnet3.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
            like_icon_componnet3.setTypeface(Utility.getFont());
            like_icon_componnet3.setOnClickListener(ProductDetailScreenAdapter.this);
            title = (HtmlTextView) v.findViewById(R.id.title);
        }

        @Override
        public void setDataOnView(int position) {
            try {
                // The title is set on every bind, even when there are no images.
                title.setTag(elements.getProd_title());
                title.setMyText();
                images = elements.getImages();
                if (images != null && images.size() > 0) {
                    pagerAdapter = new CustomPagerAdapter(AppState.getInstance().mainActivity, images, 2);
                    pager.setOffscreenPageLimit(images.size());
                    pager.setAdapter(pagerAdapter);

                    if (images.size() > 1) {
                        defaultIndicator.setViewPager(pager);
                    }

                    if (WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishItemIds().contains(elements.getItemid()))
                        like_icon_componnet3.setText(R.string.heartselected_icon);
                    else
                        like_icon_componnet3.setText(R.string.heart_icon);
                    pager.setOnTouchListener(onPagerTouch);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Shows the average rating badge and a review count line that opens the rating or review
     * screens.
     */
    public class ProductDetailComponentViewHolder_4 extends GenericViewHolder {
        public TextView review_num, star_icon;
        public LinearLayout ratingNumBox;
        public TextView ratingAndReviewsCount;
        public View reviewStartLine, reviewEndLine;

        public ProductDetailComponentViewHolder_4(View v) {
            super(v);
            ratingNumBox = (LinearLayout) v.findViewById(R.id.box_rating);
            // The badge background must be a GradientDrawable for this cast; it is tinted with the
            // toolbar color.
            GradientDrawable drawable = (GradientDrawable) ratingNumBox.getBackground();
            drawable.setColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
            star_icon = (TextView) v.findViewById(R.id.star_icon);
            star_icon.setTypeface(Utility.getFont());
            star_icon.setText(AppState.getInstance().mainActivity.getString(R.string.app_detail_star_icon));
            // -1 is the ARGB value for opaque white.
            star_icon.setTextColor(-1);
            review_num = (TextView) v.findViewById(R.id.review_num);
            reviewStartLine = v.findViewById(R.id.reviewStartLine);
            reviewEndLine = v.findViewById(R.id.reviewEndLine);
            ratingAndReviewsCount = (TextView) v.findViewById(R.id.ratings_and_reviews);
            ratingAndReviewsCount.setTextColor(Utility.getTextColor());
        }

        @Override
        public void setDataOnView(int position) {
            try {

                // Divider lines are hidden at the edges of the list; with five rows, position 0
                // hides the start line and position 4 hides the end line.
                if (position == 0)
                    reviewStartLine.setVisibility(View.GONE);
                if (position == productDetailSequence.size() - 1)
                    reviewEndLine.setVisibility(View.GONE);

                // Without a reviews object the row keeps its layout defaults and gets no click
                // handler.
                if (elements.reviews != null) {
                    String avgRatings = elements.reviews.getAverage_rating();
                    // A non-empty, non-zero average is shown to one decimal in the default locale,
                    // for example "4.25" becomes "4.3"; otherwise the whole badge is hidden.
                    if (avgRatings != null && !avgRatings.isEmpty() && !avgRatings.equalsIgnoreCase("0")) {
                        String format = "%.1f";
                        avgRatings = String.format(format, Double.parseDouble(avgRatings));
                        review_num.setText(avgRatings);
                        review_num.setVisibility(View.VISIBLE);
                    } else {
                        ratingNumBox.setVisibility(View.GONE);
                    }
                    String countRatings = elements.reviews.getRating_count();
                    // Missing, empty or zero counts are normalised to "0" so the later comparisons
                    // only need one form.
                    if (countRatings == null || countRatings.isEmpty() || countRatings.equalsIgnoreCase("0")) {
                        countRatings = "0";
                    }

                    String countReviews = elements.reviews.getReview_count();
                    if (countReviews == null || countReviews.isEmpty() || countReviews.equalsIgnoreCase("0")) {
                        countReviews = "0";
                    }
                    // The invitation text appears only when both counts are zero; otherwise the
                    // line shows the rating count followed by " Reviews".
                    if (countReviews.equalsIgnoreCase("0") && countRatings.equalsIgnoreCase("0")) {
                        ratingAndReviewsCount.setText("Be the first to write a review");
                    } else {
                        ratingAndReviewsCount.setText(countRatings + " Reviews");
                    }
                    final String finalCountReviews = countReviews;
                    final String finalCountRatings = countRatings;
                    // The counts are captured as final copies so the click handler decides with
                    // the values from this bind.
                    ratingAndReviewsCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The review flag is set before navigating, whichever screen is
                            // opened.
                            AppState.getInstance().appPreferences.setReviewAdded(true);
                            String productImage = "";
                            if (elements.getImages() != null && elements.getImages().size() > 0)
                                productImage = elements.getImages().get(0).getImageurl();
                            // With no ratings or reviews yet the user is sent to write one, which
                            // first requires a non-empty user id.
                            if (finalCountReviews.equalsIgnoreCase("0") && finalCountRatings.equalsIgnoreCase("0")) {
                                String userToken = AppState.getInstance().appPreferences.getUserId();
                                // An empty user id counts as logged out: a toast is shown and the
                                // login fragment opens with product id, image and title in its
                                // arguments.
                                if (userToken.equalsIgnoreCase("")) {
                                    Utility.displayToastMessage(R.string.login_msg);
                                    Login_Fragment login_fragment = Login_Fragment.getInstance();
                                    Login_Fragment.getInstance().flag = 2;
                                    login_fragment.logoutFromFacebook();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("FROM_FRAGMENT", 4);
                                    bundle.putString("productId", elements.getItemid());
                                    bundle.putString("productImage", productImage);
                                    bundle.putString("productTitle", elements.getProd_title());
                                    login_fragment.setArguments(bundle);
                                    AppState.getInstance().mainActivity.navigateToFragment(login_fragment);
                                } else {
                                    // A logged-in user goes straight to the rating screen with the
                                    // same product details.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("productId", elements.getItemid());
                                    bundle.putString("productImage", productImage);
                                    bundle.putString("productTitle", elements.getProd_title());
                                    RatingByUser ratingByUser = new RatingByUser();
                                    ratingByUser.setArguments(bundle);
                                    AppState.getInstance().mainActivity.navigateToFragment(ratingByUser);
                                }

                            } else {
                                // When any ratings or reviews exist, the list of user reviews
                                // opens instead.
                                Bundle bundle = new Bundle();
                                bundle.putString("productId", elements.getItemid());
                                bundle.putString("productImage", productImage);
                                bundle.putString("productTitle", elements.getProd_title());
                                UserReviewRating userReviewRating = new UserReviewRating();
                                userReviewRating.setArguments(bundle);
                                AppState.getInstance().mainActivity.navigateToFragment(userReviewRating);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the description heading, an optional model number line and the HTML subheading in a
     * WebView.
     */
    public class ProductDetailComponentViewHolder_5 extends GenericViewHolder {
        public HtmlTextView modelTextView;
        public TextView txt_title;
        public WebView txt_desc;

        public ProductDetailComponentViewHolder_5(View v) {
            super(v);
            txt_desc = (WebView) v.findViewById(R.id.desc);
            // Adds 15 dp of bottom padding, converted to pixels and rounded.
            txt_desc.setPadding(0, 0, 0, Math.round(Utility.pxFromDp(AppState.getInstance().mainActivity, 15)));
            modelTextView = (HtmlTextView) v.findViewById(R.id.model);
            modelTextView.setTextColor(Utility.getTextColor());
            txt_title = (TextView) v.findViewById(R.id.descTitle);
            txt_title.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        }

        @Override
        public void setDataOnView(int position) {
            try {
                txt_title.setText(elements.getDescription().getHeading());
                // The model line is hidden when the model is missing or empty.
                if (elements.getDescription().getModel() != null && !elements.getDescription().getModel().isEmpty()) {
                    modelTextView.setTag("Model number : " + elements.getDescription().getModel());
                    modelTextView.setMyText();
                } else {
                    modelTextView.setVisibility(View.GONE);
                }

                // An empty subheading hides both the heading and the WebView, leaving only the
                // model line if present.
                if (!elements.getDescription().getSubheading().isEmpty()) {
                    txt_desc.setTag(elements.getDescription().getSubheading());
                    // A style block is prepended so the body text uses the app's default text
                    // color; the asset base URL lets relative references in the HTML load from the
                    // app's assets.
                    String text = "<style type=\"text/css\"> body {color: " + AppState.getInstance().appPreferences.getDefaultTextColor() + "}</style>" + elements.getDescription().getSubheading();
                    txt_desc.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", null);
                } else {
                    txt_title.setVisibility(View.GONE);
                    txt_desc.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the product properties in a nested vertical list with divider lines.
     */
    public class ProductDetailComponentViewHolder_6 extends GenericViewHolder {
        public RecyclerView propertiesList;
        public PropertiesListAdapter propertiesListAdapter;
        public View propertiesStartLine, propertiesEndLine;

        public ProductDetailComponentViewHolder_6(View v) {
            super(v);
            propertiesList = (RecyclerView) v.findViewById(R.id.propertiesList);
            LinearLayoutManager lm = new LinearLayoutManager(AppState.getInstance().mainActivity, LinearLayoutManager.VERTICAL, false);
            propertiesList.setLayoutManager(lm);
            propertiesListAdapter = new PropertiesListAdapter();
            propertiesList.setAdapter(propertiesListAdapter);
            propertiesStartLine = v.findViewById(R.id.propertiesStartLine);
            propertiesEndLine = v.findViewById(R.id.propertiesEndLine);
        }

        @Override
        public void setDataOnView(int position) {
            try {
                // The nested adapter is refilled on each bind before the edge dividers are
                // decided.
                propertiesListAdapter.notifyItems(elements.getProperties());
                if (position == 0)
                    propertiesStartLine.setVisibility(View.GONE);
                if (position == productDetailSequence.size() - 1)
                    propertiesEndLine.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows the first special product list as a horizontal strip with its title.
     */
    public class ProductDetailComponentViewHolder_7 extends GenericViewHolder {
        RecyclerView recycler_propertiesType;
        TextView txt_propertiesType;

        public ProductDetailComponentViewHolder_7(View v) {
            super(v);

            recycler_propertiesType = (RecyclerView) v.findViewById(R.id.productList);
            LinearLayoutManager lm = new LinearLayoutManager(AppState.getInstance().mainActivity, LinearLayoutManager.HORIZONTAL, false);
            recycler_propertiesType.setLayoutManager(lm);

            txt_propertiesType = (TextView) v.findViewById(R.id.productListTitle);
            txt_propertiesType.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

        }

        @Override
        public void setDataOnView(int position) {
            try {
                // Title and list are hidden for an empty list and shown otherwise, both set
                // explicitly; if the special product list is missing or too short, the exception
                // is caught and the row keeps its layout defaults.
                if (elements.getSpecial_products().get(0).getElements().getElement_array().size() == 0) {
                    txt_propertiesType.setVisibility(View.GONE);
                    recycler_propertiesType.setVisibility(View.GONE);
                } else {
                    txt_propertiesType.setVisibility(View.VISIBLE);
                    recycler_propertiesType.setVisibility(View.VISIBLE);
                }
                txt_propertiesType.setText(elements.getSpecial_products().get(0).getTitle());
                CatagoryAdapter catAdapter = new CatagoryAdapter(AppState.getInstance().mainActivity, elements.getSpecial_products().get(0).getElements().getElement_array(), elements.getSpecial_products().get(0).getComp_type(), 130);
                recycler_propertiesType.setAdapter(catAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Same as the type 7 row but for the second special product list, at index 1.
     */
    public class ProductDetailComponentViewHolder_8 extends GenericViewHolder {
        RecyclerView recycler_propertiesType;
        TextView txt_propertiesType;

        public ProductDetailComponentViewHolder_8(View v) {
            super(v);

            recycler_propertiesType = (RecyclerView) v.findViewById(R.id.productList);
            LinearLayoutManager recyceler_seller_lm = new LinearLayoutManager(AppState.getInstance().mainActivity, LinearLayoutManager.HORIZONTAL, false);

            recycler_propertiesType.setLayoutManager(recyceler_seller_lm);
            txt_propertiesType = (TextView) v.findViewById(R.id.productListTitle);
            txt_propertiesType.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

        }

        @Override
        public void setDataOnView(int position) {
            try {

                // Requires at least two special product lists; with fewer, the index throws and
                // the catch leaves the row unchanged.
                if (elements.getSpecial_products().get(1).getElements().getElement_array().size() == 0) {
                    txt_propertiesType.setVisibility(View.GONE);
                    recycler_propertiesType.setVisibility(View.GONE);
                } else {
                    txt_propertiesType.setVisibility(View.VISIBLE);
                    recycler_propertiesType.setVisibility(View.VISIBLE);
                }
                txt_propertiesType.setText(elements.getSpecial_products().get(1).getTitle());
                CatagoryAdapter catAdapter = new CatagoryAdapter(AppState.getInstance().mainActivity, elements.getSpecial_products().get(1).getElements().getElement_array(), elements.getSpecial_products().get(1).getComp_type(), 130);
                recycler_propertiesType.setAdapter(catAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by every image pager: a tap opens the zoom screen, and a mostly horizontal drag keeps
     * the parent list from taking the gesture.
     */
    View.OnTouchListener onPagerTouch = new View.OnTouchListener() {

        // Down coordinates persist between events of a gesture and are shared by all pagers that
        // use this listener.
        private float downX, downY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float upX = event.getX();
                    float upY = event.getY();

                    // A press counts as a tap only when AppUtils.isNearlyEqual judges the down and
                    // up points close; otherwise it was a swipe.
                    if (AppUtils.isNearlyEqual(downX, upX, downY, upY)) {
                        // The zoom screen gets the current page index and every image URL in pager
                        // order.
                        int currentPosition = pager.getCurrentItem();
                        ArrayList<String> imagesUrl = new ArrayList<String>(elements.getImages().size());
                        for (int i = 0; i < elements.getImages().size(); i++)
                            imagesUrl.add(i, elements.getImages().get(i).getImageurl());

                        Intent intent = null;
                        intent = new Intent(AppState.getInstance().mainActivity, ImageZoomActivity.class);
                        intent.putExtra("POSITION", currentPosition);
                        intent.putStringArrayListExtra("ARRAYLIST_IMAGES", imagesUrl);

                        // On Lollipop and later the header view is given a transition name such as
                        // "transition2" for page 2 and used as the shared element; older versions
                        // start the activity plainly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            pagerView.setTransitionName("transition" + currentPosition);
                            ActivityOptions options = ActivityOptions
                                    .makeSceneTransitionAnimation(AppState.getInstance().mainActivity, pagerView, "transition" + currentPosition);
                            AppState.getInstance().mainActivity.startActivity(intent, options.toBundle());
                        } else {
                            AppState.getInstance().mainActivity.startActivity(intent);
                        }
                    }
                    break;
            }


            // If a move covers more distance in x than in y, for example dx 30 and dy 10, the
            // parent is told not to intercept so the vertical list does not take the swipe.
            if (event.getAction() == MotionEvent.ACTION_MOVE
                    && Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY))
                view.getParent().requestDisallowInterceptTouchEvent(true);
            // Returning false leaves every event to the pager, so swiping still works after the
            // tap check.
            return false;
        }
    };
    /**
     * Single wrap-content instance set on every pager; the aspect ratio step may change its size
     * values afterward.
     */
    RelativeLayout.LayoutParams layoutParams;


}
