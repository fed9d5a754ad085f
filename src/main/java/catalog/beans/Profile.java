/*
 * Holds the customer's full name, email, phone and gender as plain strings; the class offers
 * getters only and no constructor that sets them.
 */
package catalog.beans;

/**
 * The customer's profile as the shop keeps it.
 */
public class Profile {

    private String fullname;
    private String email;
    private String phone;
    private String gender;

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }
}
