/*
 * Holds one category entry as five strings and moves it between Android components by packing the
 * fields into a Bundle under the public key constants. The same key names, written as literals,
 * are used when converting to a JSONObject. writeToParcel and CREATOR.createFromParcel form a
 * pair: the creator reads back by key whatever writeToParcel stored, so both must keep using the
 * same constants.
 */
package catalog.beans;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Main_Catagory implements Parcelable {

    private String imageurl;
    private String itemdesc;
    private String itemheading;
    private String itemid;
    private String icomoon;

    private String is_child_category;


    public String getIs_child_category() {
        return is_child_category;
    }

    public void setIs_child_category(String is_child_category) {
        this.is_child_category = is_child_category;
    }

    public String getIcomoon(){
        return icomoon;
    }

    /**
     * Bundle keys shared by writeToParcel and CREATOR; fromJson writes the same names as string
     * literals, so a rename here must be repeated there.
     */
    public static final String ITEM_HEADING = "itemheading";
    public static final String ITEM_ID = "itemid";
    public static final String IMAGE_URL = "imageurl";
    public static final String ITEM_DESC = "itemdesc";
    public static final String IS_CHILD_CATEGORY = "is_child_category";

    public Main_Catagory(String imageurl, String itemdesc, String itemheading, String itemid,String is_child_category) {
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
        // Because the fields travel inside one Bundle, they are read back by key rather than by
        // position, so the order of these puts does not matter; a null field is stored as null and
        // comes back as null.
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL, imageurl);
        bundle.putString(ITEM_HEADING, itemheading);
        bundle.putString(ITEM_DESC, itemdesc);
        bundle.putString(ITEM_ID, itemid);
        bundle.putString(IS_CHILD_CATEGORY, is_child_category);
        dest.writeBundle(bundle);
    }


    /**
     * Builds a new JSONObject from this object's fields. Under org.json rules, putting a null
     * value removes the key, so null fields are simply absent from the result.
     */
    public JSONObject fromJson(){
        JSONObject jsonObject =new JSONObject();
        try {
                jsonObject.put("itemheading",itemheading);
                jsonObject.put("itemid",itemid);
                jsonObject.put("imageurl",imageurl);
                jsonObject.put("itemdesc",itemdesc);
                jsonObject.put("is_child_category",is_child_category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public static final Creator<Main_Catagory> CREATOR = new Creator<Main_Catagory>() {
        @Override
        public Main_Catagory createFromParcel(Parcel in) {
            // Constructor order is imageurl, itemdesc, itemheading, itemid, is_child_category,
            // which differs from the put order above, so keep each getString matched to its
            // parameter.
            Bundle bundle = in.readBundle();
            return new Main_Catagory(bundle.getString(IMAGE_URL), bundle.getString(ITEM_DESC),
                    bundle.getString(ITEM_HEADING), bundle.getString(ITEM_ID),
                    bundle.getString(IS_CHILD_CATEGORY));
        }

        @Override
        public Main_Catagory[] newArray(int size) {
            return new Main_Catagory[size];
        }
    };
}
