package catalog.beans;

import java.util.ArrayList;

/**
 * One row of the checkout list: item_type is a Constants.CartDetailViewType, and the row carries
 * the address or the cart lines that its type shows.
 */
public class CartDetailsItemType {

    private int item_type;
    private Object address;
    private ArrayList<Cart_Bean> cart_been;

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public Object getAddress() {
        return address;
    }

    public void setAddress(Object address) {
        this.address = address;
    }

    public ArrayList<Cart_Bean> getCart_been() {
        return cart_been;
    }

    public void setCart_been(ArrayList<Cart_Bean> cart_been) {
        this.cart_been = cart_been;
    }
}
