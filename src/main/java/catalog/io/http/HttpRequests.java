package catalog.io.http;

import android.util.Log;

import catalog.io.listener.AppRequest;
import catalog.utils.Constants;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.util.Map;

/**
 * Posts the form fields to the request's URL, parses the reply as a JSON object and hands the
 * finished task to the listener. Failures go to the error listener.
 */
public class HttpRequests extends BaseTask<JSONObject> {

    private static final String TAG = "HttpRequests";

    private final Constants.RequestParam requestParam;
    private final AppRequest appRequest;
    private final Map<String, String> params;

    public HttpRequests(int method, Constants.RequestParam requestParam, Response.ErrorListener errorListener,
                        AppRequest appRequest, Map<String, String> params) {
        super(method, requestParam.getComleteUrl(), errorListener);
        this.requestParam = requestParam;
        this.appRequest = appRequest;
        this.params = params;
        // Each call posts its own fields to a shared URL, so an earlier reply must never answer it.
        setShouldCache(false);
    }

    public HttpRequests(int method, Constants.RequestParam requestParam, Response.ErrorListener errorListener,
                        AppRequest appRequest, Map<String, String> params, int quantity, boolean isDelete) {
        this(method, requestParam, errorListener, appRequest, params);
        this.quantity = quantity;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            Log.e(TAG, "bad reply on " + requestParam.getRequestTag(), e);
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        jsonResponse = response;
        if (appRequest != null) {
            appRequest.onRequestCompleted(this, requestParam);
        }
    }
}
