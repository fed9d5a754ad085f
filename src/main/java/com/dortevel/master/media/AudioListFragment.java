/*
 * Shows the downloaded audio items as a vertical list. onCreateView queries the component content
 * provider for rows whose media is downloaded and whose type is audio, wraps each row as a
 * MediaItem2 and gives the list to a MediaListAdapter. A static reference to the fragment is set
 * in onCreateView and onResume and cleared in onStop, so getInstance returns it only between those
 * callbacks. Other code uses that reference to call refreshList, which runs the query again and
 * swaps the result into the adapter.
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

public class AudioListFragment extends Fragment {

    RecyclerView recyclerView;
    public ArrayList<MediaItem2> items;
    public MediaListAdapter adapter;
    /**
     * Read by getInstance; it is null before the first onCreateView and after onStop.
     */
    private static AudioListFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_screen_audio_list, container, false);
        instance = this;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.media_screen_audio_recycler_view);
        // The list is loaded before the adapter is built, because the adapter keeps this same list
        // as its items.
        items = loadAudioItems();
        adapter = new MediaListAdapter("audio", this, items, getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppState.getInstance().mainActivity));
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Builds one MediaItem2 per matching row, reading fields by fixed column positions. It returns
     * an empty list when the query gives no cursor or no rows.
     */
    public ArrayList<MediaItem2> loadAudioItems() {
        ArrayList<MediaItem2> list = new ArrayList<>();
        Cursor cursor = getActivity().getContentResolver().query(Contract.Component.contentUri,
                FWConstants.COMPONENT_COLUMNS,
                "is_media_downloaded = ? AND media_type = ?",
                new String[]{"1", "audio"}, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // These positions follow the order of FWConstants.COMPONENT_COLUMNS, so
                    // reordering that array changes what is read here.
                    String mediaName = cursor.getString(16);
                    String localUrl = cursor.getString(19);
                    int componentId = cursor.getInt(1);
                    int screenId = cursor.getInt(2);
                    String albumArt = cursor.getString(17);
                    String duration = cursor.getString(18);
                    list.add(new MediaItem2(mediaName, localUrl, componentId, screenId, albumArt, "audio", duration));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    public MediaListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        // Rebinds every row so that the highlight again follows the media controller's current
        // item.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public static AudioListFragment getInstance() {
        return instance;
    }

    /**
     * Uses the adapter built in onCreateView, so it must not be called before that has run.
     */
    public void refreshList() {
        adapter.items = loadAudioItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        instance = null;
        super.onStop();
    }
}
