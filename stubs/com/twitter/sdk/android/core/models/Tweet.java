// Stand-in for Twitter Kit's Tweet model (Twitter Kit is not served).
package com.twitter.sdk.android.core.models;

public class Tweet {
    public String createdAt;
    public String text;
    public User user;
    public TweetEntities entities;
}
