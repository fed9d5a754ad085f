/*
 * Read-only pair of a contact phone string and a contact email string.
 */
package com.dortevel.master.bean;

public class ContactDetails {

   private  String contact_phone,contact_email;

    public String getContactEmail() {
        return contact_email;
    }

    public String getContactPhone() {
        return contact_phone;
    }
}
