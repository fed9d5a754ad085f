/*
 * Read-only order contact data: a phone, an email and a logo value, all strings returned
 * unchanged.
 */
package com.dortevel.master.bean;

public class OrderDetails {

    private String order_phone,order_email,order_logo;

    public String getOrderLogo() {
        return order_logo;
    }

    public String getOrderPhone() {
        return order_phone;
    }

    public String getOrderEmail() {
        return order_email;
    }
}
