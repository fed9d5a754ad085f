/*
 * Shows one web page in a WebView, with a progress bar above it. onCreateView inflates the layout
 * and turns on JavaScript, then calls getScreenComponent, setBackground and setScreen in that
 * order, so the URL is read from components that were just loaded. setScreen installs a chrome
 * client whose progress callbacks go to setValue, which shows or hides the bar. updateView loads
 * the components again and repeats setScreen, which installs fresh clients and loads the URL
 * again.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ScreenFragment2;

import java.net.URLEncoder;

import org.json.JSONObject;

/*
 * WEBVIEW
 */

public class Screen_4 extends ScreenFragment2 {
    public WebView myWebView;
    View description, profile_image, rootView;
    String url;
    private final String BACKGROUND = "background";

    private ProgressBar progress;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.screen_4, container, false);

        myWebView = (WebView) rootView.findViewById(R.id.webview);
        progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
        myWebView.getSettings().setJavaScriptEnabled(true);

        progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // WebChromeClient reports progress from 0 to 100, so the bar's maximum is set to match;
        // setValue hides the bar only at exactly 100.
        progress.setMax(100);

        getScreenComponent();
        setBackground();

        setScreen();

        return rootView;
    }

    private void setScreen() {
        // With no components nothing is loaded and the WebView stays blank; only the first
        // component is read.
        if (componentList.size() > 0) {
            JSONObject component = componentList.get(0).componentJsonObject;
            try {
                // getJSONObject throws if the component has no "url" object, and the catch below
                // then leaves the page unloaded; optString gives an empty string when "text" is
                // absent.
                url = component.getJSONObject("url").optString("text");
                // documents are shown through the Google Docs viewer
                if (url.contains(".pdf") || url.contains(".ppt") || url.contains(".doc")) {
                    url = "http://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url, "UTF-8");
                }
                myWebView.setWebChromeClient(new MyWebViewClient());

                myWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }
                });
                myWebView.loadUrl(url);
                // The bar value restarts at 0 for the new load; visibility changes only when
                // setValue runs from the chrome client.
                progress.setProgress(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setBackground() {
        // mView is pointed at this screen's inflated root before the inherited setBackground runs,
        // so that call sees this view.
        mView = rootView;
        super.setBackground();
    }

    @Override
    public void updateView() {
        super.updateView();
        getScreenComponent();
        setScreen();
    }

    /**
     * Once progress reaches 100 the bar is hidden; a later load, such as a reload from updateView,
     * shows it again.
     */
    public void setValue(int progressValue) {
        progress.setProgress(progressValue);
        if (progress.getProgress() == 100) {
            progress.setVisibility(View.INVISIBLE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Extends WebChromeClient, not WebViewClient; it only passes each progress value (0 to 100) on
     * to setValue.
     */
    private class MyWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            setValue(progress);

            super.onProgressChanged(view, progress);
        }
    }
}
