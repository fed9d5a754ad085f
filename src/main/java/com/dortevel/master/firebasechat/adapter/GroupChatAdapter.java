/*
 * Binds group chat messages into one shared row layout, and each row shows exactly one of four
 * sections: a left bubble, a right bubble, a date separator or a default-message banner. Newer
 * items arrive through addMessage or appendMessages and older pages through prependMessages. Both
 * paths insert date-separator entries and set shape type 1 on a message followed by one from the
 * same sender, and bindMessage reads these to choose bubble background, avatar visibility and
 * padding. The messages list is the caller's own list, changed in place with a notify call after
 * each change. Photo rows prefer a local file recorded in a content provider table and fall back
 * to the remote photo URL.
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
import com.dortevel.master.db.Contract.LocalPhotoList;
import com.dortevel.master.db.Contract.UserList;
import com.dortevel.master.firebasechat.bean.FirebaseGroupChatMessage;
import com.dortevel.master.firebasechat.ui.ImageZoomFragment2;
import com.dortevel.master.firebasechat.widget.PhotoMessageImageView;
import com.dortevel.master.global.AppState;
import com.dortevel.master.calc.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder casts every holder to
 * MessageViewHolder; only that holder type is ever created.
 */
public class GroupChatAdapter extends RecyclerView.Adapter {

    /**
     * Kept as the reference the caller passed in, so changes made here are seen by the caller.
     * Adapter positions are indices into it, and the date-separator entries count as positions.
     */
    public List<FirebaseGroupChatMessage> messages;
    /**
     * Scratch buffer for one prependMessages call; it is cleared at the start of each call before
     * older messages are buffered into it.
     */
    private List<FirebaseGroupChatMessage> pendingMessages;
    Context context;
    /**
     * Used to scroll to the newest row in addMessage and to find the first visible position in
     * updateDeliveredMessage.
     */
    LinearLayoutManager layoutManager;
    private static final String TAG = "e";

    /**
     * Needed only to fetch the holder currently bound at an adapter position in
     * updateDeliveredMessage.
     */
    private RecyclerView recyclerView;
    String chatKey;

    public GroupChatAdapter(Context context, RecyclerView recyclerView, List<FirebaseGroupChatMessage> messages, LinearLayoutManager layoutManager,String chatKey) {
        this.context = context;
        this.messages = messages;
        this.layoutManager = layoutManager;
        this.pendingMessages = new ArrayList<>();
        this.recyclerView = recyclerView;
        this.chatKey = chatKey;
    }


