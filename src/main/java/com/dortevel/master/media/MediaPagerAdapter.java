/*
 * Supplies the pages for the media screen's pager. With one page it shows a list of the given
 * mediaType. With more pages, position 0 is the audio list and every other position is a video
 * list. createFragment returns an AudioListFragment for "audio" and a VideoListFragment for any
 * other value.
 */
package com.dortevel.master.media;

import android.app.Fragment;
import android.app.FragmentManager;

public class MediaPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
    int pageCount;
    String mediaType;

    public MediaPagerAdapter(FragmentManager fm, int pageCount, String mediaType) {
        super(fm);
        this.pageCount = pageCount;
        this.mediaType = mediaType;
    }

    @Override
    public Fragment getItem(int position) {
        if (pageCount == 1) {
            return createFragment(mediaType);
        }
        if (position == 0)
            return createFragment("audio");
        return createFragment("video");
    }

    private Fragment createFragment(String type) {
        if (type.equals("audio")) {
            return new AudioListFragment();
        }
        return new VideoListFragment();
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
