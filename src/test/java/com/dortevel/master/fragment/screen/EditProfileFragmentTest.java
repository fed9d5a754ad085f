/*
 * Covers editing a logged-in user's profile against the test backend. openEditProfile logs the
 * demo user in, reaches the profile through the drawer header, checks the backend's values are
 * shown and returns the edit form's view. One test picks a picture through a faked gallery, saves
 * new details and checks both the backend and the chat user node in Firebase; one checks a short
 * phone number is refused with nothing saved; one changes the address on the backend directly over
 * HTTP and checks the profile shows it. Each test sets run before the @After method passes it to
 * AppRun.closeApp.
 */
package com.dortevel.master.fragment.screen;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.dortevel.master.global.AppState;
import com.eureka.my.jiet.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class EditProfileFragmentTest {

    private AppRun run;

    @After
    public void closeApp() {
        AppRun.closeApp(run);
    }

    /** Logs the demo user in, opens the profile from the drawer header and its edit form; returns the form. */
    private static View openEditProfile(MainActivity activity) {
        AppRun.openDrawerItem(activity, "Login");
        AppRun.logIn(activity, "demo@example.org", "demo123");

        // The drawer header's name opens the profile, filled from the backend.
        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        // The name view lives in the drawer's recycler list, which is why the drawer is opened and
        // settled first; closing it without animation afterwards leaves the profile in view.
        tap(activity.recyclerView.findViewById(R.id.user_name));
        activity.drawerLayout.closeDrawer(Gravity.START, false);
        // Fragments are looked up by the tags they were added under; getView is that fragment's
        // laid-out content.
        View profile = activity.getFragmentManager().findFragmentByTag("ViewProfileFragment").getView();
        assertNotNull(AppRun.findText(profile, "demo@example.org"));
        // "5550123" is the demo user's phone as the backend starts out; the short-phone test
        // checks it is still this after a refused save.
        assertNotNull(AppRun.findText(profile, "5550123"));

        tap(profile.findViewById(R.id.btn_edit));
        return activity.getFragmentManager().findFragmentByTag("EditProfileFragment").getView();
    }

    @Test
    public void profileEditedWithAGalleryPictureReachesTheBackendAndTheChatUser() throws Exception {
        run = new AppRun();
        // Called before launch so its effect is in place when the app starts.
        PrivateChatTest.freshAppNode();
        MainActivity activity = run.launch();
        // This publisher has members' chat on, so the profile also names the chat user.
        activity.getSharedPreferences("fwprefs", Context.MODE_PRIVATE).edit().putBoolean("firebase_chat", true).apply();
        View form = openEditProfile(activity);
        // The phone has a gallery that hands back one picture.
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "org.example.gallery";
        gallery.activityInfo.name = "org.example.gallery.Pick";
        // Registers the fake gallery as an activity that can handle the pick intent, so the
        // package manager has something to offer for it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri picture = Uri.parse("content://org.example.gallery/pictures/7");
        // This cursor answers every lookup on the picture URI: moveToFirst succeeds, every column
        // is index 0 and every string is null, so any path the app reads from it is null; close
        // does nothing.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(picture, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return null; }
            public void close() { }
        });
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 bitmap compressed to PNG gives real image bytes, served as the content of the
        // picture URI when the app opens it.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));

        tap(form.findViewById(R.id.profile_image));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.gal_layout));
        // The gallery option starts a chooser for result rather than the pick intent itself; the
        // result is fed back against that chooser intent, with the picture URI as its data.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
        AppRun.settle();
        String uploaded = AppState.getInstance().appPreferences.getUserPhoto();
        // The stored photo URL points at the test backend, so the picture was uploaded before the
        // profile is saved; the URL is the failure message otherwise.
        assertTrue(uploaded, uploaded.startsWith(run.backend.getBaseUrl()));

        EditText name = form.findViewById(R.id.first_name_text);
        name.setText("Ada Lovelace");
        ((EditText) form.findViewById(R.id.phone_text)).setText("555019900");
        ((Spinner) form.findViewById(R.id.genderSpinner)).setSelection(0);
        // The name field is marked as the shadow activity's current focus before saving.
        shadowOf(activity).setCurrentFocus(name);
        tap(form.findViewById(R.id.btn_save));

        // Each getUser reads the backend's current record for the email, so these three checks see
        // what the save sent.
        assertEquals("555019900", run.backend.getUser("demo@example.org").get("phone").getAsString());
        assertEquals("Male", run.backend.getUser("demo@example.org").get("gender").getAsString());
        assertEquals(uploaded, run.backend.getUser("demo@example.org").get("profile_image").getAsString());
        // The chat user lives under the primary app id, then users, then the Firebase user id the
        // app keeps in its preferences; its name and photoUrl must match the form.
        DatabaseReference user = FirebaseDatabase.getInstance().getReference()
                .child(AppState.getInstance().appPreferences.getPrimaryAppId()).child("users").child(AppState.getInstance().appPreferences.getFirebaseUserId());
        assertEquals("Ada Lovelace", PrivateChatTest.read(user.child("name")));
        assertEquals(uploaded, PrivateChatTest.read(user.child("photoUrl")));
        // Back on the profile (Robolectric's Activity.onBackPressed only finishes, so the pop is done here).
        activity.getFragmentManager().popBackStackImmediate();
        AppRun.settle();
        // The profile shown after the pop must carry the saved phone and gender.
        View shown = activity.getFragmentManager().findFragmentByTag("ViewProfileFragment").getView();
        assertNotNull(AppRun.findText(shown, "555019900"));
        assertNotNull(AppRun.findText(shown, "Male"));
    }

    @Test
    public void aTooShortPhoneIsRefusedAndNothingIsSent() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        View form = openEditProfile(activity);
        // the one name field holds the whole name, so saving keeps it
        assertEquals("Demo User", ((EditText) form.findViewById(R.id.first_name_text)).getText().toString());
        EditText phone = form.findViewById(R.id.phone_text);
        // Four digits: the save should stop at validation, put the error on the phone's input
        // layout and leave the backend's phone unchanged.
        phone.setText("5550");
        shadowOf(activity).setCurrentFocus(phone);
        tap(form.findViewById(R.id.btn_save));

        assertEquals("Invalid Mobile Number", ((TextInputLayout) form.findViewById(R.id.phone_text_input_layout)).getError().toString());
        assertEquals("5550123", run.backend.getUser("demo@example.org").get("phone").getAsString());
    }

    @Test
    public void anAddressTheBackendHoldsAsPlainTextShowsOnTheProfile() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        // The member's address was saved as plain text elsewhere (the shop's web site).
        HttpURLConnection update = (HttpURLConnection) new URL(run.backend.getBaseUrl() + "profile.php/updateprofiledetail").openConnection();
        update.setDoOutput(true);
        // Form-encoded body: %40 decodes to "@", each + to a space and %2C to a comma, so the
        // profile must show the decoded text rather than the raw encoding.
        update.getOutputStream().write("email_id=demo%40example.org&address=12+Harbour+Road%2C+Portside".getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the reply; 200 means the backend took
        // the update before the app asks for the profile.
        assertEquals(200, update.getResponseCode());
        openEditProfile(activity);
        // Going into the edit form and popping back shows the profile view again, which is then
        // searched for the address.
        activity.getFragmentManager().popBackStackImmediate();
        AppRun.settle();
        View shown = activity.getFragmentManager().findFragmentByTag("ViewProfileFragment").getView();
        assertNotNull(AppRun.findText(shown, "12 Harbour Road, Portside"));
    }
}
