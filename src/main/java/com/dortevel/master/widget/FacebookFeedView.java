/*
 * Shows a Facebook page header and its latest posts inside a layout inflated from an XML resource.
 * On the first attach, loadFeedFromParent reads page_id and access_token from an ancestor's
 * ComponentData tag and reduces the page id. inflateAndFetch then adds the layout with its
 * progress indicator and issues the feed request through the screen controller. renderFeed takes
 * the JSON response, hides the indicator, loads the page picture and name and appends one item
 * view per post. pageId, accessToken and feedRootView are shared across these steps, so renderFeed
 * relies on inflateAndFetch having run first.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.fragment.component.Component_42;
import com.dortevel.master.global.AppState;
import com.dortevel.master.network.ApiUrls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inflates feedLayoutId, requests the posts of a page and renders at most the first two. Only
 * the first attach reads the config and adds the inflated layout.
 */
public class FacebookFeedView extends RelativeLayout {

    /**
     * Layout resource comes from attribute slot 5 and ancestor depth from slot 6.
     */
    private int feedLayoutId, depth;
    private RelativeLayout progressBar = null;
    private View feedRootView = null;
    private ComponentData pageConfig = null;
    private String pageId = null, accessToken = null, pageName = null;

    public FacebookFeedView(Context context) {
        super(context);
    }

