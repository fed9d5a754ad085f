/*
 * Lists a product's rating summary and user reviews page by page, fetching each page from the
 * server and appending it to a single-column list. updateView requests reviews starting at the
 * current offset. onRequestCompleted fills the summary header through setRatingAndReviewSummery,
 * appends each returned review to commonRatingReviewSummaries, moves the offset to the list size
 * and tells the adapter what changed. ScrollListener requests the next page when the last entry is
 * fully visible, recording previouscount and setting IS_FROM_PAGINATION so that only the inserted
 * range is announced. refreshView resets the offset and the list before fetching again.
 */
package catalog.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.adapter.EndlessScrollListener;
import catalog.adapter.UserRatingAndReviewAdapter;
import catalog.beans.CommonRatingReviewSummary;
import catalog.beans.ProductDetailElements;
import catalog.beans.RatingAndReviews;
import catalog.beans.ResponseBean;
import catalog.beans.UserRatingDetails;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;
import catalog.widget.RatingBarWidget;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.fragment.screen.Login_Fragment;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class UserReviewRating extends CommonRetailFragment implements AppRequest {

    private View userRatingAndReview;
    private RecyclerView ratingReviewRecyclerView;
    private UserRatingAndReviewAdapter userRatingAndReviewAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * One entry per loaded review, each with item type 1. It is recreated in onCreateView and
     * emptied by refreshView; the summary header is never stored here.
     */
    private ArrayList<CommonRatingReviewSummary> commonRatingReviewSummaries = null;
    private String productId, productImage, productTitle;

    private TextView load_more_btn = null;
    private LinearLayout progressBar = null;
    /**
     * Number of reviews loaded so far, sent as the start of the next page; for example, after two
     * pages of 10 it is 20.
     */
    private int offset = 0;
    /**
     * Static, so its value is shared by every instance of this fragment. onCreateView resets it,
     * ScrollListener sets it and onRequestCompleted clears it after an adapter update.
     */
    private static boolean IS_FROM_PAGINATION = false;
    /**
     * The last parsed response, kept so that ScrollListener can read its pagination value.
     */
    private ResponseBean responseBean = null;
    /**
     * List size before a page request started; it is used as the start position of the inserted
     * range.
     */
    private int previouscount;
    private LinearLayout rating_review_header = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(getArguments() != null ) {
            productId = getArguments().getString("productId");
            productImage = getArguments().getString("productImage");
            productTitle = getArguments().getString("productTitle");

            }
        IS_FROM_PAGINATION = false;
        screen_title = "Ratings and Reviews";
        userRatingAndReview = inflater.inflate(R.layout.user_rating_review, null);

        rating_review_header = (LinearLayout) userRatingAndReview.findViewById(R.id.rating_review_header);
        progressBar = (LinearLayout) userRatingAndReview.findViewById(R.id.progress);
        load_more_btn = (TextView)userRatingAndReview.findViewById(R.id.load_more_Btn);
        load_more_btn.setTypeface(Utility.getFont());
        load_more_btn.setText(R.string.load_more_btn);
        load_more_btn.setTextColor(Utility.getThemeColor());
        // A tap requests the next page from the current offset. It does not set
        // IS_FROM_PAGINATION, so the adapter gets a full refresh rather than a range insert.
        load_more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateView();
            }
        });
        ratingReviewRecyclerView = (RecyclerView) userRatingAndReview.findViewById(R.id.user_rating_review_recyclerView);
        // A grid with one column acts as a vertical list; auto measure lets it size itself to its
        // content.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        ratingReviewRecyclerView.setLayoutManager(gridLayoutManager);
        commonRatingReviewSummaries = new ArrayList<CommonRatingReviewSummary>();

        gridLayoutManager.setAutoMeasureEnabled(true);

        ratingReviewRecyclerView.setOnScrollListener(new ScrollListener());



        return userRatingAndReview;
    }




    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam requestParam) {
        if (progressBar != null) {
            if(progressBar.getVisibility()== View.GONE)
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
        try {
            // If the task holds no JSON, String.valueOf yields the text "null", Gson parses that
            // to null, and the else branch below just hides the progress panel.
            responseBean = new Gson().fromJson(String.valueOf(task.getJsonResponse()),ResponseBean.class);
        if (responseBean != null) {
            if (responseBean.getResponse().result.equalsIgnoreCase("success")) {

                // The summary is rebuilt from every response and drawn straight into the header
                // views rather than added to the list.
                ProductDetailElements productDetailElements = responseBean.screen_data.elements;

                RatingAndReviews ratingAndReviews = productDetailElements.getRating_and_reviews();
                CommonRatingReviewSummary  commonRatingReviewSummary = null;
                commonRatingReviewSummary  = new CommonRatingReviewSummary();
                commonRatingReviewSummary.setItemType(0);
                commonRatingReviewSummary.setRatingAndReviews(ratingAndReviews);
                setRatingAndReviewSummery(userRatingAndReview, commonRatingReviewSummary);

                // Each review is wrapped as item type 1 and appended after those already loaded,
                // so pages accumulate.
                for(int i =0 ; i<productDetailElements.getReviews_array().size() ; i++) {
                    commonRatingReviewSummary  = new CommonRatingReviewSummary();
                    commonRatingReviewSummary.setItemType(1);
                   commonRatingReviewSummary.setUserRatingDetails(productDetailElements.getReviews_array().get(i));
                    commonRatingReviewSummaries.add(commonRatingReviewSummary);
                }

                Log.e("commonRating =", "" + commonRatingReviewSummaries);

                // The next request starts after everything loaded so far; for example, 10 loaded
                // plus 10 new gives an offset of 20.
                offset = commonRatingReviewSummaries.size();

                // The first usable response creates the adapter on the list; later responses only
                // notify it.
                if (userRatingAndReviewAdapter == null ) {
                    userRatingAndReviewAdapter = new UserRatingAndReviewAdapter(getActivity(),commonRatingReviewSummaries);
                    ratingReviewRecyclerView.setAdapter(userRatingAndReviewAdapter);
                } else {
                    if(IS_FROM_PAGINATION) {
                        // For example, a previouscount of 10 and an offset of 20 announce 10 items
                        // inserted at position 10.
                        userRatingAndReviewAdapter.notifyItemRangeInserted(previouscount, offset - previouscount);
                    } else {
                        userRatingAndReviewAdapter.notifyDataSet(commonRatingReviewSummaries);
                    }
                    // Cleared after each adapter update, so the next response is treated as a full
                    // refresh unless the scroll listener sets the flag again.
                    IS_FROM_PAGINATION = false;
                }

            } else {
                // A non-success result only shows the server's error message; the list is left as
                // it was.
                Toast.makeText(AppState.getInstance().mainActivity, responseBean.getResponse().errorMsg, Toast.LENGTH_LONG).show();
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // Hides the panel after either outcome.
        if (progressBar != null) {
            if(progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
        }

    }catch (Exception e) {
        if (progressBar != null) {
            if(progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
        }

        e.printStackTrace();
    }

    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam requestParam) {
        if (progressBar != null) {
            if(progressBar.getVisibility() == View.VISIBLE)
            progressBar.setVisibility(View.GONE);
        }
        // Shows the no-connection message for every failed request.
        Utility.displayToastMessage(R.string.no_internet_alert);
    }

    @Override
    public void refreshView() {
        // Starts over from the first page: the offset and previouscount return to 0 and the loaded
        // entries are dropped before the new request goes out.
        offset = 0;
        previouscount = 0;
        if(commonRatingReviewSummaries!=null)
            commonRatingReviewSummaries.clear();
       updateView();
    }

    public void updateView() {
        if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
            // The offset is sent as text; the response returns through the callbacks above, tagged
            // as the rating-and-review call.
            ApiRequests.getInstance().getRatingAndReviews(getActivity(), this, Constants.RequestParam.RATING_AND_REVIEW, productId, String.valueOf(offset));

        } else {
            Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getString(R.string.no_internet_alert), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Fills the summary header inside itemView, which here is the whole fragment layout, and makes
     * the header visible only at the end. Any exception, such as a missing rating object or a
     * non-numeric count, is printed, and the setVisibility call is skipped.
     */
    public void setRatingAndReviewSummery(View itemView, final CommonRatingReviewSummary ratingAndReviews){

        try {

            TextView averageRatingTextView = (TextView) itemView.findViewById(R.id.average_rating);
            TextView ratingStarTextView = (TextView) itemView.findViewById(R.id.star_icon);
            ratingStarTextView.setTypeface(Utility.getFont());
            ratingStarTextView.setText(AppState.getInstance().mainActivity.getString(R.string.star_icon_color_filled));
            ratingStarTextView.setTextColor(Color.BLACK);
            TextView ratingReviewCount = (TextView) itemView.findViewById(R.id.rating_reviews_count);
            RatingBarWidget fiveStar = (RatingBarWidget) itemView.findViewById(R.id.rating_five_star);
            RatingBarWidget fourStar = (RatingBarWidget) itemView.findViewById(R.id.rating_four_star);
            RatingBarWidget threeStar = (RatingBarWidget) itemView.findViewById(R.id.rating_three_star);
            RatingBarWidget twoStar = (RatingBarWidget) itemView.findViewById(R.id.rating_two_star);
            RatingBarWidget oneStar = (RatingBarWidget) itemView.findViewById(R.id.rating_one_star);

            Button button = (Button) itemView.findViewById(R.id.rate_and_write_review);
            Utility.setBackground(button);
            // These parse calls run before the average, the counts and the bars are filled, so
            // non-numeric count text sends the method straight to its catch.
            float five = parseCount(ratingAndReviews.getRatingAndReviews().getRating_count());

        /*Rating*/
            float one = parseCount(ratingAndReviews.getRatingAndReviews().getOnestar());
            float two = parseCount(ratingAndReviews.getRatingAndReviews().getTwostar());
            float three = parseCount(ratingAndReviews.getRatingAndReviews().getThreestar());
            float four = parseCount(ratingAndReviews.getRatingAndReviews().getFourstar());
            float fivee = parseCount(ratingAndReviews.getRatingAndReviews().getFivestar());

            String averageRating = ratingAndReviews.getRatingAndReviews().getAverage_rating();

        /*Average rating*/

            if (averageRating != null && !averageRating.equalsIgnoreCase("")) {
                // Formatted with one decimal in the default locale; for example, '4.256' becomes
                // '4.3'. A null or empty average shows '0'.
                double temp = Double.parseDouble(averageRating);

                averageRating = String.format("%.1f", temp);
            } else {
                averageRating = "0";

            }

            averageRatingTextView.setText(averageRating);
            String ratings;
            if (ratingAndReviews.getRatingAndReviews().getRating_count() == null) {

                ratings = "0";
            } else {
                // With both counts present, the two parts join into two lines; for example, '120
                // Ratings and \n45 Reviews'.
                ratings = ratingAndReviews.getRatingAndReviews().getRating_count() + " Ratings and \n";

            }
        /*Review count*/
            String reviews;
            if (ratingAndReviews.getRatingAndReviews().getReview_count() == null) {
                reviews = "0";
            } else {
                reviews = ratingAndReviews.getRatingAndReviews().getReview_count() + " Reviews";

            }
            ratingReviewCount.setText(ratings + reviews);
            ratingReviewCount.invalidate();

        /*Progress bar display*/
            oneStar.setRating("1", ratingAndReviews.getRatingAndReviews().getOnestar(), ratingAndReviews.getRatingAndReviews().getRating_count(),1);
            twoStar.setRating("2", ratingAndReviews.getRatingAndReviews().getTwostar(), ratingAndReviews.getRatingAndReviews().getRating_count(),2);
            threeStar.setRating("3", ratingAndReviews.getRatingAndReviews().getThreestar(), ratingAndReviews.getRatingAndReviews().getRating_count(),3);
            fourStar.setRating("4", ratingAndReviews.getRatingAndReviews().getFourstar(), ratingAndReviews.getRatingAndReviews().getRating_count(),4);
            fiveStar.setRating("5", ratingAndReviews.getRatingAndReviews().getFivestar(), ratingAndReviews.getRatingAndReviews().getRating_count(),5);






            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty user id means signed out. The login screen is reached with its flag
                    // set to 2, a Facebook logout call, FROM_FRAGMENT set to 4 and the product
                    // details.
                    if (AppState.getInstance().appPreferences.getUserId().equalsIgnoreCase("")) {
                        Utility.displayToastMessage(R.string.login_msg);

                            Login_Fragment fragment =Login_Fragment.getInstance();
                            Login_Fragment.getInstance().flag = 2;
                            fragment.logoutFromFacebook();

                        Bundle bundle = new Bundle();
                        bundle.putInt("FROM_FRAGMENT", 4);

                        bundle.putString("productId", productId);
                        bundle.putString("productImage", productImage);
                            bundle.putString("productTitle", productTitle);

                        fragment.setArguments(bundle);
                        AppState.getInstance().mainActivity.navigateToFragment(fragment);
                    }else{
                        // For a signed-in user, a new RatingByUser screen opens with the same
                        // product id, image and title.
                        RatingByUser rateReviewFragment = new RatingByUser();
                        Bundle bundle = new Bundle();
                        bundle.putString("productId", productId);
                        bundle.putString("productImage", productImage);
                        bundle.putString("productTitle", productTitle);

                        rateReviewFragment.setArguments(bundle);
                        AppState.getInstance().mainActivity.navigateToFragment(rateReviewFragment);
                    }
                }
            });

            rating_review_header.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Treats null, empty or blank text as 0 and otherwise parses it; '12' gives 12.0, and
     * non-numeric text throws NumberFormatException.
     */
    private static float parseCount(String value) {
        return (value == null || value.trim().length() == 0) ? 0f : Float.parseFloat(value);
    }

    /**
     * Loads the next page only when the last response's pagination value equals 'cof' ignoring
     * case, the last list entry is fully visible and the load-more view is hidden. Showing that
     * view then keeps further scrolls from requesting while it stays visible.
     */
    public class ScrollListener extends EndlessScrollListener {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            Log.e("ScrollListener", "onScrollListener getting called....");

            if(responseBean!=null){
                if (responseBean.getScreen_data().getPagination().equalsIgnoreCase("cof")) {
                    int lastVisibleItemPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();

                    if ((lastVisibleItemPosition == commonRatingReviewSummaries.size() - 1) && load_more_btn.getVisibility() == View.GONE) {
                        load_more_btn.setVisibility(View.VISIBLE);
                        // Records the count before the request so that onRequestCompleted can
                        // announce just the newly added range.
                        previouscount = totalItemsCount;
                        IS_FROM_PAGINATION = true;
                        updateView();

                    }
                    Log.e("Load more ", "Load more page = " + page + " total items count is =" + totalItemsCount);

                }
            }


        }
    }


}
