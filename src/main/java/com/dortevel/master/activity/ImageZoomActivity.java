/*
 * Shows a pager of ImageZoomFragment pages over a list of image URLs and opens it at the requested
 * page. The list comes from ARRAYLIST_IMAGES; when that extra is absent, it is a one-item list
 * made from URL.
 */
package com.dortevel.master.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.eureka.my.jiet.R;
import com.dortevel.master.fragment.screen.ImageZoomFragment;

import java.util.ArrayList;

/**
 * Shows images full screen, one zoomable page each. It takes either ARRAYLIST_IMAGES with the
 * POSITION to open at, or a single URL.
 */
public class ImageZoomActivity extends AppCompatActivity {

    /**
     * The pager adapter reads this for every page and for the count, so it must be filled before
     * the adapter is installed.
     */
    private ArrayList<String> imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);

        imageUrls = getIntent().getStringArrayListExtra("ARRAYLIST_IMAGES");
        int position = getIntent().getIntExtra("POSITION", 0);
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
            imageUrls.add(getIntent().getStringExtra("URL"));
            // POSITION is ignored here because a one-item list has only page 0.
            position = 0;
        }

        ViewPager pager = (ViewPager) findViewById(R.id.image_zoom_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int page) {
                return ImageZoomFragment.newInstance(imageUrls.get(page), page);
            }

            @Override
            public int getCount() {
                return imageUrls.size();
            }
        });
        pager.setCurrentItem(position);
    }
}
