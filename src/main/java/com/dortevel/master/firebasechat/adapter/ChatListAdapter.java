/*
 * Shows one row per recent conversation from a shared list of User entries, where a non-empty
 * group id marks a group chat and an empty one a private chat. onCreateViewHolder inflates the row
 * layout, and onBindViewHolder fills the avatar, name, last message and relative time, then wires
 * the tap and long-press handlers. Taps open a GroupChatFragment or a PrivateChatFragment through
 * openGroupChat or openChat; both add the fragment to R.id.container with a back stack entry. A
 * long press on a private row can delete that conversation from the recent-list provider and from
 * the in-memory list, showing emptyView once nothing remains.
 */
package com.dortevel.master.firebasechat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.bean.User;
import com.dortevel.master.firebasechat.ui.GroupChatFragment;
import com.dortevel.master.firebasechat.ui.PrivateChatFragment;
import com.dortevel.master.firebasechat.widget.ProfilePicImageView;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

/**
 * Adapter to display the recent conversations between users of this app
 */

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {
    /**
     * Theme value passed to both chat screens under the key "chat_screen_theme".
     */
    int chatTheme;
    /**
     * Theme value handed to ProfilePicImageView.setProfilePic for every avatar.
     */
    int imageTheme;
    /**
     * Backing list shared with the caller; setUsers swaps the reference and the delete dialog
     * removes from it in place.
     */
    ArrayList<User> users;
    /**
     * Made visible when the last conversation is deleted; this adapter never hides it again.
     */
    RelativeLayout emptyView;
    Activity activity;

    public ChatListAdapter(Activity activity, int imageTheme, int chatTheme, ArrayList<User> users, RelativeLayout emptyView) {
        this.imageTheme=imageTheme;
        this.chatTheme = chatTheme;
        this.users = users;
        this.activity = activity;
        this.emptyView=emptyView;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View userView = inflater.inflate(R.layout.firebase_user_list_item, parent, false);
        return new ChatViewHolder(userView);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, final int position) {
        holder.lastMessageText.setVisibility(View.VISIBLE);

        // Group rows pass style 2 and private rows pass style 1 to setProfilePic.
        int style;
        if (!users.get(position).getGroupId().isEmpty()) {
            style = 2;
        } else {
            style = 1;
        }
        holder.avatar.setProfilePic(imageTheme,users.get(position).getUserImage(), style);

        holder.nameText.setText(users.get(position).getName());

        Cursor c=null;
        if (!users.get(position).getGroupId().isEmpty()) {
            try {
                // For a group, the text is shown without a sender prefix when the message type is
                // 2 or the entry's id equals the signed-in user id from AppState preferences. If
                // the stored id is not numeric, parseInt throws, the catch below handles it, and
                // no message text is set in this bind.
                if (users.get(position).getMessageType() == 2 ||
                        users.get(position).getId() == Integer.parseInt(AppState.getInstance().appPreferences.getUserId())) {
                    holder.lastMessageText.setText(users.get(position).getLastMessage());
                } else {
                    // Prefix the last group message with the sender's name
                    c = activity.getContentResolver().query(Contract.UserList.contentUri,
                            new String[]{"user_name"},
                            "uid = ?",
                            new String[]{"" + users.get(position).getId()}, null);

                    // Looks up the sender's user_name by uid; when no row matches, the plain
                    // message is shown. Example: name "Ana" and message "hi" give "Ana: hi".
                    if (c != null && c.moveToFirst()){
                        holder.lastMessageText.setText(c.getString(0) + ": " + users.get(position).getLastMessage());
                    }else{
                        holder.lastMessageText.setText(users.get(position).getLastMessage());
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // The cursor is closed in finally, so it is released even when the query or the
                // formatting throws.
                if (c != null)
                    c.close();
            }
        } else {
            holder.lastMessageText.setText(users.get(position).getLastMessage());
        }

        holder.timeText.setText(AppUtils.formatRelativeTime(users.get(position).getLastMessageTimestamp()));

        // The position is captured as final at bind time; both handlers read users at that index
        // when they fire.
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Groups open their chat, private chats offer to delete the conversation
                if (!users.get(position).getGroupId().isEmpty())
                    openGroupChat(position);
                else {
                     AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                     builder.setMessage(R.string.deletChat)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Deletes every RecentList row whose userid equals this
                                    // entry's id, then mirrors the removal in the in-memory list.
                                    AppState.getInstance().context.getContentResolver()
                                            .delete(Contract.RecentList.contentUri,"userid = ? ",
                                                    new String[]{String.valueOf(users.get(position).getId())});
                                    users.remove(position);
                                    if (users.size() == 0)
                                        emptyView.setVisibility(View.VISIBLE);
                                    // A full refresh rebinds every row, so the listeners of later
                                    // rows pick up their shifted positions.
                                    notifyDataSetChanged();
                                }
                                });

                    // Add the buttons
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    builder.show();
                }
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                return true;
            }
        });


        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open the group or private chat for this entry
                if (!users.get(position).getGroupId().isEmpty())
                    openGroupChat(position);
                else
                    openChat(position);
            }
        });
        // Only the last row gets bottom padding of dimension_90; every other row is reset to zero
        // so that earlier padding is cleared.
        if (position == users.size() -1)
            holder.root.setPadding(0, 0, 0,(int) activity.getResources().getDimension(R.dimen.dimension_90));
        else
            holder.root.setPadding(0, 0, 0,0);

    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Replaces the backing list reference and redraws every row; the previous list is left
     * untouched.
     */
    public void setUsers(ArrayList<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views, which are looked up once when the row is inflated.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ProfilePicImageView avatar;
        public TextView nameText, lastMessageText, timeText;

        public ChatViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            avatar = (ProfilePicImageView )itemView.findViewById(R.id.user_image);
            nameText = (TextView) itemView.findViewById(R.id.username);
            lastMessageText = (TextView) itemView.findViewById(R.id.last_message);
            timeText = (TextView) itemView.findViewById(R.id.last_message_time);
        }
    }

    /**
     * Opens the private chat screen with the user at the given position
     */
    public void openChat(int position) {
        PrivateChatFragment chatScreenFragment = new PrivateChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("chat_screen_theme", chatTheme);
        // Uses the same bundle keys as the private chat opened from UserSelectAdapter, so both
        // entry points pass the same data.
        bundle.putInt("user_id", users.get(position).getId());
        bundle.putString("user_email_id", users.get(position).getEmailId());
        bundle.putString("user_name", users.get(position).getName());
        bundle.putString("user_profile_image", users.get(position).getUserImage());
        chatScreenFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state; in that case the change can be lost if that state is restored.
        activity.getFragmentManager().beginTransaction().add
                (R.id.container,chatScreenFragment).addToBackStack
                ("screenchatfragment").commitAllowingStateLoss();
    }

    /**
     * Opens the group chat for the row and passes only the theme and the group id.
     */
    private void openGroupChat(int position) {
        GroupChatFragment chatScreenFragment = new GroupChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("chat_screen_theme", chatTheme);
        bundle.putString("group_id", users.get(position).getGroupId());
        chatScreenFragment.setArguments(bundle);

        activity.getFragmentManager().beginTransaction().add
                (R.id.container,chatScreenFragment).addToBackStack
                ("screengroupchatfragment").commitAllowingStateLoss();
    }


    /**
     * Returning the position makes every row its own view type, so a recycled holder is only
     * rebound at the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
