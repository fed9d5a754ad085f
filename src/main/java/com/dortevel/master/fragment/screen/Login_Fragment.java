/*
 * Runs the login screen for email/password and Facebook sign-in, and routes the user onward once
 * the backend accepts them. onCreateView builds the form, wires the buttons and asks the backend
 * for login settings. The request callbacks then store those settings and call setScreen to decide
 * which login sections are visible. Both login paths end in a backend request: email goes to
 * login, and Facebook goes to onloginsuccess, a Graph "me" request and then registerUser. Both
 * results arrive in onRequestCompleted, which saves the profile in AppState preferences and picks
 * the next screen from fromFragment. Requests and the Facebook helper are bound to the static
 * getInstance() object, so the callbacks reach that object rather than necessarily this one.
 */
package com.dortevel.master.fragment.screen;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.beans.Cart_Bean;
import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.beans.ScreenData;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.ui.fragment.CartFragment;
import catalog.ui.fragment.OrderFragment;
import catalog.ui.fragment.RatingByUser;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;

import com.eureka.my.jiet.R;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.dortevel.master.common.FacebookLoginHelper;
import com.dortevel.master.db.DbQueryHelper;
import com.dortevel.master.callbacks.EmptyMarker;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.firebasechat.ui.ChatRoomActivity;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;
import com.dortevel.master.social.fragment.MultiplePostFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_Fragment extends CommonMergeFragment implements  AppRequest , EmptyMarker{

    private static String TAG = Login_Fragment.class.getSimpleName();

    View rootView;

    /**
     * Wrappers that show the validation error text for each field; the TextWatchers below clear an
     * error as soon as the user edits that field.
     */
    TextInputLayout email_wrapper,password_wrapper;

    /**
     * Set to true only when the login-settings request answers with result "error". setScreen then
     * shows the email form and hides the logo and description.
     */
    boolean retailApp = false;

    /**
     * Recomputed on each successful login. It is true when fromFragment matches none of the known
     * codes, in which case the login screen is simply closed with onBackPressed instead of opening
     * a new fragment.
     */
    boolean simpleLogin = false;

    /**
     * True only when the FROM_FRAGMENT argument is 6. It stops the generic back-stack and drawer
     * step after login, because runChat already closes this screen and refreshes the drawer
     * itself.
     */
    boolean loginForFirebase=false;

    /**
     * Both containers start with their layout visibility and are made visible by setScreen only
     * when the stored login_method list names them.
     */
    RelativeLayout emailLogin_container, fbLogin_container;

    /**
     * Inline spinner used only while the login-settings request runs; LOGIN and REGISTER use the
     * modal dialog instead.
     */
    private LinearLayout progress;

    SimpleDraweeView logo;

    TextView description;

    AppCompatEditText email_edt, password_edt;

    TextView txtForgotPass;

    /**
     * Non-cancelable "please wait" dialog created in onRequestStarted for every request except the
     * login-settings one, and dismissed in onRequestCompleted or onRequestFailed.
     */
    AppCompatDialog appCompatDialog;

    /**
     * Facebook profile values filled by the Graph callback in onloginsuccess and passed to
     * registerUser; the id doubles as two arguments of that call.
     */
    private String id;

    private String name;

    private String gender;

    private String userEmail;

    private String userEmailForChangePassword = null;
    private AlertDialog alertDialog = null;

    LinearLayout default_login_container;

    FrameLayout fb_login, optional;

    TextView fb_icon;

    TextView orTextView;

    private int themeColor;

    /**
     * Facebook app id resolved on each Facebook button tap. Until the first tap it stays empty, so
     * logoutFromFacebook does nothing.
     */
    String fbId = "";

    private FirebaseAuth firebaseAuth;

    /**
     * Shared instance that every request and the Facebook helper report back to.
     */
    private static Login_Fragment instance;

    Button btn_login, btn_sign_up;

    /**
     * Code read from the arguments and the saved state that picks where to go after a successful
     * login. It defaults to 0, which routes to CartFragment.
     */
    private int fromFragment;

    /**
     * Extra arguments passed on after login: cartBean to CartFragment for code 1, and the product
     * fields to RatingByUser for code 4.
     */
    private Cart_Bean cartBean;
    private String productId;
    private String productImage;
    private String productTitle;


    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static Login_Fragment getInstance() {

        if (instance == null) {
            instance = new Login_Fragment();
        }
        return instance;
    }

    public Login_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.login_fragment, container, false);

        // When the stored toolbar color is the literal compared here, the theme color comes from
        // the app's theme_color resource; otherwise the stored color is used. The result tints the
        // forgot-password link and the circle behind the "or" label.
        if (AppState.getInstance().appPreferences.getPrimaryToolbarColor().equals("#d5d5d5")) {
            themeColor = Utility.hexToColor(getActivity().getString(R.string.theme_color));
        } else {
            themeColor = Utility.hexToColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor());
        }
       // Without arguments, fromFragment stays 0 and loginForFirebase stays false, so a successful
       // login later opens CartFragment.
       if(getArguments()!=null){
           Bundle bun = getArguments();
           fromFragment = bun.getInt("FROM_FRAGMENT");
           cartBean = bun.getParcelable("cartBean");
           // Bundle.getString returns null for a missing key, so absent product fields just stay
           // null and are forwarded that way.
           try {
               productId = bun.getString("productId");
               productImage = bun.getString("productImage");
               productTitle = bun.getString("productTitle");
           }catch (Exception e){
               e.printStackTrace();
           }
           // Only code 6 marks a chat login; any other value, such as 4, leaves the normal
           // post-login navigation in charge.
           if(fromFragment==6){
               loginForFirebase = true;
           }
           else {
               loginForFirebase = false;
           }
       }
        firebaseAuth = FirebaseAuth.getInstance();
        email_wrapper = (TextInputLayout) rootView.findViewById(R.id.email_wrapper);
        email_wrapper.setHintAnimationEnabled(true);
        email_wrapper.setHint(getResources().getString(R.string.email_address));

        password_wrapper = (TextInputLayout) rootView.findViewById(R.id.password_wrapper);
        password_wrapper.setHintAnimationEnabled(true);
        password_wrapper.setHint(getResources().getString(R.string.pass));

        emailLogin_container = (RelativeLayout) rootView.findViewById(R.id.login_container);

        fbLogin_container = (RelativeLayout) rootView.findViewById(R.id.facebook_container);

        progress = (LinearLayout) rootView.findViewById(R.id.progress);
        // Hidden until onRequestStarted shows it for the login-settings request.
        progress.setVisibility(View.GONE);

        logo = (SimpleDraweeView) rootView.findViewById(R.id.logo);
        // Hidden until setScreen finds a non-empty logo_url in the stored settings.
        logo.setVisibility(View.GONE);


        email_edt = (AppCompatEditText) rootView.findViewById(R.id.email);

        // Both fields are emptied each time the view is built, because the same fragment object is
        // reused by getInstance.
        email_edt.setText("");
        email_edt.getText().clear();
        email_edt.clearFocus();


        password_edt = (AppCompatEditText) rootView.findViewById(R.id.password);

        password_edt.setText("");
        password_edt.getText().clear();
        password_edt.clearFocus();

        txtForgotPass = (TextView) rootView.findViewById(R.id.forgetPass);
        txtForgotPass.setTextColor(themeColor);

        description = (TextView) rootView.findViewById(R.id.description);

        default_login_container = (LinearLayout) rootView.findViewById(R.id.btn_container);

        optional = (FrameLayout) rootView.findViewById(R.id.frame);
        orTextView = (TextView) rootView.findViewById(R.id.or);

        fb_login = (FrameLayout) rootView.findViewById(R.id.fb_login);
        // Disabled while a Facebook attempt runs. It is re-enabled in onloginerror, onlogincancel
        // and the REGISTER failure branch.
        fb_login.setEnabled(true);
        btn_login = (Button) rootView.findViewById(R.id.login);

        Utility.setBackground(btn_login);

        btn_sign_up = (Button) rootView.findViewById(R.id.sign_up);
        Utility.setBackground(btn_sign_up);

        // Gives the "or" separator a circular background in the theme color.
        orTextView.setBackground(AppUtils.createCircleDrawable(themeColor));

        fb_icon = (TextView) rootView.findViewById(R.id.fb_icon);

        // Creates a default ThemeStyle when none exists, so getDefaultFont below has an object to
        // call.
        if (AppState.getInstance().themeStyle == null) {
            AppState.getInstance().themeStyle = new ThemeStyle();
        }

        fb_icon.setTypeface(AppState.getInstance().themeStyle.getDefaultFont());

        // Any edit to the email field removes a shown email error; the password watcher below does
        // the same for its own field.
        email_edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (email_wrapper.getError() != null) {
                    email_wrapper.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        password_edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (password_wrapper.getError() != null) {
                    password_wrapper.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtForgotPass.setTextColor(themeColor);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Login normal

                Utility.getAppPreferences(AppState.getInstance().mainActivity.getApplicationContext()).edit().putString("LOGIN_TYPE", "1").apply();

                String email = email_edt.getText().toString();

                String password = password_edt.getText().toString();

                if (email.isEmpty()) {
                    email_wrapper.setError(getString(R.string.email_empty));
                } else if (!Utility.isValidEmail(email)) {
                    email_wrapper.setError(getResources().getString(R.string.email_invalid));
                } else if (password.isEmpty()) {
                    password_wrapper.setError(getResources().getString(R.string.password_empty));
                } else {

                    // With a connection, the login request starts and the button is disabled until
                    // onRequestCompleted or onRequestFailed re-enables it. Without one, only a
                    // toast is shown and the button stays usable.
                    if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
                        ApiRequests.getInstance().login(AppState.getInstance().mainActivity, Login_Fragment.getInstance(), Constants.RequestParam.LOGIN, email, password);
                        btn_login.setEnabled(false);
                    } else {
                        Utility.displayToastMessage(R.string.no_internet_alert);
                    }
                }
            }
        });

        btn_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens sign-up through the main activity; flag 2 is the same value this class
                // gives the profile screens it opens.
                SignUpFragment fragment = new SignUpFragment();
                fragment.flag = 2;
                AppState.getInstance().mainActivity.navigateToFragment(fragment);
            }
        });

        txtForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the forgot-password screen with the same flag value 2 as sign-up.
                ForgetPasswordFragment fragment = new ForgetPasswordFragment();
                fragment.flag = 2;
                AppState.getInstance().mainActivity.navigateToFragment(fragment);

            }
        });

        fb_login.setOnClickListener(new View.OnClickListener() {
            // Uses the wizard Facebook id when the running package name equals the
            // wizard_package_name resource, and the regular fbid resource otherwise. An empty id
            // only shows a toast and starts nothing.
            @Override
            public void onClick(View view) {

                // Login through fb
                if(AppState.getInstance().mainActivity.getPackageName().equalsIgnoreCase(getString(R.string.wizard_package_name))){
                    fbId = getString(R.string.wizard_fb_id);
                }else {
                    fbId = getResources().getString(R.string.fbid);
                }


                if (!fbId.isEmpty()) {
                    if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
                        // Disables the button against repeated taps and resets the helper. It
                        // stores LOGIN_TYPE "0" so a later REGISTER success takes the Facebook
                        // branch, then hands the singleton to FacebookLoginHelper.
                        fb_login.setEnabled(false);
                        FacebookLoginHelper.reset();
                        Utility.getAppPreferences(AppState.getInstance().mainActivity.getApplicationContext()).edit().putString("LOGIN_TYPE", "0").apply();

                        FacebookLoginHelper.getInstance(AppState.getInstance().mainActivity, Login_Fragment.getInstance());

                    } else {

                        Utility.displayToastMessage(R.string.no_internet_alert);
                    }
                } else {

                    Toast.makeText(getActivity(), "FB app id is empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Asks for the login settings (methods, logo, description) as soon as the view is built.
        // When offline, setScreen is never called, so the login containers keep their layout
        // visibility.
        if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
            ApiRequests.getInstance().getLoginAppLogo(AppState.getInstance().mainActivity, Login_Fragment.getInstance(), Constants.RequestParam.GET_LOGIN_LOGO);

        } else {

            Toast.makeText(AppState.getInstance().mainActivity, R.string.network_issue, Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    /**
     * Shows the login sections described by the JSON stored from the settings request. For
     * {"login_method":["email","facebook"],"logo_url":"","description":"Hi"}, both containers and
     * the optional frame become visible, the logo stays hidden and the description reads "Hi". Any
     * exception, such as malformed JSON or a missing login_method, is swallowed, leaving whatever
     * visibility was already applied.
     */
    private void setScreen() {

        try {
            String auth = AppState.getInstance().appPreferences.getLoginJson();

            email_edt.setText("");
            email_edt.getText().clear();
            email_edt.clearFocus();

            password_edt.setText("");
            password_edt.getText().clear();
            password_edt.clearFocus();

            // In retail mode the email form is always shown and the branding is hidden. Only a
            // "facebook" entry is checked, and it shows the Facebook container but not the
            // optional frame.
            if (retailApp) {
                emailLogin_container.setVisibility(View.VISIBLE);
                logo.setVisibility(View.INVISIBLE);
                description.setVisibility(View.INVISIBLE);

                if (!auth.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(auth);
                    JSONArray jsonArray = jsonObject.getJSONArray("login_method");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String message = jsonArray.getString(i);

                        if (message.equalsIgnoreCase("facebook"))
                            fbLogin_container.setVisibility(View.VISIBLE);
                    }
                }
            } else {

                // Outside retail mode, each section appears only if named in login_method; names
                // are matched without regard to case.
                if (!auth.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(auth);
                    JSONArray jsonArray = jsonObject.getJSONArray("login_method");

                    //email login
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String message = jsonArray.getString(i);

                        if (message.equalsIgnoreCase("email"))
                            emailLogin_container.setVisibility(View.VISIBLE);

                        //for fb
                        if (message.equalsIgnoreCase("facebook")) {
                            fbLogin_container.setVisibility(View.VISIBLE);
                            optional.setVisibility(View.VISIBLE);
                        }
                    }

                    // optString returns an empty string for a missing key, so this check also
                    // covers an absent logo_url.
                    String imageUrl = jsonObject.optString("logo_url");

                    if (!imageUrl.isEmpty()) {
                        logo.setVisibility(View.VISIBLE);
                        logo.setImageURI(Uri.parse(imageUrl));
                    }

                    description.setText(jsonObject.optString("description"));
                }
            }
        } catch (Exception e) {
        }
    }

    boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Facebook login failed: clears the Facebook session, lets the user tap again and shows the
     * exception message.
     */
    public void onloginerror(FacebookException exception) {

        logoutFromFacebook();
        fb_login.setEnabled(true);
        Utility.displayToastMessage(exception.getMessage());
    }


    /**
     * Fetches the Facebook profile for the granted access token, then registers that user with the
     * backend. The request runs asynchronously, and its callback fills the id, name, gender and
     * email fields before calling registerUser.
     */
    public void onloginsuccess(LoginResult result) {
        Log.e("##result", result.toString());

        GraphRequest request = GraphRequest.newMeRequest(
                result.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        Log.e("##GraphResponse", String.valueOf(object));
                        if (object != null) {
                            try {
                                // Email is optional in the Graph result. A missing id or name
                                // throws and is caught, so on a first attempt id stays null and
                                // registration is skipped.
                                if (object.has("email")) {
                                    userEmail = object.getString("email");
                                }
                                id = object.getString("id");
                                name = object.getString("name");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                // getString throws when "gender" is absent, so the exception skips
                                // setUserGender and the stored gender stays as it was.
                                if (object.getString("gender") != null) {

                                    gender = object.optString("gender");
                                }
                                AppState.getInstance().appPreferences.setUserGender(gender);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Registration happens only with a usable Facebook id. The photo URL
                            // is built from that id at 180 by 180, and the email, name and photo
                            // are saved before the request.
                            if(id!=null && !id.isEmpty()){
                                String profileUrl = AppUtils.buildFacebookPictureUrl(id, 180,180);

                                AppState.getInstance().appPreferences.setUserPhoto(profileUrl);
                                AppState.getInstance().appPreferences.setUserEmail(userEmail);
                                AppState.getInstance().appPreferences.setUserName(name);

                                Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putString("LOGIN_TYPE", "0").apply();
                                // LOGIN_TYPE is set to "0" again right before registering, so
                                // onRequestCompleted treats the REGISTER result as a Facebook
                                // login.
                                ApiRequests.getInstance().registerUser(AppState.getInstance().mainActivity, Login_Fragment.getInstance(), Constants.RequestParam.REGISTER, name, userEmail, id, id, "1234568", gender, true);
                            }

                        }
                    }
                });
        // Limits the Graph response to the listed profile fields.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * User backed out of the Facebook dialog: ends any Facebook session, re-enables the button and
     * shows a toast.
     */
    public void onlogincancel() {

        logoutFromFacebook();

        fb_login.setEnabled(true);

        Toast.makeText(AppState.getInstance().mainActivity, "Login cancel", Toast.LENGTH_SHORT).show();
    }

    public void onsharecancel() {

    }

    public void onshareerror(FacebookException error) {


    }

    public void onsharesuccess(Sharer.Result result) {

    }

    /**
     * Runs only after a Facebook id was resolved by a tap on the Facebook button. It initializes
     * the SDK before LoginManager is used, then resets the helper.
     */
    public void logoutFromFacebook() {
        if (!fbId.isEmpty()) {
            FacebookSdk.sdkInitialize(AppState.getInstance().mainActivity.getApplicationContext());
            LoginManager.getInstance().logOut();
            FacebookLoginHelper.reset();
        }
    }

    /**
     * Passes activity results to the Facebook helper bound to the singleton, so the Facebook login
     * can finish after its activity returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookLoginHelper.getInstance(AppState.getInstance().mainActivity, getInstance()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Skips all UI work when the fragment is detached or there is no main activity. The settings
     * request shows only the inline spinner. REGISTER and LOGIN get a titled dialog with their own
     * message, and any other request gets the title alone.
     */
    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam param) {
        if (!isAdded()) {
            return;
        }

        if (AppState.getInstance().mainActivity == null) {
            return;
        }


        if (param != Constants.RequestParam.GET_LOGIN_LOGO) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getInstance().mainActivity);

            builder.setTitle(getResources().getString(R.string.pls_wait));

            if (param == Constants.RequestParam.REGISTER) {
                builder.setMessage(getResources().getString(R.string.register));
            } else if (param == Constants.RequestParam.LOGIN) {
                builder.setMessage(getResources().getString(R.string.login_message));
            }

            builder.setCancelable(false);
            appCompatDialog = builder.create();

            if (appCompatDialog != null && !appCompatDialog.isShowing())
                appCompatDialog.show();
        } else {
            progress.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam param) {
        if (!isAdded()) {
            return;
        }

        if (AppState.getInstance().mainActivity == null) {
            return;
        }

        // The wait dialog is closed before the result is handled, for every request type.
        if (appCompatDialog != null && appCompatDialog.isShowing())
            appCompatDialog.dismiss();


        // A "success" result stores the raw app_details text as the login JSON. An "error" result
        // switches to retail mode. setScreen runs in both cases, but a missing "response" object
        // throws before reaching it.
        if (param == Constants.RequestParam.GET_LOGIN_LOGO) {

            progress.setVisibility(View.GONE);
            try {

                JSONObject jsonObject1 = task.getJsonResponse().getJSONObject("response");
                String result = jsonObject1.optString("result");

                if (result != null && result.equalsIgnoreCase("success")) {

                    // optString turns a nested app_details object into its JSON text, which
                    // setScreen later parses again.
                    String details = task.getJsonResponse().optString("app_details");
                    AppState.getInstance().appPreferences.setLoginJson(details);
                } else if (result != null && result.equalsIgnoreCase("error")) {
                    Log.e("####Resp", "Request Failed");
                    retailApp = true;

                }

                setScreen();

            } catch (JSONException e) {

                e.printStackTrace();
            }
        } else {

            // Parses the whole JSON response into a ResponseBean and reads its response part for
            // the result, token and error message.
            Gson gson = new Gson();
            ResponseBean responseBean = gson.fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);

            if (responseBean != null) {
                ResponseDetail response = responseBean.getResponse();

                // A REGISTER result always comes from the Facebook path in the shown code, since
                // onloginsuccess is its only caller here.
                if (param == Constants.RequestParam.REGISTER) {

                    if (response.result.equalsIgnoreCase("success")) {

                        //login
                        Utility.displayToastMessage("Login Successful");

                        // The keyboard is hidden only when some view holds focus.
                        InputMethodManager imm = (InputMethodManager) AppState.getInstance().mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

                        View focusedView = AppState.getInstance().mainActivity.getCurrentFocus();
                        if (focusedView != null) {
                            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                        }

                        // A missing or empty token keeps the previously stored auth token.
                        if (response.auth_token != null && !response.auth_token.isEmpty()) {
                            AppState.getInstance().appPreferences.setAuthToken(response.auth_token);
                        }

                        // Each profile value from screen_data is trimmed and stored only when
                        // non-empty, so blank values never overwrite stored ones.
                        ScreenData screenData = responseBean.getScreen_data();

                        if (screenData.getName() != null && !screenData.getName().isEmpty()) {
                            AppState.getInstance().appPreferences.setUserName(screenData.getName().trim());
                        }

                        if (screenData.getUser_id() != null && !screenData.getUser_id().isEmpty()) {
                            AppState.getInstance().appPreferences.setUserId(screenData.getUser_id().trim());
                        }

                        if (screenData.getProfile_image() != null && !screenData.getProfile_image().isEmpty()) {
                            AppState.getInstance().appPreferences.setUserPhoto(screenData.getProfile_image().trim());
                            AppState.getInstance().appPreferences.setUserPhoto(screenData.getProfile_image().trim());
                        }

                        if (screenData.getEmail() != null && !screenData.getEmail().isEmpty()) {
                            AppState.getInstance().appPreferences.setUserEmail(screenData.getEmail().trim());
                        }

                        // Runs after the profile is stored, because
                        // addCurrentUserInFirebaseBackend reads the user id, name, email and photo
                        // back from preferences.
                        if (AppState.getInstance().appPreferences.isFirebaseChatEnabled()) {
                            AppState.getInstance().appPreferences.setFirebaseUserId(screenData.getReferenceUserId());
                            addCurrentUserInFirebaseBackend();
                        }

                        email_edt.getText().clear();
                        password_edt.getText().clear();

                        // Stores the server cart count as an int preference whenever screen_data
                        // includes one.
                        if (screenData.getCartcount() != null) {
                            Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("CART_COUNT", Integer.valueOf(screenData.getCartcount())).apply();
                        }

                        // LOGIN_TYPE defaults to "1", so only a Facebook attempt ("0") reaches the
                        // post-login flow here. Any other value re-enables the email button and
                        // navigates to the singleton login screen again.
                        if (Utility.getAppPreferences(AppState.getInstance().mainActivity).getString("LOGIN_TYPE", "1").equalsIgnoreCase("0")) {
                            AppState.getInstance().appPreferences.setUserEmail(responseBean.getScreen_data().getEmail());
                            AppState.getInstance().mainActivity.resetSession();
                            //check login state then move to cart screen
                            if (AppState.getInstance().appPreferences.getLoginEnabled() == 1) {
                                // A login-enabled value of 1 is consumed by resetting it to 0, and
                                // no destination screen is opened. Unless launch data is present,
                                // the app refreshes, sends the push token and rebuilds the drawer.
                                AppState.getInstance().appPreferences.setLoginEnabled(0);

                                if (!AppState.getInstance().appPreferences.isLaunchData()) {
                                    AppUtils.refreshIfConnected();
                                    AppState.getInstance().requestManager.sendPushToken(AppState.getInstance().appPreferences.getPushToken());
                                    AppState.getInstance().mainActivity.setupNavigationDrawer();
                                }


                            } else {
                                // Picks the next screen from fromFragment: 0 opens the cart, 1 the
                                // cart with cartBean, 3 edit or view profile, 4 rating with the
                                // product fields, 5 multiple post, 7 orders, 8 loyalty, and 6 the
                                // chat room. Any other value, such as 2, just closes the login
                                // screen.
                                Fragment f = null;
                                simpleLogin = false;
                                if (fromFragment == 0) {
                                    f = new CartFragment();
                                } else if (fromFragment == 1) {
                                    f = new CartFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("cartBean", cartBean);
                                    f.setArguments(bundle);
                                } else if (fromFragment == 3) {
                                    // Depends on the user name stored moments earlier: an empty
                                    // name opens EditProfileFragment, otherwise
                                    // ViewProfileFragment.
                                    if (AppState.getInstance().appPreferences.getUserName().isEmpty()) {
                                        f = new EditProfileFragment();
                                        ((CommonMergeFragment) f).flag = 2;
                                    } else {
                                        f = new ViewProfileFragment();
                                        ((CommonMergeFragment) f).flag = 2;
                                    }
                                } else if (fromFragment == 4) {
                                    f = new RatingByUser();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("productId", productId);
                                    bundle.putString("productImage", productImage);
                                    bundle.putString("productTitle", productTitle);
                                    f.setArguments(bundle);
                                } else if (fromFragment == 5) {
                                    f = new MultiplePostFragment();
                                    ((CommonMergeFragment) f).flag = 0;
                                } else if (fromFragment == 7) {
                                    f = new OrderFragment();

                                } else if (fromFragment == 8) {
                                    f = new LoyalityFragment();
                                    ((CommonMergeFragment) f).flag = 0;
                                } else if(fromFragment==6){
                                    runChat();
                                }else {
                                    simpleLogin = true;
                                }
                                // Skipped for chat logins. Otherwise the login entry is popped
                                // from the back stack before the target opens, and the drawer is
                                // rebuilt to reflect the signed-in user.
                                if(!loginForFirebase) {
                                    if (simpleLogin) {

                                        AppState.getInstance().mainActivity.onBackPressed();

                                    } else {

                                        AppState.getInstance().mainActivity.getFragmentManager().popBackStack();
                                        AppState.getInstance().mainActivity.navigateToFragment(f);
                                    }
                                    AppState.getInstance().mainActivity.setupNavigationDrawer();
                                }
                            }
                        } else {
                            btn_login.setEnabled(true);
                            AppState.getInstance().mainActivity.navigateToFragment(Login_Fragment.getInstance());
                        }
                    } else {
                        // Registration rejected: ends the Facebook session, re-enables its button
                        // and shows the server's error message.
                        logoutFromFacebook();
                        fb_login.setEnabled(true);
                        Utility.displayToastMessage(response.errorMsg);
                    }
                } else if (param == Constants.RequestParam.LOGIN) {

                    // Email login success mirrors the REGISTER path, with three differences. The
                    // keyboard is hidden via the activity's current focus without a null check,
                    // LOGIN_TYPE is not consulted, and code 8 opens LoyalityFragment without
                    // setting its flag.
                    if (response.result.equalsIgnoreCase("success")) {

                        Utility.displayToastMessage("Login Successful");

                        InputMethodManager imm = (InputMethodManager) AppState.getInstance().mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(AppState.getInstance().mainActivity.getCurrentFocus().getWindowToken(), 0);

                        if (response.auth_token != null && !response.auth_token.isEmpty()) {
                            AppState.getInstance().appPreferences.setAuthToken(response.auth_token);
                        }

                        ScreenData screenData = responseBean.getScreen_data();
                        if (screenData.getName() != null && !screenData.getName().isEmpty()) {
                            AppState.getInstance().appPreferences.setUserName(screenData.getName().trim());
                        }

                        if (screenData.getUser_id() != null && !screenData.getUser_id().isEmpty()) {
                            AppState.getInstance().appPreferences.setUserId(screenData.getUser_id().trim());
                        }

                        if (screenData.getProfile_image() != null && !screenData.getProfile_image().isEmpty()) {
                            AppState.getInstance().appPreferences.setUserPhoto(screenData.getProfile_image().trim());
                            AppState.getInstance().appPreferences.setUserPhoto(screenData.getProfile_image().trim());
                        }

                        if (screenData.getEmail() != null && !screenData.getEmail().isEmpty()) {
                            AppState.getInstance().appPreferences.setUserEmail(screenData.getEmail().trim());
                        }

                        if (AppState.getInstance().appPreferences.isFirebaseChatEnabled()) {
                            AppState.getInstance().appPreferences.setFirebaseUserId(screenData.getReferenceUserId());
                            addCurrentUserInFirebaseBackend();
                        }

                        email_edt.getText().clear();
                        password_edt.getText().clear();

                        if (screenData.getCartcount() != null) {
                            Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("CART_COUNT", Integer.valueOf(screenData.getCartcount())).apply();
                        }

                        // The email from screen_data is stored again, untrimmed, before
                        // resetSession runs.
                        AppState.getInstance().appPreferences.setUserEmail(responseBean.getScreen_data().getEmail());
                        AppState.getInstance().mainActivity.resetSession();
                        //check login state then move to cart screen
                        if (AppState.getInstance().appPreferences.getLoginEnabled() == 1) {
                            // Same one-time login-enabled handling as the REGISTER path: the flag
                            // is reset to 0 and no destination fragment is opened.
                            AppState.getInstance().appPreferences.setLoginEnabled(0);

                            if (!AppState.getInstance().appPreferences.isLaunchData()) {
                                AppUtils.refreshIfConnected();
                                AppState.getInstance().requestManager.sendPushToken(AppState.getInstance().appPreferences.getPushToken());
                                AppState.getInstance().mainActivity.setupNavigationDrawer();
                            }
                        } else {

                            // Same routing table as the REGISTER path; simpleLogin is reset first
                            // so a value left from an earlier login cannot carry over.
                            Fragment f = null;
                            simpleLogin = false;
                            if (fromFragment == 0) {
                                f = new CartFragment();
                            } else if (fromFragment == 1) {
                                f = new CartFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("cartBean", cartBean);
                                f.setArguments(bundle);

                            } else if (fromFragment == 3) {
                                //Profile fragment
                                if (AppState.getInstance().appPreferences.getUserName().isEmpty()) {
                                    f = new EditProfileFragment();
                                    ((CommonMergeFragment) f).flag = 2;
                                } else {
                                    f = new ViewProfileFragment();
                                    ((CommonMergeFragment) f).flag = 2;
                                }
                            } else if (fromFragment == 4) {
                                f = new RatingByUser();
                                Bundle bundle = new Bundle();
                                bundle.putString("productId", productId);
                                bundle.putString("productImage", productImage);
                                bundle.putString("productTitle", productTitle);
                                f.setArguments(bundle);

                            } else if (fromFragment == 5) {
                                f = new MultiplePostFragment();
                                ((CommonMergeFragment) f).flag = 0;
                            } else if (fromFragment == 7) {
                                f = new OrderFragment();
                            } else if (fromFragment == 8) {
                                f = new LoyalityFragment();
                            } else if(fromFragment==6){
                                runChat();
                            }else {
                                simpleLogin = true;
                            }
                            if(!loginForFirebase) {
                                if (simpleLogin) {

                                    AppState.getInstance().mainActivity.onBackPressed();

                                } else {

                                    AppState.getInstance().mainActivity.getFragmentManager().popBackStack();
                                    AppState.getInstance().mainActivity.navigateToFragment(f);
                                }
                                AppState.getInstance().mainActivity.setupNavigationDrawer();
                            }
                        }

                    } else {

                        // Server rejected the credentials: the button is re-enabled so the user
                        // can retry, and the server's message is shown.
                        btn_login.setEnabled(true);
                        Utility.displayToastMessage(response.errorMsg);
                    }

                }

            }
        }

    }

    /**
     * A failed settings request hides the spinner and still calls setScreen, which then uses
     * whatever login JSON was stored earlier. Any other failure shows "Login failed", re-enables
     * the email button, empties both fields and ends any Facebook session.
     */
    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam param) {

        if (!isAdded()) {
            return;
        }

        if (AppState.getInstance().mainActivity == null) {
            return;
        }

        if (appCompatDialog != null && appCompatDialog.isShowing())
            appCompatDialog.dismiss();

        if (param == Constants.RequestParam.GET_LOGIN_LOGO) {
            progress.setVisibility(View.GONE);
            setScreen();
            return;
        }

        Utility.displayToastMessage("Login failed");
        btn_login.setEnabled(true);
        if (email_edt != null) {
            email_edt.setText("");
        }

        if (password_edt != null) {
            password_edt.setText("");
        }

        logoutFromFacebook();
    }

    /**
     * Keeps the routing code across recreation, because the arguments are not the only source
     * onCreateView reads it from.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("FROM_FRAGMENT", fromFragment);
        }
    }

    /**
     * Both lifecycle hooks restore the same saved code. They run after onCreateView, so a saved
     * value replaces the one read from the arguments.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            fromFragment = savedInstanceState.getInt("FROM_FRAGMENT");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            fromFragment = savedInstanceState.getInt("FROM_FRAGMENT");
        }
    }

    /**
     * Reads the two chat theme ids from the arguments (0 when absent) and opens the chat room with
     * them. Arguments must be present, as they are when code 6 came from them.
     */
    private void runChat(){

        Bundle bundle = getArguments();
        callChatFragment(bundle.getInt("user_list_chat_theme"),bundle.getInt("chat_screen_theme"));
    }

    /**
     * Starts ChatRoomActivity with both theme extras, then closes the login screen and rebuilds
     * the drawer, which is why the generic post-login navigation is skipped for chat.
     */
    private void callChatFragment(int userListTheme,int chatScreenTheme){
        Intent intent = new Intent(AppState.getInstance().mainActivity, ChatRoomActivity.class);
        intent.putExtra("user_list_chat_theme",userListTheme);
        intent.putExtra("chat_screen_theme",chatScreenTheme);
        AppState.getInstance().mainActivity.startActivity(intent);
        AppState.getInstance().mainActivity.onBackPressed();
        AppState.getInstance().mainActivity.setupNavigationDrawer();
    }

    /**
     * Syncs the signed-in user into the Firebase database. When the stored logged-out user id
     * differs from the current numeric user id, the local chat tables are cleared and that id
     * resets to 0. For example, 42 against "42" keeps the tables, but 42 against "57" clears them.
     * The user node at primary app id, then "users", then the user id gets the name, email, photo,
     * push token and platform 1. Any exception, including a non-numeric user id, is caught and
     * skips every write.
     */
    private void addCurrentUserInFirebaseBackend(){
        try{
            if(AppState.getInstance().appPreferences.getLoggedOutUserId()!= Integer.parseInt(AppState.getInstance().appPreferences.getUserId())){
               new DbQueryHelper(getActivity()).clearChatTables();
                AppState.getInstance().appPreferences.setLoggedOutUserId(0);
            }
            DatabaseReference tempRef = FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId()).getRef().child("users").getRef().child(AppState.getInstance().appPreferences.getUserId());
            tempRef.child("name").setValue(AppState.getInstance().appPreferences.getUserName());
            tempRef.child("email").setValue(AppState.getInstance().appPreferences.getUserEmail());
            tempRef.child("photoUrl").setValue(AppState.getInstance().appPreferences.getUserPhoto());
            tempRef.child("instanceId").setValue(AppState.getInstance().appPreferences.getPushToken());
            tempRef.child("platform").setValue(1);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
