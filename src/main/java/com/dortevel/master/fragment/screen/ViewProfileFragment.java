/*
 * Shows the signed-in user's profile: it first fills the screen from values cached in
 * AppPreferences, then asks the server for profile data and redraws from the reply. Changed fields
 * are written back to preferences and, when chat is enabled, to Firebase. onCreateView builds and
 * styles the views and decides whether the cart and order rows show; onViewCreated then loads
 * cached values and starts the request, whose AppRequest callbacks open and close a progress
 * dialog. A "FRAGMENT" argument of 1 switches back, edit and row navigation to a chat-hosted mode
 * that goes through the visible fragment's activity. refreshView repeats only the preference load.
 */
package com.dortevel.master.fragment.screen;

import android.app.Fragment;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.beans.Address;
import catalog.db.WishlistDBHelper;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.ui.fragment.AddNewAddressFragment;
import catalog.ui.fragment.CartFragment;
import catalog.ui.fragment.MyCollections;
import catalog.ui.fragment.OrderFragment;
import catalog.ui.fragment.WishList_Screen;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;

import com.eureka.my.jiet.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dortevel.master.db.AppPreferences;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the three count rows and as the AppRequest callback for the
 * profile request, so both paths work on the view fields below.
 */
public class ViewProfileFragment extends CommonMergeFragment implements View.OnClickListener, AppRequest {
    View rootView;
    TextView profileNameTextView, myCartCountTextView, wishlistCountTextView, myOrdersCountTextView,
            addressLabelTextView, genderTextView, eMailTextView, phoneTextView, addressTextView, backIconTextView, editIconTextView,
            cartIconTextView, wishlistIconTextView, ordersIconTextView, emailIconTextView, genderIconTextView,is_wishList_or_fav,
            phoneIconTextView, addressEditTextView, profile_image_default;
    FWImageView profileImageView, coverImageView;
    FrameLayout profile_image_layout;
    /**
     * Created in onRequestStarted; the completion and failure callbacks dismiss it without a null
     * check, so onRequestStarted must run before either of them.
     */
    AppCompatDialog appCompatDialog;
    private LinearLayout myCartLayout, myOrderLayout,myWishlistLayout;
    /**
     * Equals the "FRAGMENT" argument value that turns on isChatFragment in onCreateView.
     */
    public static final int CHAT_FRAGMENT = 1;
    /**
     * True only when the arguments carry FRAGMENT == 1; missing arguments or any other value leave
     * it false.
     */
    boolean isChatFragment = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.view_profile_fragment, container, false);
        Bundle bundle = getArguments();
        // getArguments returns null when the fragment was created without a bundle, which keeps
        // the non-chat default.
        if (bundle != null) {
            isChatFragment = (bundle.getInt("FRAGMENT", 0) == 1) ? true : false;
        }
        coverImageView = (FWImageView) rootView.findViewById(R.id.cover_pic);
        profileImageView = (FWImageView) rootView.findViewById(R.id.profile_pic);

        profile_image_layout = (FrameLayout) rootView.findViewById(R.id.profile_image_layout);
        profile_image_default = (TextView) rootView.findViewById(R.id.profile_image_default);
        // The placeholder avatar is an icon-font glyph tinted with the toolbar color, shown behind
        // or instead of the real photo.
        profile_image_default.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        profile_image_default.setText("\uE618");
        profile_image_default.setTextColor(Utility.hexToColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        // As a view background the oval is stretched to the view's size, so the intrinsic size and
        // bounds set here do not fix the drawn size.
        ShapeDrawable shapedrawable = new ShapeDrawable(new OvalShape());
        shapedrawable.setIntrinsicHeight(50);
        shapedrawable.setIntrinsicWidth(50);
        shapedrawable.setBounds(new Rect(0, 0, 40, 40));
        shapedrawable.getPaint().setColor(Utility.hexToColor("#dbdbdb"));
        profile_image_default.setBackground(shapedrawable);
        profileNameTextView = (TextView) rootView.findViewById(R.id.profile_name);
        cartIconTextView = (TextView) rootView.findViewById(R.id.cart_icon);
        myCartCountTextView = (TextView) rootView.findViewById(R.id.cart_items_count_text);
        wishlistIconTextView = (TextView) rootView.findViewById(R.id.wishlist_icon);
        wishlistCountTextView = (TextView) rootView.findViewById(R.id.wishlist_count_text);
        ordersIconTextView = (TextView) rootView.findViewById(R.id.orders_icon);
        myOrdersCountTextView = (TextView) rootView.findViewById(R.id.orders_count_text);
        genderIconTextView = (TextView) rootView.findViewById(R.id.gender_icon);
        genderTextView = (TextView) rootView.findViewById(R.id.gender_text);
        emailIconTextView = (TextView) rootView.findViewById(R.id.email_icon);
        eMailTextView = (TextView) rootView.findViewById(R.id.email_text);
        phoneIconTextView = (TextView) rootView.findViewById(R.id.phone_icon);
        // Hidden until setPhone finds a phone number, so an empty phone row shows no stray icon.
        phoneIconTextView.setVisibility(View.GONE);
        phoneTextView = (TextView) rootView.findViewById(R.id.phone_text);
        addressTextView = (TextView) rootView.findViewById(R.id.address_text);
        addressEditTextView = (TextView) rootView.findViewById(R.id.address_edit);
        addressEditTextView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        addressEditTextView.setText("\uEA6C");
        is_wishList_or_fav=(TextView)rootView.findViewById(R.id.is_wishList_or_fav);
        // The pencil next to the address opens the address form through mainActivity, whatever the
        // chat mode.
        addressEditTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNewAddressFragment addNewAddressFragment = new AddNewAddressFragment();
                addNewAddressFragment.screen_title = "Delivery Address";
                AppState.getInstance().mainActivity.navigateToFragment(addNewAddressFragment);

            }
        });
        addressLabelTextView = (TextView) rootView.findViewById(R.id.address_label);
        myCartLayout = (LinearLayout) rootView.findViewById(R.id.myCartLayout);
        myCartLayout.setOnClickListener(this);
        myOrderLayout = (LinearLayout) rootView.findViewById(R.id.myOrderLayout);
        myOrderLayout.setOnClickListener(this);
        myWishlistLayout = (LinearLayout) rootView.findViewById(R.id.myWishlistLayout);
        myWishlistLayout.setOnClickListener(this);
        // Cart and order rows show only when all three hold: the retail app id is non-empty, the
        // retail app type is 2, and a user email is stored. For example, type 2 with an empty
        // email hides both rows. INVISIBLE keeps their space in the layout so the wishlist row
        // does not move.
        if (!AppState.getInstance().appPreferences.getRetailAppId().isEmpty() && AppState.getInstance().appPreferences.getRetailAppType() == 2 &&
                !AppState.getInstance().appPreferences.getUserEmail().isEmpty()) {
            myCartLayout.setVisibility(View.VISIBLE);
            myOrderLayout.setVisibility(View.VISIBLE);
        } else {
            myCartLayout.setVisibility(View.INVISIBLE);
            myOrderLayout.setVisibility(View.INVISIBLE);
        }
        backIconTextView = (TextView) rootView.findViewById(R.id.btn_back);
        backIconTextView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        backIconTextView.setText("\uEA99");
        editIconTextView = (TextView) rootView.findViewById(R.id.btn_edit);
        editIconTextView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        editIconTextView.setText("\uEA6C");

        cartIconTextView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        cartIconTextView.setText("\uE009");
        cartIconTextView.setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        wishlistIconTextView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        wishlistIconTextView.setText("\uE019");
        wishlistIconTextView.setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        ordersIconTextView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        ordersIconTextView.setText("\uEA7C");
        ordersIconTextView.setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        genderIconTextView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        genderIconTextView.setText("\uEAA5");
        emailIconTextView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        emailIconTextView.setText("\uE038");
        phoneIconTextView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        phoneIconTextView.setText("\uE028");
        // Nothing is filled with user data yet; that waits for onViewCreated.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached values go on screen first so the profile is not blank while the request runs; the
        // server reply later overwrites them.
        fetchDataFromPreference();
        // The GET_PROFILE_DATA tag comes back in onRequestCompleted and is the only request that
        // callback handles.
        ApiRequests.getInstance().getProfileData(AppState.getInstance().mainActivity, this, Constants.RequestParam.GET_PROFILE_DATA);

        backIconTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In chat mode the back press goes to the activity of the visible fragment, not to
                // mainActivity.
                if (isChatFragment) {
                    AppState.getInstance().visibleFragment.getActivity().onBackPressed();
                } else {
                    AppState.getInstance().mainActivity.onBackPressed();
                }
            }
        });
        editIconTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In chat mode the edit screen is added on top of this one with a back-stack entry
                // and carries FRAGMENT = 1 on. commitAllowingStateLoss lets the commit proceed
                // even after the activity has saved its state. Outside chat mode the edit screen
                // gets flag 2 and is opened through mainActivity.
                if(isChatFragment){
                    EditProfileFragment editProfileFragment = new EditProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FRAGMENT", 1);
                    editProfileFragment.setArguments(bundle);
                    AppState.getInstance().visibleFragment.getActivity().getFragmentManager().beginTransaction().
                            add(R.id.container, editProfileFragment).addToBackStack("edit profile fragment").commitAllowingStateLoss();
                } else {
                    EditProfileFragment editProfileFragment = new EditProfileFragment();
                    editProfileFragment.flag = 2;
                    AppState.getInstance().mainActivity.navigateToFragment(editProfileFragment);
                }
            }
        });
    }


    /**
     * Fills the views from cached preference values only. Each field is set only when its stored
     * value is non-empty, so an empty value leaves whatever the view already shows. Also sets the
     * wishlist label, the wishlist count and the cart count.
     */
    public void fetchDataFromPreference() {
        AppPreferences appPreferences = AppState.getInstance().appPreferences;
        String coverPic = appPreferences.getUserCoverPhoto();
        String profilePic = appPreferences.getUserPhoto();
        String name = appPreferences.getUserName();
        String arr[] = name.split("\\s+");
        String firstName = "", lastName = arr[arr.length - 1];
        for (int i = 0; i < arr.length - 1; i++) {
            firstName = firstName + arr[i];
        }
        String phone = appPreferences.getUserPhone();
        String gender = appPreferences.getUserGender();
        String address = appPreferences.getUserAddress();
        // Empty strings mean "not stored", so no image load is started for them.
        if (!profilePic.isEmpty()) {
            setProfilePic(profilePic);
        }
        if (!coverPic.isEmpty()) {
            setCoverPic(coverPic);
        }
        if (!name.isEmpty()) {
            setProfileName(name);
        }
        if (!phone.isEmpty()) {
            setPhone(phone);
        }
        if (!gender.isEmpty()) {
            setGender(gender);
        }
        if (!address.isEmpty()) {
            setAddress(address);
        }

        // The label and count depend on the app setup. A non-empty secondary app id gives "My
        // Collection" with favorites plus wishlist entries, for example 3 + 2 = 5. Otherwise
        // primary type 1 gives "Favourite" with the favorites count, and type 2 or 3 gives
        // "WishList" with the wishlist count. Any other type leaves both views unchanged.
        if (AppState.getInstance().appPreferences.getSecondaryAppId() != null &&
                !AppState.getInstance().appPreferences.getSecondaryAppId().isEmpty()) {
            int wish_count = AppState.getInstance().screenController.getFavoriteComponents().size() + WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishList().size();
            is_wishList_or_fav.setText("My Collection");
            wishlistCountTextView.setText(""+String.valueOf(wish_count));
        } else if (AppState.getInstance().appPreferences.getPrimaryAppType() == 1) {
            is_wishList_or_fav.setText("Favourite");
            wishlistCountTextView.setText(""+AppState.getInstance().screenController.getFavoriteComponents().size());
        } else if(AppState.getInstance().appPreferences.getPrimaryAppType() == 2 || AppState.getInstance().appPreferences.getPrimaryAppType() == 3) {
            is_wishList_or_fav.setText("WishList");
            wishlistCountTextView.setText(""+WishlistDBHelper.getInstance(AppState.getInstance().mainActivity).getWishList().size());
        }
        // The cached cart count from the shared preferences key CART_COUNT, 0 if never stored; the
        // server's cartcount replaces it once the reply arrives.
        myCartCountTextView.setText(""+Utility.getAppPreferences(AppState.getInstance().mainActivity).getInt("CART_COUNT", 0));
    }

    private void setCoverPic(String photoUrl) {
        // The image is decoded downscaled toward 360 x 360 pixels to limit memory, and a new
        // controller replaces any earlier load on the view.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoUrl)).setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(360, 360)).build();
        PipelineDraweeController draweeController = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build();
        coverImageView.setController(draweeController);
    }

    private void setProfilePic(String photoUrl) {

        // The smaller 180 x 180 decode size suits the small avatar, and a new controller replaces
        // any earlier photo.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoUrl)).setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(180, 180)).build();
        PipelineDraweeController draweeController = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build();
        profileImageView.setController(draweeController);

        //rounding corner
        RoundingParams roundingParams = new RoundingParams();
        // Rounding is applied through the view's hierarchy, so the circle and the border of 2 dp
        // converted to pixels apply to whatever image the controller delivers.
        roundingParams.setRoundAsCircle(true);
        roundingParams.setBorder(-1, AppUtils.dpToPx(2.0F));
        profileImageView.getHierarchy().setRoundingParams(roundingParams);
        // Makes the photo view visible once a photo URL exists.
        profileImageView.setVisibility(View.VISIBLE);
    }

    private void setProfileName(String name) {
        profileNameTextView.setText(name);
    }

    private void setMyCartItemsCountValue(int count) {
        // The "" concatenation matters: TextView.setText(int) would treat the count as a string
        // resource id, not as text.
        myCartCountTextView.setText("" + count);
    }

    private void setWishlistCountValue(int count) {
        wishlistCountTextView.setText("" + count);
    }

    private void setMyOrdersCountValue(int count) {
        myOrdersCountTextView.setText("" + count);
    }

    private void setGender(String gender) {
        genderTextView.setText(gender);
    }

    private void setEmail(String email) {
        eMailTextView.setText(email);
    }

    private void setPhone(String phone) {
        // Reveals the icon that onCreateView hid, so the icon and the number appear together.
        phoneIconTextView.setVisibility(View.VISIBLE);
        phoneTextView.setText(phone);
    }

    private void setAddress(String address) {
        // All three address views are made visible before the text is set, so any non-empty
        // address shows even when the row was hidden earlier.
        addressLabelTextView.setVisibility(View.VISIBLE);
        addressEditTextView.setVisibility(View.VISIBLE);
        addressTextView.setVisibility(View.VISIBLE);
        // A new Gson instance is built on each call.
        Gson appGson = new Gson();
        // An address that is JSON for Address shows as Address.toString returns it; plain text
        // shows as it is.
        try {
            Address address_gson = appGson.fromJson(address, Address.class);
            addressTextView.setText(address_gson.toString());
        } catch (JsonSyntaxException e) {
            addressTextView.setText(address);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam param) {
        // The dialog cannot be cancelled by the user; it stays until onRequestCompleted or
        // onRequestFailed dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pls_wait));
        builder.setMessage("Fetching Profile Data");
        builder.setCancelable(false);
        appCompatDialog = builder.create();
        appCompatDialog.show();

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam param) {
        // Any other request tag is ignored here, which also leaves the dialog open.
        if (param == Constants.RequestParam.GET_PROFILE_DATA) {
            JSONObject jsonObject;
            try {
                jsonObject = task.getJsonResponse();
                // The reply is expected to hold a "response" object with "result" and, beside it
                // at the top level, a "profile" object, for example
                // {"response":{"result":"success"},"profile":{...}}.
                JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                // The dialog closes as soon as the status object parses; the dismiss after the try
                // block covers the paths that throw before this point.
                appCompatDialog.dismiss();
                // The comparison ignores case, so "SUCCESS" also passes; any other result skips
                // all updates.
                if (jsonObject1.getString("result").equalsIgnoreCase("success")) {
                    JSONObject responseObject = jsonObject.getJSONObject("profile");
                    if (responseObject != null) {
                        JSONObject personalDetailsObject;
                        // optInt yields 0 when a count is missing, so a missing count shows as 0
                        // and not as the cached value.
                        int cartcount = responseObject.optInt("cartcount");
                        int ordercount = responseObject.optInt("ordercount");
                        setMyCartItemsCountValue(cartcount);
                        setMyOrdersCountValue(ordercount);
                        // optString returns "" for a missing key, so the isEmpty check skips
                        // absent images and keeps the cached ones.
                        String cover_image = responseObject.optString("cover_image");
                        if (!cover_image.isEmpty()) {
                            setCoverPic(cover_image);
                            AppState.getInstance().appPreferences.setUserCoverPhoto(cover_image);
                        }
                        String profile_image = responseObject.optString("profile_image");
                        if (profile_image != null && !profile_image.isEmpty()) {
                            setProfilePic(profile_image);
                            // The image URL is always stored as the Firebase user picture, and as
                            // the user photo only when it differs from the stored one, ignoring
                            // case.
                            AppState.getInstance().appPreferences.setFirebaseUserPic(profile_image);
                            if (!profile_image.equalsIgnoreCase(AppState.getInstance().appPreferences.getUserPhoto()))
                                AppState.getInstance().appPreferences.setUserPhoto(profile_image);
                        }
                        // Both "personal_details" and its "about" object are required; if either
                        // is missing, a JSONException skips all later fields, while the counts and
                        // images set above stay.
                        personalDetailsObject = responseObject.getJSONObject("personal_details");
                        JSONObject aboutObject = personalDetailsObject.getJSONObject("about");
                        String first_name = personalDetailsObject.optString("first_name");
                        String last_name = personalDetailsObject.optString("last_name");
                        // The name is built as first + " " + last, for example "Ana" and "Lopez"
                        // give "Ana Lopez". It is saved only when it differs from the stored name,
                        // ignoring case.
                        String name = "";
                        if (first_name != null) {
                            name = first_name + " " + last_name;
                            if (!name.isEmpty()) {
                                setProfileName(name);
                                if (!name.equalsIgnoreCase(AppState.getInstance().appPreferences.getUserName()))
                                    AppState.getInstance().appPreferences.setUserName(name);
                            }
                        }
                        // The navigation drawer is rebuilt here because the stored name or photo
                        // may just have changed.
                        AppState.getInstance().mainActivity.setupNavigationDrawer();
                        String gender = aboutObject.optString("gender");
                        if (gender != null && !gender.isEmpty()) {
                            setGender(gender);
                            if (!gender.equalsIgnoreCase(AppState.getInstance().appPreferences.getUserGender()))
                                AppState.getInstance().appPreferences.setUserGender(gender);
                        }
                        // The email goes to preferences only when it differs, ignoring case.
                        // Because the cart and order rows depend on a stored email, this can
                        // change what onCreateView shows next time.
                        String email = aboutObject.optString("email");
                        if (email != null && !email.isEmpty()) {
                            setEmail(email);
                            if (!email.equalsIgnoreCase(AppState.getInstance().appPreferences.getUserEmail()))
                                AppState.getInstance().appPreferences.setUserEmail(email);
                        }
                        // The phone is shown but, unlike name, gender and email, not written to
                        // preferences.
                        String phone = aboutObject.optString("phone");
                        if (phone != null && !phone.isEmpty()) {
                            setPhone(phone);
                        }
                        String address = personalDetailsObject.optString("address");
                        // Address priority: if both the server and preferences are empty, the
                        // address row is hidden. A stored address always wins over the server
                        // value. Otherwise the server value is shown but not saved.
                        if (address != null && address.isEmpty() && AppState.getInstance().appPreferences.getUserAddress().isEmpty()) {
                            addressTextView.setVisibility(View.INVISIBLE);
                            addressLabelTextView.setVisibility(View.INVISIBLE);
                            addressEditTextView.setVisibility(View.INVISIBLE);
                        } else if (!AppState.getInstance().appPreferences.getUserAddress().isEmpty()) {
                            addressTextView.setVisibility(View.VISIBLE);
                            addressLabelTextView.setVisibility(View.VISIBLE);
                            addressEditTextView.setVisibility(View.VISIBLE);
                            setAddress(AppState.getInstance().appPreferences.getUserAddress());
                        } else {
                            addressTextView.setVisibility(View.VISIBLE);
                            addressLabelTextView.setVisibility(View.VISIBLE);
                            addressEditTextView.setVisibility(View.VISIBLE);
                            setAddress(address);
                        }
                        // Firebase receives the combined name and the profile_image value, which
                        // is "" when the server sent no image.
                        sendUserDataToFirebase(name, profile_image);
                    }
                }
            } catch (JSONException e) {
                // Parse errors are only logged; views already updated from the reply keep their
                // new values.
                e.printStackTrace();
            }
            // Runs after every GET_PROFILE_DATA reply, including parse failures, so the dialog
            // never stays open past this callback.
            appCompatDialog.dismiss();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam param) {
        // On failure the cached values from fetchDataFromPreference stay on screen and only a
        // short toast reports the error.
        appCompatDialog.dismiss();
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void refreshView() {
        // Reloads only from preferences; no new server request is made.
        fetchDataFromPreference();
    }

    @Override
    public void onClick(View view) {
        Fragment fragment = null;
        switch (view.getId()) {
            case R.id.myCartLayout:
                // In chat mode the hosting activity is finished before navigating, so the target
                // screen opens in mainActivity.
                if (isChatFragment) {
                    AppState.getInstance().visibleFragment.getActivity().finish();
                }
                // An empty stored email means nobody is logged in, so the cart is replaced by the
                // shared Login_Fragment instance. It is given the title "Login", flag 2 and
                // FROM_FRAGMENT 0, written both to shared preferences and to its arguments.
                if (AppState.getInstance().appPreferences.getUserEmail().equalsIgnoreCase("")) {
                    Toast.makeText(AppState.getInstance().mainActivity, "Please Login to see cart", Toast.LENGTH_LONG).show();
                    Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("FROM_FRAGMENT", 0).apply();
                    Login_Fragment.getInstance().title = "Login";
                    Login_Fragment.getInstance().flag = 2;
                    Login_Fragment.getInstance().logoutFromFacebook();
                    fragment = Login_Fragment.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FROM_FRAGMENT", 0);
                    fragment.setArguments(bundle);
                } else {
                    fragment = new CartFragment();
                }
                AppState.getInstance().mainActivity.navigateToFragment(fragment);
                break;
            // Orders open without a login check; the row is only visible when an email is stored.
            case R.id.myOrderLayout:
                if (isChatFragment) {
                    AppState.getInstance().visibleFragment.getActivity().finish();
                }
                fragment = new OrderFragment();
                AppState.getInstance().mainActivity.navigateToFragment(fragment);
                break;
            case R.id.myWishlistLayout:
                // Chooses the screen with the same rules as the label in fetchDataFromPreference.
                // A non-empty secondary app id opens MyCollections. Otherwise primary type 2 or 3
                // reaches WishList_Screen, type 1 falls through to Screen_Favorites, and any other
                // type returns with no navigation.
                if (AppState.getInstance().appPreferences.getSecondaryAppId() != null &&!AppState.getInstance().appPreferences.getSecondaryAppId().isEmpty()) {
                    MyCollections myCollections = MyCollections.getInstance();
                    myCollections.flag = 0;
                    myCollections.title = "My Collections";
                    if (isChatFragment) {
                        AppState.getInstance().visibleFragment.getActivity().finish();
                    }
                    AppState.getInstance().mainActivity.navigateToFragment(myCollections);
                }else if( (AppState.getInstance().appPreferences.getSecondaryAppId() != null && !AppState.getInstance().appPreferences.getSecondaryAppId().isEmpty()) || (AppState.getInstance().appPreferences.getPrimaryAppType() != 1)){
                    // Inside this branch the secondary id is already empty, so the early return
                    // fires only for types other than 2 and 3. For example, type 4 returns here.
                    if(((AppState.getInstance().appPreferences.getSecondaryAppId() != null && !AppState.getInstance().appPreferences.getSecondaryAppId().isEmpty()) || (AppState.getInstance().appPreferences.getPrimaryAppType() != 2 && AppState.getInstance().appPreferences.getPrimaryAppType() != 3))) {
                        return;
                    }


                    WishList_Screen wishList_screen = WishList_Screen.getInstance();
                    wishList_screen.screen_title = "Wishlist";
                    if (isChatFragment) {
                        AppState.getInstance().visibleFragment.getActivity().finish();
                    }
                    AppState.getInstance().mainActivity.navigateToFragment(wishList_screen);
                }
                else{
                    Screen_Favorites screen_favorites = Screen_Favorites.getInstance();
                    screen_favorites.flag = 0;
                    screen_favorites.title = "Favourites";
                    if (isChatFragment) {
                        AppState.getInstance().visibleFragment.getActivity().finish();
                    }
                    AppState.getInstance().mainActivity.navigateToFragment(screen_favorites);
                        }

            // Ends the wishlist case; clicks on views other than the three rows do nothing.
            break;
        }
    }
    /**
     * Does nothing unless Firebase chat is enabled. Otherwise it writes "name" and "photoUrl"
     * under <primary app id>/users/<Firebase user id>. setValue on each child replaces only that
     * child, so other fields of the user node stay. The writes run asynchronously and their
     * outcome is not checked.
     */
    private void sendUserDataToFirebase(String name, String photoUrl) {
        if (AppState.getInstance().appPreferences.isFirebaseChatEnabled()) {
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            DatabaseReference databaseReference = firebaseDatabase.getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId()).getRef();
            DatabaseReference users = databaseReference.child("users").getRef();
            DatabaseReference user = users.child(AppState.getInstance().appPreferences.getFirebaseUserId());
            user.child("name").setValue(name);
            user.child("photoUrl").setValue(photoUrl);
        }
    }

}
