// Stand-in for Twitter Kit's User model (Twitter Kit is not served).
package com.twitter.sdk.android.core.models;

public class User {
    public String name;
    public String screenName;
    public String profileImageUrl;
}
