/*
 * Queries the content provider for components whose media is downloaded and whose type is video,
 * turns each row into a MediaItem2, and shows them in a vertical RecyclerView through a
 * MediaListAdapter built for "video". The list is read once per view creation, and resuming only
 * asks the adapter to redraw the list it already holds.
 */
package com.dortevel.master.media;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

/**
 * Lists the videos already downloaded to the device. The static instance is set in onCreateView
 * and onResume and cleared in onStop, so getInstance returns null while the fragment is stopped
 * or not yet created.
 */
public class VideoListFragment extends Fragment {

    private static VideoListFragment instance;

    public MediaListAdapter adapter;

    public ArrayList<MediaItem2> videoList;

    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_screen_video_list, container, false);
        instance = this;
        recyclerView = (RecyclerView) view.findViewById(R.id.media_screen_video_recycler_view);
        // The query runs on the calling thread during view creation, so the adapter is built with
        // the full list.
        videoList = loadVideos();
        adapter = new MediaListAdapter("video",this, videoList, getActivity());

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppState.getInstance().mainActivity));
        recyclerView.setAdapter(adapter);


        return view;
    }

    public ArrayList<MediaItem2> loadVideos() {
        ArrayList<MediaItem2> arr = new ArrayList<>();
        // Both filter values are bound as selection arguments, so only rows with
        // is_media_downloaded "1" and media_type "video" come back; a null cursor gives an empty
        // list.
        Cursor cursor = getActivity().getContentResolver().query(Contract.Component.contentUri, FWConstants.COMPONENT_COLUMNS, "is_media_downloaded = ? AND media_type = ?", new String[] {"1", "video"}, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Columns are read by fixed index, so these positions must match the order of
                    // FWConstants.COMPONENT_COLUMNS passed as the projection.
                    String mediaName = cursor.getString(16);
                    String localUrl = cursor.getString(19);
                    int componentId = cursor.getInt(1);
                    int screenId = cursor.getInt(2);
                    String imageUrl = cursor.getString(17);
                    arr.add(new MediaItem2(mediaName, localUrl, componentId, screenId, imageUrl, "video",""));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return arr;
    }

    public MediaListAdapter getAdapter() {
        return adapter;
    }

    public static VideoListFragment getInstance() {
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        // Rows are rebound from the existing videoList; the provider is not queried again here.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
       instance = null;
        super.onStop();
    }
}
