/*
 * Runs one HTTP request on its own thread. run calls request, which form-encodes params through
 * encodeParams, sends them as a POST body or GET query, and parses the reply as a JSON object into
 * requestInfo. Network, status and JSON failures become error codes for ErrorHandler; a good reply
 * goes to ServerResponseHandler, by updateComponentView when requestInfo.status is 1 and by
 * handleResponse otherwise. Afterwards status is set to FINISHED and the RequestManager is told
 * that the thread of this type is done.
 */
package com.dortevel.master.net;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.dortevel.master.callbacks.ServerResponseHandler;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.common.RequestInfo;
import com.dortevel.master.error.ErrorHandler;
import com.dortevel.master.global.AppState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request of RequestManager: sends the params form-encoded to the URL (in the body for POST,
 * in the query for GET), parses the JSON reply into the RequestInfo and hands it to
 * ServerResponseHandler, or to ErrorHandler when it fails. Then RequestManager starts the next
 * queued request of the same type.
 */
public class HttpRequestThread extends Thread implements FWConstants {

    private static final String TAG = HttpRequestThread.class.getSimpleName();
    // Error codes passed to ErrorHandler.handleError
    public static final byte ERROR_NETWORK = 0;
    /**
     * Set when the reply status is anything but 200, including other 2xx codes.
     */
    public static final byte ERROR_HTTP_STATUS = 1;
    /**
     * Set when the body does not parse as a JSON object.
     */
    public static final byte ERROR_PARSE = 2;

    /**
     * A THREAD_EXECUTION_STATUS ordinal: FINISHED once run has handed on the reply.
     */
    public int status = THREAD_EXECUTION_STATUS.RUNNING.ordinal();
    private List<Pair<String, String>> params;
    private String url;
    private RequestInfo requestInfo;
    private byte type;

    public HttpRequestThread(List<Pair<String, String>> params, String url, RequestInfo requestInfo, byte type) {
        this.params = params;
        this.url = url;
        this.requestInfo = requestInfo;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public List<Pair<String, String>> getParams() {
        return params;
    }

    @Override
    public void run() {
        Context context = AppState.getInstance().context;
        // -1 marks no error; each catch below replaces it with one of the ERROR_ codes.
        byte errorCode = -1;
        try {
            requestInfo.jsonBody = new JSONObject(request());
        } catch (HttpStatusException e) {
            Log.e(TAG, url + " answered " + e.getMessage());
            errorCode = ERROR_HTTP_STATUS;
        } catch (IOException e) {
            Log.e(TAG, url + " failed: " + e);
            errorCode = ERROR_NETWORK;
        } catch (JSONException e) {
            Log.e(TAG, url + " returned no JSON: " + e);
            errorCode = ERROR_PARSE;
        }
        // Exceptions while handing on the reply are only logged, so status is still set and the
        // RequestManager still hears that this thread is done.
        try {
            if (errorCode != -1) {
                ErrorHandler.getInstance().handleError(errorCode, requestInfo, type);
            } else if (requestInfo.status == 1) {
                new ServerResponseHandler(context).updateComponentView(context, requestInfo);
            } else {
                new ServerResponseHandler(context).handleResponse(context, requestInfo);
            }
            if (type == 8) {
                // the dirty flags are stored: the current screen refetches itself if it is dirty
                Message msg = Message.obtain();
                msg.what = ScreenController_Messages.SCREEN_DIRTY_FINISHED.ordinal();
                msg.obj = requestInfo;
                AppState.getInstance().screenController.handleMessage(msg);
            }
        } catch (Exception e) {
            Log.e(TAG, "handling the reply of " + url + " failed: " + e);
        }
        status = THREAD_EXECUTION_STATUS.FINISHED.ordinal();
        AppState.getInstance().requestManager.onRequestThreadDone(this, type);
    }

    private String request() throws IOException {
        String query = encodeParams();
        boolean get = "GET".equalsIgnoreCase(requestInfo.method);
        String target = url;
        // For GET the query is appended after ?, or after & when the URL already has a query. For
        // example, screen.php/screen?x=1 with b=2 becomes screen.php/screen?x=1&b=2. An empty
        // query leaves the URL as it is.
        if (get && query.length() > 0) {
            target = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            // Connecting and each read may take up to 30 s before a timeout IOException.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(get ? "GET" : "POST");
            if (!get) {
                // setDoOutput must be set before getOutputStream; the body is the same encoded
                // query, sent as UTF-8.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads 4096 bytes at a time until end of stream, then decodes all bytes together as
            // UTF-8, so multibyte characters split across chunks stay intact.
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Joins params as key=value pairs with &, each side URL-encoded in UTF-8; for example, (a, x
     * y) and (b, 1) give a=x+y&b=1. A null or empty list gives an empty string, and a null value
     * is sent as the text null.
     */
    private String encodeParams() throws IOException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Pair<String, String> param : params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.first, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.second), "UTF-8"));
            }
        }
        return query.toString();
    }

    private static class HttpStatusException extends IOException {
        HttpStatusException(int code) {
            super("HTTP " + code);
        }
    }
}
