/*
 * Wraps one entry of the review list. It holds a RatingAndReviews, a UserRatingDetails and an
 * itemType, which UserRatingAndReviewAdapter reads in getItemViewType and onBindViewHolder.
 */
package catalog.beans;

public class CommonRatingReviewSummary {
    /**
     * Starts at 0 until setItemType is called. The adapter turns every value it can read into type
     * 1 regardless.
     */
    private int itemType = 0;

    @Override
    public String toString() {
        return "CommonRatingReviewSummary{" +
                "ratingAndReviews=" + ratingAndReviews +
                ", userRatingDetails=" + userRatingDetails +
                ", itemType=" + itemType +
                '}';
    }

    private RatingAndReviews ratingAndReviews;
    private UserRatingDetails userRatingDetails;
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public RatingAndReviews getRatingAndReviews() {
        return ratingAndReviews;
    }

    public void setRatingAndReviews(RatingAndReviews ratingAndReviews) {
        this.ratingAndReviews = ratingAndReviews;
    }

    public UserRatingDetails getUserRatingDetails() {
        return userRatingDetails;
    }

    public void setUserRatingDetails(UserRatingDetails userRatingDetails) {
        this.userRatingDetails = userRatingDetails;
    }
}
