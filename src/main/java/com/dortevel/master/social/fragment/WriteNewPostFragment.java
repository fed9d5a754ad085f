/*
 * Lets the user write a social post with text and at most one image, then saves it to Firebase
 * Realtime Database under the primary app id, SocialNetwork, Posts, using a push key. The
 * attachment dialog starts either a gallery pick (request 0) or a camera capture (request 1).
 * onActivityResult then stores the picked URI or decoded bitmap, its width and height, and the
 * isImageFromCamera flag, and shows the preview layout. On post, the preview layout's visibility
 * picks the path. When it is hidden, a text-only record is written at once. When it is visible,
 * the image is uploaded to Firebase Storage under social_photos first, and the record with the
 * download URL and dimensions is written from the upload's success callback.
 */
package com.dortevel.master.social.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;

import com.eureka.my.jiet.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;
import com.dortevel.master.social.bean.PostData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Map;

public class WriteNewPostFragment extends CommonMergeFragment {

    public WriteNewPostFragment()
    {

    }

    View rootView;

    /**
     * Field initializers run when the fragment is constructed, so AppState's mainActivity must
     * already be set by then, since mContext below calls getApplicationContext on it. Toasts and
     * system-service lookups throughout use that application context.
     */
    Activity mActivity = AppState.getInstance().mainActivity;
    Context mContext = mActivity.getApplicationContext();

    private ScrollView scrollView;

    //button

    private TextView sharePostBackButton ;
    private TextView newPostTextView;


    EditText postText;

    private CardView shareTitleCardView;
    TextView attachmentButton;
    private ImageView postImage;
    ImageView crossImageView;

    private boolean isImageFromCamera;
    RelativeLayout imageViewLayout;
    private AppCompatDialog appCompatDialog;
    AppCompatDialog imageSourceDialog;

    String base64Image = "", postImageUrl = "";
    /**
     * Kept as a field because case 1 of onActivityResult reads the captured photo back from this
     * URI, not from the returned intent.
     */
    private Uri cameraCaptureUri;
    private String mCurrentPhotoPath;

    private String uploadedImage = "";
    /**
     * Filled from the decoded image in onActivityResult and sent as the image post's width and
     * height. Text-only posts send 0 and 0 instead.
     */
    private int photoW, photoH;

    /**
     * Only the camera path decodes into this bitmap. Gallery picks keep galleryImageUri instead
     * and upload the file as it is.
     */
    private Bitmap bitmap = null;
    Button postButton;

