/*
 * Renders a one-to-one chat as a RecyclerView list where each row is either a day header or a
 * message bubble: on the right when the sender's email matches the signed-in user, on the left
 * otherwise. The messages list is shared with the caller and changed in place. addMessage and
 * prependOldMessages insert a day-header row whenever the day changes, and mark consecutive
 * same-sender messages with shape type 1, which bindMessageView turns into tighter spacing. Photo
 * messages first look for a local file through the LocalPhotoList provider table and fall back to
 * the remote URL. updateDeliveredMessage switches a pending outgoing message to delivered, both on
 * screen and in the data.
 */
package com.dortevel.master.firebasechat.adapter;

import android.app.Activity;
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

/**
 * Adapter to manage card (chat) view rendering for both sides.
 */
public class CardMessageAdapter extends RecyclerView.Adapter {
    private final static String TAG = "j";

    Context context;
    /**
     * Held by reference, not copied; the adapter changes it in place and sends the matching notify
     * call, so list and notifications stay in step only when changes go through these methods.
     */
    List<PrivateChatMessage> messages;
    LinearLayoutManager layoutManager;
    /**
     * Scratch buffer for prependOldMessages: cleared at the start of each call, then filled by
     * collectPreviousMessage with the old messages plus their own day headers.
     */
    private List<PrivateChatMessage> olderMessages = new ArrayList<>();


    /**
     * Used only by updateDeliveredMessage, to find the holder bound at a given adapter position.
     */
    RecyclerView recyclerView;

    public CardMessageAdapter(Context context, List<PrivateChatMessage> messages, LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.context = context;
        this.messages = messages;
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, and RecyclerView pools holders by type, so a
        // holder created for one index is only ever rebound to that same index.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rViewholder, int position) {
        MessageViewHolder viewHolder = (MessageViewHolder) rViewholder;
        bindMessageView(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newMessageViewHolder(parent, viewType);
    }

    public MessageViewHolder newMessageViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.firebase_message_layout_4, parent, false);

