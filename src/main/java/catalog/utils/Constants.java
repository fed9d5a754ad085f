/*
 * Holds app-wide constants: intent and preference keys, request status codes, server and payment
 * endpoints, and two enums. RequestParam ties each API call to an id, an HTTP method code, a path
 * suffix and a request tag. Its getComleteUrl joins the suffix to the base URL supplied by
 * ApiUrls. CartDetailViewType maps cart-detail row kinds to integer view types for an adapter.
 */
package catalog.utils;

import com.dortevel.master.network.ApiUrls;

public class Constants {


	/**
	 * Compile-time flag; code that checks it keeps its debug-only branches in the build while it
	 * is true.
	 */
	public static final boolean DEBUG = true;

	/**
	 * The identifiers below are key strings for bundles, intents and request parameters. The value
	 * only has to match between the code that writes and the code that reads it.
	 */
	public static final String GOOGLE_ANALYTICS_ID = "GOOGLE_ANALYTICS_ID";
	public static final String CATEGORY_ID = "category_id";
	public static final String PRODUCT_ID = "PRODUCT_ID";
	public static final String IS_CATEGORY = "IS_CATEGORY";
	public static final String REVIEW_ADDED = "REVIEW_ADDED";
	public static final String PRODUCT_NAME = "PRODUCT_NAME";

	public static final String LOGIN_TYPE = "LOGIN_TYPE";
	/**
	 * Compared against the status text in server replies. SERVER_CODE_SUCESS is the status code in
	 * string form, for comparing with a string field.
	 */
	public static final String SUCCESS = "success";
	public static final String SERVER_CODE_SUCESS = "200";

	//Request statuses
	public static int REQUEST_NOT_STARTED = 0;
	/**
	 * Three distinct integer states for tracking one request. Callers compare against these
	 * values, so they must stay distinct.
	 */
	public static int REQUEST_COMPLETED = 1;
	public static int REQUEST_IN_PROGRESS = 2;

	// Server Versions
	public static final String BASE_URL_STAGING = "http://staging.shop-builder.example/framework/catalogue/ecommerce_catalog_api/1.5/";
	public static final String BASE_URL_PRODUCTION = "http://www.shop-builder.example/catalogue/ecommerce_catalog_api/1.6/";
	public static final String BASE_URL_TESTING = "http://www.shop-builder.example/catalogue/ecommerce_catalog_api/2.0/";
	public static final String PURIST_BASE_URL = "http://www.shop-builder.example/catalogue/ecommerce_catalog_api/1.6.1/";
	/**
	 * Selects the testing base URL among the four declared above. RequestParam.getComleteUrl takes
	 * its base from ApiUrls.getBaseUrl() instead, so changing this alone does not move those
	 * requests.
	 */
	public static final String URL = BASE_URL_TESTING;

	/**
	 * Endpoints used by the card-payment flow for the key fetch and for both the redirect and
	 * cancel results. Redirect and cancel point at the same handler.
	 */
	public static final String RSA_KEY_URL = "http://www.shop-builder.example/GetRSA.php";
	public static final String REDIRECT_URL = "http://www.shop-builder.example/ccavResponseHandler.php";
	public static final String CANCEL_URL = "http://www.shop-builder.example/ccavResponseHandler.php";

	public static final String IS_CHILD_CATEGORY = "IS_CHILD_CATEGORY";
	public static final String POSITION = "POSITION";


	// Base url for test environment
	private static final String TEST_PAYMENT_URL = "https://mobiletest.payu.in/_payment";

	// Base url for production environment where real transactions will take
	// place
	private static final String PRODUCTION_PAYMENT_URL = "https://secure.payu.in/_payment";

	/**
	 * Payment endpoint actually read by callers. It holds the same text as TEST_PAYMENT_URL, not a
	 * reference to it, so editing one does not change the other.
	 */
	public static final String PAYMENT_URL = "https://mobiletest.payu.in/_payment";

	// Request parameter constants
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String SCREEN_1_TITLE = "SCREEN_1_TITLE";
	public static final String SCREEN_2_TITLE = "SCREEN_2_TITLE";
	public static final String SCREEN_3_TITLE = "SCREEN_3_TITLE";


