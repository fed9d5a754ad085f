/*
 * Carries one preference entry as five strings and parcels them through a Bundle, in the same way
 * as Main_Catagory. Its keys are private and spelled differently, so only this class's own CREATOR
 * can read back what writeToParcel stores. Of the fields, only is_child_category can be changed
 * after construction.
 */
package catalog.beans;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Preference_array implements Parcelable {
    private String imageurl;
    private String itemdesc;
    private String itemheading;
    private String itemid;
    private String is_child_category;

    public String getIs_child_category() {
        return is_child_category;
    }

    public void setIs_child_category(String is_child_category) {
        this.is_child_category = is_child_category;
    }

    /**
     * These keys use underscores (item_heading, image_url, and so on) where Main_Catagory's keys
     * do not. Bundle.getString returns null for a missing key, so a bundle written by the other
     * class would come back here with those four fields null.
     */
    private static final String ITEM_HEADING = "item_heading";
    private static final String ITEM_ID = "item_id";
    private static final String IMAGE_URL = "image_url";
    private static final String ITEM_DESC = "item_desc";
    private static final String IS_CHILD_CATEGORY = "is_child_category";

    public Preference_array(String imageurl, String itemdesc, String itemheading, String itemid, String is_child_category) {
        this.imageurl = imageurl;
        this.itemdesc = itemdesc;
        this.itemheading = itemheading;
        this.itemid = itemid;
        this.is_child_category = is_child_category;
    }
    public String getItemheading() {
        return itemheading;
    }
    public String getImageurl() {
        return imageurl;
    }
    public String getItemdesc() {
        return itemdesc;
    }
    public String getItemid() {
        return itemid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field, including a null one, is written under its key, so the creator below gets
        // the same five values back.
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL, imageurl);
        bundle.putString(ITEM_HEADING, itemheading);
        bundle.putString(ITEM_DESC, itemdesc);
        bundle.putString(ITEM_ID, itemid);
        bundle.putString(IS_CHILD_CATEGORY, is_child_category);
        dest.writeBundle(bundle);
    }

    public static final Creator<Preference_array> CREATOR = new Creator<Preference_array>() {
        @Override
        public Preference_array createFromParcel(Parcel in) {
            Bundle bundle = in.readBundle();
            // Arguments are in constructor order (imageurl, itemdesc, itemheading, itemid,
            // is_child_category), not in the order they were put into the Bundle.
            return new Preference_array(bundle.getString(IMAGE_URL), bundle.getString(ITEM_DESC),
                    bundle.getString(ITEM_HEADING), bundle.getString(ITEM_ID),
                    bundle.getString(IS_CHILD_CATEGORY));
        }

        @Override
        public Preference_array[] newArray(int size) {
            return new Preference_array[size];
        }
    };
}