    /**
     * Every row inflates the same layout whatever the viewType, because bindMessage chooses the
     * visible section per message.
     */
    public MessageViewHolder createMessageViewHolder(final ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.firebase_group_message_layout_1, parent, false);
        final MessageViewHolder holder = new MessageViewHolder(inflatedView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    /**
     * Picks one of three branches: banner for type 2 or sender id 1, bubble when date is -1,
     * otherwise date separator. Holders are recycled across all kinds, so each branch must hide
     * the sections it does not use, and photo and text branches each hide the other's container.
     */
    public void bindMessage(final MessageViewHolder holder, final int position) {

        FirebaseGroupChatMessage message = messages.get(position);

        if (message.getMessageType() == 2||message.getSenderUserId() == 1) {

            holder.dateLayout.setVisibility(View.GONE);
            holder.messageLeft.setVisibility(View.GONE);
            holder.messageRight.setVisibility(View.GONE);
            holder.defaultMessagesLayout.setVisibility(View.VISIBLE);
            holder.defaultMessageText.setText(message.getMessage());
            // The second setPadding call replaces the first, so the first row ends up with
            // dimension_10 above and below; type 2 rows get the same just below. Other rows get no
            // padding set here.
            if(position==0)
            {
                holder.defaultMessagesLayout.setPadding(0, (int)context.getResources().getDimension(R.dimen.dimension_10), 0, 0);
                holder.defaultMessagesLayout.setPadding(0, (int)context.getResources().getDimension(R.dimen.dimension_10), 0, (int)context.getResources().getDimension(R.dimen.dimension_10));
            }
            if (message.getMessageType() == 2) {
                holder.defaultMessagesLayout.setPadding(0, (int)context.getResources().getDimension(R.dimen.dimension_10), 0, (int)context.getResources().getDimension(R.dimen.dimension_10));
            }
            // Banner background is a rounded rectangle in the preferred toolbar color, passed
            // through adjustColorBrightness with factor 0.6.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(context.getResources().getDimension(R.dimen.dimension_4));
            drawable.setColor(AppUtils.adjustColorBrightness( AppUtils.parseColorOrDefault( AppState.getInstance().appPreferences.getPrimaryToolbarColor()), 0.6f, true));
            holder.defaultMessageText.setBackground(drawable);

        } else if (message.getDate() == -1) {

            // Bubble branch: rows whose date is -1 are real messages, while entries built with
            // setDate in addMessage and bufferMessage fall through to the separator branch.
            holder.dateLayout.setVisibility(View.GONE);
            holder.defaultMessagesLayout.setVisibility(View.GONE);

            LayerDrawable bubbleLayer;

            // The stored user id is a string parsed with Integer.parseInt, so a non-numeric value
            // throws NumberFormatException here.
            boolean isSelfMessage = message.getSenderUserId() == Integer.parseInt(AppState.getInstance().appPreferences.getUserId());

            if (isSelfMessage) {

                // updateDeliveredMessage later finds this row by comparing this tag's string form
                // with the delivered message's local timestamp.
                holder.messageRight.setTag(message.getTimestamp());
                holder.messageRight.setVisibility(View.VISIBLE);
                holder.messageLeft.setVisibility(View.GONE);
                // Shape type 1 selects createPeerBubbleBackground and any other value selects
                // createSelfBubbleBackground; the boolean argument tells the helper which side the
                // bubble sits on.
                if (message.getShapeType() != 1) {
                    bubbleLayer = AppUtils.createSelfBubbleBackground(context, true);
                } else {
                    bubbleLayer = AppUtils.createPeerBubbleBackground(context, true);
                }
            } else {
                holder.messageLeft.setVisibility(View.VISIBLE);
                holder.messageRight.setVisibility(View.GONE);
                if (message.getShapeType() != 1) {
                    bubbleLayer = AppUtils.createSelfBubbleBackground(context, false);
                } else {
                    bubbleLayer = AppUtils.createPeerBubbleBackground(context, false);
                }
            }

            // Photo URL resolution: take the cached local path. If it is empty and a node key
            // exists, probe the file on disk with getLocalPhotoPath. If a cached path exists but
            // its file is gone, isLocalPhotoValid drops it. When nothing local remains, the remote
            // getPhotoMessage value is used.
            if (message.getMessageType() == 1) {
                String url = message.getLocalMessagePhoto(context);
                if(url ==null || url.isEmpty()){
                    if(message.getNodeKey()!=null && !message.getNodeKey().isEmpty())
                        url = getLocalPhotoPath(message.getNodeKey());
                }else{
                    boolean isPhotoExist = isLocalPhotoValid(url,message.getNodeKey());
                    if(!isPhotoExist)
                        url = null;
                }
                if(url==null)url = message.getPhotoMessage();
                if (isSelfMessage) {
                    holder.messageContainerRight.setVisibility(View.GONE);
                    holder.photoContainerRight.setVisibility(View.VISIBLE);
                    holder.photoContainerRight.setBackground(bubbleLayer);
                    holder.photoRight.setImage(url);
                    // The URL goes into the tag and the listener reads the tag at click time, so a
                    // click opens the photo of whichever message is bound to this recycled holder.
                    holder.photoContainerRight.setTag(url);
                    holder.photoContainerRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String photoUrl = (String) holder.photoContainerRight.getTag();
                            openZoomedImage(photoUrl);
                        }
                    });

                    // A node key marks a message the server has confirmed. It shows its formatted
                    // time in the typeface saved when the holder was built, which undoes the icon
                    // typeface a recycled view may still carry. Without a key, the icon typeface
                    // and a fixed glyph are shown instead.
                    if (message.getNodeKey() != null && !message.getNodeKey().isEmpty()) {
                        holder.photoTimeRight.setTypeface(holder.photoTimeRightTypeface);
                        holder.photoTimeRight.setText(AppUtils.formatTime(message.getTimestamp()));
                        holder.photoTimeRight.setTextColor(Color.WHITE);
                    } else {
                        holder.photoTimeRight.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
                        holder.photoTimeRight.setText("\uea6b");
                        holder.photoTimeRight.setTextColor(AppUtils.parseColorOrDefault("#85ffffff"));
                    }
                } else {

                    holder.messageContainerLeft.setVisibility(View.GONE);
                    holder.photoContainerLeft.setVisibility(View.VISIBLE);
                    holder.photoContainerLeft.setBackground(bubbleLayer);
                    holder.photoLeft.setImage(url);
                    holder.photoContainerLeft.setTag(url);
                    // Incoming photos always show their formatted time, since they carry no
                    // pending state here.
                    holder.photoTimeLeft.setText(AppUtils.formatTime(message.getTimestamp()));
                    holder.photoContainerLeft.setTag(url);
                    holder.photoContainerLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String photoUrl = (String) holder.photoContainerLeft.getTag();
                            openZoomedImage(photoUrl);
                        }
                    });
                }
            } else if (message.getMessageType() == 0) {

                // Text messages mirror the photo branch: hide the photo container, show the text
                // container with the same bubble background.
                if (isSelfMessage) {
                    holder.photoContainerRight.setVisibility(View.GONE);
                    holder.messageContainerRight.setVisibility(View.VISIBLE);
                    holder.messageContainerRight.setBackground(bubbleLayer);
                    holder.messageTextRight.setText(message.getMessage());
                    // Same pending-versus-confirmed choice as for photos, keyed on the presence of
                    // a node key.
                    if (message.getNodeKey() != null && !message.getNodeKey().isEmpty()) {
                        holder.messageTimeRight.setTypeface(holder.messageTimeRightTypeface);
                        holder.messageTimeRight.setText(AppUtils.formatTime(message.getTimestamp()));
                        holder.messageTimeRight.setTextColor(Color.WHITE);
                    } else {
                        holder.messageTimeRight.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
                        holder.messageTimeRight.setText("");
                        holder.messageTimeRight.setText("\uea6b");
                        holder.messageTimeRight.setTextColor(AppUtils.parseColorOrDefault("#85ffffff"));
                    }
                } else {
                    holder.photoContainerLeft.setVisibility(View.GONE);
                    holder.messageContainerLeft.setVisibility(View.VISIBLE);
                    holder.messageContainerLeft.setBackground(bubbleLayer);
                    holder.messageTextLeft.setText(message.getMessage());
                    holder.messageTimeLeft.setText(AppUtils.formatTime(message.getTimestamp()));
                }

            }

            // The sender name is shown only on incoming rows whose previous entry has a different
            // sender id, or when the list holds just one item, so a run of messages from one
            // sender gets a single name.
            if (!isSelfMessage) {
                String name ="";
                if (messages.size() == 1 || messages.get(position - 1).getSenderUserId() != message.getSenderUserId()) {
                    Cursor cursor = null;
                    try{
                        // The name comes from the UserList provider by uid. It stays empty when no
                        // row matches or the query throws, and the cursor is closed in finally on
                        // every path.
                        cursor = context.getContentResolver().query(UserList.contentUri, new String[]{"user_name"}, "uid = ?", new String[]{message.getSenderUserId() + ""}, null);
                        if(cursor!=null && cursor.moveToFirst())
                            name = cursor.getString(0);

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally {
                        if(cursor!=null)
                            cursor.close();
                    }
                    // A non-null remote photo selects the photo name view. For text, the top
                    // padding of the message text is cleared so the name line sits above it.
                    if (message.getPhotoMessage() != null) {
                        holder.photoUserName.setVisibility(View.VISIBLE);
                        holder.photoUserName.setText(name);
                    } else {
                        holder.messageTextLeft.setPadding(0, 0, 0, 0);
                        holder.userName.setVisibility(View.VISIBLE);
                        holder.userName.setText(name);
                    }

                } else {
                    // Continuation rows hide both name views and give text rows back the top
                    // padding that the name row removed, since the holder may come from a named
                    // row.
                    if (message.getPhotoMessage() == null) {
                        holder.messageTextLeft.setPadding(0, (int) context.getResources().getDimension(R.dimen.chat_theme_1_right_message_text_margin_top), 0, 0);
                    }
                    holder.userName.setVisibility(View.GONE);
                    holder.photoUserName.setVisibility(View.GONE);
                }
            }

            // Shape type 1 means the next message is from the same sender, so the avatar is hidden
            // and only the last message of a run shows it.
            if (message.getShapeType() == 1) {
                if (isSelfMessage)
                    holder.userPicRight.setVisibility(View.GONE);
                else
                    holder.userPicLeft.setVisibility(View.GONE);
            } else {
                if (isSelfMessage) {
                    holder.userPicRight.setVisibility(View.VISIBLE);
                    // The avatar URI comes from getProfilePicUri, which prefers the local copy
                    // over the remote one.
                    holder.userPicRight.setImageURI(getProfilePicUri(message.getSenderUserId()));
                } else {
                    holder.userPicLeft.setVisibility(View.VISIBLE);
                    holder.userPicLeft.setImageURI(getProfilePicUri(message.getSenderUserId()));
                }
            }

            // Grouped messages get only dimension_1 bottom padding, so a run sits close together;
            // the last one in a run gets dimension_10.
            if (message.getShapeType() == 1) {
                if (isSelfMessage)
                    holder.messageRight.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_1));
                else
                    holder.messageLeft.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_1));
            } else {
                if (isSelfMessage)
                    holder.messageRight.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_10));
                else
                    holder.messageLeft.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dimension_10));
            }
        } else {
            // Separator branch: the entry's date is formatted with formatRelativeDate on a white
            // background, and both bubbles and the banner are hidden.
            holder.messageLeft.setVisibility(View.GONE);
            holder.messageRight.setVisibility(View.GONE);
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.dateText.setBackground(new ColorDrawable(Color.WHITE));
            holder.dateText.setText(AppUtils.formatRelativeDate(message.getDate()));
            holder.dateLayout.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.chat_themes_item_padding_bottom));
            holder.defaultMessagesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks for nodeKey.jpg under a fixed folder in external storage named after the app package.
     * If the file exists, it records a node_key/local_url row in LocalPhotoList and returns the
     * file URI string, otherwise null. It runs from bindMessage, so this disk check and provider
     * insert happen during binding.
     */
    private String getLocalPhotoPath(String nodeKey){
        Uri localUri = null;
        File f = new File(Environment.getExternalStorageDirectory()+"/"+ AppState.getInstance().mainActivity.getPackageName()+"/chat/media/PrivateChatMedia/Sent/"+nodeKey+".jpg");
        if(f.exists())
        {
             localUri = Uri.fromFile(f);
            ContentValues contentValues = new ContentValues();
            contentValues.put("node_key", nodeKey);
            contentValues.put("local_url",localUri.toString());
            context.getContentResolver().insert(LocalPhotoList.contentUri,contentValues);
        }
        String url = null ;
        if(localUri!=null)
            url = localUri.toString();
        return url;
    }

    /**
     * Reads the local profile picture column first and falls back to the remote column when that
     * is null or empty. Returns an empty string when no user row matches or the query throws.
     */
    private String getProfilePicUri(int uid) {
        String uri = "";
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(UserList.contentUri, new String[]{"user_profile_pic_local_uri", "user_profile_pic"}, "uid = ?", new String[]{uid + ""}, null);
            if (cursor!=null && cursor.moveToFirst()) {
                uri = cursor.getString(0);
                if (uri == null || uri.isEmpty()) {
                    uri = cursor.getString(1);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return uri;
    }

    /**
     * The count includes separator entries, matching the indices bindMessage reads.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Sender id 1 entries are only appended, with no scroll, separator or grouping. Other messages
     * are appended, scrolled to, then compared with the entry before them. Example: list [A(user
     * 5, day 1)], add B(user 5, day 1): same day and sender, so A gets shape 1 and index 0 is
     * rebound. If B is on day 2, a separator is inserted before B.
     */
    public void addMessage(FirebaseGroupChatMessage message) {

        if(message.getSenderUserId()==1) {
            messages.add(message);
            notifyItemInserted(messages.size() - 1);
        }
        else {
            messages.add(message);
            notifyItemInserted(messages.size() - 1);
            layoutManager.scrollToPosition(messages.size() - 1);

            FirebaseGroupChatMessage lastMessage = messages.get(messages.size() - 1);
            FirebaseGroupChatMessage secondLastMessage = messages.size() > 1 ? messages.get(messages.size() - 2) : null;

            if (secondLastMessage == null || secondLastMessage.getSenderUserId() == 1||lastMessage.getSenderUserId()==1) {
                FirebaseGroupChatMessage separatorDateMessage = new FirebaseGroupChatMessage();
                separatorDateMessage.setDate(message.getTimestamp());
                // Inserting at size - 1 puts the separator just before the message already
                // appended, so after the insert its index is size - 2, which is the position
                // notified.
                messages.add(messages.size() - 1, separatorDateMessage);
                notifyItemInserted(messages.size() - 2);
            } else {
                long date = secondLastMessage.getTimestamp() ==0?secondLastMessage.getLocalTimestamp():secondLastMessage.getTimestamp();
                // The day check compares the new message's timestamp with the previous entry's
                // timestamp.
                if (!AppUtils.isWithinSameDay(message.getTimestamp(), secondLastMessage.getTimestamp())) {
                    FirebaseGroupChatMessage separatorDateMessage = new FirebaseGroupChatMessage();
                    separatorDateMessage.setDate(message.getTimestamp());
                    messages.add(messages.size() - 1, separatorDateMessage);
                    notifyItemInserted(messages.size() - 2);
                } else if (lastMessage.getSenderUserId() == secondLastMessage.getSenderUserId()) {
                    secondLastMessage.setShapeType(1);
                    notifyItemChanged(messages.size() - 2);
                }
            }
        }

    }

    /**
     * defaultSize is the index where older messages are inserted: 1 by default, or 2 when index 1
     * already holds a sender id 1 entry. All older messages are first buffered through
     * bufferMessage so they carry their own separators and grouping before being spliced in.
     */
    public void prependMessages(ArrayList<FirebaseGroupChatMessage> oldMessages) {
        int defaultSize = 1;

        //Check for Default Message
        if (messages.size() > 1 && messages.get(1).getSenderUserId()==1) {
            defaultSize = 2;
        }
        pendingMessages.clear();
        for (FirebaseGroupChatMessage oldMessage: oldMessages) {
            Log.e(TAG,"old messages "+oldMessage.getMessage());
            bufferMessage(oldMessage);
        }

        Log.e(TAG,"Previous List size"+pendingMessages.size());
        if (messages.size() > defaultSize) {
            // These lookups need pendingMessages to be non-empty and the list to hold an entry at
            // defaultSize + 1; otherwise get throws IndexOutOfBoundsException.
            FirebaseGroupChatMessage lastPendingMessage = pendingMessages.get(pendingMessages.size() - 1);
            FirebaseGroupChatMessage oldestFirstMessage = messages.get(defaultSize + 1);

            //Change Shape of Last Pending Message when it has the same sender as the Oldest First Message
            if (lastPendingMessage.getSenderUserId() == oldestFirstMessage.getSenderUserId())
                lastPendingMessage.setShapeType(1);

            //Compare Lastest Message of previous List with Oldest Message of Current List
            if (oldestFirstMessage.getSenderUserId()!=1 && AppUtils.isWithinSameDay(lastPendingMessage.getTimestamp(), oldestFirstMessage.getTimestamp())) {
                // If the last older message falls on the same day as the entry at defaultSize + 1,
                // the entry at defaultSize is removed first. The buffered block already starts
                // with its own separator, so this keeps the date header from appearing twice.
                messages.remove(defaultSize);
                notifyItemRemoved(defaultSize);
            }

        }else
        {
            int size = messages.size();
        }
        // Older entries go in as one block at defaultSize, with a single range notification
        // covering the whole buffer including its separators.
        messages.addAll(defaultSize, pendingMessages);
        notifyItemRangeInserted(defaultSize, pendingMessages.size());

    }

    /**
     * Clears the shared list, so the caller's list is emptied as well, then forces a full rebind.
     */
    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Mirrors addMessage's grouping inside pendingMessages. The first buffered message gets a
     * separator before it. Each later one gets a separator when its day differs from the previous
     * entry, or sets shape 1 on that entry when the sender matches. Example: A(day 1), B(day 1,
     * same sender), C(day 2) gives [sep, A(shape 1), B, sep, C].
     */
    private void bufferMessage(FirebaseGroupChatMessage message) {

        pendingMessages.add(message);
        FirebaseGroupChatMessage lastMessage = pendingMessages.get(pendingMessages.size() - 1);
        

        if (pendingMessages.size() > 1) {
            FirebaseGroupChatMessage secondLastMessage = pendingMessages.get(pendingMessages.size() - 2);
            if (!AppUtils.isWithinSameDay(message.getTimestamp(), secondLastMessage.getTimestamp())) {
                FirebaseGroupChatMessage separatorDateMessage = new FirebaseGroupChatMessage();
                separatorDateMessage.setDate(message.getTimestamp());
                pendingMessages.add(pendingMessages.size() - 1, separatorDateMessage);
            } else if (lastMessage.getSenderUserId() == secondLastMessage.getSenderUserId()) {
                secondLastMessage.setShapeType(1);
            }
        } else {
            FirebaseGroupChatMessage separatorDateMessage = new FirebaseGroupChatMessage();
            separatorDateMessage.setDate(message.getTimestamp());
            pendingMessages.add(pendingMessages.size() - 1, separatorDateMessage);
        }


    }

    /**
     * The context must be an Activity or the cast throws ClassCastException. The zoom fragment is
     * added over R.id.container on the back stack, and commitAllowingStateLoss lets the commit run
     * even after state was saved.
     */
    private void openZoomedImage(String url) {
        ImageZoomFragment2 imageZoomFragment2 = ImageZoomFragment2.newInstance(url);
        Activity activity = (Activity) context;
        activity.getFragmentManager().beginTransaction().add(R.id.container, imageZoomFragment2).addToBackStack("screenZoomedImage").commitAllowingStateLoss();
    }

    /**
     * First pass: scan rows from the first visible position and set the new time directly on the
     * bound holder whose tag matches. findViewHolderForAdapterPosition gives null for unbound
     * positions, and the resulting exception is caught per row. Second pass: update the model from
     * the newest end, stopping at the first local-timestamp match.
     */
    public void updateDeliveredMessage(FirebaseGroupChatMessage message) {
        if (layoutManager.findFirstVisibleItemPosition() > -1)
            for (int i = layoutManager.findFirstVisibleItemPosition(); i < layoutManager.getItemCount(); i++) {
                try {
                    MessageViewHolder messageViewHolder = (MessageViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                    if (messageViewHolder.messageRight.getTag() != null && messageViewHolder.messageRight.getTag().toString().equals(message.getLocalTimestamp() + "")) {
                        if (message.getPhotoMessage() != null) {
                            messageViewHolder.photoTimeRight.setText(AppUtils.formatTime(message.getTimestamp()));
                        } else
                            messageViewHolder.messageTimeRight.setText(AppUtils.formatTime(message.getTimestamp()));
                        // This requests a rebind of the row, which runs on a later layout pass; by
                        // then the loop below has written the timestamp, delivered flag and node
                        // key into the model.
                        notifyItemChanged(i);
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (message.getLocalTimestamp() == messages.get(i).getLocalTimestamp()) {
                messages.get(i).setTimestamp(message.getTimestamp());
                messages.get(i).setDeliveredStatus(true);
                messages.get(i).setNodeKey(message.getNodeKey());
                break;
            }
        }
    }


    /**
     * Each newer message goes through addMessage one at a time, so each gets its own separator and
     * grouping check, notification and scroll.
     */
    public void appendMessages(ArrayList<FirebaseGroupChatMessage> newerMessages) {
        for (FirebaseGroupChatMessage newMessage : newerMessages) {
            addMessage(newMessage);
        }
    }

    /**
     * Returns true when the file behind the URI path exists. When it is missing and a node key is
     * given, every LocalPhotoList row for that key is deleted, so the missing path is not returned
     * again from the table, and the count is logged.
     */
    private boolean isLocalPhotoValid(String localPhoto,String nodeKey){
        boolean isValid = true;
        Uri localPhotoUri = Uri.parse(localPhoto);
        File file = new File(localPhotoUri.getPath());
        if(!file.exists())
        {
            isValid = false;
            if(nodeKey !=null && !nodeKey.isEmpty()){
                int rowCount = context.getContentResolver().delete(LocalPhotoList.contentUri,"node_key = ? ",new String[]{nodeKey});
                Log.e(TAG,"node deleted for photo url table : "+rowCount);
            }
        }
        return isValid;
    }

    /**
     * Looks up every section of the shared row layout once, so each bind only toggles visibility
     * and sets content.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        View rootView, messageLeft, messageRight, dateLayout, defaultMessagesLayout;
        FrameLayout messageContainerLeft, messageContainerRight, photoContainerLeft, photoContainerRight;

        SimpleDraweeView userPicLeft, userPicRight;
        PhotoMessageImageView photoLeft, photoRight;
        TextView messageTextLeft, messageTextRight, messageTimeLeft, messageTimeRight, photoTimeLeft, photoTimeRight;
        TextView userName, photoUserName;
        TextView dateText,defaultMessageText;
        Typeface messageTimeRightTypeface, photoTimeRightTypeface;

        public MessageViewHolder(View view) {

            super(view);
            rootView = view;

            messageLeft = view.findViewById(R.id.message_left);
            messageRight = view.findViewById(R.id.message_right);
            dateLayout = view.findViewById(R.id.date);
            defaultMessagesLayout = view.findViewById(R.id.default_messages);
            messageContainerLeft = (FrameLayout) view.findViewById(R.id.chat_message_container_left);
            messageContainerRight = (FrameLayout) view.findViewById(R.id.chat_message_container_right);
            photoContainerLeft = (FrameLayout) view.findViewById(R.id.chat_photo_container_left);
            photoContainerRight = (FrameLayout) view.findViewById(R.id.chat_photo_container_right);
            userPicLeft = (SimpleDraweeView) view.findViewById(R.id.chat_user_pic_image_view_left);
            userPicRight = (SimpleDraweeView) view.findViewById(R.id.chat_user_pic_image_view_right);
            photoLeft = (PhotoMessageImageView) view.findViewById(R.id.chat_photo_image_view_left);
            photoRight = (PhotoMessageImageView) view.findViewById(R.id.chat_photo_image_view_right);
            messageTextLeft = (TextView) view.findViewById(R.id.chat_message_text_view_left);
            messageTextRight = (TextView) view.findViewById(R.id.chat_message_text_view_right);
            messageTimeLeft = (TextView) view.findViewById(R.id.chat_message_time_view_left);
            messageTimeRight = (TextView) view.findViewById(R.id.chat_message_time_view_right);
            photoTimeLeft = (TextView) view.findViewById(R.id.chat_photo_time_view_left);
            photoTimeRight = (TextView) view.findViewById(R.id.chat_photo_time_view_right);
            userName = (TextView) view.findViewById(R.id.message_user_name);
            photoUserName = (TextView) view.findViewById(R.id.message_photo_user_name);
            dateText = (TextView) view.findViewById(R.id.dateText);
            defaultMessageText = (TextView) view.findViewById(R.id.group_default_message);
            // The layout's own typefaces for the right-hand time views are saved here, so a bind
            // can restore them after the icon typeface was applied for a pending message.
            messageTimeRightTypeface = messageTimeRight.getTypeface();
            photoTimeRightTypeface = photoTimeRight.getTypeface();
        }

    }
}
