// Stand-in for Firebase Storage's StorageReference (not served): a path under <files dir>/firebase_storage; the download URL is a file:// Uri.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Unlike Firebase Storage, which uploads to its servers in the background, this stub copies
     * the data into a local file before returning, so the task is already finished.
     */
    public UploadTask putFile(Uri uri) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        try {
            InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri);
            return store(in);
        } catch (IOException | RuntimeException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            return store(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    private UploadTask store(InputStream in) throws IOException {
        File file = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase_storage/" + path);
        file.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(Uri.fromFile(file))));
    }
}
