/*
 * Holds one order line's name, price, status, quantity and image, all kept as strings and offered
 * through getters only, with no setters.
 */
package catalog.beans;

/**
 * One product line of an order.
 */
public class Product {

    private String name;
    private String price;
    private String status;
    private String quantity;
    private String image;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getImage() {
        return image;
    }
}
