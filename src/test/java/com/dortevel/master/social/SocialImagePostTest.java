/*
 * Writes an image post through the wall's composer. A photo from the gallery fixture is served at
 * a registered content Uri and picked through the attachment dialog's gallery row, and the result
 * is fed back to the activity before posting. The test then reads the posts node and checks
 * several things: that there is exactly one post, that its URL lies under social_photos and
 * carries the user id and file name, that the file at that path is not empty, and that the wall's
 * image view is tagged with that URL.
 */
package com.dortevel.master.social;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.firebasechat.ChatPhotoTest;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.eureka.my.jiet.R;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SocialImagePostTest {

    @Test
    public void writesAnImagePostWithItsImage() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference app = PrivateChatTest.freshAppNode();
        PrivateChatTest.logIn(app, "21", "Walt Wall", "walt@example.org");
        // The photo's bytes are read once here, and the supplier below serves them.
        byte[] jpeg = Files.readAllBytes(ChatPhotoTest.galleryWithPhoto("lamp.jpg").toPath());
        // The gallery hands back a content Uri, as a real one does (under Robolectric ImageView.setImageURI
        // cannot decode a file Uri: SDK 35 opens it by descriptor, which the legacy graphics shadows lack).
        Uri photo = Uri.parse("content://org.example.gallery/photos/lamp.jpg");
        // The supplier builds a new stream on each call, so every open of the Uri reads the photo
        // from its first byte.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                photo, () -> new ByteArrayInputStream(jpeg));
        MainActivity main = run.launch();
        View content = main.findViewById(R.id.content_frame);
        tap(PrivateChatTest.scrollTo(content, "Open more"));
        tap(PrivateChatTest.scrollTo(content, "Posts from members"));

        tap(main.findViewById(R.id.noPostsLayout));
        PrivateChatTest.type(main.findViewById(R.id.shareTextView), "Our lamp");
        tap(main.findViewById(R.id.attachment_button));
        // The latest dialog is the attachment picker opened by the previous tap, and its gallery
        // row starts the chooser.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.gal_layout));
        // The chooser is taken from the activity's queue of started-for-result intents. It is
        // answered with RESULT_OK and the content Uri, as a gallery would answer.
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        AppRun.settle();
        tap(main.findViewById(R.id.postButton));

        // The post holds the uploaded image's URL, and the wall shows that image.
        Map<?, ?> posts = (Map<?, ?>) PrivateChatTest.read(app.child("SocialNetwork/Posts"));
        assertEquals(1, posts.size());
        String url = (String) ((Map<?, ?>) posts.values().iterator().next()).get("postImageUrl");
        // An example of a URL that matches is one ending in social_photos/21_ followed by digits
        // and then _lamp.jpg. The URL's path is then opened as a local file, so the upload must
        // have written bytes there.
        assertTrue(url, url.matches(".*/social_photos/21_\\d+_lamp\\.jpg") && new File(Uri.parse(url).getPath()).length() > 0);
        // findViewById returns the first postImage in the list, which here is the only post.
        View image = PrivateChatTest.lastList(content).findViewById(R.id.postImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(url, image.getTag());
        run.backend.stop();
    }
}
