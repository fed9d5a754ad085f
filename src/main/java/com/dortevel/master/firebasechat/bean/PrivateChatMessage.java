/*
 * Holds one private chat message: the sender and recipient ids, an email, text and a photo
 * reference, plus fields for delivery, ordering and display. Values arrive through the
 * constructors and setters. getTimestamp falls back to a local time until a positive server value
 * is set. getLocalMessagePhoto looks up a device-side photo path by the message's node key through
 * a content resolver.
 */
package com.dortevel.master.firebasechat.bean;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dortevel.master.db.Contract;

public class PrivateChatMessage {

    private String email;
    private String messageText;
    private String messagePhoto;
    private int to;
    private int from;
    private long timestamp;

    private long localTimestamp;
    private boolean delieveredStatus;
    private String nodeKey;
    private int shapeType = 0;
    /**
     * Starts at -1, so a date that was never set can be told apart from a real one.
     */
    private long date = -1;
    private String localMessagePhoto;

    public PrivateChatMessage() {}

    public PrivateChatMessage(String email, String messageText, String messagePhoto, int from, int to) {
        this.email = email;
        this.messageText = messageText;
        this.messagePhoto = messagePhoto;
        this.to = to;
        this.from = from;
    }

    public String getEmail() {
        return email;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessagePhoto(String messagePhoto) {
        this.messagePhoto = messagePhoto;
    }

    public String getMessagePhoto() {
        return messagePhoto;
    }

    public int getTo() {
        return to;
    }

    public int getFrom() {
        return from;
    }

    public long getTimestamp() {
        // Returns timestamp once it is positive and otherwise localTimestamp. For example,
        // timestamp 0 with localTimestamp 1500 gives 1500, and a later setTimestamp(2000) makes it
        // 2000.
        return (timestamp > 0) ? timestamp : localTimestamp;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public boolean isDelieveredStatus() {
        return delieveredStatus;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public int getShapeType() {
        return shapeType;
    }

    public long getDate() {
        return date;
    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    public void setDelieveredStatus(boolean delieveredStatus) {
        this.delieveredStatus = delieveredStatus;
    }

    public void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Queries for the local_url of rows whose node_key equals this message's nodeKey and caches
     * the first match in localMessagePhoto before returning it. With a null nodeKey, no matching
     * row or a failed query, it returns whatever the field already holds, which is null until a
     * lookup succeeds.
     */
    public String getLocalMessagePhoto(Context context) {
        if (nodeKey != null) {
            String[] projection = { "local_url" };

            String selection = "node_key = ? ";
            String[] selectionParams = new String[] {nodeKey};
            String sortOrder = null;

            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(
                        Contract.LocalPhotoList.contentUri,
                        projection,
                        selection,
                        selectionParams,
                        sortOrder);

                if (cursor != null && cursor.moveToFirst()) {
                    localMessagePhoto = cursor.getString(0);
                }
            } catch (Exception e) {
                Log.e("PHOTO URL", "error");
            } finally {
                // The cursor is closed on every path, including after an exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return localMessagePhoto;
    }
}
