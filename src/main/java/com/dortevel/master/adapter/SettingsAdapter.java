/*
 * Builds the settings list. Items of type 1 get a notification switch row, and all other items get
 * a plain row whose action button is hidden for type 2. The adapter is the request listener for
 * logout, and the switch holder is the listener for the notification toggle request. Both kinds of
 * request share the outer progressDialog, which is shown when a request starts and dismissed when
 * it completes or fails. Plain rows choose an action by the item's id, and a successful logout
 * clears stored user data and removes the last list entry.
 */
package com.dortevel.master.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.ui.fragment.TermsAndConditionFragment;
import catalog.utils.Constants;

import com.eureka.my.jiet.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dortevel.master.bean.SettingItem;
import com.dortevel.master.common.ScreenParams;
import com.dortevel.master.fragment.screen.HelpAndFeedback;
import com.dortevel.master.fragment.screen.Screen_14;
import com.dortevel.master.global.AppState;

import java.util.List;

import org.json.JSONObject;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AppRequest {

    /**
     * Each item's type string is parsed as an int to pick its row layout, and its id picks the
     * click action.
     */
    private List<SettingItem> items;
    public Context context;
    /**
     * Shared by the logout callbacks and the switch holder's callbacks; the completion and failure
     * handlers dismiss whatever onRequestStarted last stored here.
     */
    AppCompatDialog progressDialog;


    public SettingsAdapter(List<SettingItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /*
       * Here we inflate the corresponding layout of the viewType and return the holder
       */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // viewType is the item's parsed type. 1 selects the switch layout, and any other value
        // selects the plain settings_item layout.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_notification, parent, false);
                viewHolder = new NotificationToggleViewHolder(view);
                break;

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item, parent, false);
                viewHolder = new SettingItemViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /*
* Binds the title and state of the respective viewholders here
*
*/
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        SettingItem settingItem = null;
        settingItem = items.get(position);
        if (holder instanceof NotificationToggleViewHolder){
            NotificationToggleViewHolder notificationToggleViewHolder = (NotificationToggleViewHolder) holder;
            notificationToggleViewHolder.titleText.setText(settingItem.getItemName());

            // A stored value of "1" means on, and anything else shows off. The listener attached in
            // the holder constructor is detached while setChecked runs, so rebinding sends no
            // toggle request.
            notificationToggleViewHolder.toggle.setOnCheckedChangeListener(null);
            if(AppState.getInstance().appPreferences.getNotificationStatus().equalsIgnoreCase("1")) {
                notificationToggleViewHolder.toggle.setChecked(true);
                notificationToggleViewHolder.statusText.setText("ON");
            }
            else{
                notificationToggleViewHolder.toggle.setChecked(false);
                notificationToggleViewHolder.statusText.setText("OFF");
            }
            notificationToggleViewHolder.toggle.setOnCheckedChangeListener(notificationToggleViewHolder);

        }else if(holder instanceof SettingItemViewHolder){
                SettingItemViewHolder settingItemViewHolder = (SettingItemViewHolder) holder;
                settingItemViewHolder.titleText.setText(settingItem.getItemName());
                // INVISIBLE keeps the button's space so titles stay aligned. Holders are reused
                // only within the same view type, so a type-2 row is never rebound as another type
                // and needs no reset.
                if(viewType == 2) {
                    settingItemViewHolder.actionButton.setVisibility(View.INVISIBLE);
                }
        }

    }

    /*
     * Return the number of settings items.
     */

    @Override
    public int getItemCount() {

        return items.size();
    }

    /*
   * This method returns the item types which is required for inflating multiple types of the
   * view holder in a single RecyclerView
   */
    @Override
    public int getItemViewType(int position) {
        // Parses the type string, so "1" gives 1; a non-numeric type throws NumberFormatException.
        return Integer.valueOf(items.get(position).getType());
    }


    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam param) {
        // The dialog is built on the main activity, cannot be cancelled, and shows a fixed logout
        // message.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getInstance().mainActivity);
        builder.setTitle(AppState.getInstance().mainActivity.getResources().getString(R.string.pls_wait));
        builder.setMessage("Performing Logout");
        builder.setCancelable(false);

        progressDialog = builder.create();
        progressDialog.show();

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam param) {
        // Only LOGOUT completions are acted on here.
        if(param == Constants.RequestParam.LOGOUT){
            progressDialog.dismiss();
                Toast.makeText(AppState.getInstance().mainActivity, "Logout Successful", Toast.LENGTH_SHORT).show();

                AppState.getInstance().appPreferences.clearUserData();

            // Drops whatever entry is last: with 7 items, index 6 is removed. On an empty list the
            // index is -1 and remove throws.
            items.remove(items.size()-1);
            notifyDataSetChanged();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam param) {
        // Dismisses the dialog stored in onRequestStarted and reports a failure toast.
        progressDialog.dismiss();
        Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getResources()
                .getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Switch row holder that also listens for the toggle request's results, reading and writing
     * the outer progressDialog and redrawing through the outer adapter.
     */
    public class NotificationToggleViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener,AppRequest {
        public TextView titleText;
        public TextView statusText;
        public SwitchCompat toggle;

        public NotificationToggleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.notification_title);
            statusText = (TextView) itemView.findViewById(R.id.notification_status);
            toggle = (SwitchCompat) itemView.findViewById(R.id.toggleButton);

            // The initial checked state is set before the listener is attached below, so building
            // the holder sends no request.
            if(AppState.getInstance().appPreferences.getNotificationStatus().equalsIgnoreCase("1")) {
                toggle.setChecked(true);
            }
            else{
                toggle.setChecked(false);
            }
            toggle.setOnCheckedChangeListener(this);

            // ColorStateList uses the first state set that matches. A negative attribute means
            // "not checked", so the first entry applies when the switch is off.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}  // checked
            };

            // Colours pair with the states by index: white when off, and the parsed toolbar colour
            // when on.
            int[] thumbColors = new int[]{
                    ContextCompat.getColor(context, R.color.white),
                    Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor())
            };
            // The thumb is wrapped with DrawableCompat so that the tint list can be applied
            // through the support library.
            DrawableCompat.setTintList(DrawableCompat.wrap(toggle.getThumbDrawable()), new ColorStateList(states, thumbColors));

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Each user flip sends 1 for checked and 0 for unchecked. The switch already shows the
            // new state before the server answers.
            ApiRequests.getInstance().toggleNotifications(AppState.getInstance().mainActivity, this, Constants.RequestParam.TOGGLE_NOTIFICATIONS,
                    (isChecked == true ? 1 : 0));
        }

        @Override
        public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam param) {

            AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getInstance().mainActivity);
            builder.setTitle(AppState.getInstance().mainActivity.getResources().getString(R.string.pls_wait));
            builder.setMessage(AppState.getInstance().mainActivity.getResources().getString(R.string.toggle_notifications));
            builder.setCancelable(false);

            progressDialog = builder.create();
            progressDialog.show();
        }


        @Override
        public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam param) {

            progressDialog.dismiss();
            if (param == Constants.RequestParam.TOGGLE_NOTIFICATIONS) {
                try {
                    JSONObject jsonResponse = task.getJsonResponse();
                    JSONObject resObj = jsonResponse.getJSONObject("response");
                    // The server's notificationvalue becomes the stored status. The redraw below
                    // rebinds from it, so the switch ends up showing what the server returned.
                    AppState.getInstance().appPreferences.setNotificationStatus(resObj.getString("notificationvalue"));

                    Toast.makeText(AppState.getInstance().mainActivity, resObj.optString("msg"), Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The stored status was not changed, so this redraw puts the switch back to
                    // its earlier state.
                    notifyDataSetChanged();
                    Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getResources()
                            .getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam param) {
            progressDialog.dismiss();
            // The redraw rebinds from the unchanged stored status, which undoes the user's flip on
            // the switch.
            notifyDataSetChanged();
            Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getResources()
                    .getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Plain row holder; the whole row is clickable and dispatches on the item's id.
     */
    public class SettingItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText;
        ImageButton actionButton;


        public SettingItemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title1);
            actionButton = (ImageButton) itemView.findViewById(R.id.imageButton);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The item's id, not its type, chooses the action. Ids without a case here do nothing.
            switch (items.get(getAdapterPosition()).getId()) {

                case 2:
                    openHelp();
                    break;
                case 3:
                    showRatingDialog();
                    break;

                // The terms page opens only when the item's data carries a non-empty URL;
                // otherwise a toast is shown.
                case 4: String url = items.get(getAdapterPosition()).getData().getUrl();
                    if(url != null && !url.isEmpty()){
                        openTerms(url);
                    }else {
                        Toast.makeText(AppState.getInstance().mainActivity, R.string.no_tnc_url, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 6:
                    logout();
                    break;
                case 5:
                    openReportScreen();
                    break;

                case 7: ScreenParams screenParams = new ScreenParams();
                    screenParams.screen_title = "Form History";
                    screenParams.flag = 0x00000003;
                    AppState.getInstance().mainActivity.navigateToFragment(screenParams);
                    break;
            }
        }

        private void openHelp() {
            HelpAndFeedback fragment  =  new HelpAndFeedback();
            fragment.screen_title = "Help and Feedback";
            fragment.flag = 0x00000003;
            AppState.getInstance().mainActivity.navigateToFragment(fragment);
        }


        private void showRatingDialog() {
            // The dialog appears only while the app is not yet marked as liked.
            if(!AppState.getInstance().appPreferences.isLiked()) {
                AlertDialog.Builder alertBox = new AlertDialog.Builder(AppState.getInstance().mainActivity);
                alertBox.setTitle(AppState.getInstance().context.getResources().getString(R.string.title_for_rating_app));
                alertBox.setMessage(AppState.getInstance().context.getResources().getString(R.string.msg_for_rating_app));
                alertBox.setPositiveButton(AppState.getInstance().context.getResources().getString(R.string.Rate_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The intent is started through AppState's context rather than an
                                // activity, and NEW_TASK is needed when that context is not an
                                // activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                // If no app handles the market URI, ActivityNotFoundException is
                                // caught and the liked flag stays false, so the dialog will be
                                // offered again.
                                intent.setData(Uri.parse("market://details?id=" + AppState.getInstance().mainActivity.getPackageName()));

                                try {
                                    AppState.getInstance().context.startActivity(intent);
                                    AppState.getInstance().appPreferences.setLiked(true);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // A null listener means "later" only closes the dialog. Because the dialog is not
                // cancellable, one of the two buttons must be pressed.
                alertBox.setNegativeButton(AppState.getInstance().context.getResources().getString(R.string.rate_later), null);
                alertBox.setCancelable(false);
                alertBox.create().show();
            }
        }

        private void openTerms(String url) {
            TermsAndConditionFragment fragment  =  new TermsAndConditionFragment();
            Bundle term = new Bundle();
            // The fragment reads the address from its arguments under the "URL" key.
            term.putString("URL", url);
            fragment.setArguments(term);
            AppState.getInstance().mainActivity.navigateToFragment(fragment);
        }

        private void openReportScreen() {
            Screen_14 fragment  =  new  Screen_14();
            fragment.title = "Report misconduct";
            AppState.getInstance().mainActivity.navigateToFragment(fragment);

        }

        /**
         * When Firebase chat is enabled, this blanks instanceId at primaryAppId/users/userId,
         * records the numeric logged-out user id, and clears the stored name and email. Any
         * exception in these steps is printed, and the logout request is still sent afterwards.
         */
        private void logout() {

            try {
                if (AppState.getInstance().appPreferences.isFirebaseChatEnabled()) {
                    // With an empty user id the database write is skipped, but parseInt("") below
                    // throws, so the name and email clears are skipped too.
                    if(!AppState.getInstance().appPreferences.getUserId().isEmpty()){

                        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                        mDatabase = mDatabase.child(AppState.getInstance().appPreferences.getPrimaryAppId()).getRef();
                        mDatabase = mDatabase.child("users").child(AppState.getInstance().appPreferences.getUserId());
                        mDatabase.child("instanceId").setValue("");
                    }

                    AppState.getInstance().appPreferences.setLoggedOutUserId(Integer.parseInt(AppState.getInstance().appPreferences.getUserId()));
                    AppState.getInstance().appPreferences.setUserName("");
                    AppState.getInstance().appPreferences.setUserEmail("");
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // The adapter itself is the listener, so the LOGOUT result arrives in the outer
            // onRequestCompleted or onRequestFailed.
            ApiRequests.getInstance().getProfileData(AppState.getInstance().mainActivity, SettingsAdapter.this, Constants.RequestParam.LOGOUT);

        }
    }
}
