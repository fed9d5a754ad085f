/*
 * Backs a RecyclerView for a one-to-one chat, drawing each list entry in a single two-sided row
 * layout. Entries whose getDate() returns -1 are drawn as message bubbles, and all other entries
 * are drawn as date headers. addMessage, appendMessages and prependMessages build this list and
 * insert headers when the day changes. When two consecutive same-day messages come from one
 * sender, they set shape type 1 on the earlier one, which changes its bubble, avatar and padding
 * when bound. Photo rows resolve an image source from local storage and the local photo table
 * before falling back to the remote URL. updateSentMessage later marks a pending outgoing message
 * as delivered, both in any bound row and in the list.
 */
package com.dortevel.master.firebasechat.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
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
 * Only one view type exists, so every position gets a MessageViewHolder, and binding switches on
 * the entry's content.
 */
public class PrivateChatAdapter extends RecyclerView.Adapter {

    /**
     * Log tag shared by every Log.e call in this adapter.
     */
    private static final String TAG = "g";
    Context context;
    /**
     * The list passed to the constructor, used directly and mutated in place by the add, prepend
     * and clear methods, so the caller sees the same contents.
     */
    public List<PrivateChatMessage> messages;
    LinearLayoutManager layoutManager;
    /**
     * Scratch buffer that prependMessages clears and refills through addOlderMessage before
     * splicing it into messages.
     */
    private List<PrivateChatMessage> olderMessages;
    private RecyclerView recyclerView;
    /**
     * Picture of the current user, read once in the constructor and shown on every right-side
     * avatar; it stays null when no user row is found or the query throws.
     */
    String profilePicUri;

