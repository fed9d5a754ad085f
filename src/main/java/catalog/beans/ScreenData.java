/*
 * Top-level holder for one screen's data: identifiers, component list, cart, orders, taxes,
 * address, profile, currencies, colors and app properties. Public fields and private fields are
 * mixed, and some private fields have getters but no setters, so those can only be read through
 * this class. Several fields carry Gson @Expose and @SerializedName annotations that map
 * snake_case JSON keys such as screen_id onto camelCase fields. @Expose only takes effect when
 * Gson is configured to exclude fields without it. toString covers most fields and is the main way
 * to see the whole object in logs.
 */
package catalog.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dortevel.master.bean.AdData;
import com.dortevel.master.bean.ContactDetails;
import com.dortevel.master.bean.PreferedTime;
import com.dortevel.master.bean.RetailAppProperties;

import java.util.ArrayList;
import java.util.List;

public class ScreenData {
    /**
     * Public, yet also reachable through getCoupon_data and setCoupon_data; both paths write the
     * same field.
     */
    public CouponCode coupon_data;
    public Currency defaultcurrency;
    public Currency getDefaultcurrency() {
        return defaultcurrency;
    }

    public void setDefaultcurrency(Currency defaultcurrency) {
        this.defaultcurrency = defaultcurrency;
    }

    public ArrayList<Currency> getCurrencies() {
        return currencies;
    }

    public void setCurrencies(ArrayList<Currency> currencies) {
        this.currencies = currencies;
    }

    public RetailAppProperties getApp() {
        return app;
    }

    @Override
    public String toString() {
        // Omits cart_sequence_id, loginEnabled, screen_seq, user_id, ref_user_id, profile_image,
        // taxes, main_category_array and the three color fields, so these never show in this
        // output.
        return "ScreenData{" +
                "coupon_data=" + coupon_data +
                ", contact_details=" + contact_details +
                ", name='" + name + '\'' +
                ", comp_array=" + comp_array +
                ", adData=" + adData +
                ", tnc='" + tnc + '\'' +
                ", cart=" + cart +
                ", elements=" + elements +
                ", currencies=" + currencies +
                ", defaultcurrency=" + defaultcurrency +
                ", pagination='" + pagination + '\'' +
                ", email='" + email + '\'' +
                ", cartcount='" + cartcount + '\'' +
                ", address_status='" + address_status + '\'' +
                ", address=" + address +
                ", order_status='" + order_status + '\'' +
                ", screenId='" + screenId + '\'' +
                ", parentId='" + parentId + '\'' +
                ", screenType='" + screenType + '\'' +
                ", tag='" + tag + '\'' +
                ", dirtyFlag='" + dirtyFlag + '\'' +
                ", serverTime='" + serverTime + '\'' +
                ", screenProperties=" + screenProperties +
                ", profile=" + profile +
                ", status='" + status + '\'' +
                ", orders=" + orders +
                ", cart_id='" + cart_id + '\'' +
                ", order_id='" + order_id + '\'' +
                ", ga_tracking='" + ga_tracking + '\'' +
                ", app=" + app +
                ", prefered_time=" + prefered_time +
                '}';
    }

    public CouponCode getCoupon_data() {
        return coupon_data;
    }

    public void setCoupon_data(CouponCode coupon_data) {
        this.coupon_data = coupon_data;
    }

    public ContactDetails getContact_details() {
        return contact_details;
    }

    public void setContact_details(ContactDetails contact_details) {
        this.contact_details = contact_details;
    }

    public ContactDetails contact_details;

    public String getCart_sequence_id() {
        return cart_sequence_id;
    }

    public void setCart_sequence_id(String cart_sequence_id) {
        this.cart_sequence_id = cart_sequence_id;
    }

    public String cart_sequence_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String name;

    public String getLoginEnabled() {
        return loginEnabled;
    }

    public void setLoginEnabled(String loginEnabled) {
        this.loginEnabled = loginEnabled;
    }

    public String loginEnabled;

    /**
     * Boxed Integer array with no accessor, read only as a public field; individual elements may
     * be null.
     */
    public Integer[] screen_seq;

    public ArrayList<Screen_Component> comp_array;

    public ArrayList<AdData> adData;

    public void setAdData(ArrayList<AdData> adData) {
        this.adData = adData;
    }

    public ArrayList<AdData> getAdData() {
        return adData;
    }

