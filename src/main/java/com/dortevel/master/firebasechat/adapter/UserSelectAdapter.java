/*
 * Lists contacts for starting a conversation, with a fixed "New Group" row placed before the
 * users. Row 0 leads to AddUsersToGroupFragment. Every later row p maps to users.get(p - 1) and
 * opens a PrivateChatFragment, unless that user is blocked, in which case a toast is shown
 * instead. Both paths pop the current back stack entry before adding the next screen to
 * R.id.container.
 */
package com.dortevel.master.firebasechat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.dortevel.master.firebasechat.bean.User;
import com.dortevel.master.firebasechat.ui.AddUsersToGroupFragment;
import com.dortevel.master.firebasechat.ui.PrivateChatFragment;
import com.dortevel.master.firebasechat.widget.ProfilePicImageView;

import java.util.ArrayList;

/**
 * Adapter to display a list of people that you can start a conversation with
 */
public class UserSelectAdapter extends RecyclerView.Adapter<UserSelectAdapter.UserViewHolder> {
    /**
     * Public and shared with the caller; the row count and the index mapping are both derived from
     * its size.
     */
    public ArrayList<User> users;
    public Activity activity;
    /**
     * Used for every avatar and forwarded to the new-group screen as "user_list_chat_theme".
     */
    private int userListTheme;
    private int chatTheme;

    public UserSelectAdapter(Activity mactivity, int userListTheme, int chatTheme, ArrayList<User> users) {
        this.userListTheme = userListTheme;
        this.chatTheme = chatTheme;
        this.users = users;
        activity = mactivity;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View userView = inflater.inflate(R.layout.firebase_user_list_item, parent, false);
        return new UserViewHolder(userView);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, final int p) {
        // Row 0 reads nothing from users. Because each position is its own view type, a holder
        // bound here is only rebound as row 0, so the bold typeface never reaches user rows.
        if (p == 0) {
            // Avatar style 3 with an empty image marks this row; user rows use style 1.
            holder.avatar.setProfilePic(userListTheme, "", 3);
            holder.nameText.setText("New Group");
            holder.nameText.setTypeface(Typeface.DEFAULT_BOLD);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open the screen to pick users for a new group
                    activity.getFragmentManager().popBackStack();
                    // The current screen is popped first, so the group picker takes its place on
                    // the back stack instead of stacking on top of it.
                    AddUsersToGroupFragment addUsersToGroupFragment = new AddUsersToGroupFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_list_chat_theme", userListTheme);
                    bundle.putInt("chat_screen_theme", chatTheme);
                    addUsersToGroupFragment.setArguments(bundle);
                    activity.getFragmentManager().beginTransaction().add
                            (R.id.container, addUsersToGroupFragment).addToBackStack
                            ("newgroupscreen").commitAllowingStateLoss();
                }
            });
        } else {
            // The first row is the "New Group" entry
            final int userIndex = p - 1;
            // Example: with three users, p = 3 maps to users.get(2), the last user.
            holder.nameText.setText(users.get(userIndex).getName());

            // Blocked users get gray text and all others black; both branches set a color
            // explicitly, so a rebind always overwrites the previous one.
            if (users.get(userIndex).getIsBlocked()) {
                holder.nameText.setTextColor(Color.GRAY);
                holder.avatar.setProfilePic(userListTheme, users.get(userIndex).getUserImage(), 1);
            } else {
                holder.nameText.setTextColor(Color.BLACK);
                holder.avatar.setProfilePic(userListTheme, users.get(userIndex).getUserImage(), 1);
            }

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The blocked flag is read again at tap time, so a change to the User object
                    // after binding decides what the tap does.
                    if (users.get(userIndex).getIsBlocked()) {
                        Utility.displayToastMessage(R.string.user_is_blocked);
                    } else {
                        // Open the private chat with this user
                        activity.getFragmentManager().popBackStack();
                        PrivateChatFragment chatScreenFragment = new PrivateChatFragment();
                        Bundle bundle = new Bundle();
                        // Same bundle keys as ChatListAdapter.openChat, so the private chat
                        // receives identical arguments from either list.
                        bundle.putInt("chat_screen_theme", chatTheme);
                        bundle.putInt("user_id", users.get(userIndex).getId());
                        bundle.putString("user_email_id", users.get(userIndex).getEmailId());
                        bundle.putString("user_name", users.get(userIndex).getName());
                        bundle.putString("user_profile_image", users.get(userIndex).getUserImage());
                        chatScreenFragment.setArguments(bundle);

                        activity.getFragmentManager().beginTransaction().add
                                (R.id.container, chatScreenFragment).addToBackStack
                                ("screenchatfragment").commitAllowingStateLoss();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is counted only when users exist: 0 users give 0 rows, which hides the New
        // Group entry, and 3 users give 4 rows.
        return ((users.size() == 0) ? 0 : users.size() + 1);
    }

    /**
     * Holds only the views this adapter fills; the row layout's message and time views are not
     * looked up here.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ProfilePicImageView avatar;
        public TextView nameText;

        public UserViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            avatar = (ProfilePicImageView) itemView.findViewById(R.id.user_image);
            nameText = (TextView) itemView.findViewById(R.id.username);
        }
    }

    /**
     * Each position is its own view type, so holders are never shared between row 0 and the user
     * rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
