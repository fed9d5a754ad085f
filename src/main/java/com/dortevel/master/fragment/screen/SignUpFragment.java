/*
 * Runs the registration form. onCreateView wires five labelled fields, and a text watcher clears a
 * field's error as soon as it is edited. The sign-up click checks the fields in a fixed order and
 * stops at the first failure, showing its error on that field's wrapper. When every check passes
 * and the network is up, it stores LOGIN_TYPE "1" and sends the register request with this
 * fragment as callback. The callbacks drive a progress dialog that is created anew for each
 * request. On a successful REGISTER response, the name and phone are saved, the fields are cleared
 * and EmailVerificationFragment opens with the entered email.
 */
package com.dortevel.master.fragment.screen;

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
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants.RequestParam;
import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpFragment extends CommonMergeFragment implements AppRequest {

    private static final String TAG = "SignUpFragment";

    View rootView;

    TextInputLayout name_wrapper, email_wrapper, pass_wrapper, confirm_pass_wrapper;

    private TextInputLayout phone_wrapper;

    AppCompatEditText name, email, password, confirm_password;

    private EditText phone;

    Button signUp;
    ProgressBar progressBar;
    TextView resendVerification;


    private int themeColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.signup_fragment, container, false);

        // When the stored toolbar colour is exactly "#d5d5d5", the theme_color resource is used
        // instead; any other stored value is parsed as the theme colour.
        if (AppState.getInstance().appPreferences.getPrimaryToolbarColor().equals("#d5d5d5")) {

            themeColor = Utility.hexToColor(getActivity().getString(R.string.theme_color));
        } else {

            themeColor = Utility.hexToColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor());
        }


        name_wrapper = (TextInputLayout) rootView.findViewById(R.id.name_wrapper);
        email_wrapper = (TextInputLayout) rootView.findViewById(R.id.email_wrapper);
        phone_wrapper = (TextInputLayout) rootView.findViewById(R.id.phone_wrapper);
        pass_wrapper = (TextInputLayout) rootView.findViewById(R.id.password_wrapper);
        confirm_pass_wrapper = (TextInputLayout) rootView.findViewById(R.id.confirm_password_wrapper);

        name_wrapper.setHint(getResources().getString(R.string.name));
        email_wrapper.setHint(getResources().getString(R.string.email_address));
        phone_wrapper.setHint(getResources().getString(R.string.phone));
        phone_wrapper.setHint(getResources().getString(R.string.phone));
        pass_wrapper.setHint(getResources().getString(R.string.pass));
        confirm_pass_wrapper.setHint(getResources().getString(R.string.confirm_pass));


        name = (AppCompatEditText) rootView.findViewById(R.id.name);
        email = (AppCompatEditText) rootView.findViewById(R.id.email);
        phone = (AppCompatEditText) rootView.findViewById(R.id.phone);
        password = (AppCompatEditText) rootView.findViewById(R.id.password);
        confirm_password = (AppCompatEditText) rootView.findViewById(R.id.confirm_password);

        resendVerification = (TextView) rootView.findViewById(R.id.resendVerification);
        // OR-ing the underline flag keeps the paint flags the view already had.
        resendVerification.setPaintFlags(resendVerification.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        resendVerification.setTextColor(themeColor);

        signUp = (Button) rootView.findViewById(R.id.sign_up);
        Utility.setBackground(signUp);

        // Each field gets its own watcher bound to its own wrapper, so editing one field clears
        // only that field's error.
        addTextChangeListener(name, name_wrapper);
        addTextChangeListener(email, email_wrapper);
        addTextChangeListener(phone, phone_wrapper);
        addTextChangeListener(password, pass_wrapper);
        addTextChangeListener(confirm_password, confirm_pass_wrapper);


        // Only on API 23 and later are the field backgrounds tinted light grey. SRC_IN replaces
        // the drawable's colour and keeps its alpha.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            email.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
            name.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
            phone.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
            password.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
            confirm_password.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);

        }


        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The else-if chain shows only the first failing check. For example, a valid name
                // with a blank email sets only the email error, and the phone and password are not
                // checked until the email is fixed.
                if (name.getText().toString().trim().isEmpty()) {

                    name_wrapper.setError(getResources().getString(R.string.name_empty));
                } else if (!validateName(name.getText().toString().trim())) {

                    name_wrapper.setError(getResources().getString(R.string.name_invalid));
                } else if (email.getText().toString().trim().isEmpty()) {

                    email_wrapper.setError(getResources().getString(R.string.email_empty));
                } else if (!isEmailValid(email.getText().toString().trim())) {

                    email_wrapper.setError(getResources().getString(R.string.email_invalid));
                } else if (phone.getText().toString().trim().isEmpty()) {

                    phone_wrapper.setError(getResources().getString(R.string.phone_empty));
                } else if (phone.getText().toString().trim().length() < 10) {

                    phone_wrapper.setError(getResources().getString(R.string.phone_invalid));
                } else if (password.getText().toString().trim().isEmpty()) {

                    pass_wrapper.setError(getResources().getString(R.string.password_empty));
                } else if (password.getText().toString().trim().length() < 6) {

                    pass_wrapper.setError(getResources().getString(R.string.min_length));
                } else if (confirm_password.getText().toString().trim().isEmpty()) {

                    confirm_pass_wrapper.setError(getResources().getString(R.string.password_empty));
                } else if (!password.getText().toString().trim().equals(confirm_password.getText().toString().trim())) {

                    pass_wrapper.setError(getResources().getString(R.string.pass_not_matching));
                    confirm_pass_wrapper.setError(getResources().getString(R.string.pass_not_matching));
                } else {

                    // validation ok.. make the register request

                    try {
                        // getCurrentFocus can be null when no view has focus; the catch lets
                        // registration go on without hiding the keyboard.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (AppUtils.isNetworkConnected(AppState.getInstance().mainActivity)) {

                        // LOGIN_TYPE is written before the request is sent, so it stays set even
                        // if registration then fails.
                        Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putString("LOGIN_TYPE", "1").apply();

                        // All user values are sent trimmed, along with the fixed literal, "male"
                        // and true as given here.
                        ApiRequests.getInstance().registerUser(AppState.getInstance().mainActivity, SignUpFragment.this, RequestParam.REGISTER,
                                name.getText().toString().trim(),
                                email.getText().toString().trim(),
                                "1234567890",
                                password.getText().toString().trim(),
                                phone.getText().toString().trim(),
                                "male", true);
                    } else {

                        // Without a network, only a toast is shown; no request is made and no
                        // dialog appears.
                        Toast.makeText(getActivity(), getResources().getString(R.string.on_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        resendVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The email is passed untrimmed and may be empty; no validation runs on this path.
                openSignUpVerifyScreen(email.getText().toString());
            }
        });

        return rootView;
    }

    /**
     * Both the resend link and a successful registration go through here, passing the email under
     * the "email" key with flag set to 2.
     */
    private void openSignUpVerifyScreen(String email_id) {

        EmailVerificationFragment fragment = new EmailVerificationFragment();

        Bundle bundle = new Bundle();

        bundle.putString("email", email_id);
        fragment.setArguments(bundle);
        fragment.flag = 2;

        AppState.getInstance().mainActivity.navigateToFragment(fragment);
    }

    /**
     * The parameter name shadows the name field; the watcher acts on whichever EditText is passed
     * in.
     */
    private void addTextChangeListener(EditText name, final TextInputLayout wrapper) {
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // setError(null) is called only when an error is present, so ordinary typing does
                // no extra work.
                if (wrapper.getError() != null)
                    wrapper.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private boolean validateName(String string) {

        // Accepts one or more letters from any script (\p{L}), spaces, dots, apostrophes or
        // hyphens. "O'Neil-Smith" matches, while "Ann2" fails on the digit.
        Pattern pattern = Pattern.compile("^[\\p{L} .'-]+$");
        Matcher matcher = pattern.matcher(string);
        return matcher.matches();
    }

    boolean isEmailValid(CharSequence email) {

        // matches() requires the whole string to fit Android's built-in email pattern, not just a
        // part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    AppCompatDialog appCompatDialog;

    @Override
    public <T> void onRequestStarted(BaseTask<T> baseTask, RequestParam code) {

        // A new non-cancelable dialog is built for each request, replacing the field's earlier
        // reference.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pls_wait));
        builder.setMessage(getResources().getString(R.string.register));
        builder.setCancelable(false);
        appCompatDialog = builder.create();
        appCompatDialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> baseTask, RequestParam code) {

        if (appCompatDialog != null && appCompatDialog.isShowing()) {

            // dismiss() closes the dialog and detaches it from the window.
            appCompatDialog.dismiss();
        }

        Gson gson = new Gson();

        // The whole JSON response is mapped onto ResponseBean. The null check covers a response
        // that Gson turns into null.
        ResponseBean responseBean = gson.fromJson(String.valueOf(baseTask.getJsonResponse()), ResponseBean.class);

        if (responseBean != null) {

            ResponseDetail response = responseBean.getResponse();

            // Only REGISTER responses are handled; other codes only dismiss the dialog.
            if (code == RequestParam.REGISTER) {

                // The result comparison ignores case.
                if (response.result.equalsIgnoreCase("success")) {

                    Toast.makeText(AppState.getInstance().mainActivity, R.string.verify, Toast.LENGTH_SHORT).show();

                    // The email is read before the fields are cleared so that it can still be
                    // passed to the verification screen.
                    String email_input = email.getText().toString();

                    AppState.getInstance().appPreferences.setUserName(name.getText().toString().trim());
                    AppState.getInstance().appPreferences.setUserPhone(phone.getText().toString().trim());

                    name.setText("");
                    email.setText("");
                    password.setText("");
                    confirm_password.setText("");
                    phone.setText("");

                    openSignUpVerifyScreen(email_input);

                } else {

                    //IF USER IS NOT REGISTER

                    Toast.makeText(AppState.getInstance().mainActivity, response.errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> baseTask, RequestParam code) {

        // A failed request only closes the dialog. No message is shown, and the entered values are
        // kept.
        if (appCompatDialog != null && appCompatDialog.isShowing()) {

            appCompatDialog.dismiss();
        }
    }
}
