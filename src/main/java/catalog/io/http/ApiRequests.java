/*
 * Builds form-parameter maps for a catalog and shopping backend and queues them as Volley POST
 * requests on a RequestQueue taken from RequestManager. Every request method follows the same
 * sequence: it sets the shared requestParam field, fills the shared mParams map, and wraps both in
 * an HttpRequests with the caller's AppRequest listener. It then binds an ErrorHandler to that
 * request, cancels any pending request with the same tag, tags and queues the new one, and calls
 * onRequestStarted. The constructor seeds mParams with common device, version and token keys;
 * methods up to confirmOrder only add to that map, so keys persist across calls on one instance,
 * while reportAbuse and every method after it clear the map and put their own base keys. On
 * failure the ErrorHandler shows the server's message field, or a fixed server-error text, and
 * passes the failed request and the current requestParam back through onRequestFailed.
 */
package catalog.io.http;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import catalog.beans.Cart_Bean;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the network requests made to the server
 */
public class ApiRequests {
    private static ApiRequests apiRequests;

    /**
     * Http Request Manager that gives the instance for querying the network
     */
    private RequestQueue mRequestQueue;

    /**
     * Request Parameter to be sent with the APi calls
     */
    private Map<String, String> mParams;
    /**
     * Every request method sets this before sending. The inner ErrorHandler reads this field, not
     * a copy of its own, when it calls onRequestFailed. On a reused instance, a failure is
     * therefore reported with the parameter of the most recent call, even if an earlier request is
     * the one that failed.
     */
    private Constants.RequestParam requestParam;

    public static final String PREFERENCES_FILE = "CatalogPreference";

    /**
     * This handler is created once in the constructor and rebound by the methods that pass it to
     * HttpRequests. Because there is only one, binding a second request while the first is still
     * in flight retargets it. An error on the first request would then be reported with the second
     * request's task and label. Methods from reportAbuse onward, apart from getCatalogAppBaics,
     * getAuthorContactDetails, getvuforiaDetail, getSettingList and toggleNotifications, build
     * their own handler instead.
     */
    private final ErrorHandler error;

    /**
     * Shows the server error and reports the failed request
     */
    class ErrorHandler implements Response.ErrorListener {
        /**
         * This is set by bind and handed back to the caller's onRequestFailed as the request that
         * failed.
         */
        private BaseTask<?> task;
        private AppRequest request;
        /**
         * This is used only as the suffix of the on-screen message; when it is null, the suffix is
         * empty and the text ends in "on ".
         */
        private String requestLabel;

        /**
         * This overwrites all three fields at once. Each request method calls it right after
         * building the HttpRequests and before queuing it, so a failure Volley delivers later
         * finds the handler already pointing at that request and listener.
         */
        void bind(AppRequest request, BaseTask<?> task, String requestLabel) {
            this.request = request;
            this.task = task;
            this.requestLabel = requestLabel;
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            // Volley normally leaves networkResponse null when no HTTP response came back, such as
            // on a timeout or a lost connection. In that case the fixed 500 text in the else
            // branch is shown instead of a server message.
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                // The body bytes are decoded with the platform default charset, which is UTF-8 on
                // Android, before being parsed as JSON.
                String response = new String(networkResponse.data);
                // This expects a JSON object body with a message field. For example, a body
                // {"message":"Email not found"} with status 404 on tag T is shown as "Email not
                // found on T" with code 404.
                String msg = trimMessage(response, "message");
                // A body that is not JSON, or that lacks a message field, yields null, and nothing
                // is displayed for it. The caller is still notified below, so a silent failure
                // here does not block onRequestFailed.
                if (msg != null) {
                    Utility.displayMessage(networkResponse.statusCode, msg + " on " + (requestLabel == null ? "" : requestLabel));
                }
            } else {
                // The 500 is a fixed code passed to the display helper, not one received from the
                // server, since no response exists in this branch.
                Utility.displayMessage(500, "Unexpected server error on " + (requestLabel == null ? "" : requestLabel));
            }

