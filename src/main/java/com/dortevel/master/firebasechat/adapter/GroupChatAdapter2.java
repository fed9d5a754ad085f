/*
 * Feeds a RecyclerView with group chat rows, where a single list holds chat messages, centred
 * default messages and date separator rows that the adapter inserts itself. addMessage and
 * appendMessages add at the bottom. prependOldMessages first builds a batch in pendingMessages by
 * the same rules and then puts it on top. Both insert a separator when the day changes and give
 * the earlier of two same-day, same-sender messages shape type 1 so its avatar is hidden.
 * bindMessage picks the row kind from sender id and date, chooses the side by comparing with the
 * stored user id, and shows a photo from a local file when one exists on disk, else from its
 * remote link. updateDeliveredMessage patches on-screen rows found by their timestamp tag and
 * updates the list entry so later binds show the delivered state.
 */
package com.dortevel.master.firebasechat.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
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
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.bean.FirebaseGroupChatMessage;
import com.dortevel.master.firebasechat.ui.ImageZoomFragment2;
import com.dortevel.master.firebasechat.widget.PhotoMessageImageView;
import com.dortevel.master.global.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every row uses one layout that contains all row variants; binding decides which variant is
 * visible.
 */
public class GroupChatAdapter2 extends RecyclerView.Adapter {

    private static final String TAG = "f";


    /**
     * Scratch list reused by prependOldMessages; it is cleared at the start of every call.
     */
    private List<FirebaseGroupChatMessage> pendingMessages;

    /**
     * The same list object the caller passed in, changed in place by the add, prepend and clear
     * methods, each of which sends the matching notify call.
     */
    public List<FirebaseGroupChatMessage> messages;

    /**
     * Used to scroll to newly added messages and to find the first visible position when marking
     * deliveries.
     */
    LinearLayoutManager layoutManager;

