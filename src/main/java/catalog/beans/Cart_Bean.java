/*
 * Describes one cart line: product id, image, title, prices, quantity, material, colour, size,
 * dimension and a list of selectable quantities. It can be built with the nine-argument
 * constructor, or with the empty one plus setters. It crosses a Parcel through writeToParcel and
 * the private Parcel constructor, which must read values in exactly the order they are written.
 */
package catalog.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class Cart_Bean implements Parcelable {
	private String itemid, image, title, actualprice, price,material, color,size,dimension,cart_sequence_id,max_quantity;
	private int qty;
    private ArrayList<Integer> quantityArray;

    public ArrayList<Integer> getQuantityArray() {
        return quantityArray;
    }

    public void setQuantityArray(ArrayList<Integer> quantityArray) {
        this.quantityArray = quantityArray;
    }

    public String getMax_quantity() {
        return max_quantity;
    }

    public void setMax_quantity(String max_quantity) {
        this.max_quantity = max_quantity;
    }

    public String getCart_sequence_id() {
        return cart_sequence_id;
    }

    public void setCart_sequence_id(String cart_sequence_id) {
        this.cart_sequence_id = cart_sequence_id;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    /**
     * Leaves dimension, cart_sequence_id, max_quantity and quantityArray null, so those have to be
     * set separately.
     */
    public Cart_Bean(String actualprice, String color,
                     String image, String itemid, String material, String price,
                     int qty, String size, String title) {
        this.actualprice = actualprice;
        this.color = color;
        this.image = image;
        this.itemid = itemid;
        this.material = material;
        this.price = price;
        this.qty = qty;
        this.size = size;
        this.title = title;
    }

    /**
     * Builds an empty line whose fields are all null and whose quantity is 0, to be filled through
     * the setters.
     */
    public Cart_Bean() {

    }

    public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getItemId() {
		return itemid;
	}
	public void setItemId(String itemid) {
		this.itemid = itemid;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getActualPrice() {
		return actualprice;
	}
	public void setActualPrice(String price) {
		this.actualprice = price;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getQuantity() {
		return qty;
	}
	public void setQuantity(int quantity) {
		this.qty = quantity;
	}
	
	public String getMaterial() {
		return material;
	}
	public void setMaterial(String material) {
		this.material = material;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
	}



	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * cart_sequence_id and max_quantity are not written, so a copy rebuilt from the Parcel has
	 * both as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(itemid);
		dest.writeString(image);
		dest.writeString(title);
		dest.writeString(actualprice);
		dest.writeString(price);

		// The int quantity sits between price and material, and the Parcel constructor reads it at
		// the same point.
		dest.writeInt(qty);

		dest.writeString(material);
		dest.writeString(color);
		dest.writeString(size);
		dest.writeString(dimension);
        dest.writeList(quantityArray);
	}

	public static final Creator<Cart_Bean> CREATOR = new Creator<Cart_Bean>() {
		@Override
		public Cart_Bean createFromParcel(Parcel source) {
			return new Cart_Bean(source);
		}

		@Override
		public Cart_Bean[] newArray(int size) {
			return new Cart_Bean[size];
		}
	};

	/**
	 * Reads in the same order as writeToParcel. A Parcel holds no field names, so swapping any two
	 * reads would put values into the wrong fields.
	 */
	private Cart_Bean(Parcel in) {
		itemid = in.readString();
		image = in.readString();
		title = in.readString();
		actualprice = in.readString();
		price = in.readString();
		qty = in.readInt();
		material = in.readString();
		color = in.readString();
		size = in.readString();
		dimension = in.readString();
        // The activity in AppState must exist when a Cart_Bean is rebuilt, because its class
        // loader is used to read the list.
        quantityArray = in.readArrayList(AppState.getInstance().mainActivity.getClassLoader());
	}
}
