/*
 * Holds one social post in the shape Firebase Realtime Database stores it, so a post node can be
 * read back into an instance and a new post can be turned into a map for writing. The public
 * no-argument constructor and the getter/setter pairs let DataSnapshot.getValue(PostData.class)
 * fill every field from a stored node by key name. toMap goes the other way for a new post. It
 * takes only the id, message, image URL and image size from the instance. The timestamp, both
 * counters and all author fields come from the server, fixed zeros and the signed-in user's
 * preferences.
 */
package com.dortevel.master.social.bean;

import com.google.firebase.database.ServerValue;
import com.dortevel.master.global.AppState;

import java.util.HashMap;
import java.util.Map;

public class PostData {

    private String postId;
    private String postMessage;
    private String postImageUrl;
    /**
     * Milliseconds since the epoch once read back from a stored post, because toMap writes the
     * server timestamp placeholder and not this field. It stays 0 when the stored node has no
     * postTimestamp key.
     */
    private long postTimestamp;
    /**
     * Neither constructor sets this, so it is filled only by setPostUserName or by deserialization
     * of the postUserName key that toMap writes.
     */
    private String postUserName;
    /**
     * Boxed rather than int, so a node with no postCommentCount key leaves null here instead of 0.
     */
    private Integer postCommentCount;
    private Integer postLikeCount;
    private String postUserId;
    private String postUserEmail;
    private String postUserImage;
    private int postImageWidth;
    private int postImageHeight;

    public String getPostUserName() {
        return postUserName;
    }

    public void setPostUserName(String postUserName) {
        this.postUserName = postUserName;
    }

    public PostData() {
        // Default constructor required for calls to DataSnapshot.getValue(PostData.class)
    }

    /**
     * Sets exactly the instance fields that toMap reads, which makes it the constructor for
     * building a post to be written. Every other field keeps its default of null or 0.
     */
    public PostData(String postId, String postMessage, String postImageUrl, int postImageWidth, int postImageHeight) {
        this.postId = postId;
        this.postMessage = postMessage;
        this.postImageUrl = postImageUrl;
        this.postImageWidth = postImageWidth;
        this.postImageHeight = postImageHeight;
    }

    /**
     * Fills the stored fields except postUserName. Calling toMap on such an instance still ignores
     * the timestamp, counts and user values given here.
     */
    public PostData(String postId, String postMessage, String postImageUrl, long postTimestamp, Integer postCommentCount, Integer postLikeCount, String postUserId, String postUserEmail, String postUserImage, int postImageWidth, int postImageHeight) {
        this.postId = postId;
        this.postMessage = postMessage;
        this.postImageUrl = postImageUrl;
        this.postTimestamp = postTimestamp;
        this.postCommentCount = postCommentCount;
        this.postLikeCount = postLikeCount;
        this.postUserId = postUserId;
        this.postUserEmail = postUserEmail;
        this.postUserImage = postUserImage;
        this.postImageWidth = postImageWidth;
        this.postImageHeight = postImageHeight;
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("postId", postId);
        result.put("postMessage", postMessage);
        result.put("postImageUrl", postImageUrl);
        // The server replaces this placeholder with its own clock value during the write, so every
        // post gets server time whatever the device clock says.
        result.put("postTimestamp", ServerValue.TIMESTAMP);
        // Both counters start at 0. ViewPostFragment later raises postCommentCount by one per
        // comment in a transaction that reads the value back as a Long.
        result.put("postCommentCount", 0);
        result.put("postLikeCount", 0);
        // The author fields are read from the current user's preferences when toMap runs, not from
        // this instance. The written map therefore always names the signed-in user as author, even
        // if the instance holds other user values.
        result.put("postUserId", AppState.getInstance().appPreferences.getUserId());
        result.put("postUserEmail", AppState.getInstance().appPreferences.getUserEmail());
        result.put("postUserImage", AppState.getInstance().appPreferences.getUserPhoto());
        result.put("postUserName", AppState.getInstance().appPreferences.getUserName());
        result.put("postImageWidth", postImageWidth);
        result.put("postImageHeight", postImageHeight);

        return result;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostMessage() {
        return postMessage;
    }

    public void setPostMessage(String postMessage) {
        this.postMessage = postMessage;
    }

    public String getPostImageUrl() {
        return postImageUrl;
    }

    public void setPostImageUrl(String postImageUrl) {
        this.postImageUrl = postImageUrl;
    }

    public long getPostTimestamp() {
        return postTimestamp;
    }

    public void setPostTimestamp(long postTimestamp) {
        this.postTimestamp = postTimestamp;
    }

    public Integer getPostCommentCount() {
        return postCommentCount;
    }

    public void setPostCommentCount(Integer postCommentCount) {
        this.postCommentCount = postCommentCount;
    }

    public Integer getPostLikeCount() {
        return postLikeCount;
    }

    public void setPostLikeCount(Integer postLikeCount) {
        this.postLikeCount = postLikeCount;
    }

    public String getPostUserId() {
        return postUserId;
    }

    public void setPostUserId(String postUserId) {
        this.postUserId = postUserId;
    }

    public String getPostUserEmail() {
        return postUserEmail;
    }

    public void setPostUserEmail(String postUserEmail) {
        this.postUserEmail = postUserEmail;
    }

    public String getPostUserImage() {
        return postUserImage;
    }

    public void setPostUserImage(String postUserImage) {
        this.postUserImage = postUserImage;
    }

    public int getPostImageWidth() {
        return postImageWidth;
    }

    public void setPostImageWidth(int postImageWidth) {
        this.postImageWidth = postImageWidth;
    }

    public int getPostImageHeight() {
        return postImageHeight;
    }

    public void setPostImageHeight(int postImageHeight) {
        this.postImageHeight = postImageHeight;
    }
}