    Context context;
    /**
     * Needed only to look up bound view holders by adapter position in updateDeliveredMessage.
     */
    private RecyclerView recyclerView;
    String chatKey;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only place holders are created.
        bindMessage((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, since every row comes from the same layout.
        return inflateViewHolder(parent, viewType);
    }




    public GroupChatAdapter2(Context context, RecyclerView rvMessages, List<FirebaseGroupChatMessage> messages, LinearLayoutManager layoutManager, String chatKey) {

        this.context = context;
        this.messages = messages;
        this.layoutManager = layoutManager;
        this.pendingMessages = new ArrayList<>();
        this.recyclerView = rvMessages;
        this.chatKey = chatKey;
    }

    public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        return new MessageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.firebase_message_layout_2, parent, false));
    }


    /**
     * Holders are recycled, so every branch sets the visibility of all four row variants and
     * resets padding and avatar visibility; a branch that skipped one would show state left over
     * from an earlier message.
     */
    public void bindMessage(final MessageViewHolder holder, final int position) {

        final FirebaseGroupChatMessage message = messages.get(position);

        // A sender id of 1 selects the centred default-message row instead of a left or right
        // bubble.
        if (message.getSenderUserId() == 1) {

            //default messages

            holder.dateContainer.setVisibility(View.GONE);
            // Both bubble sides are hidden so that only the default-message view shows for this
            // row.
            holder.leftMessage.setVisibility(View.GONE);
            holder.rightMessage.setVisibility(View.GONE);

            holder.defaultMessages.setVisibility(View.VISIBLE);

            holder.groupDefaultMessage.setText(message.getMessage());

            // Only the first row of the list gets this extra padding; the last call leaves
            // dimension_10 above and below it.
            if (position == 0) {
                holder.defaultMessages.setPadding(0,
                        (int) context.getResources().getDimension(R.dimen.dimension_10),
                        0,
                        0);

                holder.defaultMessages.setPadding(0,
                        (int) context.getResources().getDimension(R.dimen.dimension_10),
                        0,
                        (int) context.getResources().getDimension(R.dimen.dimension_10));
            }

            // Rounded background with a dimension_4 corner radius, filled with the content toolbar
            // colour after a 0.6 brightness adjustment.
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(context.getResources().getDimension(R.dimen.dimension_4));
            shape.setColor(AppUtils.adjustColorBrightness(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getContentToolbarColor()), 0.6f, true));
            holder.groupDefaultMessage.setBackground(shape);

        } else {

            //chat messages

            if (message.getDate() == -1L) {

                // A date of -1 marks an ordinary chat row; any other date sends the row to the
                // separator branch at the end.
                holder.dateContainer.setVisibility(View.GONE);
                holder.defaultMessages.setVisibility(View.GONE);

                //choose correct side
                boolean isMine = message.getSenderUserId() == Integer.parseInt(AppState.getInstance().appPreferences.getUserId());

                // isMine compares the sender with the stored user id parsed as an int, so a stored
                // id that is not numeric throws here.
                if (isMine) {

                    //prepare message layout
                    holder.rightMessage.setTag(message.getTimestamp());
                    // The tag on the right row is the message timestamp, which
                    // updateDeliveredMessage later looks for.
                    holder.rightMessage.setVisibility(View.VISIBLE);
                    holder.leftMessage.setVisibility(View.GONE);

                    // user pic
                    GenericDraweeHierarchy rightUserPicHierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                            .setPlaceholderImage(AppUtils.createAvatarDrawable(Color.GRAY), ScalingUtils.ScaleType.CENTER_CROP)
                            .setRoundingParams(new RoundingParams().setRoundAsCircle(true))
                            .build();


                    // The own avatar sits in a circle filled with the primary toolbar colour at
                    // brightness factor 0.2.
                    holder.rightUserPicContainer.setBackground(AppUtils.createCircleDrawable(AppUtils.adjustColorBrightness(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()), 0.2f, true)));
                    holder.rightUserPic.setHierarchy(rightUserPicHierarchy);

                    // The own bubble uses the same adjusted primary colour applied to a
                    // rounded-rectangle drawable with a dimension_3 value.
                    holder.rightMessageContainer.setBackground(AppUtils.createRoundedBackground(AppUtils.adjustColorBrightness(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()), 0.2f, true), R.drawable.firebase_chat_rounded_rect_2, (int) context.getResources().getDimension(R.dimen.dimension_3)));

                } else {

                    //prepare message layout
                    holder.leftMessage.setVisibility(View.VISIBLE);
                    // Messages from others use the left side, with a placeholder avatar tinted
                    // from the content toolbar colour and a white circle behind it.
                    holder.rightMessage.setVisibility(View.GONE);

                    // user pic
                    GenericDraweeHierarchy leftUserPicHierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                            .setPlaceholderImage(AppUtils.createAvatarDrawable(AppUtils.adjustColorBrightness(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getContentToolbarColor()), 0.2f, true)), ScalingUtils.ScaleType.CENTER_CROP)
                            .setRoundingParams(new RoundingParams().setRoundAsCircle(true))
                            .build();

                    holder.leftUserPicContainer.setBackground(AppUtils.createCircleDrawable(Color.WHITE));
                    holder.leftUserPic.setHierarchy(leftUserPicHierarchy);

                }

                //message data

                if (message.getPhotoMessage() == null) {

                    //text message

                    if (isMine) {

                        // updateDeliveredMessage compares the string form of this tag with a
                        // message's local timestamp.
                        holder.rightMessage.setTag(message.getTimestamp());  //for checking delivery status

                        holder.rightPhotoContainer.setVisibility(View.GONE);
                        holder.rightMessageContainer.setVisibility(View.VISIBLE);
                        holder.rightMessageText.setText(message.getMessage());

                        if (message.isDeliveredStatus()) {
                            //delivered

                            holder.rightMessageTime.setText(AppUtils.formatTime(message.getTimestamp()));
                            // A delivered message shows its formatted time in white.
                            holder.rightMessageTime.setTextColor(Color.WHITE);
                        } else {

                            //not delivered

                            holder.rightMessageTime.setText("");
                            // Until delivery, a fixed character in a dimmer colour stands where
                            // the time will go.
                            holder.rightMessageTime.setText("\uEA6B");
                            holder.rightMessageTime.setTextColor(AppUtils.parseColorOrDefault("#85ffffff"));
                        }

                    } else {

                        holder.leftPhotoContainer.setVisibility(View.GONE);
                        holder.leftMessageContainer.setVisibility(View.VISIBLE);
                        holder.leftMessageText.setText(message.getMessage());
                        holder.leftMessageTime.setText(AppUtils.formatTime(message.getTimestamp()));
                    }

                } else {

                    //photo message

                    String finalLocalPhotoUri = message.getLocalMessagePhoto(context);

                    // The local copy is preferred in this order: a stored local URI whose file
                    // still exists, then a file found in the sent-media folder by node key, then
                    // the remote link from getPhotoMessage.
                    if (finalLocalPhotoUri != null && !finalLocalPhotoUri.isEmpty()) {

                        // If the stored file is gone, checkPhotoFileExists also deletes its row
                        // from the local photo table, and the URI falls back to null.
                        finalLocalPhotoUri = checkPhotoFileExists(finalLocalPhotoUri, message.getNodeKey()) ? finalLocalPhotoUri : null;//update the db


                    } else {

                        if (message.getNodeKey() != null && !message.getNodeKey().isEmpty()) {
                            // Only tried when no local URI was stored and the message has a
                            // non-empty node key; a file found here is also recorded in the local
                            // photo table.
                            finalLocalPhotoUri = resolveLocalPhotoUri(message.getNodeKey());
                        }
                    }

                    if (finalLocalPhotoUri == null) {
                        // The remote link is the last fallback, so the photo view always gets some
                        // URI when getPhotoMessage is not null.
                        finalLocalPhotoUri = message.getPhotoMessage();
                    }
                    //use the file if exists otherwise use link

                    if (isMine) {

                        holder.rightMessageContainer.setVisibility(View.GONE);
                        holder.rightPhotoContainer.setVisibility(View.VISIBLE);

                        holder.rightPhoto.setImage(finalLocalPhotoUri);

                        // The URI is kept on the container so the click handler opens the image
                        // this holder currently shows.
                        holder.rightPhotoContainer.setTag(finalLocalPhotoUri);

                        holder.rightPhotoContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openZoomedImage((String) holder.rightPhotoContainer.getTag());
                            }
                        });

                        if (message.isDeliveredStatus()) {
                            //delivered

                            holder.rightPhotoTime.setTypeface(Typeface.DEFAULT);
                            // The typeface goes back to the default because the undelivered branch
                            // may have set the theme typeface on this recycled view.
                            holder.rightPhotoTime.setText(AppUtils.formatTime(message.getTimestamp()));
                            holder.rightPhotoTime.setTextColor(Color.WHITE);

                        } else {
                            // The theme typeface is applied only while the placeholder character
                            // is shown.
                            holder.rightPhotoTime.setTypeface(AppState.getInstance().themeStyle.getTypeface());
                            holder.rightPhotoTime.setText("\uEA6B");
                            holder.rightPhotoTime.setTextColor(AppUtils.parseColorOrDefault("#85ffffff"));
                        }

                    } else {

                        holder.leftMessageContainer.setVisibility(View.GONE);
                        holder.leftPhotoContainer.setVisibility(View.VISIBLE);

                        // Photos from others have no delivery state, so only the time is shown.
                        holder.leftPhoto.setImage(finalLocalPhotoUri);

                        holder.leftPhotoContainer.setTag(finalLocalPhotoUri);

                        holder.leftPhotoContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openZoomedImage((String) holder.leftPhotoContainer.getTag());
                            }
                        });


                        holder.leftPhotoTime.setText(AppUtils.formatTime(message.getTimestamp()));


                    }


                }

                //shape type

                if (message.getShapeType() == 1) {

                    //sender hidden

                    if (isMine) {
                        // Shape type 1 means the next message is from the same sender on the same
                        // day: this row gets the smaller dimension_3 bottom padding and no avatar,
                        // for example A (10:00) and B (10:05) from one user show a single avatar
                        // on B.
                        holder.rightMessage.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_3));
                    } else {
                        holder.leftMessage.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_3));
                    }

                    // Text padding is only adjusted when the message has text; for photos it is
                    // left unchanged.
                    if (message.getMessage() != null) {  // for spacing text bubble
                        if (isMine) {
                            holder.rightMessageText.setPadding(0, 0, (int) context.getResources().getDimension(R.dimen.dimension_10), 0);
                        } else {
                            holder.leftMessageText.setPadding((int) context.getResources().getDimension(R.dimen.dimension_10), 0, 0, 0);
                        }

                    }

                    if (isMine) {
                        holder.rightUserPicContainer.setVisibility(View.GONE);
                    } else {
                        holder.leftUserPicContainer.setVisibility(View.GONE);
                    }

                } else {  //always showing

                    if (isMine) {
                        // Any other shape type ends a run of messages, so the row gets the normal
                        // bottom spacing and its avatar is shown.
                        holder.rightMessage.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.chat_themes_item_padding_bottom));
                    } else {
                        holder.leftMessage.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.chat_themes_item_padding_bottom));
                    }

                    if (message.getMessage() != null) { // for spacing text bubble
                        if (isMine) {
                            holder.rightMessageText.setPadding(0, 0, (int) context.getResources().getDimension(R.dimen.chat_theme_2_right_message_text_padding_end), 0);
                        } else {
                            holder.leftMessageText.setPadding((int) context.getResources().getDimension(R.dimen.chat_theme_2_left_message_text_margin_start), 0, 0, 0);
                        }

                    }

                    if (isMine) {
                        holder.rightUserPicContainer.setVisibility(View.VISIBLE);
                        // The avatar is loaded from the user table, preferring the local picture
                        // URI.
                        holder.rightUserPic.setImageURI(queryProfilePicUri(message.getSenderUserId()));
                    } else {
                        holder.leftUserPicContainer.setVisibility(View.VISIBLE);
                        holder.leftUserPic.setImageURI(queryProfilePicUri(message.getSenderUserId()));
                    }

                }

            } else {

                // Separator rows hide every message variant and show only the formatted date.
                holder.dateContainer.setVisibility(View.VISIBLE);
                holder.defaultMessages.setVisibility(View.GONE);
                holder.leftMessage.setVisibility(View.GONE);
                holder.rightMessage.setVisibility(View.GONE);

                //date
                holder.dateText.setBackground(new ColorDrawable(AppUtils.parseColorOrDefault("#ededed")));
                holder.dateText.setText(AppUtils.formatRelativeDate(message.getDate()));

                // The separator's bottom padding matches the normal message spacing.
                holder.dateContainer.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.chat_themes_item_padding_bottom));
            }

        }
    }


    private String resolveLocalPhotoUri(String messageKey) {

        String path = Environment.getExternalStorageDirectory() + "/" + AppState.getInstance().mainActivity.getPackageName() + "/chat/media/PrivateChatMedia/Sent/" + messageKey + ".jpg";

        File file = new File(path);

        Uri localUri = null;
        if (file.exists()) {
            localUri = Uri.fromFile(file);


            ContentValues values = new ContentValues();

            values.put("node_key", messageKey);
            values.put("local_url", localUri.toString());

            // The found path is inserted into the local photo table under the node key so that
            // later lookups find it as a stored local URI.
            context.getContentResolver().insert(Contract.LocalPhotoList.contentUri, values);
        }

        return localUri != null ? localUri.toString() : null;


    }


    /**
     * Returns the sender's profile picture URI from the user table, the local column first and the
     * remote one when local is null or empty. The result is an empty string when no row matches or
     * the query fails.
     */
    private String queryProfilePicUri(int senderUserId) {

        Cursor cursor = null;
        String localProfilePicUri = "";
        try {

            String[] projection = {"user_profile_pic_local_uri", "user_profile_pic"};

            String selection = "uid = ?";

            String[] args = {senderUserId + ""};

            cursor = context.getContentResolver().query(Contract.UserList.contentUri, projection, selection, args
                    , null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column 0 is the local URI and column 1 the remote one, in the order given in
                    // the projection.
                    localProfilePicUri = cursor.getString(0); //local uri

                    if (localProfilePicUri == null || localProfilePicUri.isEmpty()) {
                        localProfilePicUri = cursor.getString(1); // remote uri
                    }

                }
            }

        } catch (Exception e) {

            // Failures are only printed; the method still returns the empty default.
            e.printStackTrace();

        } finally {
            // The cursor is closed in finally so it is released on both success and failure.
            if (cursor != null) {
                cursor.close();
            }
        }
        return localProfilePicUri;
    }

    @Override
    public int getItemCount() {
        // Counts separator and default rows as well as chat messages.
        return messages.size();
    }


    /**
     * Add a new message at the end of the chat
     */
    public void addMessage(FirebaseGroupChatMessage message) {

        // Default messages are appended with no scrolling, separator or grouping logic.
        if (message.getSenderUserId() == 1) {

            messages.add(message);
            notifyItemInserted(messages.size() - 1);

        } else {

            messages.add(message);
            notifyItemInserted(messages.size() - 1);
            // Chat messages scroll the list to the new bottom row.
            layoutManager.scrollToPosition(messages.size() - 1);


            FirebaseGroupChatMessage after = messages.get(messages.size() - 1);
            long afterTimeStamp = 0;
            if (after.getTimestamp() == 0) {
                afterTimeStamp = after.getLocalTimestamp();
            } else {
                afterTimeStamp = after.getTimestamp();
            }

            // When the list was empty before this call, the separator goes in front of the
            // message, e.g. [] becomes [separator, A] and position 0 is reported as inserted.
            if (after.getSenderUserId() == 1 || messages.size() <= 1) {

                FirebaseGroupChatMessage firebasePrivateChatMessage = new FirebaseGroupChatMessage();
                firebasePrivateChatMessage.setDate(message.getTimestamp());
                // Inserting at size - 1 puts the separator just before the new message, which then
                // moves to the last index; position size - 2 is reported as inserted.
                messages.add(messages.size() - 1, firebasePrivateChatMessage);
                notifyItemInserted(messages.size() - 2);

            } else {
                // prev is the row just before the new message, which can be a separator or a
                // default row as well as a chat message.
                FirebaseGroupChatMessage prev = messages.get(messages.size() - 2);
                long prevTimeStamp = 0;


                if (prev.getTimestamp() == 0) {
                    prevTimeStamp = prev.getLocalTimestamp();
                } else {
                    prevTimeStamp = prev.getTimestamp();
                }

                // A day change inserts a separator: [sep, A(Mon)] plus B(Tue) becomes [sep, A,
                // sep, B].
                if (!AppUtils.isWithinSameDay(message.getTimestamp(), prev.getTimestamp())) {

                    FirebaseGroupChatMessage firebasePrivateChatMessage = new FirebaseGroupChatMessage();
                    firebasePrivateChatMessage.setDate(message.getTimestamp());
                    messages.add(messages.size() - 1, firebasePrivateChatMessage);
                    notifyItemInserted(messages.size() - 2);

                } else {
                    if (after.getSenderUserId() == prev.getSenderUserId()) {
                        // On the same day with the same sender, the earlier row loses its avatar
                        // and is rebound right away so the two bubbles group visibly.
                        prev.setShapeType(1);
                        notifyItemChanged(messages.size() - 2);   //otherwise bubble mixes with prev while pushing messages fast
                    }

                }
            }
        }
    }

    /**
     * Expects a non-empty batch, oldest first, and at least two rows already in the list; the
     * batch gets its own separators and grouping before it is placed at the top.
     */
    public void prependOldMessages(ArrayList<FirebaseGroupChatMessage> messages) {
        pendingMessages.clear();
        for (FirebaseGroupChatMessage message : messages) {
            Log.e(TAG, "old messages " + message.getMessage());

            // Each old message is appended to pendingMessages with the same separator and grouping
            // rules as addMessage, but without notifying the view.
            collectPreviousMessage(message);

        }

        Log.e(TAG, "Previous List size" + pendingMessages.size());

        // preItem is the newest message of the old batch, which will sit directly above the
        // current top rows.
        FirebaseGroupChatMessage preItem = pendingMessages.get(pendingMessages.size() - 1);

        // Index 1 is taken as the current top message, skipping the row at index 0, which is the
        // separator when the list begins with a chat message.
        FirebaseGroupChatMessage currentTop = this.messages.get(1);

        // The same sender on both sides of the join hides the older message's avatar, as
        // addMessage does for new rows.
        if (preItem.getSenderUserId() == currentTop.getSenderUserId()) {
            preItem.setShapeType(1);
        }

        // If the batch ends on the same day as the current top, the top separator is removed
        // because the batch already has one for that day.
        if(AppUtils.isWithinSameDay(preItem.getTimestamp(),currentTop.getTimestamp())){
            this.messages.remove(0);
            notifyItemRemoved(0);
        }

        this.messages.addAll(0, pendingMessages);
        // The whole batch, including its separators, is reported as one inserted range starting at
        // 0.
        notifyItemRangeInserted(0, pendingMessages.size());

    }


    /**
     * Empties the shared list and asks the view to redraw everything.
     */
    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Builds pendingMessages without notify calls; prependOldMessages reports the whole batch at
     * once afterwards.
     */
    private void collectPreviousMessage(FirebaseGroupChatMessage message) {

        pendingMessages.add(message);
        // after is the message just added, so its sender is compared with the row before it.
        FirebaseGroupChatMessage after = pendingMessages.get(pendingMessages.size() - 1);


        // The first message of a batch always gets a separator in front of it.
        if (pendingMessages.size() <= 1) {

            FirebaseGroupChatMessage firebasePrivateChatMessage = new FirebaseGroupChatMessage();
            firebasePrivateChatMessage.setDate(message.getTimestamp());
            pendingMessages.add(pendingMessages.size() - 1, firebasePrivateChatMessage);


        } else {
            FirebaseGroupChatMessage prev = pendingMessages.get(pendingMessages.size() - 2);
            // Compares with the row two from the end, which may be a separator added earlier in
            // this batch.
            if (!AppUtils.isWithinSameDay(message.getTimestamp(), prev.getTimestamp())) {

                FirebaseGroupChatMessage firebasePrivateChatMessage = new FirebaseGroupChatMessage();
                firebasePrivateChatMessage.setDate(message.getTimestamp());
                pendingMessages.add(pendingMessages.size() - 1, firebasePrivateChatMessage);


            } else {
                // Same sender on the same day marks the earlier row with shape type 1 so only the
                // last of the run shows an avatar.
                if (after.getSenderUserId() == prev.getSenderUserId()) {
                    prev.setShapeType(1);
                }
            }
        }
    }






    /**
     * The context must be an Activity, since it is cast to one to get the fragment manager.
     */
    private void openZoomedImage(String uri) {

        // The zoom fragment is added into R.id.container on the back stack, so Back removes it;
        // commitAllowingStateLoss lets the commit go through even after the activity's state is
        // saved.
        ImageZoomFragment2 rss_fragment = ImageZoomFragment2.newInstance(uri);

        ((Activity) context).getFragmentManager().beginTransaction()
                .add(R.id.container, rss_fragment)
                .addToBackStack("screenZoomedImage").commitAllowingStateLoss();
    }


    public void updateDeliveredMessage(FirebaseGroupChatMessage chatMessage) {


        // Scans adapter positions from the first visible one onward and stops at the first
        // right-side row whose tag matches the local timestamp.
        int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPos = layoutManager.findFirstVisibleItemPosition();

        // A first visible position of -1 means no row is laid out, so only the stored list is
        // updated.
        if (firstVisibleItemPos > -1) {
            for (int i = firstVisibleItemPos; i < layoutManager.getItemCount(); i++) {

                try {
                    // Positions with no bound holder give null, and the resulting exception is
                    // caught so the scan goes on.
                    MessageViewHolder holder = (MessageViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder.rightMessage.getTag() != null) {
                        String tag = holder.rightMessage.getTag() + "";

                        if (tag.equals(chatMessage.getLocalTimestamp() + "")) {


                            // Photo and text rows keep their time in different views, so the
                            // matching one gets the server time.
                            if (chatMessage.getPhotoMessage() != null) {
                                //photo message

                                holder.rightPhotoTime.setTypeface(Typeface.DEFAULT);
                                holder.rightPhotoTime.setText(AppUtils.formatTime(chatMessage.getTimestamp()));


                            } else {

                                //text message
                                holder.rightMessageTime.setText(AppUtils.formatTime(chatMessage.getTimestamp()));

                            }
                            // Only the first matching row is updated.
                            break;
                        }


                    }


                } catch (Exception e) {

                    e.printStackTrace();

                }

            }
        }


        //update in adapter list

        for (int i = messages.size() - 1; i >= 0; i--) {

            // The list is searched from the end, since the newest messages sit at the bottom; the
            // first entry with the same local timestamp takes the server timestamp, the delivered
            // flag and the node key, so the next bind shows the delivered time.
            if (chatMessage.getLocalTimestamp() == messages.get(i).getLocalTimestamp()) {
                messages.get(i).setTimestamp(chatMessage.getTimestamp());
                messages.get(i).setDeliveredStatus(true);
                messages.get(i).setNodeKey(chatMessage.getNodeKey());
                break;
            }


        }
    }

    /**
     * Adds each message in order through addMessage, so every one gets its own notify calls,
     * separator check and scroll.
     */
    public void appendMessages(ArrayList<FirebaseGroupChatMessage> messages) {
        for (FirebaseGroupChatMessage message : messages) {
            addMessage(message);

        }
    }


    /**
     * Looks up every sub-view once per inflated row so binding does not repeat findViewById; each
     * holder carries all row variants.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {


        View root;

        View leftMessage;
        View rightMessage;
        View dateContainer;

        View defaultMessages;


        TextView dateText;

        SimpleDraweeView rightUserPic;
        SimpleDraweeView leftUserPic;
        TextView rightMessageText;
        TextView leftMessageText;
        TextView rightMessageTime;
        TextView leftMessageTime;


        TextView rightPhotoTime;
        TextView leftPhotoTime;
        FrameLayout rightPhotoContainer;
        FrameLayout leftPhotoContainer;
        FrameLayout rightUserPicContainer;
        FrameLayout leftUserPicContainer;
        FrameLayout rightMessageContainer;
        FrameLayout leftMessageContainer;
        PhotoMessageImageView rightPhoto;
        PhotoMessageImageView leftPhoto;

        TextView groupDefaultMessage;


        public MessageViewHolder(View v) {
            super(v);

            // root is the whole inflated row view.
            root = v;

            leftMessage = v.findViewById(R.id.message_left);
            rightMessage = v.findViewById(R.id.message_right);
            dateContainer = v.findViewById(R.id.date);

            defaultMessages = v.findViewById(R.id.default_messages);

            leftMessageContainer = (FrameLayout) v.findViewById(R.id.chat_message_container_left);
            rightMessageContainer = (FrameLayout) v.findViewById(R.id.chat_message_container_right);

            leftPhotoContainer = (FrameLayout) v.findViewById(R.id.chat_photo_container_left);
            rightPhotoContainer = (FrameLayout) v.findViewById(R.id.chat_photo_container_right);

            leftUserPicContainer = (FrameLayout) v.findViewById(R.id.user_pic_container_left);
            rightUserPicContainer = (FrameLayout) v.findViewById(R.id.user_pic_container_right);

            leftUserPic = (SimpleDraweeView) v.findViewById(R.id.chat_user_pic_image_view_left);
            rightUserPic = (SimpleDraweeView) v.findViewById(R.id.chat_user_pic_image_view_right);

            leftPhoto = (PhotoMessageImageView) v.findViewById(R.id.chat_photo_image_view_left);
            rightPhoto = (PhotoMessageImageView) v.findViewById(R.id.chat_photo_image_view_right);

            leftMessageText = (TextView) v.findViewById(R.id.chat_message_text_view_left);
            rightMessageText = (TextView) v.findViewById(R.id.chat_message_text_view_right);


            leftMessageTime = (TextView) v.findViewById(R.id.chat_message_time_view_left);
            rightMessageTime = (TextView) v.findViewById(R.id.chat_message_time_view_right);

            leftPhotoTime = (TextView) v.findViewById(R.id.chat_photo_time_view_left);
            rightPhotoTime = (TextView) v.findViewById(R.id.chat_photo_time_view_right);

            dateText = (TextView) v.findViewById(R.id.dateText);

            groupDefaultMessage = (TextView) v.findViewById(R.id.group_default_message);
        }
    }


    /**
     * Returns whether the file named by a local URI still exists; when it is missing and a node
     * key is given, its row is deleted from the local photo table so later binds stop trying it.
     */
    private boolean checkPhotoFileExists(String uri, String nodeKey) {
        boolean result = true;
        Uri aUri = Uri.parse(uri);
        File file = new File(aUri.getPath());
        if (!file.exists()) {
            result = false;

            // the local file is gone, so drop its row from the photo url table
            if (nodeKey != null && !nodeKey.isEmpty()) {
                // The delete is matched on node key alone, and the logged count is the number of
                // rows removed.
                int deleted = context.getContentResolver().delete(Contract.LocalPhotoList.contentUri, "node_key = ? ", new String[]{nodeKey});
                Log.e(TAG, "node deleted for photo url table : " + deleted);
            }
        }
        return result;
    }


}
