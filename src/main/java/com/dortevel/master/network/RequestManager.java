/*
 * Builds the app's HTTP requests as ordered lists of name/value pairs and runs each on its own
 * HttpRequestThread, with one slot per request type in requestThreads. Register, launch,
 * push-token and form requests start at once unless their slot's thread is still running. The
 * dirty-flag request starts whenever the app is not ready. Screen, component and search requests
 * pass through per-type queues: a copy of a running or queued request is refused, a request with
 * now set goes to the queue head, and processQueue starts the head once its slot is free.
 * onRequestThreadDone feeds the next queued request of that type.
 */
package com.dortevel.master.network;

import android.database.Cursor;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import catalog.ui.fragment.FilterScreen;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.common.RequestInfo;
import com.dortevel.master.db.Contract;
import com.dortevel.master.fragment.screen.Screen_17;
import com.dortevel.master.global.AppState;
import com.dortevel.master.net.HttpRequestThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestManager implements FWConstants {
	final String TAG = RequestManager.class.getSimpleName();
	/**
	 * Slot i holds the last thread started for request type i: 0 register, 1 launch, 2 screen, 3
	 * component, 4 search, 5 push token, 6 form, 8 dirty flags.
	 */
	public HttpRequestThread[] requestThreads;
	/**
	 * Pending screen requests, served from index 0; urgent requests are inserted at index 0, so
	 * the newest one runs next.
	 */
	ArrayList<PendingRequest> screenQueue = new ArrayList<RequestManager.PendingRequest>(5);
	ArrayList<PendingRequest> searchQueue = new ArrayList<RequestManager.PendingRequest>(2);
	ArrayList<PendingRequest> componentQueue = new ArrayList<RequestManager.PendingRequest>(2);
	/**
	 * A request not yet sent; its type byte selects both the queue and the requestThreads slot
	 * that processQueue uses for it.
	 */
	class PendingRequest {
		List<Pair<String, String>> params;
		RequestInfo options;
		String url;
		byte type;

		public PendingRequest(List<Pair<String, String>> params, String url, RequestInfo options,
				byte type) {
			this.params = params;
			this.options = options;
			this.url = url;
			this.type = type;
		}
	}

	public RequestManager() {
		// Nine slots, so every type index used here, up to 8, is in range.
		requestThreads = new HttpRequestThread[9];
	}

	/**
	 * Builds its own five pairs instead of calling addCommonParams, so platform goes as "1" here
	 * rather than "android"; nothing is sent while slot 0's thread is alive and unfinished.
	 */
	public void registerDevice() {
		if (!isRequestRunning(0)) {
			
			List<Pair<String, String>> params = new ArrayList<Pair<String, String>>(4);
			params.add(new Pair("app_id",
					AppState.getInstance().appPreferences.getPrimaryAppId()));
			params.add(new Pair<String, String>("device_id", AppState.getInstance().deviceId));
			params.add(new Pair<String, String>("Framework_Version", "3.0"));
			params.add(new Pair<String, String>("platform", "1"));
			params.add(new Pair<String, String>("app_call", AppState.getInstance().context
					.getString(R.string.app_call_type)));
			RequestInfo options = new RequestInfo();
			options.tag = "register_data_tag";
			options.action = "";
			
			HttpRequestThread registerReq = new HttpRequestThread(params,ApiUrls.getRegisterUrl(),options,(byte) 0);
			requestThreads[0] = registerReq;
			registerReq.start();
		}
	}

	/**
	 * Runs only while AppState reports not ready. It doesn't check slot 8 first, so each call
	 * starts a new thread and replaces the one held there.
	 */
	public void sendDirtyFlags() {
		
		if (!AppState.getInstance().ready) {
			final JSONArray jsonArray = new JSONArray();
			Cursor cursor = null;
			try {
				cursor = AppState
						.getInstance().mainActivity.getContentResolver().query(
								Contract.Screen.contentUri,
								new String[] { "screen_id",
										"time_stamp" }, null,
								null, null);

				// Each Contract.Screen row becomes one entry, such as
				// {"screen_id":3,"server_time":<time_stamp>}. With no rows, or a failed query,
				// screen_data is sent as "[]".
				if (cursor != null && cursor.moveToFirst()) {
					do {

						final JSONObject screenEntry = new JSONObject();
						final int id = cursor.getInt(0);
						String time = cursor.getString(1);
						screenEntry.put("screen_id", id);
						screenEntry.put("server_time", time);
						jsonArray.put(screenEntry);

					} while (cursor.moveToNext());
					Log.e("DIRTY", "jsonArray = " + jsonArray);

				}
			} catch (Exception e) {
				// A failed query or JSON put is only printed, and whatever entries were added
				// before it are still sent.
				e.printStackTrace();
			} finally {
				// Closed in finally so the cursor is released even when reading a row throws.
				if (cursor != null)
					cursor.close();
			}
			// The nine common pairs come first, then app_id and screen_data, which fills the
			// eleven-slot capacity.
			final List<Pair<String, String>> dirtyParams = addCommonParams(new ArrayList<Pair<String, String>>(11));
			dirtyParams.add(new Pair<String, String>("app_id",
					AppState.getInstance().appPreferences.getPrimaryAppId() + ""));
			dirtyParams.add(new Pair<String, String>("screen_data", jsonArray
					.toString()));

			final RequestInfo options = new RequestInfo();
			options.tag = "dirty_request";
			options.action = "";
			
					HttpRequestThread dirtyReq = new HttpRequestThread(
							dirtyParams,
							ApiUrls.getDirtyFlagUrl(),
							options, (byte) 8);
					requestThreads[8] = dirtyReq;
					dirtyReq.start();
				
			

		}

	}

	/**
	 * Sends the launch request with the common pairs plus app_id, and is skipped while slot 1's
	 * thread is still running.
	 */
	public void sendLaunchData() {
		if (!isRequestRunning(1)) {
			
			final List<Pair<String, String>> params = addCommonParams(new ArrayList<Pair<String, String>>(7));
			params.add(new Pair<String, String>("app_id",
					AppState.getInstance().appPreferences.getPrimaryAppId() + ""));
			final RequestInfo options = new RequestInfo();
			options.tag = "launch_data_tag";
			options.action = "";
			HttpRequestThread launchReq = new HttpRequestThread(
					params, ApiUrls.getLaunchUrl(), options, (byte) 1);
			requestThreads[1] = launchReq;
			launchReq.start();
		}
	}
	/**
	 * Sends the push token with the common pairs and app_id; nothing is sent while slot 5's thread
	 * is alive and unfinished.
	 */
	public void sendPushToken(String pushToken) {
		if (!isRequestRunning(5)) {
			
			final List<Pair<String, String>> params = addCommonParams(new ArrayList<Pair<String, String>>(8));
			params.add(new Pair<String, String>("app_id",
					AppState.getInstance().appPreferences.getPrimaryAppId() + ""));
			params.add(new Pair<String, String>("pushToken",
					pushToken));
			
			Log.e("##PUSHTOKEN", pushToken+"");
			final RequestInfo options = new RequestInfo();
			options.tag = "pushToken";
			options.action = "";
			HttpRequestThread pushTokenReq = new HttpRequestThread(
					params, ApiUrls.getPushUrl(), options, (byte) 5);
			requestThreads[5] = pushTokenReq;
			pushTokenReq.start();
		}
	}
	/**
	 * Returns false if an identical search is running or already queued. Otherwise it returns
	 * true, but with now false the request is neither queued nor sent.
	 */
	public boolean searchItems(String searchItem, int offset, boolean now, String filterQuery, String sortorder, String rtCount, String ctCount) {
		
		final List<Pair<String, String>> params = addCommonParams(new ArrayList<Pair<String, String>>(11));
		params.add(new Pair<String, String>("searchItem", searchItem));
		params.add(new Pair<String, String>("authToken",
				AppState.getInstance().appPreferences.getAuthToken()));
		params.add(new Pair<String, String>("primary_app_id",
				AppState.getInstance().appPreferences.getPrimaryAppId() + ""));
		params.add(new Pair<String, String>("primary_app_type",
				AppState.getInstance().appPreferences.getPrimaryAppType() + ""));
		params.add(new Pair<String, String>("secondary_app_id",
				AppState.getInstance().appPreferences.getSecondaryAppId() + ""));
		params.add(new Pair<String, String>("secondary_app_type",
				AppState.getInstance().appPreferences.getSecondaryAppType() + ""));
		params.add(new Pair<String, String>("device_id",
				AppState.getInstance().deviceId + ""));
		// Offset must stay at index 16: the nine common pairs fill 0 to 8, and searchItem through
		// device_id fill 9 to 15. processQueue parses that index, so adding a pair before this one
		// would shift it.
		params.add(new Pair<String, String>("offset", offset + ""));
		params.add(new Pair<String, String>("rtcount", rtCount + ""));
		params.add(new Pair<String, String>("ctcount", ctCount + ""));
		params.add(new Pair<String, String>("filterquery", filterQuery + ""));
		params.add(new Pair<String, String>("sortorder", sortorder));
		final RequestInfo options = new RequestInfo();
		options.tag = "search_data";
		// Unlike the other requests, the action carries the search text itself.
		options.action = searchItem;
		
		PendingRequest pendingReq = new PendingRequest(params, ApiUrls.getSearchUrl(), options,
				(byte) 4);
		// Compared against the search slot's thread by URL and pair list, so the same search with
		// another offset still goes through.
		if (isSameThreadRequest(requestThreads[4], pendingReq))
			return false;
		if (isQueued(pendingReq.type, pendingReq))
			return false;
		if (now) {
			searchQueue.add(0, pendingReq);
			processQueue(pendingReq.type);
		}
		return true;
	}
	
	/**
	 * Posts form_data for the screen with send_email set to "1"; the submission is dropped, not
	 * queued, while slot 6's thread is still running.
	 */
	public void submitDynamicForm(int screenId, String json) {
		if (!isRequestRunning(6)) {
			
			final List<Pair<String, String>> params = addCommonParams(new ArrayList<Pair<String, String>>(9));
			final RequestInfo options = new RequestInfo();
			params.add(new Pair<String, String>("screen_id", screenId + ""));
			params.add(new Pair<String, String>("app_id",
					AppState.getInstance().appPreferences.getPrimaryAppId() + ""));
			params.add(new Pair<String, String>("form_data", json));
			params.add(new Pair<String, String>("send_email",
					"1"));
			options.tag = "dynamic_form";
			options.action = "";
			HttpRequestThread req = new HttpRequestThread(
					params, ApiUrls.getUserFormDataUrl(), options, (byte) 6);
			requestThreads[6] = req;
			req.start();
		}
	}
	
	/**
	 * Same rules as searchItems: false for a duplicate of the running or a queued request, and
	 * true without sending anything when now is false.
	 */
	public boolean requestScreenData(int screenId, int offset, boolean now, boolean tab) {
		
		final List<Pair<String, String>> params = addCommonParams(new ArrayList<Pair<String, String>>());
		params.add(new Pair<String, String>("app_id",
				AppState.getInstance().appPreferences.getPrimaryAppId() + ""));
		params.add(new Pair<String, String>("screen_id", screenId + ""));
		// Offset is the last pair, at index 11: nine common pairs, then app_id and screen_id.
		params.add(new Pair<String, String>("offset", offset + ""));

		final RequestInfo options = new RequestInfo();
		// Tab requests carry the screen id as their action and a different tag; plain screen
		// requests leave the action empty.
		if (tab) {
			options.tag = "tab_screen";
			options.action = screenId + "";
		} else {
			options.tag = "screen_data";
			options.action = "";
		}
		// processQueue compares this id with the current screen before it changes any view
		// visibility.
		options.screenId = screenId;
		PendingRequest pendingReq = new PendingRequest(params, ApiUrls.getScreenUrl(), options,
				(byte) 2);
		if (isSameThreadRequest(requestThreads[2], pendingReq))
			return false;
		if (isQueued(pendingReq.type, pendingReq))
			return false;
		if (now) {
			screenQueue.add(0, pendingReq);
			processQueue(pendingReq.type);
		}
		return true;
	}

	/**
	 * Appends screen_id, the common pairs and app_id to the caller's own list, so that list
	 * changes after the call.
	 */
	public boolean requestComponentData(int screenId, View view, List<Pair<String, String>> params, String url, boolean now) {
		
		params.add(new Pair<String, String>("screen_id", screenId + ""));
		final List<Pair<String, String>> finalParams = addCommonParams(params);
		finalParams.add(new Pair<String, String>("app_id",
				AppState.getInstance().appPreferences.getPrimaryAppId() + ""));
		final RequestInfo options = new RequestInfo();
		options.tag = "component_data";
		options.action = screenId + "";
		options.screenId = screenId;
		options.view = view;
		// url here is relative and is joined to the base URL.
		PendingRequest pendingReq = new PendingRequest(finalParams, ApiUrls.getBaseUrl()+url, options,
				(byte) 3);
		if (isSameThreadRequest(requestThreads[3], pendingReq))
			return false;
		if (isQueued(pendingReq.type, pendingReq))
			return false;
		if (now) {
			componentQueue.add(0, pendingReq);
			processQueue(pendingReq.type);
		}
		return true;
	}
	/**
	 * Sends a GET to an absolute url with the caller's pairs unchanged. It shares slot 3 and
	 * componentQueue with requestComponentData, so each waits behind the other.
	 */
	public boolean requestComponent(View view, List<Pair<String, String>> params, String url, boolean now) {
		
		
		final RequestInfo options = new RequestInfo();
		options.tag = "component_data";
		options.view = view;
		options.status = 1;
		options.method = "GET";
		PendingRequest pendingReq = new PendingRequest(params, url, options,
				(byte) 3);
		if (isSameThreadRequest(requestThreads[3], pendingReq))
			return false;
		if (isQueued(pendingReq.type, pendingReq))
			return false;
		if (now) {
			componentQueue.add(0, pendingReq);
			processQueue(pendingReq.type);
		}
		return true;
	}
	/**
	 * Looks only in the queue for this type; types without a queue always give false.
	 */
	private boolean isQueued(byte type, PendingRequest pendingReq) {
		switch (type) {

		case 2:
			for (int i = 0; i < screenQueue.size(); i++) {
				if (isSameRequest(screenQueue.get(i), pendingReq))
					return true;
			}
			break;

		case 3:
			for (int i = 0; i < componentQueue.size(); i++) {
				if (isSameRequest(componentQueue.get(i), pendingReq))
					return true;
			}
			break;

		case 4:
			for (int i = 0; i < searchQueue.size(); i++) {
				if (isSameRequest(searchQueue.get(i), pendingReq))
					return true;
			}
			break;

		}
		return false;
	}

	/**
	 * True only when the slot's thread exists, has not reported FINISHED and is still alive; a
	 * finished thread is interrupted and counts as free.
	 */
	protected boolean isRequestRunning(int type) {
		HttpRequestThread t = requestThreads[type];
		if (t == null)
			return false;
		if (t.status == THREAD_EXECUTION_STATUS.FINISHED
				.ordinal()) {
			try {
				t.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		if (t.isAlive()) {
			return true;
		} else if (t.isInterrupted()) {
			return false;
		}
		return false;
	}

	/**
	 * Requests match when their URLs are equal and their pair lists are equal in order.
	 */
	private boolean isSameRequest(PendingRequest p1, PendingRequest p2) {
		if (p1.url.equals(p2.url)) {
			return paramsEqual(p1.params, p2.params);
		} else {
			return false;
		}
	}

	/**
	 * True only when the slot's thread has not reported FINISHED and carries the same URL and
	 * pairs. Unlike isRequestRunning, it doesn't check whether the thread is alive.
	 */
	private boolean isSameThreadRequest(HttpRequestThread t, PendingRequest pending) {
		if (t != null) {
			if (t.status != THREAD_EXECUTION_STATUS.FINISHED
					.ordinal()) {
				if (t.getUrl().equals(pending.url)) {
					return paramsEqual(t.getParams(), pending.params);
				} else {
					return false;
				}
			} else {              
				try {
					t.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Compares pairs by position, so the same pairs in a different order don't match. Keys and
	 * values of params1 must not be null, since equals is called on them.
	 */
	private boolean paramsEqual(List<Pair<String, String>> params1,
			List<Pair<String, String>> params2) {
		if (params1.size() == params2.size()) {

			Pair<String, String> e1, e2;
			for (int j = 0; j < params1.size(); j++) {
				e1 = params1.get(j);
				e2 = params2.get(j);
				if (!e1.first.equals(e2.first)
						|| !e1.second.equals(e2.second)) {
					// param values NOT equal
					return false;
				}
			}
			// all param values equal
			return true;
		} else {
			// param number NOT same
			return false;
		}

	}

	/**
	 * For types without a queue (0, 1, 5, 6, 8), getQueue returns null and processQueue does
	 * nothing.
	 */
	public void onRequestThreadDone(HttpRequestThread t, byte type) {

		processQueue(type);
	}

	// Request threads call this when they finish: the lock keeps one from starting the head again
	// before the caller that started it has removed it from the queue.
	private synchronized void processQueue(byte type) {

		// getQueue is null for types other than 2, 3 and 4, so this guard makes processQueue a
		// no-op for those types.
		if (getQueue(type) != null && getQueue(type).size() > 0) {
			// The head is only read here. It stays queued if its slot is busy and waits for the
			// next onRequestThreadDone.
			PendingRequest head = getQueue(type).get(0);
			if (!isRequestRunning(type)) {
				switch (type) {

				case 2:
					requestThreads[2] = new HttpRequestThread(
							head.params, head.url, head.options, head.type);
					requestThreads[2].start();
					try { 
						// Views change only when the request targets the screen now shown. Offset
						// 0 shows bottomBar and hides containerLayout; a later page, such as
						// offset 20, does the reverse.
						if (head.options.screenId != -1
								&& AppState.getInstance().screenController.currentScreen!=null && 
								head.options.screenId == AppState.getInstance().screenController.currentScreen.screenId) {
							// the last parameter of a screen request is its offset
							if (Integer
									.parseInt(head.params
											.get(head.params.size() - 1).second) == 0) {
								AppState.getInstance().bottomBar
										.setVisibility(View.VISIBLE);
								AppState.getInstance().containerLayout
										.setVisibility(View.GONE);
							} else {
								AppState.getInstance().containerLayout
										.setVisibility(View.VISIBLE);
								AppState.getInstance().bottomBar
										.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The head is removed only after its thread has started.
					getQueue(type).remove(0);
					break;
					
				case 3:
					requestThreads[3] = new HttpRequestThread(
							head.params, head.url, head.options, head.type);
					requestThreads[3].start();
					try { 
						// A component load for the shown screen always shows bottomBar and hides
						// containerLayout, with no offset check.
						if (head.options.screenId != -1 && AppState.getInstance().screenController.currentScreen!=null && head.options.screenId == AppState.getInstance().screenController.currentScreen.screenId) {
							AppState.getInstance().bottomBar
									.setVisibility(View.VISIBLE);
							AppState.getInstance().containerLayout
									.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					getQueue(type).remove(0);
					break;
					

				case 4:
					requestThreads[4] = new HttpRequestThread(
							head.params, head.url, head.options, head.type);
					requestThreads[4].start();
					try { 
						// View changes apply only while a Screen_17 or a FilterScreen is shown,
						// using the same offset rule as screen requests.
						if (AppState.getInstance().screenController.currentScreen!=null && (AppState.getInstance().screenController.currentScreen instanceof Screen_17 || AppState.getInstance().screenController.currentScreen instanceof FilterScreen)) {
							// index 16 holds the offset of a search request
							if (Integer
									.parseInt(head.params
											.get(16).second) == 0) {
								AppState.getInstance().bottomBar
										.setVisibility(View.VISIBLE);
								AppState.getInstance().containerLayout
										.setVisibility(View.GONE);
							} else {
								AppState.getInstance().containerLayout
										.setVisibility(View.VISIBLE);
								AppState.getInstance().bottomBar
										.setVisibility(View.GONE);
							}
						} else {
							// Drops every pending search, including the head whose thread has just
							// started. The remove below then throws on the empty list, and that
							// exception is caught.
							searchQueue.clear();
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						getQueue(type).remove(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				}
			}
		}
	}
	/**
	 * Maps type 2, 3 or 4 to its queue and returns null for any other type.
	 */
	private ArrayList<PendingRequest> getQueue(byte type) {
		switch (type) {

		case 2:
			return screenQueue;

		case 3:
			return componentQueue;
			

		case 4:
			return searchQueue;
			

		}
		return null;
	}


	/**
	 * Appends nine pairs, always in this order, and returns the same list. processQueue's offset
	 * indexes and paramsEqual's positional check both rely on that order.
	 */
	private List<Pair<String, String>> addCommonParams(List<Pair<String, String>> params) {
		
		params.add(new Pair<String, String>("device_id", AppState.getInstance().deviceId));
		Log.e("##deviceid == ", AppState.getInstance().deviceId);
		params.add(new Pair<String, String>("authToken", AppState.getInstance().appPreferences.getAuthToken()));
		params.add(new Pair<String, String>("api_version", "3.0"));
		Log.e("##api_version == ", "3.0"+"");
		params.add(new Pair<String, String>("app_call", AppState.getInstance().context
				.getString(R.string.app_call_type)));
		params.add(new Pair<String, String>("device_os", AppUtils.getDeviceName()));
		params.add(new Pair<String, String>("device_version", Build.VERSION.SDK_INT + ""));
		params.add(new Pair<String, String>("first_launch", "1"));
		params.add(new Pair<String, String>("platform", "android"));
		params.add(new Pair<String, String>("app_version",
				"1.0.1"));
		return params;
	}

	

}
