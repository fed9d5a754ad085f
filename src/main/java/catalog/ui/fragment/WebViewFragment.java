/*
 * Runs the payment page inside a WebView and hands its outcome to ThanksFragment. onCreateView
 * posts the parameters from the arguments to the server's transaction start address. WebViewClient
 * callbacks then track loading: a progress dialog appears on the first resource load and is
 * dismissed when a page finishes. When a finished page is the response handler page,
 * resultRequested is set and injected JavaScript sends the page markup to the bridge registered as
 * HTMLOUT. The bridge reads a status from that markup, builds the arguments ThanksFragment reads
 * and switches to it on the main thread.
 */
package catalog.ui.fragment;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import catalog.widget.CommonRetailFragment;

import com.eureka.my.jiet.R;
import com.dortevel.master.network.ApiUrls;
import com.dortevel.master.global.AppState;

import java.io.UnsupportedEncodingException;

public class WebViewFragment extends CommonRetailFragment  {

    private WebView webview;
    private String orderId = null;
    /**
     * Form body for the initial POST. If it is missing, getBytes throws, and the try around
     * postUrl turns that into a toast.
     */
    private String vPostParams = null;
    private ProgressDialog progressDialog;
    // Set when the app asks the response page for its text; the bridge answers only that call.
    private volatile boolean resultRequested;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_webview, null);
        screen_title = "CCavenue";
        orderId = null;
        vPostParams = null;
        vPostParams = getArguments().getString("vPostParams");
        orderId = getArguments().getString("orderId");

        setHasOptionsMenu(true);
        webview = (WebView) view.findViewById(R.id.webview);
        //Send data to analytics
        sendStringToAnalytics(getString(R.string.WebViewFragment));
        // The back key steps back through the page history while there is one; otherwise it
        // returns false so that normal back handling runs.
        webview.setOnKeyListener(new View.OnKeyListener()        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)            {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack())                {
                    webview.goBack();
                    return true;
                }
                return false;
            }
        });

        webview.getSettings().setJavaScriptEnabled(true);

        class HtmlResultHandler {

            @JavascriptInterface
            public void processHTML(String html) {
                if (!resultRequested) {
                    return;
                }
                // Clearing the flag first means a repeated call for the same page does nothing, so
                // ThanksFragment opens only once.
                resultRequested = false;
                Log.e("###html  ", "" + html);

                String liveTransactionStatus = "";
                // The first match wins in the order Failure, Success, Aborted, so markup
                // containing both 'Failure' and 'Success' counts as declined. When none is found
                // the status is unknown, which ThanksFragment treats as a failure.
                if (html.indexOf("Failure") != -1) {
                    liveTransactionStatus = "Transaction Declined!";
                } else if (html.indexOf("Success") != -1) {
                    liveTransactionStatus = "Transaction Successful!";
                } else if (html.indexOf("Aborted") != -1) {
                    liveTransactionStatus = "Transaction Cancelled!";
                } else {
                    liveTransactionStatus = "Status Not Known!";
                    }

                final ThanksFragment thanksFragment = new ThanksFragment();

                Bundle bundle = new Bundle();
                bundle.putBoolean("gottransactionstatus", true);
                bundle.putString("orderId", orderId);
                bundle.putString("paymentGateway", "ccavenue");
                bundle.putString("payment_type", "1");
                // The transaction id passed on is the current time in milliseconds, not a value
                // read from the page.
                bundle.putString("transactionId", String.valueOf(System.currentTimeMillis()));
                bundle.putString("transaction_status", "" + liveTransactionStatus);
                thanksFragment.setArguments(bundle);
                // The bridge calls in on a WebView thread; fragments change on the main thread.
                AppState.getInstance().mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppState.getInstance().mainActivity.navigateToFragment(thanksFragment);
                    }
                });
            }
        }

        webview.addJavascriptInterface(new HtmlResultHandler(), "HTMLOUT");

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.setVisibility(View.VISIBLE);
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The response page is the redirect_url that SelectPaymentFragment gives the gateway.
                if (url.startsWith(ApiUrls.getBaseUrl() + "ccavResponseHandler.php")) {
                    resultRequested = true;
                    // Wraps the inner markup of the html element in a head tag and passes it to
                    // processHTML; since the status check only searches for words, the wrapper
                    // does not change the result.
                    webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Created on the first resource load only. Later loads find the field already set,
                // so once dismissed the dialog does not appear again.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(AppState.getInstance().mainActivity);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            // On devices that deliver this newer callback, the error is only logged; the toast
            // comes from the older variant below.
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                Log.e("error", "" + rerr.getDescription());
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(AppState.getInstance().mainActivity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });

        try {
            // Opens the start page with a POST of the UTF-8 bytes of vPostParams.
            webview.postUrl(ApiUrls.getBaseUrl() + "transaction/initTrans", getBytes(vPostParams, "UTF-8"));
        } catch (Exception e) {
            showToast("Exception occured while opening webview." + "=" + e);

        }

        return view;
    }

    public void showToast(String msg) {
        Toast.makeText(AppState.getInstance().mainActivity, "Toast: " + msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items added before this point so that only this screen's own menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_profile, menu);
    }

    /**
     * Encodes text with the named charset and falls back to the platform default when that charset
     * is unsupported. Null data and a null or empty charset name are rejected with
     * IllegalArgumentException.
     */
    public static byte[] getBytes(final String data, final String charset) {
        if (data == null) {
            throw new IllegalArgumentException("data may not be null");
        }
        if (charset == null || charset.length() == 0) {
            throw new IllegalArgumentException("charset may not be null or empty");
        }
        try {
            return data.getBytes(charset);
        } catch (final UnsupportedEncodingException e) {
            return data.getBytes();
        }
    }
}
