/*
 * Lets the user view and edit their profile: name, gender, email, phone, a round profile photo and
 * a cover photo. The form is first filled from stored preferences and then refreshed by a profile
 * fetch, whose answer arrives through the AppRequest callbacks; those callbacks also show and
 * dismiss a blocking wait dialog. Tapping either image opens a camera or gallery chooser. The
 * chosen image is base64-encoded, turned into a hosted URL by ImageUrlRequest, stored in
 * preferences and shown again. Saving checks the fields in a fixed order, writes them to
 * preferences and sends an update request; on success it can mirror the name and photo to Firebase
 * and then leaves the screen.
 */
package com.dortevel.master.fragment.screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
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
import com.dortevel.master.callbacks.ImageConvertListener;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.calc.ImageUrlRequest;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.AppPreferences;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own AppRequest listener, so both the profile fetch and the profile update
 * report to the same three callbacks below, which tell them apart by the RequestParam mode.
 */
public class EditProfileFragment extends CommonMergeFragment implements AppRequest, FWConstants {

    /**
     * Read from the global AppState when the fragment object is constructed, so mainActivity must
     * already be set by then; mContext is derived from it on the next line.
     */
    Activity mActivity = AppState.getInstance().mainActivity;
    Context mContext = mActivity.getApplicationContext();
    View rootView;
    TextView camera_iconTextView, profileImageTextView, name_iconTextView, gender_iconTextView, email_iconTextView, phone_iconTextView, backIconTextView, saveIconTextView;
    FWImageView profileImageView, coverImageView;
    AppCompatDialog profileCompatDialog, appCompatDialog;
    TextInputEditText firstNameField, eMailField, contactNumberField;
    TextInputLayout firstNameWrapper, eMailWrapper, contactNumberWrapper, genderWrapper;
    ProgressBar profileProgressBar, coverProgressBar;
    /**
     * File path read from the MediaStore DATA column after a gallery pick; when it comes back null
     * or empty, the image is read through the content URI stream instead.
     */
    String imgDecodableString;
    /**
     * Base64 payloads of the last chosen profile and cover images, handed to ImageUrlRequest to
     * obtain hosted URLs.
     */
    String base64Image = "", base64CoverImage = "";
    /**
     * Hosted image URLs sent with the update request; filled either by the profile fetch or by an
     * ImageUrlRequest completion, and left empty when neither has supplied one.
     */
    String profileImageUrl = "", coverImageUrl = "";
    Uri mImageCaptureUri;
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Package name plus ".fileprovider", computed once when the class is loaded, so AppState's
     * mainActivity must exist at that point; FileProvider.getUriForFile only accepts an authority
     * matching a provider the app declares.
     */
    private static final String FILE_PROVIDER_AUTHORITY = AppState.getInstance().mainActivity.getPackageName() + ".fileprovider";
    /**
     * Camera output files for the cover and profile shots, kept between launching the camera and
     * onActivityResult because the camera writes the photo to the EXTRA_OUTPUT location rather
     * than returning it.
     */
    private File coverImageFile;
    File capturedPhoto;
    Spinner genderSpinner;
    /**
     * Set by the spinner listener and sent unchanged with the update request and stored as the
     * user's gender.
     */
    String genderValueString;
    /**
     * Which image the open chooser targets: 0 for profile, 1 for cover, -1 before any chooser has
     * been opened; imageCapture and openGallery read it to pick their request code and output
     * file.
     */
    int TYPE_OF_IMAGE = -1;
    /**
     * True only when the arguments carry FRAGMENT equal to 1; it decides which activity handles
     * going back and whether onResume hides the main toolbar.
     */
    boolean isChatFragment = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_profile_fragment, container, false);

        Bundle bundle = getArguments();
        // Without arguments the flag keeps its default false, so the screen behaves as opened from
        // the main activity.
        if(bundle!=null)
            isChatFragment = (bundle.getInt("FRAGMENT",0)==1);
        coverImageView = (FWImageView) rootView.findViewById(R.id.background_image);
        profileImageView = (FWImageView) rootView.findViewById(R.id.profile_image);
        camera_iconTextView = (TextView) rootView.findViewById(R.id.icon_camera);
        camera_iconTextView.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        // Icon views show a single glyph drawn with the theme typeface rather than an image
        // resource.
        camera_iconTextView.setText(Character.toString((char) 0xeaa3));

        profileImageTextView = (TextView) rootView.findViewById(R.id.profile_image_default);
        profileImageTextView.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        profileImageTextView.setText(Character.toString((char) 0xe618));
        profileImageTextView.setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

        // Grey oval placed behind the default profile glyph; a view scales its background to its
        // own size when drawing, so the intrinsic size and bounds set here only matter until
        // layout.
        ShapeDrawable rect = new ShapeDrawable(new OvalShape());
        rect.setIntrinsicHeight(50);
        rect.setIntrinsicWidth(50);
        rect.setBounds(new Rect(0, 0, 40, 40));
        rect.getPaint().setColor(AppUtils.parseColorOrDefault("#dbdbdb"));
        profileImageTextView.setBackground(rect);

        firstNameField = (TextInputEditText) rootView.findViewById(R.id.first_name_text);
        genderSpinner = (Spinner) rootView.findViewById(R.id.genderSpinner);
        // Entries come from R.array.genderArray; the code later maps "Male" to position 0 and
        // "Female" to position 1, so the array must keep that order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.genderArray, R.layout.simple_text);
        genderSpinner.setAdapter(adapter);
        eMailField = (TextInputEditText) rootView.findViewById(R.id.email_text);
        // An email already in preferences is shown and locked; with none stored the user may type
        // one. getUserEmail must not return null here, since isEmpty is called on it directly.
        if (!AppState.getInstance().appPreferences.getUserEmail().isEmpty()) {
            eMailField.setText(AppState.getInstance().appPreferences.getUserEmail());
            eMailField.setEnabled(false);
        }
        else
        {
            eMailField.setEnabled(true);
        }
        contactNumberField = (TextInputEditText) rootView.findViewById(R.id.phone_text);
        firstNameWrapper = (TextInputLayout) rootView.findViewById(R.id.first_name_text_input_layout);
        eMailWrapper = (TextInputLayout) rootView.findViewById(R.id.email_text_input_layout);
        contactNumberWrapper = (TextInputLayout) rootView.findViewById(R.id.phone_text_input_layout);
        profileProgressBar = (ProgressBar) rootView.findViewById(R.id.profileProgressBar);
        coverProgressBar = (ProgressBar) rootView.findViewById(R.id.coverProgressBar);

        name_iconTextView = (TextView) rootView.findViewById(R.id.contact_icon);
        name_iconTextView.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        name_iconTextView.setText(Character.toString((char) 0xeaa7));

        gender_iconTextView = (TextView) rootView.findViewById(R.id.gender_icon);
        gender_iconTextView.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        gender_iconTextView.setText(Character.toString((char) 0xeaa5));

        email_iconTextView = (TextView) rootView.findViewById(R.id.email_icon);
        email_iconTextView.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        email_iconTextView.setText(Character.toString((char) 0xe038));

        phone_iconTextView = (TextView) rootView.findViewById(R.id.number_icon);
        phone_iconTextView.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        phone_iconTextView.setText(Character.toString((char) 0xe028));

        backIconTextView = (TextView) rootView.findViewById(R.id.btn_back);
        backIconTextView.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        backIconTextView.setText(Character.toString((char) 0xea99));

        saveIconTextView = (TextView) rootView.findViewById(R.id.btn_save);
        saveIconTextView.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        saveIconTextView.setText(Character.toString((char) 0xea9c));

        // The profile photo opens the chooser with key 0 (profile), while the camera icon below
        // uses key 1 (cover).
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProfileOrCoverPic(0);
            }
        });
        camera_iconTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProfileOrCoverPic(1);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each field gets a watcher that clears its validation error as soon as the user edits it.
        addTextChangeListener(firstNameField, firstNameWrapper);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner also reports its initial selection once laid out, so genderValueString
                // normally holds the first entry even if the user never touches the spinner.
                genderValueString = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        addTextChangeListener(eMailField, eMailWrapper);
        addTextChangeListener(contactNumberField, contactNumberWrapper);

        // The flag is only read here to show the hint; this screen does not clear it.
        if (Utility.getAppPreferences(AppState.getInstance().mainActivity).getBoolean("CHECKOUT_TO_PROFILE", false))
            Utility.displayToastMessage("Please enter your phone no to proceed.");

        // Preferences fill the form at once, and the fetch answer later overwrites any field for
        // which the server sends a non-empty value.
        fetchDataFromPreference();
        // Starting the fetch triggers onRequestStarted, which puts up the non-cancelable wait
        // dialog until a completion or failure callback dismisses it.
        ApiRequests.getInstance().getProfileData(AppState.getInstance().mainActivity, this, Constants.RequestParam.GET_PROFILE_DATA);
        backIconTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the chat flow the back press goes to the activity of the currently visible
                // fragment; otherwise it goes to the main activity.
                if (isChatFragment)
                    AppState.getInstance().visibleFragment.getActivity().onBackPressed();
                else
                    AppState.getInstance().mainActivity.onBackPressed();
            }
        });

        saveIconTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving goes through validation first; uploadData runs only if every check
                // passes.
                validateAllFields();
            }
        });
    }

    /**
     * Splits the stored full name on runs of whitespace, treats the last word as the surname and
     * joins all earlier words with no space as the first name. For example, "Ann Marie Lee" gives
     * surname "Lee" and first name "AnnMarie"; a single word such as "Ann" gives one part, so the
     * first name stays empty and the field is not filled.
     */
    public void fetchDataFromPreference() {
        AppPreferences appPreferences = AppState.getInstance().appPreferences;
        String coverPhotoUrl = appPreferences.getUserCoverPhoto();
        String profileUrl = appPreferences.getUserPhoto();
        String userName = appPreferences.getUserName();
        String delimiter = "\\s+";
        String name[] = userName.split(delimiter);
        int numOfNames = name.length;
        String surName = "", firstName = "";
        if (numOfNames > 1)
            surName = name[numOfNames - 1];
        for (int i = 0; i < numOfNames - 1; i++) {
            firstName = firstName + name[i];
        }
        String phoneNumber = appPreferences.getUserPhone();
        String gender = appPreferences.getUserGender();

        // Stored photo URLs are shown through Fresco only when present; empty strings leave the
        // default views in place.
        if (!profileUrl.isEmpty())
            setProfileImage(Uri.parse(profileUrl));

        if (!coverPhotoUrl.isEmpty())
            setCoverImage(Uri.parse(coverPhotoUrl));

        if (!firstName.isEmpty()) {
            firstNameWrapper.setHintAnimationEnabled(false);
            firstNameField.setText(firstName);
        }
        // A stored phone equal to this literal is treated like an empty one and not placed in the
        // field.
        if (!phoneNumber.isEmpty() && !phoneNumber.equals("1234567890")) {
            contactNumberWrapper.setHintAnimationEnabled(false);
            contactNumberField.setText(phoneNumber);
        }
        // Only the exact strings "Male" and "Female" move the spinner; any other stored value
        // leaves its current selection.
        if (!gender.isEmpty()) {
            if (gender.equals("Male")) {
                genderSpinner.setSelection(0);
            } else if (gender.equals("Female")) {
                genderSpinner.setSelection(1);
            }
        }
    }

    /**
     * Launches the camera only when some activity handles ACTION_IMAGE_CAPTURE and both permission
     * checks pass. It creates an app file through AppUtils, passes it to the camera as a
     * FileProvider content URI, and remembers the file so onActivityResult can read it. Request
     * code 2 is used for the profile photo and 4 for the cover.
     */
    public void imageCapture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                File photoFile = null;
                // 8 and 10 are the permission codes needed for taking a picture
                if (AppState.getInstance().permissionHelper.checkPermission(8) && AppState.getInstance().permissionHelper.checkPermission(10)) {
                    try {
                        photoFile = AppUtils.createImageFile(getActivity());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // A content URI from FileProvider lets the camera app write into this app's
                    // file.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), FILE_PROVIDER_AUTHORITY, photoFile));
                    if (photoFile != null) {
                        // Any value other than 0 is treated as the cover image, so the file goes
                        // to coverImageFile with request code 4.
                        if (TYPE_OF_IMAGE == 0) {
                            capturedPhoto = photoFile.getAbsoluteFile();
                            startActivityForResult(takePictureIntent, 2);
                        } else {
                            coverImageFile = photoFile.getAbsoluteFile();
                            startActivityForResult(takePictureIntent, 4);
                        }
                    }
                    // The chooser closes only when the permission check passed; otherwise it stays
                    // open here.
                    profileCompatDialog.dismiss();
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), "No image capturing app is available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the activities that answer ACTION_PICK on external images. The loop overwrites iFinal
     * and packageName on each pass, so the intent ends up aimed at the last match: with two
     * gallery apps listed as A then B, it targets B. The pick is launched only if permission 9 is
     * granted, with request code 3 for the profile and 5 for the cover.
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        String packageName = "";
        Intent iFinal = null;
        for (ResolveInfo resolveInfo1 : list) {
            packageName = resolveInfo1.activityInfo.packageName;
            iFinal = new Intent(intent);
            iFinal.setComponent(new ComponentName(resolveInfo1.activityInfo.packageName, resolveInfo1.activityInfo.name));
        }
        iFinal.setPackage(packageName);
        iFinal.setType("image/*");
        // 9 is the permission code needed for reading the gallery
        if (AppState.getInstance().permissionHelper.checkPermission(9)) {
            // With TYPE_OF_IMAGE still -1, neither branch runs and no picker is launched.
            if (TYPE_OF_IMAGE == 0)
                startActivityForResult(Intent.createChooser(iFinal, "Complete action using"), 3);
            else if (TYPE_OF_IMAGE == 1)
                startActivityForResult(Intent.createChooser(iFinal, "Complete action using"), 5);
        }
        // The chooser is dismissed whether or not the permission check passed.
        profileCompatDialog.dismiss();
    }

    /**
     * Records the target in TYPE_OF_IMAGE before the dialog appears, so the camera and gallery
     * handlers and onActivityResult later act on the right image. A new dialog is built on every
     * call and kept in profileCompatDialog, so imageCapture, openGallery and dismissDialog can
     * close it.
     */
    private void setProfileOrCoverPic(int key) {
        TYPE_OF_IMAGE = key;
        profileCompatDialog = null;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View selectorView = inflater.inflate(R.layout.profile_image_selector, null);
        dialogBuilder.setView(selectorView);
        LinearLayout cam_layout = (LinearLayout) selectorView.findViewById(R.id.cam_layout);
        LinearLayout gal_layout = (LinearLayout) selectorView.findViewById(R.id.gal_layout);

        cam_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageCapture();
            }
        });
        gal_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });
        profileCompatDialog = dialogBuilder.create();
        profileCompatDialog.show();
    }

    /**
     * Fresco decodes the image resized toward 180 by 180 and draws it as a circle with a 2 dp
     * white border; the rounding is set again on every call.
     */
    private void setProfileImage(Uri uri) {

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(180, 180)).build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
        profileImageView.setController(controller);
        profileImageView.getHierarchy().setRoundingParams(new RoundingParams().setRoundAsCircle(true).setBorder(Color.WHITE, AppUtils.dpToPx(2.0F)));
    }

    /**
     * The cover is resized toward 360 by 360 and, unlike the profile image, is not rounded.
     */
    private void setCoverImage(Uri uri) {

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(360, 360)).build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
        coverImageView.setController(controller);
    }

    // Request codes: 2 / 4 camera capture, 3 / 5 gallery pick (profile / cover)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled picker, only shows the retry toast;
        // an OK result with an unlisted request code does nothing.
        if (resultCode == Activity.RESULT_OK) {
            // Camera profile shot: the saved file is decoded through AppUtils, base64-encoded and
            // sent to ImageUrlRequest. The new photo appears only once the hosted URL returns.
            // While the progress bar is visible, uploadData refuses to save, so the update never
            // goes out without the new URL.
            if (requestCode == 2) {
                try {
                    profileProgressBar.setVisibility(View.VISIBLE);
                    base64Image = AppUtils.bitmapToBase64(AppUtils.decodeSampledBitmap(getActivity(), capturedPhoto.toString()));
                    profileProgressBar.setVisibility(View.VISIBLE);
                    ImageUrlRequest imageUrlRequest = new ImageUrlRequest(base64Image);
                    imageUrlRequest.requestImageUrl(new ImageConvertListener() {
                        @Override
                        public void imageConvertComplete(String imageUrl) {
                            profileProgressBar.setVisibility(View.GONE);
                            profileImageUrl = imageUrl;
                            AppState.getInstance().appPreferences.setUserPhoto(profileImageUrl);
                            setProfileImage(Uri.parse(profileImageUrl));
                        }
                    });
                } catch (Exception e) {
                    Toast.makeText(mActivity, "Failed To Get Image", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 4) {
                try {
                    coverProgressBar.setVisibility(View.VISIBLE);
                    base64CoverImage = AppUtils.bitmapToBase64(AppUtils.decodeSampledBitmap(getActivity(), coverImageFile.toString()));
                    coverProgressBar.setVisibility(View.VISIBLE);
                    ImageUrlRequest imageUrlRequest = new ImageUrlRequest(base64CoverImage);
                    imageUrlRequest.requestImageUrl(new ImageConvertListener() {
                        @Override
                        public void imageConvertComplete(String imageUrl) {
                            coverProgressBar.setVisibility(View.GONE);
                            coverImageUrl = imageUrl;
                            AppState.getInstance().appPreferences.setUserCoverPhoto(coverImageUrl);
                            setCoverImage(Uri.parse(coverImageUrl));
                        }
                    });
                } catch (Exception e) {
                    Toast.makeText(mActivity, "Failed To Get Image", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 3) {
                try {
                    mImageCaptureUri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = mContext.getContentResolver().query(mImageCaptureUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imgDecodableString = cursor.getString(columnIndex);
                    cursor.close();
                    Bitmap bitmap;
                    // A null or empty path means the provider gave no file location, so the stream
                    // branch below is used instead.
                    if (imgDecodableString != null && imgDecodableString.length() > 0) {
                        setProfileImage(Uri.parse(imgDecodableString));
                        base64Image = AppUtils.bitmapToBase64(AppUtils.decodeBitmapFile(imgDecodableString));
                    } else {
                        InputStream inputStream = mContext.getContentResolver().openInputStream(mImageCaptureUri);
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        setProfileImage(mImageCaptureUri);
                        base64Image = AppUtils.bitmapToBase64(bitmap);
                    }
                    profileProgressBar.setVisibility(View.VISIBLE);
                    ImageUrlRequest imageUrlRequest = new ImageUrlRequest(base64Image);
                    imageUrlRequest.requestImageUrl(new ImageConvertListener() {
                        @Override
                        public void imageConvertComplete(String imageUrl) {
                            profileProgressBar.setVisibility(View.GONE);
                            profileImageUrl = imageUrl;
                            setProfileImage(Uri.parse(profileImageUrl));
                            AppState.getInstance().appPreferences.setUserPhoto(profileImageUrl);
                        }
                    });
                } catch (Exception e) {
                    Toast.makeText(mContext, "Failed To Get Image", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 5 && data != null) {
                try {
                    mImageCaptureUri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = mContext.getContentResolver().query(mImageCaptureUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imgDecodableString = cursor.getString(columnIndex);
                    cursor.close();
                    Uri uri;
                    Bitmap bitmap;
                    if (imgDecodableString != null && imgDecodableString.length() > 0) {
                        setCoverImage(mImageCaptureUri);
                        base64CoverImage = AppUtils.bitmapToBase64(AppUtils.decodeBitmapFile(imgDecodableString));
                    } else {
                        uri = data.getData();
                        InputStream inputStream = mContext.getContentResolver().openInputStream(uri);
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        setCoverImage(uri);
                        base64CoverImage = AppUtils.bitmapToBase64(bitmap);
                    }
                    coverProgressBar.setVisibility(View.VISIBLE);
                    ImageUrlRequest imageUrlRequest = new ImageUrlRequest(base64CoverImage);
                    imageUrlRequest.requestImageUrl(new ImageConvertListener() {
                        @Override
                        public void imageConvertComplete(String imageUrl) {
                            coverProgressBar.setVisibility(View.GONE);
                            coverImageUrl = imageUrl;
                            setCoverImage(Uri.parse(coverImageUrl));
                            AppState.getInstance().appPreferences.setUserCoverPhoto(coverImageUrl);
                        }
                    });
                } catch (Exception e) {
                    Toast.makeText(mContext, "Failed To Get Image", Toast.LENGTH_LONG).show();
                }
            }
        } else
            Toast.makeText(mContext, "Please set the image again", Toast.LENGTH_SHORT).show();
    }

    /**
     * Attaches a watcher that clears the wrapper's error on any text change, so an error set by
     * validateAllFields disappears as soon as the user edits that field. Only onTextChanged does
     * any work.
     */
    private void addTextChangeListener(TextInputEditText editText, final TextInputLayout inputLayout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (inputLayout.getError() != null)
                    inputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which puts the error on that
     * field's wrapper. Name, email and phone must each be non-empty after trimming, the name must
     * pass validateName and the email isEmailValid. The trimmed phone must be 8 to 15 characters
     * of any kind: "1234567" fails with length 7, while "+4912345678" passes with length 11.
     */
    private void validateAllFields() {
        if (firstNameField.getText().toString().trim().isEmpty()) {
            firstNameWrapper.setError("Please Enter Your Name");
            firstNameWrapper.requestFocus();
        } else if (!validateName(firstNameField.getText().toString().trim())) {
            firstNameWrapper.setError("Invalid Name");
            firstNameWrapper.requestFocus();
        } else if (eMailField.getText().toString().trim().isEmpty()) {
            eMailWrapper.setError("Please Enter Your eMail");
            eMailWrapper.requestFocus();
        } else if (!isEmailValid(eMailField.getText().toString().trim())) {
            eMailWrapper.setError("Invalid eMail");
            eMailWrapper.requestFocus();
        } else if (contactNumberField.getText().toString().trim().isEmpty()) {
            contactNumberWrapper.setError("Please Enter Your Phone");
        } else if (contactNumberField.getText().toString().trim().isEmpty()) {
            contactNumberWrapper.setError("Please Enter Your Mobile Number");
            contactNumberWrapper.requestFocus();
        } else if (!(contactNumberField.getText().toString().trim().length() <= 15 && contactNumberField.getText().toString().trim().length() >= 8)) {
            contactNumberWrapper.setError("Invalid Mobile Number");
            contactNumberWrapper.requestFocus();
        } else
            uploadData();

    }

    /**
     * The name must consist entirely of one or more Unicode letters, spaces, dots, apostrophes or
     * hyphens. "Anne-Marie O'Neil" matches, while "R2D2" fails because of its digits.
     */
    private boolean validateName(String name) {
        String NAME_PATTERN = "^[\\p{L} .'-]+$";
        Pattern pattern = Pattern.compile(NAME_PATTERN);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    /**
     * Uses Android's built-in email pattern; matches() requires the whole trimmed string to fit
     * it.
     */
    private boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Needs a network connection and no image upload in progress, which is shown by a visible
     * progress bar. It then writes email, name, gender and phone to preferences before sending the
     * update, so preferences hold the new values whatever the server answers. The name is stored
     * with a trailing space.
     */
    private void uploadData() {
        if (AppUtils.isNetworkConnected(AppState.getInstance().mainActivity)) {
            if (profileProgressBar.getVisibility() == View.VISIBLE)
                Toast.makeText(AppState.getInstance().mainActivity, R.string.cannot_upload_image, Toast.LENGTH_SHORT).show();
            else if (coverProgressBar.getVisibility() == View.VISIBLE)
                Toast.makeText(AppState.getInstance().mainActivity, R.string.cannot_upload_image, Toast.LENGTH_SHORT).show();
            else {
                AppState.getInstance().appPreferences.setUserEmail(eMailField.getText().toString().trim());
                AppState.getInstance().appPreferences.setUserName(firstNameField.getText().toString().trim() + " ");
                AppState.getInstance().appPreferences.setUserGender(genderValueString);
                AppState.getInstance().appPreferences.setUserPhone(contactNumberField.getText().toString().trim());
                // The arguments are positional: mode, gender, phone, an empty string, first name,
                // another empty string, then the profile and cover URLs.
                ApiRequests.getInstance().updateProfileData(AppState.getInstance().mainActivity, this, Constants.RequestParam.UPDATE_PROFILE_DATA
                        , genderValueString, contactNumberField.getText().toString().trim(), "", firstNameField.getText().toString().trim(), "", profileImageUrl, coverImageUrl);
            }
        } else
            Toast.makeText(AppState.getInstance().mainActivity, R.string.internet_not_available, Toast.LENGTH_SHORT).show();

    }

    /**
     * Builds a non-cancelable wait dialog whose message depends on the mode, and stores it in
     * appCompatDialog so the completion and failure callbacks can dismiss it.
     */
    @Override
    public <T> void onRequestStarted(BaseTask<T> baseTask, Constants.RequestParam mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pls_wait));
        if (mode == Constants.RequestParam.UPDATE_PROFILE_DATA)
            builder.setMessage("Updating  Data");
        else
            builder.setMessage("Fetching Profile Data");
        builder.setCancelable(false);
        appCompatDialog = builder.create();
        appCompatDialog.show();
    }

    /**
     * Expects a JSON body with a "response" object holding "result"; the dialog is dismissed only
     * after "response" has been read, and a JSONException path dismisses it instead. On success
     * the mode decides whether to fill the form or finish the update. On any other result the
     * server's "msg" is shown as a toast.
     */
    @Override
    public <T> void onRequestCompleted(BaseTask<T> baseTask, Constants.RequestParam mode) {
        try {
            JSONObject jsonObject = baseTask.getJsonResponse();
            JSONObject response = jsonObject.getJSONObject("response");
            appCompatDialog.dismiss();
            if (response.getString("result").equalsIgnoreCase("success")) {
                if (mode == Constants.RequestParam.GET_PROFILE_DATA) {
                    // The profile fetch fills each field only for non-empty values, since
                    // optString yields "" for missing keys. A missing "personal_details" or
                    // "about" object throws and jumps to the catch, leaving the values already
                    // applied in place. Unlike the preference path, the email here is set even in
                    // a locked field and no phone value is skipped.
                    JSONObject profile = jsonObject.getJSONObject("profile");
                    coverImageUrl = profile.optString("cover_image", "");
                    if (!coverImageUrl.isEmpty())
                        setCoverImage(Uri.parse(coverImageUrl));
                    profileImageUrl = profile.optString("profile_image", "");
                    if (!profileImageUrl.isEmpty())
                        setProfileImage(Uri.parse(profileImageUrl));
                    JSONObject personalDetails = profile.getJSONObject("personal_details");
                    JSONObject about = personalDetails.getJSONObject("about");
                    String firstName = personalDetails.optString("first_name", "");
                    if (!firstName.isEmpty()) {
                        firstNameWrapper.setHintAnimationEnabled(false);
                        firstNameField.setText(firstName);
                    }
                    String lastName = personalDetails.optString("last_name", "");
                    String gender = about.optString("gender", "");
                    if (!gender.isEmpty()) {
                        if (gender.equals("Male")) {
                            genderSpinner.setSelection(0);
                        } else if (gender.equals("Female")) {
                            genderSpinner.setSelection(1);
                        }
                    }
                    String eMail = about.optString("email", "");
                    if (!eMail.isEmpty()) {
                        eMailWrapper.setHintAnimationEnabled(false);
                        eMailField.setText(eMail);
                    }
                    String phoneNumber = about.optString("phone", "");
                    if (!phoneNumber.isEmpty()) {
                        contactNumberWrapper.setHintAnimationEnabled(false);
                        contactNumberField.setText(phoneNumber);
                    }
                } else if (mode == Constants.RequestParam.UPDATE_PROFILE_DATA) {
                    // After a successful update the name is stored again, and the name and stored
                    // photo go to Firebase when chat is enabled. The keyboard is then hidden and
                    // the screen is left through the same route the back button uses.
                    Toast.makeText(AppState.getInstance().mainActivity, "Profile Updated Successfully.", Toast.LENGTH_SHORT).show();
                    AppState.getInstance().appPreferences.setUserName(firstNameField.getText().toString().trim() + " ");
                    if(AppState.getInstance().appPreferences.isFirebaseChatEnabled()) {
                        AppState.getInstance().appPreferences.setFirebaseUserPic(AppState.getInstance().appPreferences.getUserPhoto());
                        sendUserDataToFirebase(firstNameField.getText().toString().trim(), AppState.getInstance().appPreferences.getUserPhoto());
                    }
                    InputMethodManager inputManager = (InputMethodManager)
                            AppState.getInstance().mainActivity.getSystemService(AppState.getInstance().mainActivity.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (isChatFragment)
                        AppState.getInstance().visibleFragment.getActivity().onBackPressed();
                    else
                        AppState.getInstance().mainActivity.onBackPressed();
                }
            } else {
                Toast.makeText(AppState.getInstance().mainActivity, response.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            appCompatDialog.dismiss();
        }
    }
    /**
     * Writes the name and photoUrl children under the app id, then "users", then the Firebase user
     * id. setValue is asynchronous and its outcome is not awaited here.
     */
    private void sendUserDataToFirebase(String userName,String userPic) {
        if(AppState.getInstance().appPreferences.isFirebaseChatEnabled()) {
            DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference()
                    .child(AppState.getInstance().appPreferences.getPrimaryAppId()).getRef()
                    .child("users").getRef()
                    .child(AppState.getInstance().appPreferences.getFirebaseUserId());
            mDatabaseReference.child("name").setValue(userName);
            mDatabaseReference.child("photoUrl").setValue(userPic);
        }
    }

    /**
     * Dismisses the wait dialog and shows a generic failure toast for either mode.
     */
    @Override
    public <T> void onRequestFailed(BaseTask<T> baseTask, Constants.RequestParam mode) {
        appCompatDialog.dismiss();
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a denial toast only for code 8 (camera) or 9 (gallery); any other code just closes the
     * open chooser dialog.
     */
    public void dismissDialog(int permissionCode) {
        if (permissionCode == 8)
            Toast.makeText(getActivity(), "Cant open camera as you denied the permission", Toast.LENGTH_SHORT).show();
        if (permissionCode == 9) {
            Toast.makeText(getActivity(), "Cant open gallery as you denied the permission", Toast.LENGTH_SHORT).show();
        }

        profileCompatDialog.dismiss();
    }

    /**
     * Outside the chat flow this hides the main toolbar and its padding view and disables the
     * drawer when one exists. This screen does not restore them itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!isChatFragment) {
            AppState.getInstance().mainActivity.toolbar.setVisibility(View.GONE);
            AppState.getInstance().mainActivity.findViewById(R.id.actionBarPadding).setVisibility(View.GONE);
            if (AppState.getInstance().mainActivity.drawerLayout != null)
                AppState.getInstance().mainActivity.setDrawerEnabled(false);
        }
    }
}
