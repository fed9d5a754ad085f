/*
 * Walks a person's path from the drawer's Shop entry down to one product and taps its image pager.
 * It then checks that the zoom screen is asked for with the tapped position and the image list,
 * and builds that screen from the recorded intent. Robolectric records started activities instead
 * of opening them, so the zoom activity has to be built by hand from getNextStartedActivity.
 */
package com.dortevel.master.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.dortevel.master.AppRun;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.eureka.my.jiet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ImageZoomActivityTest {

    /**
     * Sends one raw touch at (10, 10) inside view, with down time and event time both set to now.
     * A DOWN followed by an UP at the same point reaches the pager as a single tap.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void aTappedProductImageOpensZoomed() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = run.launch();
        main.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        AppRun.tap(AppRun.findText(main.recyclerView, "Shop"));
        main.drawerLayout.closeDrawer(Gravity.START, false);
        // Each name must be showing in the content frame after the previous tap (category, then
        // subcategory, then product), or findText returns null and the tap cannot go through.
        for (String shown : new String[]{"Clothing", "Shirts", "Oxford shirt"})
            AppRun.tap(AppRun.findText(main.findViewById(R.id.content_frame), shown));

        View images = main.findViewById(R.id.content_frame).findViewById(R.id.pager);
        touch(images, MotionEvent.ACTION_DOWN);
        touch(images, MotionEvent.ACTION_UP);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageZoomActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("POSITION", -1));
        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class, intent).setup().get();
        ViewPager pages = zoom.findViewById(R.id.image_zoom_pager);
        // The zoom pager holds one page per image URL passed in. This product has one image, so
        // both counts are 1.
        assertEquals(intent.getStringArrayListExtra("ARRAYLIST_IMAGES").size(), pages.getAdapter().getCount());
        assertEquals(1, pages.getAdapter().getCount());
        run.backend.stop();
    }
}
