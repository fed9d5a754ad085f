/*
 * Static helpers shared across the app for preferences, toasts, theme colors, sharing, calling,
 * permissions, delivery slots and cart totals. Most helpers reach the running activity, the
 * current fragment, the toast and the app preferences through the AppState singleton, so they
 * assume its main activity is set before they run. One private preferences file holds the rolling
 * notification id and, under the key json, the tax list that the cart total reads. Color helpers
 * feed one another: getBackground resolves the toolbar color with hexToColor and darkens it for
 * the pressed states, and setBackground applies the result. The share flow builds a chooser dialog
 * and, for the Facebook app, may hand off to shareLinkOnFacebook, while UriFromUrl can turn a
 * cached image into a content Uri to attach.
 */
package catalog.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import catalog.beans.CartTotalAmountWithTaxes;
import catalog.beans.Taxes;
import catalog.beans.TimeDelivery;
import catalog.widget.CommonMergeFragment;
import catalog.widget.CommonRetailFragment;

import com.eureka.my.jiet.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dortevel.master.adapter.ShareSelectorAdapter;
import com.dortevel.master.common.AppSettings;
import com.dortevel.master.decoration.TypefaceCache;
import com.dortevel.master.global.AppState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utility {

    /**
     * Version and platform strings are public and not final, so any caller can reassign them.
     */
    public static String APP_VERSION = "1.0.0";
    public static String API_VERSION = "1.0.2";
    public static String PLATFORM = "1";
    /**
     * Name of the private preferences file behind getAppPreferences; it stores NOTIFICATION_ID and
     * the tax JSON under the key json.
     */
    private final static String PREFERENCES_FILE="CatalogPrefrence";


    /**
     * Returns the app's private shared preferences.
     */
    public static SharedPreferences getAppPreferences(final Context context)
    {
        return context.getSharedPreferences(PREFERENCES_FILE,Context.MODE_PRIVATE);
    }
    /**
     * Returns the Settings.Secure ANDROID_ID string as this device's identifier.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * A null target returns false; otherwise the whole string must match the platform email
     * pattern, not just a part of it.
     */
    public static final boolean isValidEmail(String target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Loads the icomoon.ttf icon font through TypefaceCache, using AppState's main activity as
     * context; the overload below takes the context explicitly.
     */
    public static Typeface getFont() {
        return TypefaceCache.getTypeface(AppState.getInstance().mainActivity, "icomoon.ttf");
    }
    public static Typeface getFont(Context context)
    {
        return TypefaceCache.getTypeface(context, "icomoon.ttf");
    }

    /**
     * Reports true while the active network is CONNECTED or CONNECTING, so a link still being set
     * up already counts as available; no active network gives false.
     */
    public static boolean isNetworkConnectionAvailable(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        // Check the state of the active network
        if(activeNetwork == null) {
            // No internet Access
            isConnected = false;
        } else {

            NetworkInfo.State networkState = activeNetwork.getState();
            if (networkState == NetworkInfo.State.CONNECTED ||
                    networkState == NetworkInfo.State.CONNECTING) {
                // Internet Access
                isConnected = true;
            } else {
                // No Internet Access
                isConnected = false;
            }
        }

        return isConnected;
    }

    /**
     * Converts dp to pixels by the display density, e.g. 16dp at density 2.0 gives 32px; the
     * overload further down does the same with the main activity's resources.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Formats with at most two fraction digits and drops trailing zeros, e.g. 1500.5 with the
     * default pattern gives 1,500.5; rounding follows DecimalFormat's default half-even mode. The
     * switch needs a non-null currency, and only INR picks the first pattern.
     */
    public static String formatNumber(float total, String currency) {
        String output="";
        DecimalFormat formatter;
        switch(currency) {
            case "INR" :
                formatter = new DecimalFormat("##,##,###.##");
                output = formatter.format(total);
                break;
            default:
                formatter = new DecimalFormat("#,###,###.##");
                output = formatter.format(total);
        }

        return output;
    }
    /**
     * Strips every comma, turning a formatted amount such as 1,500.5 back into 1500.5; the
     * argument must not be null.
     */
    public static String removeCommas(String date) {
        String output="";
        if(date.contains(",")) {
            output = date.replaceAll(",","");
        } else {
            output = date;
        }
        return output;
    }
    /**
     * Shows the status code and the message together as one long toast on the main activity.
     */
    public static void displayMessage(int statusCode, String message) {
        Toast.makeText(AppState.getInstance().mainActivity, "Status Code = " + statusCode + " " + message, Toast.LENGTH_LONG).show();
    }
    /**
     * Returns the next id from a counter kept in preferences: the first call gives 1, and after
     * 500 the next value wraps to 0, so ids cycle from 0 to 500.
     */
    public static int getCurrentNotificationId(Context context) {
        int notificationIntValue = getAppPreferences(context).getInt("NOTIFICATION_ID", 0);
        notificationIntValue += 1;
        // Wrap the id around so it stays within a small range
        if (notificationIntValue > 500) notificationIntValue = 0;
        getAppPreferences(context).edit().putInt("NOTIFICATION_ID", notificationIntValue).apply();
        return notificationIntValue;
    }

    /**
     * Cancels the previous toast kept in AppState before showing the new one, so rapid calls
     * replace each other instead of queuing; the new toast is stored for the next call to cancel.
     */
    public static void displayToastMessage(String string) {
        if(AppState.getInstance().toast != null) {
            AppState.getInstance().toast.cancel();
            AppState.getInstance().toast = Toast.makeText(AppState.getInstance().mainActivity, string, Toast.LENGTH_SHORT);
            AppState.getInstance().toast.show();
        } else {
            AppState.getInstance().toast = Toast.makeText(AppState.getInstance().mainActivity, string, Toast.LENGTH_SHORT);
            AppState.getInstance().toast.show();
        }
    }

    /**
     * Same replacement behavior as the string overload, with the text looked up from a string
     * resource id.
     */
    public static void displayToastMessage(int id) {
        if(AppState.getInstance().toast != null) {
            AppState.getInstance().toast.cancel();
            AppState.getInstance().toast = Toast.makeText(AppState.getInstance().mainActivity,""+AppState.getInstance().mainActivity.getResources().getString(id), Toast.LENGTH_SHORT);
            AppState.getInstance().toast.show();
        } else {
            AppState.getInstance().toast = Toast.makeText(AppState.getInstance().mainActivity, ""+AppState.getInstance().mainActivity.getResources().getString(id), Toast.LENGTH_SHORT);
            AppState.getInstance().toast.show();
        }
    }

    /**
     * Width in pixels of the main activity's default display, read into a Point.
     */
    public static int getDeviceWidth() {
        Point size = new Point();
        AppState.getInstance().mainActivity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    public static float pxFromDp(float dp) {
        return dp * AppState.getInstance().mainActivity.getResources().getDisplayMetrics().density;
    }

    /**
     * Retail screens use the retail toolbar color parsed directly, so a bad value makes this
     * return 0; other screens use the primary color through hexToColor, which falls back to dark
     * gray.
     */
    public static int getThemeColor() {
        int color = 0;
        try {
            if (AppState.getInstance().currentFragment instanceof CommonRetailFragment) {
                color = Color.parseColor(AppState.getInstance().appPreferences.getRetailToolbarColor());
            } else {
                color = hexToColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * Chooses the other way round from getThemeColor: the primary color only for AppSettings or
     * CommonMergeFragment screens and the retail color otherwise, both through hexToColor, so a
     * bad value gives dark gray rather than 0.
     */
    public static int getPrimaryThemeColor() {
        int color = 0;
        try {
            if(AppState.getInstance().currentFragment instanceof AppSettings || AppState.getInstance().currentFragment instanceof CommonMergeFragment){
                color = hexToColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor());
            } else {
                color = hexToColor(AppState.getInstance().appPreferences.getRetailToolbarColor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * Parse failures are swallowed and leave 0, which is a fully transparent color.
     */
    public static int getTextColor() {
        int color = 0;
        try {
            color = Color.parseColor(AppState.getInstance().appPreferences.getRetailFontColor());
        } catch (Exception e) {

        }
        return color;
    }

    /**
     * Falls back to pure red when the stored discount color cannot be parsed.
     */
    public static int getDiscountTextColor() {
        int color = 0;
        try {
            color = Color.parseColor(AppState.getInstance().appPreferences.getRetailDiscountColor());
        } catch (Exception e) {
            color = Color.parseColor("#FF0000");
        }
        return color;
    }

    /**
     * Keeps the hue, saturation and alpha but sets the HSV value to a fixed 0.85, so the
     * brightness of the output is the same whatever the brightness of the input; only the alpha
     * entry of the array is used.
     */
    public static int darkenColor(int color) {
        int[] alpha_ARGB = { Color.red(color), Color.blue(color),
                Color.green(color), Color.alpha(color) };
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = 0.85f;
        color = Color.HSVToColor(alpha_ARGB[3], hsv);
        return color;
    }

    public static StateListDrawable getBackground() {
        int color = 0;
        // A stored primary color of exactly #d5d5d5, compared case-sensitively, is replaced by the
        // app's theme_color resource.
        if(AppState.getInstance().appPreferences.getPrimaryToolbarColor().equals("#d5d5d5")) {
            color = hexToColor(AppState.getInstance().mainActivity.getString(R.string.theme_color));
        } else {
            color = hexToColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor());
        }
        // States are added most specific first because StateListDrawable uses the first entry
        // whose states match; with the enabled entry first, the pressed and focused shades would
        // never show. The enabled and disabled entries share one color.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(darkenColor(color)));
        drawable.addState(new int[] { android.R.attr.state_focused },
                new ColorDrawable(darkenColor(color)));
        drawable.addState(new int[] { android.R.attr.state_enabled },
                new ColorDrawable(color));
        drawable.addState(new int[] { -android.R.attr.state_enabled },
                new ColorDrawable(color));
        return drawable;
    }

    @SuppressLint("NewApi")
    public static void setBackground(View view) {
        try {
            // API levels above 16 use setBackground and older ones the deprecated
            // setBackgroundDrawable; any error is printed and the view keeps its old background.
            if (android.os.Build.VERSION.SDK_INT > 16) {
                view.setBackground(getBackground());
            } else {
                view.setBackgroundDrawable(getBackground());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists every activity that accepts an image ACTION_SEND in a dialog; the tapped position
     * indexes the same resolveInfos list given to the adapter, so the adapter must keep that
     * order. Each branch targets the chosen package and class explicitly, then still wraps the
     * intent in a chooser.
     */
    public static void performShareComponentView(final Activity activity, final String title, final String link, final String description, final Uri path) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // The query result is cast to ArrayList so that one list backs the adapter and is
            // indexed in the click handler.
            final ArrayList<ResolveInfo> resolveInfos = (ArrayList<ResolveInfo>) AppState.getInstance().mainActivity.getPackageManager().queryIntentActivities(shareIntent, 0);
            final ShareSelectorAdapter adapter = new ShareSelectorAdapter(AppState.getInstance().mainActivity,resolveInfos);
            AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getInstance().mainActivity);
            builder.setTitle(AppState.getInstance().mainActivity.getResources().getString(R.string.share));
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int item) {
                    String packageName = resolveInfos.get(item).activityInfo.packageName;
                    Log.e("PACKAGE", "" + resolveInfos.get(item).activityInfo.name);
                    // For the Facebook app, a non-empty wizard_fb_id routes to the SDK link share;
                    // without it, a plain explicit intent is sent whose type is image when a path
                    // is given and text otherwise.
                    if(packageName.contains("com.facebook.katana")) {
                        String fb_id = AppState.getInstance().mainActivity.getResources().getString(R.string.wizard_fb_id);
                        if(!fb_id.isEmpty()) {
                            shareLinkOnFacebook(title,link,description);
                        } else {
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, description+"\n"+link);
                            shareIntent.putExtra(Intent.EXTRA_STREAM,path);
                            shareIntent.setPackage(packageName);
                            shareIntent.setClassName(packageName, resolveInfos.get(item).activityInfo.name);
                            if(path != null) {
                                shareIntent.setType("image/*");
                            } else {
                                shareIntent.setType("text/plain");
                            }
                            AppState.getInstance().mainActivity.startActivity(Intent.createChooser(shareIntent, AppState.getInstance().mainActivity.getResources().getString(R.string.share)));
                        }
                    } else if(packageName.contains("instagram")) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                        shareIntent.setPackage(packageName);
                        shareIntent.setClassName(packageName, resolveInfos.get(item).activityInfo.name);
                        shareIntent.setType("image/*");
                        AppState.getInstance().mainActivity.startActivity(Intent.createChooser(shareIntent, AppState.getInstance().mainActivity.getResources().getString(R.string.share)));
                    } else {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("*/*");
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, description+"\n"+link);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                        shareIntent.setPackage(packageName);
                        shareIntent.setClassName(packageName, resolveInfos.get(item).activityInfo.name);
                        AppState.getInstance().mainActivity.startActivity(Intent.createChooser(shareIntent, AppState.getInstance().mainActivity.getResources().getString(R.string.share)));
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Link content is built only when link is empty: the URL is a fixed site when the running
     * package equals wizard_package_name, otherwise the store page for this package, and the quote
     * is the title alone when it equals the description ignoring case, else the title followed by
     * the description.
     */
    public static void shareLinkOnFacebook(String title, String link, String description) {
        CallbackManager.Factory.create();
        ShareLinkContent content = null;
        if(link.isEmpty()) {
            String url = null;
            if(AppState.getInstance().mainActivity.getPackageName().equalsIgnoreCase(AppState.getInstance().context.getString(R.string.wizard_package_name))) {
                url = "https://www.appbuilder.example";
            } else {
                url = "https://play.google.com/store/apps/details?id="+AppState.getInstance().mainActivity.getPackageName();
            }
            if(!title.equalsIgnoreCase(description)) {
                description = title+"\n "+description;
            } else {
                description = title;
            }
            content = new ShareLinkContent.Builder()
                    .setQuote(description)
                    .setContentUrl(Uri.parse(url))
                    .build();
        }


        // Posts through ShareApi only when the share dialog cannot be shown, a profile is logged
        // in and publish_actions is granted; in every other case this method shares nothing. The
        // callbacks do nothing with the result.
        if (!ShareDialog.canShow(ShareLinkContent.class)) {
            if(Profile.getCurrentProfile() != null) {
                if(hasPublishPermission()) {
                    ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result o) {
                            onShareResult(o);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException e) {

                        }

                        public void onShareResult(Sharer.Result result) {
                        }
                    });
                }
            }
        }
    }

    /**
     * True only when an access token exists and lists publish_actions among its granted
     * permissions.
     */
    private static boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * Looks the URL up in the image pipeline's main disk cache by its encoded cache key; on a hit,
     * the cached file is decoded, inserted into the MediaStore images table and that entry's Uri
     * is returned. A cache miss or any exception returns null, so callers must handle a null Uri.
     */
    public static Uri UriFromUrl(String imageUrl) {
        try {
            ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(imageUrl));
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
            if(ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                File file = ((FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    ImageFormatChecker.getImageFormat(fileInputStream);
                } finally {
                    fileInputStream.close();
                }
                Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                String path = MediaStore.Images.Media.insertImage(AppState.getInstance().mainActivity.getContentResolver(), bmp, "", null);
                return Uri.parse(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Telephony counts as available only when the SIM state is READY, so a device with no SIM, or
     * with a locked one, fails this check.
     */
    private static boolean isTelephonyEnabled() {
        TelephonyManager tm = (TelephonyManager)AppState.getInstance().mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Null or empty numbers show the number_not_avail toast; otherwise a dialog shows the number,
     * and its Call button opens the dialer with ACTION_DIAL, which leaves the user to place the
     * call. The view is made clickable again on every path.
     */
    public static void performCall(View view, final String phoneNumber) {
        if(phoneNumber != null && !phoneNumber.isEmpty() && !phoneNumber.equalsIgnoreCase("")) {
            try {
                final Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getInstance().mainActivity);
                builder.setTitle("");
                builder.setMessage(phoneNumber);
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Call",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if(Utility.isTelephonyEnabled()) {
                                    AppState.getInstance().mainActivity.startActivity(dialIntent);
                                } else {
                                    Toast.makeText(AppState.getInstance().mainActivity,"Call feature is not available on device.",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                builder.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                Dialog alert = builder.create();
                // The dialog is sized after show(): its width is the display width less 100dp,
                // e.g. 1080px at density 3.0 gives 1080 - 300 = 780px.
                if (null != alert && !alert.isShowing()) {
                    alert.show();
                    int deviceWidht = getDeviceWidth();
                    int width = deviceWidht - (int) pxFromDp(100);
                    alert.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getResources().getString(R.string.number_not_avail), Toast.LENGTH_SHORT).show();
        }
        view.setClickable(true);
    }
    /**
     * Returns false at once when not granted. The request runs asynchronously, and its result
     * reaches the main activity with request code Constants.PERMISSION_REQUEST_CODE.
     */
    public static boolean checkPermission(String permssion) {
        int hasPermission = ContextCompat.checkSelfPermission(AppState.getInstance().mainActivity, permssion);
        if(hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AppState.getInstance().mainActivity, new String[] { permssion }, Constants.PERMISSION_REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * Unparsable strings fall back to the platform darker_gray color instead of throwing.
     */
    public static int hexToColor(String hexValue) {
        int color = 0;
        try {
            color = Color.parseColor(hexValue);
        } catch (Exception e) {
            color = AppState.getInstance().mainActivity.getResources().getColor(android.R.color.darker_gray);
        }
        return color;
    }

    /**
     * Builds delivery slots for the day held in calendar: opening and closing times are parsed as
     * HH:mm:ss, moved onto that date with their time of day kept, then stepped by interval
     * minutes. Keys run from 0 without gaps over bookable slots only, and each label reads like
     * 10:30 AM - 11:00 AM.
     */
    public static HashMap<Integer,TimeDelivery> getDeliveryTimeList(String openingTime, String closingTime, String interval, Calendar calendar) {
        HashMap<Integer,TimeDelivery> times = new HashMap<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        Date openingDate = null, closingDate = null,currentDate;
        currentDate = new Date();
        try {
            openingDate = simpleDateFormat.parse(openingTime);
            closingDate = simpleDateFormat.parse(closingTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar actualCurrentTime = GregorianCalendar.getInstance();
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("hh:mm a");

        Calendar openingCal =  GregorianCalendar.getInstance();
        openingCal.setTime(openingDate);
        openingCal.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));


        Calendar closingCal = GregorianCalendar.getInstance();
        closingCal.setTime(closingDate);
        closingCal.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));

        int count = 0;
        // A slot is generated while its start is before closing, so the last one may end after
        // closing, e.g. 9:00 to 10:00 in 45-minute steps also yields 9:45 AM - 10:30 AM.
        while (openingCal.getTime().before(closingCal.getTime())) {
            StringBuilder builder = new StringBuilder();
            builder.append(simpleDateFormat1.format(openingCal.getTime()));
            // Only offer slots that start at least one interval after now
            boolean bookable = false;
            // A slot is kept only if its start is not in the past and, by truncated minutes, at
            // least one interval ahead. With 09:00 to 11:00, interval 30 and now 09:40 on that
            // day, 09:00 and 09:30 are past and 10:00 is only 20 minutes away, so only 10:30 -
            // 11:00 is kept, under key 0.
            if (!openingCal.getTime().before(actualCurrentTime.getTime())) {
                long diff = openingCal.getTimeInMillis() - actualCurrentTime.getTimeInMillis();
                if (diff / (60 * 1000) >= Long.valueOf(interval)) {
                    bookable = true;
                }
            }
            // interval is parsed as an integer on each pass, so a non-numeric value throws
            // NumberFormatException.
            openingCal.add(Calendar.MINUTE, Integer.valueOf(interval));
            builder.append(" - ").append(simpleDateFormat1.format(openingCal.getTime()));
            if (bookable) {
                TimeDelivery timeDelivery = new TimeDelivery(builder.toString(), false);
                times.put(count, timeDelivery);
                count+=1;
            }
        }
        Log.e("times", "" + times);
        return times;
    }


    /**
     * Advances minute to the next multiple of interval, and by a full interval when it is already
     * on one: 17 with 15 gives 30, and 30 with 15 gives 45. The result can reach 60 or more, and
     * an interval of 0 throws ArithmeticException.
     */
    public static int getUpdatedMinuteOnTheBasisOfIntervel(int minute, int interval) {
        int offset = interval - (minute % interval);
        minute += offset;
        return minute;
    }

    /**
     * Reads the tax list stored as JSON under json, subtracts a positive coupon, then adds each
     * tax as a percentage of the discounted subtotal. Example: subtotal 200, coupon 20 and taxes
     * of 5 and 12 give 180 plus 9 plus 21.6, a total of about 210.6.
     */
    public static CartTotalAmountWithTaxes getTotalAmountBasisOfTaxes(float subtotal, float couponCodeAmount) {
        ArrayList<Taxes> taxesList = new ArrayList<>();
        float [] tax = new float[0];
        String [] names = new String[0];
        String [] values = new String[0];
        CartTotalAmountWithTaxes cartTotalAmountWithTaxes = new CartTotalAmountWithTaxes();
        String json = Utility.getAppPreferences(AppState.getInstance().mainActivity).getString("json",null);
        // Without stored JSON, the name, value and tax arrays stay empty and the total is just the
        // discounted subtotal. If parsing fails partway, the entries read so far remain and the
        // later array slots stay null.
        if(json != null) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                names = new String[jsonArray.length()];
                values = new String[jsonArray.length()];
                for(int i = 0; i < jsonArray.length();i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Taxes taxes = new Taxes();
                    taxes.setTaxName(jsonObject.getString("taxName"));
                    taxes.setTaxValue(jsonObject.getString("taxValue"));
                    taxesList.add(taxes);

                    names[i] = jsonObject.getString("taxName");
                    values[i] = jsonObject.getString("taxValue");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cartTotalAmountWithTaxes.setTaxName(names);
        cartTotalAmountWithTaxes.setTaxPercentage(values);
        cartTotalAmountWithTaxes.setCouponCodeAmount(couponCodeAmount);
        if(couponCodeAmount > 0) {
            subtotal = subtotal - couponCodeAmount;
        }
        if(taxesList.size() != 0) {
            tax = new float[taxesList.size()];
            // Every tax is applied to the discounted subtotal, not compounded
            float total = subtotal;
            for (int i = 0; i < taxesList.size(); i++) {
                // taxValue must parse as a float; this loop is outside the try, so a non-numeric
                // value throws.
                tax[i] = (Float.parseFloat(taxesList.get(i).getTaxValue()) / 100) * subtotal;
                total += tax[i];
            }
            subtotal = total;
        }
        // The amount for each tax is stored in the same order as the names and percentages, so
        // index i lines up across the three arrays.
        cartTotalAmountWithTaxes.setAllTax(tax);
        Log.e("tax", "" + tax.length);
        cartTotalAmountWithTaxes.setTotalAmount(subtotal);
        return cartTotalAmountWithTaxes;
    }

}
