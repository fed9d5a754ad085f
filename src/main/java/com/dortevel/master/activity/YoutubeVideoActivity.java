/*
 * Fills the screen with a WebView that loads the embed page of the video named by MEDIA_URL.
 * JavaScript is on, and media can play without a tap. The WebView is paused, resumed and destroyed
 * along with the activity.
 */
package com.dortevel.master.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the YouTube video of MEDIA_URL in YouTube's embedded web player.
 */
public class YoutubeVideoActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, links open inside this WebView rather than being handed to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(embedUrl(getIntent().getStringExtra("MEDIA_URL")));
    }

    /**
     * Turns youtube.com/watch?v=ID and youtu.be/ID links into the embed page of ID; other links
     * are loaded as they are.
     */
    private static String embedUrl(String url) {
        Uri uri = Uri.parse(url);
        String id = null;
        // For example, youtu.be/abc and youtube.com/watch?v=abc both give the ID abc. The
        // isHierarchical check keeps opaque URIs such as mailto: away from getQueryParameter,
        // which throws on them.
        if (uri.getHost() != null && uri.getHost().contains("youtu.be"))
            id = uri.getLastPathSegment();
        else if (uri.isHierarchical())
            id = uri.getQueryParameter("v");
        return id == null ? url : "https://www.youtube.com/embed/" + id + "?autoplay=1";
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