    public FacebookFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FacebookFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppAttrs.Styleable.TextViewPlus);

        try {
            feedLayoutId = a.getResourceId(5, 0);
            depth = a.getInt(6, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (feedRootView == null) {
            loadFeedFromParent(depth);
        }

    }

    public  void loadFeedFromParent(int depth) {
        View mParent = this;
        for (int i = 0; i < depth; i++) {
            mParent = (View) mParent.getParent();
        }

        try {
            pageConfig = (ComponentData) mParent.getTag();

            if (pageConfig != null && pageConfig.componentJsonObject != null) {
                JSONObject data = pageConfig.componentJsonObject;
                if (data != null) {
                    // reduce a page link to the bare page name or id
                    pageId = data.getString("page_id");
                    // Example: a link ending in ".com/SomePage?ref=x" becomes "SomePage", and one
                    // containing "id=12345&ref=y" becomes "12345"; anything after a slash is cut
                    // below.
                    if (pageId.contains("www.facebook.com") && !pageId.contains("id=")) {
                        pageId = pageId.substring(pageId.indexOf(".com/") + 5);
                        if (pageId.contains("?")) {
                            pageId = pageId.substring(0, pageId.indexOf("?"));
                        }
                    } else if (pageId.contains("id=")) {
                        pageId = pageId.substring(pageId.indexOf("id=") + 3);
                        if (pageId.contains("&")) {
                            pageId = pageId.substring(0, pageId.indexOf("&"));
                        }
                    }
                    if (pageId.contains("/")) {
                        pageId = pageId.substring(0, pageId.indexOf("/"));
                    }
                    // Names containing a digit keep only the part after the last hyphen, so
                    // "Some-Page-123456" becomes "123456".
                    if (pageId.matches(".*\\d+.*")) {
                        if (pageId.contains("-")) {
                            pageId = pageId.substring(pageId.lastIndexOf("-") + 1);
                        }
                    }

                    // getString throws on a missing key, so a config without page_id leaves both
                    // pageId and accessToken null, and the request below is still made with them.
                    accessToken = data.getString("access_token");
                    // An empty value or the text "null" is replaced by a fixed token literal.
                    if (accessToken == null || accessToken.isEmpty() || accessToken.equalsIgnoreCase("null")) {
                        accessToken = "YOUR_FACEBOOK_ACCESS_TOKEN";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when reading the config failed, so the layout is added in that case too.
        inflateAndFetch();

    }

    public void inflateAndFetch() {
        // Inflated without a parent, so the root's XML layout params are dropped and addView
        // applies default ones.
        feedRootView = AppState.getInstance().mainActivity.getLayoutInflater().inflate(feedLayoutId, null);
        progressBar = (RelativeLayout) feedRootView.findViewById(R.id.progressBarTwitter);
        // Stays visible until renderFeed hides it.
        progressBar.setVisibility(View.VISIBLE);
        this.addView(feedRootView);
        TextView fb_icon = (TextView) feedRootView.findViewById(R.id.fb_icon);
        TextView arrow = (TextView) feedRootView.findViewById(R.id.arrow);
        // Both labels draw glyphs from the theme's icon font.
        fb_icon.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        arrow.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());

        requestFeed(pageId, accessToken);
    }

    private void requestFeed(String pageId, String accessToken) {
        // The tag is swapped for a Component_42 only after loadFeedFromParent has read the config,
        // which with depth 0 comes from this same tag.
        this.setTag(new Component_42());

        ArrayList<Pair> params = new ArrayList<Pair>();
        // No extra parameters are sent; ApiUrls builds the URL from the page id and token, and
        // this view is passed along with the request.
        AppState.getInstance().screenController.requestFilteredDataForView(this, params, ApiUrls.getFeedUrl(pageId, accessToken));
    }

    /**
     * The body runs through runOnUiThread, so renderFeed may be called from a background thread.
     * The response must be an object with "name" and a "feed" object whose "data" array lists
     * posts; a missing name or feed skips every post.
     */
    public void renderFeed(final String feedResponse) {
        AppState.getInstance().mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                SimpleDraweeView pageIconView = (SimpleDraweeView) feedRootView.findViewById(R.id.page_icon_facebook);
                TextView pageNameView = (TextView) feedRootView.findViewById(R.id.page_name_facebook);

                // The page picture comes straight from the Graph API picture endpoint with the
                // same page id and token, independent of the feed response.
                Uri photoLinkUri = Uri.parse("https://graph.facebook.com/" + pageId + "/picture" + "?type=large&access_token=" + accessToken);
                pageIconView.setImageURI(photoLinkUri);


                try {
                    JSONObject object = new JSONObject(feedResponse);
                    JSONObject feed = object.getJSONObject("feed");
                    pageNameView.setText(object.getString("name"));

                    LinearLayout feedLayout = (LinearLayout) feedRootView.findViewById(R.id.feed_layout);


                    JSONArray feedArray = feed.getJSONArray("data");
                    // Each post has its own try, so fewer than two posts, or a malformed one,
                    // drops only that item and keeps the ones already added.
                    for (int i = 0; i < 2; i++) {
                        try {
                            JSONObject feedObject = feedArray.getJSONObject(i);


                            LayoutInflater inflater = (LayoutInflater) AppState.getInstance().context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View feedItemView = inflater.inflate(R.layout.feed_layout, null, false);

                            TextView feedFromView = (TextView) feedItemView.findViewById(R.id.feedFrom);
                            TextView feedCreatedView = (TextView) feedItemView.findViewById(R.id.feedCreated);
                            TextView feedMessageView = (TextView) feedItemView.findViewById(R.id.feed_message);

                            SimpleDraweeView feedMediaView = (SimpleDraweeView) feedItemView.findViewById(R.id.feedMedia);
                            String feedMediaPath = null;
                            try {
                                // optString returns an empty string when picture is absent, so the
                                // media view keeps its layout visibility; a present picture is
                                // shown square.
                                feedMediaPath = feedObject.optString("picture");
                                if (feedMediaPath != null && !feedMediaPath.isEmpty()) {
                                    feedMediaView.setVisibility(View.VISIBLE);
                                    feedMediaView.setAspectRatio(1);

                                    Uri feedPhotoLinkUri = Uri.parse(feedMediaPath);
                                    feedMediaView.setImageURI(feedPhotoLinkUri);
                                }
                            } catch (Exception e) {

                            }

                            JSONObject userJsonObject = feedObject.getJSONObject("from");
                            feedFromView.setText("@" + userJsonObject.optString("name"));
                            String feedTime = feedObject.optString("created_time");

                            // created_time is parsed with a numeric zone offset such as +0000; a
                            // parse failure drops this post.
                            Date startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ").parse(feedObject.optString("created_time"));
                            long timeDiff = millisSince(startDate);

                            String unit = "";
                            long value = 0;

                            // The gap picks one unit: seconds under a minute, minutes below 59,
                            // hours below 23, days below 28.75 days, months as days / 30 below 364
                            // days, and years as days / 365. Example: 90 minutes gives toHours 1,
                            // shown as "1 hour ago"; 45 days gives 45 / 30 = 1 month.
                            if (timeDiff < DateUtils.MINUTE_IN_MILLIS) {
                                value = TimeUnit.MILLISECONDS.toSeconds(timeDiff);
                                unit = "second";
                            } else if (timeDiff > DateUtils.MINUTE_IN_MILLIS && timeDiff < DateUtils.MINUTE_IN_MILLIS * 59) {
                                value = TimeUnit.MILLISECONDS.toMinutes(timeDiff);
                                unit = "minute";
                            } else if (timeDiff > DateUtils.MINUTE_IN_MILLIS * 59 && timeDiff < DateUtils.HOUR_IN_MILLIS * 23) {
                                value = Math.max(1, TimeUnit.MILLISECONDS.toHours(timeDiff));
                                unit = "hour";
                            } else if (timeDiff > DateUtils.HOUR_IN_MILLIS * 23 && timeDiff < DateUtils.DAY_IN_MILLIS * 28.75) {
                                value = Math.max(1, TimeUnit.MILLISECONDS.toDays(timeDiff));
                                unit = "day";
                            } else if (timeDiff > DateUtils.DAY_IN_MILLIS * 28.75 && timeDiff < DateUtils.DAY_IN_MILLIS * 364) {
                                value = Math.max(1, TimeUnit.MILLISECONDS.toDays(timeDiff) / 30);
                                unit = "month";
                            } else {
                                value = Math.max(1, TimeUnit.MILLISECONDS.toDays(timeDiff) / 365);
                                unit = "year";
                            }

                            // Any value other than 1, including 0 seconds, takes the plural "s".
                            if (value != 1) {
                                feedCreatedView.setText(String.valueOf(value) + " " + unit + "s ago");
                            } else {
                                feedCreatedView.setText(String.valueOf(value) + " " + unit + " ago");
                            }

                            feedMessageView.setText(feedObject.optString("message"));


                            // Only items that reach this line are appended, so a post is added
                            // whole or not at all.
                            feedLayout.addView(feedItemView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    Pattern mentionPattern = Pattern.compile("(@[a-zA-Z0-9_]+)");
    Pattern hashtagPattern = Pattern.compile("(#[a-zA-Z0-9_-]+)");
    Pattern urlPattern = Pattern.compile("([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])");

    /**
     * Milliseconds from startDate to the current device clock; positive for past dates.
     */
    public long millisSince(Date startDate) {
        Date d = startDate;
        long startTime = d.getTime();
        Date now = new Date();
        long diff = now.getTime() - startTime;
        return diff;
    }
}
