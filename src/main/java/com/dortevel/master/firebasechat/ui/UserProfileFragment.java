/*
 * Shows one chat user's profile, with name, email and photo, read from the local user table by the
 * numeric id in the arguments, and lets the current user block or unblock that user or open a
 * report screen. onCreate loads the user's data into fields before any view exists; onCreateView
 * builds the views, draws a placeholder circle, sets the block label and binds the fields.
 * Blocking writes an entry under <appId>/users/<self>/blockedList/<uid> in Firebase, sets is_block
 * to "1" in the local user table and deletes the user's recent-list rows. Unblocking sets
 * isBlocked to "0" in both places. updateView reloads and rebinds the data.
 */
package com.dortevel.master.firebasechat.ui;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWImageView;

public class UserProfileFragment extends EmptyStateFragment {

  /**
   * Text form of the int argument "user_id"; a missing argument gives 0 and so "0".
   */
  String userId;
  String userName, userEmail;
  String userPhotoUrl;

  TextView nameView;
  TextView emailView;
  TextView userInitialCircleView;
  TextView blockIconView, reportIconView;
  TextView blockTextView;
  LinearLayout reportClickLayout, blockClickLayout;
  FWImageView profileImage;
  FrameLayout profileImageLayout;
  /**
   * Set only by loadUserData from column 5; it picks the label here and the dialog at click time.
   */
  private boolean isBlocked;
  View rootView;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // getInt returns 0 when "user_id" is absent, which then matches no row unless a user has uid
    // 0.
    userId = String.valueOf(getArguments().getInt("user_id"));
    AppState.getInstance().visibleFragment = this;

    // Loaded in onCreate so the fields are ready when onCreateView binds them.
    loadUserData();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    AppState.getInstance().visibleFragment = this;
    rootView = inflater.inflate(R.layout.user_chat_profile_fragment, container, false);

    // Reports this screen to analytics under a fixed name used as both screen name and class
    // override.
    AppState.getInstance().analytics.setCurrentScreen(getActivity(), "Android: User Profile", "Android: User Profile");
    nameView = (TextView) rootView.findViewById(R.id.profile_name);
    emailView = (TextView) rootView.findViewById(R.id.email_id);
    profileImageLayout = (FrameLayout) rootView.findViewById(R.id.profile_image_layout);
    profileImage = (FWImageView) rootView.findViewById(R.id.profile_pic);
    blockIconView = (TextView) rootView.findViewById(R.id.block_icon);
    reportIconView = (TextView) rootView.findViewById(R.id.report_icon);
    // The glyphs below are drawn with the theme's icon typeface.
    blockIconView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
    blockIconView.setText("\uEAF4");
    reportIconView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
    reportIconView.setText("\uEAF5");

    blockTextView = (TextView) rootView.findViewById(R.id.block_text);
    userInitialCircleView = (TextView) rootView.findViewById(R.id.profile_image_default);