        MessageViewHolder vh = new MessageViewHolder(v);
        return vh;
    }

    public void bindMessageView(final MessageViewHolder holder, int position) {
        final PrivateChatMessage message = messages.get(position);

        // A date of -1 marks an ordinary message; any other value marks a day-header row, created
        // with setDate by addMessage or collectPreviousMessage.
        if (message.getDate() == -1) {
            holder.dateContainer.setVisibility(View.GONE);
            // The side is chosen by a case-insensitive match between the sender's email and the
            // user email stored in app preferences.
            boolean isLocalMessage = message.getEmail().equalsIgnoreCase(AppState.getInstance().appPreferences.getUserEmail());

            if (!isLocalMessage) {
                holder.leftMessage.setVisibility(View.VISIBLE);
                holder.rightMessage.setVisibility(View.GONE);
                // Only the first of consecutive messages from one sender shows the avatar;
                // INVISIBLE keeps the space, so the bubbles stay aligned. If positions 3 and 4
                // share an email, position 4 hides its picture. Position 1 is the first message
                // after the leading day header, so it has nothing earlier to compare with.
                if (position > 1) {
                    PrivateChatMessage olderMessage = messages.get(position - 1);
                    if (message.getEmail().equalsIgnoreCase(olderMessage.getEmail())) {
                        holder.leftUserPic.setVisibility(View.INVISIBLE);
                    } else {
                        holder.leftUserPic.setVisibility(View.VISIBLE);
                        String picUri = queryProfilePicUri(message.getFrom());

                        holder.leftUserPic.setImageURI(picUri);
                    }
                } else if (position == 1) {
                    // first cell update pic always
                    holder.leftUserPic.setVisibility(View.VISIBLE);
                    String picUri = queryProfilePicUri(message.getFrom());

                    holder.leftUserPic.setImageURI(picUri);
                }
            } else {
                holder.leftMessage.setVisibility(View.GONE);
                holder.rightMessage.setVisibility(View.VISIBLE);
                // Tags the row with the timestamp it was bound with; updateDeliveredMessage finds
                // the on-screen row by comparing this tag with a local timestamp.
                holder.rightMessage.setTag("" + message.getTimestamp());
            }

            // The photo source is tried in this order: the local URI cached for the message, then
            // a file found by node key in the Sent media folder, then the remote photo URL. If the
            // cached URI's file is gone, the URI is dropped, and isLocalPhotoValid also deletes
            // its table row.
            if (message.getMessagePhoto() != null) {
                String localUri = message.getLocalMessagePhoto(context);
                Log.e(TAG, localUri + " image local url !!!!");
                boolean fileExist = true;

                if (localUri == null || localUri.isEmpty()) {
                    if (message.getNodeKey() != null && !message.getNodeKey().isEmpty()) {
                        // Returns null when no such file exists, and that null falls through to
                        // the remote URL below.
                        localUri = getLocalPhotoPath(message.getNodeKey());
                        Log.e(TAG, "file is available in gallery update in photo table !!");
                    }
                } else {
                    fileExist = isLocalPhotoValid(localUri, message.getNodeKey());

                    if (!fileExist) {
                        // means file has been deleted remove entry
                        Log.e(TAG, "file is not available");
                        localUri = null;
                    }
                }

                if (localUri == null) {
                    localUri = message.getMessagePhoto();

                    Log.e(TAG, "upload image from photo url " + localUri);
                }

                if (isLocalMessage) {
                    holder.rightMessageContainer.setVisibility(View.GONE);
                    holder.rightPhotoContainer.setVisibility(View.VISIBLE);

                    holder.rightPhotoView.setImage(localUri);

                    // The click listener reads the URI from the tag at click time instead of
                    // capturing it, so a rebind that changes the tag also changes what opens.
                    holder.rightPhotoContainer.setTag(localUri);
                    holder.rightPhotoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openZoomedImage((String) holder.rightPhotoContainer.getTag());
                        }
                    });

                    // A delivered message shows its formatted time in the holder's original
                    // typeface. A pending one switches to the theme's icon font and shows a single
                    // glyph from it in a different color. Restoring rightPhotoTimeTypeface is
                    // needed because a rebind after delivery must undo the icon font.
                    if (message.isDelieveredStatus()) {
                        holder.rightPhotoTime.setTypeface(holder.rightPhotoTimeTypeface);
                        holder.rightPhotoTime.setText(AppUtils.formatTime(message.getTimestamp()));
                        holder.rightPhotoTime.setTextColor(Color.WHITE);
                    } else {
                        holder.rightPhotoTime.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
                        holder.rightPhotoTime.setText(Character.toString(((char) Integer.parseInt("ea6b", 16))));

                        holder.rightPhotoTime.setTextColor(AppUtils.parseColorOrDefault("#85ffffff"));
                    }
                } else {
                    holder.leftMessageContainer.setVisibility(View.GONE);
                    holder.leftPhotoContainer.setVisibility(View.VISIBLE);

                    holder.leftPhotoView.setImage(localUri);


                    holder.leftPhotoContainer.setTag(localUri);

                    holder.leftPhotoTime.setText(AppUtils.formatTime(message.getTimestamp()));

                    holder.leftPhotoContainer.setTag(localUri);
                    holder.leftPhotoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openZoomedImage((String) holder.leftPhotoContainer.getTag());
                        }
                    });

                    // Incoming photos also show the sender's picture over the image, looked up the
                    // same way as the avatar.
                    holder.leftOverlayPic.setImageURI(queryProfilePicUri(message.getFrom()));
                }
            } else {
                if (isLocalMessage) {
                    holder.rightMessageContainer.setVisibility(View.VISIBLE);
                    holder.rightPhotoContainer.setVisibility(View.GONE);

                    holder.rightMessageText.setText(message.getMessageText());

                    // Same delivered/pending switch as the photo time above, applied to the text
                    // bubble's time view.
                    if (message.isDelieveredStatus()) {
                        holder.rightTimeView.setTypeface(holder.rightTimeTypeface);
                        holder.rightTimeView.setText(AppUtils.formatTime(message.getTimestamp()));
                        holder.rightTimeView.setTextColor(Color.WHITE);
                    } else {
                        holder.rightTimeView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
                        holder.rightTimeView.setText(Character.toString(((char) Integer.parseInt("ea6b", 16))));

                        holder.rightTimeView.setTextColor(AppUtils.parseColorOrDefault("#85ffffff"));
                    }

                    // The outgoing bubble gets a rounded drawable tinted with a color derived from
                    // the configured primary toolbar color, using adjustColorBrightness with
                    // factor .2f.
                    holder.rightMessageContainer.setBackground(AppUtils.createRoundedBackground(
                            AppUtils.adjustColorBrightness(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences
                                    .getPrimaryToolbarColor()), .2f, true), R.drawable.firebase_chat_rounded_rect_white_4,
                            (int) context.getResources().getDimension(R.dimen.dimension_20)));
                } else {
                    holder.leftMessageContainer.setVisibility(View.VISIBLE);
                    holder.leftPhotoContainer.setVisibility(View.GONE);

                    holder.leftMessageText.setText(message.getMessageText());

                    holder.leftTimeView.setText(AppUtils.formatTime(message.getTimestamp()));
                }
            }

            // Shape type 1 means the next entry is a same-day message from the same sender, so the
            // bubble gets a minimal bottom gap to group the two. Otherwise the last row gets extra
            // space and every other row the standard item padding.
            if (message.getShapeType() == 1) {
                if (isLocalMessage)
                    holder.rightMessage.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_1));
                else
                    holder.leftMessage.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_1));
            } else {
                if (position == messages.size() - 1) {
                    // Lets give more space at end
                    if (isLocalMessage)
                        holder.rightMessage.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_30));
                    else
                        holder.leftMessage.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_30));
                } else {
                    if (isLocalMessage)
                        holder.rightMessage.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.chat_themes_item_padding_bottom));
                    else
                        holder.leftMessage.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.chat_themes_item_padding_bottom));
                }
            }
        } else {
            // Header rows hide both bubbles and show only the relative date text with the standard
            // item padding.
            holder.dateContainer.setVisibility(View.VISIBLE);
            holder.leftMessage.setVisibility(View.GONE);
            holder.rightMessage.setVisibility(View.GONE);

            holder.dateText.setText(AppUtils.formatRelativeDate(message.getDate()));

            holder.dateContainer.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.chat_themes_item_padding_bottom));
        }
    }

    /**
     * Caches every view of the row layout: each row carries both sides and the header, and binding
     * switches their visibility.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        View leftMessage;
        View rightMessage;
        View dateContainer;

        FrameLayout leftMessageContainer;
        FrameLayout rightMessageContainer;
        FrameLayout leftPhotoContainer;
        FrameLayout rightPhotoContainer;
        SimpleDraweeView leftUserPic;
        PhotoMessageImageView leftPhotoView;
        PhotoMessageImageView rightPhotoView;
        SimpleDraweeView leftOverlayPic;
        TextView leftMessageText;
        TextView rightMessageText;
        TextView leftTimeView;
        TextView rightTimeView;
        TextView leftPhotoTime;
        TextView rightPhotoTime;
        TextView dateText;
        Typeface rightTimeTypeface;
        Typeface rightPhotoTimeTypeface;

        public MessageViewHolder(View view) {
            super(view);
            this.rootView = view;

            leftMessage = view.findViewById(R.id.message_left);
            rightMessage = view.findViewById(R.id.message_right);
            dateContainer = view.findViewById(R.id.date);

            leftMessageContainer = (FrameLayout) view.findViewById(R.id.chat_message_container_left);
            rightMessageContainer = (FrameLayout) view.findViewById(R.id.chat_message_container_right);

            leftPhotoContainer = (FrameLayout) view.findViewById(R.id.chat_photo_container_left);
            rightPhotoContainer = (FrameLayout) view.findViewById(R.id.chat_photo_container_right);

            leftUserPic = (SimpleDraweeView) view.findViewById(R.id.chat_user_pic_image_view_left);

            leftPhotoView = (PhotoMessageImageView) view.findViewById(R.id.chat_photo_image_view_left);
            rightPhotoView = (PhotoMessageImageView) view.findViewById(R.id.chat_photo_image_view_right);

            leftOverlayPic = (SimpleDraweeView) view.findViewById(R.id.chat_user_pic_over_image_left);

            leftMessageText = (TextView) view.findViewById(R.id.chat_message_text_view_left);
            rightMessageText = (TextView) view.findViewById(R.id.chat_message_text_view_right);

            leftTimeView = (TextView) view.findViewById(R.id.chat_message_time_view_left);
            rightTimeView = (TextView) view.findViewById(R.id.chat_message_time_view_right);

            leftPhotoTime = (TextView) view.findViewById(R.id.chat_photo_time_view_left);
            rightPhotoTime = (TextView) view.findViewById(R.id.chat_photo_time_view_right);

            // The layout's original time typefaces are saved once, so a delivered message can
            // restore them after a pending state has swapped in the icon font.
            rightTimeTypeface = rightTimeView.getTypeface();
            rightPhotoTimeTypeface = rightPhotoTime.getTypeface();

            dateText = (TextView) view.findViewById(R.id.dateText);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Empties the shared list in place and redraws every row.
     */
    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends a message and scrolls to it. A day header goes just before the new message when it
     * is the first entry or falls on a different day from the entry before it. Otherwise, if that
     * previous entry has the same email, the previous entry gets shape type 1 and is rebound.
     * Example: [] plus A gives [H, A]; B, same day and email, gives [H, A, B] with A marked; C,
     * next day, gives [H, A, B, H2, C].
     */
    public void addMessage(PrivateChatMessage message) {
        messages.add(message);

        // The new item is announced and scrolled to before any header goes in ahead of it;
        // inserting the header then shifts the item one index later.
        notifyItemInserted(messages.size() - 1);
        layoutManager.scrollToPosition(messages.size() - 1);

        if (messages.size() > 1) {
            PrivateChatMessage previousMsg = messages.get(messages.size() - 2);

            if (!AppUtils.isWithinSameDay(message.getTimestamp(), previousMsg.getTimestamp())) {
                PrivateChatMessage dateMsg = new PrivateChatMessage();

                dateMsg.setDate(message.getTimestamp());
                // Inserting at size - 1 puts the header directly before the message just added,
                // which sits at the last index.
                messages.add(messages.size() - 1, dateMsg);
                notifyItemInserted(messages.size() - 2);
            } else {
                if (message.getEmail().equalsIgnoreCase(previousMsg.getEmail())) {
                    previousMsg.setShapeType(1);
                    notifyItemChanged(messages.size() - 2);
                }
            }
        } else {
            PrivateChatMessage dateMsg = new PrivateChatMessage();

            dateMsg.setDate(message.getTimestamp());
            messages.add(messages.size() - 1, dateMsg);
            notifyItemInserted(messages.size() - 2);
        }
    }


    /**
     * Expects lastMessages to be non-empty and ordered oldest first, and the current list to hold
     * a day header at index 0 with a message at index 1. The older batch gets its own headers. If
     * its newest message falls on the same day as the current first message, the current leading
     * header is removed so that day is not labelled twice. When the sender also matches, that
     * newest message is marked for grouping. The whole batch is then inserted at the top.
     */
    public void prependOldMessages(ArrayList<PrivateChatMessage> lastMessages) {
        olderMessages.clear();
        for (PrivateChatMessage message : lastMessages) {
            Log.e(TAG, "old messages " + message.getMessageText());
            collectPreviousMessage(message);
        }

        Log.e(TAG, "Previous List size" + olderMessages.size());

        // The last entry of olderMessages is always a message, because collectPreviousMessage puts
        // each header before the message that triggered it.
        PrivateChatMessage dateMessage = olderMessages.get(olderMessages.size() - 1);
        PrivateChatMessage currentDateMessage = messages.get(1);
        
        if (AppUtils.isWithinSameDay(dateMessage.getTimestamp(), currentDateMessage.getTimestamp())) {
            messages.remove(0);
            notifyItemRemoved(0);

            if (dateMessage.getEmail().equalsIgnoreCase(currentDateMessage.getEmail())) {
                // No separate notify is needed here: this message is inserted, and so bound, only
                // after this change.
                dateMessage.setShapeType(1);
            }
        }

        messages.addAll(0, olderMessages);

        notifyItemRangeInserted(0, olderMessages.size());

    }

    /**
     * Same header and grouping rules as addMessage, applied to the olderMessages buffer without
     * notifying the view; lastMessage is always the message just added.
     */
    private void collectPreviousMessage(PrivateChatMessage message) {
        olderMessages.add(message);
        PrivateChatMessage lastMessage = olderMessages.get(olderMessages.size() - 1);

        if (olderMessages.size() > 1) {
            PrivateChatMessage previousMsg = olderMessages.get(olderMessages.size() - 2);

            if (!AppUtils.isWithinSameDay(message.getTimestamp(), previousMsg.getTimestamp())) {
                PrivateChatMessage dateMsg = new PrivateChatMessage();

                dateMsg.setDate(message.getTimestamp());
                olderMessages.add(olderMessages.size() - 1, dateMsg);
            } else {
                if (lastMessage.getEmail().equalsIgnoreCase(previousMsg.getEmail())) {
                    previousMsg.setShapeType(1);
                }
            }
        } else {
            PrivateChatMessage dateMsg = new PrivateChatMessage();

            dateMsg.setDate(message.getTimestamp());
            olderMessages.add(olderMessages.size() - 1, dateMsg);
        }
    }

    /**
     * Needs the adapter's context to be an Activity whose layout has R.id.container. The zoom
     * fragment is added on top and put on the back stack so Back closes it;
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state.
     */
    private void openZoomedImage(String uri) {
        // Create fragment and give it an argument
        ImageZoomFragment2 imageZoomFragment = ImageZoomFragment2.newInstance(uri);
        ((Activity) context).getFragmentManager().beginTransaction().add(R.id.container, imageZoomFragment)
                .addToBackStack("screenZoomedImage").commitAllowingStateLoss();
    }

    /**
     * Marks an outgoing message delivered in two steps. First it patches the time view of a
     * matching visible row at once. Then it updates the matching data entry by local timestamp and
     * asks for a rebind, which also restores the normal typeface.
     */
    public void updateDeliveredMessage(PrivateChatMessage privateChatMessage) {
        // Update UI if visible
        if (layoutManager.findFirstVisibleItemPosition() > -1) {
            // Scans from the first visible position to the end, comparing the row tag set in
            // bindMessageView with the message's local timestamp. A position with no laid-out
            // holder gives no holder, and the exception from using it is caught so the scan goes
            // on.
            exitUpdate:
            for (int i = layoutManager.findFirstVisibleItemPosition(); i < layoutManager.getItemCount(); i++) {
                try {
                    MessageViewHolder holder = (MessageViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                    if ((holder.rightMessage.getTag() != null) && holder.rightMessage.getTag().toString().equals("" + privateChatMessage.getLocalTimestamp())) {
                        if (privateChatMessage.getMessagePhoto() != null) {
                            holder.rightPhotoTime.setText(AppUtils.formatTime(privateChatMessage.getTimestamp()));
                            holder.rightPhotoTime.setTextColor(Color.WHITE);
                        } else {
                            holder.rightTimeView.setText(AppUtils.formatTime(privateChatMessage.getTimestamp()));
                            holder.rightTimeView.setTextColor(Color.WHITE);
                        }
                        break exitUpdate;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Update the data
        for (int i = messages.size() - 1; i >= 0; i--) {
            // Searches from the newest entry backwards and stops at the first match, so at most
            // one entry changes. The stored node key lets a later bind find the sent photo file
            // through getLocalPhotoPath.
            if (privateChatMessage.getLocalTimestamp() == messages.get(i).getLocalTimestamp()) {
                messages.get(i).setTimestamp(privateChatMessage.getTimestamp());
                messages.get(i).setDelieveredStatus(true);
                messages.get(i).setNodeKey(privateChatMessage.getNodeKey());
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Each message goes through addMessage, so each one gets its own header check, notify call and
     * scroll.
     */
    public void appendMessages(ArrayList<PrivateChatMessage> privateChatMessages) {
        for (PrivateChatMessage message : privateChatMessages) {
            addMessage(message);
        }
    }

    /**
     * Returns whether the file behind a file URI still exists. When it does not, it deletes the
     * LocalPhotoList row for the node key so the stale path is not offered again, and returns
     * false. A null or empty node key skips the delete.
     */
    private boolean isLocalPhotoValid(String path, String nodeKey) {
        boolean fileAvailable = true;
        Uri uri = Uri.parse(path);

        File f = new File(uri.getPath());
        if (!f.exists()) {
            if (nodeKey != null && !nodeKey.isEmpty()) {
                int count = context.getContentResolver().delete(Contract.LocalPhotoList.contentUri
                        , "node_key = ? ", new String[]{nodeKey});

                Log.e(TAG, "node deleted for photo url table : " + count);
            }
            fileAvailable = false;
        }

        return fileAvailable;
    }

    /**
     * Looks for nodeKey + ".jpg" in the Sent chat media folder, which sits under external storage
     * and the main activity's package name. If the file exists, its file URI is stored in
     * LocalPhotoList under node_key and local_url and returned as a string; otherwise it returns
     * null.
     */
    private String getLocalPhotoPath(String nodeKey) {
        boolean fileAvailable = false;
        Uri localUri = null;

        String fileName = Environment.getExternalStorageDirectory() + "/" + AppState.getInstance().mainActivity.getPackageName() + "/chat/media/PrivateChatMedia/Sent/";
        String localPath;

        File f = new File(fileName + nodeKey + ".jpg");
        fileAvailable = f.exists();

        if (fileAvailable) {
            localUri = Uri.fromFile(f);

            ContentValues values = new ContentValues();

            values.put("node_key", nodeKey);
            values.put("local_url", localUri.toString());

            context.getContentResolver().insert(Contract.LocalPhotoList.contentUri, values);
        }

        localPath = (localUri != null) ? localUri.toString() : null;

        return localPath;
    }

    /**
     * Queries the user row by uid, preferring the local picture URI column and falling back to the
     * remote one when the local value is null or empty. Returns an empty string when no row
     * matches or the query throws; the cursor is closed in every case.
     */
    private String queryProfilePicUri(int userId) {
        String picUri = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Contract.UserList.contentUri, new String[]{
                    "user_profile_pic_local_uri", "user_profile_pic"}, "uid = ?", new String[]{userId + ""}, null);
            if (cursor != null && cursor.moveToFirst()) {
                picUri = cursor.getString(0);

                if (picUri == null || picUri.isEmpty()) {
                    picUri = cursor.getString(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return picUri;
    }

}
