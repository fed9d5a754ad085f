/*
 * Runs a form for reporting misconduct: the user picks a reason from a radio group, writes a
 * message and may give an email address, and the send button checks these before passing them to
 * ApiRequests.reportAbuse with this fragment as the listener. The request callbacks then drive the
 * UI: onRequestStarted opens a progress dialog, and onRequestCompleted or onRequestFailed
 * dismisses it, then either leaves the screen on success or shows an error toast. Email, message
 * and the checked reason id are written to AppPreferences in onPause and read back in onResume, so
 * a half-written report is still there after leaving and returning.
 */
package com.dortevel.master.fragment.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.widget.CommonMergeFragment;
import catalog.widget.NoEmoticonEditText;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.db.AppPreferences;
import com.dortevel.master.global.AppState;

import org.json.JSONException;
import org.json.JSONObject;

public class Screen_14 extends CommonMergeFragment implements AppRequest {

    View rootView;
    private NoEmoticonEditText editTextEmail;

    RadioButton radioButton;
    RadioGroup radioGroup;
    AppCompatEditText message;
    Button sendMail;
    String option;

    AppCompatDialog appCompatDialog;
    private TextInputLayout editTextEmailWrapper;
    ScrollView scrollView;
    /**
     * Preferences object taken from AppState when the fragment is constructed; it holds the report
     * draft between visits.
     */
    AppPreferences prefs=AppState.getInstance().appPreferences;
    /**
     * Holds the view id of the checked radio button, not its position. -1 means no reason has been
     * recorded, and this same id is saved in onPause and later passed back to radioGroup.check.
     */
    int reasonChecked=-1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_14, container, false);
        screen_title = "Report Misconduct";

        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, 0);

        editTextEmailWrapper = (TextInputLayout) rootView.findViewById(R.id.editTextEmailWrapper);
        editTextEmail = (NoEmoticonEditText) rootView.findViewById(R.id.editTextEmail);

        editTextEmailWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.email));
        // Clears a shown invalid-email error as soon as the user edits the field, so an old error
        // does not stay beside corrected text.
        editTextEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTextEmailWrapper.getError() != null)
                    editTextEmailWrapper.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        message = (AppCompatEditText) rootView.findViewById(R.id.message);
        sendMail = (Button) rootView.findViewById(R.id.btn_send);

        // Gives the send button a colour-state background built from the primary toolbar colour
        // stored in preferences.
        sendMail.setBackgroundDrawable(AppUtils.createColorStateDrawable(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor())));

        // Records both the id and the trimmed label of the chosen button. The label is what
        // reportAbuse sends as the reason, and the id is what gets persisted and restored.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                AppCompatRadioButton rb = (AppCompatRadioButton) group.findViewById(checkedId);
                if (null != rb && checkedId > -1) {
                    reasonChecked = checkedId;
                    option = rb.getText().toString().trim();
                }
            }
        });
        // Checking option1 here fires the listener above, so reasonChecked and option start with
        // that button's id and label. onResume may then replace this with a saved reason.
        radioGroup.check(R.id.option1);

        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A blank email is allowed. The blank case skips address validation and runs the
                // same reason, message and network checks as the non-blank branch.
                if (!editTextEmail.getText().toString().trim()
                        .equalsIgnoreCase("")) {
                    if (!isEmailValid(editTextEmail.getText().toString().trim()
                            .trim())) {

                        // For an invalid address, the error is shown on the wrapper, the field is
                        // focused and scrolled into view, and nothing is sent.
                        editTextEmailWrapper
                                .setError(getResources().getString(
                                        R.string.email_invalid));
                        editTextEmail.requestFocus();
                        scrollView.scrollTo(editTextEmail.getLeft(),
                                editTextEmail.getTop());
                    } else if (reasonChecked == -1) {
                        Toast.makeText(
                                getActivity()
                                        .getApplicationContext(),
                                getResources().getString(
                                        R.string.select_option),
                                Toast.LENGTH_SHORT).show();
                    } else if (message.getText().toString().trim().equalsIgnoreCase("")) {
                        Toast.makeText(
                                getActivity(),
                                "Please write a message",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // getCurrentFocus() returns null when no view has focus, which makes the
                        // keyboard-hiding call throw. The catch lets the submission go on anyway.
                        try {
                            ((InputMethodManager) getActivity()
                                    .getSystemService(
                                            Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(getActivity()
                                                    .getCurrentFocus()
                                                    .getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Without a connection nothing is sent and only the on_fail toast appears,
                        // so no progress dialog is opened.
                        if (AppUtils.isNetworkConnected(getActivity())) {
                            // Passing this fragment as the listener routes onRequestStarted,
                            // onRequestCompleted and onRequestFailed back here. Email, reason
                            // label and message are all sent trimmed, and the email is an empty
                            // string when the field is blank.
                            ApiRequests.getInstance().reportAbuse(AppState
                                            .getInstance().mainActivity,
                                    Screen_14.this,
                                    Constants.RequestParam.REPORT_ABUSE,
                                    editTextEmail.getText().toString()
                                            .trim(), option, message
                                            .getText().toString()
                                            .trim());
                        } else {
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.on_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (reasonChecked == -1) {
                    Toast.makeText(
                            getActivity()
                                    .getApplicationContext(),
                            getResources().getString(
                                    R.string.select_option),
                            Toast.LENGTH_SHORT).show();
                } else if (message.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(
                            getActivity(),
                            "Please write a message",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Same keyboard-hiding and send steps as in the non-blank email branch,
                    // reached when the email field is blank.
                    try {
                        ((InputMethodManager) getActivity()
                                .getSystemService(
                                        Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(getActivity()
                                                .getCurrentFocus()
                                                .getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        ApiRequests.getInstance().reportAbuse(AppState
                                        .getInstance().mainActivity,
                                Screen_14.this,
                                Constants.RequestParam.REPORT_ABUSE,
                                editTextEmail.getText().toString()
                                        .trim(), option, message
                                        .getText().toString()
                                        .trim());
                    } else {
                        Toast.makeText(
                                getActivity(),
                                getResources().getString(
                                        R.string.on_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so the saved draft below overwrites the fields and the
        // default option1 selection made there.
        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, 0);
        editTextEmail.setText(prefs.getReportEmailId());
        message.setText(prefs.getReportMessage());
        // Only a saved id above -1 is applied. Otherwise the option1 selection made in
        // onCreateView stays.
        if(prefs.getReportReason()>-1){
            radioGroup.check(prefs.getReportReason());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the trimmed fields and the reason id every time the fragment pauses, whatever
        // state the request is in.
        prefs.setReportEmailId(editTextEmail.getText().toString().trim());
        prefs.setReportMessage(message.getText().toString().trim());
        prefs.setReportReason(reasonChecked);
    }

    boolean isEmailValid(CharSequence email) {
        // Uses Android's built-in email address pattern and requires the whole string to match,
        // not just part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam requestParam) {
        // The user cannot cancel this dialog. It is dismissed when onRequestCompleted or
        // onRequestFailed handles the result.
        AlertDialog.Builder loginMessageDialog = new AlertDialog.Builder(getActivity());
        // appCompatDialog is assigned only here. The completion and failure callbacks dismiss it,
        // so they depend on this running first.
        loginMessageDialog.setTitle(getResources().getString(R.string.pls_wait));
        loginMessageDialog.setMessage(getResources().getString(R.string.sending_feedback));
        loginMessageDialog.setCancelable(false);
        appCompatDialog = loginMessageDialog.create();
        appCompatDialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
        // Only the report request is handled here. Other request types do nothing in this method.
        if (requestParam == Constants.RequestParam.REPORT_ABUSE) {
            try {
                // Expects a body shaped like {"response": {"result": "success"}}. A missing
                // "response" object throws JSONException, which is reported as a failed request.
                JSONObject jsonObject = task.getJsonResponse().getJSONObject("response");

                // optString gives an empty string when "result" is missing. That is not "success",
                // so it takes the failure path.
                String status = jsonObject.optString("result");
                if (status != null) {
                    if (status.equalsIgnoreCase("success")) {
                        appCompatDialog.dismiss();
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.report_abuse), Toast.LENGTH_SHORT).show();
                        // On success the dialog is dismissed and a toast is shown before the back
                        // press, which leaves this screen.
                        getActivity().onBackPressed();
                    } else {
                        onRequestFailed(task, requestParam);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error reuses the failure callback, so the dialog is closed and the
                // request_failed toast is shown.
                onRequestFailed(task, requestParam);
            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam requestParam) {
        // Requires onRequestStarted to have already created appCompatDialog for this request.
        appCompatDialog.dismiss();
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
    }
}
