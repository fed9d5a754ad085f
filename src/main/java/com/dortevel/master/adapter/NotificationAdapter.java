/*
 * Shows a list of notifications in a RecyclerView, one row per entry, with a heading, a subheading
 * and a formatted timestamp. The RecyclerView callbacks pass straight to
 * createNotificationViewHolder and bindNotificationViewHolder. setNotifications swaps in a new
 * list and redraws every row. Inflation and row clicks both go through the main activity held in
 * AppState, so that activity must be set before the list is laid out.
 */
package com.dortevel.master.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.dortevel.master.bean.NotificationBean;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference, not copied. getItemCount reads its size, so the list must be non-null
     * before the RecyclerView asks for a count.
     */
    private ArrayList<NotificationBean> notifications;

    public NotificationAdapter(ArrayList<NotificationBean> notifications) {
        this.notifications = notifications;
    }

    public NotificationViewHolder createNotificationViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the AppState main activity's system service rather than from the
        // parent's context.
        LayoutInflater inflater = (LayoutInflater) AppState.getInstance().mainActivity
                .getSystemService(AppState.getInstance().mainActivity.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve.
        View view = inflater.inflate(R.layout.notification_list_item, parent, false);
        NotificationViewHolder viewHolder = new NotificationViewHolder(view);

        return viewHolder;
    }

    public void setNotifications(ArrayList<NotificationBean> notifications) {
        this.notifications = notifications;
        // Every row is redrawn because the old and new lists are not compared.
        notifyDataSetChanged();
    }

    public void bindNotificationViewHolder(final NotificationViewHolder holder, final int position) {
        final NotificationBean notification = notifications.get(position);
        holder.headingText.setText(notification.getNotificationHeading());
        holder.subHeadingText.setText(notification.getNotificationSubheading());
        String timestamp = AppUtils.formatChatTimestamp((notification.getNotificationTimestamp()));
        holder.timestampText.setText(timestamp);
        // A tap on any row does the same as pressing back on the main activity; the tapped
        // notification is not read.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.getInstance().mainActivity.onBackPressed();
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNotificationViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindNotificationViewHolder((NotificationViewHolder) viewHolder, position);
    }

    /**
     * The four views are looked up once per inflated row. The icon view gets the same font, string
     * resource and white colour in every row, so binding never has to touch it.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView headingText = null;
        public TextView subHeadingText = null;
        public TextView timestampText = null;
        public TextView iconText = null;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headingText = (TextView) itemView.findViewById(R.id.heading);
            subHeadingText = (TextView) itemView.findViewById(R.id.subHeading);
            timestampText = (TextView) itemView.findViewById(R.id.timestamp);
            iconText = (TextView) itemView.findViewById(R.id.notification_icon);
            iconText.setTypeface(Utility.getFont());
            iconText.setText(R.string.notifications_icon);
            iconText.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }
}
