/*
 * Lets the user report another user to the admins by picking a reason, typing an optional message
 * and optionally attaching a photo from the camera or gallery. The chosen image comes back through
 * onActivityResult, which shows a preview and keeps a Base64 copy in encodedImage. Tapping send
 * posts the blocked user id, the current user id, the message, the reason and that string through
 * ApiRequests. The AppRequest callbacks then drive the shared progress dialog and report the
 * server's answer with a toast.
 */
package com.dortevel.master.firebasechat.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.global.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its views in onCreateView and receives its own request callbacks, because it passes
 * itself as the listener to ApiRequests.
 */
public class AdminBlockReportFragment extends EmptyStateFragment implements AppRequest {
    private static final String TAG = "a";
    private View rootView;
    private Spinner reasonSpinner;
    private EditText messageEdit;
    private AppCompatDialog progressDialog, sourceDialog;
    private TextView attachmentButton;
    private Button sendButton;
    /**
     * Id of the user being reported, read in onCreate from the "admin_block_user" argument and
     * defaulting to "" when that key is absent.
     */
    private String blockedUserId;
    private ImageView postImageView;
    ImageView closeImageView;
    RelativeLayout imageLayout;
    ArrayList<String> reasons;
    //camera-gallery image
    private boolean useCamera;
    private int imageWidth, imageHeight;
    private Uri cameraImageUri;
    /**
     * Base64 text of the attached image. An empty string means no attachment, and it is sent as is
     * in that case.
     */
    private String encodedImage = "";
    private Bitmap selectedBitmap = null;
    private Uri galleryImageUri = null;
    /**
     * Both values are read once, when the fragment object is constructed, so AppState's
     * mainActivity must already be set by then.
     */
    Activity hostActivity = AppState.getInstance().mainActivity;
    Context appContext = hostActivity.getApplicationContext();
    /**
     * Stays empty until a spinner entry after the first is chosen. The send button refuses to post
     * while it is empty.
     */
    String selectedReason = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle.
        blockedUserId = getArguments().getString("admin_block_user", "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ChatRoomActivity) getActivity()).getToolbar().setTitle("Report");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppState.getInstance().currentFragment = this;
        rootView = inflater
                .inflate(R.layout.admin_block_request_send, container, false);
        AppState.getInstance().analytics.setCurrentScreen(getActivity(), "Android: Admin Block Screen", "Android: Admin Block Screen");
        // Not cancelable, so it closes only when a request callback dismisses it.
        AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(AppState.getInstance().mainActivity);
        progressDialogBuilder.setTitle(getResources().getString(R.string.pls_wait));
        progressDialogBuilder.setMessage(getResources().getString(R.string.posting));
        progressDialogBuilder.setCancelable(false);
        progressDialog = progressDialogBuilder.create();
        reasonSpinner = (Spinner) rootView.findViewById(R.id.blockstatus);
        messageEdit = (EditText) rootView.findViewById(R.id.shareTextView);
        sendButton = (Button) rootView.findViewById(R.id.sendButton);
        attachmentButton = (TextView) rootView.findViewById(R.id.attachment_button);
        attachmentButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        attachmentButton.setText(R.string.attachment_icon);
        attachmentButton.setTextColor(Utility.getThemeColor());
        closeImageView = (ImageView) rootView.findViewById(R.id.cross_imageView);
        imageLayout = (RelativeLayout) rootView.findViewById(R.id.imageViewLayout);
        postImageView = (ImageView) rootView.findViewById(R.id.postImageView);
        reasons = new ArrayList<>();
        reasons.add("Report about something shared.");
        reasons.add("This person is annoying me");
        reasons.add("They are sharing inappropriate or offensive posts");
        reasons.add("This is a fake account");
        ReasonSpinnerAdapter spinnerArrayAdapter = new ReasonSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, reasons);
        reasonSpinner.setAdapter(spinnerArrayAdapter);
        spinnerArrayAdapter.notifyDataSetChanged();

