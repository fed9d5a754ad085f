/*
 * Shows one image from a URL in a zoomable view and can save it to the public Downloads folder,
 * either as a timestamped copy or as one fixed share file that is offered to other apps. After a
 * permission result, fetchAndSaveImage pulls the encoded bytes through the Fresco pipeline, writes
 * them, asks the media scanner to index the file, and then shows a toast or opens showShareChooser
 * on the UI thread with a content URI from getImageContentUri. The shareStarted and imageSaved
 * flags link these steps. resetShareState deletes the share file when the chooser is dismissed
 * without a pick, or when the fragment resumes after a share target was launched.
 */
package com.dortevel.master.firebasechat.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dortevel.master.adapter.ShareSelectorAdapter;
import com.dortevel.master.common.AppSettings;
import com.dortevel.master.global.AppState;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.zoom.ZoomableDraweeView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Implements OnDismissListener so that the fragment itself is told when the share chooser closes.
 * That is how onDismiss can clean up after an abandoned share.
 */
public class ImageZoomFragment2 extends AppSettings implements DialogInterface.OnDismissListener {

    View rootView;
    /**
     * Request codes that onRequestPermissionsResult switches on: 1 saves and then shares, 2 only
     * saves.
     */
    private final int sharePermissionRequest = 1;
    private final int downloadPermissionRequest = 2;
    ZoomableDraweeView zoomImageView;
    ImageView closeButton;
    /**
     * Holds the most recent encoded-image fetch. Each call to fetchAndSaveImage replaces it.
     */
    DataSource<CloseableReference<PooledByteBuffer>> imageDataSource;
    /**
     * shareStarted becomes true once a target is picked in the chooser, and imageSaved once a file
     * has been written in either mode. resetShareState clears both.
     */
    private boolean shareStarted = false, imageSaved = false;

    public ImageZoomFragment2() {
    }

    /**
     * The URL is stored under "IMAGE_URL" because onCreateView and fetchAndSaveImage both read it
     * back from the arguments. An instance built another way has no such argument.
     */
    public static ImageZoomFragment2 newInstance(String imageUrl) {

        Bundle bundle = new Bundle();
        bundle.putString("IMAGE_URL", imageUrl);
        ImageZoomFragment2 imageZoomFragment = new ImageZoomFragment2();
        imageZoomFragment.setArguments(bundle);
        return imageZoomFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records this fragment as the visible one in the shared AppState.
        AppState.getInstance().visibleFragment = this;
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.firebase_chat_screen_image_zoom_fragment, container, false);
        zoomImageView = (ZoomableDraweeView) rootView.findViewById(R.id.image_zoom);
        zoomImageView.setAllowTouchInterceptionWhileZoomed(false);
        String url = getArguments().getString("IMAGE_URL");

        // The controller loads the URL straight into the zoomable view for display, apart from the
        // separate fetch used for saving.
        AbstractDraweeController controller =
                Fresco.newDraweeControllerBuilder().setUri(url).build();

