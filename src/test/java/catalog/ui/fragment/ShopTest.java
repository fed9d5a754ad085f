/*
 * Robolectric tests that drive MainActivity's shop screens by tapping views and typing text.
 * AppRun supplies a launched activity backed by a local test backend, whose orders and payment
 * state the tests read back. Each test creates its own AppRun, and stopBackend stops that backend
 * afterwards. The helpers look in the activity's content frame or in the fragment AppState reports
 * as current, because the shop stacks its screens. AppRun.settle follows scrolls, drawer moves and
 * selections so pending work finishes before the next lookup.
 */
package catalog.ui.fragment;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import catalog.db.WishlistDBHelper;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.global.AppState;
import com.eureka.my.jiet.R;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ShopTest {

    /**
     * Set in each test, through openShop or directly; stopBackend reads it.
     */
    private AppRun run;
    private MainActivity activity;

    /**
     * Finds a view showing the text anywhere under the content frame, and fails with the text in
     * the message when none does.
     */
    private View shown(String text) {
        View found = AppRun.findText(activity.findViewById(R.id.content_frame), text);
        assertNotNull("not shown: " + text, found);
        return found;
    }

    /**
     * Searches only the current fragment's view, for text that must be on the top screen rather
     * than on one beneath it.
     */
    private static void shownOnTop(String text) {
        assertNotNull("not shown: " + text, AppRun.findText(AppState.getInstance().currentFragment.getView(), text));
    }

    /** A view of the screen on top (the shop adds its screens over each other). */
    private static <V extends View> V onTop(int id) {
        return AppState.getInstance().currentFragment.getView().findViewById(id);
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(int id, String text) {
        ((TextView) onTop(id)).setText(text);
    }

    /** Launches, logs in as the seeded shop user the way the login screen stores it, opens the drawer's Shop. */
    private void openShop(boolean loggedIn) throws Exception {
        run = new AppRun();
        activity = run.launch();
        // The user fields are written before the shop opens, so its screens start out as a
        // logged-in user's.
        if (loggedIn) {
            AppState.getInstance().appPreferences.setUserId("1");
            AppState.getInstance().appPreferences.setUserEmail("demo@example.org");
            AppState.getInstance().appPreferences.setUserName("Demo User");
        }
        // Opened without animation and settled, so the drawer's list is bound before it is
        // searched for Shop.
        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        tap(AppRun.findText(activity.recyclerView, "Shop"));
        // the drawer's closing slide ends (Robolectric draws no frames to run it)
        activity.drawerLayout.closeDrawer(Gravity.START, false);
    }

    @After
    public void stopBackend() {
        // Guarded because a test that fails before creating AppRun leaves run null.
        if (run != null) run.backend.stop();
    }

    @Test
    public void catalogueLaunchShowsBannerAndGridsAndWishesFromATile() throws Exception {
        run = new AppRun();
        // Set before launch because the launch screen follows the backend's primary app type; with
        // 3, the current fragment is RetailLaunchScreen.
        run.backend.setPrimaryAppType(3);
        activity = run.launch();
        assertTrue(AppState.getInstance().currentFragment instanceof RetailLaunchScreen);
        shown("Summer sale");
        shown("Clothing");
        RecyclerView home = onTop(R.id.recyclerView);
        // Scrolled so the grid holding the shirt tile is bound before it is searched.
        home.scrollToPosition(2);
        AppRun.settle();
        // The tile's action tag, found through the title's parent, adds the product to the
        // wishlist; the check reads its id back from the wishlist database.
        tap(((View) shown("Oxford shirt").getParent()).findViewById(R.id.actionTagLayout));
        assertTrue(WishlistDBHelper.getInstance(activity).getWishItemIds().contains("501"));

        home.scrollToPosition(0);
        AppRun.settle();
        View banner = activity.findViewById(R.id.pager);
        // A down and an up at the same point, 50 ms apart, make a tap on the banner pager, which
        // opens a Screen_3 listing.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppRun.settle();
        assertTrue(AppState.getInstance().currentFragment instanceof Screen_3);
        shownOnTop("Chino trousers");
    }

    @Test
    public void aRefusedAddToCartFromTheLaunchGridGivesTheCartButtonBack() throws Exception {
        run = new AppRun();
        run.backend.setPrimaryAppType(2);
        activity = run.launch();
        // Logged in after launch through the preferences alone; no drawer is opened here.
        AppState.getInstance().appPreferences.setUserId("1");
        AppState.getInstance().appPreferences.setUserEmail("demo@example.org");
        RecyclerView home = onTop(R.id.recyclerView);
        home.scrollToPosition(2);
        AppRun.settle();
        RecyclerView arrivals = (RecyclerView) ((View) shown("Oxford shirt").getParent()).getParent();
        // The arrivals row is a nested list, so its own last position is scrolled to, which binds
        // the blanket tile.
        arrivals.scrollToPosition(arrivals.getAdapter().getItemCount() - 1);
        AppRun.settle();
        View blanket = (View) shown("Wool blanket").getParent();
        // three are in stock: the fourth add is refused
        for (int i = 0; i < 4; i++) tap(blanket.findViewById(R.id.actionTagLayout));
        // After the refusal the tag is visible again and the progress indicator hidden, so the
        // tile accepts another tap.
        assertEquals(View.VISIBLE, blanket.findViewById(R.id.actionTag).getVisibility());
        assertEquals(View.GONE, blanket.findViewById(R.id.actionProgress).getVisibility());
    }

    @Test
    public void drawerShopBrowsesCategoriesToAProductDetailThatSharesAndOffersMore() throws Exception {
        openShop(false);
        shown("Home");
        tap(shown("Clothing"));
        tap(shown("Shirts"));
        tap(shown("Oxford shirt"));
        shown("$ 999");
        // Granted ahead of the share tap, together with one fake app registered for image sends,
        // so the share dialog lists a single entry.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "org.example.messenger";
        messenger.activityInfo.name = "Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), messenger);
        tap(onTop(R.id.share));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The share intent arrives wrapped in the started intent's EXTRA_INTENT.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text is the name, then the name with its description, then a store link
        // built from the package name.
        assertEquals("Oxford shirt Oxford shirt - Blue cotton shirt\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                sent.getStringExtra(Intent.EXTRA_TEXT));

        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        rows.scrollToPosition(4);
        AppRun.settle();
        // Each scroll binds the next detail row: position 4 holds the specification, 5 the
        // add-to-cart row, and 6 and 7 the similar and same-brand lists.
        shown("Model number : OX-1");

        rows.scrollToPosition(5);
        AppRun.settle();
        tap(shown("Add to cart"));
        // Adding without choosing a size is stopped with the choose_size toast.
        assertEquals(activity.getString(R.string.choose_size), ShadowToast.getTextOfLatestToast());

        rows.scrollToPosition(6);
        AppRun.settle();
        shownOnTop("Similar products");
        shownOnTop("Linen shirt");
        rows.scrollToPosition(7);
        AppRun.settle();
        shownOnTop("More from Acme");
    }

    @Test
    public void cartChangesQuantityTakesAPromoCodeAndDeletes() throws Exception {
        openShop(true);
        tap(shown("Home"));
        tap(shown("Table lamp"));
        tap(shown("Add to cart"));
        tap(activity.toolbar.getMenu().findItem(R.id.cart_menu).getActionView());
        shown("Table lamp");
        // Subtotal for one lamp at 399.
        assertEquals("399.0", ((TextView) activity.findViewById(R.id.subtotal_amount)).getText().toString());

        ((Spinner) activity.findViewById(R.id.quantity)).setSelection(1);
        // Settled so the spinner's selection callback runs; the second entry doubles the subtotal
        // to 798.
        AppRun.settle();
        assertEquals("798.0", ((TextView) activity.findViewById(R.id.subtotal_amount)).getText().toString());

        ((TextView) activity.findViewById(R.id.promoEditText)).setText("BOGUS");
        tap(activity.findViewById(R.id.promoVerify));
        // An unknown code shows its error on the field's wrapper, not as a toast.
        assertEquals(activity.getString(R.string.invalid_promocode),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.promoEditTextWrapper)).getError()));
        ((TextView) activity.findViewById(R.id.promoEditText)).setText("SAVE10");
        tap(activity.findViewById(R.id.promoVerify));
        // (798 - 10%) plus 5% VAT and 2% service tax
        assertEquals(768.47f, Float.parseFloat(((TextView) activity.findViewById(R.id.total_amount)).getText().toString()), 0.01f);
        tap(activity.findViewById(R.id.promoVerify)); // Remove
        ((TextView) activity.findViewById(R.id.promoEditText)).setText("flat50");
        tap(activity.findViewById(R.id.promoVerify));
        // (798 - 50) plus taxes
        assertEquals(800.36f, Float.parseFloat(((TextView) activity.findViewById(R.id.total_amount)).getText().toString()), 0.01f);

        tap(activity.findViewById(R.id.deleteIcon));
        assertEquals("Product deleted from cart.", ShadowToast.getTextOfLatestToast());
        // the emptied cart closes onto the product it was opened from
        assertTrue(AppState.getInstance().currentFragment instanceof ProductDetailScreenWithRecyclerView);
    }

    @Test
    public void deletingALineOfTwoLeavesTheOtherInTheCart() throws Exception {
        openShop(true);
        tap(shown("Home"));
        tap(shown("Wool blanket"));
        tap(shown("Add to cart"));
        // Back from the blanket's detail to the Home listing, so the lamp can be opened next.
        activity.getFragmentManager().popBackStackImmediate();
        AppRun.settle();
        tap(shown("Table lamp"));
        tap(shown("Add to cart"));
        tap(activity.toolbar.getMenu().findItem(R.id.cart_menu).getActionView());
        // Climbs from the lamp's title to the cart row that holds a delete icon, so the spinner
        // and delete used below belong to the lamp line.
        View lamp = AppRun.findText(AppState.getInstance().currentFragment.getView(), "Table lamp");
        while (lamp.findViewById(R.id.deleteIcon) == null) lamp = (View) lamp.getParent();
        ((Spinner) lamp.findViewById(R.id.quantity)).setSelection(1);
        AppRun.settle();

        tap(lamp.findViewById(R.id.deleteIcon));
        // With one line left, the cart stays open instead of closing onto the product.
        assertTrue(AppState.getInstance().currentFragment instanceof CartFragment);
        shownOnTop("Wool blanket");
    }

    /** Logged in with a phone number: the table lamp in the cart, checkout, a new delivery address saved. */
    private void checkoutWithANewAddress() throws Exception {
        openShop(true);
        // The phone is set after openShop and before checkout reads it.
        AppState.getInstance().appPreferences.setUserPhone("5550123");
        tap(shown("Home"));
        tap(shown("Table lamp"));
        tap(shown("Add to cart"));
        tap(activity.toolbar.getMenu().findItem(R.id.cart_menu).getActionView());
        tap(activity.findViewById(R.id.proceed));

        tap(activity.findViewById(R.id.addAddress));
        type(R.id.addressLine1, "1 Main Street");
        type(R.id.addressLine2, "Flat 2");
        type(R.id.city, "Springfield");
        type(R.id.state, "State");
        type(R.id.pincode, "12345");
        type(R.id.country, "Freedonia");
        // Saving returns to checkout, which lists the new address.
        tap(activity.findViewById(R.id.saveAndContinue));
        shownOnTop("1 Main Street");
    }

    /** Delivery tomorrow in the second time slot, then on to the payment choice, where it picks option. */
    private Calendar deliverTomorrowAndPayBy(String option) {
        ((RecyclerView) onTop(R.id.timeRecyclerView)).scrollToPosition(1);
        // Settled after scrolling the time list so its second slot is bound.
        AppRun.settle();
        tap(onTop(R.id.delivery_date));
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow is computed from the clock at run time; the caller formats the same Calendar to
        // check the stored date.
        datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        tap(onTop(R.id.chosen_time));
        Dialog slots = ShadowDialog.getLatestDialog();
        RecyclerView slotList = slots.findViewById(R.id.time_list);
        // The second slot in the dialog; the cash test expects it stored as the noon-to-three
        // slot.
        tap(slotList.getChildAt(1));
        tap(slots.findViewById(R.id.okBtn));

        tap(onTop(R.id.proceedToPayment));
        ListView options = onTop(R.id.paymentOptions);
        // Clicks every row whose views show the option text, passing the row's position and item
        // id as a real list click would.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (AppRun.findText(options.getChildAt(i), option) != null) {
                options.performItemClick(options.getChildAt(i), i, options.getItemIdAtPosition(i));
            }
        }
        AppRun.settle();
        return tomorrow;
    }

    @Test
    public void checkoutPlacesACashOrderThatMyOrdersLists() throws Exception {
        checkoutWithANewAddress();
        // The saved address is edited before paying, so the stored order must carry the changed
        // city.
        tap(onTop(R.id.editTag));
        type(R.id.city, "Shelbyville");
        tap(onTop(R.id.saveAndContinue));
        shownOnTop("Shelbyville");

        Calendar tomorrow = deliverTomorrowAndPayBy("Cash on delivery");
        shown("Confirmed, cash on delivery");

        assertEquals(1, run.backend.getOrders().size());
        JsonObject order = run.backend.getOrders().get(0);
        assertEquals("Confirmed", order.get("status").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
        // Stored as day-month-year without leading zeros.
        assertEquals(new SimpleDateFormat("d-M-yyyy").format(tomorrow.getTime()), order.get("delivery_date").getAsString());
        assertEquals("12:00 PM - 03:00 PM", order.get("delivery_time").getAsString());
        assertEquals("Shelbyville", order.getAsJsonObject("address").get("city").getAsString());

        // my orders, from the drawer's profile
        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        // The profile name in the drawer opens the profile, which leads to My Orders.
        tap(activity.findViewById(R.id.user_name));
        tap(onTop(R.id.myOrderLayout));
        shownOnTop("Order No. #" + order.get("order_id").getAsString());
        shownOnTop("Table lamp");
        shownOnTop("Confirmed");
    }

    @Test
    public void checkoutWithADateButNoTimeAsksForTheTime() throws Exception {
        checkoutWithANewAddress();
        ((RecyclerView) onTop(R.id.timeRecyclerView)).scrollToPosition(1);
        AppRun.settle();
        tap(onTop(R.id.delivery_date));
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirms the picker with its preset date, and no slot is picked.
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();

        tap(onTop(R.id.proceedToPayment));
        assertEquals("Please select delivery time", ShadowToast.getTextOfLatestToast());
        assertEquals(0, run.backend.getOrders().size());
        assertTrue(AppState.getInstance().currentFragment instanceof CartDetailFragment);
    }

    @Test
    public void ccavenueLeavesTheOrderUnpaidAndShowsTheFailure() throws Exception {
        checkoutWithANewAddress();
        deliverTomorrowAndPayBy("CCAvenue");
        WebViewFragment gateway = (WebViewFragment) AppState.getInstance().currentFragment;
        String form = gateway.getArguments().getString("vPostParams");
        String orderId = gateway.getArguments().getString("orderId");
        // The form posted to the gateway names the backend's response handler as its redirect.
        assertTrue(form.contains("&redirect_url=" + run.backend.getBaseUrl() + "ccavResponseHandler.php&"));

        // The page's part: the form goes to the gateway, which sends it on to the response page.
        HttpURLConnection post = (HttpURLConnection) new URL(run.backend.getBaseUrl() + "transaction/initTrans").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes("UTF-8"));
        // The \A delimiter makes the first token the whole response body.
        String page = new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        WebView web = onTop(R.id.webview);
        Object bridge = shadowOf(web).getJavascriptInterface("HTMLOUT");
        // The JavaScript bridge's method is called reflectively, as the page's script would call
        // it; setAccessible allows this whatever the bridge class's visibility.
        Method processHtml = bridge.getClass().getMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        // A page's own call, before the app asks the response page, shows nothing.
        processHtml.invoke(bridge, "<body>Success</body>");
        AppRun.settle();
        // Still on the gateway screen.
        assertTrue(AppState.getInstance().currentFragment instanceof WebViewFragment);

        // Finishing the response page makes the app ask that page for its HTML through the bridge.
        shadowOf(web).getWebViewClient().onPageFinished(web, post.getURL().toString());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        // The backend's response page is handed back as the reply.
        processHtml.invoke(bridge, page);
        AppRun.settle();

        shownOnTop("Transaction failed");
        assertFalse(run.backend.isOrderPaid(orderId));
        // The order stays unpaid in the backend, with Pending status rather than Confirmed.
        assertEquals("Pending", run.backend.getOrders().get(0).get("status").getAsString());
    }

    @Test
    public void wishlistHeartIsKeptInSqliteAndShownInMyCollections() throws Exception {
        openShop(false);
        tap(shown("Home"));
        View lampTile = (View) shown("Table lamp").getParent();
        // The tile's heart stores the product id in the wishlist database even without a login.
        tap(lampTile.findViewById(R.id.heart));
        assertTrue(WishlistDBHelper.getInstance(activity).getWishItemIds().contains("505"));

        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        tap(activity.findViewById(R.id.wishlistIcon));
        ViewPager tabs = onTop(R.id.viewpager);
        // The second tab holds the wishlisted products; its view is reached through
        // WishList_Screen's shared instance.
        tabs.setCurrentItem(1);
        AppRun.settle();
        assertNotNull(AppRun.findText(WishList_Screen.getInstance().getView(), "Table lamp"));
    }

    @Test
    public void reviewsAreReadAndALoggedInUserWritesOne() throws Exception {
        openShop(true);
        tap(shown("Clothing"));
        tap(shown("Shirts"));
        tap(shown("Oxford shirt"));
        ((RecyclerView) onTop(R.id.recyclerView)).scrollToPosition(3);
        AppRun.settle();
        // The review count label opens the review list, which shows the seeded review.
        tap(shown("1 Reviews"));
        shownOnTop("Nice fit");

        tap(onTop(R.id.rate_and_write_review));
        // A four-star rating with a title and text; submitting shows the thank-you toast.
        tap(onTop(R.id.star_four));
        type(R.id.review_title, "Smart");
        type(R.id.review_text, "Wears well.");
        tap(onTop(R.id.submit));
        assertEquals("Thank you for your review.", ShadowToast.getTextOfLatestToast());
        // RatingByUser closes itself with the activity's back press, which Robolectric's shadow
        // turns into finish(); the framework's own back press pops the fragment back stack.
        activity.getFragmentManager().popBackStackImmediate();
        AppRun.settle();
        // The new review is listed once the review screen is back on top.
        shownOnTop("Smart");
    }

    @Test
    public void productListSortsByPriceAndFiltersByBrand() throws Exception {
        openShop(false);
        tap(shown("Clothing"));
        tap(shown("Shirts"));
        RecyclerView products = onTop(R.id.catagory_view);
        assertEquals("Oxford shirt", ((TextView) products.getChildAt(0).findViewById(R.id.title)).getText().toString());

        tap(shown("Sort"));
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the fourth sort choice, which puts the linen shirt first.
        choices.performItemClick(choices.getChildAt(3), 3, 3);
        AppRun.settle();
        products = onTop(R.id.catagory_view);
        assertEquals("Linen shirt", ((TextView) products.getChildAt(0).findViewById(R.id.title)).getText().toString());

        tap(shown("Filter"));
        View acme = (View) AppRun.findText(onTop(R.id.filter_items), "Acme").getParent();
        tap(acme.findViewById(R.id.is_selected));
        // The filter is applied through the toolbar's save action.
        activity.toolbar.getMenu().performIdentifierAction(R.id.save, 0);
        AppRun.settle();
        products = onTop(R.id.catagory_view);
        // Only the chosen brand's one product remains.
        assertEquals(1, products.getChildCount());
        assertEquals("Oxford shirt", ((TextView) products.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
