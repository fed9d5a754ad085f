/*
 * Static helpers used across the app for screen metrics, colors and drawables, form field
 * validation and error display, media and file paths, bitmap decoding and scaling, time formatting
 * and connectivity. Most helpers reach app-wide state through the AppState singleton (its context,
 * mainActivity, appPreferences, requestManager, screenController and rootView), so that state must
 * be set before they run. Form checks run in two steps: validateFormField stores an error code on
 * the ComponentData, then markFieldError reads that code to style the matching list row. The chat
 * bubble builders use parseColorOrDefault and adjustColorBrightness to stack translucent shape
 * layers. fixImageOrientation passes its rotated bitmap to the screen-size scaling helpers.
 */
package com.dortevel.master.calc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.firebasechat.widget.ChatBubbleShape;
import com.dortevel.master.firebasechat.widget.SpeechBubbleShape;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWEditDateTimeText;
import com.dortevel.master.widget.FWEditText;
import com.dortevel.master.widget.FWRecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils implements FWConstants {

    private static int designWidth = 360;
    private static int defaultSizeRatio = 1;
    /**
     * Cached width in pixels of the main activity's default display. It is written by
     * readScreenWidth, and therefore also by logMeasuredWidth.
     */
    private static int screenWidth;

    /**
     * Requires AppState.mainActivity to be set, because readScreenWidth reads the width from that
     * activity's window manager. It refreshes the cached screenWidth as a side effect and logs it
     * together with the display density.
     */
    public static void logMeasuredWidth() {
        screenWidth = readScreenWidth();
        float density = AppState.getInstance().context.getResources().getDisplayMetrics().density;
        Log.i("MeasuredWidth", ("MeasuredWidth = "+screenWidth+" density = "+density));
    }

    /**
     * Any exception from Color.parseColor, such as a null, empty or malformed string, falls back
     * to the platform darker_gray color. Callers therefore always get a usable color. For example
     * "#ff0000" parses normally and "blue-ish" yields the gray.
     */
    public static int parseColorOrDefault(String colorCode) {
        int color;
        try {
            color = Color.parseColor(colorCode);
        }
        catch(Exception  e) {
            color =  AppState.getInstance().context.getResources().getColor(android.R.color.darker_gray);
        }
        return color;
    }

    /**
     * The context parameter is not read. The connectivity service is taken from the app-wide
     * AppState context. A null active network means no connection. A network that is still
     * connecting counts as connected, so a true result does not promise that traffic can flow yet.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) (AppState.getInstance().context).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Multiplies by the display density of the app-wide context. For example, 16 dp on a screen
     * with density 2.0 gives 32.0 px. The result is not rounded, so callers that need whole pixels
     * must cast or round it.
     */
    public static float dpToPx(float dp) {
        float px = dp * AppState.getInstance().context.getResources().getDisplayMetrics().density;
        return px;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The factor is parsed from the string resource device_size_ratio on every call. A value that
     * is not a number throws NumberFormatException. For example, a ratio of "1.5" turns a size of
     * 10 into 15.0.
     */
    public static float scaleByDeviceRatio(float size)
    {
        float scale = Float.parseFloat(AppState.getInstance().context.getResources().getString(R.string.device_size_ratio));
        return (size*scale);
    }

    /**
     * Display.getSize reports the app's usable window size in pixels for the main activity's
     * display. The value is stored in the static screenWidth before it is returned.
     */
    public  static int readScreenWidth() {
        Display display  = AppState.getInstance().mainActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        return screenWidth;
    }

    /**
     * Reads widthPixels from a fresh DisplayMetrics filled by the main activity's default display.
     * This does not touch the cached screenWidth.
     */
    public static int getScreenWidthPixels() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        AppState.getInstance().mainActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Only the HSV value (brightness) channel is changed. Type 1 darkens it by 10%. Any other type
     * pulls it towards full brightness with 0.2 + 0.8*v. For v = 0.5, type 1 gives 0.45 and other
     * types give 0.6. Hue and saturation are kept.
     */
    public static int shadeColor(int type, int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (type == 1) {
            hsv[2] *= 0.9f;
        } else {
            hsv[2] = 0.2f + 0.8f * hsv[2];
        }
        return Color.HSVToColor(hsv);
    }

    /**
     * StateListDrawable uses the first state set that matches, in the order states were added. The
     * empty set matches every state, so it must be added last. Added first, it would hide the
     * pressed and focused shade. Pressed and focused share one drawable, brightened through
     * shadeColor(0, ...).
     */
    public static StateListDrawable createColorStateDrawable (int color) {

        ColorDrawable pressedDrawable = new ColorDrawable(shadeColor(0, color));
        int[] pressed = new int[]{android.R.attr.state_pressed};

        int[] focused = new int[]{android.R.attr.state_focused};

        int[] enabled = new int[]{};
        StateListDrawable colorStateDrawable = new StateListDrawable();
        colorStateDrawable.addState(pressed, pressedDrawable);
        colorStateDrawable.addState(focused, pressedDrawable);
        colorStateDrawable.addState(enabled, new ColorDrawable(color));

        return colorStateDrawable;
    }

    /**
     * The prefix test is case sensitive and runs before upper-casing. Manufacturer "Maker" with
     * model "Maker Z1" gives "MAKER Z1". Model "Z1" gives "MAKER Z1" through the joined branch.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model.toUpperCase();
        }
    }

    /**
     * Returns the Settings.Secure ANDROID_ID value read through the given context's content
     * resolver.
     */
    public static String getAndroidId(Context activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Runs only for a logged-in user (non-empty user id), an unexpired session and a sync state of
     * 0. When online it sends dirty flags and then checks Play services. When offline it shows the
     * bottom bar, which on newer platform versions also schedules a network job. The
     * checkPlayServices result is not used here.
     */
    public static void refreshIfConnected() {
        if(!AppState.getInstance().appPreferences.getUserId().isEmpty() && !AppState.getInstance().appPreferences.isSessionExpired() && AppState.getInstance().appPreferences.getSyncState() == 0) {

            if(isNetworkConnected(AppState.getInstance().mainActivity)) {
                AppState.getInstance().requestManager.sendDirtyFlags();
                checkPlayServices();
            }
            else {
                showBottomBar();
            }
        }
    }

    public static boolean validateFormField(ComponentData componentData) {
        // Returns false as soon as any check fails and records the error code on componentData for
        // markFieldError to read. It only ever sets formValidationError and never clears it. A
        // switch on a null inputType string throws NullPointerException.
        boolean isValid = true;

        String componentValue = componentData.formComponentValue;

        // Error codes: 1 = invalid phone, 2 = too short, 3 = invalid email
        switch(componentData.inputType) {
            // A non-empty value must match the platform PHONE pattern, otherwise error code 1 is
            // recorded.
            case "phone_number":
                if(!isValidPhone(componentValue)) {
                    componentData.formValidationError = 1;
                    isValid = false;
                }
                break;
            // The value must match the platform EMAIL_ADDRESS pattern, otherwise error code 3 is
            // recorded.
            case "email":
                if(isValidEmail(componentValue) == false) {
                    componentData.formValidationError = 3;
                    isValid = false;
                }
                break;
        }

        //String Length Check
        if((componentData.component.componentType == 24 || componentData.component.componentType == 25 || componentData.component.componentType == 26
                    || componentData.component.componentType == 54 || componentData.component.componentType == 28 || componentData.component.componentType == 36
                    || componentData.component.componentType == 51 || componentData.component.componentType == 52)
                && componentData.formComponentValue.length() < componentData.minLength) {
            // The length check runs after the format check and overwrites its code. A too-short
            // invalid email therefore ends with code 2, and markFieldError then shows the length
            // message, not the invalid message. Only the listed component types are length-checked
            // against minLength.
            componentData.formValidationError = 2;
            isValid = false;
        }

        return isValid;
    }

    /**
     * method is used for checking valid email id format.
     *
     * @param target for email id.
     * @return boolean true for valid false for invalid.
     */
    public static boolean isValidEmail(CharSequence target) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Uses the platform PHONE regex, which accepts digits along with common separators such as
     * spaces, dashes, dots and parentheses.
     */
    private static boolean isValidPhone(String phone) {
        return android.util.Patterns.PHONE.matcher(phone).matches();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void markFieldError(ComponentData componentData, int position) {

        // The list is looked up on the current screen's root view by id linearlist, so a form must
        // be showing when this is called.
        FWRecyclerView recyclerView = ((FWRecyclerView) AppState.getInstance().screenController.currentScreen.mView.findViewById(R.id.linearlist));
        // findViewHolderForAdapterPosition returns null for rows that are not currently laid out.
        // In that case nothing is styled and formIsComponentValid is left unchanged, so callers
        // should scroll the row into view first.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {

            View rootView = viewHolder.itemView;
            int componentType = componentData.component.componentType;

            // This branch handles a mandatory field left empty, with messages chosen by component
            // type. The else branch handles a filled field whose format or length check failed.
            if(componentData.isMendatory && componentData.formComponentValue.isEmpty()) {
                // These text types get the full treatment: the hint is cleared so the error text
                // is readable, focus is moved to the field, the message is set, and the heading,
                // border and asterisk are turned to the error color.
                if(componentType == 24 || componentType == 28 || componentType == 36) {
                    ((FWEditText) rootView.findViewById(R.id.edt_text)).setHint("");
                    // requestFocus also moves the keyboard focus, so the last row marked in a pass
                    // ends up holding focus.
                    rootView.findViewById(R.id.edt_text).requestFocus();
                    ((TextView) rootView.findViewById(R.id.errorText)).setText(componentData.formComponentKey+" is mandatory");
                    ((TextView) rootView.findViewById(R.id.heading)).setTextColor(ContextCompat.getColor(AppState.getInstance().mainActivity, R.color.error_color));
                    rootView.findViewById(R.id.edt_text).setBackground(ContextCompat.getDrawable(AppState.getInstance().mainActivity, R.drawable.edittext_error_border));
                    ((TextView) rootView.findViewById(R.id.asterisk)).setTextColor(ContextCompat.getColor(AppState.getInstance().mainActivity, R.color.error_color));
                }
                else if(componentType == 52) {
                    ((FWEditText) rootView.findViewById(R.id.edt_text)).setHint("");
                    rootView.findViewById(R.id.edt_text).requestFocus();
                    ((TextView) rootView.findViewById(R.id.errorText)).setText(componentData.formComponentKey+ " is mandatory");
                    ((TextView) rootView.findViewById(R.id.heading)).setTextColor(ContextCompat.getColor(AppState.getInstance().mainActivity, R.color.error_color));
                    rootView.findViewById(R.id.edt_text).setBackground(ContextCompat.getDrawable(AppState.getInstance().mainActivity, R.drawable.edittext_error_border));
                    ((TextView) rootView.findViewById(R.id.asterisk)).setTextColor(ContextCompat.getColor(AppState.getInstance().mainActivity, R.color.error_color));
                }
                else if(componentType == 39) {
                    ((TextView) rootView.findViewById(R.id.errorText)).setText("Please select one of the above.");
                }
                else if(componentType == 37 || componentType == 38) {
                    ((TextView) rootView.findViewById(R.id.errorText)).setText("Please select one of the above option.");
                    // Both types show the same selection message, but only type 38 also colors its
                    // asterisk.
                    if(componentType == 38) {
                        ((TextView) rootView.findViewById(R.id.asterisk)).setTextColor(ContextCompat.getColor(AppState.getInstance().mainActivity, R.color.error_color));
                    }
                }
                else if(componentType == 25 || componentType == 26 || componentType == 51 || componentType == 54) {
                    ((FWEditText) rootView.findViewById(R.id.edt_text)).setHint("");
                    rootView.findViewById(R.id.edt_text).requestFocus();
                    ((TextView) rootView.findViewById(R.id.errorText)).setText(componentData.formComponentKey + " is mandatory");
                    rootView.findViewById(R.id.edt_text).setBackground(ContextCompat.getDrawable(AppState.getInstance().mainActivity, R.drawable.edittext_error_border));
                    ((TextView) rootView.findViewById(R.id.asterisk)).setTextColor(ContextCompat.getColor(AppState.getInstance().mainActivity, R.color.error_color));
                }
                else if(componentType == 56) {
                    ((TextView) rootView.findViewById(R.id.file_type)).setTextColor(ContextCompat.getColor(AppState.getInstance().mainActivity, R.color.error_color));
                }
                else if(componentType == 50) {
                    ((FWEditDateTimeText) rootView.findViewById(R.id.edt_text)).setHint("");
                    rootView.findViewById(R.id.edt_text).requestFocus();
                    ((TextView) rootView.findViewById(R.id.errorText)).setText(componentData.formComponentKey + " is mandatory");
                    ((TextView) rootView.findViewById(R.id.heading)).setTextColor(ContextCompat.getColor(AppState.getInstance().mainActivity, R.color.error_color));
                    rootView.findViewById(R.id.edt_text).setBackground(ContextCompat.getDrawable(AppState.getInstance().mainActivity, R.drawable.edittext_error_border));
                    ((TextView) rootView.findViewById(R.id.asterisk)).setTextColor(ContextCompat.getColor(AppState.getInstance().mainActivity, R.color.error_color));
                }
                else if(componentType == 74) {
                    ((TextView) rootView.findViewById(R.id.errorText)).setText("Signature is mandatory !");
                    ((TextView) rootView.findViewById(R.id.asterisk)).setTextColor(ContextCompat.getColor(AppState.getInstance().mainActivity, R.color.error_color));
                }
            }
            else {
                // The same component types that validateFormField length-checks, so any code 1, 2
                // or 3 it set is shown here.
                if(componentType == 24 || componentType == 25 || componentType == 26
                        || componentType == 28 || componentType == 36
                        || componentType == 51 || componentType == 52 || componentType == 54) {
                    // An empty non-mandatory field is left unmarked even if a validation code is
                    // present.
                    if(!componentData.formComponentValue.isEmpty()) {
                        // Codes 1 and 3 share one "Invalid" message built from the field key. Code
                        // 2 reports the minLength. For a field "Name" with minLength 3 it reads
                        // "Name should be atleast of 3 characters".
                        if(componentData.formValidationError == 1 || componentData.formValidationError == 3) {
                            ((TextView) rootView.findViewById(R.id.errorText)).setText("Invalid " + componentData.formComponentKey);
                        }
                        else if(componentData.formValidationError == 2) {
                            ((TextView) rootView.findViewById(R.id.errorText)).setText(componentData.formComponentKey + " should be atleast of " + componentData.minLength + " characters");
                        }

                        rootView.findViewById(R.id.edt_text).requestFocus();
                        // Only these types have their heading turned red. Types 25, 26, 51 and 54
                        // get the border and asterisk change without it.
                        if(componentType == 24 || componentType == 28 || componentType == 52
                                || componentType == 36) {
                            ((TextView) rootView.findViewById(R.id.heading)).setTextColor(ContextCompat.getColor(AppState.getInstance().mainActivity, R.color.error_color));
                        }
                        rootView.findViewById(R.id.edt_text).setBackground(ContextCompat.getDrawable(AppState.getInstance().mainActivity, R.drawable.edittext_error_border));
                        ((TextView) rootView.findViewById(R.id.asterisk)).setTextColor(ContextCompat.getColor(AppState.getInstance().mainActivity, R.color.error_color));
                    }
                }
            }
            // Set only when the row's view holder was found. Rows off screen keep their earlier
            // validity flag.
            componentData.formIsComponentValid = false;
        }
    }

    /**
     * Check for Google Play services
     */
    private static boolean checkPlayServices() {
        // Request code handed to the Play services error dialog. An activity result for that
        // dialog would arrive with this code.
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppState.getInstance().mainActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A recoverable error shows the library's resolution dialog over the main activity.
            // Any other failure finishes the main activity. Both paths return false.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, AppState.getInstance().mainActivity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("Push Alert Token", "This device is not supported.");
                AppState.getInstance().mainActivity.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * method is used for get extension of file Path.
     *
     * @param fileName for get extension of file path.
     * @return extension of file from path.
     */
    public static String getFileExtension(String fileName) {
        // If there is no dot, lastIndexOf returns -1, so the substring starts at 0 and the whole
        // name is returned. "photo.tar.gz" gives "gz", and "README" gives "README".
        return fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
    }

    /**
     * method is used for get media file Path from Uri.
     *
     * @param uri       for get Path of media file from Uri.
     * @param mediaType 13 image, 14 audio, 15 video.
     * @return get Path of media file from Uri.
     */
    public static String getPathFromMediaUri(Uri uri, int mediaType) {
        String path = null, image_id, column = null, id = "";
        Uri uriExternal = null;

        // Any other mediaType leaves column, id and uriExternal unset, so the later query has no
        // table to search.
        switch (mediaType) {
            case 13:
                column = MediaStore.Images.Media.DATA;
                id = MediaStore.Images.Media._ID;
                uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case 14:
                column = MediaStore.Audio.Media.DATA;
                id = MediaStore.Audio.Media._ID;
                uriExternal = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case 15:
                column = MediaStore.Video.Media.DATA;
                id = MediaStore.Video.Media._ID;
                uriExternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
        }

        String[] projection = {column};
        // From API 19 the URI is treated as a document URI. Its id is mapped to a row of the
        // matching external MediaStore table, and the DATA column of that row is read.
        if (Build.VERSION.SDK_INT >= 19) {
            // Document ids of the form "type:number" are split at the colon. For example
            // "image:42" becomes "42", which is then matched against the table's _ID column.
            image_id = DocumentsContract.getDocumentId(uri);
            if (image_id.contains(":"))
                image_id = image_id.split(":")[1];

            String sel = id + "=?";
            // The query asks only for the data column, so columnIndex refers to that single
            // projected column.
            Cursor cursor = (AppState.getInstance().context).getContentResolver().query(uriExternal, projection, sel, new String[]{image_id}, null);
            int columnIndex = cursor.getColumnIndex(projection[0]);

            // No matching row gives an empty string rather than null, so callers on this path see
            // "" for an unknown document.
            if (cursor.moveToFirst())
                path = cursor.getString(columnIndex);
            else
                path = "";

            cursor.close();
        } else if (Build.VERSION.SDK_INT >= 19 && path != "") {
            return "";
        } else {
            // Before API 19 the URI is queried directly. loadInBackground runs synchronously on
            // the calling thread. A null cursor leaves path null.
            CursorLoader cursorLoader = new CursorLoader((AppState.getInstance().context), uri, projection, null, null, null);
            Cursor cursor = cursorLoader.loadInBackground();

            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                cursor.moveToFirst();
                path = cursor.getString(columnIndex);
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Looks up an existing MediaStore image row whose DATA column equals the file's absolute path.
     * If one exists, its content URI is returned. Otherwise a new row holding only that path is
     * inserted, and the URI returned by insert is used.
     */
    public static Uri getImageUriForFile(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        // A cursor that is not null but has no rows is closed in the else branch before the
        // insert, so neither path leaks it.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();

            // The row id is appended to the images table URI. For example, id 57 gives the
            // external images URI followed by "/57".
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);

            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Compresses to JPEG at quality 90 and Base64-encodes the bytes. Base64.DEFAULT inserts line
     * breaks into long output, so the result may contain newlines. Any alpha channel is lost in
     * the JPEG conversion. On IOException the empty string is returned.
     */
    public static String bitmapToBase64(Bitmap mBitmap) {
        String imgData = "";
        try {
            ByteArrayOutputStream oStream = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, oStream);
            byte[] bArr = oStream.toByteArray();
            imgData = Base64.encodeToString(bArr, Base64.DEFAULT);
            oStream.flush();
            oStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgData;
    }

    /**
     * method is used for Decode a bitmap from file path.
     *
     * @param path file path of image file.
     * @return bitmap.
     */
    public static Bitmap decodeBitmapFile(String path) {
        // inSampleSize 2 halves each dimension, so a 2000x1000 file decodes to about 1000x500, a
        // quarter of the pixels. A null path is turned into a caught NullPointerException, and the
        // method returns null, as it does when decoding fails.
        Bitmap decodedByte = null;
        try {
            if (path != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                options.inPurgeable = true;
                decodedByte = BitmapFactory.decodeFile(path, options);
            } else {
                throw new NullPointerException();
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return decodedByte;
    }

    /**
     * Intrinsic size is 50x50, but the initial bounds are 40x40. A view or LayerDrawable that sets
     * new bounds replaces the 40x40 box.
     */
    public static ShapeDrawable createCircleDrawable(int color) {
        ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
        mDrawable.setIntrinsicHeight(50);
        mDrawable.setIntrinsicWidth(50);
        mDrawable.setBounds(new Rect(0, 0, 40, 40));
        mDrawable.getPaint().setColor(color);
        return mDrawable;
    }

    /**
     * Builds the Graph API picture URL for a user id, with the width and height as query
     * parameters. The id is inserted without encoding.
     */
    public static String buildFacebookPictureUrl(String userId, int width, int height) {
        return "https://graph.facebook.com/"+userId+"/picture?width="+width+"&height="+height;
    }

    /**
     * Takes everything after the last slash as the file name. Only the percent sign itself is
     * replaced, so "a%20b.png" becomes "a 20b.png". The file is placed in a dot-prefixed folder
     * named after the package under external storage.
     */
    public static String getLocalFilePath(String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if(fileName.contains("%")) {
            fileName = fileName.replace("%", " ");
        }
        String filePath = Environment.getExternalStorageDirectory() + "/."+AppState.getInstance().mainActivity.getPackageName()+"/" + fileName;
        return filePath;
    }

    /**
     * Returns true only when both the x pair and the y pair differ by at most 5 units, with the
     * limit included. The arguments pair x1 with x2 and y1 with y2. For (10, 13, 20, 26) the x gap
     * is 3 but the y gap is 6, so the result is false.
     */
    public static boolean isNearlyEqual(float x1, float x2, float y1, float y2) {
        float diffX = Math.abs(x1 - x2);
        float diffY = Math.abs(y1 - y2);
        if(diffX > 5f){
            return false;
        } else if (diffY > 5f) {
            return false;
        }
        return true;
    }

    /**
     * With lighten set, each channel moves toward white by the fraction amount: c' = c*(1-amount)
     * + 255*amount. For red 100 and amount 0.3 that is 100*0.7/255 + 0.3 = 0.5745, times 255 gives
     * 146.
     */
    public static int adjustColorBrightness(int color, float amount, boolean lighten) {
        if(lighten) {
            // for lighten
            float red = Color.red(color) * (1 - amount) / 255 + amount;
            float green = Color.green(color) * (1 - amount) / 255 + amount;
            float blue = Color.blue(color) * (1 - amount) / 255 + amount;

            return Color.rgb((int)(red * 255), (int)(green * 255), (int)(blue * 255));
        }

        // The darken path subtracts amount from the normalized channel, scales back to 0-255 and
        // divides by amount. For red 200 and amount 0.5: (0.784 - 0.5)*255/0.5 = 144.8, truncated
        // to 144. The same formula is applied to green and blue.
        float red  = ((Float.parseFloat("" + Color.red(color)) / 255f  - amount) * 255) / amount;
        float green = ((Float.parseFloat("" + Color.green(color)) / 255f  - amount) * 255) / amount;
        float blue = ((Float.parseFloat("" + Color.blue(color)) / 255f  - amount) * 255) / amount;

        return Color.rgb((int)red, (int)green, (int)blue);
    }

    /**
     * The border argument is a drawable resource id drawn as the bottom layer. The rounded, filled
     * GradientDrawable sits on top with no inset, so the rounded fill covers the same bounds. The
     * corner radius is in pixels.
     */
    public static LayerDrawable createRoundedBackground(int fillColor, int border, int corner) {
        GradientDrawable shape1 = new GradientDrawable();
        shape1.setCornerRadius(corner);
        shape1.setColor(fillColor);


        Drawable[] layers = new Drawable[2];
        Drawable borderDrawable  = ContextCompat.getDrawable(AppState.getInstance().context, border);
        layers[0] = borderDrawable;
        layers[1] = shape1;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0); //(int index, int l(left), int t(top), int r(right), int b(botom)
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);

        return layerDrawable;
    }

    /**
     * Stacks eleven SpeechBubbleShape layers, drawn from index 0 upward. Layers 0-8 are grey tones
     * whose color strings differ only in their alpha byte, and they form a soft edge around the
     * bubble. Layer 9 is a light fill, and layer 10, the theme color, is drawn last on top.
     */
    public static LayerDrawable createSelfBubbleBackground(Context context, boolean isCustomUi) {
        int layer = (int) context.getResources().getDimension(R.dimen.dimension_5);
        int padding = (int) context.getResources().getDimension(R.dimen.dimension_p5);

        // With a custom UI the fill is the toolbar color from preferences, lightened by 30%
        // through adjustColorBrightness. Otherwise a fixed light grey is used. A malformed toolbar
        // color falls back to darker_gray through parseColorOrDefault before lightening.
        int themeBaseColor = isCustomUi ? adjustColorBrightness(parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()),
                0.3f, true) : parseColorOrDefault("#e4e4e4");

        ShapeDrawable shapeDrawable0  = new ShapeDrawable(new SpeechBubbleShape(context, parseColorOrDefault("#02dddddd"), isCustomUi));
        // In its default nesting mode LayerDrawable adds up the paddings of its layers. These
        // per-layer paddings together decide how far the bubble's content sits from its edges.
        shapeDrawable0.setPadding(padding, padding, padding, padding);

        ShapeDrawable shapeDrawable1  = new ShapeDrawable(new SpeechBubbleShape(context, parseColorOrDefault("#11dddddd"), isCustomUi));
        shapeDrawable1.setPadding(padding, padding, padding, padding);


        ShapeDrawable shapeDrawable2  = new ShapeDrawable(new SpeechBubbleShape(context, parseColorOrDefault("#28dddddd"), isCustomUi));
        shapeDrawable2.setPadding(padding, padding, padding, padding);


        ShapeDrawable shapeDrawable3  = new ShapeDrawable(new SpeechBubbleShape(context, parseColorOrDefault("#36dddddd"), isCustomUi));
        shapeDrawable3.setPadding(padding, 0, padding, padding);


        ShapeDrawable shapeDrawable4  = new ShapeDrawable(new SpeechBubbleShape(context, parseColorOrDefault("#aedddddd"), isCustomUi));
        shapeDrawable4.setPadding(padding, 0, padding, padding);


        ShapeDrawable shapeDrawable5  = new ShapeDrawable(new SpeechBubbleShape(context, parseColorOrDefault("#73dddddd"), isCustomUi));
        shapeDrawable5.setPadding(padding, 0, padding, padding);

        ShapeDrawable shapeDrawable6  = new ShapeDrawable(new SpeechBubbleShape(context, parseColorOrDefault("#7fdddddd"), isCustomUi));
        shapeDrawable6.setPadding(0, 0, 0, padding);


        ShapeDrawable shapeDrawable7  = new ShapeDrawable(new SpeechBubbleShape(context, parseColorOrDefault("#aedddddd"), isCustomUi));
        shapeDrawable7.setPadding(0, 0, 0, padding);

        ShapeDrawable shapeDrawable8  = new ShapeDrawable(new SpeechBubbleShape(context, parseColorOrDefault("#ccdddddd"), isCustomUi));
        shapeDrawable8.setPadding(0, 0, 0, padding);


        ShapeDrawable shapeDrawable9  = new ShapeDrawable(new SpeechBubbleShape(context, parseColorOrDefault("#f1f1f1"), isCustomUi));
        shapeDrawable9.setPadding(padding, padding, padding, padding);



        ShapeDrawable shapeDrawable10  = new ShapeDrawable(new SpeechBubbleShape(context, themeBaseColor, isCustomUi));


        Drawable[] layers = new Drawable[11];


        layers[0] = shapeDrawable0;
        layers[1] = shapeDrawable1;
        layers[2] = shapeDrawable2;
        layers[3] = shapeDrawable3;
        layers[4] = shapeDrawable4;
        layers[5] = shapeDrawable5;
        layers[6] = shapeDrawable6;
        layers[7] = shapeDrawable7;
        layers[8] = shapeDrawable8;
        layers[9] = shapeDrawable9;
        layers[10] = shapeDrawable10;
        LayerDrawable messageBgDrawable = new LayerDrawable(layers);


        messageBgDrawable.setLayerInset(0, 0, 0, 0, 0);
        messageBgDrawable.setLayerInset(1, 0, 0, 0, 0);
        messageBgDrawable.setLayerInset(2, 0, 0, 0, 0);
        // Layers 3-5 are pushed down by the dimension_5 size and layers 6-8 are pulled in from the
        // left and right by it. The translucent layers are offset from one another rather than all
        // drawn in the same box.
        messageBgDrawable.setLayerInset(3, 0, layer, 0, 0);
        messageBgDrawable.setLayerInset(4, 0, layer, 0, 0);
        messageBgDrawable.setLayerInset(5, 0, layer, 0, 0);
        messageBgDrawable.setLayerInset(6, layer, 0, layer, 0);
        messageBgDrawable.setLayerInset(7, layer, 0, layer, 0);
        messageBgDrawable.setLayerInset(8, layer, 0, layer, 0);
        messageBgDrawable.setLayerInset(9, 0, 0, 0, 0);
        messageBgDrawable.setLayerInset(10, 0, 0, 0, 0);



        return messageBgDrawable;
    }

    /**
     * Builds the same eleven-layer stack, colors, paddings and insets as
     * createSelfBubbleBackground, but with ChatBubbleShape as the outline. Any change to the layer
     * recipe has to be made in both methods to keep the two bubble styles matching.
     */
    public static LayerDrawable createPeerBubbleBackground(Context context, boolean isCustomUi) {
        int layer = (int) context.getResources().getDimension(R.dimen.dimension_5);
        int padding = (int) context.getResources().getDimension(R.dimen.dimension_p5);
        // The fill color is chosen by the same rule as in the self bubble, so both sides of a
        // conversation share the theme tint when a custom UI is on.
        int themeBaseColor = isCustomUi ? adjustColorBrightness(parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()),
                0.3f, true) : parseColorOrDefault("#e4e4e4");

        ShapeDrawable shapeDrawable0  = new ShapeDrawable(new ChatBubbleShape(context, parseColorOrDefault("#02dddddd"), isCustomUi));
        shapeDrawable0.setPadding(padding, padding, padding, padding);

        ShapeDrawable shapeDrawable1  = new ShapeDrawable(new ChatBubbleShape(context, parseColorOrDefault("#11dddddd"), isCustomUi));
        shapeDrawable1.setPadding(padding, padding, padding, padding);


        ShapeDrawable shapeDrawable2  = new ShapeDrawable(new ChatBubbleShape(context, parseColorOrDefault("#28dddddd"), isCustomUi));
        shapeDrawable2.setPadding(padding, padding, padding, padding);


        ShapeDrawable shapeDrawable3  = new ShapeDrawable(new ChatBubbleShape(context, parseColorOrDefault("#36dddddd"), isCustomUi));
        shapeDrawable3.setPadding(padding, 0, padding, padding);


        ShapeDrawable shapeDrawable4  = new ShapeDrawable(new ChatBubbleShape(context, parseColorOrDefault("#aedddddd"), isCustomUi));
        shapeDrawable4.setPadding(padding, 0, padding, padding);


        ShapeDrawable shapeDrawable5  = new ShapeDrawable(new ChatBubbleShape(context, parseColorOrDefault("#73dddddd"), isCustomUi));
        shapeDrawable5.setPadding(padding, 0, padding, padding);

        ShapeDrawable shapeDrawable6  = new ShapeDrawable(new ChatBubbleShape(context, parseColorOrDefault("#7fdddddd"), isCustomUi));
        shapeDrawable6.setPadding(0, 0, 0, padding);


        ShapeDrawable shapeDrawable7  = new ShapeDrawable(new ChatBubbleShape(context, parseColorOrDefault("#aedddddd"), isCustomUi));
        shapeDrawable7.setPadding(0, 0, 0, padding);

        ShapeDrawable shapeDrawable8  = new ShapeDrawable(new ChatBubbleShape(context, parseColorOrDefault("#ccdddddd"), isCustomUi));
        shapeDrawable8.setPadding(0, 0, 0, padding);


        ShapeDrawable shapeDrawable9  = new ShapeDrawable(new ChatBubbleShape(context, parseColorOrDefault("#f1f1f1"), isCustomUi));
        shapeDrawable9.setPadding(padding, padding, padding, padding);


        ShapeDrawable shapeDrawable10  = new ShapeDrawable(new ChatBubbleShape(context, themeBaseColor, isCustomUi));


        Drawable[] layers = new Drawable[11];


        layers[0] = shapeDrawable0;
        layers[1] = shapeDrawable1;
        layers[2] = shapeDrawable2;
        layers[3] = shapeDrawable3;
        layers[4] = shapeDrawable4;
        layers[5] = shapeDrawable5;
        layers[6] = shapeDrawable6;
        layers[7] = shapeDrawable7;
        layers[8] = shapeDrawable8;
        layers[9] = shapeDrawable9;
        layers[10] = shapeDrawable10;
        LayerDrawable messageBgDrawable = new LayerDrawable(layers);


        messageBgDrawable.setLayerInset(0, 0, 0, 0, 0);
        messageBgDrawable.setLayerInset(1, 0, 0, 0, 0);
        messageBgDrawable.setLayerInset(2, 0, 0, 0, 0);
        // The insets repeat the self bubble's pattern: top offset for layers 3-5 and side offsets
        // for layers 6-8.
        messageBgDrawable.setLayerInset(3, 0, layer, 0, 0);
        messageBgDrawable.setLayerInset(4, 0, layer, 0, 0);
        messageBgDrawable.setLayerInset(5, 0, layer, 0, 0);
        messageBgDrawable.setLayerInset(6, layer, 0, layer, 0);
        messageBgDrawable.setLayerInset(7, layer, 0, layer, 0);
        messageBgDrawable.setLayerInset(8, layer, 0, layer, 0);
        messageBgDrawable.setLayerInset(9, 0, 0, 0, 0);
        messageBgDrawable.setLayerInset(10, 0, 0, 0, 0);



        return messageBgDrawable;
    }

    /**
     * Formats in the default locale and time zone on a 24-hour clock. A new SimpleDateFormat is
     * created on each call, so concurrent callers never share one formatter.
     */
    public static String formatTime(long milliSec) {
        Date d = new Date(milliSec);
        return new SimpleDateFormat("HH:mm").format(d);
    }

    /**
     * Day-month-year with dashes, in the default time zone.
     */
    public static String formatDate(long milliSec) {
        Date d = new Date(milliSec);
        return new SimpleDateFormat("dd-MM-yyyy").format(d);
    }

    /**
     * Both conditions are needed: the two stamps lie less than 24 hours (86,400,000 ms) apart, and
     * they fall on the same weekday in the default calendar. For 23:00 on one day and 01:00 on the
     * next, the gap is 2 hours but the weekdays differ, so the result is false.
     */
    public static boolean isWithinSameDay(final long timestamp1, final long timestamp2) {
        long diff = timestamp1 - timestamp2;
        if(Math.abs(diff) < 24 * 60 * 60 * 1000) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(timestamp1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(timestamp2);
            return cal1.get(Calendar.DAY_OF_WEEK) == cal2.get(Calendar.DAY_OF_WEEK);
        }
        return false;
    }

    /**
     * Stamps less than 48 hours old (172,800,000 ms, which fits in an int) are labelled by weekday
     * difference. Older stamps use a month-day-year pattern. A future stamp gives a negative age
     * and also enters the first branch.
     */
    public static String formatRelativeDate(long milliSec) {
        Calendar cal = Calendar.getInstance();
        cal .setTimeInMillis(milliSec);
        long currTime = Calendar.getInstance().getTimeInMillis();
        if(currTime - milliSec < 2 * 24 * 60 * 60 * 1000) {
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            Calendar curr = Calendar.getInstance();
            // The weekday difference wraps at the week boundary. For today Sunday (1) and the
            // stamp Saturday (7), 1 - 7 = -6, which is treated the same as 1 and gives
            // "Yesterday".
            int diff = curr.get(Calendar.DAY_OF_WEEK) - dayOfWeek;
            if(diff == 0) {
                return "Today";
            }
            else if(diff == 1 || diff == -6) {
                return "Yesterday";
            }
            else {
                Date d = new Date(milliSec);
                return new SimpleDateFormat("MMM dd, yyyy").format(d);
            }
        }
        else {
            Date d = new Date(milliSec);
            return new SimpleDateFormat("MMM dd, yyyy").format(d);
        }
    }

    /**
     * Follows the same age and weekday rules as formatRelativeDate. Today shows only the time. A
     * weekday difference of 2 inside the 48-hour window uses a two-digit year, and older stamps
     * use four digits.
     */
    public static String formatRelativeTime(long milliSec) {
        Calendar cal = Calendar.getInstance();
        cal .setTimeInMillis(milliSec);
        long currTime = Calendar.getInstance().getTimeInMillis();
        if(currTime - milliSec < 2 * 24 * 60 * 60 * 1000) {
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            Calendar curr = Calendar.getInstance();
            int diff = curr.get(Calendar.DAY_OF_WEEK) - dayOfWeek;
            if(diff == 0) {
                Date d = new Date(milliSec);
                return new SimpleDateFormat("HH:mm").format(d);
            }
            else if(diff == 1 || diff == -6) {
                return "Yesterday";
            }
            else {
                Date d = new Date(milliSec);
                return new SimpleDateFormat("MMM dd, yy").format(d);
            }
        }
        else {
            Date d = new Date(milliSec);
            return new SimpleDateFormat("MMM dd, yyyy").format(d);
        }
    }

    /**
     * Draws the avatar image resource over a filled circle of the given color, with neither layer
     * inset. Because the LayerDrawable gives both layers its bounds, the circle's own 40x40 bounds
     * are replaced when the avatar is laid out.
     */
    public static LayerDrawable createAvatarDrawable(int avatarBackgroundColor) {
        Drawable[] layers = new Drawable[2];
        Drawable circleDrawable  = createCircleDrawable(avatarBackgroundColor);
        layers[0] = circleDrawable;
        layers[1] = ContextCompat.getDrawable(AppState.getInstance().context, R.drawable.user_avatar);
        LayerDrawable avatarDrawable = new LayerDrawable(layers);
        avatarDrawable.setLayerInset(0, 0, 0, 0, 0); //(int index, int l(left), int t(top), int r(right), int b(botom)
        avatarDrawable.setLayerInset(1, 0, 0, 0, 0);
        return avatarDrawable;
    }

    /**
     * Uses the same 48-hour weekday rules as the other relative formatters, but always includes
     * the time. Today gives "HH:mm", yesterday gives "Yesterday at HH:mm", and anything else gives
     * the abbreviated month and day followed by " at " and the time.
     */
    public static String formatChatTimestamp(long milliSec) {
        Calendar cal = Calendar.getInstance();
        cal .setTimeInMillis(milliSec);
        long currTime = Calendar.getInstance().getTimeInMillis();
        if(currTime - milliSec < 2 * 24 * 60 * 60 * 1000) {
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            Calendar curr = Calendar.getInstance();
            int diff = curr.get(Calendar.DAY_OF_WEEK) - dayOfWeek;
            if(diff == 0) {
                Date d = new Date(milliSec);
                return new SimpleDateFormat("HH:mm").format(d);
            }
            else if(diff == 1 || diff == -6) {
                Date d = new Date(milliSec);
                return "Yesterday at " + new SimpleDateFormat("HH:mm").format(d);
            }
            else {
                Date d = new Date(milliSec);
                SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd");
                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                return sdf1.format(d) + " at " + sdf2.format(d);
            }
        }
        else {
            Date d = new Date(milliSec);
            SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            return sdf1.format(d) + " at " + sdf2.format(d);
        }
    }

    /**
     * Reads the MediaStore "orientation" column for the URI, which holds a rotation in degrees. It
     * returns -1 unless the query yields exactly one row, so callers treat -1 as "not rotated".
     */
    private static int readImageOrientation(Context context, Uri sourceUri) {
        String[] mediaDetails = { "orientation" };

        Cursor cursor = context.getContentResolver().query(sourceUri, mediaDetails, null, null, null);
        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    public static Bitmap fixImageOrientation(Bitmap bitmap, Uri fileUri) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        try {
            ExifInterface exif = new ExifInterface(fileUri.toString());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The rotation applied below comes from the MediaStore orientation column read through the
        // main activity. Only the values 90 and 270 trigger a turn.
        int rotation = readImageOrientation(AppState.getInstance().mainActivity, fileUri);

        int imageHeight, imageWidth;
        // A quarter turn swaps the axes, so width and height are swapped before rotating. A
        // 3000x4000 bitmap with rotation 90 is treated as 4000 wide and 3000 high. The rotation is
        // done with a Matrix through createBitmap, with filtering on.
        if(rotation == 90 || rotation == 270) {
            imageWidth = bitmap.getHeight();
            imageHeight = bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        else {
            imageWidth  = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }

        // heightRatio is height over width. For 4000x3000 it is 0.75, and the scaling helpers use
        // it to keep the aspect ratio.
        double widthRatio  = 1.0 * imageWidth / imageHeight;
        double heightRatio = 1.0 * imageHeight / imageWidth;
        int displayHeight = AppUtils.getScreenHeight(AppState.getInstance().mainActivity);
        int displayWidth  = AppUtils.getScreenWidth(AppState.getInstance().mainActivity);

        return scaleBitmapToFit(bitmap, imageWidth, imageHeight, widthRatio, heightRatio, displayHeight, displayWidth);
    }

    /**
     * From API 11 the width comes from Display.getSize. Older versions use the deprecated
     * Display.getWidth. Both give the activity display's width in pixels.
     */
    public static int getScreenWidth(Activity act) {
        int width;
        WindowManager wm = act.getWindowManager();
        final Point point = new Point();
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            wm.getDefaultDisplay().getSize(point);
            width = point.x;
        } else {
            Display display = wm.getDefaultDisplay();
            width = display.getWidth();
        }

        return width;
    }

    /**
     * Mirrors getScreenWidth but returns the height, taken from point.y on API 11 and later.
     */
    @SuppressLint("NewApi")
    public static int getScreenHeight(Activity act) {
        int height;
        WindowManager wm = act.getWindowManager();
        final Point point = new Point();
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            wm.getDefaultDisplay().getSize(point);
            height = point.y;
        } else {
            Display display = wm.getDefaultDisplay();
            height = display.getHeight();
        }

        return height;
    }

    /**
     * Scales only when the image is wider or taller than the screen. A landscape image goes to
     * scaleBitmapToHeight and a portrait image to scaleBitmapToWidth. A square image is returned
     * unscaled even when it is too large.
     */
    private static Bitmap scaleBitmapToFit(Bitmap bitmap, int imageWidth, int imageHeight, double widthRatio, double heightRatio, int displayHeight, int displayWidth) {
        if(imageWidth > displayWidth || imageHeight > displayHeight) {
            if(imageWidth > imageHeight) {
                //scale to fixed width.
                bitmap = scaleBitmapToHeight(bitmap, displayWidth, imageHeight, heightRatio);
            }
            else if(imageHeight > imageWidth){
                bitmap = scaleBitmapToWidth(bitmap, displayHeight, imageHeight, heightRatio);
            }
        }
        return bitmap;
    }

    /**
     * The result is always the screen width wide and screen width times ratio high. With a
     * 1080-pixel screen and ratio 1.333 a portrait image becomes 1080x1439, which can still be
     * taller than the screen.
     */
    private static Bitmap scaleBitmapToWidth(Bitmap bitmap, int fixedHeight, int imageHeight, double ratio) {
        int newHeight = (int) (AppUtils.getScreenWidth(AppState.getInstance().mainActivity) * ratio);
        return Bitmap.createScaledBitmap(bitmap, AppUtils.getScreenWidth(AppState.getInstance().mainActivity), newHeight, true);
    }

    /**
     * Sizes the result from the screen width alone: for a 4000x3000 image, heightRatio 0.75 and a
     * 1080-pixel screen, the result is 1080x810.
     */
    private static Bitmap scaleBitmapToHeight(Bitmap bitmap, int fixedWidth, int imageWidth, double ratio) {
        int newHeight = (int) (AppUtils.getScreenWidth(AppState.getInstance().mainActivity) * ratio);
        return Bitmap.createScaledBitmap(bitmap, AppUtils.getScreenWidth(AppState.getInstance().mainActivity), newHeight, true);

    }

    // Converts a content URI to the direct file system path of the file
    public static String resolveUriPath(Context context, Uri contentUri) {
        // Callers must pass a non-null URI. A null one skips the content branch and then fails at
        // getPath.
        String realPath;
        // Content URIs are resolved through the image DATA column, even for non-image media, and
        // the first row is read. Any other scheme, such as file, returns the URI's path part
        // directly.
        if(contentUri != null && "content".equals(contentUri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(contentUri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
            cursor.moveToFirst();
            realPath = cursor.getString(0);
            cursor.close();
        }
        else {
            realPath = contentUri.getPath();
        }
        return realPath;
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Failures are logged and not rethrown, so the
     * caller cannot tell whether the copy finished. An existing output file is overwritten.
     */
    public static void copyFile(File inputFile, File outputFile) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(inputFile);
            out = new FileOutputStream(outputFile);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
            // The streams are closed here on success. Closing an already closed stream has no
            // effect, so the finally block only matters when an exception skipped these calls.
            in.close();
            out.flush();
            out.close();
        }
        catch(FileNotFoundException ex) {
            Log.e("tag", ex.getMessage());
        }catch(Exception e){
            Log.e("tag", e.getMessage());
        }
        finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Closes the stream if it is not null and ignores any IOException from the close, so cleanup
     * in finally blocks cannot hide the original error.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Recompresses as JPEG quality 50 into a file named by the current time in milliseconds. Null
     * is returned when decoding, compressing or writing the file fails.
     */
    public static File compressImageFile(File imageFile) {
        File file = null;
        try{
            // The name is the current time in milliseconds. createNewFile does not create missing
            // parent folders, so the chat media folder under the package folder must already
            // exist, or the write fails and null is returned.
            file = new File(Environment.getExternalStorageDirectory() + "/" +AppState.getInstance().mainActivity.getPackageName()+
                    "/chat/media/PrivateChatMedia/"+ System.currentTimeMillis() + ".jpg");
            BitmapFactory.Options options=new BitmapFactory.Options();
            // Default options decode at full size, so a very large source image is fully loaded
            // into memory before recompression.
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(),options);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);

            FileOutputStream fo = null;
            try {
                file.createNewFile();
                fo = new FileOutputStream(file);
                fo.write(out.toByteArray());
            }
            catch (Exception e) {
                return null;
            }
            finally {
                closeQuietly(fo);
            }
        }
        catch(Exception e) {

            return null;
        }

        return file;
    }

    /**
     * File.createTempFile adds random characters between the JPEG_ timestamp prefix and ".jpg", so
     * two calls in the same second still get distinct names. If the external cache dir is null,
     * the system temp folder is used instead.
     */
    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                context.getExternalCacheDir()      /* directory */
        );

        return image;
    }

    /**
     * Reads the image bounds first without allocating pixels, then decodes with a sample size
     * based on the screen size. The factor is the smaller of the integer width and height ratios,
     * so the result is never reduced below the screen in either dimension.
     */
    public static Bitmap decodeSampledBitmap(Context context, String filePath) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int mHeight = metrics.heightPixels;
        int mWidth = metrics.widthPixels;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = Math.min(options.outWidth/mWidth, options.outHeight/mHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Worked example: a 4000x3000 file on a 1080x1920 screen gives min(4000/1080, 3000/1920) =
        // min(3, 1) = 1, so it decodes at full size. Images smaller than the screen give 0, which
        // BitmapFactory treats as 1.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Only acts when the bar is hidden and the platform is API 24 (N) or newer. Showing the bar
     * and scheduling the main activity's network job always happen together.
     */
    public static void showBottomBar() {
        if(AppState.getInstance().rootView.getVisibility() == LinearLayout.GONE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AppState.getInstance().rootView.setVisibility(LinearLayout.VISIBLE);
            AppState.getInstance().mainActivity.scheduleNetworkJob();
        }
    }

    /**
     * The counterpart of showBottomBar: it hides the bar and cancels the network job, only on API
     * 24 or newer and only if the bar is visible. Below API 24 both methods do nothing, so no job
     * is scheduled or cancelled there.
     */
    public static void hideBottomBar() {
        if(AppState.getInstance().rootView.getVisibility() == LinearLayout.VISIBLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AppState.getInstance().rootView.setVisibility(LinearLayout.GONE);
            AppState.getInstance().mainActivity.cancelNetworkJob();
        }
    }
}
