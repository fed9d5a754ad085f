/*
 * Wraps one RatingAndReviews value stored under the field name rating_and_reviews.
 */
package catalog.beans;

public class OverAllRatings {
      private RatingAndReviews rating_and_reviews;

}
