/*
 * Adapter for a grid of users taking part in a new group, showing each user's avatar and name.
 * Every avatar uses the circular theme 1 style, whatever theme other screens use. Rows have no
 * click handling, so the grid only displays the users.
 */
package com.dortevel.master.firebasechat.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortevel.master.firebasechat.bean.User;

import java.util.ArrayList;

public class CreateGroupUserAdapter extends RecyclerView.Adapter {

    private ArrayList<User> users;
    private Activity activity;

    /**
     * The raw list is stored as a typed list, so each element must be a User or bindUser fails
     * when it reads it.
     */
    public CreateGroupUserAdapter(Activity activity, ArrayList users) {
        this.activity = activity;
        this.users = users;
    }

    public class GroupUserViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public SimpleDraweeView userImage;
        public TextView userName;

        public GroupUserViewHolder(View view) {
            super(view);
            rootView = view;
            userImage = (SimpleDraweeView) view.findViewById(R.id.user_pic);
            userName = (TextView) view.findViewById(R.id.user_name);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a GroupUserViewHolder.
        bindUser((GroupUserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public GroupUserViewHolder createItemViewHolder(ViewGroup parent,
                                                    int viewType) {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.firebase_create_group_user_grid_item, parent, false);

        GroupUserViewHolder vh = new GroupUserViewHolder(view);

        return vh;
    }

    public void bindUser(GroupUserViewHolder holder, int position) {

        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(activity.getResources());

        GenericDraweeHierarchy hierarchy = null;

        // Always a circle, with the theme 1 placeholder and background.
        RoundingParams roundingParams = new RoundingParams().setRoundAsCircle(true);

        hierarchy = builder.setPlaceholderImage(ContextCompat.getDrawable(activity, R.drawable.firebase_user_list_item_theme_1), ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(roundingParams).setFadeDuration(200).build();

        holder.userImage.setBackground(ContextCompat.getDrawable(activity, R.drawable.firebase_user_list_item_theme_1));

        holder.userImage.setHierarchy(hierarchy);

        // Fresco loads the user's image over the placeholder with a 200 ms fade.
        holder.userImage.setImageURI(users.get(position).getUserImage());

        holder.userName.setText(users.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor.
        return users.size();
    }
}