    /**
     * Public constructor.
     *  @param context  The current context.
     * @param recyclerView The recycler view showing the messages.
     * @param messages The messages to show.
     * @param layoutManager The layout manager of the recycler view.
     */
    public PrivateChatAdapter(Context context, RecyclerView recyclerView, List<PrivateChatMessage> messages, LinearLayoutManager layoutManager) {
        this.context = context;
        this.messages = messages;
        this.layoutManager = layoutManager;
        olderMessages = new ArrayList<>();
        this.recyclerView = recyclerView;


        // Looks up the current user's own row by uid; only the first row is read, and any
        // exception is only printed.
        Cursor c = null;
        try {
            String myId = AppState.getInstance().appPreferences.getUserId();
            String projection[] = {"user_profile_pic", "user_profile_pic_local_uri"};
            String where = "uid = ? ";
            String[] args = {myId};


            c = context.getContentResolver().query(Contract.UserList.contentUri, projection,
                    where, args, null);
            if (c != null && c.moveToNext()) {
                // Column 1 is the local picture uri and is preferred; the remote column 0 is used
                // only when the local one is null or empty.
                profilePicUri = c.getString(1);
                if (profilePicUri == null || profilePicUri.isEmpty())
                    profilePicUri = c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Every row inflates the same layout and viewType is not used; bindMessageView shows or hides
     * the left, right and date parts.
     */
    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.firebase_message_layout_1, parent, false);
        return new MessageViewHolder(view);
    }

    /**
     * Every branch sets the visibility of each part it touches, because a recycled holder may
     * still show views from another kind of entry.
     */
    public void bindMessageView(final MessageViewHolder holder, final int position) {


        // Retrieve the data for this position.
        PrivateChatMessage message = messages.get(position);

        // -1 marks a real message, so the else branch near the end handles date headers.
        if (message.getDate() == -1) {
            holder.dateContainer.setVisibility(View.GONE);
            boolean alignRight = false;
            // The stored user id is parsed as an int and compared with the sender id, so it must
            // be a numeric string; a match places the message on the right side.
            if (message.getFrom() == Integer.parseInt((AppState.getInstance().appPreferences.getUserId()))) { // this means the message is from me
                alignRight = true;
            }

            // Set the background for the message text views.
            LayerDrawable messageBackground;


            if (alignRight) {
                // The tag stores the message's timestamp, which updateSentMessage later compares
                // with a delivered message's local timestamp to find this row.
                holder.rightMessage.setTag(message.getTimestamp());
                holder.rightMessage.setVisibility(View.VISIBLE);
                holder.leftMessage.setVisibility(View.GONE);
                // Shape type 1 selects createPeerBubbleBackground and any other value selects
                // createSelfBubbleBackground; the boolean tells either builder which side the
                // bubble is on.
                if (message.getShapeType() != 1) {
                    messageBackground = AppUtils.createSelfBubbleBackground(context, true);
                } else {
                    messageBackground = AppUtils.createPeerBubbleBackground(context, true);
                }
            } else {
                holder.leftMessage.setVisibility(View.VISIBLE);
                holder.rightMessage.setVisibility(View.GONE);
                if (message.getShapeType() != 1) {
                    messageBackground = AppUtils.createSelfBubbleBackground(context, false);
                } else {
                    messageBackground = AppUtils.createPeerBubbleBackground(context, false);
                }
            }

            // Image source order is the stored local uri, then a checked copy in the Sent folder
            // (only when no local uri exists), then the remote photo URL.
            if (message.getMessagePhoto() != null) {
                String localUri = message.getLocalMessagePhoto(context);
                Log.e(TAG, localUri + " image local url !!!!");
                if (localUri == null || localUri.isEmpty()) {
                    if (message.getNodeKey() != null && !message.getNodeKey().isEmpty()) {
                        localUri = resolveSentPhotoUri(message.getNodeKey());
                        Log.e(TAG, "file is available in gallery update in photo table !!");
                    }
                } else if (!validatePhotoFile(localUri, message.getNodeKey())) {
                    Log.e(TAG, "file is not available");
                    localUri = null;
                }
                if (localUri == null) {
                    localUri = message.getMessagePhoto();
                    Log.e(TAG, "upload image from photo url " + localUri);
                }

                if (alignRight) {
                    holder.rightMessageContainer.setVisibility(View.GONE);
                    holder.rightPhotoContainer.setVisibility(View.VISIBLE);
                    holder.rightPhotoContainer.setBackground(messageBackground);
                    holder.rightPhotoView.setImage(localUri);
                    // The uri is kept in the tag so the click listener reads whatever this
                    // recycled holder is currently bound to, not the value captured at the first
                    // bind.
                    holder.rightPhotoContainer.setTag(localUri);
                    holder.rightPhotoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showZoomedImage((String) holder.rightPhotoContainer.getTag());
                        }
                    });


                    // A non-null node key marks the message as delivered and shows its time. Both
                    // branches set the typeface and color, so a recycled row never keeps the other
                    // state's style.
                    if (message.getNodeKey() != null) { // message is delivered successfully on cloud database
                        holder.rightPhotoTime.setTypeface(Typeface.DEFAULT);
                        holder.rightPhotoTime.setText(AppUtils.formatTime(message.getTimestamp()));
                        holder.rightPhotoTime.setTextColor(Color.WHITE);
                    } else { // message or image is still uploading, show pending icon to user
                        // Undelivered rows show an icon character in the theme typeface, in
                        // translucent white instead of a time.
                        holder.rightPhotoTime.setTypeface(AppState.getInstance().themeStyle.getTypeface());
                        holder.rightPhotoTime.setText("\uEA6B");
                        holder.rightPhotoTime.setTextColor(AppUtils.parseColorOrDefault("#85ffffff"));
                    }

                } else {
                    holder.leftMessageContainer.setVisibility(View.GONE);
                    holder.leftPhotoContainer.setVisibility(View.VISIBLE);
                    holder.leftPhotoContainer.setBackground(messageBackground);
                    holder.leftPhotoView.setImage(localUri);
                    holder.leftPhotoContainer.setTag(localUri);
                    holder.leftPhotoTime.setText(AppUtils.formatTime(message.getTimestamp()));
                    // This second setTag replaces localUri, so tapping a received photo zooms the
                    // remote URL from getMessagePhoto().
                    holder.leftPhotoContainer.setTag(messages.get(position).getMessagePhoto());
                    holder.leftPhotoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showZoomedImage((String) holder.leftPhotoContainer.getTag());
                        }
                    });
                }

            } else {
                // Text messages hide the photo container, which a recycled holder may have left
                // visible.
                if (alignRight) {
                    holder.rightPhotoContainer.setVisibility(View.GONE);
                    holder.rightMessageContainer.setVisibility(View.VISIBLE);
                    holder.rightMessageContainer.setBackground(messageBackground);
                    holder.rightMessageText.setText(message.getMessageText());
                    // Uses the same delivered-versus-pending choice as photo rows, based on
                    // whether a node key is present.
                    if (message.getNodeKey() != null) {
                        holder.rightTimeView.setTypeface(Typeface.DEFAULT);
                        holder.rightTimeView.setText(AppUtils.formatTime(message.getTimestamp()));
                        holder.rightTimeView.setTextColor(Color.WHITE);
                    } else {
                        holder.rightTimeView.setTypeface(AppState.getInstance().themeStyle.getTypeface());
                        holder.rightTimeView.setText("\uEA6B");
                        holder.rightTimeView.setTextColor(AppUtils.parseColorOrDefault("#85ffffff"));
                    }

                } else {
                    holder.leftPhotoContainer.setVisibility(View.GONE);
                    holder.leftMessageContainer.setVisibility(View.VISIBLE);
                    holder.leftMessageContainer.setBackground(messageBackground);
                    holder.leftMessageText.setText(message.getMessageText());
                    holder.leftTimeView.setText(AppUtils.formatTime(message.getTimestamp()));
                }
            }


            // Grouped messages (shape 1) hide the avatar. The right side uses the cached
            // profilePicUri, while the left side queries the sender's picture on every bind.
            if (alignRight) {
                if (message.getShapeType() == 1) {
                    holder.rightUserPic.setVisibility(View.GONE);
                } else {
                    holder.rightUserPic.setVisibility(View.VISIBLE);
                    holder.rightUserPic.setImageURI(profilePicUri);
                }
            } else {
                if (message.getShapeType() == 1) {
                    holder.leftUserPic.setVisibility(View.GONE);
                } else {
                    holder.leftUserPic.setVisibility(View.VISIBLE);
                    String url = getUserProfilePic(message.getFrom());
                    holder.leftUserPic.setImageURI(url);
                }

            }


            // Grouped messages get the smaller dimension_1 bottom padding, which keeps consecutive
            // bubbles close, and others get dimension_10.
            if (message.getShapeType() == 1) {
                if (alignRight)
                    holder.rightMessage.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_1));
                else
                    holder.leftMessage.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_1));

            } else {
                if (alignRight)
                    holder.rightMessage.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_10));
                else
                    holder.leftMessage.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_10));

            }

        } else {
            // message contain only date
            holder.leftMessage.setVisibility(View.GONE);
            // A date header hides both message sides and shows only the relative date text on a
            // white background.
            holder.rightMessage.setVisibility(View.GONE);
            holder.dateContainer.setVisibility(View.VISIBLE);
            holder.dateText.setBackground(new ColorDrawable(Color.WHITE));
            holder.dateText.setText(AppUtils.formatRelativeDate(message.getDate()));
            holder.dateContainer.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.chat_themes_item_padding_bottom));
        }


    }

    /**
     * This method resolve the uri of sent photo from local storage
     *
     * @param nodeKey node key of the sent photo
     * @return return local loction of photo on the devices if not available it returns null
     */

    private String resolveSentPhotoUri(String nodeKey) {
        // The Sent folder path is built from external storage, the main activity's package name
        // and fixed subfolders, and the file is named after the node key plus .jpg.
        String root = Environment.getExternalStorageDirectory() + "/" + AppState.getInstance().mainActivity.getPackageName() + "/chat/media/PrivateChatMedia/Sent/";
        File myDir = new File(root + nodeKey + ".jpg");
        Uri fileUri = null;
        // When the file exists, its node key and file uri are inserted into the local photo table.
        // The result is null when the file is absent.
        if (myDir.exists()) {
            fileUri = Uri.fromFile(myDir);
            ContentValues contentValues = new ContentValues();
            contentValues.put("node_key", nodeKey);
            contentValues.put("local_url", fileUri.toString());
            context.getContentResolver().insert(Contract.LocalPhotoList.contentUri, contentValues);
        }
        return (fileUri != null) ? fileUri.toString() : null;
    }

    /**
     * Returns the sender's local picture uri if set, otherwise the remote one. It returns an empty
     * string, not null, when no row matches or the query fails.
     */
    private String getUserProfilePic(int user_id) {
        Cursor c = null;
        String url = "";
        try {
            String where = "uid = ?";
            String[] args = {"" + user_id};
            String projection[] = {"user_profile_pic_local_uri",
                    "user_profile_pic"};

            c = context.getContentResolver().query(Contract.UserList.contentUri,
                    projection, where, args, null);
            if (c != null && c.moveToFirst()) {
                url = c.getString(0);
                // Falls back to column 1, the remote picture, when the local uri is null or empty;
                // column order here is the reverse of the constructor's projection.
                if (!(url != null && !url.isEmpty()))
                    url = c.getString(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return url;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MessageViewHolder instances.
        bindMessageView((MessageViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Appends the message, then inserts a date header before it or marks the previous message as
     * grouped. The scroll targets the new last item, which stays last after any header insertion.
     */
    public void addMessage(PrivateChatMessage model) {
        messages.add(model);
        notifyItemInserted(messages.size() - 1);
        layoutManager.scrollToPosition(messages.size() - 1);

        long timeStamp = model.getTimestamp();
        PrivateChatMessage currentMessage = messages.get(messages.size() - 1);
        // show date header
        PrivateChatMessage previousMessage;
        if (messages.size() > 1) {  // this list now contain two or more message
            previousMessage = messages.get(messages.size() - 2);
            long previousMessageTimestamp = previousMessage.getTimestamp();
            // An unsent previous message may have timestamp 0, so its local timestamp is used for
            // the day comparison.
            if (previousMessageTimestamp == 0)
                previousMessageTimestamp = previousMessage.getLocalTimestamp();

            if (!AppUtils.isWithinSameDay(timeStamp, previousMessageTimestamp)) {   // if two message are not on the same day
                // add date timestamp message too
                PrivateChatMessage dateMessage = new PrivateChatMessage();
                dateMessage.setDate(timeStamp);
                // Worked example: with [headerMon, A(Mon)] and B(Tue) just appended, the size is
                // 3, so the header goes to index 2, giving [headerMon, A, headerTue, B], and
                // position 2 is notified.
                messages.add(messages.size() - 1, dateMessage);
                notifyItemInserted(messages.size() - 2);
            } else { // they both are sent on the same day
                // check the both message came from same user if so we change shape type
                if (currentMessage.getFrom() == previousMessage.getFrom()) {
                    // Same day and same sender: the earlier message becomes shape 1 and is
                    // rebound, changing its bubble, hiding its avatar and shrinking its padding.
                    previousMessage.setShapeType(1);
                    notifyItemChanged(messages.size() - 2);
                }
            }
        } else {
            // The first message in an empty list always gets a header at index 0, so the list
            // starts [header, message].
            PrivateChatMessage dateMessage = new PrivateChatMessage();
            dateMessage.setDate(model.getTimestamp());
            messages.add(messages.size() - 1, dateMessage);
            notifyItemInserted(messages.size() - 2);
        }

    }


    /**
     * oldMessages must be non-empty and in oldest-first order. messages must already hold a header
     * at 0 and a message at 1, because both get(size - 1) and get(1) are read without checks.
     */
    public void prependMessages(ArrayList<PrivateChatMessage> oldMessages) {
        olderMessages.clear();
        for (PrivateChatMessage message : oldMessages) {
            Log.e(TAG, "old messages " + message.getMessageText());
            // updateOldMessageLogic
            addOlderMessage(message);
        }

        Log.e(TAG, "Previous List size" + olderMessages.size());

        // resolve date and join two message array
        PrivateChatMessage lastOldMessage = olderMessages.get(olderMessages.size() - 1); // talking only about last message oif list containing older message
        // Index 1 is the first real message, since index 0 holds its date header.
        PrivateChatMessage firstMessageAfter = messages.get(1);

        // check the message which is at the last of older message are from same user
        // if so update it shape type and notify the adapter
        if (lastOldMessage.getFrom() == firstMessageAfter.getFrom()
                && AppUtils.isWithinSameDay(lastOldMessage.getTimestamp(), firstMessageAfter.getTimestamp())) {
            // Set before the splice, so the row is bound with shape 1 and needs no separate change
            // notice.
            lastOldMessage.setShapeType(1);
            // no need to notify adapter because just after this block all old messages will be
            // added to main list
        }
        // check the time of first message and last message if they are on
        // the same day then just remove the date header from starting of main list
        // beacasue that date stamp will be present in old message list

        if (AppUtils.isWithinSameDay(lastOldMessage.getTimestamp(),
                firstMessageAfter.getTimestamp())) {
            // Worked example: with older messages ending on Mon and the main list [headerMon,
            // X(Mon), ...], the older list already has a Mon header, so headerMon is removed and
            // the old entries are inserted in front of X.
            messages.remove(0);
            notifyItemRemoved(0);
        }
        // insert all old messages at the starting of the main list
        messages.addAll(0, olderMessages);
        // All old entries, including their generated headers, are announced as one range starting
        // at 0.
        notifyItemRangeInserted(0, olderMessages.size());


    }


    /**
     * Empties the caller's shared list too, since messages is that same list object.
     */
    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Same header and grouping rules as addMessage, but with no adapter notices and no
     * local-timestamp fallback; prependMessages notifies once after the splice.
     */
    private void addOlderMessage(PrivateChatMessage model) {
        olderMessages.add(model);
        PrivateChatMessage currentMessage = olderMessages.get(olderMessages.size() - 1);
        if (olderMessages.size() > 1) {
            PrivateChatMessage previousMessage = olderMessages.get(olderMessages.size() - 2);
            if (!AppUtils.isWithinSameDay(model.getTimestamp(), previousMessage.getTimestamp())) {
                PrivateChatMessage dateMessage = new PrivateChatMessage();
                dateMessage.setDate(model.getTimestamp());
                olderMessages.add(olderMessages.size() - 1, dateMessage);
            } else if (currentMessage.getFrom() == previousMessage.getFrom()) {
                previousMessage.setShapeType(1);
            }
        } else {
            // The first older message always gets a header before it, so olderMessages starts with
            // a date entry.
            PrivateChatMessage dateMessage = new PrivateChatMessage();
            dateMessage.setDate(model.getTimestamp());
            olderMessages.add(olderMessages.size() - 1, dateMessage);

        }
    }


    /**
     * This view holder class holds the view of chat message which is drawn by this adapter
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each row holds both left and right variants plus a date part; the binding code shows the
         * one that fits the entry.
         */
        View rootView, leftMessage, rightMessage, dateContainer;
        FrameLayout leftMessageContainer, rightMessageContainer, leftPhotoContainer, rightPhotoContainer;
        SimpleDraweeView leftUserPic, rightUserPic;
        PhotoMessageImageView leftPhotoView, rightPhotoView;
        TextView leftMessageText, rightMessageText, leftTimeView, rightTimeView, leftPhotoTime, rightPhotoTime, dateText;

        public MessageViewHolder(View view) {
            super(view);
            rootView = view;
            leftMessage = view.findViewById(R.id.message_left);
            rightMessage = view.findViewById(R.id.message_right);

            dateContainer = view.findViewById(R.id.date);

            leftMessageContainer = (FrameLayout) view.findViewById(R.id.chat_message_container_left);
            rightMessageContainer = (FrameLayout) view.findViewById(R.id.chat_message_container_right);

            leftPhotoContainer = (FrameLayout) view.findViewById(R.id.chat_photo_container_left);
            rightPhotoContainer = (FrameLayout) view.findViewById(R.id.chat_photo_container_right);

            leftUserPic = (SimpleDraweeView) view.findViewById(R.id.chat_user_pic_image_view_left);
            rightUserPic = (SimpleDraweeView) view.findViewById(R.id.chat_user_pic_image_view_right);

            leftPhotoView = (PhotoMessageImageView) view.findViewById(R.id.chat_photo_image_view_left);
            rightPhotoView = (PhotoMessageImageView) view.findViewById(R.id.chat_photo_image_view_right);

            leftMessageText = (TextView) view.findViewById(R.id.chat_message_text_view_left);
            rightMessageText = (TextView) view.findViewById(R.id.chat_message_text_view_right);

            leftTimeView = (TextView) view.findViewById(R.id.chat_message_time_view_left);
            rightTimeView = (TextView) view.findViewById(R.id.chat_message_time_view_right);

            leftPhotoTime = (TextView) view.findViewById(R.id.chat_photo_time_view_left);
            rightPhotoTime = (TextView) view.findViewById(R.id.chat_photo_time_view_right);

            dateText = (TextView) view.findViewById(R.id.dateText);
        }
    }

    /**
     * The context must be an Activity. The zoom fragment is added over R.id.container and put on
     * the back stack, and commitAllowingStateLoss permits the commit even after state has been
     * saved.
     */
    private void showZoomedImage(String uri) {
        ImageZoomFragment2 fragment = ImageZoomFragment2.newInstance(uri);
        ((Activity) context).getFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack("screenZoomedImage").commitAllowingStateLoss();
    }

    /**
     * method to update delivered message
     *
     * @param message message object containing info about last send message
     */
    public void updateSentMessage(PrivateChatMessage message) {
        // update this message on ui if its visible otherwise update only on message list
        if (layoutManager.findFirstVisibleItemPosition() > -1) {
            // Scans from the first visible position to the end of the list. Positions without a
            // bound holder give null, and the resulting exception is caught so the scan continues.
            for (int i = layoutManager.findFirstVisibleItemPosition(); i < layoutManager.getItemCount(); i++) {
                MessageViewHolder viewHolder = null;
                try {
                    viewHolder = (MessageViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                    // A row matches when its right-side tag equals the delivered message's local
                    // timestamp. Only that row's time view is restyled, and the scan stops.
                    if (viewHolder.rightMessage.getTag() != null && viewHolder.rightMessage.getTag().toString().equals("" + message.getLocalTimestamp())) {
                        if (message.getMessagePhoto() != null) {
                            viewHolder.rightPhotoTime.setTypeface(Typeface.DEFAULT);
                            viewHolder.rightPhotoTime.setText(AppUtils.formatTime(message.getTimestamp()));
                            viewHolder.rightPhotoTime.setTextColor(Color.WHITE);
                        } else {
                            viewHolder.rightTimeView.setTypeface(Typeface.DEFAULT);
                            viewHolder.rightTimeView.setText(AppUtils.formatTime(message.getTimestamp()));
                            viewHolder.rightTimeView.setTextColor(Color.WHITE);
                        }
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // update in message list
        for (int i = messages.size() - 1; i >= 0; i--) {
            // Searches from the end, where recent outgoing messages sit. It copies the server
            // timestamp, delivered flag and node key, so a later rebind shows the delivered state
            // because the node key is now non-null.
            if (message.getLocalTimestamp() == messages.get(i).getLocalTimestamp()) {
                messages.get(i).setTimestamp(message.getTimestamp());
                messages.get(i).setDelieveredStatus(true);
                messages.get(i).setNodeKey(message.getNodeKey());
                break;
            }
        }
    }

    /**
     * appned new messages to list
     *
     * @param newMessages new Messages array
     */
    public void appendMessages(ArrayList<PrivateChatMessage> newMessages) {
        // Each message goes through addMessage, so each one gets its own header check, insert
        // notice and scroll.
        for (PrivateChatMessage message : newMessages) {
            addMessage(message);
        }
    }

    /**
     * This method checks the existence of the photo at the given uri and removes its entry
     * from the photo url table if the file is missing
     *
     * @param urlString photo uri to check
     * @param nodeKey node key of the photo
     * @return true if photo uri existence
     */
    private boolean validatePhotoFile(String urlString, String nodeKey) {
        // Returns true when the file exists. Otherwise it deletes the photo table rows for a
        // non-empty node key and returns false; with no node key, nothing is deleted.
        boolean result = true;
        Uri uri = Uri.parse(urlString);
        File file = new File(uri.getPath());
        if (!file.exists()) {
            int count = 0;
            if (nodeKey != null && !nodeKey.isEmpty()) {
                count = context.getContentResolver().delete(Contract.LocalPhotoList.contentUri,
                        "node_key = ? ",
                        new String[]{nodeKey});
                Log.e(TAG, "node deleted for photo url table : " + count);
            }
            result = false;
        }
        return result;
    }
}
