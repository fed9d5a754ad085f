/*
 * Lists stored notifications newest first and lets the user swipe one away to delete it. On each
 * resume it registers a receiver for BroadcastAction, sets the title and reloads from the
 * notifications content provider via getListFromDatabase. The receiver repeats that reload
 * whenever the broadcast arrives, and onPause unregisters it. setScreen toggles between the list
 * and the empty message, creating the adapter once and later only handing it new lists.
 * getListFromDatabase replaces the notificationArrayList field on each reload, and swipe deletion
 * indexes into that field, so its order must match the rows shown.
 */
package com.dortevel.master.fragment.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;
import catalog.widget.CustomProgress;

import com.eureka.my.jiet.R;
import com.dortevel.master.adapter.NotificationAdapter;
import com.dortevel.master.bean.NotificationBean;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.calc.SpacingItemDecoration;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class NotificationListScreen extends CommonMergeFragment {

    View rootView;

    FrameLayout loaderLayout;
    private CustomProgress progressWheel;

    private RecyclerView notificationList;
    /**
     * Senders broadcast this action to trigger a reload while the screen is resumed.
     */
    public static final String BroadcastAction = "com.dortevel.notification.reciever";

    private NotificationAdapter notificationListAdapter;
    private ArrayList<NotificationBean> notificationArrayList;
    private TextView noNotifications;
    private LinearLayoutManager linearLayoutManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notification_list, container, false);

        loaderLayout = (FrameLayout) rootView.findViewById(R.id.progress_loader_layout);

        notificationList = (RecyclerView) rootView.findViewById(R.id.notificationList);
        // The title reaches the action bar in onResume, not here.
        screen_title = "Notifications";

        notificationList.addItemDecoration(new SpacingItemDecoration(20));
        progressWheel = (CustomProgress) rootView.findViewById(R.id.progress_wheel);
        progressWheel.setBarColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

        noNotifications = (TextView) rootView.findViewById(R.id.noNotifications);
        noNotifications.setTextColor(Utility.getPrimaryThemeColor());


        // Swipes in both horizontal directions are enabled; dragging is off through the zero drag
        // flags and through onMove returning false.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The provider row is deleted by notification id before the in-memory item is
                // removed. All three calls see the original index, because the adapter is told of
                // the removal only in the last one.
                AppState.getInstance().mainActivity.getContentResolver().delete(Contract.Notifications.contentUri, "notification_id = ?", new String[]{notificationArrayList.get(viewHolder.getAdapterPosition()).getNotificationId()});
                notificationArrayList.remove(viewHolder.getAdapterPosition());
                notificationListAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                // Swiping away the last item switches to the empty message without a reload.
                if (notificationArrayList.size() > 0) {
                    notificationList.setVisibility(View.VISIBLE);
                    noNotifications.setVisibility(View.GONE);
                } else {
                    notificationList.setVisibility(View.GONE);
                    noNotifications.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    // The icon margin is one third of the row height and the icon is a square of
                    // that same size; a 90px row gives a 30px margin and a 30x30 icon.
                    float iconHorMargin = (float) (itemView.getBottom() - itemView.getTop()) / 3;
                    Paint p = new Paint();
                    // An unparsable accent value falls back to the default colour.
                    p.setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                    // Positive dX is a right swipe, so the coloured band grows from the left edge;
                    // negative dX grows it leftwards from the right edge.
                    if (dX > 0) {
                        // Draw Rect with varying right side, equal to displacement dX
                        canvas.drawRect((float) itemView.getLeft() + 1, (float) itemView.getTop() + 2,
                                dX + 1, (float) itemView.getBottom() + 2, p);

                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.delete_icon);

                        // Set the image icon for Right swipe
                        canvas.drawBitmap(icon,
                                null,
                                new RectF((float) itemView.getLeft() + iconHorMargin,
                                        (float) itemView.getTop() + iconHorMargin,
                                        (float) itemView.getLeft() + 2 * iconHorMargin,
                                        (float) itemView.getBottom() - iconHorMargin),
                                p);
                    } else {
                        // Draw Rect with varying left side, equal to the item's right side plus negative displacement dX
                        canvas.drawRect((float) itemView.getRight() + dX + 1,
                                (float) itemView.getTop() + 2,
                                (float) itemView.getRight() + 1,
                                (float) itemView.getBottom() + 2, p);

                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.delete_icon);


                        // Set the image icon for Left swipe
                        canvas.drawBitmap(icon,
                                null,
                                new RectF((float) itemView.getRight() - 2 * iconHorMargin,
                                        (float) itemView.getTop() + iconHorMargin,
                                        (float) itemView.getRight() - iconHorMargin,
                                        (float) itemView.getBottom() - iconHorMargin),
                                p);
                    }
                    // Runs after the band and icon are drawn, so the translated row is painted on
                    // top of them.
                    super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(notificationList);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on the activity here and unregistered in onPause, so
        // broadcasts arrive only while the screen is resumed.
        AppState.getInstance().mainActivity.registerReceiver(notiifcationReceivedReceiver, new IntentFilter(BroadcastAction));
        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, 0);
        // Reloading on each resume picks up rows added or deleted while the screen was paused.
        setScreen(getListFromDatabase());
    }
 
 @Override
    public void onPause() {
        super.onPause();
        AppState.getInstance().mainActivity.unregisterReceiver(notiifcationReceivedReceiver);
    }

    /**
     * Created with the fragment, so it exists before the first onResume registers it.
     */
    private BroadcastReceiver notiifcationReceivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intent extras are ignored; every broadcast triggers a full reload from the provider.
            setScreen(getListFromDatabase());
        }
    };

    private void setScreen(ArrayList<NotificationBean> notificationArrayList) {
        if (notificationArrayList.size() > 0) {
            notificationList.setVisibility(View.VISIBLE);
            noNotifications.setVisibility(View.GONE);
            linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            notificationList.setLayoutManager(linearLayoutManager);
            // The adapter is created on the first non-empty load and reused after that; later
            // lists go to it through setNotifications.
            if (notificationListAdapter == null) {
                notificationListAdapter = new NotificationAdapter(notificationArrayList);
                notificationList.setAdapter(notificationListAdapter);
            } else {
                notificationListAdapter.setNotifications(notificationArrayList);
            }
        } else {
            // An empty result leaves any existing adapter untouched and only swaps visibility.
            notificationList.setVisibility(View.GONE);
            noNotifications.setVisibility(View.VISIBLE);
        }
    }


    private ArrayList<NotificationBean> getListFromDatabase(){
        // Reassigns the field as well as returning it, so swipe handling indexes the newest rows.
        notificationArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows come newest first by timestamp. Columns are read by position, so
            // NOTIFICATION_PROJECTION must list its fields in the order of indexes 0 to 7 below.
            cursor = getActivity().getContentResolver().query(Contract.Notifications.contentUri, 
                FWConstants.NOTIFICATION_PROJECTION, null, null, "notification_timestamp DESC");
            // A null cursor or zero rows leaves an empty list, which setScreen shows as the empty
            // message.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String objectId = cursor.getString(0);
                    String mediaId = cursor.getString(1);
                    String mediaTitle = cursor.getString(2);
                    long notificationTime = cursor.getLong(3);
                    String iconUrl = cursor.getString(4);
                    String notificationTitle = cursor.getString(5);
                    String notificationMessage = cursor.getString(6);
                    String notificationType = cursor.getString(7);

                    notificationArrayList.add(
                        new NotificationBean(objectId,
                            mediaId,
                            mediaTitle,
                            notificationTime,
                            iconUrl,
                            notificationTitle,
                            notificationMessage,
                            notificationType));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A query or read failure is printed, and the rows collected before it are still
            // returned.
            e.printStackTrace();
        }finally {
            // The cursor is closed on every path, including after an exception.
            if(cursor != null) {
                cursor.close();
            }
        }

        return notificationArrayList;
    }
}
