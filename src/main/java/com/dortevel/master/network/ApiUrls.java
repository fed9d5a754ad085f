/*
 * Builds every backend endpoint by appending a fixed path to getBaseUrl. That value comes from
 * fwprefs under base_url and falls back to the api_base_url string resource until setBaseUrl
 * stores one. The Graph API feed URL is the only one not built on it.
 */
package com.dortevel.master.network;

import android.content.Context;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

/**
 * Backend URLs, all built on one base URL: the string resource api_base_url, kept in fwprefs
 * under "base_url", which setBaseUrl may change.
 */
public class ApiUrls {

    private static final String BASE_URL_KEY = "base_url";

    public static String getBaseUrl() {
        Context context = AppState.getInstance().context;
        return context.getSharedPreferences("fwprefs", Context.MODE_PRIVATE)
                .getString(BASE_URL_KEY, context.getString(R.string.api_base_url));
    }

    public static void setBaseUrl(String baseUrl) {
        Context context = AppState.getInstance().context;
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the next getBaseUrl already returns the new value.
        context.getSharedPreferences("fwprefs", Context.MODE_PRIVATE).edit().putString(BASE_URL_KEY, baseUrl).apply();
    }

    public static String getRegisterUrl() {
        // Paths are appended directly, so the base must end with a slash for the result to end in
        // /register.php/register rather than being joined onto the base's last segment.
        return getBaseUrl() + "register.php/register";
    }

    public static String getLaunchUrl() {
        return getBaseUrl() + "launch.php/launch";
    }

    public static String getScreenUrl() {
        return getBaseUrl() + "screen.php/screen";
    }

    public static String getSearchUrl() {
        return getBaseUrl() + "search.php/search";
    }

    public static String getPushUrl() {
        return getBaseUrl() + "pushToken.php/push";
    }

    public static String getUserFormDataUrl() {
        return getBaseUrl() + "userFormData.php/form";
    }

    public static String getDirtyFlagUrl() {
        return getBaseUrl() + "dirtyFlag.php/dirty";
    }

    /**
     * The page's name and feed from the Facebook Graph API, read by FacebookFeedView.renderFeed.
     */
    public static String getFeedUrl(String pageId, String accessToken) {
        return "https://graph.facebook.com/" + pageId + "?fields=name,feed{message,picture,created_time,from}&access_token=" + accessToken;
    }
}
