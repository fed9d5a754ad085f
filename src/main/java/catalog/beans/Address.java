/*
 * Carries one delivery address as eight strings and moves it between screens through Android's
 * Parcel mechanism. The Parcel constructor and writeToParcel must read and write the fields in the
 * same order, and CREATOR ties them together when a Parcel is turned back into an Address.
 * toString joins the six location parts for display.
 */
package catalog.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address, read from the server with Gson and handed between screens as a Parcelable.
 */
public class Address implements Parcelable {

    private String address_1;
    private String address_2;
    private String city;
    private String state;
    private String postcode;
    private String country;
    private String firstname;
    private String mobile;

    /**
     * Sets only the six location parts; firstname and mobile stay null when an address is built
     * this way.
     */
    public Address(String address_1, String address_2, String city, String state, String postcode, String country) {
        this.address_1 = address_1;
        this.address_2 = address_2;
        this.city = city;
        this.state = state;
        this.postcode = postcode;
        this.country = country;
    }

    /**
     * Reads in exactly the order writeToParcel writes, address_1 through mobile; reordering either
     * side would shift every later value into the wrong field.
     */
    protected Address(Parcel in) {
        address_1 = in.readString();
        address_2 = in.readString();
        city = in.readString();
        state = in.readString();
        postcode = in.readString();
        country = in.readString();
        firstname = in.readString();
        mobile = in.readString();
    }

    public String getAddress_1() {
        return address_1;
    }

    public String getAddress_2() {
        return address_2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCountry() {
        return country;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * The address as it is shown to the user, one part after the other, empty parts left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{address_1, address_2, city, state, postcode, country}) {
            // Null or blank parts are skipped and the rest are trimmed, so " 12 Main St ", null,
            // "Pune" gives "12 Main St, Pune" with no stray separators.
            if (part != null && !part.trim().isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address_1);
        dest.writeString(address_2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postcode);
        dest.writeString(country);
        dest.writeString(firstname);
        dest.writeString(mobile);
    }

    /**
     * Lets Android rebuild an Address from a Parcel through the protected constructor.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
