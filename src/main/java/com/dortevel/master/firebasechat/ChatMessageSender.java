/*
 * Keeps a local table of recent private and group chat messages and pushes the ones not yet sent
 * to the Firebase Realtime Database, uploading photos to Firebase Storage first. New messages come
 * in through checkPrivateMessageCount or checkGroupMessageCount. These trim delivered rows of the
 * conversation, insert the new row and, unless the sending flag is set, run sendPendingMessages.
 * That pass reads rows with delievered_status 0 and hands each one without a node key to a text or
 * photo sender for a private or group chat. Each sender writes the generated message key back into
 * the row, found by local timestamp plus user or group id. When offline, a sender clears the flag
 * and asks the visible chat room to schedule a job.
 */
package com.dortevel.master.firebasechat;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.bean.FirebaseGroupChatMessage;
import com.dortevel.master.firebasechat.bean.PrivateChatMessage;
import com.dortevel.master.firebasechat.ui.ChatRoomActivity;
import com.dortevel.master.global.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores chat messages locally and sends pending ones to Firebase.
 */
public class ChatMessageSender {

    private static final String TAG = "b";
    /**
     * Holds the private messages node last used by sendPrivateText; it is overwritten on each call
     * and read only within that call.
     */
    private DatabaseReference last_private_ref;
    /**
     * Holds the group messages node last used by sendGroupText; like last_private_ref, it is
     * replaced on every call.
     */
    private DatabaseReference last_group_ref;
    /**
     * Database node <primary app id>/chat/private_chats; each conversation sits under a child
     * named by chatIdFor.
     */
    private DatabaseReference privateChatsRef;
    /**
     * Database node <primary app id>/chat/group_chats; each group sits under a child named by its
     * group id.
     */
    private DatabaseReference groupChatsRef;
    /**
     * Storage reference of the latest group photo upload, replaced on each sendGroupPhoto call
     * that starts an upload.
     */
    private StorageReference groupPhotoRef;
    /**
     * Storage reference of the latest private photo upload, replaced on each sendPrivatePhoto call
     * that starts an upload.
     */
    private StorageReference privatePhotoRef;
    /**
     * Storage folder chat_photos; both photo senders create their objects as children of it, so
     * private and group photos share one folder.
     */
    private StorageReference chatPhotosRef;
    /**
     * True while sendPendingMessages walks its cursor. The two check methods skip starting a pass
     * while it is set, and every offline branch resets it.
     */
    private boolean sending = false;

