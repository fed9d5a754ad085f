/*
 * Handles Firebase data messages: the JSON string under the "message" key becomes payload, and its
 * action_tag picks a handler that writes to the app's content providers and may post a
 * notification. Tags 1 and 2 store an alert and show it. Tag 3 marks screens dirty and reloads
 * them. Tags 5 to 10 update chat users, groups and messages, but only once a Firebase user id is
 * saved. Handlers pass their results to the notification builders through instance fields such as
 * heading, message, groupId, senderUid and notificationBitmap, not through arguments. When a
 * picture must be fetched, ArtworkLoadTask gets this service as its callback and the notification
 * is posted later from onBitmapLoaded, which reads actionTag to pick the builder, so those fields
 * must stay set until the image arrives.
 */
package com.dortevel.clientApp.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.eureka.my.jiet.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.imageloader.ArtworkLoadTask;
import com.dortevel.master.imageloader.ImageLoadCallback;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.db.AppPreferences;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.MediaDownloadTask;
import com.dortevel.master.firebasechat.ui.GroupInfoFragment;
import com.dortevel.master.firebasechat.ui.RecentChatsFragment;
import com.dortevel.master.fragment.screen.Screen_App_Invalid;
import com.dortevel.master.global.AppState;
import com.dortevel.master.network.ApiUrls;
import com.dortevel.master.network.LaunchTask;
import com.dortevel.master.network.RegisterTask;
import com.dortevel.master.network.ScreenTask;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ImageLoadCallback so that picture fetches started here report back to onBitmapLoaded
 * on this same instance, which still holds the fields the handlers set.
 */
