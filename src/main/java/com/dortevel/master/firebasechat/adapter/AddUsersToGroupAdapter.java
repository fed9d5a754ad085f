/*
 * Adapter for a checkbox list of users to add to a group, capped at ten selections. A tap on the
 * checkbox and a tap on the row both end in toggleSelection, which adds or removes the user from
 * selectedUsers and then writes the count into the toolbar subtitle. Because updateTitle casts the
 * activity, the adapter expects to be hosted by a ChatRoomActivity. Blocked users show gray names
 * and cannot be selected; trying shows a toast.
 */
package com.dortevel.master.firebasechat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortevel.master.firebasechat.bean.User;
import com.dortevel.master.firebasechat.ui.ChatRoomActivity;

import java.util.ArrayList;

public class AddUsersToGroupAdapter extends RecyclerView.Adapter {

    public Activity activity;
    public ArrayList<User> users;
    /**
     * Chosen users in the order they were picked, never more than ten; the hosting screen reads it
     * to build the group.
     */
    public ArrayList<User> selectedUsers;

    /////////////////Recycler view parameters//////////////////////

    private int theme;
    private int columns;

    public AddUsersToGroupAdapter(Activity activity,
                                  int theme,
                                  int columns,
                                  ArrayList<User> users) {
        this.theme = theme;
        this.columns = columns;
        this.users = users;
        this.activity = activity;
        this.selectedUsers = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so holders are not shared
        // across positions.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder always returns a UserCheckViewHolder.
        bindUser((UserCheckViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public UserCheckViewHolder createItemViewHolder(ViewGroup parent,
                                                    int viewType) {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = null;

        view = inflater.inflate(R.layout.firebase_add_users_to_group_list_item, parent, false);

        UserCheckViewHolder vh = new UserCheckViewHolder(view);

        return vh;
    }

    class UserCheckViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public SimpleDraweeView userImage;
        public TextView userName;
        public CheckBox selectionBox;

        public UserCheckViewHolder(View view) {
            super(view);
            rootView = view;
            userImage = (SimpleDraweeView) view.findViewById(R.id.user_image);
            userName = (TextView) view.findViewById(R.id.username);
            selectionBox = (CheckBox) view.findViewById(R.id.user_selection);
        }
    }

    public void bindUser(final UserCheckViewHolder holder, final int position) {

        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(activity.getResources());

        GenericDraweeHierarchy hierarchy = null;

        // Theme 1 gives a circular avatar; any other theme gives rounded corners from dimension_3.
        if (theme == 1) {

            RoundingParams roundingParams = new RoundingParams().setRoundAsCircle(true);

            hierarchy = builder.setPlaceholderImage(ContextCompat.getDrawable(activity, R.drawable.firebase_user_list_item_theme_1), ScalingUtils.ScaleType.CENTER_CROP)
                    .setRoundingParams(roundingParams).setFadeDuration(200).build();

            holder.userImage.setBackground(ContextCompat.getDrawable(activity, R.drawable.firebase_user_list_item_theme_1));

        } else {

            RoundingParams roundingParams = new RoundingParams().setCornersRadius(activity.getResources().getDimension(R.dimen.dimension_3));

            hierarchy = builder.setPlaceholderImage(ContextCompat.getDrawable(activity, R.drawable.firebase_user_list_item_theme_2), ScalingUtils.ScaleType.CENTER_CROP)
                    .setRoundingParams(roundingParams).setFadeDuration(200).build();

            holder.userImage.setBackground(ContextCompat.getDrawable(activity, R.drawable.firebase_user_list_item_theme_2));
        }

        holder.userImage.setHierarchy(hierarchy);

        holder.userImage.setImageURI(users.get(position).getUserImage());

        holder.userName.setText(users.get(position).getName());

        if (users.get(position).getIsBlocked())
            holder.userName.setTextColor(Color.GRAY);
        else
            holder.userName.setTextColor(Color.BLACK);

        // The checkbox has already flipped itself when this runs, so isChecked is the new state;
        // for a blocked user it is forced back to unchecked.
        holder.selectionBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (users.get(position).getIsBlocked()) {
                    Utility.displayToastMessage("Unblock The User To Add To Group");
                    holder.selectionBox.setChecked(false);
                } else {
                    toggleSelection(position, holder.selectionBox.isChecked(), holder.selectionBox);
                    Log.e("checked", "" + holder.selectionBox.isChecked());
                }
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (users.get(position).getIsBlocked()) {
                    Utility.displayToastMessage("Unblock The User To Add To Group");
                } else {

                    // A row tap does not flip the checkbox, so it is flipped here first and then
                    // takes the same path as a checkbox tap.
                    if (holder.selectionBox.isChecked()) {
                        holder.selectionBox.setChecked(false);
                    } else {
                        holder.selectionBox.setChecked(true);
                    }

                    toggleSelection(position, holder.selectionBox.isChecked(), holder.selectionBox);
                    Log.e("checked", "" + holder.selectionBox.isChecked());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * isSelected is the checkbox state after the tap: false removes the user, true adds it if
     * there is room.
     */
    private void toggleSelection(int position, boolean isSelected, CheckBox currentCheckBox) {

        if (isSelected == false) {

            // Only the first entry with a matching id is removed, and the break stops iterating
            // right after the list is modified.
            for (User temp : selectedUsers) {

                if (users.get(position).getId() == temp.getId()) {
                    selectedUsers.remove(temp);
                    break;
                }
            }

        } else {

            // With ten already chosen, an eleventh check shows a toast and unchecks the box,
            // leaving the list unchanged.
            if (selectedUsers.size() < 10)
                selectedUsers.add(users.get(position));
            else {
                Toast.makeText(activity, "Maximum Limit of 10 Reached", Toast.LENGTH_SHORT)
                        .show();
                currentCheckBox.setChecked(false);
            }

        }

        // The subtitle always shows the size after this change.
        updateTitle(selectedUsers.size());
    }

    /**
     * For example, 3 gives "3 Participants" and 0 gives "Add Participants".
     */
    private void updateTitle(int size) {

        if (size > 0)
            ((ChatRoomActivity) activity).getToolbar().setSubtitle(size + " Participants");
        else
            ((ChatRoomActivity) activity).getToolbar().setSubtitle("Add Participants");
    }
}
