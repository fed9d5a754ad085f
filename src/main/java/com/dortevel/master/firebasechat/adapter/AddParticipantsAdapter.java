/*
 * Adapter for a list of users to pick as group participants, each row showing an avatar and a
 * name. Rows are built by createItemViewHolder and filled by bindUser, which styles the avatar by
 * theme: theme 1 is circular, any other theme has rounded corners. Tapping a row passes its
 * position to the supplied listener, unless that user is blocked, in which case a toast is shown
 * and the listener is not called. Blocked users also have their names drawn in gray.
 */
package com.dortevel.master.firebasechat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortevel.master.firebasechat.bean.User;

import java.util.ArrayList;

public class AddParticipantsAdapter extends RecyclerView.Adapter {

    public Activity activity;
    public ArrayList<User> users;
    /**
     * Created empty in the constructor and never changed by this adapter.
     */
    public ArrayList<User> selectedUsers;

    /////////////////Recycler view parameters//////////////////////

    private int theme;
    private int columns;

    public AddParticipantsAdapter(Activity activity,
                                  int theme,
                                  int columns,
                                  ArrayList<User> users,
                                  ParticipantClickListener listener) {
        this.theme = theme;
        this.columns = columns;
        // The caller's list is kept by reference, so later changes to it show up in getItemCount
        // and bindUser.
        this.users = users;
        this.activity = activity;
        this.selectedUsers = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is never reused
        // for another position; onCreateViewHolder ignores the value and inflates the same layout.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder always returns a ParticipantViewHolder.
        bindUser((ParticipantViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ParticipantViewHolder createItemViewHolder(
            ViewGroup parent,
            int viewType) {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = null;

        view = inflater.inflate(R.layout.firebase_add_participants_to_group_list_item, parent, false);

        ParticipantViewHolder vh = new ParticipantViewHolder(view);

        return vh;
    }

    class ParticipantViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public SimpleDraweeView userImage;
        public TextView userName;

        public ParticipantViewHolder(View view) {
            super(view);
            rootView = view;
            userImage = (SimpleDraweeView) view.findViewById(R.id.user_image);
            userName = (TextView) view.findViewById(R.id.username);
        }
    }

    public void bindUser(ParticipantViewHolder holder, final int position) {

        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(activity.getResources());

        GenericDraweeHierarchy hierarchy = null;

        // Theme 1 uses a circle crop; any other theme uses a corner radius from dimension_3, with
        // a matching placeholder and background.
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

        // Fresco loads this URI over the placeholder with a 200 ms fade.
        holder.userImage.setImageURI(users.get(position).getUserImage());

        holder.userName.setText(users.get(position).getName());

        if (users.get(position).getIsBlocked())
            holder.userName.setTextColor(Color.GRAY);
        else
            holder.userName.setTextColor(Color.BLACK);

        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The blocked flag is read again at click time from the user at the captured
                // position.
                if (users.get(position).getIsBlocked()) {
                    Utility.displayToastMessage("Unblock The User To Add To Group");
                } else
                    listener.onParticipantClick(position);
            }
        });
    }

    /**
     * Set in the constructor; it is called for every click on a user that is not blocked.
     */
    public ParticipantClickListener listener;

    public interface ParticipantClickListener {
        void onParticipantClick(int position);
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared users list.
        return users.size();
    }
}
