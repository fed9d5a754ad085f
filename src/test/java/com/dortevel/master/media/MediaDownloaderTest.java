/*
 * Follows one video download from the download icon on the More screen's last row to its database
 * row. The test enqueues an unrelated request, taps the icon, writes the file at the recorded
 * destination and marks the request successful. It then scrolls away and back and reads
 * is_media_downloaded and local_url for component 169 on screen 10. It builds its own AppRun and
 * stops the backend at the end of the test, as there is no @After hook.
 */
package com.dortevel.master.media;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.eureka.my.jiet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MediaDownloaderTest {

    private static View openMoreAndFindDownloadIcon(MainActivity main) {
        View content = main.findViewById(R.id.content_frame);
        AppRun.tap(PrivateChatTest.scrollTo(content, "Open more"));
        RecyclerView more = PrivateChatTest.lastList(content);
        more.scrollToPosition(more.getAdapter().getItemCount() - 1);
        AppRun.settle();
        // findViewById returns the first videoIcon in the laid-out list, so scrolling to the end
        // first is what makes it the last video's.
        return more.findViewById(R.id.videoIcon);
    }

    @Test
    public void aFinishedVideoDownloadIsMarkedDownloaded() throws Exception {
        AppRun run = new AppRun();
        // Permission is granted on the application before launch, so it already holds when the
        // icon is tapped.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = run.launch();

        // A phone's download ids start above 0 (the stand-in's at 0, which the app reads as "none yet").
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        downloads.enqueue(new DownloadManager.Request(android.net.Uri.parse("https://www.example.org/other.bin")));
        AppRun.tap(openMoreAndFindDownloadIcon(main));
        // Two requests: the unrelated one at index 0 and the video's at 1.
        assertEquals(2, Shadows.shadowOf(downloads).getRequestCount());
        // The download manager finishes the file.
        DownloadManager.Request request = Shadows.shadowOf(downloads).getRequest(1);
        File file = new File(Shadows.shadowOf(request).getDestination().getPath());
        // The file exists at the destination before success is reported, as it would after a real
        // download.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        Shadows.shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // Scrolled away and back, the video finds its download finished.
        RecyclerView more = PrivateChatTest.lastList(main.findViewById(R.id.content_frame));
        // Scrolling to the top and back to the end rebinds the last row, which is when the
        // finished download is noticed.
        more.scrollToPosition(0);
        AppRun.settle();
        more.scrollToPosition(more.getAdapter().getItemCount() - 1);
        AppRun.settle();
        try (Cursor row = main.getContentResolver().query(Contract.Component.contentUri, new String[]{"is_media_downloaded", "local_url"},
                "screen_id = 10 AND component_id = 169", null, null)) {
            row.moveToFirst();
            assertEquals(1, row.getInt(0));
            assertEquals(file.getPath(), row.getString(1));
        }
        run.backend.stop();
    }
}
