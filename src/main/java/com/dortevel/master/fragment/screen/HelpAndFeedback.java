/*
 * Collects a name, a title and a message and submits them as feedback. Each field must be
 * non-blank after trimming, checked in that order, and the first empty one gets an error and
 * focus. Sending passes the trimmed values to submitFeedback with this fragment as the listener.
 * onRequestStarted shows a blocking dialog, which the completion or failure callback dismisses. A
 * "success" result shows a toast and closes the screen; any other reply goes through the failure
 * path and its toast.
 */
package com.dortevel.master.fragment.screen;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;
import catalog.widget.NoEmoticonEditText;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

import org.json.JSONException;

public class HelpAndFeedback extends CommonMergeFragment implements AppRequest{

    View view;
    private TextInputLayout editTextNameWrapper,editTextTitleWrapper, editTextMessageWrapper;
    private NoEmoticonEditText editTextName;
    private NoEmoticonEditText editTextTitle;
    private AppCompatEditText editTextMessage;
    private Button btn_send;
    /**
     * Created in onRequestStarted and dismissed by both result callbacks without a null check, so
     * those callbacks rely on onRequestStarted having run first.
     */
    private AlertDialog appCompatDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives activity recreation, but onCreateView still runs again
        // and rebuilds every view and listener.
        this.setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_RESIZE is set on the main activity's window, so the layout shrinks above the
        // keyboard and the message box and button stay reachable.
        AppState.getInstance().mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        view = inflater.inflate(R.layout.fragment_help_feedback, container, false);

        screen_title = "Feedback";
        // The title is set here and again in onResume, so it appears both on first display and
        // when returning to this screen.
        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, 0);
        this.setHasOptionsMenu(true);

        editTextNameWrapper = (TextInputLayout) view.findViewById(R.id.editTextNameWrapper);
        editTextTitleWrapper = (TextInputLayout) view.findViewById(R.id.editTextTitleWrapper);
        editTextMessageWrapper = (TextInputLayout) view.findViewById(R.id.editTextMessageWrapper);
        editTextName = (NoEmoticonEditText) view.findViewById(R.id.editTextName);
        editTextTitle = (NoEmoticonEditText) view.findViewById(R.id.editTextTitle);
        editTextMessage = (AppCompatEditText) view.findViewById(R.id.editTextMessage);

        editTextNameWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.full_name));
        // Each of the three watchers clears only its own wrapper's error on any edit.
        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTextNameWrapper.getError() != null) {
                    editTextNameWrapper.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextMessageWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.message_suggestion));
        editTextMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTextMessageWrapper.getError() != null) {
                    editTextMessageWrapper.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editTextTitleWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.title));
        editTextTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTextTitleWrapper.getError() != null) {
                    editTextTitleWrapper.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_send = (Button) view.findViewById(R.id.btn_send);
        // SRC_ATOP tints each field background with the primary theme color.
        editTextName.getBackground().setColorFilter(Utility.getPrimaryThemeColor(), PorterDuff.Mode.SRC_ATOP);
        editTextTitle.getBackground().setColorFilter(Utility.getPrimaryThemeColor(), PorterDuff.Mode.SRC_ATOP);
        editTextMessage.getBackground().setColorFilter(Utility.getPrimaryThemeColor(), PorterDuff.Mode.SRC_ATOP);
        Utility.setBackground(btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means text of only spaces counts as empty. Focus is requested on the
                // wrapper of the first failing field.
                if(editTextName.getText().toString().trim().isEmpty())
                {
                    editTextNameWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.name_error));
                    editTextNameWrapper.requestFocus();
                }else if(editTextTitle.getText().toString().trim().isEmpty()){
                    editTextTitleWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.title_error));
                    editTextTitleWrapper.requestFocus();
                }
                else if(editTextMessage.getText().toString().trim().isEmpty()){
                    editTextMessageWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.message_error));
                    editTextMessageWrapper.requestFocus();
                }else {
                    // Offline, only a toast is shown and no request is made, so no dialog appears.
                    if (!Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
                        Utility.displayToastMessage(R.string.no_internet_alert);
                    } else {
                        // The request is sent before the keyboard is hidden, with trimmed values;
                        // for example, a title of "  Hi  " is sent as "Hi".
                        ApiRequests.getInstance().submitFeedback(AppState.getInstance().mainActivity, HelpAndFeedback.this, Constants.RequestParam.HELP_AND_FEEDBACK, editTextName.getText().toString().trim(), editTextTitle.getText().toString().trim(), editTextMessage.getText().toString().trim());
                        ((InputMethodManager) AppState.getInstance().mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(AppState.getInstance().mainActivity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });

        // Runs on every view creation, so the screen name is reported again each time the view is
        // rebuilt.
        sendStringToAnalytics(getString(R.string.HelpAndFeedback));
        return view;
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam param) {
        // The same sending_feedback message is used whatever the tag, since this screen issues one
        // kind of request.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getInstance().mainActivity);
        builder.setTitle(getResources().getString(R.string.pls_wait));
        builder.setMessage(getResources().getString(R.string.sending_feedback));
        builder.setCancelable(false);
        appCompatDialog = builder.create();
        appCompatDialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam param) {
        // The screen is closed only when result equals "success", ignoring case; any other
        // result is reported as a failure.
        if(param== Constants.RequestParam.HELP_AND_FEEDBACK){
            try {
                // optString returns an empty string, not null, when "result" is absent, so such a
                // reply takes the failure branch; a missing "response" object throws JSONException
                // instead.
                String result = task.getJsonResponse().getJSONObject("response").optString("result");
                if(result != null && result.equalsIgnoreCase("success")){
                    appCompatDialog.dismiss();
                    Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getResources().getString(R.string.report_abuse), Toast.LENGTH_SHORT).show();
                    AppState.getInstance().mainActivity.onBackPressed();
                } else {
                    // Reusing the failure callback gives the non-success reply the same dismiss
                    // and on_fail toast as a failed request.
                    onRequestFailed(task, param);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam param) {
        // Dismisses the dialog first, then shows the on_fail toast.
        appCompatDialog.dismiss();
        Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getResources().getString(R.string.on_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, 0);
        super.onResume();
    }
}
