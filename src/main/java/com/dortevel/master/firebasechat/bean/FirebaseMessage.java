/*
 * Holds one chat message: text, sender name, photo, time and email are given at construction, and
 * shape type, date and node key are display values set afterwards.
 */
package com.dortevel.master.firebasechat.bean;

public class FirebaseMessage {

    private String messageText;
    private String from;
    private String to;
    private String messagePhoto;
    private String name;

    private int shapeType = 0;

    /**
     * Defaults to 0, unlike the -1 default in the group message classes.
     */
    private long date = 0;

    private long timestamp;
    private String email;

    private String nodeKey;

    public FirebaseMessage(){}

    /**
     * The time string is parsed with Long.parseLong, so a null or non-numeric value throws
     * NumberFormatException and no object is created.
     */
    public FirebaseMessage(String messageText,String name,String messagePhoto,String time,String email){
        this.messageText=messageText;
        this.name=name;
        this.messagePhoto=messagePhoto;
        this.timestamp = Long.parseLong(time);
        this.email=email;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getName() {
        return name;
    }

    public String getMessagePhoto() {
        return messagePhoto;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {this.timestamp = timestamp;}

    public String getEmail() {
        return email;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    /**
     * Returns the same field as getTimestamp.
     */
    public long getMessageTime() {
        return timestamp;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public void setNodeKey(String nodeKey) {
        this.nodeKey=nodeKey;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }
}
