/*
 * WebView that, on attach, renders HTML from the ComponentData on the ancestor depth levels up:
 * the "text" field of the object at jsonKey, prefixed with a stylesheet link. Using the app's
 * asset folder as base URL makes the relative style.css resolve to an asset file. Below API 21 it
 * installs UrlOverrideClient, which keeps the default link handling.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevel.master.AppAttrs;
import com.dortevel.master.common.ComponentData;

import org.json.JSONObject;

public class FWWebView extends WebView {

	String text;
	int depth;
	String jsonKey;
	String htmlFormat = " %s ";

	public FWWebView(Context context) {
		super(context);
	}

	public FWWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public FWWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		getMyJson();
	}

	class UrlOverrideClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	public void getMyJson() {

		// own client only below API 21
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setWebViewClient(new UrlOverrideClient());
		}

		// no offscreen layer
		setLayerType(WebView.LAYER_TYPE_NONE, null);

		View mParent = this;
		for (int i = 0; i < depth; i++) {
			mParent = (View) mParent.getParent();
		}

		try {

			ComponentData componentData = (ComponentData) mParent.getTag();

			// getJSONObject throws when jsonKey is missing or not an object; the catch prints it
			// and the view stays blank.
			JSONObject data = componentData.componentJsonObject.getJSONObject(jsonKey);

			String styleText = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
			String text = styleText;
			// optString yields an empty string for a missing text field, leaving a page that holds
			// only the stylesheet link.
			text += data.optString("text");

			// Transparent so whatever lies behind the view shows around the HTML.
			setBackgroundColor(Color.TRANSPARENT);

			loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", null);


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
		try {
			this.text = a.getString(0);
			this.depth = a.getInt(6, 0);
			this.jsonKey = a.getString(4);
		} catch (Exception e) {

		}
		a.recycle();
	}
}