            // This runs after either branch, so the listener hears about every failure whether or
            // not a message was shown, provided bind was called first.
            if (request != null)
                request.onRequestFailed(task, requestParam);
        }

    }

    /**
     * Parsing the error message
     *
     * @param json    error message
     * @param tagName tag to get
     */
    public String trimMessage(String json, String tagName) {
        String trimmedString;

        try {
            // The JSONObject constructor throws JSONException when the text is not a JSON object,
            // for example an HTML error page or a bare string. The catch below turns that into a
            // null return.
            JSONObject obj = new JSONObject(json);
            // getString also throws when the key is absent, so a missing tag returns null rather
            // than an empty string. Callers must treat null as "no usable message".
            trimmedString = obj.getString(tagName);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning null rather than the raw text is what makes onErrorResponse skip the
            // on-screen message for unparseable bodies.
            return null;
        }

        return trimmedString;
    }

    /**
     * Instantiates the variables for the request
     */
    public ApiRequests() {

        // On a new object the map starts out null, so a new HashMap is created here. The keys put
        // below form the common set that goes out with every request from the methods that do not
        // clear the map.
        if (mParams == null)
            mParams = new HashMap<>();
        else mParams.clear();

        // The device id and the activity are read from the AppState singleton. AppState must
        // therefore already hold its main activity, context and preferences before any ApiRequests
        // is constructed, or these calls fail.
        mParams.put("device_id", Utility.getDeviceID(AppState.getInstance().mainActivity));
        Log.e("###device_id",Utility.getDeviceID(AppState.getInstance().mainActivity));
        mParams.put("app_version", Utility.APP_VERSION);
        mParams.put("api_version", "3.0");
        mParams.put("platform", Utility.PLATFORM);
        // Here app_call comes from a string resource. Some of the later methods that clear the map
        // first choose "wizard" or "client" from the package name instead.
        mParams.put("app_call",AppState.getInstance().context.getString(R.string.app_call_type));
        // The token is read once, at construction. A token stored afterwards is only sent by a new
        // instance, or by a method that puts it again, as logout does under the same key.
        mParams.put("auth_token", AppState.getInstance().appPreferences.getAuthToken());

        // The queue is obtained once per instance from RequestManager using the main activity.
        // Several later methods replace it with a queue obtained from their own context argument,
        // and that replacement then stays on the instance.
        mRequestQueue = RequestManager.getnstance(AppState.getInstance().mainActivity);

        // This single handler is shared by all methods that pass error to HttpRequests; see bind
        // for how each call retargets it.
        error = new ErrorHandler();
    }

    /**
     * This returns a new object on every call rather than caching one. Each call therefore gets a
     * fresh map holding only the common keys, a new error handler and its own queue reference.
     */
    public static ApiRequests getInstance() {
        return new ApiRequests();
    }


    /**
     * This posts the stored user email and retail app id under the fixed GET_CART_ITEMS tag. When
     * context is null nothing is sent and the listener is not called; otherwise context is only
     * checked, never used.
     */
    public void getCartData(Context context, AppRequest appRequest) {
        if (context != null) {


            requestParam = Constants.RequestParam.GET_CART_ITEMS;
            mParams.put("email", AppState.getInstance().appPreferences.getUserEmail());
            mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());

            // The 1 is Volley's Request.Method.POST code. The same error handler goes in as the
            // request's error listener, and the caller's appRequest is passed along for the
            // success path.
            HttpRequests httpRequests = new HttpRequests(1, requestParam, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, requestParam.getRequestTag());
            if (mRequestQueue != null) {
                // Cancelling by tag drops any still-pending request with this tag, so only the
                // newest cart request can deliver a response. The order matters: the new request
                // receives the same tag just below, and if cancelAll ran after that it would
                // cancel the new one too.
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            // This hands the caller the queued request object and the parameter it was tagged
            // with, right after it enters the queue.
            appRequest.onRequestStarted(httpRequests, requestParam);

        }
    }

    /**
     * This uses the primary app id, unlike the cart, order and product calls, which use the retail
     * id. The param argument supplies the tag, the value stored for the error handler and the
     * value given to onRequestStarted.
     */
    public void sendAdminBlockUser(Context context, AppRequest appRequest, Constants.RequestParam param, String block_user,String user_id,String post_text,String selected_text,String bitmap_image) {

        if (context != null) {
            this.requestParam = param ;
            mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
            mParams.put("block_user", block_user);
            mParams.put("user_id", user_id);
            mParams.put("post_text", post_text);
            mParams.put("selected_text",  selected_text );
            // The image goes out as a plain string form value, in whatever text encoding the
            // caller has already produced.
            mParams.put("bitmap_image",  bitmap_image);
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }




    /**
     * The tag is fixed to SCREEN_DETAIL, the same tag sendAdminblockrequest uses. Starting either
     * one therefore cancels a pending request from the other on this queue.
     */
    public void catagoryListing(Context context, AppRequest appRequest,String category_id,String offset) {

        if (context != null) {
            requestParam = Constants.RequestParam.SCREEN_DETAIL;
            mParams.put("category_id",category_id);
            // The offset is passed through as text; the caller decides the paging step.
            mParams.put("offset",offset);
            mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());

            HttpRequests httpRequests = new HttpRequests(1, requestParam, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, requestParam.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);
        }
    }






    /**
     * This sends exactly the keys and tag of catagoryListing: category id, offset and the retail
     * app id under SCREEN_DETAIL.
     */
    public void sendAdminblockrequest(Context context, AppRequest appRequest,String category_id,String offset) {

        if (context != null) {
            requestParam = Constants.RequestParam.SCREEN_DETAIL;
            mParams.put("category_id",category_id);
            mParams.put("offset",offset);
            mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());

            HttpRequests httpRequests = new HttpRequests(1, requestParam, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, requestParam.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);

        }
    }



    public void productListing(Context context, AppRequest appRequest,String categoryId,String offset,boolean isTagProduct) {


        if (context != null) {
            // The isTagProduct flag picks the tag. False gives VIEWPRODUCTS and true gives
            // VIEWTAGPRODUCT, which also decides which pending listing request is cancelled.
            if(!isTagProduct){
                requestParam = Constants.RequestParam.VIEWPRODUCTS;
            }
            else{
                requestParam = Constants.RequestParam.VIEWTAGPRODUCT;
            }

            // These puts overwrite any category_id or offset left from an earlier call. Keys such
            // as filterquery and sortorder put by the overload below are not removed here, so on a
            // reused instance they are sent again.
            mParams.put("category_id",categoryId);
            mParams.put("offset",offset);
            mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());

            HttpRequests httpRequests = new HttpRequests(1, requestParam, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, requestParam.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);

        }
    }


    /**
     * This does the same as the five-argument overload plus a filter and a sort order. It uses the
     * same two tags, so a filtered and an unfiltered listing of the same kind cancel each other.
     */
    public void productListing(Context context, AppRequest appRequest,String categoryId,String offset,boolean isTagProduct,String query, String sortBy) {


        if (context != null) {
            if(!isTagProduct){
                requestParam = Constants.RequestParam.VIEWPRODUCTS;
            }
            else{
                requestParam = Constants.RequestParam.VIEWTAGPRODUCT;
            }

            mParams.put("category_id",categoryId);
            mParams.put("offset",offset);
            mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());
            // The string concatenation turns a null query into the text "null", whereas sortorder
            // is put exactly as given, null included.
            mParams.put("filterquery",""+query);
            mParams.put("sortorder",sortBy);

            HttpRequests httpRequests = new HttpRequests(1, requestParam, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, requestParam.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);

        }
    }


    /**
     * This posts product_id with the retail app id under PRODUCT_DETAILS. Opening a second product
     * before the first response arrives cancels the first request.
     */
    public void productInfo_screen(Context context, AppRequest appRequest,String productId) {


        if (context != null) {
            requestParam = Constants.RequestParam.PRODUCT_DETAILS;
            mParams.put("product_id",productId);
            mParams.put("app_id" , AppState.getInstance().appPreferences.getRetailAppId());

            HttpRequests httpRequests = new HttpRequests(1, requestParam, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, requestParam.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);
        }
    }




    /**
     * This builds the sign-up form. Email and gender become empty strings when null, while name,
     * password, phone and uuid are put as given, nulls included, since HashMap accepts null
     * values.
     */
    public void registerUser(Context context, AppRequest appRequest, Constants.RequestParam param, String name, String email,String uuid,  String password,
                             String phone, String gender, boolean newsletter) {
        if (context != null) {
            this.requestParam = param;
            mParams.put("name", name);
            mParams.put("email", email == null ? "" : email);
            mParams.put("password", password);
            mParams.put("phone", phone);
            mParams.put("gender", gender == null ? "" : gender);
            mParams.put("uuid", uuid);
            // The boolean becomes the text "true" or "false".
            mParams.put("newsletter", String.valueOf(newsletter));
            // app_type is the stored int, 0 when unset, turned into text; login_type falls back to
            // the text "2" when no value is stored.
            mParams.put("app_type",  String.valueOf(Utility.getAppPreferences(context).getInt("APP_TYPE", 0)));
            mParams.put("login_type", Utility.getAppPreferences(context).getString("LOGIN_TYPE", "2"));


                // Account calls like this one use the primary app id, whereas cart, order and
                // product calls use the retail one.
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());


            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }

    /**
     * This requests the profile for the given email, sending an empty string when it is null. It
     * also sends the primary app id and the same app_type and login_type lookups as registerUser.
     */
    public void getCustomerProfile(Context context, AppRequest appRequest, Constants.RequestParam param, String email) {
        if (context != null) {

            this.requestParam = param;

            mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
            mParams.put("email", email == null ? "" : email);
            mParams.put("app_type",  String.valueOf(Utility.getAppPreferences(context).getInt("APP_TYPE", 0)));
            mParams.put("login_type", Utility.getAppPreferences(context).getString("LOGIN_TYPE", "2"));

            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }


    /**
     * Order history is keyed by the stored user email rather than by an argument, under the retail
     * app id. The login_type value falls back to "2" exactly as in registerUser.
     */
    public void getOrdersList(Context context, AppRequest appRequest, Constants.RequestParam param) {
        if (context != null) {

            this.requestParam = param;

            mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());
            mParams.put("app_type",  String.valueOf(Utility.getAppPreferences(context).getInt("APP_TYPE", 0)));
            mParams.put("login_type", Utility.getAppPreferences(context).getString("LOGIN_TYPE", "2"));
            mParams.put("email", AppState.getInstance().appPreferences.getUserEmail());
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }


    /**
     * Unlike registerUser, null fields are put here as null, with no empty-string default, and
     * login_type is not sent.
     */
    public void updateCustomerProfile(Context context, AppRequest appRequest, Constants.RequestParam param, String fname, String email, String phone, String gender) {
        if (context != null) {

            this.requestParam = param;

            mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
            mParams.put("fname", fname);
            mParams.put("email", email);
            mParams.put("phone", phone);
            mParams.put("gender", gender);
            mParams.put("app_type",   String.valueOf(Utility.getAppPreferences(context).getInt("APP_TYPE", 0)));
            // The new address goes in email and the stored one in old_email. The stored email must
            // therefore still hold the old value when this runs; updating the preferences first
            // would send the same address in both keys.
            mParams.put("old_email", AppState.getInstance().appPreferences.getUserEmail());

            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }


    /**
     * The puts sit inside a try, so a failure while reading preferences is only printed. The
     * request still goes out with whichever keys were put before the failure, plus the common
     * ones.
     */
    public void login(Context context, AppRequest appRequest, Constants.RequestParam param, String email, String password) {
        if (context != null) {

            this.requestParam = param;

            try {

                mParams.put("login_type", Utility.getAppPreferences(context).getString("LOGIN_TYPE", "2"));
                mParams.put("password", password);
                // A null email becomes an empty string, but a null password is put as null.
                mParams.put("email", email == null ? "" : email);
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());

            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }


    /**
     * This sends the email and primary app id on top of the common keys. A null email is put as
     * is.
     */
    public void forgotPassword(Context context, AppRequest appRequest, Constants.RequestParam param, String email) {
        if (context != null) {

            this.requestParam = param;

            try {
                mParams.put("email", email);
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }


    /**
     * This pairs the one-time code with the email it belongs to. Note the argument order, code
     * first and then email, which is the reverse of changePassword.
     */
    public void verifyUser(Context context, AppRequest appRequest, Constants.RequestParam param, String OTP, String email) {
        if (context != null) {

            this.requestParam = param;

            try {
                mParams.put("email", email);
                mParams.put("otp", OTP);
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }


    /**
     * This sends the same keys as forgotPassword. The tag comes from param, so the two calls only
     * cancel each other when the caller passes the same parameter.
     */
    public void resenActivationEmail(Context context, AppRequest appRequest, Constants.RequestParam param, String email) {
        if (context != null) {

            this.requestParam = param;

            try {
                mParams.put("email", email);
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }


    /**
     * A single request carries the email, the code and the new password together, so no earlier
     * call on this instance is needed to hold the code.
     */
    public void changePassword(Context context, AppRequest appRequest, Constants.RequestParam param, String email, String OTP, String newpassword) {
        if (context != null) {
            this.requestParam = param;
            try {
                mParams.put("email", email);
                mParams.put("otp", OTP);
                mParams.put("newpassword", newpassword);
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }

    public void sendAddToCartRequest(Context context, AppRequest appRequest, Constants.RequestParam param, Cart_Bean cart_bean) {
        if (context != null) {
            this.requestParam = param;
            try {
                // The item is packed as a JSON object and sent as text under cart_data, while the
                // other fields stay flat form keys.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("product_id", cart_bean.getItemId());
                    jsonObject.put("qty", cart_bean.getQuantity());
                    // A null size or color becomes an empty string, so both keys are present in
                    // cart_data even when the item has no variant.
                    jsonObject.put("size", cart_bean.getSize() == null ? "" : cart_bean.getSize());
                    jsonObject.put("color", cart_bean.getColor() == null ? "" : cart_bean.getColor());
                    // app_id is put inside the inner try, after the JSON puts. If one of those
                    // throws, app_id is skipped for this call, while cart_data still carries
                    // whatever was put before the failure.
                    mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // String.valueOf calls toString on the JSONObject, which produces compact JSON
                // text. An item with qty 2 and no size or color gives the fields "qty":2,
                // "size":"" and "color":"".
                mParams.put("cart_data", String.valueOf(jsonObject));
                mParams.put("email", AppState.getInstance().appPreferences.getUserEmail());

            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }


    /**
     * This sends the same cart_data payload as sendAddToCartRequest, but here app_id is put
     * outside the JSON block, so a JSON failure does not drop it.
     */
    public void addToCartFromHomeScreeen(Context context, AppRequest appRequest, Constants.RequestParam param,Cart_Bean bean,int cart_sequence) {

        if (context != null) {

            this.requestParam = param;

            try {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("product_id", bean.getItemId());
                    jsonObject.put("qty", bean.getQuantity());
                    jsonObject.put("size", bean.getSize() == null ? "" : bean.getSize());
                    jsonObject.put("color", bean.getColor() == null ? "" : bean.getColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mParams.put("cart_data", String.valueOf(jsonObject));
                mParams.put("email", AppState.getInstance().appPreferences.getUserEmail());
                mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());

            } catch (Exception e) {
                e.printStackTrace();
            }


            // This HttpRequests constructor takes two extra values: here the caller's
            // cart_sequence and false. sendDeleteFromCartRequest passes the item quantity and true
            // in the same positions.
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams,cart_sequence,false);

            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);


        }


    }


    /**
     * The line item is identified by cart_sequence_id rather than by product id, so the bean must
     * already carry that id, for example from an earlier cart listing.
     */
    public void sendDeleteFromCartRequest(Context context, AppRequest appRequest, Constants.RequestParam param, Cart_Bean cart_bean) {
        if (context != null) {

            this.requestParam = param;
            mParams.put("cart_sequence_id", cart_bean.getCart_sequence_id() );
            mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());
            mParams.put("email" , AppState.getInstance().appPreferences.getUserEmail());



            // This passes the bean's quantity and true into the extended HttpRequests constructor,
            // mirroring the add-from-home path, which passes a sequence and false.
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams,cart_bean.getQuantity(),true);

            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);


        }
    }


    /**
     * This sends the line's cart_sequence_id and its quantity as text. The quantity is read from
     * the bean, not computed here, so the bean must already hold the target value.
     */
    public void updateQuantityinCart(Context context, AppRequest appRequest, Constants.RequestParam param,Cart_Bean cart_bean) {
        if (context != null) {

            this.requestParam = param;
            mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());
            mParams.put("cart_sequence_id", cart_bean.getCart_sequence_id());
            mParams.put("quantity", String.valueOf(cart_bean.getQuantity()));
            mParams.put("email" , AppState.getInstance().appPreferences.getUserEmail());

            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }

      /**
       * The name comes from stored preferences rather than from an argument. All address fields
       * are put as given, nulls included, under the primary app id.
       */
      public void updateAddress(Context context, AppRequest appRequest,Constants.RequestParam param ,String address_1, String address_2, String city, String state, String postcode,String country) {
        if (context != null) {
            this.requestParam = param;
            try {
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
                mParams.put("fname", AppState.getInstance().appPreferences.getUserName());
                mParams.put("address_1",address_1);
                mParams.put("address_2",address_2);
                mParams.put("city",city);
                mParams.put("postcode",postcode);
                mParams.put("country",country);
                mParams.put("state",state);
                mParams.put("email",AppState.getInstance().appPreferences.getUserEmail());

            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }

    /**
     * This reads the saved address for the stored email under the primary app id, whereas
     * fetchMultipleAddress sends the email alone.
     */
    public void fetchAddress(Context context, AppRequest appRequest,Constants.RequestParam param) {
        if (context != null) {
            this.requestParam = param;

            try {
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
                mParams.put("email",AppState.getInstance().appPreferences.getUserEmail());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }



    /**
     * This is the short form, sending only the stored email and retail app id. Both placeOrder
     * overloads take their tag from param, so they cancel each other only when given the same
     * parameter.
     */
    public void placeOrder(Context context, AppRequest appRequest,Constants.RequestParam param) {
        if (context != null) {
            this.requestParam = param;

            try {
                mParams.put("email",AppState.getInstance().appPreferences.getUserEmail());
                mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());

            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }

    /**
     * The full form adds the delivery date and time, an address id and a remark. Only the remark
     * is defaulted, to an empty string when null.
     */
    public void placeOrder(Context context, AppRequest appRequest,Constants.RequestParam param,String delivery_date ,String delivery_time,String addressId,String remark) {
        if (context != null) {
            this.requestParam = param;

            try {
                mParams.put("delivery_date",delivery_date);
                mParams.put("delivery_time",delivery_time);
                mParams.put("email",AppState.getInstance().appPreferences.getUserEmail());
                mParams.put("address_id",addressId);
                mParams.put("remark",remark == null ? ""  : remark );
                mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());

            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }

    /**
     * This puts auth_token over the value stored at construction, so a token that changed after
     * this instance was built is the one sent with the logout.
     */
    public void logout(Context context, AppRequest appRequest, Constants.RequestParam param) {
        if (context != null) {

            this.requestParam = param;

            try {
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
                mParams.put("email",AppState.getInstance().appPreferences.getUserEmail());
                // Sends the stored auth token again, or "" when none is stored.
                mParams.put("auth_token", AppState.getInstance().appPreferences.getAuthToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }


    /**
     * No app id key is added here, so the request carries only the common keys from the
     * constructor plus the keyword and offset.
     */
    public void getSearchResults(Context context, AppRequest appRequest, Constants.RequestParam param, String keyword,String offset) {
        if (context != null) {
            this.requestParam = param;
            try {
                mParams.put("keyword", keyword);
                mParams.put("offset", offset);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }

    /**
     * This pages the reviews of one product by offset, under the retail app id. A new page request
     * cancels a pending one with the same tag.
     */
    public void getRatingAndReviews(Context context, AppRequest appRequest, Constants.RequestParam param, String product_id,String offset) {
        if (context != null) {
            this.requestParam = param;
            try {
                mParams.put("product_id", product_id);
                mParams.put("offset", offset);
                mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }

    /**
     * The rating is passed as text; no range check is made here. The reviewer is identified by the
     * stored email.
     */
    public void postReview(Context context, AppRequest appRequest, Constants.RequestParam param, String product_id,String rating,String review,String review_title) {
        if (context != null) {
            this.requestParam = param;
            try {
                mParams.put("app_id",AppState.getInstance().appPreferences.getRetailAppId());
                mParams.put("product_id", product_id);
                mParams.put("rating", rating);
                mParams.put("review", review);
                mParams.put("review_title", review_title);
                mParams.put("email",AppState.getInstance().appPreferences.getUserEmail());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }


    /**
     * This adds authToken alongside the constructor's auth_token, so the same stored token is sent
     * under both keys unless it changed after construction.
     */
    public void contactUs(Context context, AppRequest appRequest, Constants.RequestParam param, String fullName,String email,String message,String phone) {
        if (context != null) {
            this.requestParam = param;
            try {
                mParams.put("full_name", fullName);
                mParams.put("email", email);
                mParams.put("message", message);
                mParams.put("phone", phone);
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
                mParams.put("authToken" , AppState.getInstance().appPreferences.getAuthToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }

    /**
     * This sends the same fields as the shorter form plus product_name and product_id. Those keys
     * stay in mParams, so a later short contactUs on the same instance sends them again.
     */
    public void contactUs(Context context, AppRequest appRequest, Constants.RequestParam param, String fullName,String email,String message,String phone,String product_name,String product_id) {
        if (context != null) {
            this.requestParam = param;
            try {
                mParams.put("full_name", fullName);
                mParams.put("email", email);
                mParams.put("message", message);
                mParams.put("phone", phone);
                mParams.put("product_name" , product_name);
                mParams.put("product_id" , product_id );
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
                mParams.put("authToken" , AppState.getInstance().appPreferences.getAuthToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }


    /**
     * This sends a name, title and message with the primary app id. helpAndFeedback carries the
     * same three fields but rebuilds the map from scratch.
     */
    public void submitFeedback(Context context, AppRequest appRequest, Constants.RequestParam param, String fullName,String title,String message) {
        if (context != null) {
            this.requestParam = param;
            try {
                mParams.put("full_name",fullName);
                mParams.put("title",title);
                mParams.put("message",message);
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }


    /**
     * Only the stored email is added, on top of the common keys, with no app id.
     */
    public void fetchMultipleAddress(Context context, AppRequest appRequest,Constants.RequestParam param) {
        if (context != null) {
            this.requestParam = param;
            try {
                mParams.put("email",AppState.getInstance().appPreferences.getUserEmail());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }



    /**
     * Only the coupon text and the retail app id are added here; the result comes back through the
     * caller's listener.
     */
    public void applyPromoCode(Context context, AppRequest appRequest,Constants.RequestParam param, String coupon) {
        if (context != null) {
            this.requestParam = param;
            try {
                mParams.put("coupon",coupon);
                mParams.put("app_id",AppState.getInstance().appPreferences.getRetailAppId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }
    }


    /**
     * This reports the payment outcome for order_id. All five payment values are put as given,
     * with no defaults, together with the retail app id and the stored email.
     */
    public void confirmOrder(Context context, AppRequest appRequest,Constants.RequestParam param, String order_id,
                             String payment_type,String payment_gateway,String transaction_id,String transaction_status){
        if (context != null) {
            this.requestParam = param;
            try {
                mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());
                mParams.put("order_id", order_id);
                mParams.put("payment_type", payment_type);
                mParams.put("payment_gateway", payment_gateway);
                mParams.put("transaction_id", transaction_id);
                mParams.put("transaction_status", transaction_status);
                mParams.put("email", AppState.getInstance().appPreferences.getUserEmail());

            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequests httpRequests = new HttpRequests(1, param, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, param.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(param.getRequestTag());
            }
            httpRequests.setTag(param.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, param);
        }}



    /** Reports abusive content to the server */
    public void reportAbuse(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String ra_email,
                            String ra_content,String message) {
        if (context != null) {
            this.requestParam = requestParam;

            // Clearing drops every common key set by the constructor, so this method re-adds its
            // own set. Here device_id comes from AppState.deviceId rather than from
            // Utility.getDeviceID.
            if (mParams == null)
                mParams = new HashMap<>();
            else
                mParams.clear();

            try {

                mParams.put("app_version", Utility.APP_VERSION);
                // api_version comes from Utility.API_VERSION here, not from the fixed text the
                // constructor puts.
                mParams.put("api_version", Utility.API_VERSION);
                mParams.put("platform", Utility.PLATFORM);
                mParams.put("device_id", AppState.getInstance().deviceId);
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
                mParams.put("authToken" ,AppState.getInstance().appPreferences.getAuthToken());
                // This compares the running package name with the wizard package name resource,
                // ignoring case, to choose between "wizard" and "client".
                if (AppState.getInstance().mainActivity.getPackageName().equalsIgnoreCase(AppState.getInstance().context.getString(R.string.wizard_package_name))) {
                    mParams.put("app_call", "wizard");
                } else {
                    mParams.put("app_call", "client");
                }
                mParams.put("device_os", AppUtils.getDeviceName());
                mParams.put("device_version", "" + Build.VERSION.SDK_INT);
                mParams.put("ra_email" , ra_email );
                mParams.put("ra_content" ,ra_content);
                mParams.put("message",message);

                // This second put replaces the "wizard" or "client" value chosen above, so
                // whenever this line runs, the resource value is the app_call that is sent.
                mParams.put("app_call",AppState.getInstance().context.getString(R.string.app_call_type));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This replaces the instance's queue with one obtained from the given context. Later
            // calls on this object that use mRequestQueue then go through that queue as well.
            mRequestQueue = RequestManager.getnstance(context);
            // A fresh handler for each call means other calls rebinding the shared error field
            // cannot retarget this request's failure report.
            ErrorHandler errorHandler = new ErrorHandler();
            HttpRequests httpRequests = new HttpRequests(1, requestParam, errorHandler, appRequest, mParams);
            errorHandler.bind(appRequest, httpRequests, requestParam.getRequestTag());

            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);
        }
    }


    /**
     * This rebuilds the params around the content app id, where the other methods use the primary
     * or retail id, and sends no device_id at all.
     */
    public void getUpdatedScreenData(Context context, AppRequest appRequest, Constants.RequestParam requestParam,
                                     String screenId) {
        if (context != null) {
            this.requestParam = requestParam;

            if (mParams == null)
                mParams = new HashMap<>();
            else
                mParams.clear();

            try {

                mParams.put("app_version", Utility.APP_VERSION);
                mParams.put("api_version", Utility.API_VERSION);
                mParams.put("platform", Utility.PLATFORM);

                mParams.put("app_id", AppState.getInstance().appPreferences.getContentAppId());
                mParams.put("authToken" ,AppState.getInstance().appPreferences.getAuthToken());
                if (AppState.getInstance().mainActivity.getPackageName().equalsIgnoreCase(AppState.getInstance().context.getString(R.string.wizard_package_name))) {
                    mParams.put("app_call", "wizard");
                } else {
                    mParams.put("app_call", "client");
                }
                mParams.put("device_os", AppUtils.getDeviceName());
                mParams.put("device_version", "" + Build.VERSION.SDK_INT);
                // The concatenation turns a null screenId into the text "null".
                mParams.put("screen_id" , ""+screenId );



            } catch (Exception e) {
                e.printStackTrace();
            }

            mRequestQueue = RequestManager.getnstance(context);
            ErrorHandler errorHandler = new ErrorHandler();
            HttpRequests httpRequests = new HttpRequests(1, requestParam, errorHandler, appRequest, mParams);
            errorHandler.bind(appRequest, httpRequests, requestParam.getRequestTag());

            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);
        }
    }


    /**
     * This sends clientKey as content_app_id next to the primary app id. As in reportAbuse, the
     * later app_call put overrides the "wizard" or "client" choice made from the package name.
     */
    public void getLoginAppLogo(Context context, AppRequest appRequest, Constants.RequestParam requestParam) {
        if (context != null) {
            this.requestParam = requestParam;

            if (mParams == null)
                mParams = new HashMap<>();
            else
                mParams.clear();

            try {

                mParams.put("app_version", Utility.APP_VERSION);
                mParams.put("api_version", Utility.API_VERSION);
                mParams.put("platform", Utility.PLATFORM);
                mParams.put("device_id", AppState.getInstance().deviceId);
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
                mParams.put("authToken" ,AppState.getInstance().appPreferences.getAuthToken());
                if (AppState.getInstance().mainActivity.getPackageName().equalsIgnoreCase(AppState.getInstance().context.getString(R.string.wizard_package_name))) {
                    mParams.put("app_call", "wizard");
                } else {
                    mParams.put("app_call", "client");
                }
                mParams.put("device_os", AppUtils.getDeviceName());
                mParams.put("device_version", "" + Build.VERSION.SDK_INT);
                mParams.put("content_app_id" , AppState.getInstance().clientKey);
                mParams.put("app_call",AppState.getInstance().context.getString(R.string.app_call_type));

            } catch (Exception e) {
                e.printStackTrace();
            }

            mRequestQueue = RequestManager.getnstance(context);
            ErrorHandler errorHandler = new ErrorHandler();
            HttpRequests httpRequests = new HttpRequests(1, requestParam, errorHandler, appRequest, mParams);
            errorHandler.bind(appRequest, httpRequests, requestParam.getRequestTag());

            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);
        }
    }





    /**
     * This rebuilds the params as reportAbuse does, but without the closing app_call put. The
     * "wizard" or "client" value chosen from the package name is therefore the one sent.
     */
    public void helpAndFeedback(Context context, AppRequest appRequest, Constants.RequestParam requestParam,
                                String fullname,String title,String message) {
        if (context != null) {
            this.requestParam = requestParam;

            if (mParams == null)
                mParams = new HashMap<>();
            else
                mParams.clear();

            try {

                mParams.put("app_version", Utility.APP_VERSION);
                mParams.put("api_version", Utility.API_VERSION);
                mParams.put("platform", Utility.PLATFORM);
                mParams.put("content_app_id" , AppState.getInstance().clientKey);
                mParams.put("device_id", AppState.getInstance().deviceId);
                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
                mParams.put("authToken" ,AppState.getInstance().appPreferences.getAuthToken());
                if (AppState.getInstance().mainActivity.getPackageName().equalsIgnoreCase(AppState.getInstance().context.getString(R.string.wizard_package_name))) {
                    mParams.put("app_call", "wizard");
                } else {
                    mParams.put("app_call", "client");
                }
                mParams.put("device_os", AppUtils.getDeviceName());
                mParams.put("device_version", "" + Build.VERSION.SDK_INT);
                mParams.put("full_name",fullname);
                mParams.put("message",message);
                mParams.put("title",title);



            } catch (Exception e) {
                e.printStackTrace();
            }

            mRequestQueue = RequestManager.getnstance(context);
            ErrorHandler errorHandler = new ErrorHandler();
            HttpRequests httpRequests = new HttpRequests(1, requestParam, errorHandler, appRequest, mParams);
            errorHandler.bind(appRequest, httpRequests, requestParam.getRequestTag());

            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);
        }
    }



    public void getCatalogAppBaics(Context context, AppRequest appRequest,
                                     String app_id) {
        if (context != null) {


            // The tag is fixed to GET_CATALOG_APPBASICS, so a call here cancels only a pending
            // call of this same kind.
            requestParam = Constants.RequestParam.GET_CATALOG_APPBASICS;

            if (mParams == null)
                mParams = new HashMap<>();
            else
                mParams.clear();

            // After the clear, only app_id, taken from the stored retail id, and is_from_app go
            // out; the token and device id are not sent.
            mParams.put("app_id", AppState.getInstance().appPreferences.getRetailAppId());
            mParams.put("is_from_app" , "1");

            HttpRequests httpRequests = new HttpRequests(1, requestParam, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, requestParam.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);

        }
    }

    public void getAuthorContactDetails(Context context, AppRequest appRequest, Constants.RequestParam requestParam,
                                        String app_id) {
        if (context != null) {


            // The shared field gets this fixed constant, and that value is what the shared handler
            // later passes to onRequestFailed.
            this.requestParam = Constants.RequestParam.AUTHOR_DEATILS;

            if (mParams == null)
                mParams = new HashMap<>();
            else
                mParams.clear();

            mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());

            // The request, its tag and onRequestStarted use the requestParam argument, which
            // shadows the field set above.
            HttpRequests httpRequests = new HttpRequests(1, requestParam, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, requestParam.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);

        }
    }


    /**
     * This sends email_id, not email, with the stored user email, plus the token and device id.
     * The map is cleared first, so only these keys and app_call go out.
     */
    public void getProfileData(Context context, AppRequest appRequest, Constants.RequestParam requestParam) {
        if (context != null) {
            this.requestParam = requestParam;

            if (mParams == null)
                mParams = new HashMap<>();
            else
                mParams.clear();

            try {

                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
                mParams.put("device_id", AppState.getInstance().deviceId);
                mParams.put("authToken" ,AppState.getInstance().appPreferences.getAuthToken());
                mParams.put("email_id" , AppState.getInstance().appPreferences.getUserEmail());
                mParams.put("app_call",AppState.getInstance().context.getString(R.string.app_call_type));

            } catch (Exception e) {
                e.printStackTrace();
            }

            mRequestQueue = RequestManager.getnstance(context);
            ErrorHandler errorHandler = new ErrorHandler();
            HttpRequests httpRequests = new HttpRequests(1, requestParam, errorHandler, appRequest, mParams);
            errorHandler.bind(appRequest, httpRequests, requestParam.getRequestTag());

            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);
        }
    }


    /**
     * This sends the same base keys as getProfileData plus seven profile fields. Note the key
     * names: profile_img is sent as profile_image and cover_img as cover_image.
     */
    public void updateProfileData(Context context, AppRequest appRequest, Constants.RequestParam requestParam,
                                     String gender,
                                     String phone,
                                    String address,
                                    String firstname,
                                    String lastname,
                                    String profile_img,
                                    String cover_img) {
        if (context != null) {
            this.requestParam = requestParam;

            if (mParams == null)
                mParams = new HashMap<>();
            else
                mParams.clear();

            try {

                mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
                mParams.put("device_id", AppState.getInstance().deviceId);
                mParams.put("authToken" ,AppState.getInstance().appPreferences.getAuthToken());
                mParams.put("email_id" , AppState.getInstance().appPreferences.getUserEmail());
                mParams.put("gender",gender);
                mParams.put("phone",phone);
                mParams.put("address",address);
                mParams.put("firstname",firstname);
                mParams.put("lastname",lastname);
                mParams.put("cover_image",cover_img);
                mParams.put("profile_image",profile_img);
                mParams.put("app_call",AppState.getInstance().context.getString(R.string.app_call_type));

            } catch (Exception e) {
                e.printStackTrace();
            }

            mRequestQueue = RequestManager.getnstance(context);
            ErrorHandler errorHandler = new ErrorHandler();
            HttpRequests httpRequests = new HttpRequests(1, requestParam, errorHandler, appRequest, mParams);
            errorHandler.bind(appRequest, httpRequests, requestParam.getRequestTag());

            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);
        }
    }


    /**
     * There is no context argument and no null check, so a request is queued whenever this runs.
     * The queue is taken from the main activity held by AppState.
     */
    public void getImageUrlFromBase64(AppRequest appRequest, Constants.RequestParam requestParam, String base64) {

            this.requestParam = requestParam;

            if (mParams == null)
                mParams = new HashMap<>();
            else
                mParams.clear();

            // The whole base64 text goes into the form body as the image value, so the request
            // body grows with the size of the image.
            mParams.put("image",base64);
        mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());

        mParams.put("app_call",AppState.getInstance().context.getString(R.string.app_call_type));


            mRequestQueue = RequestManager.getnstance(AppState.getInstance().mainActivity);
            ErrorHandler errorHandler = new ErrorHandler();
            HttpRequests httpRequests = new HttpRequests(1, requestParam, errorHandler, appRequest, mParams);
            errorHandler.bind(appRequest, httpRequests, requestParam.getRequestTag());

            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);
    }



    /**
     * This clears the map and sends only the app id, device id, token and app_call, using the
     * instance's current queue and the shared handler.
     */
    public void getvuforiaDetail(Context context, AppRequest appRequest, Constants.RequestParam requestParam) {
        if (context != null) {
            this.requestParam = requestParam;
            if (mParams == null)
                mParams = new HashMap<>();
            else
                mParams.clear();

            mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
            mParams.put("device_id", AppState.getInstance().deviceId);
            mParams.put("authToken" ,AppState.getInstance().appPreferences.getAuthToken());
            mParams.put("app_call",AppState.getInstance().context.getString(R.string.app_call_type));

            HttpRequests httpRequests = new HttpRequests(1, requestParam, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, requestParam.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);

        }
    }


    /**
     * This sends the same four keys as getvuforiaDetail, with the tag taken from the parameter.
     */
    public void getSettingList(Context context, AppRequest appRequest, Constants.RequestParam requestParam
            ) {
        if (context != null) {


            this.requestParam = requestParam;

            if (mParams == null)
                mParams = new HashMap<>();
            else
                mParams.clear();

            mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
            mParams.put("device_id", AppState.getInstance().deviceId);
            mParams.put("authToken" ,AppState.getInstance().appPreferences.getAuthToken());
            mParams.put("app_call",AppState.getInstance().context.getString(R.string.app_call_type));
            HttpRequests httpRequests = new HttpRequests(1, requestParam, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, requestParam.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);

        }
    }


    /**
     * notifyStatus is sent as its decimal text, so 1 becomes "1"; no range check is made here.
     */
    public void toggleNotifications(Context context, AppRequest appRequest, Constants.RequestParam requestParam
            , int notifyStatus) {
        if (context != null) {


            this.requestParam = requestParam;

            if (mParams == null)
                mParams = new HashMap<>();
            else
                mParams.clear();

            mParams.put("app_id", AppState.getInstance().appPreferences.getPrimaryAppId());
            mParams.put("device_id", AppState.getInstance().deviceId);
            mParams.put("authToken" ,AppState.getInstance().appPreferences.getAuthToken());
            mParams.put("notification",String.valueOf(notifyStatus));
            mParams.put("app_call",AppState.getInstance().context.getString(R.string.app_call_type));
            HttpRequests httpRequests = new HttpRequests(1, requestParam, error, appRequest, mParams);
            error.bind(appRequest, httpRequests, requestParam.getRequestTag());
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(requestParam.getRequestTag());
            }
            httpRequests.setTag(requestParam.getRequestTag());
            mRequestQueue.add(httpRequests);
            appRequest.onRequestStarted(httpRequests, requestParam);

        }
    }







}
