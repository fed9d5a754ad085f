/*
 * Posts on the wall as a logged-in member, then checks the records written to the database and the
 * text shown. One test follows a post through a like and a comment, reading back both counters and
 * the like record. The other test sets the user only in preferences, with no users entry, and
 * checks the name shown on the post row, on the post screen and on the comment. postOnTheWall is
 * the path both share: open More, open the wall, tap the empty-wall panel, type, and post.
 */
package com.dortevel.master.social;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.db.AppPreferences;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.eureka.my.jiet.R;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SocialWallTest {

    /** Opens the wall from More and posts text as the logged-in member; returns the content frame. */
    private static View postOnTheWall(MainActivity main, String text) {
        View content = main.findViewById(R.id.content_frame);
        AppRun.tap(PrivateChatTest.scrollTo(content, "Open more"));
        AppRun.tap(PrivateChatTest.scrollTo(content, "Posts from members"));
        // Both tests begin with no posts, so the empty-wall panel is their way into the composer.
        AppRun.tap(main.findViewById(R.id.noPostsLayout));
        PrivateChatTest.type(main.findViewById(R.id.shareTextView), text);
        AppRun.tap(main.findViewById(R.id.postButton));
        return content;
    }

    @Test
    public void writesAPostThenLikesAndCommentsOnIt() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference social = PrivateChatTest.freshAppNode();
        PrivateChatTest.logIn(social, "21", "Walt Wall", "walt@example.org");
        // From this point social points at SocialNetwork, and the paths below are relative to it.
        social = social.child("SocialNetwork");
        MainActivity main = run.launch();
        View content = postOnTheWall(main, "Bring a lamp to the fair");


        Map<?, ?> posts = (Map<?, ?>) PrivateChatTest.read(social.child("Posts"));
        assertEquals(1, posts.size());
        // The single key of the map is the id of the only post.
        String postId = (String) posts.keySet().iterator().next();
        assertEquals("Bring a lamp to the fair", ((Map<?, ?>) posts.get(postId)).get("postMessage"));
        View post = AppRun.findText(content, "Bring a lamp to the fair");
        assertNotNull(post);

        // With one post on the wall, the first likeTextView found is that post's own.
        AppRun.tap(main.findViewById(R.id.likeTextView));
        assertEquals(1L, PrivateChatTest.read(social.child("Posts/" + postId + "/postLikeCount")));
        assertEquals(1L, PrivateChatTest.read(social.child("UserLike/walt@example@org/" + postId + "/isLike")));

        // Tapping the post's text opens its screen, which holds the comment box.
        AppRun.tap(post);
        PrivateChatTest.type(main.findViewById(R.id.newPostComment), "I will bring two");
        AppRun.tap(main.findViewById(R.id.commentSendButton));

        Map<?, ?> comments = (Map<?, ?>) PrivateChatTest.read(social.child("Post-comments/" + postId));
        assertEquals(1, comments.size());
        assertEquals(1L, PrivateChatTest.read(social.child("Posts/" + postId + "/postCommentCount")));
        // The count of 1 requires the comment to be shown exactly once in the content frame, not
        // twice.
        assertEquals(1, PrivateChatTest.countText(content, "I will bring two"));
        run.backend.stop();
    }

    @Test
    public void anAuthorWithNoUsersEntryShowsTheNameThePostAndCommentCarry() throws Exception {
        AppRun run = new AppRun();
        // The returned node is not needed here, because no users entry is written.
        PrivateChatTest.freshAppNode();
        // A log-in while Firebase chat is off writes no users entry.
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // Only the id and the name are stored; no email is set.
        prefs.setUserId("21");
        prefs.setUserName("Walt Wall");
        MainActivity main = run.launch();
        View content = postOnTheWall(main, "Bring a lamp to the fair");
        // The name shown on the wall comes from what was stored with the post.
        assertEquals("Walt Wall", ((TextView) main.findViewById(R.id.postUser)).getText().toString());

        AppRun.tap(AppRun.findText(content, "Bring a lamp to the fair"));
        PrivateChatTest.type(main.findViewById(R.id.newPostComment), "I will bring two");
        AppRun.tap(main.findViewById(R.id.commentSendButton));
        assertEquals("Walt Wall", ((TextView) main.findViewById(R.id.postUserName)).getText().toString());
        assertEquals("Walt Wall", ((TextView) main.findViewById(R.id.commentUserName)).getText().toString());
        run.backend.stop();
    }
}
