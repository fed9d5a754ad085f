/*
 * Shows a web page whose address comes from the first screen component, with a progress bar
 * tracking the load. onCreateView finds the web view and bar, enables JavaScript, fetches
 * components and calls setScreen, which reads the URL, installs the chrome and view clients and
 * starts loading; the chrome client feeds progress into setValue. updateView fetches components
 * again and repeats setScreen, which loads the page again.
 */
package com.dortevel.master.fragment.tabscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ScreenFragment;

import org.json.JSONObject;

public class Screen_4 extends ScreenFragment {
    public WebView myWebView;
    String url;
    private ProgressBar progress;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.screen_4, container, false);
        myWebView = (WebView) mView.findViewById(R.id.webview);
        progress = (ProgressBar) mView.findViewById(R.id.progressBar);
        myWebView.getSettings().setJavaScriptEnabled(true);
        progress = (ProgressBar) mView.findViewById(R.id.progressBar);
        // A WebChromeClient reports progress from 0 to 100, so with this max setValue can compare
        // the bar's value against 100 directly.
        progress.setMax(100);
        getScreenComponent();
        setBackground();
        setScreen();
        return mView;
    }

    private void setScreen() {
        // With no components nothing is loaded.
        if (componentList.size() > 0) {
            JSONObject componentJsonObject = componentList.get(0).componentJsonObject;
            try {
                // getJSONObject throws if "url" is missing or not an object, and the empty catch
                // below then skips loading; optString gives an empty string when "text" is absent.
                url = componentJsonObject.getJSONObject("url").optString("text");
                myWebView.setWebChromeClient(new MyWebViewClient());
                myWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Each followed link is loaded in this same WebView.
                        view.loadUrl(url);
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView page, String url) {
                        super.onPageFinished(page, url);
                    }
                });
                myWebView.loadUrl(url);
                // Resets the bar for the new load; its visibility changes only in setValue, once
                // progress reports arrive.
                progress.setProgress(0);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void updateView() {
        super.updateView();
        getScreenComponent();
        setScreen();
    }

    /**
     * Hides the bar once loading reaches 100 and shows it again while a later load is in progress.
     */
    public void setValue(int progress) {
        this.progress.setProgress(progress);
        if (this.progress.getProgress() == 100) {
            this.progress.setVisibility(View.INVISIBLE);
        } else {
            this.progress.setVisibility(View.VISIBLE);
        }
    }

    private class MyWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
}