    private Uri galleryImageUri = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstance) {

        rootView = inflater.inflate(R.layout.social_add_new_post, container, false);
        AppState.getInstance().analytics.setCurrentScreen(getActivity(), "Android: Write New Post Screen", "Android: Write New Post Screen");

        // Built once per view and reused by every posting path. It is not cancelable, so it stays
        // up until a path calls dismiss.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getInstance().mainActivity);
        builder
                .setTitle(getResources().getString(R.string.pls_wait))
                .setMessage(getResources().getString(R.string.posting))
                .setCancelable(false);
        appCompatDialog = builder.create();

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        shareTitleCardView = (CardView) rootView.findViewById(R.id.shareTitleCardView);

        shareTitleCardView.setCardBackgroundColor(Utility.getThemeColor());

        sharePostBackButton = (TextView) rootView.findViewById(R.id.share_back_button);
        sharePostBackButton.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        // The text is a glyph from the theme typeface set on the line above, so the two calls must
        // stay together for the button to draw as an icon.
        sharePostBackButton.setText("\uea9a");

        sharePostBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                InputMethodManager imm = (InputMethodManager) AppState.getInstance().mainActivity.getSystemService(mContext.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(AppState.getInstance().mainActivity.getCurrentFocus().getWindowToken(), 0);

                // Navigates forward to a new MultiplePostFragment instead of popping the back
                // stack, unlike the post paths, which call onBackPressed.
                AppState.getInstance().mainActivity.navigateToFragment(new MultiplePostFragment());

            }
        });

        attachmentButton = (TextView) rootView.findViewById(R.id.attachment_button);
        attachmentButton.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        attachmentButton.setText(R.string.attachment_icon);
        attachmentButton.setTextColor(Utility.getThemeColor());
        crossImageView = (ImageView) rootView.findViewById(R.id.cross_imageView);

        imageViewLayout = (RelativeLayout) rootView.findViewById(R.id.imageViewLayout);
        postImage = (ImageView) rootView.findViewById(R.id.postImageView);
        postButton = (Button) rootView.findViewById(R.id.postButton);

        Utility.setBackground(postButton);

        postText = (EditText) rootView.findViewById(R.id.shareTextView);


        postButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

               // The preview layout's visibility is the only switch between text and image
               // posting. It becomes VISIBLE only after onActivityResult loads an image, and GONE
               // after the cross button or a failed load.
               if (imageViewLayout.getVisibility()==View.GONE)
                {
                    // Text-only posts need non-blank text, so "   " trims to empty and only shows
                    // the toast. The image paths below send whatever text is present, even none.
                    if (!postText.getText().toString().trim().isEmpty()) {
                        appCompatDialog.show();

                        Map<String, Object> postValues = null;
                        DatabaseReference dbMessageRef;
                        String key;

                        dbMessageRef = FirebaseDatabase.getInstance().getReference()
                                .child(AppState.getInstance().appPreferences.getPrimaryAppId()).getRef().child("SocialNetwork").getRef()
                                .child("Posts");
                        // push() makes a new unique child key on the client. The same key is
                        // stored inside the record and used as its path, so a post's id always
                        // matches its location.
                        key=dbMessageRef.push().getKey();
                        // The empty image string and zero width and height mark a post with no
                        // attachment.
                        PostData postModelClass = new PostData(

                                key,postText.getText().toString(),
                                "",0,0
                        );
                        postValues = postModelClass.toMap();
                        // setValue is not waited on. The toast, keyboard hide and navigation run
                        // straight away, so the dialog shown above closes within the same click.
                        dbMessageRef.child(key).setValue(postValues);
                        Toast.makeText(mContext, "You have successfully posted", Toast.LENGTH_SHORT).show();
                        InputMethodManager imm = (InputMethodManager) AppState.getInstance().mainActivity.getSystemService(mContext.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(postText.getWindowToken(), 0);
                        AppState.getInstance().mainActivity.onBackPressed();
                        appCompatDialog.dismiss();

                    } else
                        Toast.makeText(mContext, "Please enter post text !", Toast.LENGTH_SHORT).show();


                }
                else if(imageViewLayout.getVisibility()==View.VISIBLE)
               {

                   // isImageFromCamera is set when a picker or camera result comes back, not when
                   // it is launched. It chooses between the decoded bitmap and the picked URI.
                   if(isImageFromCamera) {
                       if(bitmap!=null) {
                           // Camera images are re-encoded from the in-memory bitmap. If no capture
                           // has produced a bitmap, the click does nothing.
                           uplaodBitmapToFireBase(bitmap);
                       }
                   }

                   else
                   {
                       if(galleryImageUri!=null)
                           uploadUriToFirebase(galleryImageUri);
                   }
               }
                else {
                   Toast.makeText(mContext, "Please wait image is being uploaded !", Toast.LENGTH_SHORT).show();
               }

            }
        });

        newPostTextView = (TextView) rootView.findViewById(R.id.newPostTextView);
        newPostTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                InputMethodManager imm = (InputMethodManager) AppState.getInstance().mainActivity.getSystemService(mContext.INPUT_METHOD_SERVICE);
                // Forces the keyboard to toggle for the focused window, so tapping this label
                // opens it when closed and closes it when open.
                imm.toggleSoftInputFromWindow(AppState.getInstance().mainActivity.getCurrentFocus().getWindowToken(), imm.SHOW_FORCED, 0) ;

            }
        });

        attachmentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showImageSourceDialog();
            }
        });

        crossImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding the layout is enough to drop the attachment. The post button then takes
                // the text-only path, even though bitmap and galleryImageUri still hold the old
                // image.
                imageViewLayout.setVisibility(View.GONE);
                uploadedImage = "";
            }
        });



        return rootView;
    }


    private void showImageSourceDialog() {
        // The field is cleared here and reassigned below before show(), so by the time either row
        // is clicked, its handler dismisses the new dialog.
        imageSourceDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View convertView = inflater.inflate(R.layout.profile_image_selector, null);
        builder.setView(convertView);

        LinearLayout cam_layout = (LinearLayout) convertView.findViewById(R.id.cam_layout);
        LinearLayout gal_layout = (LinearLayout) convertView.findViewById(R.id.gal_layout);

        cam_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageCapture();
                imageSourceDialog.dismiss();
            }
        });

        gal_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
                imageSourceDialog.dismiss();
            }
        });

        imageSourceDialog = builder.create();
        imageSourceDialog.show();
    }


    public void openGallery() {
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        final List<ResolveInfo> galleryActivities = mContext.getPackageManager().queryIntentActivities(galleryIntent, 0);
        String galleryPackageName = "";
        Intent intent = null;
        // Every activity that can handle the image pick is visited, but each pass overwrites
        // intent, so only the last match is targeted. For example, with two gallery apps found,
        // only the second is used.
        for (final ResolveInfo res : galleryActivities) {
            galleryPackageName = res.activityInfo.packageName;
            intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
        }
        intent.setPackage(galleryPackageName);
        intent.setType("image/*");
        // Request code 0 is what onActivityResult matches to treat the result as a gallery pick.
        // If the permission check fails, nothing is launched.
        if(AppState.getInstance().permissionHelper.checkPermission(9))
        {
            startActivityForResult(
                Intent.createChooser(intent, "Complete action using"),
                0);

        }

        imageSourceDialog.dismiss();
    }



    public void imageCapture() {
        try {
            // Both permission checks must pass, otherwise no camera is launched and the method
            // returns quietly.
            if(AppState.getInstance().permissionHelper.checkPermission(8)
               && AppState.getInstance().permissionHelper.checkPermission(10))
            {
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File imagePath = null;
                imagePath = new File(Environment.getExternalStorageDirectory() + "/." + AppState.getInstance().mainActivity.getPackageName());
                if (!imagePath.exists()) {
                    imagePath.mkdir();
                }
                // The millisecond timestamp gives each capture its own file, named like
                // <millis>.jpg, so a later capture does not overwrite an earlier one.
                File file = new File(imagePath + "/" + System.currentTimeMillis() + ".jpg");


                // The URI from AppUtils is passed as EXTRA_OUTPUT, so the camera writes the full
                // image to that file. Request code 1 routes the result to case 1.
                cameraCaptureUri = AppUtils.getImageUriForFile(getActivity(), file);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraCaptureUri);
                startActivityForResult(captureIntent, 1);

                imageSourceDialog.dismiss();
            }
        } catch (Exception ex) {

            // Any exception while preparing or launching the capture is only printed, and the
            // screen stays as it was.
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // A result that is not OK, for either request, only shows the "set the image again" toast
        // and leaves the earlier preview state untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (imageReturnedIntent != null) {

                        try {

                            // The URI and flag are stored before decoding, so they are already
                            // updated if getBitmap throws and the catch hides the layout.
                            galleryImageUri = imageReturnedIntent.getData();
                            isImageFromCamera=false;
                            postImage.setImageURI(galleryImageUri);

                            imageViewLayout.setVisibility(View.VISIBLE);

                            // The full bitmap is decoded here only to read its size. The preview
                            // itself was set from the URI above.
                            Bitmap bm = MediaStore.Images.Media.getBitmap(AppState.getInstance().mainActivity.getContentResolver(), galleryImageUri);
                            photoH = bm.getHeight();
                            photoW = bm.getWidth();

                        } catch (Exception e) {
                            imageViewLayout.setVisibility(View.GONE);
                            Toast.makeText(mContext, "Failed To Get Image", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case 1:
                    try {
                        // The returned intent is not read in this case, because the camera wrote
                        // its output to cameraCaptureUri.
                        bitmap = MediaStore.Images.Media.getBitmap(AppState.getInstance().mainActivity.getContentResolver(), cameraCaptureUri);
                        bitmap = AppUtils.fixImageOrientation(bitmap, cameraCaptureUri);

                        // The dimensions are read after fixImageOrientation returns, so they
                        // describe the bitmap that is shown and uploaded.
                        photoH = bitmap.getHeight();
                        photoW = bitmap.getWidth();

                        // The preview is sized to the bitmap's pixel size, so a 3000 by 4000
                        // bitmap gets 3000 by 4000 pixel layout params.
                        postImage.setLayoutParams(new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
                        postImage.setImageBitmap(bitmap);
                        // Set only after decoding, orientation fixing and display succeed. A
                        // failure leaves the previous value in place.
                        isImageFromCamera=true;
                        imageViewLayout.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        imageViewLayout.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Failed To Get Image", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } else {
            Toast.makeText(mContext, "Please set the image again", Toast.LENGTH_SHORT).show();
        }

    }

    private void uploadUriToFirebase(Uri uri) {
        // Connectivity is checked once, before uploading. When offline, only a toast is shown and
        // the dialog never opens.
        if (AppUtils.isNetworkConnected(getActivity())) {

            if(!appCompatDialog.isShowing())
                appCompatDialog.show();

            StorageReference storageRef = FirebaseStorage.getInstance().getReference().child("social_photos");

            // The object is named after the user, the upload time and the URI's last path segment,
            // so gallery picks of the same media id on two phones keep their own objects.
            StorageReference imagePathToStorage = storageRef.child(AppState.getInstance().appPreferences.getUserId() + "_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment());
            // putFile streams the picked content straight from the URI without re-encoding it,
            // unlike the camera path.
            UploadTask uploadTask = imagePathToStorage.putFile(uri);

               // Handle unsuccessful uploads
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.e("####", "Image Upload Failure");
                    appCompatDialog.dismiss();
                    Toast.makeText(mContext, "Couldn't Upload Image", Toast.LENGTH_SHORT).show();
                }

           }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                    // The storage download URL becomes the record's image field. The post links to
                    // the stored object only through this URL.
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    uploadedImage = downloadUrl.toString();

                    Map<String, Object> postValues = null;
                    DatabaseReference dbMessageRef;
                    String key;

                    dbMessageRef = FirebaseDatabase.getInstance().getReference()
                            .child(AppState.getInstance().appPreferences.getPrimaryAppId()).getRef().child("SocialNetwork").getRef()
                            .child("Posts");
                    // A new push key, separate from the storage object's name, is used as the
                    // record id and path, the same way as in the text-only path.
                    key=dbMessageRef.push().getKey();
                    PostData postModelClass = new PostData(

                           key,postText.getText().toString(),
                            uploadedImage,photoW,photoH
                    );
                    postValues = postModelClass.toMap();
                    dbMessageRef.child(key).setValue(postValues);

                    appCompatDialog.dismiss();
                    InputMethodManager imm = (InputMethodManager) AppState.getInstance().mainActivity.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(postText.getWindowToken(), 0);
                    // Leaves the screen as soon as the write is queued, without waiting for
                    // setValue to finish.
                    AppState.getInstance().mainActivity.onBackPressed();


                    Toast.makeText(mContext, "You have successfully posted", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getActivity(), "Couldn't Upload Image.\nPlease Check Your Internet", Toast.LENGTH_SHORT).show();
        }
    }



    private void uplaodBitmapToFireBase(Bitmap bitmapImage) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is compressed to JPEG at quality 100 into memory, and the whole byte
            // array is built before the upload starts.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();

            appCompatDialog.show();

            StorageReference storageRef = FirebaseStorage.getInstance().getReference().child("social_photos");

            // Each camera upload for a user goes to its own timestamped path under that user's
            // folder.
            StorageReference imagePathToStorage = storageRef.child(AppState.getInstance().appPreferences.getUserFolder()+System.currentTimeMillis()+"Camera.jpg");
            // The folder, the millisecond timestamp and "Camera.jpg" are joined with no separator
            // added here. For example, a folder value of "u1/" gives "u1/<millis>Camera.jpg".
            UploadTask uploadTask = imagePathToStorage.putBytes(data);

            // Handle unsuccessful uploads
            uploadTask.addOnFailureListener(new OnFailureListener() {
                // On failure this path only closes the dialog and hides the keyboard. No toast is
                // shown and no record is written.
                @Override
                public void onFailure(Exception exception) {
                    Log.e("####", "Image Upload Failure");
                    appCompatDialog.dismiss();

                    InputMethodManager imm = (InputMethodManager) AppState.getInstance().mainActivity.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(postText.getWindowToken(), 0);


                }

            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    // From here the write follows the gallery path: a new push key, the download
                    // URL, and the width and height taken from the captured bitmap.
                    uploadedImage = downloadUrl.toString();

                    Map<String, Object> postValues = null;
                    DatabaseReference dbMessageRef;
                    String key;

                    dbMessageRef = FirebaseDatabase.getInstance().getReference()
                            .child(AppState.getInstance().appPreferences.getPrimaryAppId()).getRef().child("SocialNetwork").getRef()
                            .child("Posts");
                    key=dbMessageRef.push().getKey();
                    PostData postModelClass = new PostData(

                            key,postText.getText().toString(),
                            uploadedImage,photoW,photoH
                    );
                    postValues = postModelClass.toMap();
                    dbMessageRef.child(key).setValue(postValues);

                    appCompatDialog.dismiss();
                    InputMethodManager imm = (InputMethodManager) AppState.getInstance().mainActivity.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(postText.getWindowToken(), 0);
                    // As in the other paths, the screen is left right after the record write is
                    // queued.
                    AppState.getInstance().mainActivity.onBackPressed();


                    Toast.makeText(mContext, "You have successfully posted", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getActivity(), "Couldn't Upload Image.\nPlease Check Your Internet", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * With inJustDecodeBounds set, decodeFile reads only the image header and fills outWidth and
     * outHeight without allocating pixels. The results overwrite photoW and photoH, which the
     * upload callbacks send with the post.
     */
    private void getImageDimensions(String wallPath) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(wallPath, bmOptions);
        photoW = bmOptions.outWidth;
        photoH = bmOptions.outHeight;

    }




}
