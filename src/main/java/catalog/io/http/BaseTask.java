package catalog.io.http;

import com.android.volley.Response;
import com.android.volley.Request;

import org.json.JSONObject;

/**
 * A queued shop request as its listeners receive it: once answered it holds the reply's JSON, and
 * the cart quantity that the request was about.
 */
public abstract class BaseTask<T> extends Request<T> {

    protected JSONObject jsonResponse;
    protected int quantity;

    public BaseTask(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    public JSONObject getJsonResponse() {
        return jsonResponse;
    }

    public int getQuantity() {
        return quantity;
    }
}
