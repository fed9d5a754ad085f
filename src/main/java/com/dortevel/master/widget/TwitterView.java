/*
 * Shows a short Twitter timeline inside this layout once it is attached. loadConfig climbs a set
 * number of parents to a view whose tag is a ComponentData. From its JSON it fills the screen name
 * and the four credential fields that loadTimeline then reads. loadTimeline inflates the feed
 * layout, shows a progress frame and asks the timeline API for three tweets. On success, setFeed
 * fills the header from the first tweet and adds up to two tweet rows with handle, text, first
 * media image and age. contentView is shared by these methods and also marks the feed as already
 * loaded.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.global.AppState;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TwitterView extends RelativeLayout {

    /**
     * Null until loadTimeline inflates it; onAttachedToWindow loads only while it is null, so
     * reattaching does not add a second feed.
     */
    private View contentView = null;

    private ComponentData componentHolder = null;

    /**
     * These five fields stay null when the tag or JSON is missing. A missing key makes getString
     * throw, which leaves every key after it unread.
     */
    private String screenName = null;
    private String consumerKey = null;
    private String consumerSecret = null;
    private String accessToken = null;
    private String accessTokenSecret = null;

    private JSONObject componentJson = null;
    // The feed layout, unless XML names another through fw_layout.
    private int layoutResId = R.layout.twitter_feed;
    /**
     * Number of parent levels loadConfig climbs to find the tag; 0 means this view's own tag.
     */
    private int displayMode;

    private FrameLayout progressBar;

    /**
     * Skips readAttributes, so the default feed layout and display mode 0 apply.
     */
    public TwitterView(Context context) {
        super(context);
    }

    public TwitterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TwitterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (contentView == null) {
            loadConfig(displayMode);
        }
    }

    public void loadConfig(int pDisplayMode) {
        // Walk up the given number of parents to the view that carries the component data
        View view = this;
        // Each step casts getParent to View, e.g. 2 reaches the grandparent. The view must already
        // have that many parents, which holds once attached in a deep enough tree.
        for (int i = 0; i < pDisplayMode; i++) {
            view = (View) view.getParent();
        }

        try {
            // A tag of another type throws ClassCastException, which the outer catch logs;
            // loadTimeline still runs below.
            componentHolder = (ComponentData) view.getTag();
            if (componentHolder != null && componentHolder.componentJsonObject != null) {
                componentJson = componentHolder.componentJsonObject;
                if (componentJson != null) {
                    try {
                        screenName = componentJson.getString("screen_name");
                        if (screenName.contains("twitter.com")) {
                            screenName = screenName.substring(screenName.indexOf(".com/") + 5);
                            if (screenName.contains("?")) {
                                screenName = screenName.substring(0, screenName.indexOf("?"));
                            }
                        }
                        consumerKey = componentJson.getString("consumer_key");
                        consumerSecret = componentJson.getString("consumer_secret");
                        accessToken = componentJson.getString("access_token");
                        accessTokenSecret = componentJson.getString("access_token_secret");
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // Runs whether or not the config was read, so the layout and progress frame appear even
        // with null credentials.
        loadTimeline();
    }

    public void loadTimeline() {
        // Inflated without a parent and then added as a child of this view, using the app-wide
        // activity's inflater.
        contentView = AppState.getInstance().mainActivity.getLayoutInflater().inflate(layoutResId, null);
        progressBar = (FrameLayout) contentView.findViewById(R.id.progressBarTwitter);
        progressBar.setVisibility(VISIBLE);
        TextView twitter_icon = (TextView) contentView.findViewById(R.id.twitter_icon);
        TextView arrow = (TextView) contentView.findViewById(R.id.arrow);
        twitter_icon.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        arrow.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        addView(contentView);
        try {
            // Any exception during SDK setup or the request call is caught and logged below,
            // leaving the progress frame visible.
            TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);
            Fabric.with(AppState.getInstance().mainActivity, new TwitterCore(authConfig));
            TwitterAuthToken authToken = new TwitterAuthToken(accessToken, accessTokenSecret);
            // The session is built directly from the access token pair with a fixed user id and
            // name, with no login flow.
            TwitterSession session = new TwitterSession(authToken, 3235979882L, "sample_user");
            TwitterApiClient twitterApiClient = new TwitterApiClient(session);
            // Asks for a count of 3 tweets for screenName; the other filters are left null. The
            // result arrives in the callback, not on return.
            twitterApiClient.getStatusesService().userTimeline(null,screenName,3, null, null, null, null, null, null, new Callback<List<Tweet>>() {
                @Override
                public void success(Result<List<Tweet>> tweets) {
                    // Both callback paths hide the progress frame; only success fills the feed.
                    progressBar.setVisibility(GONE);
                    Log.e("hfdihvi","cvjdhbsvj");
                    setFeed(tweets);
                }

                @Override
                public void failure(TwitterException e) {
                    progressBar.setVisibility(GONE);
                    Log.e("fbjfb","hfvbhjf");
                }
            });
        } catch (Exception ignored) {
            Log.e("TWITTER", "not found");
        }
    }

    /**
     * Reads TextViewPlus entries 5 and 6 by index. A missing layout keeps the feed layout, and
     * display mode defaults to 0 (this view's own tag).
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
        try {
            layoutResId = a.getResourceId(5, layoutResId);
            displayMode = a.getInt(6, 0);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        a.recycle();
    }

    private void setFeed(Result<List<Tweet>> tweets) {
        try{
            // An empty result makes get(0) throw, which the catch logs, leaving the header and
            // rows empty.
            String from = tweets.data.get(0).user.name;
            String icon = tweets.data.get(0).user.profileImageUrl;
            ((TextView)contentView.findViewById(R.id.page_name_twitter)).setText(from);
            ((SimpleDraweeView)contentView.findViewById(R.id.page_icon_twitter)).setImageURI(Uri.parse(icon));
            LinearLayout feed_layout = (LinearLayout) contentView.findViewById(R.id.feed_layout);
            // At most two rows are shown, even though three tweets are requested.
            for (int i = 0; i <tweets.data.size() && i < 2; i++) {
                LayoutInflater layoutInflater = (LayoutInflater) AppState.getInstance().context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View feedView = layoutInflater.inflate(R.layout.feed_layout, null, false);
                TextView tweetFrom = (TextView) feedView.findViewById(R.id.feedFrom);
                TextView tweetCreated = (TextView) feedView.findViewById(R.id.feedCreated);
                TextView tweetBody = (TextView) feedView.findViewById(R.id.feed_message);
                SimpleDraweeView tweetMedia = (SimpleDraweeView) feedView.findViewById(R.id.feedMedia);
                tweetFrom.setText("@"+tweets.data.get(i).user.screenName);
                tweetBody.setText(tweets.data.get(i).text);
                // The media view's visibility changes only when media exists; otherwise the row
                // keeps the layout's own setting. Only the first media item is shown, as a square.
                if(tweets.data.get(i).entities.media!=null&&tweets.data.get(i).entities.media.size()>0){
                    tweetMedia.setVisibility(VISIBLE);
                    tweetMedia.setAspectRatio(1f);
                    tweetMedia.setImageURI(Uri.parse(tweets.data.get(i).entities.media.get(0).mediaUrl));
                }
                String dateString = tweets.data.get(i).createdAt;
                // The pattern matches Twitter's created_at form, e.g. "Wed Aug 27 13:08:45 +0000
                // 2008". English locale lets day and month names parse on any device. A parse
                // failure ends the loop, but rows already added stay.
                SimpleDateFormat sf = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
                Date d = sf.parse(dateString);
                //TWEET CREATED
                long timestamp=elapsedSince(d);
                Calendar mCal = Calendar.getInstance(getResources().getConfiguration().locale);
                mCal.setTimeInMillis(timestamp);
                String timeDiff;
                long timeplace;
                // The first matching branch wins. For example, 90,000 ms is between one minute and
                // one hour, so toMinutes gives "1 minute ago". 5 hours is 18,000,000 ms, which
                // lands in the hour branch.
                if(timestamp<60 * 1000L){
                    timeplace= TimeUnit.MILLISECONDS.toSeconds(timestamp);
                    timeDiff="second";
                }else if(timestamp>60 * 1000L && timestamp<60 * 60 * 1000L){
                    timeplace=TimeUnit.MILLISECONDS.toMinutes(timestamp);
                    timeDiff="minute";
                }else if(timestamp>59 * 60 * 1000L&&timestamp<23 * 60 * 60 * 1000L){
                    timeplace=TimeUnit.MILLISECONDS.toHours(timestamp);
                    timeDiff="hour";
                }else if(timestamp>23 * 60 * 60 * 1000L&&timestamp<30L * 23 * 60 * 60 * 1000){
                    // The day and month buckets count whole days of the elapsed time; a month
                    // counts as thirty days.
                    timeplace=TimeUnit.MILLISECONDS.toDays(timestamp);
                    timeDiff="day";
                }else if(timestamp>30L * 23 * 60 * 60 * 1000&&timestamp<364L * 24 * 60 * 60 * 1000){
                    // Whole days divided by 30 and floored at 1, e.g. 45 days gives 1 month.
                    timeplace=Math.max(1, TimeUnit.MILLISECONDS.toDays(timestamp) / 30);
                    timeDiff="month";
                }else{
                    // Whole days divided by 365, e.g. 400 days gives 1.
                    timeplace=TimeUnit.MILLISECONDS.toDays(timestamp) / 365;
                    timeDiff="year";
                }
                // The unit word is never pluralised, e.g. "2 hour ago".
                tweetCreated.setText(String.valueOf(timeplace)+" "+timeDiff+" "+"ago");
                feed_layout.addView(feedView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the device clock; a creation time in the future gives a negative result.
     */
    public long elapsedSince(Date created) {
        long createdMillis = created.getTime();
        long currentTime = new Date().getTime();
        return (currentTime - createdMillis);
    }

}