    /**
     * Reads the primary app id from AppState preferences once, so the database roots stay fixed
     * for this instance; a changed app id needs a new sender.
     */
    public ChatMessageSender() {
        privateChatsRef = FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId()).getRef().child("chat/private_chats");
        chatPhotosRef = FirebaseStorage.getInstance().getReference().child("chat_photos");
        groupChatsRef = FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId() + "/chat/group_chats");
    }

    /**
     * Check private message count.
     *
     * @param message the chat message
     */
    public void checkPrivateMessageCount(PrivateChatMessage message) {
        // Trims and stores the message in the conversation keyed by its recipient id, then starts
        // a send pass unless one is already running.
        Log.e(TAG, "check count of messages");
        trimPrivateMessages(message, message.getTo());
        if (!sending)
            sendPendingMessages();
    }

    /**
     * Group counterpart of checkPrivateMessageCount: the message is trimmed and stored under
     * group_id rather than a user id, then a send pass starts if none is running.
     */
    public void checkGroupMessageCount(FirebaseGroupChatMessage message, String group_id) {
        trimGroupMessages(message, group_id);
        if (!sending)
            sendPendingMessages();
    }

    /**
     * Trim private messages.
     *
     * @param message the chat message
     * @param uid                       the uid
     */
    public void trimPrivateMessages(PrivateChatMessage message, int uid) {

        // Keeps the local conversation with uid near 30 rows. Only delivered rows are deleted,
        // oldest timestamp first, and the new message is inserted afterwards even if the query or
        // a delete throws.
        Cursor cursor = null;
        try {
            cursor = AppState.getInstance().context.getContentResolver()
                    .query(Contract.RecentList.contentUri, new String[]{"message_node_key", "delievered_status"}, "userid = ? ",
                            new String[]{uid + ""},
                            "message_timestamp");
            if (cursor != null) {
                int count = cursor.getCount();
                Log.e(TAG, count + " no of messages");
                // Trimming starts above 30 rows, or at exactly 30 when the incoming message is
                // already delivered. With 31 rows all delivered, deletes bring count to 30, 29,
                // then 28 and the loop stops, so the insert below leaves 29. Undelivered rows are
                // skipped and never lower the count.
                if ((count > 30) || (count == 30 && message.isDelieveredStatus())) {
                    if (cursor.moveToFirst()) {
                        do {
                            String message_node_key = cursor.getString(0);
                            // delievered_status is stored as 1 or 0, so only an exact 1 counts as
                            // delivered here.
                            boolean delivered = cursor.getInt(1) == 1;
                            if (delivered) {
                                // ret is only logged; count drops by one for each visited
                                // delivered row, whatever number of rows the delete reports.
                                int ret = AppState.getInstance().context.getContentResolver()
                                        .delete(Contract.RecentList.contentUri, "message_node_key = ? ",
                                                new String[]{message_node_key});
                                Log.e(TAG, ret + " deleted");
                                count--;
                            }
                        } while (cursor.moveToNext() && count >= 29);

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        // The message is saved with flag false, so savePrivateMessage may start a media download
        // when another user sent it.
        savePrivateMessage(message, uid, false);
    }

    /**
     * Same trimming as trimPrivateMessages for the rows of group group_uid, with two differences.
     * Rows whose message_owner is 1 are neither counted nor deleted. No sort order is passed, so
     * rows are visited in the provider's default order.
     */
    public void trimGroupMessages(FirebaseGroupChatMessage message, String group_uid) {

        Cursor cursor = null;
        try {
            cursor = AppState.getInstance().context.getContentResolver()
                    .query(Contract.RecentList.contentUri, new String[]{"message_node_key", "delievered_status"}, "message_owner != 1 AND message_group_id = ? ",
                            new String[]{group_uid + ""},
                            null);
            if (cursor != null) {
                int count = cursor.getCount();
                if ((count > 30) || (count == 30 && message.isDeliveredStatus())) {
                    if (cursor.moveToFirst()) {
                        do {
                            String message_node_key = cursor.getString(0);
                            boolean delivered = cursor.getInt(1) == 1;
                            if (delivered) {
                                int ret = AppState.getInstance().context.getContentResolver()
                                        .delete(Contract.RecentList.contentUri, "message_node_key = ? ",
                                                new String[]{message_node_key});
                                Log.e(TAG, ret + " deleted");
                                count--;
                            }
                        } while (cursor.moveToNext() && count >= 29);

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        // The group message is saved with flag false, which allows the download step in
        // saveGroupMessage.
        saveGroupMessage(message, group_uid, false);
    }

    /**
     * Save private messages.
     *
     * @param nodes the nodes
     * @param uid   the uid
     */
    public void savePrivateMessages(ArrayList<PrivateChatMessage> nodes, int uid) {
        // Walks the list from its last element to its first, so rows are inserted in reverse list
        // order. Flag true keeps savePrivateMessage from starting any download, and no trimming
        // happens here; an empty list inserts nothing.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            PrivateChatMessage message = nodes.get(i);
            savePrivateMessage(message, uid, true);
        }
    }

    /**
     * Group version of savePrivateMessages: reverse list order, flag true so no downloads start,
     * and no trimming.
     */
    public void saveGroupMessages(ArrayList<FirebaseGroupChatMessage> nodes, String group_uid) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            FirebaseGroupChatMessage message = nodes.get(i);
            saveGroupMessage(message, group_uid, true);
        }
    }

    /**
     * Save private message.
     *
     * @param message the chat message
     * @param uid                       the uid
     */
    private void savePrivateMessage(PrivateChatMessage message, int uid, boolean flag) {
        // Maps the message onto one RecentList row. userid is the conversation partner given by
        // the caller and message_owner is the sender. A photo message gets the text "photo", with
        // its URL in message_photo_url.
        Log.e(TAG, "save message in db ");
        ContentValues cv = new ContentValues();
        cv.put("userid", uid);
        if (message.getMessagePhoto() != null) {
            cv.put("message_photo_url", message.getMessagePhoto());
            cv.put("message", "photo");
        } else
            cv.put("message", message.getMessageText());
        cv.put("message_timestamp", message.getTimestamp());
        cv.put("message_owner", message.getFrom());
        cv.put("message_node_key", message.getNodeKey());
        cv.put("delievered_status", message.isDelieveredStatus() ? 1 : 0);
        Uri insertedUri = AppState.getInstance().context.getContentResolver()
                .insert(Contract.RecentList.contentUri, cv);
        // A download task starts only when the sender is not the current user and flag is false.
        // It gets the photo URL, the sender id as text, the code "3" and the node key. The stored
        // user id must parse as an integer or parseInt throws.
        if (message.getFrom()
                != Integer.parseInt(AppState.getInstance().appPreferences.getUserId()) && !flag) {
            new MediaDownloadTask(AppState.getInstance().context)
                    .execute(message.getMessagePhoto(), message.getFrom() + "", "3", message.getNodeKey());
        }
        Log.e(TAG, insertedUri.toString());
        Log.e(TAG, "saved in db");
    }

    /**
     * Maps a group message onto a RecentList row keyed by message_group_id and also stores
     * message_type. The trimming caller passes flag false; the batch saver passes true.
     */
    public void saveGroupMessage(FirebaseGroupChatMessage message, String group_uid, boolean flag) {
        ContentValues cv = new ContentValues();
        cv.put("message_group_id", group_uid);
        cv.put("message_type", message.getMessageType());
        // Type 1 stores the photo URL plus the text "photo"; types 0 and 2 store the message text;
        // any other type leaves the message column unset.
        switch ((int) message.getMessageType()) {
            case 0:
                cv.put("message", message.getMessage());
                break;
            case 1:
                cv.put("message_photo_url", message.getPhotoMessage());
                cv.put("message", "photo");
                break;
            case 2:
                cv.put("message", message.getMessage());
                break;
        }
        cv.put("message_timestamp", message.getTimestamp());
        cv.put("message_owner", message.getSenderUserId());
        cv.put("message_node_key", message.getNodeKey());
        cv.put("delievered_status", message.isDeliveredStatus() ? 1 : 0);
        Uri insertedUri = AppState.getInstance().context.getContentResolver()
                .insert(Contract.RecentList.contentUri, cv);
        // Same download rule as private messages, but the task gets the group id and the code "4"
        // instead of the sender id and "3".
        if (message.getSenderUserId()
                != Integer.parseInt(AppState.getInstance().appPreferences.getUserId()) && !flag)
            new MediaDownloadTask(AppState.getInstance().context)
                    .execute(message.getPhotoMessage(), group_uid + "", "4", message.getNodeKey());
        Log.e(TAG, insertedUri.toString());
    }

    /**
     * Send pending messages.
     */
    public void sendPendingMessages() {
        // One pass over every row whose delievered_status is 0. Rows that already carry a node key
        // were pushed earlier and are skipped. The rest go to one of four senders, chosen by the
        // user id and the media URL columns.
        Log.e(TAG, "send message to firebase");
        Cursor cursor = null;
        try {
            cursor = AppState.getInstance().context.getContentResolver()
                    .query(Contract.RecentList.contentUri, FWConstants.CHAT_MESSAGE_PROJECTION, "delievered_status = ? ",
                            new String[]{"0"},
                            null);
            if (cursor != null && cursor.moveToFirst()) {
                sending = true;
                do {
                    // Reads these indices of FWConstants.CHAT_MESSAGE_PROJECTION: 1 into uid, 2
                    // into group_uid, 3 into message, 4 into timestamp, 6 into nodeKey and 7 into
                    // media_url. Columns 0 and 5 are not read.
                    int uid = cursor.getInt(1);
                    String group_uid = cursor.getString(2);
                    String message = cursor.getString(3);
                    long timestamp = cursor.getLong(4);
                    String nodeKey = cursor.getString(6);
                    String media_url = cursor.getString(7);
                    if (nodeKey == null || nodeKey.isEmpty()) {
                        // A nonzero uid marks a private row. A zero uid falls to the group branch,
                        // which also needs a non-empty group id; otherwise the row is left
                        // untouched.
                        if (uid != 0) { //single chat

                            // The partner's email is looked up in UserList by uid. If no row
                            // matches, email_id stays empty and chatIdFor returns just the current
                            // user's converted email.
                            String email_id = "";
                            Cursor userCursor = null;
                            try {
                                userCursor = AppState.getInstance().context.getContentResolver()
                                        .query(Contract.UserList.contentUri, new String[]{"user_email"}, "uid = ? ",
                                                new String[]{uid + ""},
                                                null);
                                if (userCursor != null) {
                                    if (userCursor.moveToFirst()) {
                                        email_id = userCursor.getString(0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (userCursor != null)
                                    userCursor.close();
                            }


                            // The pair's messages go under private_chats/<chat id>/messages, where
                            // chatIdFor gives both users the same id.
                            DatabaseReference private_chat_message_ref = privateChatsRef.getRef()
                                    .child(chatIdFor(AppState.getInstance().appPreferences.getUserEmail()
                                            , email_id)).getRef().child("messages");

                            // A non-empty photo URL selects the upload path; otherwise the text
                            // sender runs with the stored text.
                            if (media_url != null && !media_url.isEmpty() ) {
                                Log.e(TAG, "send photo to firebase " + media_url);
                                sendPrivatePhoto(private_chat_message_ref, uid, media_url, timestamp);
                            } else {
                                Log.e(TAG, "send text to firebase");
                                sendPrivateText(private_chat_message_ref, uid, message, timestamp);
                            }
                        } else {//group chat
                            if (group_uid != null && !group_uid.isEmpty()) {
                                Log.e(TAG, "group message !!!!!!!!");
                                // Group messages go under group_chats/<group id>/messages.
                                DatabaseReference groupChatMessageNode = groupChatsRef.getRef().child(group_uid + "/messages");

                                if (media_url != null && !media_url.isEmpty() ) {
                                    sendGroupPhoto(groupChatMessageNode, group_uid, media_url, timestamp);
                                } else {
                                    sendGroupText(groupChatMessageNode, group_uid, message, timestamp);
                                }
                            }
                        }
                    }

                } while (cursor.moveToNext());
                // Reached after all rows have been handed off. Uploads started above finish later
                // on their own listeners, after sending is already false.
                sending = false;
                AppState.getInstance().chatManager = null;
            } else {
                sending = false;
                AppState.getInstance().chatManager = null;
                //cancel jobs and alarm
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The visible fragment's activity is cast to ChatRoomActivity, so this branch
                    // expects that fragment to live in a chat room. With nothing pending, its
                    // scheduled jobs are cancelled on API 24 and later.
                    if (AppState.getInstance().visibleFragment != null) {
                        ChatRoomActivity chatRoomActivity = (ChatRoomActivity) AppState.getInstance().visibleFragment.getActivity();
                        chatRoomActivity.cancelJobs();
                    }
                }
                Log.e(TAG, "sending message null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Send private text.
     *
     * @param private_chat_message_ref the private_chat_message_ref
     * @param uid                      the uid
     * @param message                  the message
     * @param timestamp                the timestamp
     */
    private void sendPrivateText(DatabaseReference private_chat_message_ref, int uid, String
            message, long timestamp) {
        // When offline, nothing is written and the row stays undelivered with no node key, so a
        // job scheduled by the chat room can retry it later.
        boolean internet = (AppUtils.isNetworkConnected(AppState.getInstance().context));
        if (internet) {
            Log.e(TAG, "send text message to firebase is called !!!!");
            last_private_ref = private_chat_message_ref;
            // push() makes a unique key on the client without network access. That key names the
            // new message node and is written back into the local row.
            String messageKey = last_private_ref.push().getKey();
            Map<String, Object> msgMap = new HashMap<>();
            msgMap.put("messageText", message);
            msgMap.put("email", AppState.getInstance().appPreferences.getUserEmail());
            msgMap.put("localTimestamp", timestamp);
            // timestamp holds the server placeholder, which the server resolves to its own time on
            // write. localTimestamp keeps the device time that identifies the local row.
            msgMap.put("timestamp", ServerValue.TIMESTAMP);
            msgMap.put("to", uid);
            msgMap.put("from", Integer.parseInt(AppState.getInstance().appPreferences.getUserId()));
            // setValue is called without a listener, so the outcome of the write is not observed
            // here.
            last_private_ref.child(messageKey).setValue(msgMap);
            ContentValues cv = new ContentValues();
            cv.put("message_node_key", messageKey);
            // The row is found by local timestamp plus user id, not by key. Storing the key makes
            // the next sendPendingMessages pass skip this row even though delievered_status stays
            // 0. Two rows with the same timestamp for one user would both get this key.
            int ret = AppState.getInstance().context.getContentResolver().update(Contract.RecentList.contentUri, cv, "message_timestamp = ? AND userid = ? ", new String[]{timestamp + "", uid + ""});
            Log.e(TAG, " private message send " + ret);
        } else {
            // Offline branch, shared in shape by all four senders: it clears the flag and
            // chatManager and, on API 24+, asks the visible chat room to schedule a job. The
            // caller's loop still goes on over the remaining rows.
            sending = false;
            AppState.getInstance().chatManager = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (AppState.getInstance().visibleFragment != null) {
                    ChatRoomActivity chatRoomActivity = (ChatRoomActivity) AppState.getInstance().visibleFragment.getActivity();
                    chatRoomActivity.scheduleJob();
                }
            }
            Log.e(TAG, "sending message null");
        }
    }

    /**
     * Group counterpart of sendPrivateText. The pushed map carries messageType 0 and has no to or
     * email fields, and the row is matched by local timestamp plus group id.
     */
    private void sendGroupText(DatabaseReference groupChatMessageNode, String group_uid, String
            message, long timestamp) {
        boolean internet = (AppUtils.isNetworkConnected(AppState.getInstance().context));
        if (internet) {
            last_group_ref = groupChatMessageNode;
            String messageKey = last_group_ref.push().getKey();
            Map<String, Object> msgMap = new HashMap<>();
            msgMap.put("messageText", message);
            msgMap.put("messageType", 0);
            msgMap.put("localTimestamp", timestamp);
            msgMap.put("timestamp", ServerValue.TIMESTAMP);
            msgMap.put("from", Integer.parseInt(AppState.getInstance().appPreferences.getUserId()));
            last_group_ref.child(messageKey).setValue(msgMap);
            ContentValues cv = new ContentValues();
            cv.put("message_node_key", messageKey);
            int ret = AppState.getInstance().context.getContentResolver().update(Contract.RecentList.contentUri, cv, "message_timestamp = ? AND message_group_id = ? ", new String[]{timestamp + "", group_uid + ""});
            Log.e(TAG, " group message send " + ret);
        } else {
            sending = false;
            AppState.getInstance().chatManager = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (AppState.getInstance().visibleFragment != null) {
                    ChatRoomActivity chatRoomActivity = (ChatRoomActivity) AppState.getInstance().visibleFragment.getActivity();
                    chatRoomActivity.scheduleJob();
                }
            }
            Log.e(TAG, "sending message null");
        }
    }

    private void sendPrivatePhoto(final DatabaseReference private_chat_message_ref, final int uid, final String
            photoUri, final long timestamp) {
        Log.e(TAG, "send photo to firebase!!! " + photoUri);
        // photoUri is the URI stored in the row; its last path segment later becomes part of the
        // Storage object name.
        final Uri file = Uri.parse(photoUri);
        boolean internet = (AppUtils.isNetworkConnected(AppState.getInstance().context));
        if (internet) {
            Cursor cursor = null;
            boolean delivered = false;
            try {
                // Rereads this row's delivered flag. A row already at 1 was marked by an upload
                // started earlier, so this call does nothing for it.
                cursor = AppState.getInstance().context.getContentResolver()
                        .query(Contract.RecentList.contentUri, new String[]{"delievered_status"}, "message_timestamp = ? AND userid = ?",
                                new String[]{timestamp + "", uid + ""}, null);
                if (cursor != null && cursor.moveToFirst()) {

                    if (cursor.getInt(0) == 1) {
                        delivered = true;
                    }
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null)
                    cursor.close();
            }

            if (!delivered) {
                ContentValues cv = new ContentValues();
                // The row is marked delivered before the upload starts, so a later
                // sendPendingMessages pass does not upload it a second time. The failure listener
                // marks it undelivered again, so a later pass retries it.
                cv.put("delievered_status", 1);
                AppState.getInstance().context.getContentResolver().update(Contract.RecentList.contentUri, cv,
                        "message_timestamp = ? AND userid = ?", new String[]{timestamp + "", uid + ""});
                // The Storage object is named after the sender, the message's timestamp and the
                // file's last path segment, so two files with the same name keep their own objects.
                privatePhotoRef = chatPhotosRef.child(AppState.getInstance().appPreferences.getUserId() + "_" + timestamp + "_" + file.getLastPathSegment());
                // Four listeners are attached. The first is tied to mainActivity and does nothing,
                // the completion one only logs, the failure one resets the row to undelivered, and
                // the last success one publishes the message.
                privatePhotoRef.putFile(file).addOnSuccessListener(AppState.getInstance().mainActivity, new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                }).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(Task<UploadTask.TaskSnapshot> task) {
                        Log.e(TAG, "message send");

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Log.e(TAG, "failed");
                        ContentValues cv = new ContentValues();
                        cv.put("delievered_status", 0);
                        // Matches the same timestamp and user id pair as the earlier update, so
                        // the row returns to 0 and the next pass picks it up.
                        AppState.getInstance().context.getContentResolver().update(Contract.RecentList.contentUri, cv,
                                "message_timestamp = ? AND userid = ?", new String[]{timestamp + "", uid + ""});
                    }
                })
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                Log.e(TAG, "success");

                                // The public download URL replaces the local URI in both the
                                // pushed map and the row, so other devices read the photo from
                                // Storage.
                                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                // The message key is created only after the upload succeeds, so a
                                // failed upload leaves no database node behind.
                                String messageKey = private_chat_message_ref.push().getKey();
                                Map<String, Object> msgMap = new HashMap<>();
                                msgMap.put("messagePhoto", downloadUrl.toString());
                                msgMap.put("email", AppState.getInstance().appPreferences.getUserEmail());
                                msgMap.put("timestamp", ServerValue.TIMESTAMP);
                                msgMap.put("localTimestamp", timestamp);
                                msgMap.put("to", uid);
                                msgMap.put("from", Integer.parseInt(AppState.getInstance().appPreferences.getUserId()));
                                private_chat_message_ref.child(messageKey).setValue(msgMap);
                                ContentValues cv = new ContentValues();
                                cv.put("message_node_key", messageKey);
                                cv.put("message_photo_url", downloadUrl.toString());
                                // The row gets its node key only here. Until then,
                                // delievered_status 1 alone keeps it out of the pending query.
                                int ret = AppState.getInstance().context.getContentResolver().update(Contract.RecentList.contentUri, cv,
                                        "message_timestamp = ? AND userid = ?", new String[]{timestamp + "", uid + ""});
                                Log.e(TAG, "Updated " + ret + " Private chat message " + photoUri + " user id: " + uid);
                                // Local copies live under <external storage>/<package
                                // name>/chat/media/. mkdirs creates any missing parents, and its
                                // result is not checked.
                                File root = new File(Environment.getExternalStorageDirectory() + "/" + AppState.getInstance().mainActivity.getPackageName() + "/chat/media/");
                                if (!root.exists())
                                    root.mkdirs();
                                Log.e(TAG, "image url " + photoUri);
                                //source path
                                File src = new File(AppUtils.resolveUriPath(AppState.getInstance().context, file));
                                File dest = null;
                                try {
                                    // Sent private photos are kept in the dot-prefixed .Sent
                                    // folder, each named <message key>.jpg, so the local file can
                                    // be found from the database key.
                                    File sent_items = new File(root + "/PrivateChatMedia/.Sent/");
                                    if (!sent_items.exists()) {
                                        sent_items.mkdirs();
                                    }
                                    dest = new File(sent_items + "/" + messageKey + ".jpg");
                                    //copy file into the sent items folder
                                    AppUtils.copyFile(src, dest);
                                    // copyFile only logs a failure, so a missing or short copy is
                                    // caught here.
                                    if (!dest.exists() || dest.length() != src.length()) dest = null;
                                    Log.e(TAG, "destination folder " + dest);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dest = null;
                                }

                                // Only a verified copy is recorded in LocalPhotoList, mapping
                                // node_key to the local file URI. The source is deleted only when
                                // its path contains /chat/media, so files picked from elsewhere
                                // stay in place.
                                if (dest != null) {
                                    Uri data = Uri.fromFile(dest);
                                    ContentValues cv2 = new ContentValues();
                                    cv2.put("node_key", messageKey);
                                    cv2.put("local_url", data.toString());
                                    AppState.getInstance().context.getContentResolver().insert(Contract.LocalPhotoList.contentUri, cv2);
                                    if (src.toString().contains("/chat/media")) {
                                        src.delete();
                                    }
                                }
                            }
                        });
            }
        } else {
            sending = false;
            AppState.getInstance().chatManager = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (AppState.getInstance().visibleFragment != null) {
                    ChatRoomActivity chatRoomActivity = (ChatRoomActivity) AppState.getInstance().visibleFragment.getActivity();
                    chatRoomActivity.scheduleJob();
                }
            }
            Log.e(TAG, "sending message null");
        }
    }

    private void sendGroupPhoto(final DatabaseReference groupChatMessageNode, final String group_uid, final String
            photoUri, final long timestamp) {
        Log.e(TAG, "send photo to firebase!!! " + photoUri);
        final Uri file = Uri.parse(photoUri);
        final boolean internet = (AppUtils.isNetworkConnected(AppState.getInstance().context));
        if (internet) {
            Cursor cursor = null;
            boolean delivered = false;
            try {
                // Same recheck as sendPrivatePhoto, with the row matched by local timestamp and
                // group id.
                cursor = AppState.getInstance().context.getContentResolver()
                        .query(Contract.RecentList.contentUri, new String[]{"delievered_status"}, "message_timestamp = ? AND message_group_id = ?",
                                new String[]{timestamp + "", group_uid + ""}, null);
                if (cursor != null && cursor.moveToFirst()) {

                    if (cursor.getInt(0) == 1) {
                        delivered = true;
                    }
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null)
                    cursor.close();
            }

            if (!delivered) {
                // Follows the same scheme as private photos, including a failure listener that
                // marks the row undelivered again.
                groupPhotoRef = chatPhotosRef.child(AppState.getInstance().appPreferences.getUserId() + "_" + timestamp + "_" + file.getLastPathSegment());
                ContentValues cv = new ContentValues();
                cv.put("delievered_status", 1);
                AppState.getInstance().context.getContentResolver().update(Contract.RecentList.contentUri, cv,
                        "message_timestamp = ? AND message_group_id = ?", new String[]{timestamp + "", group_uid + ""});
                // Unlike the private path, the success listener is not bound to an activity and no
                // completion listener is added. On success the pushed map carries messageType 1
                // and has no email or to fields.
                groupPhotoRef.putFile(file).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Uri downloadUrl = taskSnapshot.getDownloadUrl();
                        String messageKey = groupChatMessageNode.push().getKey();
                        Map<String, Object> msgMap = new HashMap<>();
                        msgMap.put("messagePhoto", downloadUrl.toString());
                        msgMap.put("localTimestamp", timestamp);
                        msgMap.put("messageType", 1);
                        msgMap.put("timestamp", ServerValue.TIMESTAMP);
                        msgMap.put("from", Integer.parseInt(AppState.getInstance().appPreferences.getUserId()));
                        groupChatMessageNode.child(messageKey).setValue(msgMap);
                        ContentValues cv = new ContentValues();
                        cv.put("message_node_key", messageKey);

                        cv.put("message_photo_url", downloadUrl.toString());
                        int ret = AppState.getInstance().context.getContentResolver().update(Contract.RecentList.contentUri, cv,
                                "message_timestamp = ? AND message_group_id = ?", new String[]{timestamp + "", group_uid + ""});
                        Log.e(TAG, "Updated " + ret + " Group chat message " + photoUri + " group id: " + group_uid);
                        // Same local copy handling as for private photos, but under
                        // GroupChatMedia/.Sent/.
                        File root = new File(Environment.getExternalStorageDirectory() + "/" + AppState.getInstance().mainActivity.getPackageName() + "/chat/media/");
                        if (!root.exists())
                            root.mkdirs();
                        File src = new File(AppUtils.resolveUriPath(AppState.getInstance().context, file));
                        File dest = null;
                        try {
                            File sent_items = new File(root + "/GroupChatMedia/.Sent/");
                            if (!sent_items.exists())
                                sent_items.mkdirs();
                            dest = new File(sent_items + "/" + messageKey + ".jpg");
                            AppUtils.copyFile(src, dest);
                            if (!dest.exists() || dest.length() != src.length()) dest = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            dest = null;
                        }
                        if (dest != null) {
                            Uri data = Uri.fromFile(dest);
                            ContentValues cv2 = new ContentValues();
                            cv2.put("node_key", messageKey);
                            cv2.put("local_url", data.toString());
                            AppState.getInstance().context.getContentResolver().insert(Contract.LocalPhotoList.contentUri, cv2);
                            if (src.toString().contains("/chat/media")) {
                                src.delete();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // Resets the row to 0 so a later sendPendingMessages pass uploads the
                        // photo again under the same object name.
                        ContentValues cv = new ContentValues();
                        cv.put("delievered_status", 0);
                        AppState.getInstance().context.getContentResolver().update(Contract.RecentList.contentUri, cv,
                                "message_timestamp = ? AND message_group_id = ?", new String[]{timestamp + "", group_uid + ""});
                    }
                });
            }
        } else {
            sending = false;
            AppState.getInstance().chatManager = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (AppState.getInstance().visibleFragment != null) {
                    ChatRoomActivity chatRoomActivity = (ChatRoomActivity) AppState.getInstance().visibleFragment.getActivity();
                    chatRoomActivity.scheduleJob();
                }
            }
            Log.e(TAG, "sending message null");
        }
    }

    /**
     * Chat id for.
     *
     * @param email      one side's email
     * @param otherEmail the other side's email
     * @return the string
     */
    private String chatIdFor(String email, String otherEmail) {
        // Builds one id for a pair of emails that is the same whichever side calls. Dots become @,
        // then the shorter string goes first; for equal lengths, the one with the smaller first
        // differing character goes first. Example: "a.b" and "ab" become "a@b" and "ab", and both
        // argument orders return "aba@b".
        String id = "";

        // Replacing dots with @ keeps the id free of dots, which Realtime Database keys may not
        // contain.
        email = email.replace(".", "@");
        otherEmail = otherEmail.replace(".", "@");
        if (email.length() == otherEmail.length()) {
            // Identical emails return the string twice, so "x@y" with itself gives "x@yx@y".
            if (email.equals(otherEmail)) {
                return (id = email + otherEmail);
            }
            int strlen = email.length();
            char str1[] = email.toCharArray();
            char str2[] = otherEmail.toCharArray();
            // Both strings have the same length and differ, so a differing character is always
            // found and id is set before the loop ends.
            for (int loop = 0; loop < strlen; loop++) {
                if (str1[loop] != str2[loop]) {
                    if (str1[loop] < str2[loop])
                        id = email + otherEmail;//id=str1+str2
                    else
                        id = otherEmail + email;//str2+str1
                    break;
                }
            }
        } else if (email.length() < otherEmail.length()) {
            id = email + otherEmail;
        } else {
            id = otherEmail + email;
        }
        return id;

    }
}
