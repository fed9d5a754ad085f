package catalog.beans;

/**
 * One property of a product: property_type "0" colour, "1" size, "2" text; values is a comma list.
 */
public class ItemProperties {

    private String property_type;
    private String property_title;
    private String values;

    public String getProperty_type() {
        return property_type;
    }

    public String getProperty_title() {
        return property_title;
    }

    public String getValues() {
        return values;
    }
}