	//Environment
	private static final String PRODUCTION_FETCH_DATA_URL = "https://info.payu.in/merchant/postservice.php?form=2";
	private static final String TEST_FETCH_DATA_URL = "https://mobiletest.payu.in/merchant/postservice?form=2";

	public static final String WISHLIST_COUNT = "WISHLIST_COUNT";
	public static final String CART_COUNT = "CART_COUNT";
	/**
	 * DELETE_FROM_CART, ADDED_TO_CART and CART_UPDATE are user-facing message texts rather than
	 * keys. The last two hold the same sentence.
	 */
	public static final String DELETE_FROM_CART = "Product deleted from cart.";
	public static final String ADDED_TO_CART = "Cart updated successfully.";
	/**
	 * Request code for a sign-in activity result. Any other request code used by the same activity
	 * must differ from 0.
	 */
	public static final int RC_SIGN_IN = 0;

	public static final String SCREEN_ID = "screen_id";
	public static final String TAG_ID = "tag_id";

	public static final String UUID = "1234567890";
	public static final String DO_ANIMATION = "DO_ANIMATION";
	public static final String IS_FROM_APPINDEX = "IS_FROM_APPINDEX";
	public static final String PRODUCT_INFO_SCREEN_DATA = "PRODUCT_INFO_SCREEN_DATA";
	public static final String CART_UPDATE = "Cart updated successfully.";
	public static final String INTENT_ADDRESS_STRING = "INTENT_ADDRESS_STRING";
	public static final String INTENT_SERVICE_TAX = "INTENT_SERVICE_TAX";
	public static final String  INTENT_VAT_TAX = "INTENT_VAT_TAX";
	public static final String INTENT_TOTAL_AMOUNT = "INTENT_TOTAL_AMOUNT";
	public static final String INTENT_CART_LIST = "INTENT_CART_LIST";
	public static final String VOICE_SEARCH_QUERY = "VOICE_SEARCH_QUERY";
	public static final String INTENT_TAX_PERC = "INTENT_TAX_PERC";
	public static final String INTENT_TAX_AMOUNT = "INTENT_TAX_AMOUNT";
	public static final String INTENT_TAX_NAME = "INTENT_TAX_NAME";
	public static final String INTENT_ORDER_ID = "INTENT_ORDER_ID";
	public static final String INTENT_PROMO_DISCOUNT = "INTENT_PROMO_DISCOUNT";
	public static final String USER_CAME_FROM_TO_ADD_NEWADDRESS = "camefromonaddnewaddress";
	public static final String FIRSTGOOGLEREQUEST = "FIRSTGOOGLEREQUEST";
	public static final String FROM_FRAGMENT = "FROM_FRAGMENT";


	/**
	 * Payment mode codes: 1 for cash on delivery and 2 for the payment gateway.
	 */
	public static final int PAYMENT_GATEWAY = 2;
	public static final int COD = 1;
	public static final String LAUNCH_MODE = "LAUNCH_MODE";
	public static final String APP_ID = "APP_ID";
	public static final String APP_NAME = "APP_NAME";
	public static final String APP_TYPE = "APP_TYPE";
	public static final String APP_BACKGROUND_URL = "background";
	/**
	 * Name of the SharedPreferences file. The PREFERENCES_ keys below are entries inside it, so
	 * renaming the file loses access to saved values.
	 */
	public static final String PREFERENCES_FILE = "catalogPreference";
	public static final String PREFERENCES_FIRSTNAME = "first_name";
	public static final String PREFERENCES_LASTNAME = "last_name";
	public static final String PREFERENCES_ADDRESS = "PREFERENCES_ADDRESS";
	public static final String PREFERENCES_FIRST_LAUNCH = "PREFERENCES_FIRST_LAUNCH";
	public static final String ISFROMLOGINFRAGMENT = "ISFROMLOGINFRAGMENT";
	public static final String PREFERED_TIME = "PREFERED_TIME";
	public static final String CART_BEAN_TAG = "cartBean";
	public static final String PREFERENCES_HOME_DATA = "PREFERENCES_HOME_DATA";
	public static final String CHECKOUT_TO_PROFILE = "CHECKOUT_TO_PROFILE";

