/*
 * Describes one product as seven constructor strings, plus two flags (addedToCart,
 * addedToWishlist) that are set afterwards. Parceling goes through a Bundle keyed by the public
 * constants, and CREATOR rebuilds the object from that Bundle through the constructor. Prices and
 * discount stay strings throughout, so no number is checked or computed here.
 */
package catalog.beans;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Product_array implements Parcelable{

	private String imageurl;
	private String itemheading;
	private String itemdesc;
	private String actualprice;
	private String price;
	private String itemid;
	private String discount;

	/**
	 * addedToCart and addedToWishlist are not constructor parameters and are not put into the
	 * Bundle, so a copy rebuilt by CREATOR has both null until they are set again.
	 */
	public String getAddedToCart() {
		return addedToCart;
	}

	public void setAddedToCart(String addedToCart) {
		this.addedToCart = addedToCart;
	}

	private String addedToCart;

	public String getAddedToWishlist() {
		return addedToWishlist;
	}

	public void setAddedToWishlist(String addedToWishlist) {
		this.addedToWishlist = addedToWishlist;
	}

	private String addedToWishlist;

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	/**
	 * Keys shared by writeToParcel and CREATOR.createFromParcel; both sides must use the same
	 * constant for each field.
	 */
	public static final String ITEM_HEADING = "itemheading";
	public static final String ITEM_ID = "itemid";
	public static final String IMAGE_URL = "imageurl";
	public static final String ITEM_DESC = "itemdesc";
	public static final String ACTUAL_PRICE = "actualprice";
	public static final String PRICE = "price";
	public static final String DISCOUNT = "discount";

	/**
	 * Parameter order puts itemdesc before itemheading and actualprice before price; all seven are
	 * Strings, so swapped arguments compile without error.
	 */
	public Product_array(String imageurl, String itemdesc, String itemheading, String itemid,
						 String actualprice,String price,String discount) {
		this.imageurl = imageurl;
		this.itemdesc = itemdesc;
		this.itemheading = itemheading;
		this.itemid = itemid;
		this.actualprice = actualprice;
		this.price = price;
		this.discount = discount;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getItemheading() {
		return itemheading;
	}

	public String getItemdesc() {
		return itemdesc;
	}

	public String getActualprice() {
		return actualprice;
	}

	public String getPrice() {
		return price;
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
		// Seven values are written; the two cart and wishlist flags are left out, as noted at
		// their getter.
		Bundle bundle = new Bundle();
		bundle.putString(IMAGE_URL, imageurl);
		bundle.putString(ITEM_HEADING, itemheading);
		bundle.putString(ITEM_DESC, itemdesc);
		bundle.putString(ITEM_ID, itemid);
		bundle.putString(ACTUAL_PRICE, actualprice);
		bundle.putString(PRICE, price);
		bundle.putString(DISCOUNT,discount);
		dest.writeBundle(bundle);
	}

	public static final Creator<Product_array> CREATOR = new Creator<Product_array>() {
		@Override
		public Product_array createFromParcel(Parcel in) {
			Bundle bundle = in.readBundle();
			// Reads each key back into the matching constructor slot; a key absent from the Bundle
			// yields null for that field.
			return new Product_array(bundle.getString(IMAGE_URL), bundle.getString(ITEM_DESC),
					bundle.getString(ITEM_HEADING), bundle.getString(ITEM_ID),
					bundle.getString(ACTUAL_PRICE),bundle.getString(PRICE),bundle.getString(DISCOUNT));
		}

		@Override
		public Product_array[] newArray(int size) {
			return new Product_array[size];
		}
	};
}
