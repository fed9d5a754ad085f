/*
 * Tracks downloads of video and audio components and shows their progress on the views that own
 * them. addMedia keeps one MediaItem per URL in tasks, reuses or creates a local path stored in
 * the component table, tags the view with the item and calls refreshStatus. enqueueDownload later
 * gives the URL to the system DownloadManager and stores the id it returns. The status checks
 * query DownloadManager, and when a download is finished markDownloaded writes the path and flag
 * back and refreshes open screens. removeTask drops the item and clears AppState.mediaDownloader
 * once tasks is empty. cacheMedia separately saves a component's image to disk through Fresco.
 */
package com.dortevel.master.media;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWImageView;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MediaDownloader {
    /**
     * Holds at most one item per URL, because addMedia adds only when no entry has the same URL.
     * removeTask is the only place that removes entries.
     */
    ArrayList<MediaItem> tasks = new ArrayList<>();
    /**
     * Views last given to setViews; refreshCurrent starts a download for these.
     */
    FWImageView videoView;
    FWAudio audioView;
    /**
     * The most recent encoded image fetch started by cacheMedia; each call replaces it.
     */
    DataSource<CloseableReference<PooledByteBuffer>> imageSource;
    DownloadManager downloadManager;

    /**
     * AppState's mainActivity must already be set when this object is created.
     */
    public MediaDownloader() {
        downloadManager = (DownloadManager) AppState.getInstance().mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * If the URL is already tracked, the new view replaces the stored view of that item's type,
     * takes the item as its tag, and the status is checked again. In that case the type, component
     * and imageUrl given here are not used.
     */
    public void addMedia(String url, FWImageView videoView, String type, ComponentData component, String imageUrl, FWAudio audioView) {
        boolean downloading = false;
        if (tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); i++) {
                MediaItem m = tasks.get(i);
                if (url.equals(m.url)) {
                    downloading = true;
                    if (m.type.equals("video")) {
                        m.videoView = videoView;
                        videoView.setTag(m);
                    } else {
                        m.audioView = audioView;
                        audioView.setTag(m);
                    }
                    refreshStatus(m);
                }
            }
        }

        if (!downloading) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.type = type;
            mediaItem.componentData = component;
            mediaItem.url = url;
            mediaItem.imageUrl = imageUrl;
            // The file name is the text after the last slash, so a URL ending in /media/song.mp3
            // gives song.mp3. This name also becomes the DownloadManager title that later checks
            // compare against.
            mediaItem.fileName = url.substring(url.lastIndexOf("/") + 1);
            // Each percent sign becomes a space, so my%20song.mp3 becomes my 20song.mp3.
            if (mediaItem.fileName.contains("%"))
                mediaItem.fileName = mediaItem.fileName.replace("%", " ");
            Cursor c = null;
            try {
                c = AppState.getInstance().context.getContentResolver().query(
                        Contract.Component.contentUri,
                        new String[]{"local_url"},
                        "component_id = ? AND screen_id = ?",
                        new String[]{"" + component.component.componentId, "" + component.component.screenId},
                        null);
                // a stored local path is reused unless it is missing or points at an mp4/mp3 file
                if (c != null && c.moveToFirst()
                        && !AppUtils.getFileExtension(c.getString(0)).equalsIgnoreCase("mp4")
                        && !AppUtils.getFileExtension(c.getString(0)).equalsIgnoreCase("mp3")) {
                    mediaItem.localPath = c.getString(0);
                } else {
                    // The new path sits in a hidden folder named after the package on external
                    // storage. It is the file name without its extension, followed by the current
                    // time in milliseconds, so song.mp3 becomes song followed by digits. A name
                    // with no dot is kept whole. Because the path has no mp4 or mp3 extension, the
                    // check above accepts it on later calls, and the update below saves it in
                    // local_url.
                    mediaItem.localPath = Environment.getExternalStorageDirectory() + "/." + AppState.getInstance().mainActivity.getPackageName() + "/" + mediaItem.fileName.substring(0, mediaItem.fileName.lastIndexOf(".") >= 0 ? mediaItem.fileName.lastIndexOf(".") : mediaItem.fileName.length()) + System.currentTimeMillis();
                    ContentValues values = new ContentValues();
                    values.put("local_url", mediaItem.localPath);
                    AppState.getInstance().context.getContentResolver().update(Contract.Component.contentUri, values, "component_id = ? AND screen_id = ?", new String[]{"" + component.component.componentId, "" + component.component.screenId});
                }
            } catch (Exception e) {

            } finally {
                if (c != null)
                    c.close();
            }
            if (mediaItem.type.equals("video")) {
                mediaItem.videoView = videoView;
                // enqueueDownload reads this tag back to find the item for a view.
                videoView.setTag(mediaItem);
            } else {
                mediaItem.audioView = audioView;
                audioView.setTag(mediaItem);
            }
            tasks.add(mediaItem);
            // A new item is checked at once, so a file that already exists can be recognised
            // without a new download.
            refreshStatus(mediaItem);
        }
    }

    /**
     * Does anything only when a file exists at localPath. With no download id yet (0), it searches
     * the download queue by title; otherwise it looks the download up by its id.
     */
    private void refreshStatus(MediaItem m) {
        File f = new File(m.localPath);
        if (f.exists()) {
            if (m.downloadId == 0) {
                checkQueue(m);
            } else {
                checkStatusById(m);
            }
        }
    }

    /**
     * Looks for a running download, then a paused one, whose title matches the file name, ignoring
     * case. A match shows the in-progress icon. If neither query finds one, the existing file is
     * treated as complete: it is marked downloaded and removed from tasks.
     */
    private void checkQueue(MediaItem m) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor cursor = downloadManager.query(query);
        String mediaTitle;
        boolean itemFound = false;
        if (cursor.moveToFirst()) {
            do {
                mediaTitle = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                if (mediaTitle.equalsIgnoreCase(m.fileName)) {
                    Log.e("RUNNING", mediaTitle);
                    if (m.type.equals("video"))
                        m.videoView.setDownloadIcon(false);
                    else
                        m.audioView.setDownloadIcon(false);
                    itemFound = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (!itemFound) {
            // The same query object is reused with only the status filter changed.
            query.setFilterByStatus(DownloadManager.STATUS_PAUSED);
            cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                do {
                    mediaTitle = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    if (mediaTitle.equalsIgnoreCase(m.fileName)) {
                        Log.e("PAUSED", mediaTitle);
                        if (m.type.equals("video"))
                            m.videoView.setDownloadIcon(false);
                        else
                            m.audioView.setDownloadIcon(false);
                        itemFound = true;
                        break;
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        if (!itemFound) {
            markDownloaded(m);
            removeTask(m);
        }
    }

    /**
     * Looks up the one download with the item's id. Success with a matching title finishes and
     * removes the item. Paused, running or pending shows the in-progress icon. Any other status,
     * or an id with no row, changes nothing, and exceptions are swallowed.
     */
    private void checkStatusById(MediaItem m) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(m.downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null) {
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        if (title.equalsIgnoreCase(m.fileName)) {
                            Log.e("MEDIA", "file added successfully remove icon" + m.fileName);
                            markDownloaded(m);
                            removeTask(m);
                        }
                    } else if (status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING) {
                        if (title.equalsIgnoreCase(m.fileName)) {
                            if (m.type.equals("video"))
                                m.videoView.setDownloadIcon(false);
                            else
                                m.audioView.setDownloadIcon(false);
                        }
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Starts a download for the views from setViews, but only when
     * permissionHelper.checkPermission(6) passes.
     */
    public void refreshCurrent() {
        if (AppState.getInstance().permissionHelper.checkPermission(6)) {
            enqueueDownload(videoView, audioView);
        }
    }

    /**
     * The item comes from videoView's tag when videoView is non-null, otherwise from audioView's
     * tag. The in-progress icon is shown before the request is made. The id returned by enqueue is
     * stored on the tasks entry with the same URL.
     */
    public void enqueueDownload(FWImageView videoView, FWAudio audioView) {
        int position = -1;
        MediaItem m = null;
        if (videoView != null) {
            m = (MediaItem) videoView.getTag();
            videoView.setDownloadIcon(false);
        } else {
            m = (MediaItem) audioView.getTag();
            audioView.setDownloadIcon(false);
        }
        // addMedia tags the view with the same object it stores in tasks, so the log below reads
        // the new id through m.
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).url.equals(m.url)) {
                position = i;
                break;
            }
        }

        // Audio also caches its artwork first. The empty oldImageUrl means no older file is deleted.
        if (m.type.equalsIgnoreCase("audio")) {
            cacheMedia(m.componentData.component.screenId, m.componentData.component.componentId, "");
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(m.url));
        // Creates the hidden package folder that the addMedia paths live in, so DownloadManager
        // can write into it. mkdir creates only this one level.
        File f = new File(Environment.getExternalStorageDirectory() + "/." + AppState.getInstance().mainActivity.getPackageName());
        if (!f.exists())
            f.mkdir();
        request.setDestinationUri(Uri.fromFile(new File(m.localPath)));
        // The status checks find this download by comparing this title with fileName.
        request.setTitle(m.fileName);
        // Keeps the file out of the Downloads UI while still showing a notification during the
        // download.
        request.setVisibleInDownloadsUi(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        long enqueue = downloadManager.enqueue(request);
        tasks.get(position).downloadId = enqueue;
        Log.e("MEDIA", "downloading started enqueue id" + m.downloadId + " media name = " + m.fileName);

    }

    /**
     * Saves the component's image_url to its local file through Fresco, only if that file is
     * missing and the network is up. A non-empty oldImageUrl names a local file that is deleted
     * after a successful write.
     */
    public void cacheMedia(int screenId, int componentId, final String oldImageUrl) {
        Cursor c = null;
        try {
            c = AppState.getInstance().context.getContentResolver().query(
                    Contract.Component.contentUri,
                    new String[]{"image_url", "is_media_downloaded"},
                    "screen_id = ? AND component_id = ?",
                    new String[]{screenId + "", componentId + ""}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // The same image_url value is the remote URI and, through
                    // AppUtils.getLocalFilePath, the source of the local file path.
                    String uriEncoded = c.getString(0);
                    final File f = new File(AppUtils.getLocalFilePath(uriEncoded));
                    if (!(f.exists()) && AppUtils.isNetworkConnected(AppState.getInstance().context)) {
                        Uri uri = Uri.parse(uriEncoded);
                        ImageRequest imageRequest = ImageRequestBuilder
                                .newBuilderWithSource(uri)
                                .build();
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        // The fetched bytes arrive through the subscriber below.
                        // CallerThreadExecutor runs the callback on whichever thread delivers the
                        // result.
                        imageSource = imagePipeline.fetchEncodedImage(imageRequest, AppState.getInstance().context);
                        BaseDataSubscriber<CloseableReference<PooledByteBuffer>> dataSubscriber = new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                            @Override
                            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                                CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
                                if (ref != null) {
                                    BufferedInputStream bis = null;
                                    FileOutputStream fos = null;
                                    try {
                                        PooledByteBuffer result = ref.get();
                                        InputStream is = new PooledByteBufferInputStream(result);
                                        bis = new BufferedInputStream(is);
                                        fos = new FileOutputStream(f);
                                        byte[] buffer = new byte[1024];
                                        int read;
                                        // Copies in 1 KiB chunks until read returns 0 or -1.
                                        while ((read = bis.read(buffer)) > 0) {
                                            fos.write(buffer, 0, read);
                                        }
                                        bis.close();
                                        fos.close();
                                        // Like removeTask, this clears the shared downloader
                                        // reference when no downloads are tracked.
                                        if (tasks.size() == 0)
                                            AppState.getInstance().mediaDownloader = null;
                                        // The old file is deleted only after the new one has been
                                        // written without an exception.
                                        if (!oldImageUrl.isEmpty()) {
                                            File oldFile = new File(AppUtils.getLocalFilePath(oldImageUrl));
                                            if (oldFile.exists())
                                                oldFile.delete();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // The streams, the pooled buffer reference and the data
                                        // source are released whether or not the write succeeded.
                                        closeQuietly(bis);
                                        closeQuietly(fos);
                                        CloseableReference.closeSafely(ref);
                                        dataSource.close();
                                    }
                                }
                            }

                            // A failed fetch does nothing, so the file stays missing and a later
                            // call with the network up fetches it again.
                            @Override
                            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {

                            }
                        };
                        imageSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

    }

    /**
     * Closing errors are printed rather than thrown, so the other resources in the finally block
     * still get released. A null argument is ignored.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the finished icon on the item's view, drops the item, and once tasks is empty clears
     * AppState.mediaDownloader so this instance is no longer reached through AppState.
     */
    private void removeTask(MediaItem m) {
        if (m.type.equals("video"))
            m.videoView.setDownloadIcon(true);
        else
            m.audioView.setDownloadIcon(true);
        tasks.remove(m);
        if (tasks.size() == 0)
            AppState.getInstance().mediaDownloader = null;
    }

    private void markDownloaded(final MediaItem m) {
        // Only the first completed download sets the media icon preference and rebuilds the
        // navigation drawer after 10 ms; later ones skip this step.
        if (!AppState.getInstance().appPreferences.isMediaIconStatus()) {
            AppState.getInstance().appPreferences.setMediaIconStatus(true);

            // A Handler built without a Looper uses the Looper of the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppState.getInstance().mainActivity.setupNavigationDrawer();
                }
            }, 10);
        }
        ContentValues values = new ContentValues();
        values.put("local_url", m.localPath);
        values.put("is_media_downloaded", 1);
        // Saves the path and the downloaded flag, which is the state that the audio list query and
        // refreshStatus-driven screens read.
        AppState.getInstance().mainActivity.getContentResolver().update(
                Contract.Component.contentUri, values,
                "component_id = ? AND screen_id = ?",
                new String[]{m.componentData.component.componentId + "", m.componentData.component.screenId + ""});
        if (AudioActivity.getInstance() != null)
            AudioActivity.getInstance().refresh();

        // Only audio items refresh the audio list, since that list shows audio rows only.
        if (m.type.equals("audio")) {
            if (AudioListFragment.getInstance() != null)
                AudioListFragment.getInstance().refreshList();
        }

        // Views are updated only when the item's screen is the current one; views on other screens
        // are left unchanged.
        if (m.componentData.component.screenId == AppState.getInstance().screenController.currentScreen.screenId) {
            if (m.type.equals("video")) {
                m.videoView.setDownloadIcon(true);
                m.videoView.setVideoUrl(m.localPath);
            } else {
                m.audioView.setDownloadIcon(true);
                m.audioView.setAudioUrl(m.localPath);
            }
        }
    }

    /**
     * Stores both views, then, when an item is given, keeps only the view that matches its type
     * and links the item to it. For video, the view also receives the item as its tag.
     */
    public void setViews(FWImageView videoView, MediaItem item, FWAudio audioView) {
        this.videoView = videoView;
        this.audioView = audioView;
        if (item != null) {
            if (item.type.equals("video")) {
                item.videoView = this.videoView;
                this.videoView.setTag(item);
                this.audioView = null;
            } else {
                item.audioView = this.audioView;
                this.audioView = audioView;
                this.videoView = null;
            }
        }
    }

    /**
     * Checks every task that has an id. A successful download with a matching title is marked
     * downloaded but stays in tasks. A failed download has its partial file at localPath deleted.
     * Any other status is ignored.
     */
    public void checkAllDownloads() {
        for (int i = 0; i < tasks.size(); i++) {
            MediaItem m = tasks.get(i);
            if (m.downloadId > 0) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(m.downloadId);
                Cursor c = null;
                try {
                    c = downloadManager.query(query);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                if (title.equalsIgnoreCase(m.fileName)) {
                                    Log.e("MEDIA", "file added successfully remove icon" + m.fileName);
                                    markDownloaded(m);
                                }
                            } else if (status == DownloadManager.STATUS_FAILED) {
                                File f = new File(m.localPath);
                                if (f.exists())
                                    f.delete();
                            }
                        }
                    }
                } catch (Exception e) {

                } finally {
                    if (c != null)
                        c.close();
                }
            }
        }
    }
}
