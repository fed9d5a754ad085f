/*
 * Opens the links screen from a home tile and checks what its rows start. The call, mail, website
 * and social rows each start an intent with the expected action and data. The share row offers the
 * apps that accept a shared image and sends the text and link to the one chosen. The favourite row
 * adds its component to the favourites shown in My Collections, and a second tap removes it.
 * openLinks creates the AppRun kept in run, so each test must call it first for stopBackend to
 * find the backend. Rows are found with scrollToText, which restarts from position 0 each time, so
 * they can be looked up in any order.
 */
package com.dortevel.master.calc;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.fragment.screen.Screen_Favorites;
import com.dortevel.master.global.AppState;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.eureka.my.jiet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ShareHelperTest {

    private AppRun run;

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    private MainActivity openLinks() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        tap(AppRun.findHomeTile(activity, "Open links"));
        return activity;
    }

    private static View content(MainActivity activity) {
        return activity.findViewById(R.id.content_frame);
    }

    /** Scrolls the screen's list from its top until a row shows text. */
    private static TextView row(MainActivity activity, String text) {
        return AppRun.scrollToText(PrivateChatTest.lastList(content(activity)), text);
    }

    @Test
    public void callMailWebsiteAndSocialTapsStartTheirIntents() throws Exception {
        MainActivity activity = openLinks();
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Set before the first tap, so the phone reports a ready SIM when the call row is handled.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);

        tap(row(activity, "Call us"));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button click is handled through the main looper. Idling the looper lets the
        // dial intent be recorded before it is read.
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0123456789", call.getDataString());

        tap(row(activity, "Write to us"));
        // The mail row starts a chooser, and the SENDTO intent sits inside it under EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The scheme-specific part is the address without its scheme prefix.
        assertEquals("info@example.org", mail.getData().getSchemeSpecificPart());

        tap(row(activity, "Our website"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.org/", web.getDataString());

        tap(row(activity, "Follow us"));
        Intent social = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.twitter.com/example", social.getDataString());
        // Setting the package limits the intent to that one app.
        assertEquals("com.twitter.android", social.getPackage());
    }

    @Test
    public void aShareTapOffersTheShareAppsAndSendsTheTextAndLinkToTheChosenOne() throws Exception {
        MainActivity activity = openLinks();
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example.messenger";
        app.activityInfo.name = "Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);

        tap(row(activity, "Share us"));
        // the storage prompt, allowed
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric shows no system permission prompt, so the grant is set on the shadow and the
        // result is delivered by hand. The request code 13 has to match the code the share row
        // asked with.
        activity.onRequestPermissionsResult(13, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the first row of the dialog's list, which is the app registered above.
        chooser.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        // The chosen share arrives wrapped in the same way as the mail intent, under EXTRA_INTENT.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.messenger", sent.getPackage());
        // Text and link are joined by a single newline.
        assertEquals("Visit our town\nhttps://www.example.org/", sent.getStringExtra(Intent.EXTRA_TEXT));
        // no image of the row's own (its json key is no picture), and a share is no favourite
        assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(0, AppState.getInstance().screenController.getFavoriteComponents().size());
    }

    @Test
    public void aFavouriteTapListsTheComponentAmongTheFavouritesAndASecondTapTakesItOut() throws Exception {
        MainActivity activity = openLinks();
        tap(row(activity, "Like this"));
        // One tap adds exactly one favourite, the tapped row's component 184.
        List<ComponentData> favourites = AppState.getInstance().screenController.getFavoriteComponents();
        assertEquals(1, favourites.size());
        assertEquals(184, favourites.get(0).component.componentId);

        // The drawer's heart opens My Collections (the app has a shop), whose favourites page lists it; a tap there
        // takes it out again.
        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        // Tapped after the drawer is open and settled, because the icon sits in the drawer's list.
        tap(activity.recyclerView.findViewById(R.id.wishlistIcon));
        activity.drawerLayout.closeDrawer(Gravity.START, false);
        // isResumed confirms that the favourites page is the screen now showing.
        assertTrue(Screen_Favorites.getInstance().isResumed());
        tap(AppRun.findText(Screen_Favorites.getInstance().getView(), "Like this"));
        assertEquals(0, AppState.getInstance().screenController.getFavoriteComponents().size());
        // After the second tap the row is gone from the favourites list and from the page shown.
        assertNull(AppRun.findText(Screen_Favorites.getInstance().getView(), "Like this"));
    }
}
