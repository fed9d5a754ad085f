/*
 * Sends a gallery photo in a private chat and opens it full screen. galleryWithPhoto, which
 * GroupChatTest also uses, prepares the phone: it grants the storage permission, registers a
 * package-manager entry that answers the gallery pick intent, and writes a small JPEG to the cache
 * directory. The test delivers the pick's result by hand, handing the photo's file URI back to the
 * chat. It then checks that the single message stored in Firebase carries a photo URL with the
 * file's name, and that tapping the shown photo opens ImageZoomFragment2.
 */
package com.dortevel.master.firebasechat;

import static com.dortevel.master.firebasechat.PrivateChatTest.read;
import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortevel.master.AppRun;
import com.dortevel.master.firebasechat.ui.ChatRoomActivity;
import com.dortevel.master.firebasechat.ui.ImageZoomFragment2;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ChatPhotoTest {

    /** The phone grants storage and has a gallery app with one photo in it; returns the photo. */
    public static File galleryWithPhoto(String name) throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A resolve entry for ACTION_PICK on external images, so the pick intent finds an activity
        // that handles it.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "org.example.gallery";
        gallery.activityInfo.name = "org.example.gallery.Pick";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        // Written under the cache dir so the returned file URI points at a real JPEG; the name is
        // what the sent URL must contain.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 40x30 bitmap compressed at quality 90 makes a valid JPEG file to upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    @Test
    public void sendsAGalleryPhotoAndOpensItFullScreen() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference app = PrivateChatTest.doraWithAnn();
        File photo = galleryWithPhoto("beach.jpg");
        Activity chat = PrivateChatTest.openFromMore(run.launch(), "Chat with members", ChatRoomActivity.class);
        View root = chat.getWindow().getDecorView();
        tap(chat.findViewById(R.id.open_contact_fragment));
        tap(AppRun.findText(root, "Ann Lee"));

        tap(chat.findViewById(R.id.image_upload_icon));
        // The upload icon shows a dialog, and its gallery row starts the pick for a result.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.gal_layout));
        // Robolectric records the started intent instead of running it; the test replies with
        // RESULT_OK and the photo's URI as if the photo had been picked.
        Intent chooser = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppRun.settle();

        // Same chat key as in PrivateChatTest; there is one message, and its messagePhoto URL
        // keeps the file name.
        Map<?, ?> sent = (Map<?, ?>) read(app.child("chat/private_chats/ann@example@orgdora@example@org/messages"));
        assertEquals(1, sent.size());
        String url = (String) ((Map<?, ?>) sent.values().iterator().next()).get("messagePhoto");
        assertTrue(url, url.contains("beach.jpg"));

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list);
        // Taps each laid-out row's right-side photo container that is visible, which must open the
        // zoom fragment in R.id.container.
        for (int i = 0; i < list.getChildCount(); i++) {
            View bubble = list.getChildAt(i).findViewById(R.id.chat_photo_container_right);
            if (bubble.getVisibility() == View.VISIBLE) tap(bubble);
        }
        assertTrue(chat.getFragmentManager().findFragmentById(R.id.container) instanceof ImageZoomFragment2);
        run.backend.stop();
    }
}
