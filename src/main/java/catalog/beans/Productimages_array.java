package catalog.beans;

/**
 * One image of a product with its size in pixels.
 */
public class Productimages_array {

    private String imageurl;
    private String image_height;
    private String image_width;

    public String getImageurl() {
        return imageurl;
    }

    public String getImage_height() {
        return image_height;
    }

    public String getImage_width() {
        return image_width;
    }
}
