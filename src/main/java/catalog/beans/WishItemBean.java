/*
 * Carries one wishlist entry to and from the WISHLIST table: WishlistDBHelper turns it into column
 * values on insert and rebuilds it from rows on read. Three constructors fill different subsets of
 * fields, and whatever a constructor skips stays null, or 0 for quantity. Prices and rating are
 * kept as strings.
 */
package catalog.beans;

import org.json.JSONObject;

public class WishItemBean {
	String title;
	String imageUrl;
	String itemId;
	String actualPrice;
	String price;
	String rating;
	JSONObject commonComponent;
	String color,material,size;
	int quantity;

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	/**
	 * Takes size, color, material and quantity but leaves commonComponent null, which
	 * getContentValues stores as an empty string.
	 */
	public WishItemBean(String title, String imageUrl, String itemId, String actualPrice, String price,String size,String color, String material, int quantity,String rating) {

		this.title = title;
		this.imageUrl = imageUrl;
		this.itemId = itemId;
		this.actualPrice = actualPrice;
		this.price = price;

		this.color = color;
		this.material = material;
		this.quantity = quantity;
		this.size = size;
		this.rating = rating;
	}
	
	public JSONObject getCommonComponent() {
		return commonComponent;
	}
	public void setCommonComponent(JSONObject commonComponent) {
		this.commonComponent = commonComponent;
	}
	
	/**
	 * getWishList uses this constructor to rebuild rows, so size, color and material stay null and
	 * quantity stays 0 even when the table holds values for them.
	 */
	public WishItemBean(String title, String imageUrl, String itemId, String actualPrice, String price,JSONObject commonComponent,String rating) {
		
		this.title = title;
		this.imageUrl = imageUrl;
		this.itemId = itemId;
		this.actualPrice = actualPrice;
		this.price = price;
		this.commonComponent =  commonComponent;
		this.rating = rating;
	}

	public WishItemBean(String title, String imageUrl, String itemId, String actualPrice, String price,String rating) {
		
		this.title = title;
		this.imageUrl = imageUrl;
		this.itemId = itemId;
		this.actualPrice = actualPrice;
		this.price = price;
		this.rating = rating;
	}

	public String getSize() {
        return size;
    }

	public String getColor() {
        return color;
    }

	public String getMaterial() {
        return material;
    }

	public int getQuantity() {
        return quantity;
    }
	
	public String getTitle() {
		return title;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getItemId() {
		return itemId;
	}
	public String getActualPrice() {
		return actualPrice;
	}
	public String getPrice() {
		return price;
	}
}
