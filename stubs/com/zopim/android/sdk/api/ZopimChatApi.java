// Stand-in for the Zopim chat SDK: no chat server here; a chat records what the visitor sends in its log, and answer() adds the agent's reply.
package com.zopim.android.sdk.api;

import android.support.v4.app.FragmentActivity;

import com.zopim.android.sdk.data.observers.ChatLogObserver;
import com.zopim.android.sdk.model.ChatLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class ZopimChatApi implements ChatApi {

    private static String accountKey;
    private static ZopimChatApi chat;
    private static final DataSource dataSource = new DataSource();

    private boolean ended;
    private int nextId;

    private ZopimChatApi() {
    }

    public static void init(String key) {
        accountKey = key;
    }

    public static String getAccountKey() {
        return accountKey;
    }

    /**
     * Returns the running chat, or an ended one when none was started.
     */
    public static ChatApi resume(FragmentActivity activity) {
        if (chat == null) {
            ZopimChatApi none = new ZopimChatApi();
            none.ended = true;
            return none;
        }
        return chat;
    }

    public static ChatApi start(FragmentActivity activity) {
        if (accountKey == null)
            throw new IllegalStateException("ZopimChatApi.init must be called first");
        chat = new ZopimChatApi();
        dataSource.chatLog.clear();
        dataSource.changed();
        return chat;
    }

    public static DataSource getDataSource() {
        return dataSource;
    }

    @Override
    public void send(String message) {
        log(ChatLog.Type.CHAT_MSG_VISITOR, message);
    }

    @Override
    public void send(File file) {
        log(ChatLog.Type.VISITOR_ATTACHMENT, file.getName());
    }

    /** The agent's side: answers in the running chat. */
    public static void answer(String message) {
        // Zopim's SDK has no such call: agent replies reach its log from the chat server.
        chat.log(ChatLog.Type.CHAT_MSG_AGENT, message);
    }

    private void log(ChatLog.Type type, String message) {
        if (ended)
            throw new IllegalStateException("The chat has ended");
        // Zopim's SDK sends the message to its chat server; this stub only records it in the local
        // log and tells the observers at once.
        dataSource.chatLog.put(String.valueOf(nextId++), new ChatLog(type, type == ChatLog.Type.CHAT_MSG_AGENT ? "Agent" : "Visitor", message, System.currentTimeMillis()));
        dataSource.changed();
    }

    @Override
    public void endChat() {
        if (ended)
            return;
        ended = true;
        if (chat == this)
            chat = null;
    }

    @Override
    public boolean hasEnded() {
        return ended;
    }

    public static class DataSource {
        private final LinkedHashMap<String, ChatLog> chatLog = new LinkedHashMap<>();
        private final List<ChatLogObserver> observers = new ArrayList<>();

        public LinkedHashMap<String, ChatLog> getChatLog() {
            return new LinkedHashMap<>(chatLog);
        }

        public void addChatLogObserver(ChatLogObserver observer) {
            observers.add(observer);
            observer.notifyChanged(getChatLog());
        }

        public void deleteChatLogObserver(ChatLogObserver observer) {
            observers.remove(observer);
        }

        private void changed() {
            for (ChatLogObserver observer : new ArrayList<>(observers))
                observer.notifyChanged(getChatLog());
        }
    }
}
