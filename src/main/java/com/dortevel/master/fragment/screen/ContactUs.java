/*
 * Builds a contact form screen and sends its contents to the Contact us API. onCreateView inflates
 * the form, adds watchers that clear field errors, builds an intro text that can end in a tappable
 * phone number, and sets a submit handler that checks the fields in a fixed order. Input that
 * passes every check, with a network connection, goes to ApiRequests.contactUs with this fragment
 * as the AppRequest callback. onRequestStarted creates and shows the shared appCompatDialog, and
 * onRequestCompleted and onRequestFailed dismiss it, so the start callback must run before either
 * of them. On a "success" result the form is cleared and the screen is left through a back press.
 */
package com.dortevel.master.fragment.screen;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import catalog.widget.NoEmoticonEditText;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.global.AppState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class builds the contact page. It validates the entered details and
 * sends them through the Contact us API.
 */

public class ContactUs extends CommonMergeFragment implements AppRequest {
    private TextInputLayout editTextNameWrapper, editTextEmailWrapper, editTextMessageWrapper, editTextPhoneWrapper;     //textInput wrappers
    private NoEmoticonEditText editTextName, editTextEmail;                             //edittexts for getting contact details
    private EditText editTextMessage;
    private AppCompatEditText editTextPhone;
    private View view;
    private Button submitButton;
    private TextView contactUsTextView;
    private AppCompatDialog appCompatDialog;
    /**
     * Both start empty, so a screen opened without product arguments takes the shorter contactUs
     * call in the submit handler.
     */
    private String productName = "", productId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * @param inflater           used to inflate layout
     * @param savedInstanceState used to get view state for destroyed view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Product context given by whoever opened the screen; it replaces the empty defaults only
        // when arguments exist.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            productName = bundle.getString("PRODUCT_NAME");
            productId = bundle.getString("PRODUCT_ID");
        }
        // ADJUST_RESIZE makes the host window shrink when the soft keyboard opens, so the lower
        // fields and the submit button stay reachable.
        AppState.getInstance().mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        view = inflater.inflate(R.layout.contact_us_fragment, container, false);
        // screen_title is a field of CommonMergeFragment and is passed to the action bar on the
        // next line.
        screen_title = "Contact Us";
        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, 0);//method to set action bar title for this screen
        setHasOptionsMenu(true);
        editTextNameWrapper = (TextInputLayout) view.findViewById(R.id.editTextNameWrapper);
        editTextEmailWrapper = (TextInputLayout) view.findViewById(R.id.editTextEmailWrapper);
        editTextMessageWrapper = (TextInputLayout) view.findViewById(R.id.editTextMessageWrapper);
        editTextPhoneWrapper = (TextInputLayout) view.findViewById(R.id.editTextPhoneWrapper);
        editTextName = (NoEmoticonEditText) view.findViewById(R.id.editTextName);
        editTextEmail = (NoEmoticonEditText) view.findViewById(R.id.editTextEmail);
        editTextMessage = (EditText) view.findViewById(R.id.editTextMessage);
        editTextPhone = (AppCompatEditText) view.findViewById(R.id.editTextPhone);
        submitButton = (Button) view.findViewById(R.id.submitButton);
        contactUsTextView = (TextView) view.findViewById(R.id.contact_us_text);
        editTextNameWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.full_name));
        // Each of the four watchers clears its wrapper's error on the first edit, so a message
        // from the last failed submit goes away as soon as the user types in that field.
        editTextName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTextNameWrapper.getError() != null) {
                    editTextNameWrapper.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editTextEmailWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.email));
        editTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTextEmailWrapper.getError() != null) {
                    editTextEmailWrapper.setError(null);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        editTextPhoneWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.phone));
        editTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTextPhoneWrapper.getError() != null) {
                    editTextPhoneWrapper.setError(null);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });
        editTextMessageWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.message_suggestion));
        editTextMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTextMessageWrapper.getError() != null) {
                    editTextMessageWrapper.setError(null);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // The phone link is built only when the stored contact phone is non-null and non-empty;
        // otherwise the plain intro text is set at the else branch.
        if (AppState.getInstance().appPreferences.getContactPhone() != null && !AppState.getInstance().appPreferences.getContactPhone().isEmpty()) {
            String string1 = getString(R.string.contact_us_text);
            String str = " Or you can call us now at ";

            string1 = string1 + str;

            // The spans run from string1.length() to the end, which covers exactly the number;
            // with a 20-character intro, string1 is 47 characters because the appended sentence is
            // 27, and an 8-digit number gives spans over positions 47 to 55.
            String phoneNumber = string1 + AppState.getInstance().appPreferences.getContactPhone();

            Spannable sb = new SpannableString(phoneNumber);
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#2287d5")), string1.length(), phoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A tap dials the stored phone through Utility.performCall; updateDrawState turns off
            // the span's own underline, and the UnderlineSpan added later draws it instead.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Utility.performCall(contactUsTextView, AppState.getInstance().appPreferences.getContactPhone());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            // ClickableSpan gets no taps unless the TextView uses LinkMovementMethod; the
            // transparent highlight hides the tint shown while a link is pressed.
            contactUsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            contactUsTextView.setHighlightColor(Color.TRANSPARENT);
            sb.setSpan(clickableSpan, string1.length(), phoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new UnderlineSpan(), string1.length(), phoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contactUsTextView.setText(sb);
        } else {
            contactUsTextView.setText(getString(R.string.contact_us_text));
        }

        // Tints each field's underline background with the theme's primary color.
        editTextName.getBackground().setColorFilter(Utility.getPrimaryThemeColor(), PorterDuff.Mode.SRC_ATOP);
        editTextEmail.getBackground().setColorFilter(Utility.getPrimaryThemeColor(), PorterDuff.Mode.SRC_ATOP);
        editTextMessage.getBackground().setColorFilter(Utility.getPrimaryThemeColor(), PorterDuff.Mode.SRC_ATOP);
        editTextPhone.getBackground().setColorFilter(Utility.getPrimaryThemeColor(), PorterDuff.Mode.SRC_ATOP);
        Utility.setBackground(submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order name, email, phone, message; the first failure sets that
                // wrapper's error, moves focus there and stops, so no request is sent and later
                // fields are not checked.
                if (editTextName.getText().toString().trim().isEmpty()) {
                    editTextNameWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.name_error));
                    editTextNameWrapper.requestFocus();
                } else if (!validateName(editTextName.getText().toString().trim())) {
                    editTextNameWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.name_invalid));
                    editTextNameWrapper.requestFocus();
                } else if (editTextEmail.getText().toString().trim().isEmpty() ||
                        !Utility.isValidEmail(editTextEmail.getText().toString().trim())) {
                    editTextEmailWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.email_error));
                    editTextEmailWrapper.requestFocus();

                } else if (editTextPhone.getText().toString().trim().isEmpty()) {
                    editTextPhoneWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.phone_error));
                    editTextPhoneWrapper.requestFocus();
                } else if (editTextPhone.getText().toString().trim().length() < 8 || editTextPhone.getText().toString().trim().length() > 15) {
                    editTextPhoneWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.phone_length_error));
                    editTextPhoneWrapper.requestFocus();
                } else if (editTextMessage.getText().toString().trim().isEmpty()) {
                    editTextMessageWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.message_error));
                    editTextMessageWrapper.requestFocus();
                } else if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
                    // Product name and id are sent only when both are non-empty; if either is
                    // empty, the call without product details is used.
                    if (!productId.isEmpty() && !productName.isEmpty()) {
                        ApiRequests.getInstance().contactUs(AppState.getInstance().mainActivity, ContactUs.this, Constants.RequestParam.CONTACT_US, editTextName.getText().toString().trim(), editTextEmail.getText().toString().trim(), editTextMessage.getText().toString().trim(), editTextPhone.getText().toString().trim(), productName, productId);
                    } else {
                        ApiRequests.getInstance().contactUs(AppState.getInstance().mainActivity, ContactUs.this, Constants.RequestParam.CONTACT_US, editTextName.getText().toString().trim(), editTextEmail.getText().toString().trim(), editTextMessage.getText().toString().trim(), editTextPhone.getText().toString().trim());
                    }
                    // Hides the soft keyboard after the request is made, using the window token of
                    // the view that currently has focus.
                    InputMethodManager imm = (InputMethodManager) AppState.getInstance().mainActivity.getSystemService(AppState.getInstance().mainActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(AppState.getInstance().mainActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    Utility.displayToastMessage(R.string.no_internet_alert);          //common method to display toast messages
                }
            }
        });
        // Reports this screen to analytics under the ContactUs string.
        sendStringToAnalytics(getString(R.string.ContactUs));
        return view;
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> baseTask,
                                     Constants.RequestParam requestParam) {

        // Only the Contact us request shows the wait dialog; setCancelable(false) keeps it open
        // until a completion or failure callback dismisses it.
        if (requestParam == Constants.RequestParam.CONTACT_US) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getInstance().mainActivity);
            builder.setTitle(getResources().getString(R.string.pls_wait));
            builder.setMessage(getResources().getString(R.string.sending_msg));
            builder.setCancelable(false);
            appCompatDialog = builder.create();
            appCompatDialog.show();

        }

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> baseTask,
                                       Constants.RequestParam requestParam) {
        Gson gson = new Gson();

        // A null JSON response becomes an empty string before Gson parses it into ResponseBean to
        // read the result field.
        String response_string = baseTask.getJsonResponse() == null ? "" : baseTask.getJsonResponse().toString();
        ResponseDetail responseDetail = gson.fromJson(response_string, ResponseBean.class).getResponse();

        if (requestParam == Constants.RequestParam.CONTACT_US) {              //request param of the Contact us API
            // The result is compared without case, so "SUCCESS" also counts; any other result
            // keeps the form as it is and only closes the dialog.
            if (responseDetail.result.equalsIgnoreCase("success")) {
                editTextName.setText("");
                editTextEmail.setText("");
                editTextPhone.setText("");
                editTextMessage.setText("");
                Utility.displayToastMessage(R.string.contactus_success);
                // The back press leaves the contact screen once the success toast has been shown.
                AppState.getInstance().mainActivity.onBackPressed();
            }
        }
        // Dismisses the dialog created in onRequestStarted whatever the request param is.
        appCompatDialog.dismiss();      //close dialog if request completed
    }


    /**
     * validate your name with regular expression
     *
     * @param name name for validation
     * @return true valid name, false invalid name
     */
    private boolean validateName(String name) {
        // Accepts one or more Unicode letters, spaces, periods, apostrophes or hyphens, and
        // nothing else: "A. B-C" passes, while "R2" fails on the digit. The pattern is compiled
        // again on each call.
        String NAME_PATTERN = "^[\\p{L} .'-]+$";
        Pattern pattern = Pattern.compile(NAME_PATTERN);
        Matcher matcher = pattern.matcher(name);

        return matcher.matches();

    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> baseTask,
                                    Constants.RequestParam requestParam) {
        // On failure the dialog closes and a toast is shown; the fields keep their text so the
        // user can submit again.
        appCompatDialog.dismiss();
        Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getResources().getString(R.string.on_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        // Sets the title again on every resume, for example when returning from a screen that
        // changed it.
        AppState.getInstance().mainActivity.setActionBarTitle("Contact Us", 0);//method to set action bar title for this screen
        super.onResume();
    }

}
