/*
 * A screen fragment that takes an email address and a four-character activation code, checks them
 * locally, and sends either a verify-user or a resend-activation request through ApiRequests, with
 * itself as the AppRequest callback. Each request opens a progress dialog in onRequestStarted, and
 * onRequestCompleted or onRequestFailed closes it. After a successful verification, the profile
 * fields from the response go into app preferences and may be copied to Firebase. Then the
 * navigation drawer is rebuilt and the back stack is cleared. The email field is set only from a
 * verify response.
 */
package com.dortevel.master.fragment.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.db.DbQueryHelper;
import com.dortevel.master.global.AppState;

public class EmailVerificationFragment extends CommonMergeFragment implements AppRequest{
	
	private static final String TAG = "EmailVerificationFragment";
	EditText emailEdt,activationEdt;
	Button btnVerify;
	TextView resendActivationTxtView;
	/**
	 * Holds the progress dialog of the latest request. Each onRequestStarted replaces it, so the
	 * callbacks dismiss only the most recent one.
	 */
	AppCompatDialog appCompatDialog;
	View rootView;
	TextInputLayout emailWrapper,activationCodeWrapper;
	/**
	 * Set only when a successful verify response carries a non-empty email. Otherwise the typed
	 * address is saved in its place.
	 */
	private String email;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	rootView=inflater.inflate(R.layout.email_verification, container, false);
		
		screen_title="Verify Email";
		
		emailWrapper = (TextInputLayout)rootView.findViewById(R.id.email_wrapper);
		activationCodeWrapper = (TextInputLayout)rootView.findViewById(R.id.active_code_wrapper);

		emailWrapper.setHint(getResources().getString(R.string.email_address));
		activationCodeWrapper.setHint(getResources().getString(R.string.activation_code));

		emailEdt=(EditText)rootView.findViewById(R.id.edt_emailid);
		// Fills in the email field from the "email" argument when one is given. This local shadows
		// the field of the same name and never sets it.
		if(getArguments()!=null){
			String email = getArguments().getString("email");
			if(!email.isEmpty()){
				emailEdt.setText(email);
			}
		}
		activationEdt=(EditText)rootView.findViewById(R.id.edt_activecode);

		resendActivationTxtView = (TextView)rootView.findViewById(R.id.resendActivation);
		// OR-ing in the underline flag keeps the view's existing paint flags while underlining the
		// resend text.
		resendActivationTxtView.setPaintFlags(resendActivationTxtView.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		resendActivationTxtView.setTextColor(Utility.getPrimaryThemeColor());

		btnVerify=(Button)rootView.findViewById(R.id.verify);
		Utility.setBackground(btnVerify);

		// Both inputs lose their error message as soon as the user edits them.
		addTextChangeListener(emailEdt,emailWrapper);
		addTextChangeListener(activationEdt,activationCodeWrapper);

		// On API 23 and above, both input underlines are tinted light grey.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			emailEdt.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
			activationEdt.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
        }

		btnVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order and stop at the first failure, so one tap shows only one
				// error. For example, if both the email and the code are empty, only the email
				// error shows.
				if (emailEdt.getText().toString().trim().isEmpty())
				{
					emailWrapper.setError(getResources().getString(R.string.email_empty));
				}
				else if (!isEmailValid(emailEdt.getText().toString().trim()))
				{
					emailWrapper.setError(getResources().getString(R.string.email_invalid));
				}
				else if(activationEdt.getText().toString().trim().isEmpty())
				{
					activationCodeWrapper.setError(getResources().getString(R.string.code_empty));
				}
				else if(activationEdt.getText().toString().trim().length()!=4)
				{
					activationCodeWrapper.setError(getResources().getString(R.string.code_length));
				}
				else if(AppUtils.isNetworkConnected(AppState.getInstance().mainActivity))
				{
					// Hiding the keyboard is wrapped because getCurrentFocus can return null when
					// no view has focus. The exception is logged and the request still goes out.
					try {
						//hide soft keyboard
						InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The VERIFY_USER tag comes back to onRequestCompleted and picks its branch.
					// The trimmed code is passed before the trimmed email.
					ApiRequests.getInstance().verifyUser(AppState.getInstance().mainActivity,EmailVerificationFragment.this,
							Constants.RequestParam.VERIFY_USER,
							activationEdt.getText().toString().trim(),
							emailEdt.getText().toString().trim());
				}
				else
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_available),Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Resending needs only a valid email, so the activation code is not checked here.
		resendActivationTxtView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (emailEdt.getText().toString().trim().isEmpty())
				{
					emailWrapper.setError(getResources().getString(R.string.email_empty));
				}
				else if (!isEmailValid(emailEdt.getText().toString().trim()))
				{
					emailWrapper.setError(getResources().getString(R.string.email_invalid));
				}
				else if(AppUtils.isNetworkConnected(getActivity()))
				{
					try {
						//hide soft keyboard
						InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}

					ApiRequests.getInstance().resenActivationEmail(AppState.getInstance().mainActivity,
							EmailVerificationFragment.this,
							Constants.RequestParam.RESEND_ACTIVATION_MAIL,
							emailEdt.getText().toString().trim());
				}
				else
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_available),Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}

	private void showResendVerificationDialog(){
		// The dialog has its own email field. It closes only after validation and the network
		// check pass, so errors appear as toasts while it stays open.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.resend_verification_alert_dialog, null, false);
		builder.setView(view);
		Button btn = (Button)view.findViewById(R.id.ok);
		final EditText emailId = (EditText)view.findViewById(R.id.email_edt);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (emailId.getText().toString().trim().isEmpty())
				{
					Toast.makeText(getActivity(),getResources().getString(R.string.fill_empty),Toast.LENGTH_SHORT).show();
				}
				else if (!isEmailValid(emailId.getText().toString().trim())) {
					Toast.makeText(getActivity(),getResources().getString(R.string.email_invalid),Toast.LENGTH_SHORT).show();
				}
				else if(AppUtils.isNetworkConnected(getActivity()))
				{
					alertDialog.dismiss();
					try {
						//hide soft keyboard
						InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ApiRequests.getInstance().resenActivationEmail(AppState.getInstance().mainActivity, EmailVerificationFragment.this,
							Constants.RequestParam.RESEND_ACTIVATION_MAIL, emailId.getText().toString().trim());
				}
				else
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_available),Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	boolean isEmailValid(CharSequence email) {

		// The whole string must match Android's built-in email pattern, not just a part of it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	private void addTextChangeListener(EditText name, final TextInputLayout textInputLayout) {
		name.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The guard skips setError when no error is shown, so ordinary typing does no
				// extra work.
				if (textInputLayout.getError() != null) {
					textInputLayout.setError(null);
				}
			}

			public void afterTextChanged(Editable editable) {
			}
		});

	}
	
	@Override
	public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam param) {
		// The support AlertDialog is an AppCompatDialog, which fits the field's type. Because it
		// can't be cancelled, it stays up until a completion or failure callback dismisses it.
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.pls_wait));
		builder.setMessage(getResources().getString(R.string.sending_req));
		builder.setCancelable(false);
		appCompatDialog = builder.create();
		appCompatDialog.show();
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam param) {
		if(null!=appCompatDialog && appCompatDialog.isShowing()){
			appCompatDialog.dismiss();
		}
		
		// String.valueOf turns a null response into "null", which Gson parses to a null bean, so
		// the whole branch below is skipped.
		ResponseBean bean = new Gson().fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);
		if(null!=bean){
			ResponseDetail detail = bean.getResponse();
			if(param==Constants.RequestParam.VERIFY_USER ){
				// The result is compared without regard to case. Any other value shows the
				// server's errorMsg as a toast.
				if(detail.result.equalsIgnoreCase("success")){
					Toast.makeText(AppState.getInstance().mainActivity,"Verification Complete",Toast.LENGTH_LONG).show();

					if(bean.getScreen_data().getEmail()!=null &&
							!bean.getScreen_data().getEmail().equalsIgnoreCase("")){
						email = bean.getScreen_data().getEmail();
					}
					if(email!=null && !email.isEmpty())
						AppState.getInstance().appPreferences.setUserEmail(email);
					else
						AppState.getInstance().appPreferences.setUserEmail(emailEdt.getText().toString());
					// Name, id and photo are saved trimmed, and only when the response has them. A
					// null value leaves the earlier preference as it is.
					if(bean.getScreen_data().getName() != null)
						AppState.getInstance().appPreferences.setUserName(bean.getScreen_data().getName().trim());
					if(bean.getScreen_data().getUser_id()!=null)
						AppState.getInstance().appPreferences.setUserId(bean.getScreen_data().getUser_id().trim());
					if(bean.getScreen_data().getProfile_image()!=null)
						AppState.getInstance().appPreferences.setUserPhoto(bean.getScreen_data().getProfile_image().trim());

					// The reference user id and the Firebase user record are written only when
					// Firebase chat is enabled; otherwise only the local profile fields are set.
					if(AppState.getInstance().appPreferences.isFirebaseChatEnabled()){
						// The profile fields above must be saved before this call, because
						// addCurrentUserInFirebaseBackend reads them back from preferences.
						AppState.getInstance().appPreferences.setFirebaseUserId(bean.getScreen_data().getReferenceUserId());
						addCurrentUserInFirebaseBackend();
					}
					AppState.getInstance().mainActivity.setupNavigationDrawer();
					// Popping with a null name and the inclusive flag removes every entry on the
					// main activity's back stack.
					AppState.getInstance().mainActivity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}else
					Toast.makeText(AppState.getInstance().mainActivity,detail.errorMsg,Toast.LENGTH_LONG).show();

			}
			else if(param==Constants.RequestParam.RESEND_ACTIVATION_MAIL){
				if(detail.result.equalsIgnoreCase("success"))
					Toast.makeText(AppState.getInstance().mainActivity,"Check Your Email for activation Code",Toast.LENGTH_LONG).show();
				else
					Toast.makeText(AppState.getInstance().mainActivity,detail.errorMsg,Toast.LENGTH_LONG).show();


			}
		}
		
	}
	
	@Override
	public void onResume() {
		// The title comes from screen_title, which onCreateView sets to "Verify Email".
		AppState.getInstance().mainActivity.setActionBarTitle(screen_title,0);
		super.onResume();
	}
	
	@Override
	public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam param) {
		// A failed request only closes the progress dialog. No message is shown to the user.
		if(null!=appCompatDialog && appCompatDialog.isShowing()){
			appCompatDialog.dismiss();
		}
		
	}

	private void addCurrentUserInFirebaseBackend() {
		try {
			// If the id stored at logout differs from the newly saved user id, the local chat
			// tables are cleared and the marker is reset to 0. For example, a stored 12 against a
			// new "15" clears them. A non-numeric user id throws NumberFormatException, which is
			// caught, so nothing is written to Firebase.
			if (AppState.getInstance().appPreferences.getLoggedOutUserId() != Integer.parseInt(AppState.getInstance().appPreferences.getUserId())) {
				new DbQueryHelper(getActivity()).clearChatTables();
				AppState.getInstance().appPreferences.setLoggedOutUserId(0);
			}
			// The record lives at <primaryAppId>/users/<userId>. It gets five children: name,
			// email, photoUrl, instanceId taken from the push token, and platform set to "1".
			DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId())
					.getRef().child("users").getRef().child(AppState.getInstance().appPreferences.getUserId());
			databaseReference.child("name").setValue(AppState.getInstance().appPreferences.getUserName());
			databaseReference.child("email").setValue(AppState.getInstance().appPreferences.getUserEmail());
			databaseReference.child("photoUrl").setValue(AppState.getInstance().appPreferences.getUserPhoto());
			databaseReference.child("instanceId").setValue(AppState.getInstance().appPreferences.getPushToken());
			databaseReference.child("platform").setValue("1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
