/*
 * Groups everything one product or detail view may need: element lists, banners, categories,
 * showcase, preference and product lists, images, price strings, description and ratings. Setters
 * exist for only six fields (element_count, element_array, sharedata, prod_title,
 * rating_and_reviews, reviews_array); every other field can only be read through its getter. Each
 * list getter hands back the stored ArrayList itself, so any change a caller makes to it is seen
 * by this object.
 */
package catalog.beans;

import com.dortevel.master.bean.RetailElement;

import java.util.ArrayList;

public class ProductDetailElements {
    /**
     * Kept as a String and set separately from element_array, so nothing keeps it equal to that
     * list's size.
     */
    private String element_count;
    private ArrayList<RetailElement> element_array;
    
    private ShareData sharedata;
    private String prod_title;
    private ArrayList<ItemProperties> properties;
    private ArrayList<Banner_Array> banner_array;
    private ArrayList<Main_Catagory> main_category_array;
    private ArrayList<Showcase_array> showcase_array;
    private ArrayList<Preference_array> preference_array;
    private ArrayList<Product_array> products_array;
    private ArrayList<Productimages_array> images;
    private String itemid;
    /**
     * Prices are strings; any arithmetic or formatting is left to the reader.
     */
    private String price;
    private String actualprice;
    private String leftLabel;
    private String rightLabel;
    private Description description;
    private RatingAndReviews rating_and_reviews;
    private ArrayList<SpecialProducts> special_products;
    private ArrayList<UserRatingDetails> reviews_array;

    /**
     * Public and separate from rating_and_reviews; getRating_and_reviews and setRating_and_reviews
     * touch only the private field, never this one.
     */
    public RatingAndReviews reviews;

    public ArrayList<SpecialProducts> getSpecial_products() {
        return special_products;
    }

    public ArrayList<UserRatingDetails> getReviews_array() {
        return reviews_array;
    }

    public void setReviews_array(ArrayList<UserRatingDetails> reviews_array) {
        this.reviews_array = reviews_array;
    }

    public RatingAndReviews getRating_and_reviews() {
        return rating_and_reviews;
    }

    public void setRating_and_reviews(RatingAndReviews rating_and_reviews) {
        this.rating_and_reviews = rating_and_reviews;
    }

    /**
     * Sets only the element count and list; every other field stays null.
     */
    public ProductDetailElements(String element_count, ArrayList<RetailElement> element_array) {
        this.element_count = element_count;
        this.element_array = element_array;
    }

    /**
     * Leaves every field null, so callers must null-check each list before iterating over it.
     */
    public ProductDetailElements() {

    }

    public String getElement_count() {
        return element_count;
    }

    public void setElement_count(String element_count) {
        this.element_count = element_count;
    }

    public ArrayList<RetailElement> getElement_array() {
        return element_array;
    }

    public void setElement_array(ArrayList<RetailElement> element_array) {
        this.element_array = element_array;
    }

    @Override
    public String toString() {
        // Prints only element_count and element_array, under the label Comp_Elements, so the other
        // fields never appear in logs.
        return "Comp_Elements{" +
                "element_count='" + element_count + '\'' +
                ", element_array=" + element_array +
                '}';
    }

    public ShareData getSharedata() {
        return sharedata;
    }

    public void setSharedata(ShareData sharedata) {
        this.sharedata = sharedata;
    }

    public String getProd_title() {
        return prod_title;
    }

    public void setProd_title(String prod_title) {
        this.prod_title = prod_title;
    }

    public ArrayList<ItemProperties> getProperties() {
        return properties;
    }

    public ArrayList<Banner_Array> getBanner_array() {
        return banner_array;
    }

    public ArrayList<Main_Catagory> getMain_category_array() {
        return main_category_array;
    }

    public ArrayList<Showcase_array> getShowcase_array() {
        return showcase_array;
    }

    public ArrayList<Preference_array> getPreference_array() {
        return preference_array;
    }

    public ArrayList<Product_array> getProducts_array() {
        return products_array;
    }

    public ArrayList<Productimages_array> getImages() {
        return images;
    }

    public String getItemid() {
        return itemid;
    }

    public String getPrice() {
        return price;
    }

    public String getActualprice() {
        return actualprice;
    }

    public String getLeftLabel() {
        return leftLabel;
    }

    public String getRightLabel() {
        return rightLabel;
    }

    public Description getDescription() {
        return description;
    }

}
