/*
 * Shows a six-field address form, fills it from the address JSON saved in app preferences, and
 * checks it for blank fields when the save button is tapped. A valid form is sent as an
 * UPDATE_ADDRESS request through ApiRequests, with this fragment as the AppRequest listener. The
 * progress layout is shown when the request starts and hidden once it completes or fails. After a
 * successful response the typed address is written back to preferences as JSON. Depending on
 * userCameFrom from the arguments, the profile or cart screen is then opened.
 */
package catalog.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.beans.Address;
import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.global.AppState;

public class AddNewAddressFragment extends CommonRetailFragment implements View.OnClickListener, AppRequest {

	  private View view;
	  private Activity mActivty;
	  private AppCompatEditText addressLine1, addressLine2, pincode, city, state,
	            country;
	  private TextInputLayout addressLine1Wrapper,addressLine2Wrapper,pincodeWrapper,cityWrapper,stateWrapper,countryWrapper;
	  private Button saveAndContinue;
	  private TextView deliveryAddressTag;
	  private Address addressResponse;
	/**
	 * Decides where to go after a successful save: 0 opens the profile screen and 1 opens the cart
	 * screen. -1 is the default and is also used when the argument is missing; -1 or any other
	 * value keeps the user on this screen.
	 */
	public int userCameFrom = -1 ;
	  /**
	   * Busy indicator found in the inflated layout. It is null until onCreateView runs, which is
	   * why each callback checks it before changing its visibility.
	   */
	  private LinearLayout progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is taken from the global AppState, not from getActivity().
		mActivty = AppState.getInstance().mainActivity;

