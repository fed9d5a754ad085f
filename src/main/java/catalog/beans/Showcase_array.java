/*
 * Holds one showcase item as six strings, including both an actual price and a special price. The
 * fields are parceled through a Bundle under public key constants, and CREATOR rebuilds the item
 * through the constructor. Only actualprice and special_price can be changed after construction.
 * toString prints all six fields.
 */
package catalog.beans;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Showcase_array implements Parcelable {
    private String imageurl;
    private String itemheading;
    private String itemdesc;
    private String itemid;
    private String actualprice;
    /**
     * Kept beside actualprice as a separate string; nothing compares the two prices or derives one
     * from the other.
     */
    public String getSpecial_price() {
        return special_price;
    }

    public void setSpecial_price(String special_price) {
        this.special_price = special_price;
    }

    private String special_price;
    /**
     * Keys shared by writeToParcel and CREATOR; ITEM_HEADING, ITEM_ID, IMAGE_URL and ITEM_DESC
     * have the same values as the matching keys in Main_Catagory and Product_array.
     */
    public static final String ITEM_HEADING = "itemheading";
    public static final String ITEM_ID = "itemid";
    public static final String IMAGE_URL = "imageurl";
    public static final String ITEM_DESC = "itemdesc";
    public static final String ACTUAL_PRICE = "actualprice";
    public static final String SPECIAL_PRICE = "special_price";

    /**
     * Parameter order is imageurl, itemdesc, itemheading, itemid, actualprice, special_price;
     * every parameter is a String, so misordered arguments compile.
     */
    public Showcase_array(String imageurl, String itemdesc, String itemheading, String itemid, String actualprice, String special_price) {
        this.imageurl = imageurl;
        this.itemdesc = itemdesc;
        this.itemheading = itemheading;
        this.itemid = itemid;
        this.actualprice = actualprice;
        this.special_price = special_price;



    }
    public String getItemdesc() {
        return itemdesc;
    }
    public String getItemid() {
        return itemid;
    }
    public String getItemheading() {
        return itemheading;
    }
    public String getImageurl() {
        return imageurl;
    }

    public String getActualprice() {
        return actualprice;
    }

    public void setActualprice(String actualprice) {
        this.actualprice = actualprice;
    }

    @Override
    public String toString() {
        // Starts with actualprice rather than following the field declaration order; null values
        // print as 'null'.
        return "Showcase_array{" +
                "actualprice='" + actualprice + '\'' +
                ", imageurl='" + imageurl + '\'' +
                ", itemheading='" + itemheading + '\'' +
                ", itemdesc='" + itemdesc + '\'' +
                ", itemid='" + itemid + '\'' +
                ", special_price='" + special_price + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All six fields go into one Bundle, so the creator can read them back in any order by
        // key.
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL, imageurl);
        bundle.putString(ITEM_HEADING, itemheading);
        bundle.putString(ITEM_DESC, itemdesc);
        bundle.putString(ITEM_ID, itemid);
        bundle.putString(ACTUAL_PRICE, actualprice);
        bundle.putString(SPECIAL_PRICE, special_price);
        dest.writeBundle(bundle);
    }
    public static final Creator<Showcase_array> CREATOR = new Creator<Showcase_array>() {
        @Override
        public Showcase_array createFromParcel(Parcel in) {
            Bundle bundle = in.readBundle();
            // Each value is read by its key and passed in constructor order; a missing key gives
            // null for that field.
            return new Showcase_array(bundle.getString(IMAGE_URL), bundle.getString(ITEM_DESC),
                    bundle.getString(ITEM_HEADING), bundle.getString(ITEM_ID),
                    bundle.getString(ACTUAL_PRICE),bundle.getString(SPECIAL_PRICE));
        }
        @Override
        public Showcase_array[] newArray(int size) {
            return new Showcase_array[size];
        }
    };
}
