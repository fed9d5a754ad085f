/*
 * Runs a two-step password reset screen. The underlined link sends the entered email as a
 * forgot-password request, and the confirm button sends the email, a four-character code and a new
 * password as a change-password request. Both clicks check the fields in a fixed order and stop at
 * the first failure, setting that field's wrapper error, and typing in a field clears its own
 * error. The fragment passes itself as the request listener, so onRequestStarted shows a progress
 * dialog kept in a field and the completion or failure callback dismisses it. Completion parses
 * the JSON reply and reacts according to which request it answers.
 */
package com.dortevel.master.fragment.screen;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;

public class ForgetPasswordFragment extends CommonMergeFragment implements AppRequest{
    View rootView;
    TextInputLayout emailWrapper, activationCodeWrapper, newPassWrapper, confrmPassWrapper;
    TextView txtSendActivationCode;
    AppCompatEditText edtEmail, edtActivationCode, edtNewPass, edtConfrmPass;
    Button btnConfirm;
    /**
     * Starts as null and receives the email text just before a forgot-password request is sent;
     * offline clicks leave it unchanged.
     */
    private String userEmailForChangePassword=null;
    /**
     * Resolved once in onCreateView and applied only to the send-code link text.
     */
    private int themeColor;
    AppCompatDialog appCompatDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.forgetpassword_fragment, container, false);
        this.rootView = rootView;
        // The comparison is an exact, case-sensitive string match, so only the stored value
        // "#d5d5d5" falls back to the theme_color resource; any other string, including "#D5D5D5",
        // is parsed as the color itself.
        if (AppState.getInstance().appPreferences.getPrimaryToolbarColor().equals("#d5d5d5")) {
            themeColor = Utility.hexToColor(getActivity().getString(R.string.theme_color));
        } else {
            themeColor = Utility.hexToColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor());
        }
        screen_title = "Forget Password";
        emailWrapper = (TextInputLayout) rootView.findViewById(R.id.email_wrapper);
        activationCodeWrapper = (TextInputLayout) rootView.findViewById(R.id.active_code_wrapper);
        newPassWrapper = (TextInputLayout) rootView.findViewById(R.id.new_password_wrapper);
        confrmPassWrapper = (TextInputLayout) rootView.findViewById(R.id.confirm_password_wrapper);

        emailWrapper.setHint(getResources().getString(R.string.email));
        activationCodeWrapper.setHint(getResources().getString(R.string.activation_code));
        newPassWrapper.setHint(getResources().getString(R.string.newPass));
        confrmPassWrapper.setHint(getResources().getString(R.string.confirm_pass));

        txtSendActivationCode = (TextView) rootView.findViewById(R.id.send_active_code);
        // OR-ing the flag keeps whatever paint flags the view already has and only adds
        // underlining.
        txtSendActivationCode.setPaintFlags(txtSendActivationCode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtSendActivationCode.setTextColor(themeColor);
        edtEmail =  (AppCompatEditText) rootView.findViewById(R.id.email);
        edtActivationCode =  (AppCompatEditText) rootView.findViewById(R.id.edt_activecode);
        edtNewPass =  (AppCompatEditText) rootView.findViewById(R.id.new_password);
        edtConfrmPass =  (AppCompatEditText) rootView.findViewById(R.id.confirm_password);
        btnConfirm = (Button) rootView.findViewById(R.id.confirm);
        Utility.setBackground(btnConfirm);

        // Each edit box is paired with its own wrapper, so editing one field clears only that
        // field's error and leaves the others visible.
        addTextChangeListener(edtEmail, emailWrapper);
        addTextChangeListener(edtActivationCode, activationCodeWrapper);
        addTextChangeListener(edtNewPass, newPassWrapper);
        addTextChangeListener(edtConfrmPass, confrmPassWrapper);

        // The grey background tint is applied only on API 23 and above; older devices keep the
        // default edit box tint.
        if (Build.VERSION.SDK_INT >= 23) {
            edtEmail.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
            edtActivationCode.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
            edtNewPass.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
            edtConfrmPass.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
        }

        txtSendActivationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is tested before format, so an empty box shows email_empty rather
                // than email_invalid.
                if (edtEmail.getText().toString().isEmpty()) {
                    emailWrapper.setError(getResources().getString(R.string.email_empty));
                } else if(!isEmailValid(edtEmail.getText().toString())) {
                    emailWrapper.setError(getResources().getString(R.string.email_invalid));
                }
                else {
                    // getCurrentFocus can return null when no view holds focus, which would throw
                    // here; the catch keeps that from stopping the request below.
                    try {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    // The email is stored only when a network is available, so an offline click
                    // leaves the earlier value in place.
                    if (AppUtils.isNetworkConnected(AppState.getInstance().mainActivity)) {
                    userEmailForChangePassword = edtEmail.getText().toString();
                    // The FORGOT_PASSWORD tag comes back to the callbacks, which use it to choose
                    // the dialog message and how to handle the reply.
                    ApiRequests.getInstance().forgotPassword(AppState.getInstance().mainActivity, ForgetPasswordFragment.this, Constants.RequestParam.FORGOT_PASSWORD, edtEmail.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing rule is shown. For example, a valid email with code "123"
                // stops at the length check, and the password fields are not examined. The code
                // must be exactly four characters of any kind, and the new password at least six,
                // so "abcde" fails min_length.
                if(edtEmail.getText().toString().isEmpty()) {
                    emailWrapper.setError(getResources().getString(R.string.email_empty));
                } else if(!isEmailValid(edtEmail.getText().toString())) {
                    emailWrapper.setError(getString(R.string.email_invalid));
                } else if(edtActivationCode.getText().toString().isEmpty()) {
                    activationCodeWrapper.setError(getString(R.string.code_empty));
                } else if(edtActivationCode.getText().toString().length() != 4) {
                    activationCodeWrapper.setError(getString(R.string.code_length));
                } else if(edtNewPass.getText().toString().isEmpty()) {
                    newPassWrapper.setError(getResources().getString(R.string.password_empty));
                } else if(edtNewPass.getText().toString().length() < 6) {
                    newPassWrapper.setError(getResources().getString(R.string.min_length));
                }
                else if(edtConfrmPass.getText().toString().isEmpty()) {
                    confrmPassWrapper.setError(getResources().getString(R.string.password_empty));
                }
                else if(!edtNewPass.getText().toString().equals(edtConfrmPass.getText().toString())) {
                    newPassWrapper.setError(getResources().getString(R.string.pass_not_matching));
                    confrmPassWrapper.setError(getResources().getString(R.string.pass_not_matching));
                }
                else {
                    // Here the network is checked before the keyboard is hidden, so an offline
                    // click leaves the keyboard open, unlike the send-code link.
                    if (AppUtils.isNetworkConnected(AppState.getInstance().mainActivity)) {
                        try {
                            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // The untrimmed texts are sent; the confirm field is used only for the
                        // match check and is not sent.
                        ApiRequests.getInstance().changePassword(AppState.getInstance().mainActivity, ForgetPasswordFragment.this, Constants.RequestParam.CHANGE_PASSWORD, edtEmail.getText().toString(), edtActivationCode.getText().toString(), edtNewPass.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * matches() requires the whole text to fit the platform email pattern, so a stray leading or
     * trailing space makes an address fail.
     */
    boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The listener reacts to any text change, including programmatic setText, so any edit to the
     * box removes its error.
     */
    private void addTextChangeListener(EditText editText, final TextInputLayout textInputLayout){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textInputLayout.getError() != null) {
                    textInputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Only CHANGE_PASSWORD and FORGOT_PASSWORD get a message; any other tag shows a dialog with
     * the title alone. setCancelable(false) keeps the user from dismissing it while the request
     * runs.
     */
    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam param) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getInstance().mainActivity);
        builder.setTitle(getResources().getString(R.string.pls_wait));
        if(param == Constants.RequestParam.CHANGE_PASSWORD)
            builder.setMessage(getResources().getString(R.string.requestin_newpass));
        else if(param == Constants.RequestParam.FORGOT_PASSWORD)
            builder.setMessage(getResources().getString(R.string.sending_req));
        builder.setCancelable(false);
        // The dialog is kept in a field so the completion and failure callbacks can dismiss it. Each
        // request replaces the reference.
        appCompatDialog = builder.create();
        appCompatDialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam param) {
        // The null check covers a completion that arrives without an earlier onRequestStarted;
        // isShowing avoids dismissing a dialog that is already gone.
        if (appCompatDialog != null && appCompatDialog.isShowing()){
            appCompatDialog.dismiss();
        }
        // getJsonResponse is turned into text and parsed again by Gson; a null response becomes
        // the text "null", which Gson maps to a null bean, and nothing is shown.
        ResponseBean mResponse = new Gson().fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);
        if (mResponse != null) {
            ResponseDetail mResponseDetail = mResponse.getResponse();
            if(param == Constants.RequestParam.FORGOT_PASSWORD) {
                // The result is compared ignoring case, so "SUCCESS" and "Success" both count as
                // success.
                if(mResponseDetail.result.equalsIgnoreCase("success")){
                    Utility.displayToastMessage("Mail sent to your Email Id");
                } else {
                    Utility.displayToastMessage(mResponseDetail.errorMsg);
                }
            } else if(param == Constants.RequestParam.CHANGE_PASSWORD) {
                if(mResponseDetail.result.equalsIgnoreCase("success")) {
                    Utility.displayToastMessage("Your password has been changed");
                    // On success the screen closes through the activity's back handling, after the
                    // toast is queued.
                    ForgetPasswordFragment.this.getActivity().onBackPressed();
                }
                else if(mResponseDetail.errorCode.equalsIgnoreCase("406") || mResponseDetail.errorCode.equalsIgnoreCase("407")) {
                    activationCodeWrapper.setError(mResponseDetail.errorMsg);
                    edtActivationCode.requestFocus();
                } else {
                    Utility.displayToastMessage(mResponseDetail.errorMsg);
                }
            }
        }
    }

    /**
     * On failure the dialog is dismissed and no message is shown.
     */
    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam param) {
        if (appCompatDialog != null && appCompatDialog.isShowing()){
            appCompatDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Setting the title on every resume restores it when the user returns from another screen;
        // it runs before the superclass call.
        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, 0);
        super.onResume();
    }

}
