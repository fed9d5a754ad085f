/*
 * Drives the members' wall against the test backend. Posts are written under SocialNetwork/Posts
 * before the app launches, the wall is opened from More, and the adapter's item count is checked
 * as the top is reached, as a new post arrives, and as an open post is deleted. The helpers follow
 * a fixed order: postsOfWalt logs in and returns the posts node, post writes one record, and
 * openWall walks the menu. Each test stops its own backend at the end.
 */
package com.dortevel.master.social;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.eureka.my.jiet.R;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SocialFeedTest {

    @Test
    public void pagesOlderPostsInWhenTheTopIsReached() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference posts = postsOfWalt();
        // This writes Post 1 to Post 7 with rising timestamps, so Post 7 is the newest.
        for (int i = 1; i <= 7; i++) post(posts, i);
        MainActivity main = run.launch();
        View content = openWall(main);

        // The newest five come first (plus the new-post card); the top of the list pages in the rest.
        RecyclerView list = PrivateChatTest.lastList(content);
        // With seven posts written, the newest five are Post 3 to Post 7.
        assertEquals(6, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        AppRun.settle();
        // Reaching the top pages in the remaining Post 1 and Post 2, so 6 + 2 = 8.
        assertEquals(8, list.getAdapter().getItemCount());
        // Scrolling to the top a second time brings the rows just paged in into view, where
        // findText can reach Post 1.
        list.scrollToPosition(0);
        AppRun.settle();
        assertNotNull(AppRun.findText(list, "Post 1"));
        run.backend.stop();
    }

    /** Logs Walt in; returns the posts node, for posts written before the wall opens. */
    private static DatabaseReference postsOfWalt() throws Exception {
        DatabaseReference app = PrivateChatTest.freshAppNode();
        PrivateChatTest.logIn(app, "21", "Walt Wall", "walt@example.org");
        return app.child("SocialNetwork/Posts");
    }

    /** Opens the wall from More; returns the content frame. */
    private static View openWall(MainActivity main) {
        View content = main.findViewById(R.id.content_frame);
        tap(PrivateChatTest.scrollTo(content, "Open more"));
        tap(PrivateChatTest.scrollTo(content, "Posts from members"));
        return content;
    }

    /** Writes "Post i" as another member's post would arrive; returns its key. */
    private static String post(DatabaseReference posts, int i) {
        // push() makes a new child key, and the same key is also stored inside the record as
        // postId.
        String key = posts.push().getKey();
        Map<String, Object> post = new HashMap<>();
        post.put("postId", key);
        post.put("postMessage", "Post " + i);
        post.put("postImageUrl", "");
        // Each step of i adds one minute, so a higher i is newer. For example, Post 7 lies six
        // minutes after Post 1.
        post.put("postTimestamp", 1765929600000L + i * 60000L);
        post.put("postCommentCount", 0);
        post.put("postLikeCount", 0);
        post.put("postUserId", "21");
        post.put("postUserEmail", "walt@example.org");
        post.put("postUserImage", "");
        post.put("postUserName", "Walt Wall");
        post.put("postImageWidth", 0);
        post.put("postImageHeight", 0);
        posts.child(key).setValue(post);
        return key;
    }

    @Test
    public void aNewPostKeepsTheShownOnesAndATapOpensThePostTapped() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference posts = postsOfWalt();
        String[] keys = new String[8];
        for (int i = 1; i <= 7; i++) keys[i - 1] = post(posts, i);
        MainActivity main = run.launch();
        View content = openWall(main);
        RecyclerView list = PrivateChatTest.lastList(content);
        // The six items are Post 3 to Post 7 plus the new-post card.
        assertEquals(6, list.getAdapter().getItemCount());

        // A member posts while the feed shows: the oldest shown post stays, and the older ones page in before it.
        keys[7] = post(posts, 8);
        AppRun.settle();
        // Post 8 arrives after launch and adds one item (6 to 7) without dropping Post 3.
        assertEquals(7, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        AppRun.settle();
        // Paging at the top adds Post 1 and Post 2, so 7 + 2 = 9.
        assertEquals(9, list.getAdapter().getItemCount());

        tap(AppRun.findText(list, "Post 3"));
        // The post screen is found by its fragment tag. Its post_id must be keys[2], the key of
        // Post 3, so the tap still maps to the row tapped after rows were inserted above it.
        assertEquals(keys[2], main.getFragmentManager().findFragmentByTag("ViewPostFragment").getArguments().getString("post_id"));
        run.backend.stop();
    }

    @Test
    public void aPostDeletedWhileItIsOpenLeavesItsScreenStanding() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference posts = postsOfWalt();
        post(posts, 1);
        String key = post(posts, 2);
        MainActivity main = run.launch();
        View content = openWall(main);
        tap(AppRun.findText(PrivateChatTest.lastList(content), "Post 2"));

        // Writing null removes the post's node while its screen is open.
        posts.child(key).setValue(null);
        AppRun.settle();
        assertEquals("Walt Wall", ((TextView) main.findViewById(R.id.postUserName)).getText().toString());
        run.backend.stop();
    }
}
