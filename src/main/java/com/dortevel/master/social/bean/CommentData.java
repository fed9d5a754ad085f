package com.dortevel.master.social.bean;

import com.google.firebase.database.ServerValue;
import com.dortevel.master.global.AppState;

import java.util.HashMap;
import java.util.Map;

/**
 * Bean for one comment stored under SocialNetwork/Post-comments/<postId>. Its field names match
 * the keys written by toMap, so the node can be read back with
 * DataSnapshot.getValue(CommentData.class).
 */
public class CommentData {

    private String commentId;
    private String postId;
    private String commentMessage;
    private long commentTimestamp;
    private String commentUserId;
    private String commentUserName;
    private String commentUserEmail;
    private String commentUserImage;

    public CommentData() {
        // Default constructor required for calls to DataSnapshot.getValue(CommentData.class)
    }

    public CommentData(String postId, String commentId, String commentMessage) {
        this.postId = postId;
        this.commentId = commentId;
        this.commentMessage = commentMessage;
    }

    /**
     * Builds the map written for a new comment. The author is the user held in AppState and the
     * timestamp is set by the server.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("commentId", commentId);
        result.put("postId", postId);
        result.put("commentMessage", commentMessage);
        result.put("commentTimestamp", ServerValue.TIMESTAMP);
        result.put("commentUserId", AppState.getInstance().appPreferences.getUserId());
        result.put("commentUserName", AppState.getInstance().appPreferences.getUserName());
        result.put("commentUserEmail", AppState.getInstance().appPreferences.getUserEmail());
        result.put("commentUserImage", AppState.getInstance().appPreferences.getUserPhoto());

        return result;
    }

    public String getCommentMessage() {
        return commentMessage;
    }

    public long getCommentTimestamp() {
        return commentTimestamp;
    }

    public String getCommentUserId() {
        return commentUserId;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public String getCommentUserImage() {
        return commentUserImage;
    }
}
