/*
 * Shows a list of event components in a RecyclerView with a vertical LinearLayoutManager. The view
 * is built afresh on each onCreateView from the list that setEvents last stored.
 */
package com.dortevel.master.common;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortevel.master.adapter.ComponentAdapter;

import java.util.ArrayList;

/**
 * One calendar's events of the day, as a vertical list of their components.
 */
public class EventListFragment extends Fragment {

    private ArrayList<ComponentData> events = new ArrayList<>();

    /**
     * A null list is ignored, so the empty default or the earlier list stays. The adapter keeps
     * the list it is given, so setEvents must run before onCreateView for these events to show.
     */
    public void setEvents(ArrayList<ComponentData> events) {
        if (events != null) {
            this.events = events;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView eventList = new RecyclerView(getActivity());
        eventList.setLayoutManager(new LinearLayoutManager(getActivity()));
        eventList.setAdapter(new ComponentAdapter(getActivity(), events, eventList));
        return eventList;
    }
}