        zoomImageView.setController(controller);
        closeButton = (ImageView) rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through the activity's back handling, so this fragment leaves the
                // screen the same way as with the back key.
                getActivity().onBackPressed();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("", "");
        // Both flags are set only when a target app was launched with the share file, so returning
        // here after that app deletes the file and resets the flags.
        if (shareStarted && imageSaved) {
            resetShareState();
        }
    }

    /**
     * The save callback may run on a pipeline thread, so the toast is posted to the main thread.
     */
    private void showSavedToast() {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "saved successfully", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The same fetch serves both codes, and only the share flag differs. A denial or a
        // cancelled request, with an empty grantResults, shows a toast and saves nothing.
        switch (requestCode) {
            case sharePermissionRequest: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchAndSaveImage(true);
                } else {
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Cannot share as permission is denied", Toast.LENGTH_SHORT).show();

                }
            }
            break;
            case downloadPermissionRequest: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchAndSaveImage(false);
                } else {
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Cannot download as permission is denied", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * Runs only after permission is granted. It fetches the encoded bytes again instead of reusing
     * the displayed bitmap, so the file gets the original downloaded bytes.
     */
    private void fetchAndSaveImage(final boolean share) {
        String url = getArguments().getString("IMAGE_URL");

        final Uri imageUrl = Uri.parse(url);

        // When offline, only a toast is shown and no request is made.
        if (AppUtils.isNetworkConnected(getActivity())) {
            try {
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(imageUrl);
                ImageRequest mImageRequest = builder.build();

                // fetchEncodedImage yields the undecoded bytes. They are written as they are,
                // under a .jpg name whatever their real format.
                imageDataSource = imagePipeline.fetchEncodedImage(mImageRequest, FacebookSdk.getApplicationContext());

                // CallerThreadExecutor runs the callbacks on whichever thread delivers the result,
                // so the UI work below is posted with runOnUiThread.
                imageDataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                        CloseableReference<PooledByteBuffer> result = dataSource.getResult();
                        // With no result there is nothing to write, and the flags stay unchanged.
                        if (result == null) {
                            return;
                        }
                        // Write the downloaded image to disk
                        try {
                            PooledByteBuffer imageBuffer = result.get();
                            PooledByteBufferInputStream byteBufferInputStream = new PooledByteBufferInputStream(imageBuffer);
                            BufferedInputStream imageStream = new BufferedInputStream(byteBufferInputStream);
                            try {
                                File f;
                                // A share always writes the same name, so each share overwrites
                                // the earlier one and resetShareState can find the file by path. A
                                // download gets a unique name such as
                                // download_<currentTimeMillis>.jpg, so it is never overwritten.
                                if (share)
                                    f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/download_share.jpg");
                                else
                                    f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/download_" + System.currentTimeMillis() + ".jpg");
                                FileOutputStream fos = new FileOutputStream(f);
                                try {
                                    // Copies in 1024-byte chunks until read reports end of stream
                                    // with -1.
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = imageStream.read(buffer)) > 0) {
                                        fos.write(buffer, 0, length);
                                    }
                                    imageStream.close();
                                } finally {
                                    fos.close();
                                }
                                // The scan broadcast adds the new file to MediaStore, which
                                // getImageContentUri then queries by path, and it also makes the
                                // file appear in galleries.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(f));
                                getActivity().sendBroadcast(intent);
                                // Set before the chooser opens, so onDismiss and onResume know
                                // that a share file exists to be deleted.
                                imageSaved = true;
                                if (share) {
                                    final File fnew = f;
                                    // The chooser builds an AlertDialog, so it has to be created
                                    // on the main thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            showShareChooser(getImageContentUri(getActivity(), fnew), imageUrl);
                                        }
                                    });
                                } else
                                    showSavedToast();
                            } catch (Exception e) {
                                // I/O failures are only logged. No toast appears and neither flag
                                // changes.
                                e.printStackTrace();
                            }

                        } finally {
                            // Runs whether or not writing succeeded. It returns the pooled buffer
                            // and releases the data source.
                            CloseableReference.closeSafely(result);
                            dataSource.close();
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    }

                }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
            } catch (Exception e) {
                // Errors from building or submitting the request are only logged.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    private void showShareChooser(final Uri imgUri, final Uri imageUrl) {
        // Builds the app's store-listing link from the running package name. It is used as link
        // content and share text.
        final String shareSubject = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        final String shareTitle;
        // When the running package matches the wizard package resource, the title uses the wizard
        // name. Otherwise it uses the app name.
        if (getActivity().getPackageName().equalsIgnoreCase(AppState.getInstance().context.getString(R.string.wizard_package_name))) {
            shareTitle = "Share via " + AppState.getInstance().context.getString(R.string.wizard_name);
        } else {
            shareTitle = "Share via " + getResources().getString(R.string.GRADLE_APP_NAME);
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // The adapter shows this list, and onClick indexes the same list by the tapped position,
        // so the two must stay in the same order.
        final ArrayList<ResolveInfo> resolveInfos = (ArrayList<ResolveInfo>) getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        ShareSelectorAdapter adapter = new ShareSelectorAdapter(getActivity(), resolveInfos);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.share));

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Set before the dialog dismisses itself, so onDismiss does not delete the file
                // the target app is about to read. onResume does the cleanup later.
                shareStarted = true;
                String packageName = resolveInfos.get(item).activityInfo.packageName;
                // For the Facebook app with a configured id, a link share is posted through the
                // Share SDK with the remote image URL instead of the local file. With an empty id
                // it falls back to an explicit intent carrying the file.
                if (packageName.contains("com.facebook.katana")) {
                    String fbId;
                    if(getActivity().getPackageName().equalsIgnoreCase(getString(R.string.wizard_package_name))){
                        fbId = getResources().getString(R.string.wizard_fb_id);
                    }else {
                        fbId = getResources().getString(R.string.fbid);
                    }

                    if (!fbId.isEmpty()) {
                        CallbackManager callbackManager = CallbackManager.Factory.create();
                        ShareDialog shareDialog = new ShareDialog(getActivity());
                        // The callbacks only log the outcome. Nothing in the fragment depends on
                        // them.
                        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                logSuccess((com.facebook.share.Sharer.Result) o);
                            }

                            public void logSuccess(com.facebook.share.Sharer.Result results) {
                                android.util.Log.d("FACEBOOK", "success");
                            }

                            @Override
                            public void onError(FacebookException e) {
                                android.util.Log.d("FACEBOOK", "error");
                            }

                            @Override
                            public void onCancel() {
                                android.util.Log.d("FACEBOOK", "cancel");
                            }
                        });

                        // When link content cannot be shown, nothing happens after the tap.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            try {
                                ShareContent shareContent = new ShareLinkContent.Builder()
                                        .setContentUrl(Uri.parse(shareSubject))
                                        .setContentDescription("")
                                        .setImageUrl(imageUrl)
                                        .setContentTitle(shareTitle)
                                        .build();
                                shareDialog.show(shareContent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // setClassName targets the exact activity the user picked.
                        // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                        sendIntent.setPackage(packageName);
                        sendIntent.setClassName(packageName, resolveInfos.get(item).activityInfo.name);
                        startActivity(sendIntent);
                    }
                } else if (packageName.contains("instagram")) {
                    // Targets whose package name contains "instagram" get only the image stream
                    // with an image MIME type and no text.
                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                    sendIntent.setPackage(packageName);
                    sendIntent.setClassName(packageName, resolveInfos.get(item).activityInfo.name);
                    sendIntent.setType("image/*");
                    startActivity(sendIntent);
                } else {
                    String shareBody = shareTitle + "\n" + shareSubject;
                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                    sendIntent.setPackage(packageName);
                    sendIntent.setClassName(packageName, resolveInfos.get(item).activityInfo.name);
                    sendIntent.setType("*/*");
                    startActivity(sendIntent);
                }
            }
        });
        AlertDialog chooserDialog = builder.create();
        // Dismissal, whether by a pick, back or a tap outside, goes to onDismiss below.
        chooserDialog.setOnDismissListener(this);
        chooserDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Log.d("", "");

        // Closed without a pick while a file exists, so the unused share file is deleted at once.
        if (!shareStarted && imageSaved) {
            resetShareState();
        }
    }

    // convert from paths to Android content URI
    private Uri getImageContentUri(Context context, File imageFile) {
        // Finds the MediaStore row whose DATA path equals the file's absolute path. If a row is
        // found, the result is EXTERNAL_CONTENT_URI with its id appended, for example id 42 gives
        // .../images/media/42. Otherwise a new row is inserted when the file exists. A missing
        // file gives null.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Deletes only the fixed share file and never the timestamped downloads. It rescans the path
     * so MediaStore drops the entry, and clears both flags even when no file was there.
     */
    private void resetShareState() {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/download_share.jpg");
        if (f.exists()) {
            f.delete();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(f));
            getActivity().sendBroadcast(intent);
        }
        shareStarted = false;
        imageSaved = false;
    }

    /**
     * Hides the host toolbar while the image is full screen. If the host is not ChatRoomActivity,
     * the cast fails and the toolbar is left alone.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            ((ChatRoomActivity) getActivity()).getToolbar().setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }
}