	public static final String GCM_REGITRATION_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Request code for runtime permission results. It is matched in the permission callback.
	 */
	public static final int PERMISSION_REQUEST_CODE = 100;

	/**
	 * Row kinds shown in the cart detail list, each with the integer view type an adapter returns
	 * for it. Values 1 to 4 are distinct, so a view type maps back to one kind.
	 */
	public enum CartDetailViewType {
		TYPE_ADDRESS(1),
		TYPE_PREFERED_TIME_SLOTS(2),
		TYPE_ORDERSUMMARY(3),
		TYPE_FIXED_DELIVERY_ADDRESS(4);
		private int viewType;

		CartDetailViewType(int i)
		{
			viewType = i;
		}

		public int getViewType() {
			return viewType;
		}

		/**
		 * Enum constants are single shared objects. Setting a view type here changes what
		 * getViewType returns everywhere for that constant.
		 */
		public void setViewType(int viewType) {
			this.viewType = viewType;
		}
	}


	public static final String ICOMOON_TYPE = "icomoon_type";

	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String NEW_PASSWORD = "newpassword";
    public static final String ADDRESS = "address";
    public static final String RandonHashKey = "hash";
    public static final String TAX_JSON = "json";

    public static final String OTP = "otp";
    public static final String AUTH_TOKEN = "auth_token";

	public static final String INTENT_CART_ID = "INTENT_CART_ID";

	/**
	 * One constant per server call, built as (id, method, path suffix, request tag). Every
	 * constant here passes 1 as the method. Ids are not unique: 32 is used by VIEWTAGPRODUCT and
	 * RATING_AND_REVIEW, 33 by FETCH_MULTIPLE_DROP_DOWN_ADDRESS and SEND_REVIEW, 34 by LOGOUT and
	 * AUTHOR_DEATILS. An id alone does not identify a constant, and compare constants directly
	 * instead.
	 */
	public enum RequestParam {
		LAUNCH_DATA(1, 1
				, "launch.php/cataloglaunch", "launchData"),

		SCREEN_DETAIL(2, 1
				, "screen.php/screendetail", "screenDetail"),
		VIEWPRODUCTS(3, 1
				, "product1.php/viewproducts", "viewProducts"),
		PRODUCT_DETAILS(4, 1
				, "product1.php/viewproductdetail", "productDetails"),
		UPDATE_ADDRESS(5, 1
				, "customer.php/updatecustomeraddress", "updatecustomeraddress"),
		FETCH_ADDRESS(6, 1
				, "customer.php/getcustomeraddress", "getcustomeraddress"),
		GET_PROFILE_DATA(7, 1
				, "profile.php/profiledetail", "getProfileData"),
		UPDATE_PROFILE_DATA(8, 1
				, "profile.php/updateprofiledetail", "updateProfileData"),

		/**
		 * These two carry a complete URL as their postFix rather than a path. getOnlyPostFixUrl
		 * returns that URL unchanged.
		 */
		TEST_FETCH_DATA_URL(9, 1
				, "https://mobiletest.payu.in/merchant/postservice?form=2", "testfetchpayu"),
		PRODUCTION_FETCH_DATA_URL(10, 1
				, "https://info.payu.in/merchant/postservice.php?form=2", "productionpayu"),
		MY_ORDER(11, 1
				, "order.php/myorders", "getMyOrders"),

		ADD_TO_CART(12, 1
				, "cart.php/addtocart", "AddToCart"),
		DELETE_FROM_CART(13, 1
				, "cart.php/deletecart", "DeleteFromCart"),
		PLACE_ORDER(14, 1
				, "order.php/placeorder", "PlaceOrder"),
		CONFIRM_ORDER(15, 1
				, "order.php/orderconfirm", "ConfirmOrder"),
		SEND_PUSH_TOKEN(16, 1
				, "push.php/savepushtoken", "sendPushToken"),
		GET_CART_ITEMS(17, 1
				, "cart.php/viewCartTax", "ViewCart"),
		UPDATE_QUANTITY(18, 1
				, "cart.php/updatecartquantity", "UpdateQuantity"),