        // Hides the preview and clears encodedImage so the next send goes without an attachment.
        // The decoded bitmap and the URIs are left as they are.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.GONE);
                encodedImage = "";
            }
        });


        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedReason = "";
                // Position 0 counts as no choice. Picking "Report about something shared." leaves
                // selectedReason empty, so a send shows the "Please Select The Reason" toast.
                if (position > 0) {
                    selectedReason = reasonSpinner.getSelectedItem().toString();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedReason.equals("")) {
                    Utility.displayToastMessage("Please Select The Reason");
                } else {
                    // The request reports back to this fragment through onRequestStarted,
                    // onRequestCompleted or onRequestFailed.
                    ApiRequests.getInstance().sendAdminBlockUser(AppState.getInstance().mainActivity, AdminBlockReportFragment.this, Constants.RequestParam.ADMINBLOCK, blockedUserId, AppState.getInstance().appPreferences.getUserId(), messageEdit.getText().toString(), selectedReason, encodedImage);
                }

            }
        });

        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog();
            }
        });

        return rootView;
    }

    private void showImageSourceDialog() {
        // The click listeners read the sourceDialog field when they are tapped, not when they are
        // built, so they dismiss the dialog created further down.
        sourceDialog = null;
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View convertView = inflater.inflate(R.layout.profile_image_selector, null);
        builder.setView(convertView);
        LinearLayout cameraSelector = (LinearLayout) convertView.findViewById(R.id.cam_layout);
        LinearLayout galleryLayout = (LinearLayout) convertView.findViewById(R.id.gal_layout);
        cameraSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureFromCamera();
                sourceDialog.dismiss();
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
                sourceDialog.dismiss();
            }
        });
        sourceDialog = builder.create();
        sourceDialog.show();
    }

    public void pickFromGallery() {

        // Lists every activity that answers ACTION_PICK on external images and targets the last
        // one of them.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        final List<ResolveInfo> prefApps = appContext.getPackageManager().queryIntentActivities(intent, 0);

        String packageName = "";

        Intent launchIntent = null;

        // The last matching gallery app is the one that gets launched
        for (ResolveInfo app : prefApps) {
            packageName = (app).activityInfo.packageName;

            launchIntent = new Intent(intent);
            launchIntent.setComponent(new ComponentName((app).activityInfo.packageName, app.activityInfo.name));

        }

        launchIntent.setPackage(packageName);
        launchIntent.setType("image/*");

        // Starts the chooser only when the permission helper allows code 9. Result code 0 is
        // matched in onActivityResult. Either way the source dialog is dismissed.
        if (AppState.getInstance().permissionHelper.checkPermission(9)) {
            useCamera = false;
            startActivityForResult(Intent.createChooser(launchIntent, "Complete action using"), 0);
        }
        sourceDialog.dismiss();
    }


    //Method to capture image from camera
    public void captureFromCamera() {
        try {

            // Needs both permission checks to pass. If either fails, nothing is launched and the
            // source dialog stays open.
            if (AppState.getInstance().permissionHelper.checkPermission(8) && AppState.getInstance().permissionHelper.checkPermission(10)) {
                useCamera = true;
                Intent intent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                // The folder name starts with a dot followed by the package name, which hides it
                // from media scanners. Each photo file is named after the current time in
                // milliseconds.
                File imagesFolder = new File(Environment.getExternalStorageDirectory()
                        + "/." + AppState.getInstance().mainActivity.getPackageName());
                if (!imagesFolder.exists()) {
                    imagesFolder.mkdir();
                }
                File image = new File(imagesFolder + "/" + System.currentTimeMillis()
                        + ".jpg");
                // The camera writes the full-size photo to this URI through EXTRA_OUTPUT.
                // onActivityResult reads it back from the same field under request code 1.
                cameraImageUri = AppUtils.getImageUriForFile(getActivity(),
                        image);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent, 1);
                sourceDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result other than RESULT_OK, including a cancel, shows the "set the image again"
        // toast for both request codes.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 0) {
                // When the gallery returns no data, nothing changes and no toast appears.
                if (data != null) {
                    try {
                        galleryImageUri = data.getData();
                        postImageView
                                .setImageURI(galleryImageUri);
                        imageLayout.setVisibility(View.VISIBLE);
                        // Decodes the whole picked image, not the preview, and encodes it to
                        // Base64 for the upload. If decoding fails, the preview is hidden and any
                        // attachment is cleared.
                        Bitmap thumbnail = MediaStore.Images.Media.getBitmap(AppState.getInstance().mainActivity.getContentResolver(), galleryImageUri);
                        encodedImage = AppUtils.bitmapToBase64(thumbnail);
                        imageHeight = thumbnail.getHeight();
                        imageWidth = thumbnail.getWidth();
                    } catch (Exception e) {
                        imageLayout.setVisibility(View.GONE);
                        encodedImage = "";
                        Toast.makeText(appContext,
                                "Failed To Get Image", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (requestCode == 1) {
                try {
                    // Decodes the photo the camera saved to cameraImageUri. A failure here clears
                    // the attachment the same way as the gallery path does.
                    selectedBitmap = MediaStore.Images.Media.getBitmap(AppState.getInstance().mainActivity.getContentResolver(), cameraImageUri);
                    // Orientation is fixed before the size is read, so width and height describe
                    // the image as displayed. The preview then keeps that aspect ratio within its parent.
                    selectedBitmap = AppUtils.fixImageOrientation(selectedBitmap, cameraImageUri);
                    imageHeight = selectedBitmap.getHeight();
                    imageWidth = selectedBitmap.getWidth();
                    postImageView.setAdjustViewBounds(true);
                    postImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    encodedImage = AppUtils.bitmapToBase64(selectedBitmap);
                    postImageView.setImageBitmap(selectedBitmap);
                    imageLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    imageLayout.setVisibility(View.GONE);
                    encodedImage = "";
                    Toast.makeText(appContext,
                            "Failed To Get Image", Toast.LENGTH_LONG)
                            .show();
                }

            }

        } else {
            Toast.makeText(appContext, "Please set the image again",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> baseTask,
                                     Constants.RequestParam requestParam) {
        // Shows the blocking dialog while the report is being sent.
        progressDialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> baseTask,
                                       Constants.RequestParam requestParam) {
        try {
            // Expects a body like {"response":{"result":"success"}}. The result is compared
            // without regard to case, and any other value shows the server's "msg" text instead. A
            // missing key throws JSONException, which closes the dialog without any toast.
            JSONObject obj = baseTask.getJsonResponse().getJSONObject("response");
            progressDialog.dismiss();
            if (obj.getString("result").equalsIgnoreCase("success")) {
                Toast.makeText(appContext, "You have successfully blocked", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AppState.getInstance().mainActivity, obj.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }

    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> baseTask,
                                    Constants.RequestParam requestParam) {
        progressDialog.dismiss();
        try {
            // getActivity() returns null once the fragment is detached. The catch swallows the
            // resulting exception after the dialog has already been dismissed.
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Uses one row layout for both the closed spinner and its drop-down. The row text comes from
     * items, the list handed to the constructor.
     */
    public class ReasonSpinnerAdapter extends ArrayAdapter<String> {

        // Report reasons shown in the spinner
        private ArrayList<String> items = new ArrayList<String>();

        public ReasonSpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        public View createItemView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so rows are never
            // recycled.
            final View view = hostActivity.getLayoutInflater().inflate(R.layout.layout_spinner, parent, false);
            TextView value = (TextView) view.findViewById(R.id.adminblockspinner);
            value.setText(items.get(position));
            return view;
        }
    }

}
