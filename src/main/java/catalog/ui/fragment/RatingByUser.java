/*
 * Shows a rating-and-review form for one product whose id, image and title arrive as fragment
 * arguments. The form has five tappable star views, a title field and a comment field. Tapping a
 * star calls invalidateStarRating, which colours the stars and stores the choice in ratingNum. The
 * submit handler reads ratingNum, validates the fields and posts the review through ApiRequests,
 * passing this fragment as the AppRequest callback. The three callbacks then toggle the progress
 * overlay, and on a success response they set a preference flag, leave the screen and show a
 * toast.
 */
package catalog.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.CommonRetailFragment;
import catalog.widget.NoEmoticonEditText;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.global.AppState;

public class RatingByUser extends CommonRetailFragment implements View.OnClickListener, AppRequest {
    private TextView product_title, rating_one, rating_two, rating_three, rating_four, rating_five;
    private LinearLayout progressBar = null;
    private BaseImageView cover_pic;
    private NoEmoticonEditText review_title, review_text;
    private String productImage, productTitle, productId;
    /**
     * Zero means no star has been chosen yet, and submit refuses to post while it is zero;
     * invalidateStarRating is the only place that changes it, always to a value from 1 to 5.
     */
    private int ratingNum = 0;
    private TextInputLayout editReviewTitleTextwrapper;
    private TextInputLayout editReviewCommentTextwrapper;
    private ScrollView scroll;
    private View ratingByUser;

    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With ADJUST_RESIZE the window shrinks when the keyboard opens, so the review fields
        // inside the scroll view can still be scrolled above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setHasOptionsMenu(true);
        // Arguments are optional; without them productId, productImage and productTitle all stay
        // null.
        if (null != getArguments()) {
            productId = getArguments().getString("productId");
            productImage = getArguments().getString("productImage");
            productTitle = getArguments().getString("productTitle");

        }
        // All view setup shares one try block: an exception stops wiring at that step, prints the
        // stack trace, and whatever ratingByUser holds at that point is still returned.
        try {
            screen_title = "Rate Product";
            ratingByUser = inflater.inflate(R.layout.rating_by_user, container, false);
            scroll=(ScrollView)ratingByUser.findViewById(R.id.scroll);
            progressBar = (LinearLayout) ratingByUser.findViewById(R.id.progress);
            editReviewTitleTextwrapper = (TextInputLayout) ratingByUser.findViewById(R.id.editReviewTitleTextwrapper);
            editReviewCommentTextwrapper = (TextInputLayout) ratingByUser.findViewById(R.id.editReviewCommentTextwrapper);
            review_title = (NoEmoticonEditText) ratingByUser.findViewById(R.id.review_title);
            review_text = (NoEmoticonEditText) ratingByUser.findViewById(R.id.review_text);
            review_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Both Done and Next move focus to the comment field; returning false lets the
                    // editor's default handling for the action run as well.
                    if (actionId== EditorInfo.IME_ACTION_DONE|| actionId==EditorInfo.IME_ACTION_NEXT){
                        review_text.requestFocus();
                    }
                    return false;
                }
            });
            review_title.setNextFocusForwardId(R.id.review_text);
            product_title = (TextView) ratingByUser.findViewById(R.id.product_title);
            // The product title may contain HTML markup; converting it with fromHtml and then
            // toString keeps only the plain text and drops the styling spans.
            product_title.setText(Html.fromHtml(productTitle).toString());
            cover_pic = (BaseImageView) ratingByUser.findViewById(R.id.cover_pic);
            cover_pic.setTag(productImage);
            cover_pic.getMyJson();
            rating_one = (TextView) ratingByUser.findViewById(R.id.star_one);
            rating_two = (TextView) ratingByUser.findViewById(R.id.star_two);
            rating_three = (TextView) ratingByUser.findViewById(R.id.star_three);
            rating_four = (TextView) ratingByUser.findViewById(R.id.star_four);
            rating_five = (TextView) ratingByUser.findViewById(R.id.star_five);
            rating_one.setTypeface(Utility.getFont());
            rating_two.setTypeface(Utility.getFont());
            rating_three.setTypeface(Utility.getFont());
            rating_four.setTypeface(Utility.getFont());
            rating_five.setTypeface(Utility.getFont());
            // All five stars show the same filled star glyph and start gray, so a rating is shown
            // by colour alone and invalidateStarRating only changes text colours.
            rating_one.setText(R.string.star_icon_color_filled);
            rating_two.setText(R.string.star_icon_color_filled);
            rating_three.setText(R.string.star_icon_color_filled);
            rating_four.setText(R.string.star_icon_color_filled);
            rating_five.setText(R.string.star_icon_color_filled);
            rating_one.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
            rating_two.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
            rating_three.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
            rating_four.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
            rating_five.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
            // The five stars share this fragment's onClick, which passes the tapped view's id to
            // invalidateStarRating.
            rating_one.setOnClickListener(this);
            rating_two.setOnClickListener(this);
            rating_three.setOnClickListener(this);
            rating_four.setOnClickListener(this);
            rating_five.setOnClickListener(this);

            final Button button = (Button) ratingByUser.findViewById(R.id.submit);
            button.setBackgroundColor(Utility.getThemeColor());

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both inputs are trimmed, so text made only of spaces counts as empty in the
                    // checks below.
                    String title = review_title.getText().toString().trim();
                    String comnnt = review_text.getText().toString().trim();

                    // Checks run in order: the rating first, then a comment without a title.
                    // Rating 4 with comment "Great" and an empty title shows the title error.
                    // Rating 4 with both fields empty passes and posts empty strings. A title
                    // without a comment also passes.
                    if (ratingNum == 0) {
                        Toast.makeText(AppState.getInstance().mainActivity, "Please add rating", Toast.LENGTH_SHORT).show();
                    } else if (!comnnt.isEmpty() && title.isEmpty()) {
                        editReviewTitleTextwrapper.setErrorEnabled(true);
                        editReviewTitleTextwrapper.setError("Please add title");
                    } else {
                        // Hiding the keyboard has its own try, so a null focused view or activity
                        // only prints a trace and the request below is still sent.
                        try {
                            //hide keypad before making webservice call.
                            Activity activity = getActivity();
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
                            // The rating goes out as its decimal string, for example 3 becomes
                            // "3". SEND_REVIEW is handed back in the callbacks and selects the
                            // branch in onRequestCompleted.
                            ApiRequests.getInstance().postReview(AppState.getInstance().mainActivity, RatingByUser.this, Constants.RequestParam.SEND_REVIEW, productId, String.valueOf(ratingNum), comnnt, title);
                        } else {
                            Utility.displayToastMessage(R.string.no_internet_alert);
                        }
                    }
                }
            });
            // Any edit to the title clears the error set by submit, so the message goes away as
            // soon as the user types.
            editReviewTitleTextwrapper.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    editReviewTitleTextwrapper.setError(null);
                    editReviewTitleTextwrapper.setErrorEnabled(false);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ratingByUser;
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> request, Constants.RequestParam param) {
        // The overlay is only switched on when it is GONE; an INVISIBLE overlay is left as it is.
        if (null != progressBar)
            if (progressBar.getVisibility() == View.GONE)
                progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> request, Constants.RequestParam param) {
        ResponseBean responseBean = null;
        try {
            String jsonString = String.valueOf(request.getJsonResponse());
            Gson gson = new Gson();
            responseBean = gson.fromJson(jsonString, ResponseBean.class);
            if (null != responseBean) {
                ResponseDetail response = responseBean.getResponse();
                // Only SEND_REVIEW responses are acted on; for any other param this method just
                // hides the overlay.
                if (param == Constants.RequestParam.SEND_REVIEW) {

                    // On success, the review-added flag is stored, the back press removes this
                    // screen, and the order-status text from screen_data is shown. Any other
                    // result shows the server's errorMsg instead.
                    if (response.result.equalsIgnoreCase("success")) {
                        AppState.getInstance().appPreferences.setReviewAdded(true);
                        AppState.getInstance().mainActivity.onBackPressed();
                        Utility.displayToastMessage("" + responseBean.screen_data.getOrder_status());
                    } else {
                        Utility.displayToastMessage(response.errorMsg);
                    }
                }
            }
            // The overlay is hidden after any response that parses without an exception, whether
            // the result was success or not.
            if (null != progressBar && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> request, Constants.RequestParam param) {
        if (progressBar != null)
            if (progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);

        // Connectivity is checked again to choose the message: when online it shows a generic
        // retry text, and when offline it shows the no-internet string.
        if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
            Utility.displayToastMessage("Something went wrong. Please try again.");
        } else {
            Utility.displayToastMessage(R.string.internet_not_available);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view that uses this listener is a star, so every click is treated as a rating
        // change.
        invalidateStarRating(v.getId());
    }

    /**
     * Tapping star n highlights stars 1 to n, greys the rest and sets ratingNum to n. For example,
     * tapping star_three lights stars one to three, greys four and five, and stores 3. An id not
     * in the switch changes nothing.
     */
    private void invalidateStarRating(int id) {
        switch (id) {
            case R.id.star_one:
                rating_one.setTextColor(Color.parseColor("#ffb500"));
                rating_two.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                rating_three.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                rating_four.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                rating_five.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                ratingNum = 1;
                break;
            case R.id.star_two:
                rating_one.setTextColor(Color.parseColor("#ffb500"));
                rating_two.setTextColor(Color.parseColor("#ffb500"));
                rating_three.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                rating_four.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                rating_five.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                ratingNum = 2;
                break;
            case R.id.star_three:
                rating_one.setTextColor(Color.parseColor("#ffb500"));
                rating_two.setTextColor(Color.parseColor("#ffb500"));
                rating_three.setTextColor(Color.parseColor("#ffb500"));
                rating_four.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                rating_five.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                ratingNum = 3;
                break;
            case R.id.star_four:
                rating_one.setTextColor(Color.parseColor("#ffb500"));
                rating_two.setTextColor(Color.parseColor("#ffb500"));
                rating_three.setTextColor(Color.parseColor("#ffb500"));
                rating_four.setTextColor(Color.parseColor("#ffb500"));
                rating_five.setTextColor(AppState.getInstance().mainActivity.getResources().getColor(R.color.gray_color));
                ratingNum = 4;
                break;
            case R.id.star_five:
                rating_one.setTextColor(Color.parseColor("#ffb500"));
                rating_two.setTextColor(Color.parseColor("#ffb500"));
                rating_three.setTextColor(Color.parseColor("#ffb500"));
                rating_four.setTextColor(Color.parseColor("#ffb500"));
                rating_five.setTextColor(Color.parseColor("#ffb500"));
                ratingNum = 5;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar title is set again on every resume, so "Rate Product" comes back after
        // another screen has changed it.
        AppState.getInstance().mainActivity.toolbar.setTitle(screen_title);

    }
}
