/*
 * Shows the feed of posts stored under the primary app id's SocialNetwork/Posts node in a
 * RecyclerView. onCreateView inflates and styles the views, starts with a loading message and sets
 * a reversed linear layout. Each onStart builds a fresh MultiplePostAdapter on the Posts reference
 * and makes one read of the app node to choose between the list and an empty-state layout. Each
 * onStop calls the adapter's cleanupListener. manageVisibility and manageProgressVisibility are
 * public so a holder of this fragment can change the views, and the adapter is given this
 * fragment.
 */
package com.dortevel.master.social.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;

import com.eureka.my.jiet.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dortevel.master.global.AppState;
import com.dortevel.master.social.adapter.MultiplePostAdapter;
import com.dortevel.master.social.bean.PostData;

import java.util.ArrayList;
import java.util.List;

public class MultiplePostFragment extends CommonMergeFragment {

    private View rootView;
    private RecyclerView postListRecyclerView;
    private MultiplePostAdapter multiplePostAdapter;
    private List<PostData> postDataList = new ArrayList<PostData>();
    private List<String> postDataListIds = new ArrayList<String>();
    private LinearLayout noPostsLayout;
    private TextView noPostTextView;
    private ProgressBar postsBottomProgressBar;
    private TextView attachmentTextview, sendButtonTextView;
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager mManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.social_multiple_post_layout, container, false);

        AppState.getInstance().analytics.setCurrentScreen(getActivity(), "Android: Multiple Post Screen", "Android: Multiple Post Screen");

        postListRecyclerView = (RecyclerView) rootView.findViewById(R.id.multiplePostRecyclerView);
        noPostsLayout = (LinearLayout) rootView.findViewById(R.id.noPostsLayout);
        noPostTextView = (TextView) rootView.findViewById(R.id.noPostTextView);
        // The loading text stays until the read in onStart replaces it or hides its layout.
        noPostTextView.setText(AppState.getInstance().mainActivity.getString(R.string.loading_posts));
        postsBottomProgressBar = (ProgressBar) rootView.findViewById(R.id.postsBottomProgressBar);
        // Hidden from the start; only manageProgressVisibility(true) shows it.
        postsBottomProgressBar.setVisibility(View.GONE);

        // screen_title is inherited from CommonMergeFragment and is shown in the action bar by
        // onResume.
        screen_title = "Social Network";

        // The empty-state layout doubles as a button that opens the compose screen.
        noPostsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WriteNewPostFragment writeNewPostFragment = new WriteNewPostFragment();

                // The flag is set before navigation, so it is already in place when the new
                // fragment starts its own lifecycle.
                writeNewPostFragment.flag = 2;

                AppState.getInstance().mainActivity.navigateToFragment(writeNewPostFragment);
            }
        });

        attachmentTextview = (TextView) rootView.findViewById(R.id.new_post_attachment_button);
        sendButtonTextView = (TextView) rootView.findViewById(R.id.sendAttachmentTextView);
        sendButtonTextView.setTextColor(Utility.getThemeColor());
        sendButtonTextView.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        attachmentTextview.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        attachmentTextview.setTextColor(Utility.getThemeColor());
        attachmentTextview.setText(R.string.attachment_icon);
        sendButtonTextView.setText(R.string.send_icon);

        layoutManager = new LinearLayoutManager(AppState.getInstance().mainActivity);
        // Reverse layout draws adapter position 0 at the bottom and the last position at the top.
        // Together with stacking from the end, items added at the end of the adapter appear at the
        // top of the screen.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);

        postListRecyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // All social data sits under the node named by the primary app id, and the feed reads its
        // SocialNetwork/Posts child.
        DatabaseReference appRef = FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId());

        DatabaseReference socialRef = appRef.getRef().child("SocialNetwork");
        DatabaseReference postsRef = socialRef.getRef().child("Posts");

        // A new adapter replaces the old one on every start. onStop cleans up the previous
        // adapter's listener first, so a stop and start pair does not leave two adapters
        // listening.
        multiplePostAdapter = new MultiplePostAdapter(postsRef, postListRecyclerView, this);
        postListRecyclerView.setAdapter(multiplePostAdapter);

        // This is a one-time read of the whole app node, not a live listener, so the empty state
        // is decided once per start. If SocialNetwork appears later, manageVisibility is what
        // shows the list.
        appRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The empty state is shown when the app node is missing or has no SocialNetwork
                // child. A SocialNetwork node with no posts still takes the list branch.
                if (dataSnapshot.getValue() == null || dataSnapshot.child("SocialNetwork").getValue() == null) {
                    postListRecyclerView.setVisibility(View.GONE);
                    noPostsLayout.setVisibility(View.VISIBLE);
                    noPostTextView.setText(AppState.getInstance().mainActivity.getString(R.string.no_posts));
                } else {
                    noPostsLayout.setVisibility(View.GONE);
                    postListRecyclerView.setVisibility(View.VISIBLE);
                    noPostTextView.setText(AppState.getInstance().mainActivity.getString(R.string.loading_posts));
                }
            }

            // On a cancelled read nothing changes, so the loading message and the current
            // visibility stay as they were.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onResume() {
        // The title is set before super.onResume, so it is in place each time the fragment comes
        // back to the foreground.
        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, 0);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The adapter is created only in onStart, so this guards a stop that comes before any
        // start finished building it.
        if (multiplePostAdapter != null) {
            multiplePostAdapter.cleanupListener();
        }
    }

    /**
     * This only ever reveals the list. When the list is already visible it does nothing, and it
     * never switches back to the empty state.
     */
    public void manageVisibility() {
        if (postListRecyclerView.getVisibility() == View.GONE) {
            postListRecyclerView.setVisibility(View.VISIBLE);
            noPostsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the bottom progress bar and false hides it. No other state is kept.
     */
    public void manageProgressVisibility(boolean flag) {
        if (flag) {
            postsBottomProgressBar.setVisibility(View.VISIBLE);
        } else {
            postsBottomProgressBar.setVisibility(View.GONE);
        }
    }

}