		GET_SEARCH_RESULTS(19, 1
				, "search.php/searchproducts", "Search"),
		GET_CATALOG_APPBASICS(20, 1
				, "launch.php/getappbasicdata", "getappbasics"),

		REGISTER(21, 1
				, "customer.php/customerregister", "register"),
		LOGIN(22, 1
				, "customer.php/customerlogin", "login"),

		CHANGE_PASSWORD(23, 1
				, "customer.php/updateforgotpassword", "changepassword"),
		VERIFY_USER(24, 1
				, "customer.php/verifyregistereduser", "verifyUser"),
		RESEND_ACTIVATION_MAIL(25, 1
				, "customer.php/resendacticationcode", "resenedActivationMail"),
		FORGOT_PASSWORD(26, 1
				, "customer.php/customerforgot", "forgotpassword"),

		GET_LOGIN_LOGO(27, 1
				, "getAppLogo.php/getapplogo", "getLoginLogo"),
		GET_UPDATED_SCREENDATA(28, 1
				, "getScreen.php/screen", "getScreenData"),
		CONTACT_US(29, 1
				, "contactus.php/contact", "contactUS"),
		REPORT_ABUSE(30, 1
				, "reportAbuse.php/abuse", "report_abuse"),
		HELP_AND_FEEDBACK(31, 1
				, "feedback.php/feedback", "help_and_feedback"),
		VIEWTAGPRODUCT(32, 1
				, "product.php/gettagdata", "getTagData"),
		FETCH_MULTIPLE_DROP_DOWN_ADDRESS(33, 1
				, "fetchaddress.php/fetchmultipleaddress", "fecthPuristDropDownAddress"),
		LOGOUT(34,1
				, "customer.php/customerlogout","logout"),
		PROMO_CODE_API(35,1
				, "cart.php/checkcouponcode","getCouponCode"),
		/**
		 * RATING_AND_REVIEW and SEND_REVIEW share the tag "ratingAndReview". Code that tells
		 * responses apart by tag cannot distinguish these two.
		 */
		RATING_AND_REVIEW(32,1
				, "product.php/viewproductreviews","ratingAndReview"),
		SEND_REVIEW(33,1
				, "product.php/saveproductreviews","ratingAndReview"),
		AUTHOR_DEATILS(34,1
				, "author.php/getauthordata","authorDetails"),
		SETTING_DEATILS(36,1
				, "settings.php/settingsdetail","settingdata"),
		GET_IMAGE_URL(37,1
				, "profile.php/uploadimage","getImageUrl"),

		TOGGLE_NOTIFICATIONS(38, 1
				, "notification.php/notification", "toggle_notifications"),
		QR_APPDETAILS(39, 1
				, "appDetailsQR.php/appdetails", "qr_appdetails"),

		ADMINBLOCK(40, 1
				, "adminBlockUsers.php/block", "adminrequest"),
		VUFORIA(41, 1, "vuforia.php/getvuforiadetail", "getVuforiaDetails");


		/**
		 * Set once in the constructor and only read afterwards. Unlike CartDetailViewType, this
		 * enum has no setters.
		 */
		private int id;
		private String postFix;
		private String requestTag;
		private int method;

		RequestParam(int id, int method, String postFix, String tag) {
			this.id = id;
			this.method = method;
			this.postFix = postFix;
			this.requestTag = tag;
		}


		public int getId() {
			return this.id;
		}


		/**
		 * Builds the request URL by appending postFix to the base from ApiUrls at call time. For
		 * example, a base ending in "/1.6/" plus "cart.php/addtocart" gives
		 * ".../1.6/cart.php/addtocart". The base must end with a slash, because concat inserts
		 * none.
		 */
		public String getComleteUrl() {
			return ApiUrls.getBaseUrl().concat(this.postFix);
		}


		/**
		 * Path suffix alone, for callers that add their own base URL.
		 */
		public String getOnlyPostFixUrl() {
			return (this.postFix);
		}


		/**
		 * Tag that identifies which call a response or callback belongs to.
		 */
		public String getRequestTag() {
			return this.requestTag;
		}


		/**
		 * HTTP method code passed when the request is built. It is 1 for every constant declared
		 * above.
		 */
		public int getMethod() {
			return method;
		}
	}
}
