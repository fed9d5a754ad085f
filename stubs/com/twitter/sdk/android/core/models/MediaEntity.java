// Stand-in for Twitter Kit's MediaEntity model (Twitter Kit is not served).
package com.twitter.sdk.android.core.models;

public class MediaEntity {
    public String mediaUrl;
}
