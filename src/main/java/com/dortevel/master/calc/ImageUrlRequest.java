/*
 * Sends a base64-encoded image to the API and passes the returned image URL to a listener.
 * requestImageUrl stores the listener and starts the request only when the network is connected;
 * otherwise it shows a toast and the listener is never called. ApiRequests reports back through
 * the AppRequest callbacks, and onRequestCompleted parses the JSON reply.
 */
package com.dortevel.master.calc;

import android.util.Log;
import android.widget.Toast;

import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;

import com.eureka.my.jiet.R;
import com.dortevel.master.callbacks.ImageConvertListener;
import com.dortevel.master.global.AppState;

import org.json.JSONObject;

/**
*  Class which requests to api for getting image URL from base64 string
*/
public class ImageUrlRequest implements AppRequest {
	/**
	 * Assigned in requestImageUrl before the request is sent, so it is in place when
	 * onRequestCompleted reads it.
	 */
	private ImageConvertListener listener;
	private String base64Image;

	/**
	 * Instantiates a new image url request.
	 *
	 * @param b64Image the base64 image
	 */
	public ImageUrlRequest(String b64Image) {
		this.base64Image = b64Image;
	}

	/**
	 * Request image url.
	 *
	 * @param listener the listener
	 */
	public void requestImageUrl(ImageConvertListener listener) {
		this.listener = listener;

		if (AppUtils.isNetworkConnected(AppState.getInstance().mainActivity)) {
			ApiRequests.getInstance().getImageUrlFromBase64(this, Constants.RequestParam.GET_IMAGE_URL, base64Image);
		} else {
			Toast.makeText(AppState.getInstance().mainActivity, R.string.internet_not_available, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> mTask, Constants.RequestParam task) {
		Log.e("###requestStarted", "requestStarted");
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> mTask, Constants.RequestParam task) {
		JSONObject responseJson;
		try {
			responseJson = mTask.getJsonResponse();
			// The reply must hold a "response" object whose "result" is "success" or "error",
			// compared ignoring case; any other value does nothing. A missing object throws, and
			// the exception is caught below.
			JSONObject responseCode = responseJson.getJSONObject("response");
			if (responseCode.optString("result").equalsIgnoreCase("success")) {
				JSONObject imageObj = responseJson.getJSONObject("image");
				String imgUrl = imageObj.optString("imageurl");
				// optString returns an empty string for a missing key, so an absent or empty
				// imageurl means the listener is not called.
				if (imgUrl != null && !imgUrl.isEmpty()) {
					listener.imageConvertComplete(imgUrl);
				}
			} else if (responseCode.optString("result").equalsIgnoreCase("error")) {
				Toast.makeText(AppState.getInstance().mainActivity, responseCode.optString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> mTask, Constants.RequestParam task) {
		Log.e("###requestfailed", "requestfailed");
	}
}
