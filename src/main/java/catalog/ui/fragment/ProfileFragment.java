/*
 * Shows and edits the customer's profile (name, email, phone, gender) and opens the address
 * editor. refreshView first fills the form from stored preferences and then sends a
 * GET_PROFILE_DATA request. If that request succeeds, the form is filled from the server, the
 * values are saved back to preferences, and a FETCH_ADDRESS request follows whose result sets the
 * address button's label and keeps the address. Saving copies the form into the four string
 * fields, validates them in a fixed order and sends UPDATE_PROFILE_DATA. All three requests return
 * through the same AppRequest callbacks, which tell them apart by request tag.
 */
package catalog.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import catalog.beans.Address;
import catalog.beans.Profile;
import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.beans.ScreenData;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants.RequestParam;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;
import catalog.widget.NoDefaultSpinner;
import catalog.widget.NoEmoticonEditText;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.global.AppState;

/**
 * One AppRequest listener serves all three request tags, so every callback below branches on the
 * tag rather than on the task.
 */
public class ProfileFragment extends CommonRetailFragment implements View.OnClickListener, AppRequest {

    /**
     * Copies of the form made by assignValuesToStrings; isValidateForm and updateUserProfile read
     * these copies, not the widgets, so the copy must be taken first. gender ends up as "male",
     * "female" or "" when the spinner is on neither position 0 nor 1.
     */
    String personName = "";
    String email = "";
    String telephone = "";
    String gender = "";
    /**
     * define all the widgets here
     */
    private NoEmoticonEditText nameEditText, emailEditText, phoneEditText;
    private NoDefaultSpinner genderSpinner;
    private Button btnSave, btnAddNewAddress;
    private TextInputLayout editTextNameWrapper, editTextEmailWrapper, editTextPhoneWrapper;

    private Context mContext;
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Address from the last successful FETCH_ADDRESS response whose screen data was present; it
     * stays null until then and is what the address editor receives.
     */
    private Address address;
    private ProgressBar progress_bar_profile;
    private String addressResponse = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        screen_title = "Profile";
        setHasOptionsMenu(true);
        btnSave = (Button) v.findViewById(R.id.btnSave);

        // Non-cancelable wait dialog on the shared main activity; onRequestStarted shows it for
        // every tag except FETCH_ADDRESS, which uses the inline progress bar instead.
        progressDialog = new ProgressDialog(AppState.getInstance().mainActivity);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.setCancelable(Boolean.FALSE);
        Utility.setBackground(btnSave);

        btnAddNewAddress = (Button) v.findViewById(R.id.btnAddNewAddress);
        // When the stored retail app type equals 3 the address button is hidden; any other value
        // shows it.
        if (AppState.getInstance().appPreferences.getRetailAppType() == 3) {
            btnAddNewAddress.setVisibility(View.GONE);
        } else {
            btnAddNewAddress.setVisibility(View.VISIBLE);
        }
        Utility.setBackground(btnAddNewAddress);

        btnAddNewAddress.setOnClickListener(this);

