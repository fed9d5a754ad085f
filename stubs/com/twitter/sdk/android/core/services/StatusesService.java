// Stand-in for Twitter Kit's StatusesService (Twitter Kit is not served): the timeline answers with an error.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

public class StatusesService {
    private final TwitterSession session;

    public StatusesService(TwitterSession session) {
        this.session = session;
    }

    public void userTimeline(Long userId, String screenName, Integer count, Long sinceId, Long maxId,
                             Boolean trimUser, Boolean excludeReplies, Boolean contributeDetails,
                             Boolean includeRetweets, Callback<List<Tweet>> cb) {
        // Twitter Kit would fetch the timeline; this stub calls failure at once.
        cb.failure(new TwitterException("Twitter is not reachable: no timeline for " + screenName));
    }
}
