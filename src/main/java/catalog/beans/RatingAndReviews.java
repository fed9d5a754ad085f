/*
 * Holds a rating summary as eight strings: the average, the rating and review counts, and one
 * count for each star level from one to five. Nothing parses or checks the values, and every field
 * has a getter and a setter. toString lists all eight fields.
 */
package catalog.beans;

public class RatingAndReviews {
    /**
     * Stored as received; any parsing into a number is left to the caller, which must handle null
     * or non-numeric text.
     */
    private String average_rating;
    private String rating_count;
    private String review_count;
    /**
     * The five per-star counts are independent strings; nothing checks that they add up to
     * rating_count.
     */
    private String onestar;
    private String twostar;
    private String threestar;
    private String fourstar;
    private String fivestar;


    public String getAverage_rating() {
        return average_rating;
    }

    public void setAverage_rating(String average_rating) {
        this.average_rating = average_rating;
    }

    public String getRating_count() {
        return rating_count;
    }

    public void setRating_count(String rating_count) {
        this.rating_count = rating_count;
    }

    public String getReview_count() {
        return review_count;
    }

    public void setReview_count(String review_count) {
        this.review_count = review_count;
    }

    public String getOnestar() {
        return onestar;
    }

    public void setOnestar(String onestar) {
        this.onestar = onestar;
    }

    public String getTwostar() {
        return twostar;
    }

    public void setTwostar(String twostar) {
        this.twostar = twostar;
    }

    public String getThreestar() {
        return threestar;
    }

    public void setThreestar(String threestar) {
        this.threestar = threestar;
    }

    public String getFourstar() {
        return fourstar;
    }

    public void setFourstar(String fourstar) {
        this.fourstar = fourstar;
    }

    public String getFivestar() {
        return fivestar;
    }

    public void setFivestar(String fivestar) {
        this.fivestar = fivestar;
    }

    @Override
    public String toString() {
        // Each value is printed in single quotes, so a null field shows as 'null'.
        return "RatingAndReviews{" +
                "average_rating='" + average_rating + '\'' +
                ", rating_count='" + rating_count + '\'' +
                ", review_count='" + review_count + '\'' +
                ", onestar='" + onestar + '\'' +
                ", twostar='" + twostar + '\'' +
                ", threestar='" + threestar + '\'' +
                ", fourstar='" + fourstar + '\'' +
                ", fivestar='" + fivestar + '\'' +
                '}';
    }
}
