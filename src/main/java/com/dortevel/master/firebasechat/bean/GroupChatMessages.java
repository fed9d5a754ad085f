/*
 * Holds one group chat message with the same fields, Gson keys and lookups as
 * FirebaseGroupChatMessage, but without the message type and the nested MessageInfo. getTimestamp
 * prefers the server timestamp and falls back to the local one. getLocalMessagePhoto resolves a
 * stored local photo path from the LocalPhotoList provider by node key and caches it.
 */
package com.dortevel.master.firebasechat.bean;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.dortevel.master.db.Contract;

/**
 * An individual group chat message.
 */
public class GroupChatMessages {
    /**
     * Filled only by getLocalMessagePhoto, since this class has no setter for it.
     */
    private String localMessagePhoto;
    @SerializedName("from")
    private int from;
    @SerializedName("messageText")
    private String messageText;
    @SerializedName("messagePhoto")
    private String messagePhoto;

    @SerializedName("localTimestamp")
    private long localTimestamp;

    /**
     * Defaults to empty, so the photo lookup still queries when no key was assigned.
     */
    private String nodeKey = "";

    private int shapeType = 0;

    /**
     * Stays -1 until setDate is called.
     */
    private long date = -1;
    @SerializedName("timestamp")
    private long timestamp;
    private String name;
    private boolean deliveredStatus;

    public GroupChatMessages() {

    }

    public GroupChatMessages(String messageText, int from, String messagePhoto,long timestamp,boolean deliveredStatus) {
        this.messageText = messageText;
        this.from = from;
        this.messagePhoto = messagePhoto;
        this.timestamp = timestamp;
        this.deliveredStatus=deliveredStatus;
    }

    public String getMessage() {
        return messageText;
    }

    public void setMessage(String messageText) {
        this.messageText = messageText;
    }

    public int getSenderUserId() {
        return from;
    }

    /**
     * Takes an int directly, unlike FirebaseGroupChatMessage, whose setter narrows a long.
     */
    public void setSenderUserId(int userId) {
        this.from = userId;
    }

    /**
     * A zero server timestamp means the local one is used. Example: timestamp 0 with
     * localTimestamp 42 yields 42.
     */
    public long getTimestamp() {
        return timestamp == 0 ? localTimestamp : timestamp;
    }

    public void setTimestamp(long timestamp) {this.timestamp = timestamp;}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }

    public boolean isDeliveredStatus() {
        return deliveredStatus;
    }

    public void setDeliveredStatus(boolean deliveredStatus) {
        this.deliveredStatus = deliveredStatus;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getPhotoMessage() {
        return messagePhoto;
    }

    public void setPhotoMessage(String messagePhoto) {
        this.messagePhoto = messagePhoto;
    }

    /**
     * The first local_url row for the node key replaces the cached path. With no match or a failed
     * query, the earlier cached value is returned, which may be null, and the cursor is closed in
     * finally either way.
     */
    public String getLocalMessagePhoto(Context context) {
        Cursor c= null;
        if (nodeKey != null) {
            try {
                c= context.getContentResolver().query(Contract.LocalPhotoList.contentUri,
                        new String[]{"local_url"},
                        "node_key = ? ",
                        new String[]{nodeKey}, null);
                if (c != null && c.moveToFirst()){
                    localMessagePhoto = c.getString(0);
                }
            }catch (Exception ex){
                Log.e("PHOTO URL", "error");
            }finally {
                if (c != null)
                    c.close();
            }
        }
        return localMessagePhoto;
    }
}
