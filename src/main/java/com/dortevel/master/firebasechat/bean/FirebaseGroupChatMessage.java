/*
 * Holds one group chat message for Gson mapping and display, with the serialized keys pinned by
 * SerializedName. The effective time prefers the server timestamp and falls back to the local one.
 * The local copy of a photo is looked up lazily from the LocalPhotoList provider by node key and
 * cached in a field. Display values such as shape type, date, name and delivered status are plain
 * fields with defaults and setters.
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
public class FirebaseGroupChatMessage {
    /**
     * Cache filled by getLocalMessagePhoto or by its setter; it stays null until one of them
     * assigns it.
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
     * Defaults to empty, so getLocalMessagePhoto runs its query even before a key is assigned;
     * only an explicit null skips the query.
     */
    private String nodeKey = "";

    private int shapeType = 0;

    /**
     * Defaults to -1 here, while FirebaseMessage defaults date to 0.
     */
    private long date = -1;
    @SerializedName("timestamp")
    private long timestamp;
    private String name;
    private boolean deliveredStatus;
    private MessageInfo messageInfo;
    public FirebaseGroupChatMessage() {

    }
    private long messageType;

    public FirebaseGroupChatMessage(String messageText, int from, String messagePhoto,long timestamp,boolean deliveredStatus) {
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
     * Takes a long but stores an int through a narrowing cast, so only the low 32 bits are kept.
     */
    public void setSenderUserId(long userId) {
        this.from = (int)userId;
    }

    /**
     * Any nonzero server timestamp wins. Example: timestamp 0 with localTimestamp 1700 returns
     * 1700.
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
     * Queries local_url for this node key and stores the first match. When no row matches or the
     * query throws, the previously cached value is returned, which may be null. The cursor is
     * closed in finally in every case.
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

    public void setLocalMessagePhoto(String localMessagePhoto) {
        this.localMessagePhoto = localMessagePhoto;
    }


    /**
     * This field has no SerializedName, so Gson uses the field name as its key.
     */
    public void setMessageType(long messageType) {
        this.messageType = messageType;
    }

    public long getMessageType() {
        return messageType;
    }

    /**
     * Returns the nested record of exit, added and type values held by this message.
     */
    public MessageInfo getMessageInfo() {
        return messageInfo;
    }
}
