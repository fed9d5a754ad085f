// Stand-in for the Zopim chat SDK: told of the whole chat log each time it changes.
package com.zopim.android.sdk.data.observers;

import com.zopim.android.sdk.model.ChatLog;

import java.util.LinkedHashMap;

public abstract class ChatLogObserver {
    protected abstract void update(LinkedHashMap<String, ChatLog> chatLog);

    public final void notifyChanged(LinkedHashMap<String, ChatLog> chatLog) {
        update(chatLog);
    }
}
