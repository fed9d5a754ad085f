/*
 * Lists group members in a RecyclerView, one row per User showing picture, name and email, and
 * gives the member whose id equals adminId an Admin badge. All rows come from one layout, each
 * position has its own view type, and setUsers swaps the whole list and redraws.
 */
package com.dortevel.master.firebasechat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.firebasechat.bean.User;
import com.dortevel.master.firebasechat.widget.ProfilePicImageView;

import java.util.ArrayList;

/**
 * Adapter class to manage the users list
 */

public class GroupUsersAdapter extends RecyclerView.Adapter {
    public ArrayList<User> users;

    private int theme;
    private int columns;
    public Activity activity;

    /**
     * The user id that receives the Admin badge; bindUser compares it with each User's getId.
     */
    private int adminId;


    public GroupUsersAdapter(Activity context, int theme, int columnCount, ArrayList<User> usersData, int adminId) {
        super();

        this.theme = theme;
        this.columns = columnCount;
        this.users = usersData;
        this.activity = context;
        this.adminId = adminId;
    }


    @Override
    public int getItemCount() {
        return this.users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Per-position view types mean a holder is only ever rebound to the same index, though the
        // user at that index can change after setUsers.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rViewHolder, int i) {
        UserViewHolder viewHolder = (UserViewHolder) rViewHolder;
        bindUser(viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newUserViewHolder(parent, viewType);
    }

    public UserViewHolder newUserViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        GroupUsersAdapter.UserViewHolder vh;
        LayoutInflater inflater;

        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.firebase_user_list_item,
                parent, false);

        vh = new GroupUsersAdapter.UserViewHolder(itemView);

        return vh;
    }

    public void bindUser(UserViewHolder holder, int position) {
        // Every view is rewritten on each bind, so a holder rebound after setUsers shows only the
        // new user's data.
        holder.profilePic.setProfilePic(1, users.get(position).getUserImage(), 1);
        holder.nameView.setText(users.get(position).getName());
        holder.emailView.setText(users.get(position).getEmailId());
        holder.emailView.setVisibility(View.VISIBLE);

        // Non-admin rows restore the badge text, colors and background the layout started with.
        // Without this, a holder that once showed the admin would keep the badge after the list
        // changes.
        if (users.get(position).getId() == adminId) {
            holder.adminBadge.setText("Admin");
            holder.adminBadge.setTextColor(AppUtils.parseColorOrDefault("#cca30000"));

            holder.adminBadge.setBackground(ContextCompat.getDrawable(activity, R.drawable.firebase_admin_background));
        } else {
            holder.adminBadge.setText(holder.defaultBadgeText);
            holder.adminBadge.setTextColor(holder.defaultBadgeColors);
            holder.adminBadge.setBackground(holder.defaultBadgeBackground);
        }
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ProfilePicImageView profilePic;
        public TextView nameView;
        public TextView emailView;

        public TextView adminBadge;
        CharSequence defaultBadgeText;
        ColorStateList defaultBadgeColors;
        Drawable defaultBadgeBackground;

        public UserViewHolder(View view) {
            super(view);
            rootView = view;

            profilePic = (ProfilePicImageView) view.findViewById(R.id.user_image);
            nameView = (TextView) view.findViewById(R.id.username);
            emailView = (TextView) view.findViewById(R.id.last_message);
            adminBadge = (TextView) view.findViewById(R.id.last_message_time);
            // The badge's layout defaults are saved here, before any bind changes them.
            defaultBadgeText = adminBadge.getText();
            defaultBadgeColors = adminBadge.getTextColors();
            defaultBadgeBackground = adminBadge.getBackground();
        }
    }


    /**
     * Takes the caller's list by reference instead of copying it, then redraws every row.
     */
    public void setUsers(ArrayList<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }
}
