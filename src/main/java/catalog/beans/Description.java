package catalog.beans;

/**
 * The descriptive block of a product: heading, model number and an HTML subheading.
 */
public class Description {

    private String heading;
    private String model;
    private String subheading;

    public String getHeading() {
        return heading;
    }

    public String getModel() {
        return model;
    }

    public String getSubheading() {
        return subheading;
    }
}
