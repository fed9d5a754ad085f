/*
 * Opens a home tile whose photo has no link and checks that the tap makes ImageZoomFragment2 the
 * current fragment. The fragment must show its image and hold the tile's URL as its IMAGE_URL
 * argument.
 */
package com.dortevel.master.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.firebasechat.ui.ImageZoomFragment2;
import com.dortevel.master.global.AppState;
import com.dortevel.master.media.VideoPlayerFragmentTest;
import com.dortevel.master.zoom.ZoomableDraweeView;
import com.eureka.my.jiet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ShareHelperZoomTest {

    /**
     * A one-element array, so VideoPlayerFragmentTest.openTile can hand back the AppRun it
     * creates. stopBackend reads run[0], so openTile has to fill it.
     */
    private final AppRun[] run = new AppRun[1];

    @After
    public void stopBackend() {
        run[0].backend.stop();
    }

    @Test
    public void aPhotoWithNoLinkOpensZoomedOnTap() throws Exception {
        MainActivity main = VideoPlayerFragmentTest.openTile(run, "res:///2131230901");

        assertTrue(AppState.getInstance().currentFragment instanceof ImageZoomFragment2);
        ImageZoomFragment2 zoom = (ImageZoomFragment2) AppState.getInstance().currentFragment;
        assertEquals(2, zoom.flag);
        ZoomableDraweeView image = zoom.getView().findViewById(R.id.image_zoom);
        assertTrue(image.isShown());
        // The argument matches the tile's own URL, so the tapped photo is the one zoomed.
        assertEquals("res:///2131230901", zoom.getArguments().getString("IMAGE_URL"));
    }
}
