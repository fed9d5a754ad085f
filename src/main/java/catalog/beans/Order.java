package catalog.beans;

import java.util.List;

/**
 * One placed order of the user: its number, its date ("yyyy-mm-dd hh:mm:ss") and its products.
 */
public class Order {

    private String order_id;
    private String order_date;
    private List<Product> products;

    public String getOrderId() {
        return order_id;
    }

    public String getOrderDate() {
        return order_date;
    }

    public List<Product> getProducts() {
        return products;
    }
}
