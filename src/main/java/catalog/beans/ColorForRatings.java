/*
 * Picks one of five fixed colours for a star rating by dropping the fractional part, and any
 * result outside 1 to 5 gets the one-star colour. UserRatingAndReviewAdapter uses it to tint the
 * rating box of each review.
 */
package catalog.beans;

import android.graphics.Color;
import android.util.Log;

public class ColorForRatings {
    private static ColorForRatings colorForRatings;
    /**
     * The hex strings are parsed once, when the class loads. These fields are public and not
     * final, so any code can reassign them.
     */
    public static int oneStarColor = Color.parseColor("#fe3e3e");
    public static int twoStarColor = Color.parseColor("#ffb500");
    public static int threeStarColor = Color.parseColor("#88d700");
    public static int fourStarColor = Color.parseColor("#1cb449");
    public static int fiveStarRating = Color.parseColor("#1475fe");

    public static int getColorByRatingType(float ratingType) {
        // Dividing by 1 changes nothing; the int cast truncates toward zero. So 4.9 gives 4, while
        // 0.5 gives 0 and falls to the default.
        int actualType = (int) (ratingType / 1);
        int color;
        Log.e("actualType", "" + actualType);
        switch (actualType) {
            case 1:
                color = oneStarColor;
                break;
            case 2:
                color = twoStarColor;
                break;
            case 3:
                color = threeStarColor;
                break;
            case 4:
                color = fourStarColor;
                break;
            case 5:
                color = fiveStarRating;
                break;
            default:
                color = oneStarColor;
        }
        return color;

    }

}
