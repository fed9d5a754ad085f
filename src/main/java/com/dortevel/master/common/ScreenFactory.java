package com.dortevel.master.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dortevel.master.adapter.ComponentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tab pages of the parallax-header screen (Screen_10).
 */
public class ScreenFactory {

    private static final String POSITION = "position";
    private static final String HEADER_HEIGHT = "headerHeight";

    public static Fragment createFragment(int position, int headerHeight) {
        TabPage page = new TabPage();
        Bundle arguments = new Bundle();
        arguments.putInt(POSITION, position);
        arguments.putInt(HEADER_HEIGHT, headerHeight);
        page.setArguments(arguments);
        return page;
    }

    /**
     * A list that starts with a blank header as tall as the screen's header and then shows the
     * tab's component. Its scrolling moves the screen's header.
     */
    public static class TabPage extends ScrollFragment {

        private ListView listView;
        private int position;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            position = getArguments().getInt(POSITION);
            listView = new ListView(getActivity());
            View headerSpace = new View(getActivity());
            headerSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    getArguments().getInt(HEADER_HEIGHT)));
            listView.addHeaderView(headerSpace);
            List<ComponentData> items = new ArrayList<>();
            if (screenHost != null) {
                items.add(screenHost);
            }
            listView.setAdapter(new ComponentListAdapter(items));
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (scrollListener != null) {
                        scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position);
                    }
                }
            });
            return listView;
        }

        /**
         * Scrolls so the header covers scrollHeight pixels, unless the list is already past its
         * header and the header is fully shown.
         */
        @Override
        public void adjustScroll(int scrollHeight) {
            if (listView == null || (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1)) {
                return;
            }
            listView.setSelectionFromTop(1, scrollHeight);
        }
    }
}
