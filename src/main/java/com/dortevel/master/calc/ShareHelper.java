/*
 * Routes taps on action components to one of several behaviours: dialling a number, sharing a
 * screenshot of the enclosing card, sending mail, moving to another screen, opening web or social
 * links, zooming an image, toggling a favourite flag in the component table, or opening a share
 * chooser. handleClick saves the tapped view, action id, content, subject, link and component in
 * fields. onActionConfirmed later reads those same fields, so it depends on the handleClick call
 * before it. Sharing runs shareScreenshot, then captureView, then a MediaStore insert, then
 * showShareChooser, which sends the chosen app a Facebook share dialog, an image-only send, or a
 * text plus image send.
 */
package com.dortevel.master.calc;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dortevel.master.adapter.ShareSelectorAdapter;
import com.dortevel.master.activity.ImageZoomActivity;
import com.dortevel.master.callbacks.MessageCallback;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.db.DbQueryHelper;
import com.dortevel.master.firebasechat.ui.ImageZoomFragment2;
import com.dortevel.master.fragment.screen.Screen_13;
import com.dortevel.master.fragment.screen.Screen_Favorites;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWFontAwsumMergeTextView;
import com.dortevel.master.widget.FWFontAwsumTextView;
import com.dortevel.master.widget.FWHtmlTextView;
import com.dortevel.master.widget.FWTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ShareHelper implements FWConstants{

    /**
     * These fields hold the arguments of the latest handleClick call. onActionConfirmed replays
     * requests 2, 3 and 13 from them, so they must not be overwritten before that confirmation
     * arrives.
     */
    ComponentData component;
    String link,contentUrl,subject;
    int actionType;
    View targetView;
    /**
     * A field rather than a local; if the share JSON fails to parse, it is cleared so the default
     * text is used.
     */
    private String sharedText;


    /**
     * actionId picks the handler. What content holds depends on the action: a phone number, a
     * screen id, a mail address, a URL, or share JSON. text becomes the subject, and link is the
     * image or share link. Cases 7 and 8 return at once, and action 4 leaves the switch to reach
     * toggleFavourite.
     */
    public void handleClick(View view, int actionId,String content,String text,ComponentData component, String link) {

        subject = text;
        targetView = view;
        actionType = actionId;
        contentUrl = content;
        this.link=link;
        this.component = component;

        // Blocks repeated taps while the action runs; dialNumber, navigateToScreen, sendMail,
        // openUrl, toggleFavourite, shareScreenshot and the share chooser (100) set it back to clickable.
        if(view!=null)
            view.setClickable(false);

        switch (actionType) {
            case 1:
                dialNumber(view,contentUrl);
                return;
            case 2:

                // On API 23 and above the screenshot is shared here only when permission request 3
                // passes. Case 3 of onActionConfirmed repeats the same call from the stored
                // fields.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (AppState.getInstance().permissionHelper.checkPermission(3)) {
                        shareScreenshot(view, component, contentUrl);
                    }
                } else {
                    shareScreenshot(view, component, contentUrl);
                }

                return;
            case 4:
                // handled by toggleFavourite below
                break;
            case 5:
                sendMail(contentUrl,view);
                return;
            case 6:
                navigateToScreen(view, contentUrl, component, link);
                return;
            case 7:
            case 8:
                return;
            case 9:
                openUrl(view,contentUrl,subject);
                return;
            case 10:
                openSocialLink(view,contentUrl,subject,component);
                return;
            case 11:
                openImageZoom(contentUrl,view,component);
                return;
            case 100:

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    // Request code 13 matches the onActionConfirmed case that reopens the chooser.
                    if (AppState.getInstance().permissionHelper.checkPermission(13)) {
                        Uri imageUri = Utility.UriFromUrl(link);
                        showShareChooser(contentUrl, subject, imageUri);
                    }
                } else {
                    showShareChooser(contentUrl, subject, Utility.UriFromUrl(link));
                }
                if (view != null)
                    view.setClickable(true);
                return;
            default:
                doNothing();
                return;
        }

         // Only action 4 gets here, because every other case returns inside the switch.
         toggleFavourite(view,component,subject);

    }

    /**
     * The Intent is built on every API level but is only started below Lollipop. From Lollipop on,
     * the URL goes to an ImageZoomFragment2 under IMAGE_URL, and the main activity navigates to
     * it. The cast requires the tapped view to be a SimpleDraweeView.
     */
    private void openImageZoom(String link,View view, ComponentData component) {

        Intent i = new Intent(AppState.getInstance().mainActivity, ImageZoomActivity.class);
        i.putExtra("URL", link);
        i.putExtra("ASPECT_RATIO", ((SimpleDraweeView) view).getAspectRatio());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Bundle args = new Bundle();
            args.putString("IMAGE_URL", link);
            ImageZoomFragment2 f = new ImageZoomFragment2();
            f.flag=2;
            f.setArguments(args);

            AppState.getInstance().mainActivity.navigateToFragment(f);
        } else {
            AppState.getInstance().mainActivity.startActivity(i);
        }


    }

    /**
     * Returns true only when a TelephonyManager is present and the SIM reports SIM_STATE_READY. A
     * device with no ready SIM therefore gets the toast in dialNumber instead of the dialer.
     */
    private boolean isCallAvailable(){
        TelephonyManager telephonyManager = (TelephonyManager)
                AppState.getInstance().mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return false;
        }
        return true;
    }

    /**
     * A null or empty number shows the number_not_avail toast. Otherwise a dialog shows the
     * number. Call opens ACTION_DIAL, which fills in the dialer without placing the call, and
     * Cancel only dismisses. The view is made clickable again as soon as the dialog is shown, not
     * after the user chooses.
     */
    private void dialNumber(View view, final String phoneNumber) {

        if(phoneNumber !=null && !phoneNumber.isEmpty()&& !phoneNumber.equalsIgnoreCase("")) {

            try {

                final Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppState.getInstance().mainActivity);
                alertDialog.setTitle("");
                alertDialog.setMessage(phoneNumber);
                alertDialog.setCancelable(true);

                alertDialog.setPositiveButton("Call", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if(isCallAvailable())
                            AppState.getInstance().mainActivity.startActivity(dialIntent);
                        else {
                            Toast.makeText(AppState.getInstance().mainActivity,"Call feature is not available on device.",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            Toast.makeText(AppState.getInstance().context,AppState.getInstance().mainActivity.getResources().getString(R.string.number_not_avail),Toast.LENGTH_SHORT).show();
        }

        view.setClickable(true);
    }

    /**
     * Replays an action that waited for confirmation, using the fields from the last handleClick.
     * Code 2 opens the dialer with contentUrl, 3 shares a screenshot of targetView, and 13 reopens
     * the chooser with the stored link. An unconfirmed result or any other code does nothing.
     */
    public void onActionConfirmed(boolean confirmed, int requestCode){

        switch(requestCode) {
            case 2://call
            if(confirmed)
            {
                Intent callIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+contentUrl));

                AppState.getInstance().mainActivity.startActivity(callIntent);
            }
            break;

            case 3:
                if(confirmed)//save
                    shareScreenshot(targetView, component, contentUrl);
            break;
            case 13:
                if (confirmed)
                    showShareChooser(contentUrl, subject, Utility.UriFromUrl(link));
                break;
        }


    }

    /**
     * A null screenId or "-1" skips navigation. A non-numeric id is logged through
     * NumberFormatException. The call navigates forward and passes the source screen and component
     * ids, the link and the component JSON.
     */
    private void navigateToScreen(View view, String screenId, ComponentData component, String link) {
        if(screenId!=null && !screenId.equalsIgnoreCase("-1")) {

            try {
                AppState.getInstance().screenController.navigateToScreen(Integer.parseInt(screenId),
                        FWConstants.ScreenNavigation.SCREEN_NAVIGATION_FORWARD.ordinal(),
                        false, component.component.screenId, component.component.componentId,
                        false, link,component.componentJsonObject,true);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        view.setClickable(true);
    }

    /**
     * ACTION_SENDTO with a mailto Uri built from mailId is offered only to apps that handle
     * mailto. It goes through a chooser titled with the sendMail string.
     */
    private void sendMail(String mailId, View view) {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", mailId, null));

        AppState.getInstance().mainActivity.startActivity(Intent.createChooser(
                emailIntent,AppState.getInstance().context.getResources().getString(R.string.sendMail)));

        view.setClickable(true);
    }

    /**
     * Flips the liked flag of the component's database row. Afterwards it rebinds the tapped view
     * so it shows the new state, and refreshes whichever favourites screen is showing.
     */
    private void toggleFavourite(View view, ComponentData component, String text) {

        if (component != null) {
            int currentScreenId = component.component.screenId;
            int actionComponentId = component.component.componentId;

            // Only a positive component id is written. The screen id must be positive, or -1.
            if (actionComponentId > 0 && (currentScreenId > 0 || currentScreenId == -1)) {

                Log.i("action clicked", " " + currentScreenId + " " + actionComponentId);

                DbQueryHelper dbHelper = new DbQueryHelper(AppState.getInstance().context);

                try {
                ContentValues contentValues = new ContentValues();
                Cursor c = dbHelper.getComponentByScreenAndId(currentScreenId, actionComponentId);
                c.moveToFirst();
                if (c.getCount() > 0) {
                    // Column 9 of the row is read as the current flag. A value of 0 is written as
                    // 1 with "Added to Favourites", and any other value is written as 0 with
                    // "Removed from Favourites".
                    if (c.getInt(9) == 0) {
                        contentValues.put("is_liked", 1);
                        Toast.makeText(AppState.getInstance().context, "Added to Favourites", Toast.LENGTH_SHORT).show();
                    } else {
                        contentValues.put("is_liked", 0);
                        Toast.makeText(AppState.getInstance().context, "Removed from Favourites", Toast.LENGTH_SHORT).show();
                    }
                    // The update selects the same screen_id and component_id pair the cursor was
                    // read with, so only that row changes.
                    AppState.getInstance().context.getContentResolver().update(Contract.Component.contentUri, contentValues,
                            "screen_id = ? AND component_id = ? ", new String[]{"" +
                                    currentScreenId, "" + actionComponentId});
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            }

            //rebind view state
            try {

                // The view's class picks the rebind call. A view that matches none of the first
                // three classes is cast to FWHtmlTextView, and the catch below only logs if that
                // fails.
                if(view instanceof FWFontAwsumTextView)
                    ((FWFontAwsumTextView)view).bindComponent(((FWFontAwsumTextView)view).parentDepth);
                else if (view instanceof FWTextView)
                    ((FWTextView)view).applyJson(((FWTextView)view).parentDepth);
                else if (view instanceof FWFontAwsumMergeTextView)
                    ((FWFontAwsumMergeTextView) view).bindComponent(((FWFontAwsumMergeTextView)view).parentDepth);
                else
                    ((FWHtmlTextView)view).bindAncestorData(((FWHtmlTextView)view).parentLevels);

            } catch (Exception e) {
                e.printStackTrace();
            }

            //Update Favourite View if current screen is Screen_13, or My Collections' favourites
            try{

                // At most one screen is refreshed. Screen_13 is checked first, and the favourites
                // screen is refreshed only if it is resumed.
                if(AppState.getInstance().screenController.currentScreen  instanceof Screen_13) {
                    AppState.getInstance().screenController.currentScreen.updateView();
                } else if (Screen_Favorites.getInstance().isResumed()) {
                    Screen_Favorites.getInstance().updateView();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            view.setClickable(true);
        }
    }

    /**
     * json may carry shared_text and shared_link. The view's parent is hidden during capture and
     * cropped from the image, and the finally block shows it again.
     */
    private void shareScreenshot(View view, ComponentData component,String json){
        /*share image*/
        try {
            // The number of levels above the view at which the card content sits is read from the
            // view's own depth field.
            int ancestors = 0;
            if (view instanceof FWTextView)
                ancestors = ((FWTextView) view).parentDepth;
            else if(view instanceof FWFontAwsumTextView)
                ancestors = ((FWFontAwsumTextView)view).parentDepth;
            else
                ancestors = ((FWHtmlTextView) view).parentLevels;

            View cardAncestor = view;
            CardView cardView = null;
            // Climbs exactly ancestors levels. cardAncestor ends at the top level, and cardView
            // keeps the last CardView passed on the way. With depth 3 and a CardView at level 2,
            // cardView is level 2 and cardAncestor is level 3.
            for(int i =0;i<ancestors;i++)
            {
                cardAncestor=(View)cardAncestor.getParent();
                if(cardAncestor instanceof CardView)
                    cardView = (CardView)cardAncestor;
            }

            String sharedLink = "";
            try{
                JSONObject shareJson = new JSONObject(json);
                sharedText =  shareJson.optString("shared_text");
                sharedLink = shareJson.optString("shared_link");

                try {
                    if (!sharedLink.isEmpty() && !sharedLink.contains("http"))
                        sharedLink = "http://" + sharedLink;
                } catch (Exception e) {
                }

            }catch (Exception e){
                sharedText = "";
            }

            //hide footer
            ((View)view.getParent()).setVisibility(View.GONE);

            // Capture happens while the footer is GONE, so it is not drawn into the bitmap.
            Bitmap capture = captureView(cardAncestor, cardView);

            int footerHeight = 0;

            if(capture!=null) {
                // The footer's height plus dimension_8 is cut off the bottom. With a capture 800
                // px high, a 120 px footer and a 16 px dimension, the cropped bitmap is 664 px
                // high.
                footerHeight = ((View) view.getParent()).getHeight() +
                        (int) AppState.getInstance().context.getResources().getDimension(R.dimen.dimension_8);
                Bitmap cropped = Bitmap.createBitmap(capture, 0, 0, capture.getWidth(), capture.getHeight() - (footerHeight));

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                cropped.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                try {
                    ensureExternalDir("/DCIM/Camera");
                }catch (Exception e){
                    e.printStackTrace();
                }

                // insertImage stores the bitmap in the shared image store and returns a content
                // URI string. That Uri is what the share intents attach.
                String path = MediaStore.Images.Media.insertImage(AppState.getInstance().context.getContentResolver(),
                        cropped, "title", null);

                Uri imageUri = Uri.parse(path);


                // Default text used when no shared_text came through. Outside the wizard package
                // it says "Shared via" plus GRADLE_APP_NAME and replaces the link with that name.
                // Inside the wizard package it uses wizard_name and keeps the link.
                if (sharedText.isEmpty()) {
                    if (!AppState.getInstance().mainActivity.getPackageName().equalsIgnoreCase(AppState.getInstance().context. getString(R.string.wizard_package_name)))
                    {
                        sharedText = "Shared via " + AppState.getInstance().mainActivity.getResources().getString(R.string.GRADLE_APP_NAME);
                        sharedLink =  AppState.getInstance().context.getString(R.string.GRADLE_APP_NAME);
                    }
                    else {
                        sharedText = "Shared via " + AppState.getInstance().mainActivity.getResources().getString(R.string.wizard_name);
                    }
                }

                String dynamicLink = "";

                // A dynamic link prefix is used only when the running package is the wizard
                // package. Otherwise dynamicLink stays empty.
                if (AppState.getInstance().mainActivity.getPackageName().equalsIgnoreCase(AppState.getInstance().context
                        .getString(R.string.wizard_package_name))) {
                    dynamicLink = AppState.getInstance().context.getString(R.string.dynamic_link);
                }

                // The target is linkTO when it is positive, and the component's own screen
                // otherwise. With screenId 5 and linkTO 12, the target is "12".
                String targetScreenId = "" + component.component.screenId;
                if (component.component.linkTO > 0)
                    targetScreenId = "" + component.component.linkTO;

                // With no dynamic link the chooser opens at once. Otherwise DynamicLinkCreator
                // builds a short link, and the chooser opens in its callback with that short link
                // in place of sharedLink.
                if (dynamicLink.isEmpty()) {
                    showShareChooser(sharedText, sharedLink, imageUri);
                } else {

                    String appLink = "", bundleID = "";

                        // The wizard package uses the share link and iOS bundle id from resources.
                        // Any other package builds the link from the app name, with spaces turned
                        // into dots, then "&v=" and the target screen, and uses its own package as
                        // the bundle id.
                        if(AppState.getInstance().context.getString(R.string.wizard_package_name).equals(AppState.getInstance().context.getPackageName())){
                            appLink = AppState.getInstance().context.getString(R.string.instappy_share_link);
                            bundleID = AppState.getInstance().context.getString(R.string.wizard_ios_bundle_id);
                        }else {
                            appLink = "http://" + AppState.getInstance().context
                                    .getString(R.string.GRADLE_APP_NAME).replace(" ", ".") +
                                    "&v=" + targetScreenId;
                            bundleID = AppState.getInstance().context.getPackageName();
                        }

                    new DynamicLinkCreator(appLink, dynamicLink, bundleID).createShortLink(new
                            MessageCallback() {
                                @Override
                                public void onResult(final String shortLink) {
                                    showShareChooser(sharedText, shortLink, imageUri);
                                }
                            });
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }finally {

            //show footer
            try {
                ((View) view.getParent()).setVisibility(View.VISIBLE);
                // Runs even after a failed capture or share, so the footer is visible and the view
                // clickable again.
                view.setClickable(true);
            }catch(Exception e2){}

        }

    }

    /**
     * With a card, copies its drawing cache, or draws onto a new ARGB_8888 bitmap if the copy
     * throws. It then trims radius plus 2 px from every side to drop the rounded corners. A card
     * 400 by 300 with radius 8 gives an offset of 10 and a 380 by 280 result. Without a card, it
     * returns the view's drawing cache itself.
     */
    public Bitmap captureView(View view, CardView cardView) {

        Bitmap bitmap=null;

        if (cardView != null) {

            cardView.setDrawingCacheEnabled(true);
            cardView.buildDrawingCache();

            try {
                bitmap = Bitmap.createBitmap(cardView.getDrawingCache());
            } catch (Exception e) {
                bitmap = Bitmap.createBitmap(cardView.getWidth(), cardView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                cardView.draw(c);
            }

            Bitmap trimmed = Bitmap.createBitmap(bitmap, (int) cardView.getRadius() + 2,
                    (int) cardView.getRadius() + 2, (int) (bitmap.getWidth() -
                    (cardView.getRadius() + 2) * 2), (int) (bitmap.getHeight() - (cardView
                    .getRadius() + 2) * 2));

            return trimmed;

        } else {

            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();

            try {
                bitmap = view.getDrawingCache();
            } catch (NullPointerException e) {
                bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                cardView.draw(c);
            }

            return bitmap;

        }
    }

    /**
     * Maps a lowercased label to an app package name. Any label not listed gives "", and callers
     * take that to mean no package is pinned.
     */
    private String getSocialPackage(String name){
        String pName="";
        switch(name){

            case "facebook":
                pName="com.facebook.katana";
                break;

            case "twitter":
                pName="com.twitter.android";
                break;

            case "instagram":
                pName="com.instagram.android";
                break;

            case "pinterest":
                pName="com.pinterest";
                break;

            case "google +":
                pName="com.google.android.apps.plus";
                break;

            case "flickr":
                pName="com.yahoo.mobile.client.android.flickr";
                break;

            case "quora":
                pName="com.quora.android";
                break;

            case "tasty":
                pName="com.queppelin.tastykhana";
                break;

            case "youtube":
                pName="com.google.android.youtube";
                break;

        }
        return pName;
    }
    /**
     * With a view, the label is the TextView's text, or "" for any other view type. With a null
     * view the text argument is kept. The intent is pinned to the label's package when one is
     * known. If starting it throws, for example because that app is absent, the same Uri opens
     * unpinned. Any other failure is swallowed before the view is made clickable again.
     */
    private void openUrl(View view, String url, String text){
        try{

        if( view!= null) {
            if(view instanceof TextView)
                text = ((TextView) view).getText().toString();
            else
                text = "";
        }

        String pName = getSocialPackage(text.toLowerCase());

        if(!url.equalsIgnoreCase(null) && !url.equalsIgnoreCase("")) {
            Uri uri = Uri.parse(url);

            try{

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if(!pName.equalsIgnoreCase(""))
                intent.setPackage(pName);

            AppState.getInstance().mainActivity.startActivity(intent);

            }catch (Exception e){
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppState.getInstance().mainActivity.startActivity(intent);
            }
        }

    }catch(Exception e){}

            if (view != null)
                view.setClickable(true);

    }

    /**
     * Builds a view intent for a social or website link. Only "facebook" and "twitter" keep the
     * passed label, and any other label is replaced by the subheading text.
     */
    private void openSocialLink(View view, String url, String text,
                                ComponentData componentData){

        try{

        String pName ="";

        String subheadingText = "";
        // Component type 33 takes its label from subheading.text. For other types subheadingText
        // stays "", so any label other than facebook or twitter becomes empty.
        if (componentData.component.componentType == 33) {
            JSONObject headingJson = componentData.componentJsonObject
                    .getJSONObject("subheading");
            subheadingText = headingJson.optString("text");
        }

        if(!text.equalsIgnoreCase("facebook") && !text.equalsIgnoreCase("twitter"))
            text = subheadingText;

        if(!text.equalsIgnoreCase("")) {
            pName = getSocialPackage(text.toLowerCase());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if(!url.equalsIgnoreCase("")) {

            // A value such as "a,b" keeps only "b", and "a,b,c" also gives "b". A value with no
            // comma is used whole.
            String[] urlParts = url.split(",");
            if(urlParts!=null && urlParts.length>1)
                url = urlParts[1];

            try {

                String target;
                if (text.toLowerCase().contains("facebook")) {

                    if (url.contains("profile") && url.contains("id=")) {
                        int idStart = url.indexOf("id=") + 3;
                        String id = url.substring(idStart);
                        target = "fb://profile/" + id;
                    } else if (url.contains("page") && url.contains("id=")) {
                        int idStart = url.indexOf("id=") + 3;
                        String id = url.substring(idStart);
                        target = "fb://page/" + id;
                    } else if ((url.contains("facebook.com")
                            || url.contains("fb.com"))) {
                        target = "fb://facewebmodal/f?href=" + url;
                    } else {
                        target = "fb://facewebmodal/f?href=" + "https://www.facebook.com/" + url;
                    }
                } else {
                    target = url;
                }

                // A leading "@" is first stripped. When the URL does not contain "twitter", the
                // second branch replaces target with the web prefix plus the unstripped URL, so
                // "@name" ends up as the prefix followed by "@name".
                if (text.toLowerCase().contains("twitter")) {
                    if (url.substring(0,1).contains("@")) {
                        target = url.substring(1);
                    }
                    if (!url.contains("twitter")) {
                        target = "http://www.twitter.com/" + url;
                    }
                }

                if (text.toLowerCase().contains("website") && !target.contains("http")) {
                    target = "http://" + url;
                }

                intent.setData(Uri.parse(target));

                if (!pName.equalsIgnoreCase(""))
                    intent.setPackage(pName);

                // This starts from the application context, so it relies on FLAG_ACTIVITY_NEW_TASK
                // set when the intent was created.
                AppState.getInstance().context.startActivity(intent);

            } catch (Exception innerE) {

                // If the built target fails to start, the raw URL opens unpinned from the
                // activity. If that also fails, a toast is shown.
                try {


                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppState.getInstance().mainActivity.startActivity(intent1);

                } catch (Exception e) {

                    Toast.makeText(AppState.getInstance().context, " Url is empty", Toast
                            .LENGTH_SHORT)
                            .show();
                }

            }

            // Component type 100 also logs an Android_Play_Store analytics event with the heading
            // text. This happens after the open attempt, whether or not it succeeded.
            if (componentData.component.componentType == 100) {

                try {
                    JSONObject heading = componentData.componentJsonObject.getJSONObject
                            ("heading");
                    String headingValue = heading.optString("text");

                    Bundle bundle = new Bundle();
                    bundle.putString("Heading", headingValue);

                    AppState.getInstance().analytics.logEvent("Android_Play_Store", bundle);

                } catch (Exception e) {
                }
            }

        }

        view.setLongClickable(true);
        view.setClickable(true);


        }catch (Exception e){
        }

    }


    /**
     * Returns true when the directory under external storage already exists or mkdirs creates it.
     * On failure it logs and returns false.
     */
    public static boolean ensureExternalDir(String dir_name) {
        boolean ok = false;
        File directory = new File(Environment.getExternalStorageDirectory(), dir_name);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
            } else {
                ok = true;
            }
        }
        else{
            ok = true;
        }
        return ok;
    }


    private void showShareChooser(final String shareText,final String shareLink, final Uri imageUri) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");


        final ArrayList<ResolveInfo> resolveInfos = (ArrayList<ResolveInfo>) AppState.getInstance().mainActivity.getPackageManager()
                .queryIntentActivities(intent, 0);
        ShareSelectorAdapter shareSel = new ShareSelectorAdapter(
                AppState.getInstance().context, resolveInfos);

        AlertDialog.Builder Builder = new AlertDialog.Builder(AppState.getInstance()
                .mainActivity);
        Builder.setTitle(AppState.getInstance().context.getResources()
                .getString(R.string.share));
        Builder.setAdapter(shareSel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface di, int position) {
                    String packageName = resolveInfos.get(position).activityInfo.packageName;
                    Log.e("PACKAGE","" + resolveInfos.get(position).activityInfo.name);

                    String fbId = "";

                    // The Facebook route runs only when the chosen package is the Facebook app and
                    // the fb id for this package is non-empty. With an empty id, that package
                    // falls through to the generic send below.
                    if (AppState.getInstance().mainActivity.getPackageName().equalsIgnoreCase(AppState.getInstance().context.getString(R.string
                            .wizard_package_name)))
                        fbId = AppState.getInstance().mainActivity.getResources().getString(R.string
                                .wizard_fb_id);
                    else
                    fbId = AppState.getInstance().mainActivity.getResources().getString(R.string.fbid);

                    //Facebook Intent
                    if(packageName.contains("com.facebook.katana") && !fbId.isEmpty()) {
                        // Define callback
                        CallbackManager callbackManager = CallbackManager.Factory.create();
                        // The registered callbacks only log the success, error or cancel result.
                        ShareDialog shareDialog = new ShareDialog(AppState.getInstance().mainActivity);
                        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                handleSuccess((com.facebook.share.Sharer.Result) result);
                            }

                            public void handleSuccess(com.facebook.share.Sharer.Result result) {
                                Log.d("FACEBOOK", "success");
                            }

                            @Override
                            public void onError(FacebookException error) {
                                // Handle error
                                Log.d("FACEBOOK", "error");
                            }

                            @Override
                            public void onCancel() {
                                // Handle Cancel
                                Log.d("FACEBOOK", "cancel");
                            }
                        });


                        // The Facebook share carries shareLink as the content URL and shareText as
                        // the quote. The image Uri is not part of this route.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {

                            try {
                                ShareLinkContent content = new ShareLinkContent.Builder()
                                        .setContentUrl(Uri.parse(shareLink))
                                        .setQuote(shareText)
                                        .build();

                                shareDialog.show(content);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }else if(packageName.contains("instagram")){

                        //Instagram Intent
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // The image-only route sends just the image stream, pinned to the exact
                        // chosen activity, with no text extra.
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.setPackage(packageName);
                        shareIntent.setClassName(packageName, resolveInfos.get(position).activityInfo.name);
                        shareIntent.setType("image/*");

                        AppState.getInstance().mainActivity.startActivity(Intent.createChooser(shareIntent,
                                AppState.getInstance().context.getResources().getString(R.string.share)));

                    }else{

                        //Other Sharing Options
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText+"\n"+shareLink);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.setPackage(packageName);
                        shareIntent.setClassName(packageName, resolveInfos.get(position).activityInfo.name);
                        shareIntent.setType("*/*");

                        AppState.getInstance().mainActivity.startActivity(Intent.createChooser(shareIntent,
                                AppState.getInstance().context.getResources().getString(R.string.share)));
                    }
            }
        });

        Builder.create().show();
    }

    /**
     * Target of the default branch for unknown action ids, which run no handler.
     */
    private void doNothing() {
    }

}
