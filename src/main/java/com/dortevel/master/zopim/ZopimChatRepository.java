/*
 * Passes message sends, file sends and end-of-chat to the chat API, and adds or removes chat-log
 * observers on the data source. The context is only held for callers; ZopimPresenter shows its
 * toasts with it.
 */
package com.dortevel.master.zopim;

import android.content.Context;

import com.zopim.android.sdk.api.ChatApi;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.data.observers.ChatLogObserver;

import java.io.File;

/**
 * Sends through the live chat and follows its log.
 */
public class ZopimChatRepository {
    private final ChatApi chatApi;
    private final ZopimChatApi.DataSource dataSource;
    private final Context context;

    public ZopimChatRepository(ChatApi chatApi, ZopimChatApi.DataSource dataSource, Context context) {
        this.chatApi = chatApi;
        this.dataSource = dataSource;
        this.context = context;
    }

    public void sendMessage(String message) {
        chatApi.send(message);
    }

    public void sendFile(File file) {
        chatApi.send(file);
    }

    public void observeChatLog(ChatLogObserver observer) {
        // Pair each call with stopObserving on the same observer instance, as ZopimPresenter does
        // in start and destroy.
        dataSource.addChatLogObserver(observer);
    }

    public void stopObserving(ChatLogObserver observer) {
        dataSource.deleteChatLogObserver(observer);
    }

    public void endChat() {
        chatApi.endChat();
    }

    public Context getContext() {
        return context;
    }
}
