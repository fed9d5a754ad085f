/*
 * Opens several kinds of app screens from home tiles or the settings and checks how each behaves:
 * a heading-bar screen, a single image, a photo grid that opens a zoom activity, a QR scanner, the
 * AR screen, and the form history. Most tests enter through AppRun.openFromHome, which is also
 * where run is set; the scanner test launches and taps the tile itself after granting camera
 * permission. The @After method stops the backend of whichever run the test set. collect and
 * findScanner search view trees for views of a given type.
 */
package com.dortevel.master.fragment.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dortevel.master.AppRun.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.ImageZoomActivity;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.firebasechat.ui.ImageZoomFragment2;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWImageView;
import com.eureka.my.jiet.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class GenericScreensTest {

    private AppRun run;

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void headingBarScreenShowsTheLastComponentsHeadingIconsAndTheOthersAsList() throws Exception {
        MainActivity activity = AppRun.openFromHome(run = new AppRun(), "Open highlights");
        // The bar carries the screen's name, the icon strip shows the last component's headings,
        // and the other components appear in the list.
        assertNotNull(AppRun.findText(activity.findViewById(R.id.bar), "Highlights"));
        View icons = activity.findViewById(R.id.icomoonList);
        assertNotNull(AppRun.findText(icons, "News"));
        assertNotNull(AppRun.findText(icons, "Team"));
        assertNotNull(AppRun.findText(icons, "Calendar"));
        View list = activity.findViewById(R.id.list);
        assertNotNull(AppRun.findText(list, "Weekly digest"));
        // "Tap an icon" must not show in the list.
        assertNull(AppRun.findText(list, "Tap an icon"));
    }

    @Test
    public void singleImageScreenZoomsItsImageOnTap() throws Exception {
        MainActivity activity = AppRun.openFromHome(run = new AppRun(), "Open banner");
        FWImageView image = (FWImageView) activity.findViewById(R.id.image);
        // The image view's tag carries the ComponentData it was built from; 148 is the component
        // id the screen is expected to hold.
        assertEquals(148, ((ComponentData) image.getTag()).component.componentId);

        tap(image);
        // A tap on the image makes the zoom fragment the current fragment rather than starting an
        // activity.
        assertTrue(AppState.getInstance().currentFragment instanceof ImageZoomFragment2);
    }

    @Test
    public void galleryTapOpensTheZoomOnTheTappedImageOfTheWholeList() throws Exception {
        MainActivity activity = AppRun.openFromHome(run = new AppRun(), "Open photo grid");
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gallery_1);
        // The thumbnail in the second laid-out cell, index 1, is tapped.
        tap(grid.getChildAt(1).findViewById(R.id.thumb_image));

        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom activity gets every image of the grid, four here, not just the tapped one.
        assertEquals(4, zoom.getStringArrayListExtra("ARRAYLIST_IMAGES").size());
        ImageZoomActivity pages = Robolectric.buildActivity(ImageZoomActivity.class, zoom).setup().get();
        // The pager starts on index 1, the same position that was tapped.
        assertEquals(1, ((ViewPager) pages.findViewById(R.id.image_zoom_pager)).getCurrentItem());
    }

    @Test
    public void scannerOpensTheScannedLinkInTheAppThatTakesIt() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(AppRun.findHomeTile(activity, "Open qr scanner"));
        // A scanner view must be in the content frame once the tile opens its screen.
        assertNotNull(findScanner(activity.findViewById(R.id.content_frame)));

        String link = "https://www.example.org/menu";
        // A fake browser is registered for a browsable VIEW intent on the link, so the package
        // manager has an app that takes it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);

        Screen_23 screen = (Screen_23) AppState.getInstance().screenController.currentScreen;
        // The scan result is fed straight to the current screen's handleResult instead of coming
        // through the camera.
        screen.handleResult(new Result(link, null, null, BarcodeFormat.QR_CODE));
        AppRun.settle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(link, opened.getDataString());
        // The started intent carries the link and is aimed at the registered browser's package;
        // afterwards the scanner is no longer in the content frame.
        assertEquals("org.example.browser", opened.getPackage());
        assertNull(findScanner(activity.findViewById(R.id.content_frame)));
    }

    @Test
    public void theArScreenOpensAsAnEmptyPlaceholder() throws Exception {
        MainActivity activity = AppRun.openFromHome(run = new AppRun(), "Open ar view");
        assertTrue(AppState.getInstance().screenController.currentScreen instanceof Screen_29);
        // The toolbar shows the AR screen's title.
        assertEquals("AR view", activity.toolbar.getTitle().toString());
    }

    @Test
    public void aTouchOnTheArScreenStaysOnItRatherThanReachingTheHomeTileBeneath() throws Exception {
        MainActivity activity = AppRun.openFromHome(run = new AppRun(), "Open ar view");
        View screen = AppState.getInstance().screenController.currentScreen.getView();
        // The AR screen's view has a plain white background.
        assertEquals(Color.WHITE, ((ColorDrawable) screen.getBackground()).getColor());

        View tile = AppRun.findText(activity.findViewById(R.id.recyclerview_rootview), "Open qr scanner");
        while (!tile.isClickable()) tile = (View) tile.getParent();
        Rect shown = new Rect();
        tile.getGlobalVisibleRect(shown);
        // The touch goes to the centre of the tile's visible rectangle in window coordinates, sent
        // to the decor view as a down at 0 ms and an up at 50 ms.
        float x = shown.exactCenterX(), y = shown.exactCenterY();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.settle();
        // Staying on the AR screen shows the touch was taken by it and did not open the tile
        // beneath.
        assertTrue(AppState.getInstance().screenController.currentScreen instanceof Screen_29);
    }

    @Test
    public void aSubmittedFormIsListedInTheSettingsFormHistory() throws Exception {
        MainActivity activity = AppRun.openFromHome(run = new AppRun(), "Open contact form");
        RecyclerView fields = (RecyclerView) activity.findViewById(R.id.linearlist);
        List<EditText> inputs = new ArrayList<>();
        collect(fields, EditText.class, inputs);
        inputs.get(0).setText("Ada Lovelace");
        inputs.get(1).setText("ada@example.org");
        // scrollToText brings the row with this text into the list before it is tapped, which
        // opens a time picker.
        tap(AppRun.scrollToText(fields, "\uE346"));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 10:30 is picked so the history entry must show "Preferred time: 10:30".
        picker.updateTime(10, 30);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        fields.scrollBy(0, 10000);
        AppRun.settle();
        tap(AppRun.findText(fields, "Submit"));
        // One backend entry confirms the submit went out before the history is opened.
        assertEquals(1, run.backend.getFormEntries().size());

        AppRun.openSetting(activity, "Form History");

        View history = activity.findViewById(R.id.content_frame);
        tap(AppRun.findText(history, "Contact form"));
        // The history entry opens a dialog whose message text lists the sent values.
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown, shown.contains("Ada Lovelace") && shown.contains("ada@example.org") && shown.contains("Preferred time: 10:30"));
    }

    /**
     * Same depth-first walk as collect in the form upload test: root first, then children in
     * order.
     */
    private static <T extends View> void collect(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), type, found);
        }
    }

    /**
     * Searches depth first and returns the first scanner view found, or null if the tree has none.
     */
    private static ZXingScannerView findScanner(View root) {
        if (root instanceof ZXingScannerView) return (ZXingScannerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ZXingScannerView found = findScanner(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
