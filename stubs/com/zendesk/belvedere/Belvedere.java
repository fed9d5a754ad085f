// Stand-in for Zendesk Belvedere 1.x: opens the camera or the gallery and turns the activity result into local files.
package com.zendesk.belvedere;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Belvedere {
    private static final String TAG = "Belvedere";
    public static final int CAMERA_REQUEST = 1602;
    public static final int GALLERY_REQUEST = 1603;

    private final Context context;
    private File cameraFile;

    public Belvedere(Context context) {
        this.context = context.getApplicationContext();
    }

    private File directory() {
        File dir = new File(context.getCacheDir(), "belvedere");
        dir.mkdirs();
        return dir;
    }

    public void openCamera(Activity activity) {
        cameraFile = new File(directory(), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, CAMERA_REQUEST);
    }

    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, GALLERY_REQUEST);
    }

    /**
     * Results of other request codes, and cancelled ones, give an empty list.
     */
    public void getFilesFromActivityOnResult(int requestCode, int resultCode, Intent data, BelvedereCallback<List<BelvedereResult>> callback) {
        List<BelvedereResult> results = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST && cameraFile != null && cameraFile.exists()) {
                results.add(new BelvedereResult(cameraFile, Uri.fromFile(cameraFile)));
                cameraFile = null;
            } else if (requestCode == GALLERY_REQUEST && data != null && data.getData() != null) {
                Uri uri = data.getData();
                File file = new File(directory(), "gallery_" + System.currentTimeMillis() + ".jpg");
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0)
                        out.write(buffer, 0, read);
                    results.add(new BelvedereResult(file, uri));
                } catch (Exception e) {
                    Log.e(TAG, "copy failed: " + e);
                }
            }
        }
        // This stub copies the gallery file and calls back on the calling thread before returning,
        // whereas Belvedere 1.x resolves picked files in a background task.
        callback.success(results);
    }
}
