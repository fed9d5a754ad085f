// Stand-in for the Zopim chat SDK: one entry of the chat log.
package com.zopim.android.sdk.model;

public class ChatLog {

    /**
     * Four entry types only; the SDK's enum has more, such as MEMBER_JOIN.
     */
    public enum Type {
        CHAT_MSG_VISITOR, CHAT_MSG_AGENT, CHAT_MSG_SYSTEM, VISITOR_ATTACHMENT
    }

    private final Type type;
    private final String displayName;
    private final String message;
    private final long timestamp;

    public ChatLog(Type type, String displayName, String message, long timestamp) {
        this.type = type;
        this.displayName = displayName;
        this.message = message;
        this.timestamp = timestamp;
    }

    public Type getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMessage() {
        return message;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