        progress_bar_profile = (ProgressBar) v.findViewById(R.id.progress_bar_profile);
        progress_bar_profile.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);


        /***
         * removing the hint animation of the edittext wrapper
         */
        editTextNameWrapper = (TextInputLayout) v.findViewById(R.id.editTextNameWrapper);
        editTextEmailWrapper = (TextInputLayout) v.findViewById(R.id.editTextEmailWrapper);
        editTextPhoneWrapper = (TextInputLayout) v.findViewById(R.id.editTextPhoneWrapper);

        // Hint animation is off while the fields are filled from preferences and the server
        // response; the GET_PROFILE_DATA success branch turns it back on once the data is in
        // place.
        editTextNameWrapper.setHintAnimationEnabled(false);
        editTextEmailWrapper.setHintAnimationEnabled(false);
        editTextPhoneWrapper.setHintAnimationEnabled(false);


        /***
         * assigning widgets values
         */
        nameEditText = (NoEmoticonEditText) v.findViewById(R.id.nameEditText);
        emailEditText = (NoEmoticonEditText) v.findViewById(R.id.editTextEmail);
        phoneEditText = (NoEmoticonEditText) v.findViewById(R.id.phoneEditText);
        genderSpinner = (NoDefaultSpinner) v.findViewById(R.id.genderSpinner);
        genderSpinner.setPrompt("Select Gender");

        // Item order matters: assignValuesToStrings maps position 0 to "male" and 1 to "female",
        // and setApiResponseToUi selects those same positions, so reordering genderArray would
        // swap the stored gender.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AppState.getInstance().mainActivity,
                R.layout.spinner_list_item, getResources().getStringArray(R.array.genderArray));
        genderSpinner.setAdapter(adapter);

        /***
         *
         * Clear the field's error as soon as its text changes
         */

        editTextNameWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.full_name));
        // Each of the three watchers only clears its wrapper's error on the first text change, so
        // an error set by isValidateForm disappears as soon as the user edits that field; the
        // other callbacks do nothing.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (editTextNameWrapper.getError() != null) {
                    editTextNameWrapper.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        editTextEmailWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.email));
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (editTextEmailWrapper.getError() != null) {
                    editTextEmailWrapper.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        editTextPhoneWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.phone));
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (editTextPhoneWrapper.getError() != null) {
                    editTextPhoneWrapper.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Tints each field's background with the theme color; any exception is only logged, so the
        // view is still returned without the tint.
        try {
            nameEditText.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
            emailEditText.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
            phoneEditText.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // TYPE_NULL keeps the soft keyboard from editing the email field, so its text normally
        // comes from preferences or the profile response; getUserProfile sends that text as the
        // lookup value.
        emailEditText.setInputType(InputType.TYPE_NULL);

        setHasOptionsMenu(Boolean.TRUE);
        // mContext is the context later passed to every request and used for the result toasts.
        mContext = AppState.getInstance().mainActivity;
        btnSave.setOnClickListener(this);


        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained instance keeps fields such as address and the form copies across configuration
        // changes; activity is taken from AppState rather than from the attach callback.
        setRetainInstance(true);
        activity = AppState.getInstance().mainActivity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                assignValuesToStrings();
                if (isValidateForm()) {
                    updateUserProfile();
                    try {
                        InputMethodManager inputManager = (InputMethodManager)
                                AppState.getInstance().mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(
                                AppState.getInstance().mainActivity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        //ignore this.
                    }

                }
                break;
            case R.id.btnAddNewAddress:
                // The editor receives the fetched address, which is still null if no FETCH_ADDRESS
                // succeeded with screen data, plus the integer 0 under the
                // "camefromonaddnewaddress" key.
                AddNewAddressFragment addNewAddressFragment = new AddNewAddressFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("INTENT_ADDRESS_STRING", address);
                bundle.putInt("camefromonaddnewaddress", 0);
                addNewAddressFragment.setArguments(bundle);
                AppState.getInstance().mainActivity.navigateToFragment(addNewAddressFragment);
                break;

        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> baseTask, RequestParam request_tag) {
        if (request_tag == RequestParam.FETCH_ADDRESS) {
            progress_bar_profile.setVisibility(View.VISIBLE);
        } else if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_profile, menu);
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> baseTask, RequestParam request_tag) {
        try {
            Gson gson = new Gson();
            // A null body becomes "", for which Gson returns null. getResponse then throws into
            // the outer catch, which closes the dialog too.
            String jsonResponse = null != baseTask.getJsonResponse() ? baseTask.getJsonResponse().toString() : "";
            ResponseDetail responseDetail = gson.fromJson(jsonResponse, ResponseBean.class).getResponse();
            // A profile success stores a non-empty auth token, logs the screen to analytics and
            // fills the form, then starts the address fetch, so the address is only requested
            // after a profile load succeeds; a non-success result just closes the dialog.
            if (request_tag == RequestParam.GET_PROFILE_DATA) {
                if (responseDetail.result.equalsIgnoreCase("success")) {
                    if (responseDetail.auth_token != null && !responseDetail.auth_token.isEmpty())
                        AppState.getInstance().appPreferences.setAuthToken(responseDetail.auth_token);
                    sendStringToAnalytics(getString(R.string.ProfileFragment));
                    ScreenData screen_data = gson.fromJson(jsonResponse, ResponseBean.class).getScreen_data();
                    setApiResponseToUi(screen_data.getProfile());
                    editTextNameWrapper.setHintAnimationEnabled(true);
                    editTextEmailWrapper.setHintAnimationEnabled(true);
                    editTextPhoneWrapper.setHintAnimationEnabled(true);
                    Log.i("ProfileFrag", screen_data.toString());
                    // The address fetch starts before the dialog is dismissed below;
                    // onRequestStarted for FETCH_ADDRESS shows the bar, so the UI switches from
                    // the dialog to the inline bar.
                    ApiRequests.getInstance().fetchAddress(mContext, this, RequestParam.FETCH_ADDRESS);
                }
            } else if (request_tag == RequestParam.UPDATE_PROFILE_DATA) {
                // Inner try keeps a failure while applying the update result from skipping the
                // dialog dismissal after the branches.
                try {
                    if (responseDetail.result.equalsIgnoreCase("success")) {
                        if (responseDetail.auth_token != null && !responseDetail.auth_token.isEmpty())
                            AppState.getInstance().appPreferences.setAuthToken(responseDetail.auth_token);
                        ScreenData screen_data = gson.fromJson(jsonResponse, ResponseBean.class).getScreen_data();
                        // On success the preferences get the current form text, not values read
                        // back from the server.
                        setSharedPreferenceData();
                        Toast.makeText(mContext, screen_data.getStatus(), Toast.LENGTH_SHORT).show();
                        SharedPreferences sharedPreferences = Utility.getAppPreferences(AppState.getInstance().mainActivity);
                        // While the stored CHECKOUT_TO_PROFILE flag is true, each successful save
                        // moves on to the cart detail screen; the flag is read but not changed
                        // here.
                        boolean fromAnotherActivity = sharedPreferences.getBoolean("CHECKOUT_TO_PROFILE", false);
                        if (fromAnotherActivity) {
                            AppState.getInstance().mainActivity.navigateToFragment(new CartDetailFragment());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (request_tag == RequestParam.FETCH_ADDRESS) {
                // The bar is hidden before parsing so it goes away even if the result handling
                // throws.
                progress_bar_profile.setVisibility(View.INVISIBLE);
                try {
                    if (responseDetail.result.equalsIgnoreCase("success")) {
                        // Success with screen data keeps the address and relabels the button
                        // "Change Address"; success without screen data leaves label and address
                        // unchanged; any other result labels it "Add New Address".
                        if (gson.fromJson(jsonResponse, ResponseBean.class).getScreen_data() != null) {
                            address = gson.fromJson(jsonResponse, ResponseBean.class).getScreen_data().getAddress();
                            addressResponse = baseTask.getJsonResponse().toString();
                            btnAddNewAddress.setText("Change Address");
                        }
                    } else {
                        btnAddNewAddress.setText("Add New Address");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Dismissal runs after every tag's branch, so the dialog shown for a profile load or
            // update closes whether or not the result was a success.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

    }


    @Override
    public <T> void onRequestFailed(BaseTask<T> baseTask, RequestParam request_tag) {

        if (request_tag == RequestParam.FETCH_ADDRESS)
            progress_bar_profile.setVisibility(View.INVISIBLE);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        Toast.makeText(mContext, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();

    }

    /*
    * get profile value from SharedPrefs
    * */
    private void getSharedPreferenceData() {


        // Restores only the three text fields from preferences; the gender spinner is not set
        // here, and any exception is only logged.
        try {

            nameEditText.setText(AppState.getInstance().appPreferences.getUserName());
            emailEditText.setText(AppState.getInstance().appPreferences.getUserEmail());
            phoneEditText.setText(AppState.getInstance().appPreferences.getUserPhone());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * set profile value to SharedPrefs
    * */
    private void setSharedPreferenceData() {

        AppState.getInstance().appPreferences.setUserName(nameEditText.getText().toString());
        AppState.getInstance().appPreferences.setUserEmail(emailEditText.getText().toString());
        AppState.getInstance().appPreferences.setUserPhone(phoneEditText.getText().toString());
        // Gender is written only when the spinner has a selected item, so with nothing selected
        // the previously stored gender stays.
        if (genderSpinner.getSelectedItem() != null)
            AppState.getInstance().appPreferences.setUserGender(genderSpinner.getSelectedItem().toString());

    }


    /*
    *
    * Call Service to Get User Profile
    * */
    private void getUserProfile() {

        // The lookup value is whatever the email field holds at call time; refreshView fills it
        // from preferences first, so an empty stored email sends "".
        ApiRequests.getInstance().getCustomerProfile(mContext, this, RequestParam.GET_PROFILE_DATA,
                emailEditText.getText().toString());
    }


    /*
    *
    * Call Service to update User Prifle
    * */
    private void updateUserProfile() {

        // Sends the copies made by assignValuesToStrings, not the live widget text, so edits made
        // after Save was pressed are not included.
        ApiRequests.getInstance().updateCustomerProfile(mContext, this, RequestParam.UPDATE_PROFILE_DATA, personName, email, telephone, gender);

    }

    /*
   *
   * set Value to ui that getting from response
   * */
    private void setApiResponseToUi(Profile bean) {

        // Each non-null value is shown trimmed but stored untrimmed, and the
        // setSharedPreferenceData call at the end then overwrites the stored text with the trimmed
        // field text; for example " Ann " is shown as "Ann", stored as " Ann ", then rewritten as
        // "Ann".
        if (bean.getFullname() != null) {
            nameEditText.setText(bean.getFullname().trim());
            AppState.getInstance().appPreferences.setUserName(bean.getFullname());
        }
        if (bean.getEmail() != null) {
            emailEditText.setText(bean.getEmail().trim());
            AppState.getInstance().appPreferences.setUserEmail(bean.getEmail());
        }
        if (bean.getPhone() != null) {
            phoneEditText.setText(bean.getPhone().trim());
            AppState.getInstance().appPreferences.setUserPhone(bean.getPhone());
        }

        // Matching ignores case; a gender other than male or female leaves the spinner selection
        // as it was.
        if (bean.getGender() != null) {
            if (bean.getGender().equalsIgnoreCase("male"))
                genderSpinner.setSelection(0);
            else if (bean.getGender().equalsIgnoreCase("female"))
                genderSpinner.setSelection(1);

        }


        setSharedPreferenceData();

    }


    /*
   * read the form values into the fields used for validation and update
   * */

    private void assignValuesToStrings() {

        // Text is copied exactly as typed, without trimming, so a name of only spaces passes the
        // isEmpty check in isValidateForm.
        personName = nameEditText.getText().toString();
        email = emailEditText.getText().toString();
        telephone = phoneEditText.getText().toString();

        // Positions follow genderArray: 0 gives "male", 1 gives "female", and any other position,
        // such as no selection, gives "", which validation rejects.
        if (genderSpinner.getSelectedItemPosition() == 0)
            gender = "male";
        else if (genderSpinner.getSelectedItemPosition() == 1)
            gender = "female";
        else gender = "";

    }


    /**
     * Checks run in a fixed order and only the first failure is reported, so an empty name with a
     * bad email shows only the name error. An empty and a malformed email both use email_error. A
     * phone must be non-empty and at most 15 characters (15 passes, 16 fails). A missing gender
     * shows a toast instead of a field error.
     */
    private boolean isValidateForm() {
        if (personName.isEmpty()) {
            editTextNameWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.name_error));
        } else if (email.isEmpty()) {
            editTextEmailWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.email_error));
        } else if (!Utility.isValidEmail(email)) {
            editTextEmailWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.email_error));
        } else if (telephone.isEmpty() || telephone.length() > 15) {
            editTextPhoneWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.phone_error));
        } else if (gender.isEmpty()) {
            Utility.displayToastMessage("Please select your gender");
        } else return true;


        return false;
    }

    @Override
    public void refreshView() {
        super.refreshView();

        // When the checkout flag is set, the user is asked for a phone number before the data
        // loads.
        SharedPreferences sharedPreferences = Utility.getAppPreferences(AppState.getInstance().mainActivity);
        boolean fromAnotherActivity = sharedPreferences.getBoolean("CHECKOUT_TO_PROFILE", false);
        if (fromAnotherActivity) {
            Utility.displayToastMessage("Please enter your phone no to proceed.");
        }

        // Order matters: the stored values must be in the fields before getUserProfile reads the
        // email field for its request.
        getSharedPreferenceData();
        getUserProfile();

    }

    @Override
    public void onResume() {
        // The action bar title is set before the superclass resume runs.
        AppState.getInstance().mainActivity.setActionBarTitle("Profile", 0);
        super.onResume();
    }
}