    public String getTnc() {
        return tnc;
    }

    public void setTnc(String tnc) {
        this.tnc = tnc;
    }

    public String tnc;

    public ArrayList<Cart_Bean> getCart() {
        return cart;
    }

    public void setCart(ArrayList<Cart_Bean> cart) {
        this.cart = cart;
    }

    public ArrayList<Cart_Bean> cart;

    /**
     * Public with no accessor; holds the nested product or detail data for this screen.
     */
    public ProductDetailElements elements;

    public String getPagination() {
        return pagination;
    }

    /**
     * Getter only; no setter in this class assigns it.
     */
    private String pagination;

    public String getEmail() {
        return email;
    }

    private String email;

    public String user_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Read through getReferenceUserId, whose name differs from the field; there is no setter.
     */
    public String ref_user_id;

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public String profile_image;

    public String getCartcount() {
        return cartcount;
    }

    public void setCartcount(String cartcount) {
        this.cartcount = cartcount;
    }

    private String cartcount;
    public ArrayList<Taxes> taxes;
    private Address address;
    private String address_status;
    public String getAddress_status() {
        return address_status;
    }

    public Address getAddress() {
        return address;
    }
    private String order_status;

    public ArrayList<Taxes> getTaxes() {
        return taxes;
    }

    public void setTaxes(ArrayList<Taxes> taxes) {
        this.taxes = taxes;
    }

    public String getOrder_status() {
        return order_status;
    }
    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    @Expose
    @SerializedName("screen_id")
    private String screenId;
    @Expose
    @SerializedName("parent_id")
    private String parentId;
    @Expose
    @SerializedName("screen_type")
    private String screenType;
    @Expose
    private String tag;
    @Expose
    @SerializedName("dirtyflag")
    private String dirtyFlag;

    public ArrayList<Screen_Component> getComp_array() {
        return comp_array;
    }

    public String getScreenId() {
        return screenId;
    }

    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    /**
     * Starts as an empty list, so getOrders returns non-null unless setOrders or a deserializer
     * stores null.
     */
    @Expose
    private List<Order> orders = new ArrayList<>();
    @Expose
    @SerializedName("server_time")
    private String serverTime;
    public String getParentId() {
        return parentId;
    }

    public String getScreenType() {
        return screenType;
    }

    public String getTag() {
        return tag;
    }

    public String getDirtyFlag() {
        return dirtyFlag;
    }

    public String getServerTime() {
        return serverTime;
    }

    @Expose
    @SerializedName("screen_properties")
    private ScreenProperties screenProperties;
    public ScreenProperties getScreenProperties() {
        return screenProperties;
    }

    @Expose
    @SerializedName("profile")
    private Profile profile;
    /**
     * No annotations, unlike the fields around it, so under an expose-only Gson setup this field
     * is skipped.
     */
    private String status;

    public Profile getProfile() {
        return profile;
    }

    public String getStatus() {
        return status;
    }
    private String cart_id;
    private String order_id;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getGa_tracking() {
        return ga_tracking;
    }

    public void setGa_tracking(String ga_tracking) {
        this.ga_tracking = ga_tracking;
    }

    private String ga_tracking;
    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    /**
     * Read through getApp; there is no setter.
     */
    private RetailAppProperties app;

    public PreferedTime getPrefered_time() {
        return prefered_time;
    }

    public void setPrefered_time(PreferedTime prefered_time) {
        this.prefered_time = prefered_time;
    }

    private PreferedTime prefered_time;

    /**
     * The getter name differs from the field it returns, main_category_array.
     */
    public ArrayList<Main_Catagory> getCategoryArray() {
        return main_category_array;
    }

    public ArrayList<Main_Catagory> main_category_array;

    public void setMain_category_array(ArrayList<Main_Catagory> main_category_array) {
        this.main_category_array = main_category_array;
    }
    /**
     * Color values are kept as strings with getters only; no format is checked.
     */
    private String background_color;
    private String font_color;
    private String discount_color;

    public String getBackground_color() {
        return background_color;
    }

    public String getFont_color() {
        return font_color;
    }

    public String getDiscount_color() {
        return discount_color;
    }

    /**
     * Public, and also reached through getCurrencies and setCurrencies.
     */
    public ArrayList<Currency> currencies;

    public String getReferenceUserId() {
        return ref_user_id;
    }
}
