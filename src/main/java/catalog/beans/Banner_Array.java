/*
 * Carries one banner's image URL, heading, description and id. It moves them through a Parcel by
 * packing all four into a Bundle under the public key constants, and CREATOR unpacks that Bundle
 * into a new instance.
 */
package catalog.beans;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Banner_Array  implements Parcelable {
       private String imageurl;
       private String itemheading;
       private String itemdesc;
       private String itemid;

    /**
     * writeToParcel and CREATOR both use these keys, so changing any value affects both sides
     * together.
     */
    public static final  String IMAGE_URL ="imageurl";
    public static final String ITEM_HEADING = "itemheading";
    public static final String ITEM_DESC = "itemdesc";
    public static final String ITEM_ID = "itemid";

    public String getImageurl() {
        return imageurl;
    }
    public String getItemheading() {
        return itemheading;
    }
    public String getItemdesc() {
        return itemdesc;
    }
    public String getItemid() {
        return itemid;
    }
    /**
     * The description comes before the heading in the argument list, and CREATOR passes them in
     * that same order.
     */
    public Banner_Array(String imageurl,String itemdesc,String itemheading,String itemid)
    {
        this.imageurl=imageurl;
        this.itemdesc=itemdesc;
        this.itemheading=itemheading;
        this.itemid=itemid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Because the entries are keyed, the read side does not depend on the order the values are
        // written, unlike a field-by-field parcel.
        Bundle b = new Bundle();
        b.putString(IMAGE_URL,imageurl);
        b.putString(ITEM_HEADING,itemheading);
        b.putString(ITEM_DESC,itemdesc);
        b.putString(ITEM_ID,itemid);
        dest.writeBundle(b);
    }




    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Banner_Array> CREATOR
            = new Parcelable.Creator<Banner_Array>() {
        public Banner_Array createFromParcel(Parcel in) {
            Bundle b = in.readBundle();
            return new Banner_Array(b.getString(IMAGE_URL),
                    b.getString(ITEM_DESC),
                    b.getString(ITEM_HEADING),
                    b.getString(ITEM_ID));
        }

        public Banner_Array[] newArray(int size) {
            return new Banner_Array[size];
        }
    };
}
