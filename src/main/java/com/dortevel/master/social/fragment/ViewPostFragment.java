/*
 * Shows a single post, whose id comes from the post_id argument, with its comments, and lets the
 * user add a comment. onStart attaches a live listener to the post's node, and every change is
 * read into PostData and passed to createScreen. createScreen refreshes the author header, then
 * either creates the ViewPostAdapter on the first snapshot or hands later snapshots to it through
 * notifyItem. Sending a comment writes it under Post-comments/postId and raises the post's
 * postCommentCount in a transaction. That count sits inside the watched post node, so each comment
 * also fires the post listener. The post listener lives from onStart to onStop, and the adapter's
 * listeners are cleaned up only in onDestroy.
 */
package com.dortevel.master.social.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;

import com.eureka.my.jiet.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.decoration.DividerDecoration;
import com.dortevel.master.global.AppState;
import com.dortevel.master.social.adapter.ViewPostAdapter;
import com.dortevel.master.social.bean.CommentData;
import com.dortevel.master.social.bean.PostData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPostFragment extends CommonMergeFragment {

    View rootView;
    private RecyclerView viewPostRecyclerView;
    EditText commentText;
    TextView sendCommentButton;
    private RecyclerView.LayoutManager layoutManager;
    private ViewPostAdapter viewPostAdapter;
    private PostData postData;
    private String postId;
    private DatabaseReference mSinglePostDatabaseReference;
    private TextView noCommentTextView;
    private List<CommentData> commentDataList;
    private AppCompatDialog appCompatDialog;
    SimpleDraweeView postUserImage;
    private TextView userName;
    private TextView postBackView;
    private TextView timeStamp;
    private DatabaseReference commentCountDatabaseReference;
    /**
     * Holds the value read by the latest run of the transaction. Firebase may run doTransaction
     * more than once, so this ends as the value from the last attempt.
     */
    long commentCount = 0;

    /**
     * The exact listener instance added in onStart, kept so onStop can remove that same object.
     */
    ValueEventListener postListenerCopy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.social_view_post, container, false);

        AppState.getInstance().analytics.setCurrentScreen(getActivity(), "Android: View Post Screen", "Android: View Post Screen");

        if (getArguments() != null) {
            // postId stays null when no arguments are set. Both the post path in onStart and the
            // comment paths in the send handler are built from it.
            postId = getArguments().getString("post_id");
        }

        postBackView = (TextView) rootView.findViewById(R.id.post_back_button);
        noCommentTextView = (TextView) rootView.findViewById(R.id.noCommentTextView);
        noCommentTextView.setText(R.string.loading_comments);
        userName = (TextView) rootView.findViewById(R.id.postUserName);
        timeStamp = (TextView) rootView.findViewById(R.id.postTimeStamp);

        commentText = (EditText) rootView.findViewById(R.id.newPostComment);

        sendCommentButton = (TextView) rootView.findViewById(R.id.commentSendButton);
        sendCommentButton.setTextColor(Utility.getThemeColor());

        postUserImage = (SimpleDraweeView) rootView.findViewById(R.id.avatar_image_view);

        postBackView.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        postBackView.setText(R.string.left_arrow);

        sendCommentButton.setTypeface(AppState.getInstance().themeStyle.getTypeface());
        sendCommentButton.setText(R.string.send_icon);

        viewPostRecyclerView = (RecyclerView) rootView.findViewById(R.id.fullPostRecyclerView);

        viewPostRecyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(AppState.getInstance().mainActivity, R.drawable.social_divider), false, false));
        // Fixed size tells RecyclerView that adapter changes do not alter its own dimensions, so
        // item updates skip a full relayout of the view.
        viewPostRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(AppState.getInstance().mainActivity);

        viewPostRecyclerView.setLayoutManager(layoutManager);

        AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getInstance().mainActivity);
        builder.setTitle(getResources().getString(R.string.pls_wait));
        builder.setMessage(getResources().getString(R.string.fetch_data));
        builder.setCancelable(false);
        appCompatDialog = builder.create();

        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whitespace-only input gets the please-enter-text toast. A comment that passes is
                // stored with its text as typed, untrimmed.
                if (!commentText.getText().toString().trim().isEmpty()) {

                    DatabaseReference appRef = FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId());

                    DatabaseReference socialRef = appRef.getRef().child("SocialNetwork");

                    DatabaseReference commentsRef = socialRef.getRef().child("Post-comments");
                    DatabaseReference postCommentsRef = commentsRef.getRef().child(postId);

                    // push() creates a unique, time-ordered key on the device without a network
                    // round trip. The comment is stored under that key, so comments sort in
                    // creation order.
                    String key = postCommentsRef.push().getKey();

                    CommentData commentData = new CommentData(postId, key, commentText.getText().toString());
                    Map<String, Object> postValues = commentData.toMap();
                    // This write and the count transaction are issued independently. The "Comment
                    // Added" toast below appears as soon as they are issued, not when they finish.
                    postCommentsRef.child(key).setValue(postValues);

                    DatabaseReference postsRef = socialRef.getRef().child("Posts");
                    DatabaseReference postRef = postsRef.getRef().child(postId);

                    commentCountDatabaseReference = postRef.getRef().child("postCommentCount");
                    // The count is incremented as count + 1 in a transaction. Firebase returns whole
                    // numbers as Long, which matches the 0 written by PostData.toMap.
                    commentCountDatabaseReference.runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {
                            // A missing count reads as null and is treated as 0, so the first
                            // comment stores 1, and a stored 4 becomes 5. Firebase may first run
                            // this on a locally cached null and rerun it when the server value
                            // differs.
                            Long current = (Long) mutableData.getValue();
                            commentCount = current == null ? 0 : current;
                            mutableData.setValue(Long.valueOf(commentCount + 1));
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                            if (databaseError != null) {
                                // A failed or aborted transaction is only logged. The comment
                                // written above stays in place.
                                Log.w("Twitter", "commentCount:onComplete", databaseError.toException());
                            }
                        }
                    });

                    Toast.makeText(AppState.getInstance().mainActivity.getApplicationContext(), "Comment Added", Toast.LENGTH_SHORT).show();

                    // Clears the input, drops focus and hides the soft keyboard, so the field is
                    // ready for the next comment.
                    commentText.clearComposingText();
                    commentText.getText().clear();
                    commentText.clearFocus();

                    InputMethodManager imm = (InputMethodManager) AppState.getInstance().mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);

                    if (viewPostAdapter != null) {
                        // Scrolls to the last item the adapter holds at this moment, which is read
                        // right after the writes are issued.
                        viewPostRecyclerView.scrollToPosition(viewPostAdapter.getItemCount() - 1);
                    }
                } else {
                    Toast.makeText(AppState.getInstance().mainActivity, "Please enter some text", Toast.LENGTH_SHORT).show();
                }
            }
        });

        postBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens a fresh feed fragment through navigateToFragment rather than
                // returning to an earlier instance.
                AppState.getInstance().mainActivity.navigateToFragment(new MultiplePostFragment());
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Add value event listener to the post
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get Post object and use the values to update the UI
                postData = dataSnapshot.getValue(PostData.class);
                // A null result means the post node is absent, for example an unknown id, and the
                // screen is left unchanged.
                if (postData == null) {
                    return;
                }

                // Runs on every change to the post, including each comment count increment, so the
                // header and adapter refresh after every comment.
                createScreen(postData);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w("Twitter", "loadPost:onCancelled", databaseError.toException());
                Toast.makeText(AppState.getInstance().mainActivity, "Failed to load post.", Toast.LENGTH_SHORT).show();
            }
        };


        DatabaseReference appRef = FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId());

        DatabaseReference socialRef = appRef.getRef().child("SocialNetwork");
        DatabaseReference postsRef = socialRef.getRef().child("Posts");
        DatabaseReference postRef = postsRef.getRef().child(postId);

        // Kept so onStop removes the listener from the same reference it was added to.
        mSinglePostDatabaseReference = postRef;

        mSinglePostDatabaseReference.addValueEventListener(postListener);

        // Keep copy of post listener so we can remove it when app stops

        postListenerCopy = postListener;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Remove post value event listener

        if (postListenerCopy != null) {
            // The reference and the listener copy are both assigned in onStart, so the reference
            // is set whenever the copy is.
            mSinglePostDatabaseReference.removeEventListener(postListenerCopy);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's comment and like listeners go with the screen.
        if (viewPostAdapter != null) {
            viewPostAdapter.cleanupListener();
        }
    }

    private void createScreen(PostData postData) {
        showPostAuthor(postData);
        // The adapter is created from the first snapshot that arrives and is then kept for the
        // life of the fragment instance. Later snapshots update it in place instead of replacing
        // it.
        if (viewPostAdapter == null) {
            viewPostAdapter = new ViewPostAdapter(postData, this);
            viewPostRecyclerView.setAdapter(viewPostAdapter);
            viewPostAdapter.notifyDataSetChanged();
        } else {
            viewPostAdapter.notifyItem(postData);
        }
    }

    /**
     * Reads users/postUserId once per call. Because createScreen calls this on every post change,
     * the author lookup repeats after each update, while the timestamp text is set at once.
     */
    private void showPostAuthor(PostData postData) {

        DatabaseReference appRef = FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId());

        DatabaseReference usersRef = appRef.getRef().child("users");
        DatabaseReference authorRef = usersRef.getRef().child(postData.getPostUserId());

        authorRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An author with no users entry keeps the name and photo the post carries.
                if (dataSnapshot.getValue() == null) {
                    userName.setText("" + postData.getPostUserName());
                    postUserImage.setImageURI(postData.getPostUserImage());
                    return;
                }
                // The user node is read as a map. A missing photoUrl passes null to the image
                // view, and a missing name is shown as the text null, because string concatenation
                // turns null into "null".
                String imageUrl = (String) ((HashMap) dataSnapshot.getValue()).get("photoUrl");
                String name = (String) ((HashMap) dataSnapshot.getValue()).get("name");
                userName.setText("" + name);

                postUserImage.setImageURI(imageUrl);
            }

            // On a cancelled read the header keeps whatever name and image it last showed.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // A post without a stored timestamp has 0 here, which is then formatted like any other
        // value.
        timeStamp.setText(AppUtils.formatChatTimestamp(postData.getPostTimestamp()));
    }

    private void setPostUserImage(Uri uri) {
    }

    /**
     * true shows the no-comments text and false hides it. The method is public so a holder of this
     * fragment, such as the adapter built with it, can switch it.
     */
    public void manageVisibility(boolean visibility) {
        if (visibility) {
            noCommentTextView.setVisibility(View.VISIBLE);
        } else {
            noCommentTextView.setVisibility(View.GONE);
        }
    }
}
