/*
 * Keeps process-wide Volley state in static fields: one lazily created RequestManager and one
 * shared RequestQueue. The queue uses a disk cache and an HttpURLConnection network stack, and it
 * is started once when it is first requested.
 */
package catalog.io.http;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public class RequestManager {

	private static RequestManager mRequestManager;
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	Bitmap bitmap = null;

	private RequestManager() {
	}

	/**
	 * The context is ignored. The first call creates the instance and every later call returns
	 * that same object.
	 */
	public static RequestManager get(Context context) {
		if (mRequestManager == null) {
			mRequestManager = new RequestManager();
		}
		return mRequestManager;
	}

	public static RequestQueue getnstance(Context context) {
		// The first caller's context fixes the cache directory. Later calls return the already
		// started queue and do not use their context.
		if (mRequestQueue == null) {
			// Built as Volley.newRequestQueue builds it on every current Android, without the
			// legacy Apache HTTP path that newRequestQueue also names.
			mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack()));
			mRequestQueue.start();
		}

		return mRequestQueue;
	}
}
