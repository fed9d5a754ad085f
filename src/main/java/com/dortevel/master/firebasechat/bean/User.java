/*
 * Describes a chat contact together with a preview of the latest message exchanged with them:
 * group and user ids, name, email, image, instance id, last message text and time, message type
 * and a blocked flag. The two constructors fill the same shared fields and differ only in whether
 * they set messageType or isBlocked. messageType can also change later through its setter.
 * Identity rests on the integer id alone, so equality and hashing ignore every other field.
 */
package com.dortevel.master.firebasechat.bean;

public class User {
    private String groupId, name, emailId, userImage, instanceId;
    private int id, lastMessageOwner, messageType;
    private String lastMessage, lastMessagePhotoUrl;
    private long lastMessageTimestamp;
    private boolean isBlocked;

    public User(String groupId, int id, String name, String emailId, String userImage, String instanceId, String lastMessage, long lastMessageTimestamp, int messageType) {
        this.groupId = groupId;
        this.id = id;
        this.name = name;
        this.emailId = emailId;
        this.userImage = userImage;
        this.lastMessage = lastMessage;
        this.lastMessageTimestamp = lastMessageTimestamp;
        this.instanceId = instanceId;
        this.messageType = messageType;
    }

    /**
     * Leaves messageType at 0, just as the other constructor leaves isBlocked false.
     */
    public User(String groupId, int id, String name, String emailId, String userImage, String instanceId, String lastMessage, long lastMessageTimestamp, boolean isBlocked) {
        this.groupId = groupId;
        this.id = id;
        this.name = name;
        this.emailId = emailId;
        this.userImage = userImage;
        this.lastMessage = lastMessage;
        this.lastMessageTimestamp = lastMessageTimestamp;
        this.instanceId = instanceId;
        this.isBlocked = isBlocked;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getIsBlocked() {
        return isBlocked;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getLastMessageTimestamp() {
        return lastMessageTimestamp;
    }

    public String getLastMessagePhotoUrl() {
        return lastMessagePhotoUrl;
    }

    public int getLastMessageOwner() {
        return lastMessageOwner;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    @Override
    public boolean equals(Object obj) {
        // Two users with id 7 are equal even if their names or last messages differ. A null or
        // non-User argument gives false.
        return ((obj instanceof User) && ((User) obj).getId() == id);
    }

    @Override
    public int hashCode() {
        // Returns the id itself, so equal users always share a hash code, as hash-based
        // collections require.
        return id;
    }

}
