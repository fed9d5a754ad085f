/*
 * Runs a Facebook read-permission login for the login screen. The first getInstance initialises
 * the SDK if needed, registers a callback manager and starts the login for public_profile and
 * email. The login screen then passes its activity results to onActivityResult, so the SDK can
 * report success, cancel or error back to that screen. The instance lasts until reset unregisters
 * the callback.
 */
package com.dortevel.master.common;

import android.app.Activity;
import android.content.Intent;

import com.dortevel.master.fragment.screen.Login_Fragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * One Facebook login at a time: getInstance starts it, the login screen hands over its activity
 * results, and the outcome goes back to the login screen. reset ends it.
 */
public class FacebookLoginHelper {

    private static FacebookLoginHelper instance;

    private CallbackManager callbackManager;

    private FacebookLoginHelper(Activity activity, final Login_Fragment loginFragment) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginFragment.onloginsuccess(loginResult);
            }

            @Override
            public void onCancel() {
                loginFragment.onlogincancel();
            }

            @Override
            public void onError(FacebookException error) {
                loginFragment.onloginerror(error);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(loginFragment, Arrays.asList("public_profile", "email"));
    }

    /**
     * While an instance exists, the arguments are ignored. A second login therefore needs reset
     * first; otherwise its outcome goes to the first fragment.
     */
    public static FacebookLoginHelper getInstance(Activity activity, Login_Fragment loginFragment) {
        if (instance == null) {
            instance = new FacebookLoginHelper(activity, loginFragment);
        }
        return instance;
    }

    public static void reset() {
        if (instance != null) {
            LoginManager.getInstance().unregisterCallback(instance.callbackManager);
            instance = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the callbacks registered in the constructor never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
