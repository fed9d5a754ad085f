/*
 * Shows a two-sided private chat in a RecyclerView, with date separator rows, text and photo
 * bubbles, and delivery-status time labels. The shared messages list holds both real messages and
 * separator entries: addMessage, addMessages and prependMessages insert a separator wherever the
 * day changes. When consecutive same-day messages share a sender, the earlier one gets shape type
 * 1. bindMessage turns each entry into a view, looking up photo and profile-picture locations
 * through the content provider. updateSentMessage later finds a pending outgoing message by its
 * local timestamp and marks it delivered, both on screen and in the list.
 */
package com.dortevel.master.firebasechat.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.bean.PrivateChatMessage;
import com.dortevel.master.firebasechat.ui.ImageZoomFragment2;
import com.dortevel.master.firebasechat.widget.PhotoMessageImageView;
import com.dortevel.master.global.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrivateChatAdapter3 extends RecyclerView.Adapter {
    /**
     * Log tag used by every Log.e call in this adapter.
     */
    private static final String TAG = "i";
    /**
     * The caller's list, used as is: every add, prepend and clear mutates it directly, so the
     * caller sees the date separators and shape changes too.
     */
    List<PrivateChatMessage> messages;
    /**
     * Reusable buffer where prependMessages builds an older batch, with its separators, before
     * splicing it onto the top of messages.
     */
    private List<PrivateChatMessage> pendingMessages;
    Context context;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;

    /**
     * Holds every view of the single item layout: one date row plus left (incoming) and right
     * (own) variants of text and photo bubbles, shown or hidden per entry by bindMessage.
     */
    class PrivateChatViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        View leftMessageView, rightMessageView;
        TextView dateText, leftMessageText, rightMessageText, leftMessageTime, rightMessageTime;
        FrameLayout leftMessageParent, rightMessageParent, leftMessageContainer, rightMessageContainer, leftPhotoContainer, rightPhotoContainer, leftPhotoParent, rightPhotoParent;
        TextView leftPhotoTime, rightPhotoTime;
        PhotoMessageImageView rightPhotoView, leftPhotoView;
        View dateView;
        SimpleDraweeView leftUserPic;

        public PrivateChatViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            leftMessageView = itemView.findViewById(R.id.message_left);
            rightMessageView = itemView.findViewById(R.id.message_right);
            dateView = itemView.findViewById(R.id.date);
            leftMessageContainer = (FrameLayout) itemView.findViewById(R.id.chat_message_container_left);
            rightMessageContainer = (FrameLayout) itemView.findViewById(R.id.chat_message_container_right);

            leftMessageParent = (FrameLayout) itemView.findViewById(R.id.chat_message_container_parent_left);
            rightMessageParent = (FrameLayout) itemView.findViewById(R.id.chat_message_container_parent_right);

            leftPhotoContainer = (FrameLayout) itemView.findViewById(R.id.chat_photo_container_left);
            rightPhotoContainer = (FrameLayout) itemView.findViewById(R.id.chat_photo_container_right);

            leftPhotoParent = (FrameLayout) itemView.findViewById(R.id.chat_photo_container_parent_left);
            rightPhotoParent = (FrameLayout) itemView.findViewById(R.id.chat_photo_container_parent_right);

            leftUserPic = (SimpleDraweeView) itemView.findViewById(R.id.chat_user_pic_image_view_left);

            leftPhotoView = (PhotoMessageImageView) itemView.findViewById(R.id.chat_photo_image_view_left);
            rightPhotoView = (PhotoMessageImageView) itemView.findViewById(R.id.chat_photo_image_view_right);

            leftMessageText = (TextView) itemView.findViewById(R.id.chat_message_text_view_left);
            rightMessageText = (TextView) itemView.findViewById(R.id.chat_message_text_view_right);
            leftMessageTime = (TextView) itemView.findViewById(R.id.chat_message_time_view_left);
            rightMessageTime = (TextView) itemView.findViewById(R.id.chat_message_time_view_right);
            leftPhotoTime = (TextView) itemView.findViewById(R.id.chat_photo_time_view_left);
            rightPhotoTime = (TextView) itemView.findViewById(R.id.chat_photo_time_view_right);

            dateText = (TextView) itemView.findViewById(R.id.dateText);
        }
    }


    public PrivateChatAdapter3(List<PrivateChatMessage> messages, RecyclerView recyclerView, LinearLayoutManager layoutManager, Context context) {
        this.messages = messages;
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
        this.context = context;
        pendingMessages = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so the recycled-view pool only hands a holder back
        // to the same position; onCreateViewHolder ignores the type and always inflates the same
        // layout.
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((PrivateChatViewHolder) holder, position);
    }

    /**
     * Returns whether the file behind photoUri exists. As a side effect, a missing file also
     * deletes its LocalPhotoList row for nodeKey, so the stale local URL is not returned again.
     */
    private boolean isLocalPhotoValid(String photoUri, String nodeKey) {
        Uri uri = Uri.parse(photoUri);
        if (!new File(uri.getPath()).exists()) {
            if (nodeKey != null && !nodeKey.isEmpty()) {
                int delete = context.getContentResolver().delete(Contract.LocalPhotoList.contentUri, "node_key = ? ", new String[]{(nodeKey)});
                Log.e(TAG, "node deleted for photo url table : " + delete);
            }
            return false;
        }
        return true;
    }

    public PrivateChatViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.firebase_message_layout_3, viewGroup, false);
        return new PrivateChatViewHolder(view);

    }

    /**
     * Looks for a sent photo saved as <external storage>/<package
     * name>/chat/media/PrivateChatMedia/Sent/<nodeKey>.jpg. If it exists, its file URI is recorded
     * in LocalPhotoList under nodeKey and returned as a string; otherwise returns null.
     */
    private String findGalleryPhotoUri(String nodeKey) {
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + AppState.getInstance().mainActivity.getPackageName() + "/chat/media/PrivateChatMedia/Sent/" + nodeKey + ".jpg"));
        if (!new File(uri.getPath()).exists()) {
            uri = null;
        } else {
            ContentValues cv = new ContentValues();
            cv.put("node_key", nodeKey);
            cv.put("local_url", uri.toString());
            context.getContentResolver().insert(Contract.LocalPhotoList.contentUri, cv);
        }

        return uri == null ? null : uri.toString();
    }


    /**
     * Looks up the user row whose uid equals from and prefers its local picture URI, falling back
     * to the remote picture column when the local one is null or empty. Returns an empty string
     * when there is no row or the query throws.
     */
    private String getProfilePicUri(int from) {
        String picUrl = "";
        Cursor data = null;
        try {
            data = context.getContentResolver().query(Contract.UserList.contentUri, new String[]{"user_profile_pic_local_uri", "user_profile_pic"}, "uid = ?", new String[]{(from + "")}, null);

            if (data != null && data.moveToFirst()) {
                picUrl = data.getString(0);
                if (picUrl == null || picUrl.isEmpty())
                    picUrl = data.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (data != null)
                data.close();
        }
        return picUrl;
    }

    public void bindMessage(PrivateChatViewHolder viewHolder, int position) {

        PrivateChatMessage message = messages.get(position);

        // A date other than -1 marks a separator entry made by addMessage or addToPendingList;
        // only the date row is shown for it.
        if (message.getDate() != -1) {
            viewHolder.dateView.setVisibility(View.VISIBLE);
            viewHolder.leftMessageView.setVisibility(View.GONE);
            viewHolder.rightMessageView.setVisibility(View.GONE);


            viewHolder.dateText.setText(AppUtils.formatRelativeDate(message.getDate()));

            viewHolder.dateView.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.chat_themes_item_padding_bottom));
        } else {
            viewHolder.dateView.setVisibility(View.GONE);

            // Messages whose sender equals the stored user id are drawn on the right; everything
            // else goes on the left with an avatar.
            boolean isRightAligned = message.getFrom() == Integer.parseInt(AppState.getInstance().appPreferences.getUserId());


            if (!isRightAligned) {
                viewHolder.leftMessageView.setVisibility(View.VISIBLE);
                viewHolder.rightMessageView.setVisibility(View.GONE);
                // Shows the avatar only on the first of a run from the same sender. INVISIBLE
                // rather than GONE keeps the bubble's indent the same. Position 1 is handled
                // separately because position 0 is normally the leading date separator.
                if (position > 1) {
                    PrivateChatMessage peekMessage = messages.get(position - 1);
                    if (message.getFrom() == peekMessage.getFrom()) {

                        viewHolder.leftUserPic.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.leftUserPic.setVisibility(View.VISIBLE);
                        viewHolder.leftUserPic.setImageURI(getProfilePicUri(message.getFrom()));


                    }
                } else if (position == 1) {
                    viewHolder.leftUserPic.setVisibility(View.VISIBLE);
                    String profileUri = getProfilePicUri(message.getFrom());
                    viewHolder.leftUserPic.setImageURI(profileUri);
                }

            } else {

                // The right view is tagged with the message timestamp; updateSentMessage compares
                // this tag with a message's local timestamp to find the on-screen row to mark
                // delivered.
                viewHolder.rightMessageView.setTag(message.getTimestamp());

                viewHolder.leftMessageView.setVisibility(View.GONE);
                viewHolder.rightMessageView.setVisibility(View.VISIBLE);


            }
            // A non-null photo field makes this a photo bubble. The image source is chosen in
            // order: the stored local URL if its file still exists, else a gallery copy found by
            // node key, else the remote photo URL.
            if (message.getMessagePhoto() != null) {


                //Image Handling
                String localUrl = message.getLocalMessagePhoto(context);
                Log.e(TAG, localUrl + " image local url !!!!");
                // With no stored local URL, the gallery lookup also caches any file it finds in
                // LocalPhotoList, so later binds take the stored-URL branch.
                if (localUrl == null || localUrl.isEmpty()) {
                    if (message.getNodeKey() != null && !message.getNodeKey().isEmpty()) {
                        String galleryPath = findGalleryPhotoUri(message.getNodeKey());
                        localUrl = galleryPath;
                        Log.e(TAG, "file is available in gallery update in photo table !!");
                    }
                } else {
                    if (!isLocalPhotoValid(localUrl, message.getNodeKey())) {
                        localUrl = null;
                        Log.e(TAG, "file is not available");
                    }
                }

                // Reached when neither local source produced a file, or when the node key is empty
                // and no lookup ran.
                if (localUrl == null) {
                    localUrl = message.getMessagePhoto();
                    Log.e(TAG, "upload image from photo url " + localUrl);
                }

                if (isRightAligned) {
                    viewHolder.rightPhotoParent.setVisibility(View.VISIBLE);
                    viewHolder.rightMessageParent.setVisibility(View.GONE);
                    viewHolder.rightPhotoView.setImage(localUrl);
                    // The click listener reads the URL back from the tag at click time, so the
                    // zoom shows whatever this recycled holder was last bound to.
                    viewHolder.rightPhotoContainer.setTag(localUrl);
                    viewHolder.rightPhotoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showZoomedImage((String) viewHolder.rightPhotoContainer.getTag());
                        }
                    });
                    // A delivered message shows its formatted time in white. A pending one shows
                    // an icon glyph from the theme's icon typeface in translucent white, until
                    // updateSentMessage or a later bind swaps it for the time.
                    if (message.isDelieveredStatus()) {
                        viewHolder.rightPhotoTime.setTypeface(Typeface.DEFAULT);
                        viewHolder.rightPhotoTime.setText(AppUtils.formatTime(message.getTimestamp()));
                        viewHolder.rightPhotoTime.setTextColor(Color.WHITE);
                    } else {

                        viewHolder.rightPhotoTime.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
                        viewHolder.rightPhotoTime.setText("\uea6b");
                        viewHolder.rightPhotoTime.setTextColor(AppUtils.parseColorOrDefault("#85ffffff"));


                    }


                } else {
                    viewHolder.leftPhotoParent.setVisibility(View.VISIBLE);
                    viewHolder.leftMessageParent.setVisibility(View.GONE);


                    viewHolder.leftPhotoView.setImage(localUrl);
                    viewHolder.leftPhotoContainer.setTag(localUrl);
                    viewHolder.leftPhotoTime.setText(AppUtils.formatTime(message.getTimestamp()));
                    // This second tag replaces the one set just above, so tapping an incoming
                    // photo opens the remote photo URL rather than the local one.
                    viewHolder.leftPhotoContainer.setTag(messages.get(position).getMessagePhoto());
                    viewHolder.leftPhotoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showZoomedImage((String) viewHolder.leftPhotoContainer.getTag());

                        }
                    });
                }
            } else {

                if (isRightAligned) {
                    viewHolder.rightMessageParent.setVisibility(View.VISIBLE);
                    viewHolder.rightPhotoParent.setVisibility(View.GONE);
                    viewHolder.rightMessageText.setText(
                            message.getMessageText());

                    // Own text bubbles are tinted with the primary toolbar colour adjusted by a
                    // factor of 0.6, drawn over the rounded white shape with a 5-unit corner
                    // dimension.
                    viewHolder.rightMessageContainer.setBackground(AppUtils.createRoundedBackground(AppUtils.adjustColorBrightness(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()), 0.6f, true), R.drawable.firebase_chat_rounded_rect_white_3, (int) context.getResources().getDimension(R.dimen.dimension_5)));

                    if (message.isDelieveredStatus()) {
                        viewHolder.rightMessageTime.setTypeface(Typeface.DEFAULT);
                        viewHolder.rightMessageTime.setText(AppUtils.formatTime(message.getTimestamp()));
                        viewHolder.rightMessageTime.setTextColor(Color.WHITE);
                    } else {

                        viewHolder.rightMessageTime.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
                        viewHolder.rightMessageTime.setText("\uea6b");
                        viewHolder.rightMessageTime.setTextColor(AppUtils.parseColorOrDefault("#85ffffff"));
                    }

                } else {
                    viewHolder.leftMessageParent.setVisibility(View.VISIBLE);
                    viewHolder.leftPhotoParent.setVisibility(View.GONE);

                    viewHolder.leftMessageText.setText(message.getMessageText());
                    viewHolder.leftMessageTime.setText(AppUtils.formatTime(message.getTimestamp()));

                }
            }
            // Shape type 1 means the next entry is a same-day message from the same sender. Such a
            // bubble gets only a small bottom gap so the run reads as a group; other bubbles get
            // the normal item spacing.
            if (message.getShapeType() == 1) {
                if (isRightAligned) {
                    viewHolder.rightMessageView.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_1));
                } else {
                    viewHolder.leftMessageView.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_1));
                }
            } else {
                if (isRightAligned) {
                    viewHolder.rightMessageView.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.chat_themes_item_padding_bottom));
                } else {
                    viewHolder.leftMessageView.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.chat_themes_item_padding_bottom));
                }
            }


        }

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Empties the shared list and redraws everything; the next addMessage starts over with a
     * leading date separator.
     */
    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();

    }

    /**
     * Appends a message, scrolls to it, then fixes the entry before it. Any exception is printed
     * and swallowed, which can leave the list half updated.
     */
    public void addMessage(PrivateChatMessage message) {

        try {
            messages.add(message);
            notifyItemInserted(messages.size() - 1);
            layoutManager.scrollToPosition(messages.size() - 1);
            // For a day change, the separator is inserted at the new message's index, pushing the
            // message one place down. Example: [D, A] plus B on a later day becomes [D, A, B],
            // then [D, A, D2, B], with notifyItemInserted(2) for D2.
            if (messages.size() > 1) {
                PrivateChatMessage peekMessage = messages.get(messages.size() - 2);
                if (!AppUtils.isWithinSameDay(message.getTimestamp(), peekMessage.getTimestamp())) {
                    PrivateChatMessage date = new PrivateChatMessage();
                    date.setDate(message.getTimestamp());
                    messages.add(messages.size() - 1, date);
                    notifyItemInserted(messages.size() - 2);
                } else {
                    // On the same day with the same sender, the previous bubble becomes shape type
                    // 1 and is rebound so its bottom gap shrinks.
                    if (message.getFrom() == peekMessage.getFrom()) {
                        peekMessage.setShapeType(1);
                        notifyItemChanged(messages.size() - 2);

                    }
                }
            } else {
                // The very first message always gets a separator in front of it: [X] becomes [D,
                // X].
                PrivateChatMessage date = new PrivateChatMessage();
                date.setDate(message.getTimestamp());
                messages.add(messages.size() - 1, date);
                notifyItemInserted(messages.size() - 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Requires list to be non-empty and messages to hold at least two entries, since it reads the
     * last pending entry and messages.get(1). Index 0 of messages is taken to be the top date
     * separator and index 1 the oldest shown message.
     */
    public void prependMessages(ArrayList<PrivateChatMessage> list) {
        // Step 1. Prepare and cache the elements that will be added to the top.
        pendingMessages.clear();
        for (PrivateChatMessage message : list) {
            Log.e(TAG, "old messages " + message.getMessageText());
            addToPendingList(message);
        }
        Log.e(TAG, "Previous List size" + pendingMessages.size());
        PrivateChatMessage peekOldChatMessages = pendingMessages.get(pendingMessages.size() - 1);
        PrivateChatMessage peekNewChatMessages = messages.get(1);


        // The older batch already ends in the same day as the current top, so the existing top
        // separator would repeat that day; it is removed before the splice.
        if (AppUtils.isWithinSameDay(peekOldChatMessages.getTimestamp(), peekNewChatMessages.getTimestamp())) {
            messages.remove(0);
            notifyItemRemoved(0);

            // Grouping across the seam compares sender emails, whereas the other grouping code
            // compares from ids.
            if (peekOldChatMessages.getEmail().equalsIgnoreCase(peekNewChatMessages.getEmail())) {
                peekOldChatMessages.setShapeType(1);
            }
        }

        // Step 2. Add those elements to the top
        messages.addAll(0, pendingMessages);

        // Step 3. Notify the adapter starting the position
        notifyItemRangeInserted(0, pendingMessages.size());
    }

    /**
     * Applies the same separator and grouping rules as addMessage to the pending buffer, without
     * notifying the adapter. The first pending entry always gets a separator, so a built batch
     * always starts with a date row.
     */
    private void addToPendingList(PrivateChatMessage message) {
        pendingMessages.add(message);

        // lastChatMessage is always the message just added, because the add happens immediately
        // above.
        PrivateChatMessage lastChatMessage = pendingMessages.get(pendingMessages.size() - 1);
        PrivateChatMessage secondLastChatMessage = null;
        if (pendingMessages.size() > 1) {
            secondLastChatMessage = pendingMessages.get(pendingMessages.size() - 2);

            // The separator goes at the new message's index, just as in addMessage, so it sits
            // between the two days.
            if (!AppUtils.isWithinSameDay(message.getTimestamp(), secondLastChatMessage.getTimestamp())) {
                PrivateChatMessage date = new PrivateChatMessage();
                date.setDate(message.getTimestamp());
                pendingMessages.add(pendingMessages.size() - 1, date);
            } else {

                if (lastChatMessage.getFrom() == secondLastChatMessage.getFrom()) {
                    secondLastChatMessage.setShapeType(1);

                }
            }
        } else {
            PrivateChatMessage date = new PrivateChatMessage();
            date.setDate(message.getTimestamp());
            pendingMessages.add(pendingMessages.size() - 1, date);
        }
    }


    /**
     * Requires context to be an Activity hosting R.id.container. The zoom fragment is added over
     * it on the back stack, so Back closes it. commitAllowingStateLoss lets the commit go through
     * even after the activity has saved its state.
     */
    private void showZoomedImage(String tag) {


        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        ImageZoomFragment2 imageZoomFragment = ImageZoomFragment2.newInstance(tag);


        fragmentManager.beginTransaction()
                .addToBackStack("screenZoomedImage")
                .add(R.id.container, imageZoomFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Updates the on-screen row first, then the model, so the change survives a later rebind. Only
     * the first row whose tag matches is changed.
     */
    public void updateSentMessage(PrivateChatMessage message) {
        if (layoutManager.findFirstVisibleItemPosition() > -1) {
            // Scans from the first visible position to the end of the adapter.
            // findViewHolderForAdapterPosition returns null for rows without a bound holder, and
            // the resulting exception is caught so the loop moves on.
            for (int i = layoutManager.findFirstVisibleItemPosition(); i < layoutManager.getItemCount(); i++) {

                try {

                    PrivateChatViewHolder viewHolder = (PrivateChatViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                    if (viewHolder.rightMessageView.getTag() != null && viewHolder.rightMessageView.getTag().toString().equals(message.getLocalTimestamp() + "")) {
                        if (message.getMessagePhoto() != null) {
                            viewHolder.rightPhotoTime.setTypeface(Typeface.DEFAULT);
                            viewHolder.rightPhotoTime.setText(AppUtils.formatTime(message.getTimestamp()));
                            viewHolder.rightPhotoTime.setTextColor(Color.WHITE);
                        } else {

                            viewHolder.rightMessageTime.setTypeface(Typeface.DEFAULT);
                            viewHolder.rightMessageTime.setText(AppUtils.formatTime(message.getTimestamp()));
                            viewHolder.rightMessageTime.setTextColor(Color.WHITE);
                        }

                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Searches from the end, where the newest sent messages are. The matching entry takes the
        // server timestamp, the delivered flag and the node key; the node key is later used to
        // find the sent photo file and its LocalPhotoList row.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (message.getLocalTimestamp() == messages.get(i).getLocalTimestamp()) {
                messages.get(i).setTimestamp(message.getTimestamp());
                messages.get(i).setDelieveredStatus(true);
                messages.get(i).setNodeKey(message.getNodeKey());
                break;
            }
        }
    }

    /**
     * Adds the messages one by one through addMessage, so each one gets its own insert
     * notification, separator check and scroll.
     */
    public void addMessages(ArrayList<PrivateChatMessage> list) {
        for (PrivateChatMessage message : list) {
            addMessage(message);
        }
    }

}
