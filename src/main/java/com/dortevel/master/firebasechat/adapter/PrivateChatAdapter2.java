/*
 * Adapts a list of private chat messages into RecyclerView rows, where each row shows either one
 * message bubble or a day separator. bindMessage puts the sender's own messages on the right and
 * everyone else's on the left. addMessage, addMessages and prependMessages insert day separator
 * entries where the day changes. They also mark a message as compact when the next message on the
 * same day comes from the same sender. Photo messages look for a local file first, using the local
 * photo table and the Sent folder, and fall back to the remote URL. updateMessageStatus later
 * changes pending own messages to delivered, both in visible rows and in the backing list.
 */
package com.dortevel.master.firebasechat.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import com.dortevel.master.db.Contract;
import com.dortevel.master.db.Contract.LocalPhotoList;
import com.dortevel.master.db.Contract.UserList;
import com.dortevel.master.firebasechat.bean.PrivateChatMessage;
import com.dortevel.master.firebasechat.ui.ImageZoomFragment2;
import com.dortevel.master.firebasechat.widget.PhotoMessageImageView;
import com.dortevel.master.global.AppState;
import com.dortevel.master.calc.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All rows use one layout that holds a left bubble, a right bubble and a date section, and binding
 * chooses which of them is visible. The messages list is mutated in place, so separator entries
 * created here also appear in the list the caller passed in.
 */
public class PrivateChatAdapter2 extends RecyclerView.Adapter<PrivateChatAdapter2.ChatViewHolder> {

    private static final String TAG = "h";
    /**
     * Holds the caller's list and is not copied, so inserts and removals here change the caller's
     * list. An entry whose date is not -1 is rendered as a day separator rather than as a message.
     */
    List<PrivateChatMessage> messages;
    LinearLayoutManager layoutManager;
    Context context;
    RecyclerView recyclerView;
    /**
     * Profile picture of the current user, read once at construction, and used for every
     * right-side avatar.
     */
    String userProfilePicUri;

    /**
     * Scratch buffer that prependMessages and addOlderMessage use to build the older batch, with
     * its separators, before it is spliced in; each call to prependMessages clears it.
     */
    private List<PrivateChatMessage> olderMessages;