    userInitialCircleView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
    userInitialCircleView.setText("\uE618");
    userInitialCircleView.setTextColor(Utility.hexToColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
    // Grey oval placeholder behind the initial view, with a 50-unit intrinsic size and bounds of
    // 40 by 40.
    ShapeDrawable shape = new ShapeDrawable(new OvalShape());
    shape.setIntrinsicHeight(50);
    shape.setIntrinsicWidth(50);
    Rect rect = new Rect(0, 0, 40, 40);
    shape.setBounds(rect);
    shape.getPaint().setColor(Utility.hexToColor("#dbdbdb"));
    userInitialCircleView.setBackground(shape);

    // Only the unblocked-to-unblock case changes the label; otherwise the layout's own text stays.
    if (isBlocked) {
      blockTextView.setText(R.string.unblock);
    }

    bindProfileViews();

    blockClickLayout = (LinearLayout) rootView.findViewById(R.id.block_click);
    blockClickLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The branch reads isBlocked when tapped, as last loaded by loadUserData.
        if (isBlocked) {
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setMessage("Unblock " + userName + "? ")
              .setPositiveButton(R.string.UNBLOCK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  // Ids are compared as strings, so blocking or unblocking oneself only shows a
                  // toast.
                  if (!userId.equals(AppState.getInstance().appPreferences.getUserId())) {
                    unblockUser(userId);
                    // After unblocking, the screen is left through the activity's back handling.
                    getActivity().onBackPressed();
                  } else {
                    Utility.displayToastMessage(R.string.block_yourself);
                  }
                }
              })
              .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
              });

          builder.show();

        } else {

          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setMessage("Block " + userName + "? Blocked contacts will no longer be able to send you messages. ")
              .setPositiveButton(R.string.BLOCK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  if (!userId.equals(AppState.getInstance().appPreferences.getUserId())) {
                    Utility.displayToastMessage("User Blocked");
                    blockUser(userId, userEmail, "", userName, userPhotoUrl);
                    // Popping with null and POP_BACK_STACK_INCLUSIVE removes every entry on the
                    // activity's framework fragment back stack.
                    getActivity().getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                  } else {
                    Utility.displayToastMessage(R.string.block_yourself);
                  }
                }
              })
              .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
              });

          builder.show();

        }

      }
    });

    reportClickLayout = (LinearLayout) rootView.findViewById(R.id.report_click);
    reportClickLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        // The report screen gets the user id under "admin_block_user" and is added on top of this
        // one, so back returns here; commitAllowingStateLoss lets the commit go through even after
        // state was saved.
        bundle.putString("admin_block_user", userId);
        AdminBlockReportFragment fragment = new AdminBlockReportFragment();
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().
            add(R.id.container, fragment).addToBackStack("adminfragment")
            .commitAllowingStateLoss();

      }
    });

    return rootView;
  }

  private void loadProfileImage(String photoUrl) {
    // The image is decoded at a size of about 160 by 160 pixels; the border uses color -1, which
    // is opaque white, with a width of 2 dp after conversion to pixels.
    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoUrl))
        .setResizeOptions(new ResizeOptions(160, 160)).build();
    PipelineDraweeController imageController = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
        .setImageRequest(imageRequest).build();
    profileImage.setController(imageController);
    profileImage.getHierarchy().setRoundingParams(new RoundingParams().setRoundAsCircle(true).setBorder(-1, Utility.pxFromDp(2.0F)));
    profileImage.setVisibility(View.VISIBLE);

  }

  /**
   * Writes under <appId>/users/<self>/blockedList/<uid>; only isBlocked changes, as the string
   * "0", and the name, email and photo stored there stay.
   */
  private void unblockUser(String uid) {

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference rootRef = database.getReference()
        .child(AppState.getInstance().appPreferences.getPrimaryAppId()).getRef()
        .child("users").getRef()
        .child(AppState.getInstance().appPreferences.getUserId()).getRef()
        .child("blockedList").getRef().child(uid);

    rootRef.child("isBlocked").setValue("0");

    ContentValues contentValues = new ContentValues();
    contentValues.put("is_block", "0");
    // Marks the local row unblocked so later loads and lists see the change.
    getActivity().getContentResolver().update(Contract.UserList.contentUri, contentValues, "uid = ? ", new String[]{uid});

  }

  /**
   * Callers pass "" for instance_id; any failure, including a missing activity, is caught and only
   * printed.
   */
  private void blockUser(String uid, String email, String instance_id, String name, String photo) {

    try {

      FirebaseDatabase database = FirebaseDatabase.getInstance();
      DatabaseReference rootRef = database.getReference()
          .child(AppState.getInstance().appPreferences.getPrimaryAppId()).getRef()
          .child("users").getRef()
          .child(AppState.getInstance().appPreferences.getUserId()).getRef()
          .child("blockedList");

      if (!uid.equals(AppState.getInstance().appPreferences.getUserId())) {
        DatabaseReference userRef = rootRef.getRef().child(uid);
        // Five separate writes, each sent on its own; the flag is the string "1".
        userRef.child("isBlocked").setValue("1");
        userRef.child("name").setValue(name);
        userRef.child("email").setValue(email);
        userRef.child("photoUrl").setValue(photo);
        userRef.child("instanceId").setValue(instance_id);

        ContentValues contentValues = new ContentValues();
        contentValues.put("is_block", "1");
        getActivity().getContentResolver().update(Contract.UserList.contentUri, contentValues, "uid = ? ", new String[]{uid});

        //delete user from recent list
        getActivity().getContentResolver().delete(Contract.RecentList.contentUri, "userid = ?",
            new String[]{(uid)});

      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the last loaded name, which is null if no row was found.
   */
  public String getUserName() {
    return userName;
  }

  /**
   * The block label is not refreshed here, only the name, email and photo.
   */
  @Override public void updateView() {
    super.updateView();

    loadUserData();
    bindProfileViews();

  }

  private void loadUserData() {

    Cursor cursor = null;
    try {

      // If no row matches, every field keeps its earlier value.
      cursor = getActivity().getContentResolver().query(Contract.UserList.contentUri, FWConstants.USER_LIST_COLUMNS, "uid = ? ", new String[]{"" + userId}, null);

      if (cursor != null && cursor.moveToFirst()) {
        userName = cursor.getString(1);
        userEmail = cursor.getString(2);
        userPhotoUrl = cursor.getString(4);
        if (userPhotoUrl == null || userPhotoUrl.isEmpty()) {
          userPhotoUrl = cursor.getString(3);
        }
        int isBlock = cursor.getInt(5);
        isBlocked = (isBlock == 1);
      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) cursor.close();
    }
  }

  private void bindProfileViews() {
    // A null name or email shows as empty text.
    nameView.setText(userName);
    emailView.setText(userEmail);
    // Only a null URL skips loading; an empty string is still handed to Uri.parse.
    if (userPhotoUrl != null) {
      loadProfileImage(userPhotoUrl);
    }
  }
}
