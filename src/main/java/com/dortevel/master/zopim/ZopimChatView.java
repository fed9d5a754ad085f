/*
 * Binds six views handed in by position, wires their clicks and shows the chat log as plain text
 * rows in a bottom-anchored list. Sends go to the ChatPresenter set through setPresenter. Camera
 * and gallery picks go through the Belvedere provider for the activity set through setActivity,
 * which ZopimPresenter sets in start and clears in destroy. The presenter pushes messages and the
 * loading state back through showMessages and setLoading.
 */
package com.dortevel.master.zopim;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortevel.master.zopim.contract.ChatPresenter;
import com.dortevel.master.zopim.contract.ZopimView;
import com.zopim.android.sdk.model.ChatLog;
import com.zopim.android.sdk.util.BelvedereProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The live-chat screen's views: camera and gallery buttons, the input with its send button, a
 * progress bar and the message list. The views come in that order.
 */
public class ZopimChatView implements ZopimView {
    /**
     * ZopimActivity checks this code when the camera permission is answered.
     */
    public static final int CAMERA_PERMISSION_REQUEST = 12;

    /**
     * Static so that the static openCamera can reach the activity without an instance, and weak so
     * a finished activity is not kept alive. Every instance shares it, so the latest setActivity
     * call wins.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);

    private final Context context;
    private final ProgressBar progressBar;
    private final AppCompatEditText messageInput;
    private final RecyclerView recyclerView;
    private final MessageAdapter adapter = new MessageAdapter();
    private ChatPresenter presenter;

    /**
     * The list must hold at least six views in the documented order; with a different order the
     * casts throw ClassCastException.
     */
    public ZopimChatView(ArrayList<View> views, Context context) {
        this.context = context;
        ImageView cameraButton = (ImageView) views.get(0);
        ImageView galleryButton = (ImageView) views.get(1);
        FloatingActionButton sendButton = (FloatingActionButton) views.get(2);
        messageInput = (AppCompatEditText) views.get(3);
        progressBar = (ProgressBar) views.get(4);
        recyclerView = (RecyclerView) views.get(5);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Rows fill from the bottom, as in a chat, so the newest messages sit at the bottom.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = activityRef.get();
                // Clicks before setActivity, or after destroy clears it, do nothing.
                if (activity == null)
                    return;
                // With the permission already granted, the camera opens at once. Otherwise only
                // the request is made, and opening the camera after a grant is left to whoever
                // handles CAMERA_PERMISSION_REQUEST.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    openCamera();
                else
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = activityRef.get();
                if (activity != null)
                    BelvedereProvider.INSTANCE.getInstance(activity).openGallery(activity);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed. A blank message, or one typed before a presenter
                // is set, is not sent and stays in the input.
                String message = messageInput.getText() == null ? "" : messageInput.getText().toString().trim();
                if (!message.isEmpty() && presenter != null) {
                    presenter.sendMessage(message);
                    // Cleared right after handing the text over. ZopimPresenter reports a failed
                    // send with a toast rather than by throwing, so the text is cleared then too.
                    messageInput.setText("");
                }
            }
        });
    }

    /**
     * Opens the camera for the activity the presenter started with; the picture comes back
     * through that activity's onActivityResult.
     */
    public static void openCamera() {
        Activity activity = activityRef.get();
        if (activity != null)
            BelvedereProvider.INSTANCE.getInstance(activity).openCamera(activity);
    }

    @Override
    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setActivity(Activity activity) {
        // Passing null, as destroy does, empties the reference so that later clicks are ignored.
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void showMessages(List<ChatLog> messages) {
        // Keeps the given list itself; ZopimPresenter passes a fresh copy each time.
        adapter.messages = messages;
        adapter.notifyDataSetChanged();
        // Jumps to the newest message; skipped for an empty log, where size - 1 would be -1.
        if (!messages.isEmpty())
            recyclerView.scrollToPosition(messages.size() - 1);
    }

    @Override
    public void setLoading(boolean loading) {
        // GONE rather than INVISIBLE, so a hidden bar takes no space.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts empty so the list can be laid out before the first log arrives.
         */
        List<ChatLog> messages = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 8 dp converted to pixels with the display density.
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChatLog message = messages.get(position);
            TextView textView = (TextView) holder.itemView;
            // Visitor messages and visitor attachments count as the user's own and sit at the end
            // side; every other log type sits at the start.
            boolean own = message.getType() == ChatLog.Type.CHAT_MSG_VISITOR || message.getType() == ChatLog.Type.VISITOR_ATTACHMENT;
            textView.setGravity(own ? Gravity.END : Gravity.START);
            textView.setText(message.getMessage());
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