    /**
     * Besides storing the collaborators, looks up the current user's row in the user table to
     * cache the avatar URI. A failed query is only printed, which leaves userProfilePicUri null.
     */
    public PrivateChatAdapter2(Context context, List<PrivateChatMessage> messages, LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.context = context;
        this.messages = messages;
        this.layoutManager = layoutManager;
        olderMessages = new ArrayList<>();
        this.recyclerView = recyclerView;
        Cursor cursorUsers = null;
        try {
            String uid =
                    AppState.getInstance().appPreferences.getUserId();
            cursorUsers = context.getContentResolver().query(UserList.contentUri,
                    new String[]{"user_profile_pic",
                            "user_profile_pic_local_uri"}, "uid = ? ", new String[]{uid}, null);

            // Column 1 is the local URI and column 0 the remote picture; the local one wins, and
            // an empty or null local value falls back to the remote one.
            if (cursorUsers != null && cursorUsers.moveToNext()) {
                userProfilePicUri = cursorUsers.getString(1);
                if (userProfilePicUri == null || userProfilePicUri.isEmpty()) {
                    userProfilePicUri = cursorUsers.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorUsers != null) {
                cursorUsers.close();
            }
        }
    }

    /**
     * Gives every position its own view type, so a holder is only reused for the same position and
     * a new holder is inflated for each new position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return buildViewHolder(viewGroup, position);
    }

    /**
     * The second argument is the view type, which here equals the position, and it is not used;
     * every holder inflates the same layout without attaching it to the parent.
     */
    public ChatViewHolder buildViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.firebase_message_layout_2, viewGroup, false);
        ChatViewHolder messageViewHolder = new ChatViewHolder(view);
        return messageViewHolder;
    }

    @Override
    public void onBindViewHolder(ChatViewHolder chatViewHolder, int position) {
        bindMessage(chatViewHolder, position);
    }

    /**
     * Binds one entry. For a message it first sets the side and avatar styling, then the photo or
     * text content with its time label, and then compact or normal spacing from the shape type.
     * Because each of these steps sets visibility and padding explicitly, a rebound holder does
     * not keep the state of an earlier binding.
     */
    public void bindMessage(final ChatViewHolder viewHolder, final int position) {
        final PrivateChatMessage message = messages.get(position);

        // A date of -1 marks an ordinary message; any other value is treated as a separator
        // timestamp, and the else branch shows it.
        if (message.getDate() == -1) {
            // Show message
            viewHolder.dateContainer.setVisibility(View.GONE);
            String uid = AppState.getInstance().appPreferences.getUserId();
            // The stored user id is parsed as an int and compared with the sender id, so a
            // non-numeric id string throws NumberFormatException here.
            boolean isMe = message.getFrom() == Integer.parseInt(uid);
            if (isMe) {
                viewHolder.messageLeft.setVisibility(View.GONE);
                viewHolder.messageRight.setVisibility(View.VISIBLE);
                GenericDraweeHierarchy hierarchy =
                        new GenericDraweeHierarchyBuilder(context.getResources())
                                .setPlaceholderImage(AppUtils.createAvatarDrawable(Color.GRAY), ScalingUtils.ScaleType.CENTER_CROP)
                                .setRoundingParams(new RoundingParams().setRoundAsCircle(true)).build();

                // The avatar ring and the bubble background both use the primary toolbar color
                // adjusted by 0.2, so own messages follow the theme color; the placeholder avatar
                // stays gray.
                viewHolder.userPicContainerRight.setBackground(AppUtils
                        .createCircleDrawable(AppUtils.adjustColorBrightness(
                                AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()), 0.2f, true)));
                viewHolder.userPicRight.setHierarchy(hierarchy);
                viewHolder.textContainerRight.setBackground(AppUtils.createRoundedBackground(
                        AppUtils.adjustColorBrightness(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()), 0.2f, true),
                        R.drawable.firebase_chat_rounded_rect_2,
                        (int) context.getResources().getDimension(R.dimen.dimension_3)));
            } else {
                viewHolder.messageLeft.setVisibility(View.VISIBLE);
                viewHolder.messageRight.setVisibility(View.GONE);
                // Other senders get a placeholder avatar tinted from the content toolbar color, on
                // a white circular ring, and keep the layout's default bubble background.
                GenericDraweeHierarchy hierarchy =
                        new GenericDraweeHierarchyBuilder(context.getResources())
                                .setPlaceholderImage(AppUtils.createAvatarDrawable(AppUtils.adjustColorBrightness(AppUtils
                                        .parseColorOrDefault(AppState.getInstance().appPreferences.getContentToolbarColor()), 0.2f, true)),
                                        ScalingUtils.ScaleType.CENTER_CROP)
                                .setRoundingParams(new RoundingParams().setRoundAsCircle(true)).build();

                viewHolder.userPicContainerLeft.setBackground(AppUtils
                        .createCircleDrawable(Color.WHITE));
                viewHolder.userPicLeft.setHierarchy(hierarchy);
            }

            // Photo source order: the local photo table entry if its file still exists, otherwise
            // a file in the Sent folder named by the node key, otherwise the remote photo URL.
            if (message.getMessagePhoto() != null) {
                String imageUrl = message.getLocalMessagePhoto(context);
                Log.e(TAG, imageUrl + " image local url !!!!");

                // The Sent folder is only searched when there is a node key, because the file name
                // is built from it; findSentPhotoUri returns null when no file is found.
                if (imageUrl == null || imageUrl.isEmpty()) {
                    if (message.getNodeKey() != null
                            && !message.getNodeKey().isEmpty()) {

                        //if photo is available in sent folder but not in photo url table mark it there
                        imageUrl = findSentPhotoUri(message.getNodeKey());
                        Log.e(TAG, "file is available in gallery update in photo table !!");
                    }
                } else {
                    // A stale local path is cleared here, and isPhotoAvailable also deletes its
                    // table row, so the next bind does not check it again.
                    if (!isPhotoAvailable(imageUrl, message.getNodeKey())) {
                        Log.e(TAG, "file is not available");
                        // if file is not available change the image url to null for further checks
                        imageUrl = null;
                    }
                }

                // Only a null value falls back to the remote photo; the other branches return null
                // when they find nothing.
                if (imageUrl == null) {
                    imageUrl = message.getMessagePhoto();
                    Log.e(TAG, "upload image from photo url " + imageUrl);
                }

                if (isMe) {
                    viewHolder.textContainerRight.setVisibility(View.GONE);
                    viewHolder.photoContainerRight.setVisibility(View.VISIBLE);
                    viewHolder.photoRight.setImage(imageUrl);
                    // The URL is kept in the container's tag, and the click handler reads the tag
                    // at click time, so it opens the URL from the latest binding of this holder.
                    viewHolder.photoContainerRight.setTag(imageUrl);
                    viewHolder.photoContainerRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showZoomedImage((String) viewHolder.photoContainerRight.getTag());
                        }
                     });
                    // Delivered photos show their formatted time in white; pending ones show a
                    // glyph from the theme's icon font in a fixed color. updateMessageStatus later
                    // switches a pending row to the delivered form.
                    if (message.isDelieveredStatus()) {
                        // Photo is delivered and sent to firebase
                        viewHolder.photoTimeRight.setTypeface(Typeface.DEFAULT);
                        viewHolder.photoTimeRight.setText(AppUtils.formatTime(message.getTimestamp()));
                        viewHolder.photoTimeRight.setTextColor(Color.WHITE);
                    } else {
                        viewHolder.photoTimeRight.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
                        viewHolder.photoTimeRight.setText("\uea6b");
                        viewHolder.photoTimeRight.setTextColor(AppUtils.parseColorOrDefault("#85ffffff"));
                    }
                } else {
                    viewHolder.textContainerLeft.setVisibility(View.GONE);
                    viewHolder.photoContainerLeft.setVisibility(View.VISIBLE);
                    viewHolder.photoLeft.setImage(imageUrl);
                    viewHolder.photoContainerLeft.setTag(imageUrl);
                    viewHolder.photoContainerLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showZoomedImage((String) viewHolder.photoContainerLeft.getTag());
                        }
                    });
                    // Photos from other senders always show their time, with no pending state.
                    viewHolder.photoTimeLeft.setText(AppUtils.formatTime(message.getTimestamp()));
                }
            } else {
                if (isMe) {
                    // Tags own text rows with their timestamp; updateMessageStatus finds the row
                    // to update by comparing this tag with the local timestamp of the message that
                    // arrives.
                    viewHolder.messageRight.setTag(message.getTimestamp());
                    viewHolder.photoContainerRight.setVisibility(View.GONE);
                    viewHolder.textContainerRight.setVisibility(View.VISIBLE);
                    viewHolder.textRight.setText(message.getMessageText());
                    // Same pending and delivered display as for own photos above, applied to the
                    // text time view instead.
                    if (message.isDelieveredStatus()) {
                        // Text is delivered and send to firebase
                        viewHolder.timeRight.setTypeface(Typeface.DEFAULT);
                        viewHolder.timeRight.setText(AppUtils.formatTime(message.getTimestamp()));
                        viewHolder.timeRight.setTextColor(Color.WHITE);
                    } else {
                        viewHolder.timeRight.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
                        viewHolder.timeRight.setText("\uea6b");
                        viewHolder.timeRight.setTextColor(AppUtils.parseColorOrDefault("#85ffffff"));
                    }
                } else {
                    viewHolder.photoContainerLeft.setVisibility(View.GONE);
                    viewHolder.textContainerLeft.setVisibility(View.VISIBLE);
                    viewHolder.textLeft.setText(message.getMessageText());
                    viewHolder.timeLeft.setText(AppUtils.formatTime(message.getTimestamp()));
                }
            }

            // Shape type 1 is set by the add methods when the following message on the same day
            // has the same sender. Such a message gets the smaller bottom gap and no avatar, so
            // only the last message of a run shows the sender's picture.
            if (message.getShapeType() == 1) {
                Log.e("POSITION", position + "");
                if (isMe) {
                    viewHolder.messageRight.setPadding(0, 0, 0,
                            (int) context.getResources().getDimension(R.dimen.dimension_3));
                } else {
                    viewHolder.messageLeft.setPadding(0, 0, 0,
                            (int) context.getResources().getDimension(R.dimen.dimension_3));
                }

                // Text padding is only set when the message has text, and it uses the smaller
                // dimension in the compact case and the theme dimensions in the normal case,
                // always on the side away from the avatar.
                if (message.getMessageText() != null) {
                    if (isMe) {
                        viewHolder.textRight.setPadding(0, 0,
                                (int) context.getResources().getDimension(R.dimen.dimension_10), 0);
                    } else {
                        viewHolder.textLeft.setPadding(
                                (int) context.getResources().getDimension(R.dimen.dimension_10),
                                0, 0, 0);
                    }
                }

                if (isMe) {
                    viewHolder.userPicContainerRight.setVisibility(View.GONE);
                } else {
                    viewHolder.userPicContainerLeft.setVisibility(View.GONE);
                }
            } else {
                if (isMe) {
                    viewHolder.messageRight.setPadding(0, 0, 0,
                            (int) context.getResources().getDimension(R.dimen.chat_themes_item_padding_bottom));
                } else {
                    viewHolder.messageLeft.setPadding(0, 0, 0,
                            (int) context.getResources().getDimension(R.dimen.chat_themes_item_padding_bottom));
                }

                if (message.getMessageText() != null) {
                    if (isMe) {
                        viewHolder.textRight.setPadding(0, 0,
                                (int) context.getResources().getDimension(R.dimen.chat_theme_2_right_message_text_padding_end), 0);
                    } else {
                        viewHolder.textLeft.setPadding(
                                (int) context.getResources().getDimension(R.dimen.chat_theme_2_left_message_text_margin_start),
                                0, 0, 0);
                    }
                }

                // Own avatars use the URI cached at construction; other senders' avatars need a
                // content resolver query on every bind through getProfilePicUri.
                if (isMe) {
                    viewHolder.userPicContainerRight.setVisibility(View.VISIBLE);
                    viewHolder.userPicRight.setImageURI(userProfilePicUri);
                } else {
                    viewHolder.userPicContainerLeft.setVisibility(View.VISIBLE);
                    viewHolder.userPicLeft.setImageURI(getProfilePicUri(message.getFrom()));
                }
            }
        } else {
            // Show date
            viewHolder.dateContainer.setVisibility(View.VISIBLE);
            viewHolder.messageLeft.setVisibility(View.GONE);
            viewHolder.messageRight.setVisibility(View.GONE);
            // A separator row hides both bubbles and shows the day formatted relative to the
            // present from its stored date timestamp.
            viewHolder.dateText.setBackground(new ColorDrawable(AppUtils.parseColorOrDefault("#ededed")));
            viewHolder.dateText.setText(AppUtils.formatRelativeDate(message.getDate()));
            viewHolder.dateContainer.setPadding(0, 0, 0,
                    (int) context.getResources().getDimension(R.dimen.chat_themes_item_padding_bottom));
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Appends a message and keeps separators and grouping consistent. Example with the list [A]:
     * adding B from another day gives [A, B], then a separator D is inserted at size minus one,
     * giving [A, D, B]. With the empty list, adding A gives [D, A]. The scroll targets the last
     * index before any separator is inserted.
     */
    public void addMessage(PrivateChatMessage message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
        layoutManager.scrollToPosition(messages.size() - 1);

        if (messages.size() > 1) {
            // The previous entry is the last one before this append; the add methods always put
            // separators before the message they head, so it is a message.
            PrivateChatMessage previousMessage = messages.get(messages.size() - 2);
            if (!AppUtils.isWithinSameDay(message.getTimestamp(), previousMessage.getTimestamp())) {
                PrivateChatMessage dateMessage = new PrivateChatMessage();
                dateMessage.setDate(message.getTimestamp());
                messages.add(messages.size() - 1, dateMessage);
                notifyItemInserted(messages.size() - 2);
            } else {
                // Same day and same sender: the previous message becomes compact and is rebound so
                // that it loses its avatar and bottom gap.
                if (message.getFrom() == previousMessage.getFrom()) {
                    previousMessage.setShapeType(1);
                    notifyItemChanged(messages.size() - 2);
                }
            }
        } else {
            // The first message in an empty list always gets a separator inserted ahead of it at
            // index 0.
            PrivateChatMessage dateMessage = new PrivateChatMessage();
            dateMessage.setDate(message.getTimestamp());
            messages.add(messages.size() - 1, dateMessage);
            notifyItemInserted(messages.size() - 2);
        }
    }

    /**
     * Removes every entry, including separators, from the shared list and redraws everything.
     */
    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Inserts an older, chronologically ordered batch above the current rows. It first builds the
     * batch with its own separators and grouping, then joins it to the current list. Both lists
     * must be non-empty and the current list needs at least two entries, otherwise the get calls
     * throw IndexOutOfBoundsException.
     */
    public void prependMessages(ArrayList<PrivateChatMessage> oldMessages) {
        olderMessages.clear();
        for (PrivateChatMessage message : oldMessages) {
            Log.e(TAG, "old messages " + message.getMessageText());
            addOlderMessage(message);
        }

        Log.e(TAG, "Previous List size" + olderMessages.size());

        PrivateChatMessage lastMessage = olderMessages.get(olderMessages.size() - 1);
        // Index 0 of the current list is taken to be its leading separator, so index 1 is its
        // first real message.
        PrivateChatMessage firstNewMessage = messages.get(1);
        if (AppUtils.isWithinSameDay(lastMessage.getTimestamp(), firstNewMessage.getTimestamp())) {

            // When the batch ends on the same day the current list starts, the current leading
            // separator is removed, because the batch already has a separator for that day.
            messages.remove(0);
            notifyItemRemoved(0);

            // Compact marking only happens across the join when the day matches; a day change
            // keeps the current separator between the two messages.
            if (lastMessage.getFrom() == firstNewMessage.getFrom()) {
                lastMessage.setShapeType(1);
            }
        }

        // The batch goes in as a whole at the top with one range insert, after the separator
        // removal has already been announced.
        messages.addAll(0, olderMessages);
        notifyItemRangeInserted(0, olderMessages.size());
    }

    /**
     * Same separator and grouping rules as addMessage, but applied to the olderMessages buffer
     * with no adapter notifications, because prependMessages announces the whole batch at once.
     */
    private void addOlderMessage(PrivateChatMessage message) {
        olderMessages.add(message);
        // This is always the message just added, so the sender check below compares the new
        // message with the one before it.
        PrivateChatMessage lastMessage = olderMessages.get(olderMessages.size() - 1);
        if (olderMessages.size() > 1) {
            PrivateChatMessage previousMessage = olderMessages.get(olderMessages.size() - 2);
            if (!AppUtils.isWithinSameDay(message.getTimestamp(), previousMessage.getTimestamp())) {
                PrivateChatMessage dateMessage = new PrivateChatMessage();
                dateMessage.setDate(message.getTimestamp());
                olderMessages.add(olderMessages.size() - 1, dateMessage);
            } else {
                if (lastMessage.getFrom() == previousMessage.getFrom()) {
                    previousMessage.setShapeType(1);
                }
            }
        } else {
            // The first message of each batch gets a leading separator, which prependMessages may
            // remove again if the batch ends on the current first day.
            PrivateChatMessage dateMessage = new PrivateChatMessage();
            dateMessage.setDate(message.getTimestamp());
            olderMessages.add(olderMessages.size() - 1, dateMessage);
        }
    }

    /**
     * Show the clicked chat photo in the zoomed image fragment
     */
    private void showZoomedImage(String avatarUrl) {
        // The context must be an Activity, or the cast throws ClassCastException. The fragment is
        // added over R.id.container with a back stack entry, so Back closes it;
        // commitAllowingStateLoss avoids the exception after the state is saved.
        ImageZoomFragment2 ldf = ImageZoomFragment2.newInstance(avatarUrl);
        ((Activity) context).getFragmentManager().beginTransaction().add(R.id.container, ldf)
                .addToBackStack("screenZoomedImage").commitAllowingStateLoss();
    }

    /**
     * Marks an own message as delivered in two steps: it updates the on-screen time label right
     * away, then updates the stored entry so that later binds also show it as delivered. Entries
     * are matched by local timestamp.
     */
    public void updateMessageStatus(PrivateChatMessage message) {

        if (layoutManager.findFirstVisibleItemPosition() > -1) {
            // The loop runs from the first visible position to the end of the list. Positions
            // without an attached holder give null, and the resulting exception is caught and
            // printed, so the loop goes on to the next position.
            for (int i = layoutManager.findFirstVisibleItemPosition(); i < layoutManager.getItemCount(); i++) {

                try {
                    ChatViewHolder holder = (ChatViewHolder)
                            recyclerView.findViewHolderForAdapterPosition(i);

                    // The tag holds the timestamp the row was bound with, and the match is made on
                    // string form. Only own text rows set this tag in bindMessage.
                    if (holder.messageRight.getTag() != null && holder.messageRight.getTag().
                            toString().equals(message.getLocalTimestamp() + "")) {

                        // Photo and text rows keep their time in different views, so the choice
                        // follows whether the incoming message carries a photo.
                        if (message.getMessagePhoto() != null) {
                            holder.photoTimeRight.setTypeface(Typeface.DEFAULT);
                            holder.photoTimeRight.setText(AppUtils.formatTime(message.getTimestamp()));
                            holder.photoTimeRight.setTextColor(Color.WHITE);
                        } else {
                            holder.timeRight.setTypeface(Typeface.DEFAULT);
                            holder.timeRight.setText(AppUtils.formatTime(message.getTimestamp()));
                            holder.timeRight.setTextColor(Color.WHITE);
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The search runs from the newest entry because the pending message is likely near the
        // end. It copies the server timestamp and node key and sets the delivered flag, and it
        // stops at the first match.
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
     * Each message goes through addMessage, so each append sends its own notifications and scroll,
     * and separators and grouping are applied in order.
     */
    public void addMessages(ArrayList<PrivateChatMessage> mMessages) {
        for (PrivateChatMessage message : mMessages) {
            addMessage(message);
        }
    }

    /**
     * Check if photo url in the photo table is still a valid file if so the url is proper
     */
    private boolean isPhotoAvailable(String imageUrl, String nodeKey) {
        // The stored value is treated as a URI, and only its path part is checked on disk.
        Uri fileUri = Uri.parse(imageUrl);
        File file = new File(fileUri.getPath());
        if (!file.exists()) {
            // The missing file's row is deleted from the local photo table by node key, and the
            // returned count is only logged.
            if (nodeKey != null && !nodeKey.isEmpty()) {
                // delete from photo url because its not present in sent folder now
                int i = context.getContentResolver().delete(LocalPhotoList.contentUri,
                        "node_key = ? ",
                        new String[]{nodeKey});
                Log.e(TAG, "node deleted for photo url table : " + i);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Get profile pic local uri from the database, falling back to the profile pic url
     */
    private String getProfilePicUri(int uid) {

        // Stays empty when the query fails or no user row matches; in this query the local URI is
        // column 0 and the remote picture column 1.
        String picUri = "";
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(UserList.contentUri,
                    new String[]{"user_profile_pic_local_uri", "user_profile_pic"},
                    "uid = ?",
                    new String[]{uid + ""}, null);

            if (cursor != null && cursor.moveToFirst()) {
                picUri = cursor.getString(0);

                if (picUri == null || picUri.isEmpty()) {
                    picUri = cursor.getString(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return picUri;
    }

    /**
     * return file uri if file is available in user photo folders
     */
    private String findSentPhotoUri(String nodeKey) {
        // Builds the expected Sent-folder path from external storage, the package name and the
        // node key with a .jpg suffix.
        File sentMediaDir = new File(Environment.getExternalStorageDirectory() + "/" + AppState.getInstance().mainActivity.getPackageName() + "/chat/media/PrivateChatMedia/Sent/" + nodeKey + ".jpg");
        Uri fileSentUri = null;
        // When the file is found, its file URI is stored in the local photo table under the node
        // key, so later binds find it through getLocalMessagePhoto.
        if (sentMediaDir.exists()) {
            fileSentUri = Uri.fromFile(sentMediaDir);

            //update local url in photo table
            ContentValues contentValues = new ContentValues();
            contentValues.put("node_key", nodeKey);
            contentValues.put("local_url", fileSentUri.toString());
            context.getContentResolver().insert(Contract.LocalPhotoList.contentUri, contentValues);
        }

        if (fileSentUri != null) {
            return fileSentUri.toString();
        }

        return null;
    }

    /**
     * Holds all the views of the shared row layout, for both sides and the date section;
     * bindMessage toggles between them rather than inflating different layouts.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        View messageLeft;
        View messageRight;
        View dateContainer;

        FrameLayout textContainerLeft;
        FrameLayout textContainerRight;
        FrameLayout photoContainerLeft;
        FrameLayout photoContainerRight;
        FrameLayout userPicContainerLeft;
        FrameLayout userPicContainerRight;

        SimpleDraweeView userPicLeft;
        SimpleDraweeView userPicRight;
        PhotoMessageImageView photoLeft;
        PhotoMessageImageView photoRight;
        TextView textLeft;
        TextView textRight;
        TextView timeLeft;
        TextView timeRight;
        TextView photoTimeLeft;
        TextView photoTimeRight;
        TextView dateText;

        /**
         * Looks up every child view once, when the holder is created, so binding does no further
         * view lookups.
         */
        public ChatViewHolder(View view) {
            super(view);

            rootView = view;

            messageLeft = view.findViewById(R.id.message_left);
            messageRight = view.findViewById(R.id.message_right);
            dateContainer = view.findViewById(R.id.date);

            textContainerLeft = (FrameLayout) view.findViewById(R.id.chat_message_container_left);
            textContainerRight = (FrameLayout) view.findViewById(R.id.chat_message_container_right);
            photoContainerLeft = (FrameLayout) view.findViewById(R.id.chat_photo_container_left);
            photoContainerRight = (FrameLayout) view.findViewById(R.id.chat_photo_container_right);
            userPicContainerLeft = (FrameLayout) view.findViewById(R.id.user_pic_container_left);
            userPicContainerRight = (FrameLayout) view.findViewById(R.id.user_pic_container_right);

            userPicLeft = (SimpleDraweeView) view.findViewById(R.id.chat_user_pic_image_view_left);
            userPicRight = (SimpleDraweeView) view.findViewById(R.id.chat_user_pic_image_view_right);
            photoLeft = (PhotoMessageImageView) view.findViewById(R.id.chat_photo_image_view_left);
            photoRight = (PhotoMessageImageView) view.findViewById(R.id.chat_photo_image_view_right);
            textLeft = (TextView) view.findViewById(R.id.chat_message_text_view_left);
            textRight = (TextView) view.findViewById(R.id.chat_message_text_view_right);
            timeLeft = (TextView) view.findViewById(R.id.chat_message_time_view_left);
            timeRight = (TextView) view.findViewById(R.id.chat_message_time_view_right);
            photoTimeLeft = (TextView) view.findViewById(R.id.chat_photo_time_view_left);
            photoTimeRight = (TextView) view.findViewById(R.id.chat_photo_time_view_right);
            dateText = (TextView) view.findViewById(R.id.dateText);
        }


    }
}
