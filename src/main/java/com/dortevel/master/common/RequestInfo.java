/*
 * Plain holder of one request's data; status starts at zero and method defaults to POST.
 */
package com.dortevel.master.common;

import android.view.View;

import org.json.JSONObject;

public class RequestInfo {

	public byte status = 0;
	public String tag;
	public String method = "POST";
	public String action;
	public JSONObject jsonBody;
	/**
	 * ErrorHandler reads this id to decide which screen's views to reset after a failed request.
	 */
	public int screenId;
	public View view;
}
