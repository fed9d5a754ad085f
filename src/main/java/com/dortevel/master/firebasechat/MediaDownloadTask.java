/*
 * Downloads a remote image on a background thread into a folder under external storage chosen by a
 * media type code, then records the saved file's URI in a content provider table on the main
 * thread. doInBackground passes its parameters to downloadMedia, which copies the user id, media
 * type and node key into fields. onPostExecute hands the resulting path to updateLocalUri, which
 * reads those same fields to pick the table and the row. A failed download yields a null path,
 * which skips the database write but still refreshes the visible chat fragment.
 */
package com.dortevel.master.firebasechat;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.ui.BlockedUsersFragment;
import com.dortevel.master.firebasechat.ui.ChatRoomActivity;
import com.dortevel.master.firebasechat.ui.ImageZoomFragment2;
import com.dortevel.master.firebasechat.ui.PrivateChatFragment;
import com.dortevel.master.firebasechat.ui.RecentChatsFragment;
import com.dortevel.master.firebasechat.ui.UserListFragment;
import com.dortevel.master.firebasechat.ui.UserProfileFragment;
import com.dortevel.master.global.AppState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class MediaDownloadTask extends AsyncTask<String, Void, String> {

    /**
     * Read only by updateLocalUri, which needs its content resolver.
     */
    Context context;

    /**
     * Filled from params[1] and params[3] during the download and later used as the selection
     * argument of the database update.
     */
    private String userId, nodeKey;
    private URL imageUrl;
    /**
     * Filled from params[2]; it chooses both the save folder and the table that receives the local
     * URI.
     */
    private String mediaType;

    public MediaDownloadTask(Context context) {
        this.context = context;
    }

    /**
     * params must hold, in order: remote URL, user or group id, media type, and node key. Media
     * type "1" is a user picture, "2" a group picture, "3" private chat media, and anything else
     * group chat media. Every exception is caught and printed. The return value is the written
     * path, or null if any step failed.
     */
    protected String downloadMedia(final String... params) {
        File file = null;
        InputStream in = null;
        OutputStream output = null;
        try {

            // Fewer than four params throws here; the catch below turns that into a null result.
            imageUrl = new URL(params[0]);
            userId = params[1];
            mediaType = params[2];
            nodeKey = params[3];

            URLConnection ucon = imageUrl.openConnection();
            ucon.connect();

            in = new BufferedInputStream(imageUrl.openStream(), 8192);


            // The root is external storage, then the main activity's package name, then
            // chat/media, so AppState's mainActivity must already be set.
            File mediaDir = new File(Environment.getExternalStorageDirectory() + "/" + AppState.getInstance().mainActivity.getPackageName() + "/" + "chat" + "/" + "media" + "/");

            if (!mediaDir.exists()) {
                // mkdirs also creates missing parents, so the per-type folders below can use plain
                // mkdir.
                mediaDir.mkdirs();
            }

            Log.e(LOG_TAG, mediaDir.toString() + " user " + userId);


            if (mediaType.equalsIgnoreCase("1")) {

                File userProfilePicture = new File(mediaDir + "/" + ".ChatUsers" + "/");

                if (!userProfilePicture.exists()) {
                    userProfilePicture.mkdir();
                }

                Log.e(LOG_TAG, userProfilePicture.toString() + " user " + userId);

                // The name is the id followed by the current milliseconds, so user "u42" at time
                // 1234 gives u421234.jpg and every download creates a new file.
                file = new File(userProfilePicture + "/" + userId + System.currentTimeMillis() + ".jpg");

                Log.e(LOG_TAG, file.toString() + " user " + userId);

            } else if (mediaType.equalsIgnoreCase("2")) {

                File groupPictureDir = new File(mediaDir + "/" + ".GroupProfile" + "/");

                if (!groupPictureDir.exists()) {
                    groupPictureDir.mkdir();
                }

                file = new File(groupPictureDir + "/" + userId + System.currentTimeMillis() + ".jpg");


            } else if (mediaType.equalsIgnoreCase("3")) {

                File privateChatMedia = new File(mediaDir + "/" + "PrivateChatMedia" + "/");

                if (!privateChatMedia.exists()) {
                    privateChatMedia.mkdir();
                }

                // Named by node key, so downloading the same message again overwrites the same
                // file.
                file = new File(privateChatMedia + "/" + nodeKey + ".jpg");

            } else {

                // Every type other than "1", "2" and "3" is saved here, including "4", which
                // updateLocalUri records.
                File groupChatMedia = new File(mediaDir + "/" + "GroupChatMedia" + "/");

                if (!groupChatMedia.exists()) {
                    groupChatMedia.mkdir();
                }

                file = new File(groupChatMedia + "/" + nodeKey + ".jpg");
            }


            output = new FileOutputStream(file);

            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte data[] = new byte[1024];

            int count;

            while ((count = in.read(data)) != -1) {
                output.write(data, 0, count);
            }

            // Closing here and again in finally means the streams are also released when an
            // exception skips these lines.
            output.flush();
            output.close();
            in.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            // Clearing the file makes the method return null, so a partly written file is not
            // reported as a result.
            file = null;
        } finally {
            try { if (output != null) output.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (in != null) in.close(); } catch (Exception e) { e.printStackTrace(); }
        }
        if (file != null)
            return file.toString();
        else
            return null;
    }

    protected void updateLocalUri(String file) {

        super.onPostExecute(file);

        int affectedRow = 0;

        if (file != null) {

            // The stored value is a file URI built from the absolute path.
            Uri uri = Uri.fromFile(new File(file));

            // Type "1" sets the user's local picture on the user row whose uid matches.
            if (mediaType.equalsIgnoreCase("1")) {

                Log.e(LOG_TAG, "user " + userId + " profile pic: " + uri.toString());
                ContentValues updateValues = new ContentValues();
                updateValues.put("user_profile_pic_local_uri", uri.toString());

                affectedRow = context.getContentResolver().update(
                        Contract.UserList.contentUri,
                        updateValues,
                        "uid = ?",
                        new String[]{userId});

            } else if (mediaType.equals("2")) {

                ContentValues values = new ContentValues();

                values.put("group_local_pic", uri.toString());

                // For group pictures the user id field carries the group id, used as the group_id
                // selection.
                affectedRow = context.getContentResolver().update(
                        Contract.GroupList.contentUri,
                        values,
                        "group_id = ?",
                        new String[]{userId}
                );

            } else if (mediaType.equalsIgnoreCase("3")) {

                // Types "3" and "4" both write local_url on the photo row with the matching node
                // key; any other type changes no row.
                ContentValues values = new ContentValues();
                values.put("local_url", uri.toString());

                affectedRow = context.getContentResolver().update(
                        Contract.LocalPhotoList.contentUri,
                        values,
                        "node_key = ? ",
                        new String[]{nodeKey});

            } else if (mediaType.equalsIgnoreCase("4")) {

                ContentValues values = new ContentValues();
                values.put("local_url", uri.toString());

                affectedRow = context.getContentResolver().update(
                        Contract.LocalPhotoList.contentUri,
                        values,
                        "node_key = ? ",
                        new String[]{nodeKey});
            }
        }

        // The refresh below runs even when the download failed or no row was updated.
        Fragment fragment = AppState.getInstance().visibleFragment;

        // Only these fragment types trigger a refresh; the cast to ChatRoomActivity and the call
        // are guarded, and any exception is printed.
        if (fragment instanceof RecentChatsFragment ||
                fragment instanceof UserListFragment ||
                fragment instanceof PrivateChatFragment ||
                fragment instanceof ImageZoomFragment2 ||
                fragment instanceof BlockedUsersFragment ||
                fragment instanceof UserProfileFragment) {
            try {
                Log.e(LOG_TAG, "update call " + fragment.toString());
                ((ChatRoomActivity) fragment.getActivity()).updateCurrentFragment();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The count is 0 when the download failed or no row matched.
        Log.e("LOCAL URL UPDATED", "" + affectedRow);
    }

    @Override
    protected String doInBackground(String... strings) {
        // Runs on the worker thread, so no UI or fragment access happens here.
        return downloadMedia(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the main thread, which lets updateLocalUri touch the visible fragment.
        updateLocalUri(s);
    }

    private static final String LOG_TAG = "a";
}
