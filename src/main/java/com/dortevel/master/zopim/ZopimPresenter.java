/*
 * Connects ZopimChatRepository to a ZopimView. start stores the activity, hands it to the view,
 * shows loading and registers the chat-log observer. Each log update is moved to the UI thread
 * through that activity and replaces the shown list. destroy undoes start in reverse order, after
 * which updates are dropped. Sends do not depend on start; a send that throws
 * IllegalStateException is reported as a log line and a toast.
 */
package com.dortevel.master.zopim;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.dortevel.master.zopim.contract.ChatPresenter;
import com.dortevel.master.zopim.contract.ZopimView;
import com.zendesk.belvedere.BelvedereResult;
import com.zopim.android.sdk.data.observers.ChatLogObserver;
import com.zopim.android.sdk.model.ChatLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shows the chat log in the view as it changes, and sends what the visitor types or picks.
 */
public class ZopimPresenter implements ChatPresenter {
    private static final String TAG = ZopimPresenter.class.getSimpleName();

    private final ZopimChatRepository repository;
    private final ZopimView view;
    private Activity activity;

    private final ChatLogObserver chatLogObserver = new ChatLogObserver() {
        @Override
        protected void update(final LinkedHashMap<String, ChatLog> chatLog) {
            // Read once into a local, so a destroy between the check and runOnUiThread cannot
            // leave a null. Updates that arrive after destroy are dropped.
            final Activity current = activity;
            if (current == null)
                return;
            current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Copies the values in the map's insertion order, so the view keeps its own
                    // snapshot.
                    view.showMessages(new ArrayList<>(chatLog.values()));
                    // Hidden on the first update, whatever that update contains.
                    view.setLoading(false);
                }
            });
        }
    };

    public ZopimPresenter(ZopimChatRepository repository, ZopimView view) {
        this.repository = repository;
        this.view = view;
    }

    @Override
    public void start(Activity activity) {
        this.activity = activity;
        view.setActivity(activity);
        view.setLoading(true);
        repository.observeChatLog(chatLogObserver);
    }

    @Override
    public void destroy() {
        repository.stopObserving(chatLogObserver);
        view.setActivity(null);
        activity = null;
    }

    @Override
    public void sendMessage(String message) {
        try {
            repository.sendMessage(message);
        } catch (IllegalStateException e) {
            Log.e(TAG, "message not sent: " + e.getMessage());
            Toast.makeText(repository.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFilesSelected(List<BelvedereResult> files) {
        // Each file is sent on its own, so one failure shows a toast and the remaining files are
        // still tried.
        for (BelvedereResult file : files) {
            try {
                repository.sendFile(file.getFile());
            } catch (IllegalStateException e) {
                Log.e(TAG, "file not sent: " + e.getMessage());
                Toast.makeText(repository.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Leaving the screen ends the chat, so the next visit starts a new one.
     */
    @Override
    public void onBackPressed() {
        repository.endChat();
    }
}
