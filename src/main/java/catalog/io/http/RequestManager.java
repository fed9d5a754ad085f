package catalog.io.http;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {

	private static RequestManager mRequestManager;
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	Bitmap bitmap = null;

	private RequestManager() {
	}

	public static RequestManager get(Context context) {
		if (mRequestManager == null) {
			mRequestManager = new RequestManager();
		}
		return mRequestManager;
	}

	/**
	 * Creates the queue from the first context passed; later calls return that same queue and
	 * ignore their context.
	 */
	public static RequestQueue getnstance(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}

		return mRequestQueue;
	}
}
