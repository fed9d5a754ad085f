/*
 * Adapter listing blocked users by name, with a confirmation dialog for unblocking each one.
 * Confirming calls unblockUser, which sets the isBlocked flag to "0" in Firebase under the current
 * user's blocked list, sets is_block to "0" on the matching local user row, and then refreshes the
 * on-screen BlockedUsersFragment. Cancelling only closes the dialog.
 */
package com.dortevel.master.firebasechat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.bean.User;
import com.dortevel.master.firebasechat.ui.BlockedUsersFragment;
import com.dortevel.master.firebasechat.widget.ProfilePicImageView;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class BlockedUsersAdapter extends RecyclerView.Adapter {

    public Activity activity;
    public ArrayList<User> users;

    public BlockedUsersAdapter(Activity activity,
                               ArrayList<User> users) {

        this.users = users;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so holders are not reused
        // across positions.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder always returns a BlockedUserViewHolder.
        bindUser((BlockedUserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BlockedUserViewHolder createItemViewHolder(ViewGroup parent,
                                                      int viewType) {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.firebase_user_list_item, parent, false);

        BlockedUserViewHolder vh = new BlockedUserViewHolder(view);

        return vh;
    }

    class BlockedUserViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ProfilePicImageView profilePic;
        public TextView userName;

        public BlockedUserViewHolder(View view) {
            super(view);
            rootView = view;
            profilePic = (ProfilePicImageView) view.findViewById(R.id.user_image);
            userName = (TextView) view.findViewById(R.id.username);
        }
    }

    public void bindUser(BlockedUserViewHolder holder, final int position) {

        // The same fixed arguments are passed for every row, whichever user it shows.
        holder.profilePic.setProfilePic(1,"", 1);

        holder.userName.setText(users.get(position).getName());

        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setMessage("Do You Want to Unblock the User")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The id is turned into a string because it serves both as the
                                // Firebase child key and as the uid selection argument.
                                unblockUser(String.valueOf(users.get(position).getId()));
                                // The Firebase write is asynchronous, so this toast appears before
                                // the server has confirmed the change.
                                Toast.makeText(activity, "User Unblocked", Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                builder.show();
            }
        });
    }

    private void unblockUser(String friendId) {

        // With app id "A", current user "U" and friend "7", the write goes to
        // A/users/U/blockedList/7/isBlocked with the value "0". The final refresh casts AppState's
        // visible fragment to BlockedUsersFragment, so that fragment is expected to be on screen.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

        databaseReference
                .child(AppState.getInstance().appPreferences.getPrimaryAppId())
                .getRef().child("users").getRef()
                .child(AppState.getInstance().appPreferences.getUserId())
                .getRef().child("blockedList").getRef()
                .child(friendId)
                .child("isBlocked")
                .setValue("0");

        ContentValues values = new ContentValues();

        values.put("is_block", "0");

        // The local user row is updated by uid so lists read from the content provider stop
        // treating the friend as blocked.
        activity.getContentResolver().update(
                Contract.UserList.contentUri,
                values,
                "uid = ? ",
                new String[]{friendId}
        );

        ((BlockedUsersFragment) AppState.getInstance().visibleFragment).refresh();
    }

    @Override
    public int getItemCount() {
        // The row count follows the caller's list, kept by reference.
        return users.size();
    }
}
