/*
 * Shows user reviews in a RecyclerView, one row per CommonRatingReviewSummary. getItemViewType
 * picks the row type, and onCreateViewHolder inflates a RatingReviewItem for type 1.
 * onBindViewHolder fills that row from the summary's UserRatingDetails and tints the rating box by
 * the rating value through ColorForRatings. notifyDataSet swaps in a new list and redraws every
 * row.
 */
package catalog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.beans.ColorForRatings;
import catalog.beans.CommonRatingReviewSummary;
import catalog.beans.UserRatingDetails;
import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class UserRatingAndReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<CommonRatingReviewSummary> commonRatingReviewSummaries;
    private static final int USER_REVIEW_ITEM_TYPE = 1;

    private Context mContext;

    public UserRatingAndReviewAdapter(Context context, ArrayList<CommonRatingReviewSummary> commonRatingReviewSummaries) {
        mContext = context;
        this.commonRatingReviewSummaries = commonRatingReviewSummaries;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // Only USER_REVIEW_ITEM_TYPE builds a holder, and getItemViewType yields that type for
        // every item it can read.
        switch (viewType) {
            case USER_REVIEW_ITEM_TYPE:
                view = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.user_review_item, parent, false);
                viewHolder = new RatingReviewItem(view);
                break;
        }
        if (viewType > -1) {
            viewHolder.setIsRecyclable(Boolean.TRUE);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the list, so it follows whatever data sits at this
        // position now.
        int viewType = getItemViewType(position);
        // This read happens outside the try, so a position beyond the list throws out of this
        // method instead of being caught.
        CommonRatingReviewSummary commonReviewSum = commonRatingReviewSummaries.get(position);
        switch (viewType) {
            case USER_REVIEW_ITEM_TYPE:
                try {
                    // A null userDetails throws here and is caught. Html.fromHtml(...).toString()
                    // keeps the title's text without its markup, and the "" prefix turns a null
                    // title into "null". The author name gets a "by " prefix.
                    UserRatingDetails userDetails=commonReviewSum.getUserRatingDetails();
                    ((RatingReviewItem) holder).review_title.setText(Html.fromHtml("" + userDetails.getTitle()).toString());
                    ((RatingReviewItem) holder).by_user.setText("by " + userDetails.getUser_name());
                    ((RatingReviewItem) holder).review_date.setText(userDetails.getUpdated());
                    // Runs of whitespace, newlines included, collapse to single spaces and the
                    // ends are trimmed, so "Great\n\n  phone " shows as "Great phone". A null
                    // description shows as empty text.
                    String descritption=userDetails.getDescription();
                    if(descritption!=null){
                        descritption = descritption.replaceAll("\\s+", " ").trim();
                    }
                    ((RatingReviewItem) holder).review_text.setText(descritption != null ? descritption : "");
                    ((RatingReviewItem) holder).review_num.setText(Html.fromHtml(userDetails.getRating()).toString());
                    // Only the first row shows the top divider while every row shows the bottom
                    // one, so neighbouring rows share a single line between them.
                    if (position == 0) {
                        ((RatingReviewItem) holder).topLine.setVisibility(View.VISIBLE);
                        ((RatingReviewItem) holder).bottom_line.setVisibility(View.VISIBLE);
                    } else {
                        ((RatingReviewItem) holder).topLine.setVisibility(View.GONE);
                        ((RatingReviewItem) holder).bottom_line.setVisibility(View.VISIBLE);
                    }
                    // The rating box background must be a GradientDrawable. Any other drawable
                    // throws ClassCastException, which the catch absorbs after the text is bound.
                    GradientDrawable background = (GradientDrawable) ((RatingReviewItem) holder).ratingNumBox.getBackground();
                    // Only the integer part of the rating picks the colour, so "3.7" gets the
                    // three-star colour. A non-numeric rating throws here after the text is set.
                    int color = ColorForRatings.getColorByRatingType(Float.parseFloat(userDetails.getRating()));
                    background.setColor(color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return commonRatingReviewSummaries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Both branches below return 1, so every item whose type can be read becomes
        // USER_REVIEW_ITEM_TYPE, whatever its stored itemType. The method falls through and
        // returns 0 only when the lookup throws, such as for a null entry or a position outside
        // the list.
        int type = 0;
        try {
            type = commonRatingReviewSummaries.get(position).getItemType();
            if (type == USER_REVIEW_ITEM_TYPE) {
                type = USER_REVIEW_ITEM_TYPE;
                return type;
            } else {
                return 1;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }


    /**
     * Keeps the caller's list itself rather than a copy, then tells the RecyclerView to rebind
     * every row.
     */
    public void notifyDataSet(ArrayList<CommonRatingReviewSummary> commonRatingReviewSummaries) {
        this.commonRatingReviewSummaries = commonRatingReviewSummaries;
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }


    /**
     * Looks up the row's views once per holder. The star icon is the same in every row, so its
     * icon font, glyph and white colour are set here rather than in onBindViewHolder.
     */
    public class RatingReviewItem extends RecyclerView.ViewHolder {
        private LinearLayout ratingNumBox;
        private TextView star_icon, review_num, review_title, by_user, review_date, review_text;
        private View bottom_line, topLine;

        public RatingReviewItem(View itemView) {
            super(itemView);
            ratingNumBox = (LinearLayout) itemView.findViewById(R.id.box_rating);
            review_num = (TextView) itemView.findViewById(R.id.review_num);
            review_title = (TextView) itemView.findViewById(R.id.review_title);
            by_user = (TextView) itemView.findViewById(R.id.by_user);
            review_date = (TextView) itemView.findViewById(R.id.review_date);
            review_text = (TextView) itemView.findViewById(R.id.review_text);
            review_num = (TextView) itemView.findViewById(R.id.review_num);
            topLine = itemView.findViewById(R.id.view_top);
            bottom_line = itemView.findViewById(R.id.view_bottom);
            star_icon = (TextView) itemView.findViewById(R.id.star_icon);
            star_icon.setTypeface(Utility.getFont());
            star_icon.setText(AppState.getInstance().mainActivity.getString(R.string.star_icon_color_filled));
            star_icon.setTextColor(Color.WHITE);
        }
    }


}