public class InstappyFirebaseMessagingService extends FirebaseMessagingService implements ImageLoadCallback {
    public static final String TAG = "InstappyFirebaseMessagingService";
    /**
     * Chat context kept between a handler and the notification it leads to. senderUid or groupId
     * picks the notification id and the tap target, and senderName prefixes the group message text
     * for tag 7. The group handlers use a local named owner instead of this field.
     */
    String senderUid, groupId, owner, senderName;
    /**
     * The parsed message, replaced at the start of each onMessageReceived call and read by every
     * handler and builder.
     */
    private JSONObject payload;
    /**
     * Text and routing of the notification being built. actionTag and actionData fall back to "-1"
     * when absent, and heading and message become its title and body.
     */
    private String heading, message, actionTag, actionData, groupPicUrl;
    /**
     * notificationId is both the posted notification's id and, in the chat builders, the
     * PendingIntent request code. layoutType 1 selects the big-picture alert and other values the
     * text alert. Default pictures and local pictures are sized 150 by 150 pixels.
     */
    private int notificationId, layoutType, imageWidth = 150, imageHeight = 150;
    /**
     * Large icon or big picture for the next notification; when it is null, the chat builders draw
     * a default icon instead.
     */
    private Bitmap notificationBitmap;
    /**
     * Tap target built by the chat and group builders; only the latest one is kept.
     */
    private Intent chatIntent;
    /**
     * Entry point for each data message. The matching handler runs to the end here, except for
     * picture fetches, which finish later in onBitmapLoaded.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // Messages whose data map has no entries are skipped without any work.
        if (remoteMessage.getData() != null) {
            if (remoteMessage.getData().size() > 0) {
                try {
                    // The whole instruction is one JSON string under the "message" key; a missing
                    // key or bad JSON throws, and the outer catch drops the message.
                    String msg = remoteMessage.getData().get("message");
                    // Cleared first because this instance outlives a single message: a bitmap left
                    // from an earlier message would otherwise become this one's icon, since the
                    // builders draw the default only when the field is null.
                    payload = null;
                    notificationBitmap = null;
                    payload = new JSONObject(msg);
                    // getString throws when the key is missing, so an absent tag becomes "-1",
                    // which matches no case below.
                    try {
                        actionTag = payload.getString("action_tag");
                    } catch (Exception e5) {
                        actionTag = "-1";
                    }
                    try {
                        actionData = payload.getString("action_data");
                    } catch (Exception e6) {
                        actionData = "-1";
                    }

                    // Tags not listed here, such as "4" or the "-1" fallback, fall through and do
                    // nothing.
                    switch (actionTag) {
                        case "1":
                        case "2":
                            // Tags 1 and 2 are stored the same way; showAlertNotification tells
                            // them apart later, with 2 opening a URI and 1 opening MainActivity.
                            saveNotification();
                            break;
                        case "3":   //update screens
                            // Tag 3 passes actionData, a JSON object held as a string, not the
                            // payload itself.
                            handleDirtyScreens(actionData);
                            break;
                        case "5":
                            // Chat tags run only when a Firebase user id is saved; with an empty
                            // id the message is dropped with no writes and no notification.
                            if (!AppState.getInstance().appPreferences.getFirebaseUserId().isEmpty()) {
                                // Tag 5 carries a message from a single sender uid; it is checked
                                // against the local block flag before anything is stored.
                                handleUserBlockCheck();
                            }
                            break;
                        case "6":
                            if (!AppState.getInstance().appPreferences.getFirebaseUserId().isEmpty()) {
                                handleGroupCreated();
                            }
                            break;
                        case "7":
                            if (!AppState.getInstance().appPreferences.getFirebaseUserId().isEmpty()) {
                                handleGroupMessage();
                            }
                            break;
                        case "8":
                            if (!AppState.getInstance().appPreferences.getFirebaseUserId().isEmpty()) {
                                handleUserProfile();
                            }
                            break;
                        case "9":
                            if (!AppState.getInstance().appPreferences.getFirebaseUserId().isEmpty()) {
                                handleGroupMessageUpdate();
                            }
                            break;
                        case "10":
                            if (!AppState.getInstance().appPreferences.getFirebaseUserId().isEmpty()) {
                                handleGroupUpdate();
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Any exception a handler lets through ends up here, so a malformed message is
                    // logged and ignored instead of stopping the service.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores a tag 1 or 2 message as a row in the Notifications provider, broadcasts that the list
     * changed, then shows it. Layout 1 with a valid imageUrl is shown only after the image loads;
     * every other case is shown at once through showAlertNotification.
     */
    private void saveNotification() {
        try {
            heading = payload.getString("heading");
            message = payload.getString("message");
            layoutType = payload.getInt("layoutType");
        } catch (Exception e1) {
            e1.printStackTrace();

            // If any of the three fields is missing, the ones not yet read keep values from an
            // earlier message; a layoutType still at 0 becomes the text layout 2.
            if (layoutType == 0)
                layoutType = 2;
        }
        try {
            // optString returns an empty string for a missing key, so a message without a tag
            // stores "-1" for both the tag and the data.
            actionTag = payload.optString("action_tag");
            actionData = payload.optString("action_data");

            if(actionTag == null || actionTag.isEmpty())
            {
                actionTag = "-1";
                actionData = "-1";
            }
        } catch (Exception e5) {

        }


        //save to DB
        ContentValues values = new ContentValues();

        values.put("notification_heading", heading);
        values.put("notification_subheading", message);
        // The stored time is when the device received the message, not a time taken from the
        // payload.
        values.put("notification_timestamp", System.currentTimeMillis());
        values.put("notification_layout_type", layoutType);
        values.put("notification_action_data", actionData);
        values.put("notification_action_tag", actionTag);
        // optString stores an empty string when the payload has no imageUrl.
        values.put("notification_image_url", payload.optString("imageUrl"));


        // A null Uri from insert makes the next line throw; the outer catch in onMessageReceived
        // then skips both the broadcast and the notification.
        Uri uri = getBaseContext().getContentResolver().insert(Contract.Notifications.contentUri, values);
        Log.e("Notifications LIST", uri.toString());

        Intent intent = new Intent();
        // Any receiver registered for this action learns that a notification row was added; the
        // intent carries no extras.
        intent.setAction("com.dortevel.notification.reciever");
        sendBroadcast(intent);


        try {
            // Layout 1 posts its notification only after the image arrives, in onBitmapLoaded.
            // An empty imageUrl falls back to the text layout and posts at once.
            if (layoutType == 1) {
                URL imageUrl;
                // getString throws if imageUrl is absent, and the catch below only logs it, so a
                // layout 1 message without that key is stored but never shown.
                String url = payload.getString("imageUrl");
                if (url != null && !url.equalsIgnoreCase("")) {
                    try {
                        imageUrl = new URL(url);
                        // actionTag here is 1 or 2, so onBitmapLoaded skips the circle crop and
                        // passes the picture as is to showAlertNotification.
                        loadImage(imageUrl);
                    } catch (MalformedURLException e) {
                        // A malformed URL drops to the text layout so the alert still appears,
                        // just without a picture.
                        layoutType = 2;
                        showAlertNotification();
                    }
                } else {
                    layoutType = 2;
                    showAlertNotification();
                }
            } else {
                showAlertNotification();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds the tap intent from actionTag and actionData and posts a text or big-picture
     * notification; a tag other than 1 or 2 leaves showNotification false and posts nothing. Tag 2
     * reads actionData as a URI for ACTION_VIEW, for example a web link.
     */
    private void showAlertNotification() {
        Intent intent = null;
        Boolean showNotification = Boolean.FALSE;
        // actionTag is never null here, because onMessageReceived and saveNotification both
        // replace a missing tag with "-1".
        if (actionTag.equalsIgnoreCase("2")) {
            showNotification = Boolean.TRUE;
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(actionData));
        } else if (actionTag.equalsIgnoreCase("1")) {
            showNotification = Boolean.TRUE;
            // "client" only opens the app; any other target but "retail" is a screen id MainActivity opens.
            if (!actionData.equalsIgnoreCase("retail")) {
                intent = new Intent(getBaseContext(), MainActivity.class);
                intent.putExtra("ACTION_TAG", actionTag);
                intent.putExtra("ACTION_DATA", actionData);
                intent.putExtra("appId", AppState.getInstance().clientKey);
                intent.putExtra("baseUrl", ApiUrls.getBaseUrl());
                // appId, baseUrl and appName are filled from AppState's clientKey, the API base
                // URL and sessionToken, the same extras the chat intents carry.
                intent.putExtra("appName", AppState.getInstance().sessionToken);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (actionData.equalsIgnoreCase("retail")) {
                // A retail target is sent to MainActivity as ACTION_TAG "3", with actionData kept
                // as "retail".
                intent = new Intent(getBaseContext(), MainActivity.class);
                intent.putExtra("ACTION_TAG", "3");
                intent.putExtra("ACTION_DATA", actionData);
                intent.putExtra("appId", AppState.getInstance().clientKey);
                intent.putExtra("baseUrl", ApiUrls.getBaseUrl());
                intent.putExtra("appName", AppState.getInstance().sessionToken);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }

        if (showNotification) {
            // Request code 0 with FLAG_UPDATE_CURRENT means alerts that resolve to the same
            // intent, such as two that open MainActivity, share one PendingIntent, and the newest
            // extras replace the older ones; extras alone do not make intents differ.
            // FLAG_ONE_SHOT lets it fire only once.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            // The launcher icon becomes the large icon only on the pre-26 path; the API 26 branch
            // does not set a large icon.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            // Below API 26 the compat builder is used and its channel id has no effect; the accent
            // color comes from the stored toolbar color through parseColorOrDefault.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                NotificationCompat.Builder builder1 = new NotificationCompat.Builder(AppState.getInstance().context, "normal");

                // Layout 1 shows notificationBitmap, which onBitmapLoaded set just before calling
                // here; other layouts expand to the full message text.
                if (layoutType == 1) {
                    builder1.setContentTitle(heading).setContentText(message).setSmallIcon(R.drawable.notification_icon).setLargeIcon(icon).setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getContentToolbarColor())).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(notificationBitmap).setSummaryText(message)).setAutoCancel(true).setContentIntent(contentIntent);
                } else {
                    builder1.setContentTitle(heading).setContentText(message).setAutoCancel(true).setSmallIcon(R.drawable.notification_icon).setLargeIcon(icon).setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getContentToolbarColor())).setContentIntent(contentIntent).setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                }
                Notification notification = builder1.build();

                NotificationManagerCompat notificationManager1 = NotificationManagerCompat.from(getApplicationContext());
                // notificationId is assigned only in the chat and group builders, so an alert
                // posts under the field's current value, 0 until one of those has run, and
                // replaces any notification showing under that id.
                notificationManager1.notify(notificationId, notification);
            } else {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Creating a channel whose id already exists keeps its importance and settings and
                // only updates the name, so "normal", shared with the chat notifications, carries
                // whichever name was created last.
                NotificationChannel notificationChannel = new NotificationChannel("normal", "screen opening", importance);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification.Builder builder;

                if (layoutType == 1) {
                    builder = new Notification.Builder(AppState.getInstance().context, "normal").setContentTitle(heading).setContentText(message).setSmallIcon(R.drawable.notification_icon).setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getContentToolbarColor())).setStyle(new Notification.BigPictureStyle().bigPicture(notificationBitmap).setSummaryText(message)).setAutoCancel(true).setContentIntent(contentIntent);
                } else {
                    builder = new Notification.Builder(AppState.getInstance().context, "normal").setContentTitle(heading).setContentText(message).setSmallIcon(R.drawable.notification_icon).setAutoCancel(true).setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getContentToolbarColor())).setContentIntent(contentIntent).setStyle(new Notification.BigTextStyle().bigText(message));
                }
                Notification notification = builder.build();

                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Gates tag 5 on the sender's local UserList row: only a sender whose is_block is 0 has the
     * message stored and shown. A sender with no local row, or a payload without uid, is dropped
     * without a log entry.
     */
    private void handleUserBlockCheck() {
        Cursor cursor = null;
        try {
            String uid = payload.getString("uid");
            cursor = getContentResolver().query(Contract.UserList.contentUri, new String[]{"is_block"}, "uid = ? ", new String[]{"" + uid}, null);

            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(0);
                if (status == 0) {
                    //show notification and save message
                    handlePersonalMessage();
                } else {
                    Log.e(TAG, "user is blocked");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Stores the newest message from senderUid as a RecentList row and, when the row is new, shows
     * a chat notification with the sender's picture. Each payload key is read with getString, so a
     * missing key or a non-numeric timestamp throws before any write.
     */
    private void handlePersonalMessage() {
        Cursor cursor = null;
        try {
            senderUid = payload.getString("uid");
            String messageBody = payload.getString("messageBody");
            String img = payload.getString("icon");
            String photoUrl = payload.getString("photoUrl");
            owner = payload.getString("owner");
            String key = payload.getString("key");
            long timestamp = Long.parseLong(payload.getString("timestamp"));

            heading = payload.getString("heading");
            // A photo message is stored and shown as the text "Photo" instead of its body.
            if (!photoUrl.isEmpty())
                messageBody = "Photo";
            message = messageBody;


            //save last message
            ContentValues values = new ContentValues();
            values.put("message_timestamp", timestamp);
            values.put("message_node_key", key);
            values.put("message_owner", senderUid);
            values.put("userid", senderUid);  //participant
            values.put("delievered_status", 1);   //1 for delievered
            int lastMessageSavedFlag;
            // Duplicate check: an existing row with the same uid and node key means this delivery
            // is a repeat, and it is neither stored again nor notified.
            cursor = getContentResolver().query(Contract.RecentList.contentUri, new String[]{"userid"}, "userid = ? AND message_node_key = ?", new String[]{senderUid, key}, null);

            if (cursor != null && cursor.moveToFirst()) {
                lastMessageSavedFlag = 1;
            } else {

                if (!photoUrl.isEmpty()) {
                    values.put("message", "Photo");
                    values.put("message_photo_url", photoUrl);
                    // The photo is handed to MediaDownloadTask with the message key as its last
                    // argument, while the row stores the remote URL.
                    new MediaDownloadTask(getApplicationContext()).execute(new String[]{photoUrl, "", "3", key});
                } else {
                    values.put("message", messageBody);
                    values.putNull("message_photo_url");
                }
                Uri insertedUri = getContentResolver().insert(Contract.RecentList.contentUri, values);
                Log.e(TAG, "added last message: " + insertedUri.toString());
                lastMessageSavedFlag = 0;
            }


            if (lastMessageSavedFlag == 0) {    //message was not stored before
                // With an icon URL, a locally saved profile picture is used before any fetch; with
                // no icon URL, showChatNotification draws the default user icon.
                if (!img.isEmpty()) {
                    Cursor cursor1 = null;
                    try {
                        cursor1 = getContentResolver().query(Contract.UserList.contentUri, new String[]{"user_profile_pic_local_uri"}, "uid = ? ", new String[]{senderUid}, null);

                        if (cursor1 != null && cursor1.moveToFirst()) {
                            String localImagePath = cursor1.getString(0);
                            if (localImagePath != null) {
                                //use the locally stored profile picture
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                // If the file cannot be decoded, decodeFile returns null, the
                                // scaling below throws, and the catch ends the handler without a
                                // notification.
                                notificationBitmap = BitmapFactory.decodeFile(Uri.parse(localImagePath).getPath(), options);
                                // Scaled to imageWidth by imageHeight, 150 by 150, without
                                // filtering; unlike fetched pictures it is not cropped to a
                                // circle.
                                notificationBitmap = Bitmap.createScaledBitmap(notificationBitmap, imageWidth, imageHeight, false);
                                // onMessageReceived runs off the main thread, so the recent chats
                                // list is refreshed through runOnUiThread, and only when it is the
                                // visible fragment.
                                final EmptyStateFragment fragment = (EmptyStateFragment) AppState.getInstance().visibleFragment;
                                if (fragment instanceof RecentChatsFragment)
                                    fragment.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            fragment.updateView();
                                        }
                                    });
                                showChatNotification();
                            } else {
                                // No local copy yet: the icon is fetched, and onBitmapLoaded,
                                // seeing tag 5, crops it and calls showChatNotification.
                                URL url = new URL(img);
                                ArtworkLoadTask loadArtworkTask = new ArtworkLoadTask(InstappyFirebaseMessagingService.this, 0, 0);
                                loadArtworkTask.execute(url);
                                final EmptyStateFragment fragment = (EmptyStateFragment) AppState.getInstance().visibleFragment;
                                if (fragment instanceof RecentChatsFragment)
                                    fragment.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            fragment.updateView();
                                        }
                                    });
                            }
                        }
                        else
                        {
                            // With no UserList row for the sender, the icon is fetched the same
                            // way as when the local picture is missing.
                            URL url = new URL(img);
                            ArtworkLoadTask loadArtworkTask = new ArtworkLoadTask(InstappyFirebaseMessagingService.this, 0, 0);
                            loadArtworkTask.execute(url);
                            final EmptyStateFragment fragment = (EmptyStateFragment) AppState.getInstance().visibleFragment;
                            if (fragment instanceof RecentChatsFragment) {
                                fragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.updateView();
                                    }
                                });
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(cursor1 != null)
                            cursor1.close();
                    }
                } else {
                    // No icon URL: the list is refreshed and the notification is posted at once
                    // with the default user icon.
                    final EmptyStateFragment fragment = (EmptyStateFragment) AppState.getInstance().visibleFragment;
                    if (fragment instanceof RecentChatsFragment)
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.updateView();
                            }
                        });
                    showChatNotification();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Handles tag 6: when groupId is not yet in GroupList, stores the group, adds two system lines
     * to RecentList and shows a group notification. A group already stored, or a failed lookup,
     * leaves everything unchanged, so repeats of the same message do nothing.
     */
    private void handleGroupCreated() {
        try {
            groupId = payload.getString("groupId");

            boolean isNewGroup = true;
            Cursor cursor = null;

            try {
                cursor = getContentResolver().query(Contract.GroupList.contentUri, new String[]{"group_id"}, "group_id = ?", new String[]{"" + groupId}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        isNewGroup = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed lookup counts as an existing group, so an error never leads to a second
                // insert.
                isNewGroup = false;
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            if (isNewGroup) {   //save group details
                String title = payload.getString("groupName");
                // groupCreated arrives as a string of digits; parseLong throws on anything else,
                // and the outer catch then skips the whole insert.
                Long timeStamp = Long.parseLong(payload.getString("groupCreated"));
                String icon = payload.getString("groupPic");
                int adminId = payload.getInt("admin");
                String adminName = payload.getString("adminName");
                String users = payload.getString("users");

                // The download starts before the rows are written, with the groupPic URL, the
                // groupId and the literal "2" as arguments.
                new MediaDownloadTask(getApplicationContext()).execute(new String[]{icon, groupId, "2", ""});

                ContentValues values = new ContentValues();
                values.put("group_id", groupId);
                values.put("group_name", title);
                values.put("group_pic", icon);
                values.put("group_admin", adminId);
                values.put("group_created", timeStamp);
                values.put("group_users", users);

                getContentResolver().insert(Contract.GroupList.contentUri, values);

                //save messages
                ContentValues values1 = new ContentValues();
                values1.put("message_group_id", groupId);
                // Built from adminName and the quoted title; for example, adminName "Admin" and
                // title "Team" give: Admin created group "Team".
                values1.put("message", adminName + " created group \"" + title + "\"");
                values1.put("message_owner", 1);
                values1.put("message_type", 2);  //1 for image   2 for other

                values1.put("message_timestamp", timeStamp);
                values1.put("delievered_status", 1);
                getContentResolver().insert(Contract.RecentList.contentUri, values1);

                ContentValues values2 = new ContentValues();
                values2.put("message_group_id", groupId);
                values2.put("message", "You were added");
                values2.put("message_owner", 1);
                values2.put("message_type", 2);  //1 for image   2 for other

                // One millisecond after the creation line so the two sort in order: a group
                // created at 1000 gives rows at 1000 and 1001.
                values2.put("message_timestamp", timeStamp + 1);
                values2.put("delievered_status", 1);
                getContentResolver().insert(Contract.RecentList.contentUri, values2);

                //show group notification
                heading = title;
                // heading and message are the fields showGroupNotification reads; for tag 6 the
                // body is shown without a sender prefix.
                message = adminName + " added you";
                groupPicUrl = icon;
                // A group picture is fetched first, and the notification follows from
                // onBitmapLoaded; a malformed URL is only logged, so no notification is shown for
                // that group.
                if (groupPicUrl != null && !groupPicUrl.isEmpty()) {
                    URL imageUrl;
                    try {
                        imageUrl = new URL(groupPicUrl);
                        loadImage(imageUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showGroupNotification();
                }

                // The list refresh runs right away, before any picture fetch finishes.
                final EmptyStateFragment fragment = (EmptyStateFragment) AppState.getInstance().visibleFragment;
                if (fragment instanceof RecentChatsFragment)
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragment.updateView();
                        }
                    });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles tag 7: creates the group from the payload if it is unknown, stores the message once
     * per groupId and key, and on a first store shows a notification titled with the group name
     * and prefixed with the sender's name.
     */
    private void handleGroupMessage() {
        Cursor cursor = null;
        Cursor cursor2 = null;

        try {
            groupId = payload.getString("groupId");
            String img = payload.getString("icon");
            String title = payload.getString("groupName");
            String adminId = payload.getString("admin");
            long timeStamp = payload.getLong("groupCreated");

            String users = payload.getString("users");
            String messageBody = payload.getString("messageBody");

            String photoUrl = payload.getString("photoUrl");
            long owner = Long.parseLong(payload.getString("owner"));
            long timestamp = Long.parseLong(payload.getString("timestamp"));
            String key = payload.getString("key");

            boolean isNewGroup = true;
            try {
                // senderName is the UserList name of the owner uid; when no row matches, the field
                // keeps the name from an earlier message.
                cursor = getContentResolver().query(Contract.UserList.contentUri, new String[]{"user_name"}, "uid = ?", new String[]{"" + owner}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst())
                        senderName = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (cursor != null)
                    cursor.close();
            }

            // This cursor is closed here only when a row is found; otherwise the finally block
            // closes it.
            cursor = getContentResolver().query(Contract.GroupList.contentUri, new String[]{"group_name"}, "group_id = ?", new String[]{groupId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isNewGroup = false;
                    cursor.close();
                }
            }

            // An unknown group is created from this message's payload, with the same columns as
            // tag 6, except that admin is stored as the string that was read.
            if (isNewGroup) {   //save group details
                new MediaDownloadTask(getApplicationContext()).execute(new String[]{img, groupId, "2", ""});

                ContentValues values = new ContentValues();
                values.put("group_id", groupId);
                values.put("group_name", title);
                values.put("group_pic", img);
                values.put("group_admin", adminId);
                values.put("group_created", timeStamp);
                values.put("group_users", users);

                getContentResolver().insert(Contract.GroupList.contentUri, values);

                //save messages
                String adminName = "";
                // The two system lines are added only when the admin's name is found locally;
                // otherwise the group row exists with no creation lines.
                cursor2 = getContentResolver().query(Contract.UserList.contentUri, new String[]{"user_name"},
                        "uid = ?", new String[]{"" + adminId}, null);
                if (cursor2 != null && cursor2.moveToFirst()) {

                    adminName = cursor2.getString(0);
                    ContentValues values1 = new ContentValues();
                    values1.put("message_group_id", groupId);
                    values1.put("message", adminName + " created group \"" + title + "\"");
                    values1.put("message_owner", 1);
                    values1.put("message_type", 2);  //1 for image   2 for other

                    values1.put("message_timestamp", timeStamp);
                    values1.put("delievered_status", 1);
                    getContentResolver().insert(Contract.RecentList.contentUri, values1);

                    ContentValues values2 = new ContentValues();
                    values2.put("message_group_id", groupId);
                    values2.put("message", "You were added");
                    values2.put("message_owner", 1);
                    values2.put("message_type", 2);  //1 for image   2 for other

                    values2.put("message_timestamp", timeStamp + 1);
                    values2.put("delievered_status", 1);
                    getContentResolver().insert(Contract.RecentList.contentUri, values2);
                }
                // Closed here because cursor2 is reused for the duplicate check below; the finally
                // block closes that second query.
                if (cursor2 != null)
                    cursor2.close();
            }

            ContentValues values = new ContentValues();
            values.put("message_group_id", groupId);
            values.put("message_owner", owner);
            values.put("message_timestamp", timestamp);
            values.put("delievered_status", 1);   //1 for delievered
            values.put("message_node_key", key);

            int lastMessageSavedFlag;
            // A repeat delivery with the same group and key is skipped, with no write and no
            // notification.
            cursor2 = getContentResolver().query(Contract.RecentList.contentUri, new String[]{"message_group_id"}, "message_group_id = ? AND message_node_key = ?", new String[]{groupId, key}, null);
            if (cursor2 != null && cursor2.moveToFirst()) {
                lastMessageSavedFlag = 1;
            } else {

                // Photos are stored as message_type 1 and text as 0, while system lines use 2.
                // Only the stored text becomes "Photo"; the notification body stays the raw
                // messageBody.
                if (!photoUrl.isEmpty()) {
                    values.put("message", "Photo");
                    values.put("message_photo_url", photoUrl);
                    values.put("message_type", 1); //1 for image
                    new MediaDownloadTask(getApplicationContext()).execute(new String[]{photoUrl, "", "3", key});
                } else {
                    values.put("message_type", 0); //0 for text
                    values.put("message", messageBody);
                    values.putNull("message_photo_url");
                }
                Uri insertedUri = getContentResolver().insert(Contract.RecentList.contentUri, values);
                Log.e(TAG, "added last message: " + insertedUri.toString());
                lastMessageSavedFlag = 0;
            }

            if (lastMessageSavedFlag == 0) {
                heading = title;
                message = messageBody;

                // Picks the picture the same way as personal messages, but reads the group's local
                // picture from GroupList.
                if (!img.isEmpty()) {
                    Cursor cursor1 = null;
                    try {
                        cursor1 = getContentResolver().query(Contract.GroupList.contentUri, new String[]{"group_local_pic"}, "group_id = ? ", new String[]{groupId}, null);

                        if (cursor1 != null && cursor1.moveToFirst()) {
                            String localImagePath = cursor1.getString(0);
                            if (localImagePath != null) {
                                //use the locally stored group picture
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                notificationBitmap = BitmapFactory.decodeFile(Uri.parse(localImagePath).getPath(), options);
                                // The local picture is scaled to 150 by 150 and shown without the
                                // circle crop that fetched pictures get.
                                notificationBitmap = Bitmap.createScaledBitmap(notificationBitmap, imageWidth, imageHeight, false);
                                final EmptyStateFragment fragment = (EmptyStateFragment) AppState.getInstance().visibleFragment;
                                if (fragment instanceof RecentChatsFragment)
                                    fragment.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            fragment.updateView();
                                        }
                                    });
                                showGroupNotification();
                            } else {
                                // The fetched picture reaches onBitmapLoaded with tag 7, which
                                // crops it and calls showGroupNotification.
                                URL url = new URL(img);
                                ArtworkLoadTask loadArtworkTask = new ArtworkLoadTask(InstappyFirebaseMessagingService.this, 0, 0);
                                loadArtworkTask.execute(url);
                                final EmptyStateFragment fragment = (EmptyStateFragment) AppState.getInstance().visibleFragment;
                                if (fragment instanceof RecentChatsFragment)
                                    fragment.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            fragment.updateView();
                                        }
                                    });
                            }
                        }
                        else
                        {
                            URL url = new URL(img);
                            ArtworkLoadTask loadArtworkTask = new ArtworkLoadTask(InstappyFirebaseMessagingService.this, 0, 0);
                            loadArtworkTask.execute(url);
                            final EmptyStateFragment fragment = (EmptyStateFragment) AppState.getInstance().visibleFragment;
                            if (fragment instanceof RecentChatsFragment)
                                fragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.updateView();
                                    }
                                });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(cursor1 != null)
                            cursor1.close();
                    }
                } else {
                    final EmptyStateFragment fragment = (EmptyStateFragment) AppState.getInstance().visibleFragment;
                    if (fragment instanceof RecentChatsFragment)
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.updateView();
                            }
                        });
                    // No icon URL: showGroupNotification draws the default group icon because
                    // notificationBitmap is still null.
                    showGroupNotification();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null)
                cursor.close();
            if (cursor2 != null)
                cursor2.close();
        }
    }

    /**
     * Handles tag 8 by adding a UserList row for userId when none exists; an existing user is left
     * unchanged, even if the name, email or photo differ.
     */
    private void handleUserProfile() {
        try {
            String uid = payload.getString("userId");
            String name = payload.getString("name");
            String email = payload.getString("email");
            String icon = payload.getString("photoUrl");

            Cursor cursor = getContentResolver().query(Contract.UserList.contentUri, new String[]{"uid"}, "uid = ?", new String[]{uid}, null);
            boolean userFound = cursor != null && cursor.moveToFirst();
            if (cursor != null)
                cursor.close();
            if (!userFound) {

                ContentValues values = new ContentValues();
                values.put("uid", uid);
                values.put("user_name", name);
                values.put("user_email", email);
                values.put("user_profile_pic", icon);

                // Started for new users only, with the photoUrl, the uid and the literal "1" as
                // arguments.
                new MediaDownloadTask(getApplicationContext()).execute(new String[]{icon, uid, "1", ""});

                Uri uri = getContentResolver().insert(Contract.UserList.contentUri, values);
                Log.e("FIREBASE USER LIST", uri.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles tag 9: stores the message once per groupId and key as message_type 2 and replaces
     * the group's user list, without posting a notification. The user list update runs even when
     * the message was a repeat.
     */
    private void handleGroupMessageUpdate() {
        Cursor cursor = null;
        try {
            groupId = payload.getString("groupId");
            //required fields, values are not used here
            payload.getString("icon");
            // A missing key among these throws before any write, so a partial payload changes
            // nothing.
            payload.getString("groupName");
            payload.getString("admin");
            payload.getLong("groupCreated");

            String users = payload.getString("users");
            String messageBody = payload.getString("messageBody");

            long owner = Long.parseLong(payload.getString("owner"));
            long timestamp = Long.parseLong(payload.getString("timestamp"));
            String key = payload.getString("key");

            ContentValues values = new ContentValues();
            values.put("message_group_id", groupId);
            values.put("message_owner", owner);
            values.put("message_timestamp", timestamp);
            values.put("delievered_status", 1);   //1 for delievered
            values.put("message_node_key", key);
            values.put("message", messageBody);
            values.put("message_type", 2L); //1 for image 2 for other

            cursor = getContentResolver().query(Contract.RecentList.contentUri, new String[]{"message_group_id"}, "message_group_id = ? AND message_node_key = ?", new String[]{groupId, key}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                Uri insertedUri = getContentResolver().insert(Contract.RecentList.contentUri, values);
                Log.e(TAG, "added last message: " + insertedUri.toString());
            }

            ContentValues values1 = new ContentValues();
            values1.put("group_users", users);

            // Updates only an existing group; for an unknown groupId this changes zero rows, and
            // no group is created.
            int updatedRows = getContentResolver().update(Contract.GroupList.contentUri, values1, "group_id = ? ", new String[]{groupId});

            final EmptyStateFragment fragment = (EmptyStateFragment) AppState.getInstance().visibleFragment;
            if (fragment instanceof RecentChatsFragment)
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.updateView();
                    }
                });
            Log.e("FIREBASE USER LIST", updatedRows + "");

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Handles tag 10 the same way as tag 9, and also lets an open group info screen reload its
     * participants through onParticipantAdded.
     */
    private void handleGroupUpdate() {
        Cursor cursor = null;
        try {
            groupId = payload.getString("groupId");
            //required fields, values are not used here
            payload.getString("icon");
            payload.getString("groupName");
            payload.getString("admin");
            payload.getLong("groupCreated");

            String users = payload.getString("users");
            String messageBody = payload.getString("messageBody");

            long owner = Long.parseLong(payload.getString("owner"));
            long timestamp = Long.parseLong(payload.getString("timestamp"));
            String key = payload.getString("key");

            ContentValues values = new ContentValues();
            values.put("message_group_id", groupId);
            values.put("message_owner", owner);
            values.put("message_timestamp", timestamp);
            values.put("delievered_status", 1);   //1 for delievered
            values.put("message_node_key", key);
            values.put("message", messageBody);
            values.put("message_type", 2L); //1 for image 2 for other

            cursor = getContentResolver().query(Contract.RecentList.contentUri, new String[]{"message_group_id"}, "message_group_id = ? AND message_node_key = ?", new String[]{groupId, key}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                Uri insertedUri = getContentResolver().insert(Contract.RecentList.contentUri, values);
                Log.e(TAG, "added last message: " + insertedUri.toString());
            }

            ContentValues values1 = new ContentValues();
            values1.put("group_users", users);

            int updatedRows = getContentResolver().update(Contract.GroupList.contentUri, values1, "group_id = ? ", new String[]{groupId});
            Log.e("FIREBASE USER LIST", updatedRows + "");

            // Refreshes whichever of the recent list or the group info screen is visible; other
            // screens get no refresh.
            final EmptyStateFragment fragment = (EmptyStateFragment) AppState.getInstance().visibleFragment;
            if (fragment instanceof RecentChatsFragment)
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.updateView();
                    }
                });
            else if (fragment instanceof GroupInfoFragment)
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((GroupInfoFragment) fragment).onParticipantAdded();
                    }
                });

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Posts nothing unless notification status is "1". Without a loaded picture the default icon
     * is drawn.
     */
    private void showChatNotification() {
        if (AppState.getInstance().appPreferences.getNotificationStatus().equals("1")) {
            if (notificationBitmap == null) {
                // The default is a layer drawable rendered into a new 150 by 150 bitmap, so it
                // matches the size of a decoded local picture.
                LayerDrawable defaultIcon = (LayerDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.default_user_icon_notification);
                defaultIcon.setBounds(0, 0, imageWidth, imageHeight);
                notificationBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                defaultIcon.draw(new Canvas(notificationBitmap));
            }

            Cursor cursor = null;
            try {
                // The id of the first RecentList row for this sender becomes the notification id,
                // so each conversation keeps one notification that newer messages replace. With no
                // matching row, the previous id is kept.
                cursor = getContentResolver().query(Contract.RecentList.contentUri, new String[]{"id"}, "userid = ? ", new String[]{senderUid}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        notificationId = cursor.getInt(0);
                        Log.e(TAG, notificationId + "");
                    }
                }

            } finally {
                if (cursor != null)
                    cursor.close();
            }

            // ACTION_DATA is three values joined with '!', as NotificationHandler reads it: the app
            // key, the sender uid and the sender's email. For example "app1!7!b@x.com".
            String email = "";
            cursor = getContentResolver().query(Contract.UserList.contentUri, new String[]{"user_email"}, "uid = ? ", new String[]{senderUid}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) email = cursor.getString(0);
                cursor.close();
            }
            String chatDetails = AppState.getInstance().appPreferences.getPrimaryAppId() + "!" + senderUid + "!" + email;
            chatIntent = new Intent(InstappyFirebaseMessagingService.this, MainActivity.class);
            chatIntent.putExtra("appId", AppState.getInstance().clientKey);
            chatIntent.putExtra("baseUrl", ApiUrls.getBaseUrl());
            chatIntent.putExtra("appName", AppState.getInstance().sessionToken);
            chatIntent.putExtra("ACTION_TAG", "4");
            chatIntent.putExtra("ACTION_DATA", chatDetails);
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Using notificationId as the request code gives each conversation its own
            // PendingIntent, so updating one conversation's extras leaves the others as they were.
            PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

            // The large icon is set only on the compat path; on API 26 and above the builder shows
            // the title and text without the picture.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                NotificationCompat.Builder builder = new NotificationCompat.Builder(AppState.getInstance().context, "normal");
                builder.setSmallIcon(R.drawable.notification_icon);
                builder.setContentIntent(contentIntent);
                builder.setLargeIcon(notificationBitmap);
                builder.setContentTitle(heading);
                builder.setContentText(message);
                builder.setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getContentToolbarColor()));
                builder.setAutoCancel(true);
                Notification notification = builder.build();

                NotificationManagerCompat notificationManager1 = NotificationManagerCompat.from(getApplicationContext());
                notificationManager1.notify(notificationId, notification);
            } else {    //api level >= 26

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel("normal", "chat screen", importance);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);

                Notification.Builder builder = new Notification.Builder(AppState.getInstance().context, "normal");
                builder.setSmallIcon(R.drawable.notification_icon);
                builder.setContentIntent(contentIntent);
                builder.setContentTitle(heading);
                builder.setContentText(message);
                builder.setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getContentToolbarColor()));
                builder.setAutoCancel(true);
                Notification notification = builder.build();

                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Posts the group notification when notification status is "1". The notification id is the
     * group's first RecentList row id, and a tap opens MainActivity with ACTION_TAG "5". A missing
     * picture is replaced by the default group icon.
     */
    private void showGroupNotification() {
        if (AppState.getInstance().appPreferences.getNotificationStatus().equals("1")) {
            if (notificationBitmap == null) {
                LayerDrawable defaultIcon = (LayerDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.default_group_icon_notification);
                defaultIcon.setBounds(0, 0, imageWidth, imageHeight);
                notificationBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                defaultIcon.draw(new Canvas(notificationBitmap));
            }

            Cursor cursor = null;
            try {
                // Ties the notification to the group, so later messages in the same group replace
                // it.
                cursor = getContentResolver().query(Contract.RecentList.contentUri, new String[]{"id"}, "message_group_id = ? ", new String[]{groupId}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        notificationId = cursor.getInt(0);
                        Log.e(TAG, notificationId + "");
                    }
                }

            } finally {
                if (cursor != null)
                    cursor.close();
            }

            // Same '!' layout as the chat case, with the group id and the group title (heading) in
            // place of uid and email. For example, "app1!g1!Team" for group "g1" titled "Team".
            String chatDetails = AppState.getInstance().appPreferences.getPrimaryAppId() + "!" + groupId + "!" + heading;
            chatIntent = new Intent(InstappyFirebaseMessagingService.this, MainActivity.class);
            chatIntent.putExtra("appId", AppState.getInstance().clientKey);
            chatIntent.putExtra("baseUrl", ApiUrls.getBaseUrl());
            chatIntent.putExtra("appName", AppState.getInstance().sessionToken);
            chatIntent.putExtra("ACTION_TAG", "5");
            chatIntent.putExtra("ACTION_DATA", chatDetails);
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

            // The default sound is set only on the pre-26 path; on API 26 and above the sound
            // follows the channel.
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                NotificationCompat.Builder builder = new NotificationCompat.Builder(AppState.getInstance().context, "normal");
                builder.setSmallIcon(R.drawable.notification_icon);
                builder.setContentIntent(contentIntent);
                builder.setLargeIcon(notificationBitmap);
                builder.setContentTitle(heading);
                // With only-alert-once, an update to a notification already shown under this id
                // does not sound or vibrate again.
                builder.setOnlyAlertOnce(true);
                // Only tag 7 prefixes the sender, for example "Admin: hi"; tag 6 shows "Admin
                // added you" alone.
                if (actionTag.equalsIgnoreCase("7"))
                    builder.setContentText(senderName + ": " + message);
                else
                    builder.setContentText(message);
                builder.setSound(notificationSound);
                builder.setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getContentToolbarColor()));
                builder.setAutoCancel(true);
                builder.setOnlyAlertOnce(true);
                Notification notification = builder.build();

                NotificationManagerCompat notificationManager1 = NotificationManagerCompat.from(getApplicationContext());
                notificationManager1.notify(notificationId, notification);
            } else {    //api level >= 26

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel("normal", "chat screen", importance);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);

                Notification.Builder builder = new Notification.Builder(AppState.getInstance().context, "normal");
                builder.setSmallIcon(R.drawable.notification_icon);
                builder.setContentIntent(contentIntent);
                builder.setContentTitle(heading);
                if (actionTag.equalsIgnoreCase("7"))
                    builder.setContentText(senderName + ": " + message);
                else
                    builder.setContentText(message);
                builder.setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getContentToolbarColor()));
                builder.setAutoCancel(true);
                Notification notification = builder.build();

                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Starts an ArtworkLoadTask with this service as its callback; the picture comes back through
     * onBitmapLoaded.
     */
    private void loadImage(URL url) {
        ArtworkLoadTask loadArtworkTask = new ArtworkLoadTask(this, 0, 0);
        loadArtworkTask.execute(url);
    }

    /**
     * Receives the pictures fetched by this service. Tags 5, 6 and 7 get a circle crop, a list
     * refresh and the matching chat or group notification; any other tag, which here is an alert
     * with layout 1, goes to showAlertNotification.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, String searchTag, String artworkUrl) {
        // The loaded bitmap replaces the field so that showAlertNotification can use it as the big
        // picture.
        notificationBitmap = bitmap;

        if (actionTag.equalsIgnoreCase("5") || actionTag.equalsIgnoreCase("6") || actionTag.equalsIgnoreCase("7")) {
            //crop the loaded picture to a circle for chat notifications
            Bitmap output = Bitmap.createBitmap(notificationBitmap.getWidth(), notificationBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, notificationBitmap.getWidth(), notificationBitmap.getHeight());

            paint.setAntiAlias(true);
            // The new bitmap is cleared to fully transparent before the mask is drawn.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);

            // The circle is centered, with a radius of half the width. A 150 by 150 picture keeps
            // a circle of radius 75 at (75, 75); a 200 by 100 picture gets a circle of radius 100
            // at (100, 50), which covers the full height, so only its corners are cut.
            canvas.drawCircle(notificationBitmap.getWidth() / 2, notificationBitmap.getHeight() / 2, notificationBitmap.getWidth() / 2, paint);
            // SRC_IN keeps the picture's pixels only where the circle was drawn; everything
            // outside it stays transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(notificationBitmap, rect, rect, paint);

            notificationBitmap = output;
            final EmptyStateFragment fragment = (EmptyStateFragment) AppState.getInstance().visibleFragment;
            if (fragment instanceof RecentChatsFragment)
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.updateView();
                    }
                });

            // Tag 5 goes to the chat builder and tags 6 and 7 to the group builder; the groupId,
            // heading and message set by the handler are still in the fields.
            switch (actionTag) {
                case "5":
                    showChatNotification();
                    break;
                case "6":
                    showGroupNotification();
                    break;
                case "7":
                    showGroupNotification();
                    break;

                default:
                    break;
            }
        } else
            showAlertNotification();
    }

    /**
     * Handles tag 3. actionData is a JSON object whose "dirty_screen" array holds entries such as
     * {"screen_id": 12, "server_time": "t"}, and each screen row is flagged dirty with that server
     * time. Negative ids trigger app-wide work: -4 reloads launch data, -2 forces a new
     * registration and -5 marks the app invalid. Other ids reload the visible screen or fetch data
     * in the background.
     */
    private void handleDirtyScreens(String actionData) {
        try {
            JSONObject jsonObject = new JSONObject(actionData);
            JSONArray jsonArray = jsonObject.getJSONArray("dirty_screen");
            for (int i = 0; i < jsonArray.length(); i++) {

                jsonObject = jsonArray.getJSONObject(i);
                // optInt gives 0 and optString an empty string when an entry lacks the key, so
                // such an entry flags screen 0.
                int screenId = jsonObject.optInt("screen_id");
                String timeStamp = jsonObject.optString("server_time");
                ContentValues values = new ContentValues();
                values.put("dirty_flag", 1);
                values.put("time_stamp", timeStamp);
                Uri uri = Contract.Screen.getUriForScreen(screenId);
                // The flag is written before the special cases are checked, so ids -4, -2 and -5
                // also get a row update through getUriForScreen.
                getContentResolver().update(uri, values, null, null);

                // Launch data is marked stale, and MainActivity is restarted with its own intent
                // if it is running; otherwise LaunchTask runs in the background. Later entries are
                // still processed.
                if (screenId == -4) {   //launch
                    new AppPreferences(getApplicationContext()).setLaunchData(false);

                    if (AppState.getInstance().mainActivity != null) {
                        Intent intent = AppState.getInstance().mainActivity.getIntent();
                        AppState.getInstance().mainActivity.finish();
                        AppState.getInstance().mainActivity.startActivity(intent);
                    } else {
                        new LaunchTask(getApplicationContext()).execute();
                    }
                } else if (screenId == -2) { //register
                    // Clearing the auth token and the launch data forces a fresh registration on
                    // the next start.
                    new AppPreferences(getApplicationContext()).setAuthToken("");
                    new AppPreferences(getApplicationContext()).setLaunchData(false);

                    //remaining screens are not processed after a register update
                    if (AppState.getInstance().mainActivity != null) {
                        Intent intent = AppState.getInstance().mainActivity.getIntent();
                        AppState.getInstance().mainActivity.finish();
                        AppState.getInstance().mainActivity.startActivity(intent);
                        return;
                    }
                    new RegisterTask(getApplicationContext()).execute();
                    Log.e("MASTER", "register.................");
                    return;

                } else if (screenId == -5) {    //invalid app
                    // -5 also ends processing: a running app swaps in Screen_App_Invalid at once,
                    // with commitAllowingStateLoss so the swap goes through even after the
                    // activity has saved its state; otherwise the invalid state is saved for the
                    // next start.
                    if (AppState.getInstance().mainActivity != null) {
                        AppState.getInstance().mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame, new Screen_App_Invalid()).commitAllowingStateLoss();
                    } else
                        new AppPreferences(getApplicationContext()).setAppValidity(false);
                    return;
                } else {

                    // With the app running, only the screen currently shown is reloaded at once;
                    // other dirty screens keep just the flag.
                    if (AppState.getInstance().mainActivity != null) {
                        //app is running
                        if (AppState.getInstance().screenController.currentScreen != null) {
                            if (AppState.getInstance().screenController.currentScreen.screenId == screenId) {
                                AppState.getInstance().mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reload is posted to the UI thread because this
                                        // method runs on the messaging thread.
                                        AppState.getInstance().requestManager.requestScreenData(screenId, 0, true, false);
                                    }
                                });
                            }
                        }
                    } else {

                        Log.e("FETCH DATA", "............................................");
                        // With no activity, ScreenTask gets the id as a string, for example "12".
                        new ScreenTask(getApplicationContext()).execute(new String[]{screenId + ""});
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
