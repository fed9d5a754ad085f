/*
 * Carries the details of a block action as plain mutable fields: a message, an image URL, a
 * timestamp, and the blocked user's id, email, image and name. It has only the implicit
 * no-argument constructor, so each value is filled in through its setter, and each getter returns
 * the last value set. Until they are set, the strings read as null and the timestamp as 0.
 */
package com.dortevel.master.firebasechat.bean;

public class SendBlockData {

    private String blockMessage;
    private String blockImageUrl;
    /**
     * Stored and returned unchanged, with no unit or range check.
     */
    private long blockTimestamp;
    private String blockUserId;
    private String blockUserEmail;
    private String blockUserImage;
    private String blockUserName;

    public String getBlockMessage() {
        return blockMessage;
    }

    public void setBlockMessage(String blockMessage) {
        this.blockMessage = blockMessage;
    }

    public String getBlockImageUrl() {
        return blockImageUrl;
    }

    public void setBlockImageUrl(String blockImageUrl) {
        this.blockImageUrl = blockImageUrl;
    }

    public long getBlockTimestamp() {
        return blockTimestamp;
    }

    public void setBlockTimestamp(long blockTimestamp) {
        this.blockTimestamp = blockTimestamp;
    }

    public String getBlockUserId() {
        return blockUserId;
    }

    public void setBlockUserId(String blockUserId) {
        this.blockUserId = blockUserId;
    }

    public String getBlockUserEmail() {
        return blockUserEmail;
    }

    public void setBlockUserEmail(String blockUserEmail) {
        this.blockUserEmail = blockUserEmail;
    }

    public String getBlockUserImage() {
        return blockUserImage;
    }

    public void setBlockUserImage(String blockUserImage) {
        this.blockUserImage = blockUserImage;
    }

    public String getBlockUserName() {
        return blockUserName;
    }

    public void setBlockUserName(String blockUserName) {
        this.blockUserName = blockUserName;
    }
}
