/*
 * Carries one review's rating, title, reviewer name, update time and description, all kept as
 * strings with getters only, so a rating such as "4" is never parsed here.
 */
package catalog.beans;

/**
 * One user's review of a product.
 */
public class UserRatingDetails {

    private String rating;
    private String title;
    private String user_name;
    private String updated;
    private String description;

    public String getRating() {
        return rating;
    }

    public String getTitle() {
        return title;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUpdated() {
        return updated;
    }

    public String getDescription() {
        return description;
    }
}