		// Without arguments, addressResponse stays null and userCameFrom keeps its -1 default.
		if(getArguments() != null){
			Bundle bundle = getArguments();
			addressResponse = (Address) bundle.getParcelable("INTENT_ADDRESS_STRING");
			userCameFrom = bundle.getInt("camefromonaddnewaddress", -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ADJUST_RESIZE shrinks the window above the soft keyboard, so the lower fields and the
		// save button can still be reached while typing.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		view = inflater.inflate(R.layout.add_new_address_fragment, container,
				false);

		screen_title = "Add New Address";

		progressDialog = (LinearLayout) view.findViewById(R.id.progress);
		// Required for onCreateOptionsMenu below to be called for this fragment.
		setHasOptionsMenu(true);

		addressLine1 = (AppCompatEditText) view.findViewById(R.id.addressLine1);
		addressLine2 = (AppCompatEditText) view.findViewById(R.id.addressLine2);
		pincode = (AppCompatEditText) view.findViewById(R.id.pincode);
		city = (AppCompatEditText) view.findViewById(R.id.city);
		state = (AppCompatEditText) view.findViewById(R.id.state);
		country = (AppCompatEditText) view.findViewById(R.id.country);

		addressLine1Wrapper = (TextInputLayout)view.findViewById(R.id.addressLine1Wrapper);
		addressLine2Wrapper = (TextInputLayout)view.findViewById(R.id.addressLine2Wrapper);
		pincodeWrapper = (TextInputLayout)view.findViewById(R.id.pincodeWrapper);
		cityWrapper = (TextInputLayout)view.findViewById(R.id.cityWrapper);
		stateWrapper = (TextInputLayout)view.findViewById(R.id.stateWrapper);
		countryWrapper = (TextInputLayout)view.findViewById(R.id.countryWrapper);

		deliveryAddressTag = (TextView) view.findViewById(R.id.deliveryAddressTag);
		saveAndContinue = (Button) view.findViewById(R.id.saveAndContinue);
		saveAndContinue.setText(getString(R.string.save_and_continue));
		Utility.setBackground(saveAndContinue);

		deliveryAddressTag.setTextColor(Utility.getThemeColor());

		saveAndContinue.setOnClickListener(this);

		addressLine1Wrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.address_line_one));
		// Each of the six watchers clears its own wrapper's error on the first change to the text,
		// so a message set by onClick disappears as soon as the user types. The getError check
		// skips the reset when no error is shown.
		addressLine1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(addressLine1Wrapper.getError()!=null)
					addressLine1Wrapper.setError(null);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		addressLine2Wrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.address_line_two));
		addressLine2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(addressLine2Wrapper.getError()!=null)
					addressLine2Wrapper.setError(null);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		pincodeWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.pincode));
		pincode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(pincodeWrapper.getError()!=null)
					pincodeWrapper.setError(null);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		cityWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.city));
		city.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(cityWrapper.getError()!=null)
					cityWrapper.setError(null);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		stateWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.state));
		state.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(stateWrapper.getError()!=null)
					stateWrapper.setError(null);


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		countryWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.country));
		country.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(countryWrapper.getError()!=null)
					countryWrapper.setError(null);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// SRC_ATOP tints each field's background drawable with the theme color while keeping the
		// drawable's shape.
		addressLine1.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
		addressLine2.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
		pincode.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
		city.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
		state.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
		country.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);

		// Must run after every field has been found, because it writes the saved values straight
		// into them.
		parseAddressString();
        sendStringToAnalytics(getString(R.string.AddNewAddressFragment));
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the save button is handled here; clicks from any other view fall through and do
		// nothing.
		switch (v.getId()) {
		case R.id.saveAndContinue:
			if(addressLine1 != null && addressLine1.getText().toString().trim().length() <= 0){
				addressLine1Wrapper.setError(AppState.getInstance().mainActivity.getString(R.string.invalid_addrress));
			}
			else if(addressLine2 != null && addressLine2.getText().toString().trim().length() <= 0){
				addressLine2Wrapper.setError(AppState.getInstance().mainActivity.getString(R.string.invalid_addrress));
			}
			else if(country !=  null && country.getText().toString().trim().length() <= 0){
				countryWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.invalid_country));
			}
			else if(state !=  null && state.getText().toString().trim().length() <= 0){
				stateWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.invalid_state));
			}
			else if(city !=  null && city.getText().toString().trim().length() <= 0){
				cityWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.invalid_city));
			}
			else if(pincode != null && pincode.getText().toString().trim().length() <= 0){
				pincodeWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.invalid_pincode));
			}
			else {
				// Hiding the keyboard is best effort. getCurrentFocus() can be null when no view
				// holds focus, and the catch stops that from blocking the request below.
				try {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ApiRequests.getInstance().updateAddress(
						AppState.getInstance().mainActivity, this,
						Constants.RequestParam.UPDATE_ADDRESS,
						addressLine1.getText().toString().trim(),
						addressLine2.getText().toString().trim(),
						city.getText().toString().trim(),
						state.getText().toString().trim(),
						pincode.getText().toString().trim(),
						country.getText().toString().trim());
			}
		}

	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> baseTask, Constants.RequestParam requestParam) {
		// Makes the progress layout visible while the request runs.
		if(progressDialog!=null)
			progressDialog.setVisibility(View.VISIBLE);

	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> baseTask, Constants.RequestParam requestParam) {
		Gson gson;
		ResponseBean responseBean;

		gson = new Gson();
		// String.valueOf turns a null JSON response into the text "null", which Gson parses to
		// null. In that case the success and error branches are skipped and only the progress view
		// is hidden.
		responseBean = gson.fromJson(String.valueOf(baseTask.getJsonResponse()),
				ResponseBean.class);

		if(responseBean!= null){
			ResponseDetail responseDetail = responseBean.getResponse();
			// The result is compared ignoring case. Any other value shows the errorMsg carried in
			// the response.
			if(responseDetail.result.equalsIgnoreCase("success")){
				if(requestParam == Constants.RequestParam.UPDATE_ADDRESS){
					Toast.makeText(AppState.getInstance().mainActivity,
							responseBean.getScreen_data().getAddress_status(),
							Toast.LENGTH_SHORT).show();

					// The address is stored locally only after the server accepts it, so the next
					// visit to this screen prefills exactly what was sent.
					createAddressString();
					// Each navigation creates a new fragment instance, and it only happens for a
					// successful UPDATE_ADDRESS.
					if(userCameFrom != -1){
						if(userCameFrom == 0){
							//go to profile Screen
							AppState.getInstance().mainActivity.navigateToFragment((new ProfileFragment()));
						}
						else if(userCameFrom == 1){
							//go to cart Screen
							AppState.getInstance().mainActivity.navigateToFragment((new CartDetailFragment()));
						}
					}
				}
			}else {
				Toast.makeText(AppState.getInstance().mainActivity,
						responseDetail.errorMsg,
						Toast.LENGTH_SHORT).show();
			}
		}
		// Reached after a success, a server error or a null response, so on each of these paths
		// the indicator is hidden.
		if(progressDialog!=null)
			progressDialog.setVisibility(View.GONE);
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> baseTask, Constants.RequestParam requestParam) {
		// A failed request only hides the indicator; no message is shown.
		if(progressDialog!=null)
			progressDialog.setVisibility(View.GONE);
	}

	private void createAddressString(){
		Address address = new Address(
				addressLine1.getText().toString().trim(),
				addressLine2.getText().toString().trim(),
				city.getText().toString().trim(),
				state.getText().toString().trim(),
				pincode.getText().toString().trim(),
				country.getText().toString().trim());

		Gson gson = new Gson();
		String addressResponse = gson.toJson(address);
		AppState.getInstance().appPreferences.setUserAddress(addressResponse);
	}

	/**
	 * Reads the JSON stored by createAddressString. When nothing has been stored, Gson returns
	 * null for null or empty input and the fields keep their empty layout state.
	 */
	private void parseAddressString(){
		Gson gson = new Gson();
		Address address = gson.fromJson(AppState.getInstance().appPreferences.getUserAddress(), Address.class);
		if(address != null){
			addressLine1.setText(address.getAddress_1());
			addressLine2.setText(address.getAddress_2());
			country.setText(address.getCountry());
			city.setText(address.getCity());
			state.setText(address.getState());
			pincode.setText(address.getPostcode());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first removes items added by the activity or other fragments, so only
		// menu_profile's items show on this screen.
		menu.clear();
		inflater.inflate(R.menu.menu_profile, menu);
	}
}
