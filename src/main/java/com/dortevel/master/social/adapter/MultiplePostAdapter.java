/*
 * Shows a feed of social posts from a Firebase Realtime Database node in a RecyclerView, oldest at
 * the top, with an "add new post" card after the last post. The constructor listens to the newest
 * NO_OF_POSTS posts and appends each one as it arrives. Scrolling to the top pages older posts in
 * through loadMorePosts, walking backward from mLastKey. postDataList and postDataListIds are
 * parallel lists keyed by adapter position, and every insert, change and removal updates both at
 * the same index. Each bound post card also reads and toggles the current user's like under
 * SocialNetwork/UserLike and keeps the post's postLikeCount in step through a transaction.
 */
package com.dortevel.master.social.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.utils.Utility;
import catalog.widget.SociaIPostImageView;

import com.eureka.my.jiet.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;
import com.dortevel.master.social.bean.PostData;
import com.dortevel.master.social.fragment.MultiplePostFragment;
import com.dortevel.master.social.fragment.ViewPostFragment;
import com.dortevel.master.social.fragment.WriteNewPostFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiplePostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; the add-new-post card always sits at position
     * postDataList.size(), after every post.
     */
    private static final int ADD_NEW_POST_CARD = 0;
    private static final int POST_DATA_CARD = 1;
    /**
     * Chosen when the post has no image URL, which includes posts with only text and posts with
     * neither text nor image.
     */
    private static final int POST_DATA_CARD_NO_IMAGE = 2;
    private static final int POST_DATA_CARD_ONLY_IMAGE = 3;
    private final DatabaseReference mAppDatabaseReference;
    private final DatabaseReference mSocialDatabaseReference;
    /**
     * Public so code outside the adapter can register a scroll listener; cleanupListener detaches
     * it from mPostsDatabaseReference when set.
     */
    public ChildEventListener mchildEventListenerScroll;
    long finalLikeCount = 0;
    protected DatabaseReference mPostsDatabaseReference;
    MultiplePostFragment multiplePostFragment;
    /**
     * Index i here and index i in postDataListIds describe the same post; both lists must be
     * changed together or positions and keys drift apart.
     */
    private List<PostData> postDataList = new ArrayList<>();
    private ChildEventListener mChildEventListener;
    private List<String> postDataListIds = new ArrayList<>();
    /**
     * Key of the oldest post shown so far, used as the endAt bound for the next older page; an
     * empty string means there is nothing older to load, and loadMorePosts then only clears the
     * loading state.
     */
    private String mLastKey = "";
    /**
     * Page size both for the initial newest-posts window and for each older page.
     */
    private int NO_OF_POSTS = 5;
    private RecyclerView postList;
    /**
     * Guards against starting a second older-page load while one is running; set by the scroll
     * listener and cleared on every exit path of loadMorePosts.
     */
    private boolean isLoading;
    private List<PostData> loadMorePostArrayList;
    private List<String> loadMorePostIDSArrayList;
    /**
     * Adapter-wide guard, not per row: while one like toggle is in flight, like taps on every row
     * are ignored.
     */
    private boolean isClicked;
    private TextView likedView;
    /**
     * Static, so it is shared by every adapter instance; it carries the read liked state into the
     * count transaction of the current toggle.
     */
    private static Boolean LIKED = false;

    /**
     * Wires the scroll pager, enables stable ids (see getItemId), builds the app and SocialNetwork
     * references from the primary app id, and starts listening to the newest NO_OF_POSTS posts
     * ordered by key.
     */
    public MultiplePostAdapter(DatabaseReference mPostsDatabaseReference, RecyclerView postList, MultiplePostFragment multiplePostFragment) {
        this.mPostsDatabaseReference = mPostsDatabaseReference;
        this.multiplePostFragment = multiplePostFragment;
        this.postList = postList;
        postList.setOnScrollListener(new PostsScrollListener());
        setHasStableIds(true);
        mAppDatabaseReference = FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId());
        mSocialDatabaseReference = mAppDatabaseReference.getRef().child("SocialNetwork");
        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                // A snapshot that cannot become a PostData, or any failure while updating the
                // list, is printed and reported with a short toast instead of crashing the
                // listener.
                try {
                    PostData contentData = dataSnapshot.getValue(PostData.class);
                    postDataListIds.add(dataSnapshot.getKey());
                    postDataList.add(contentData);

                    // The first post takes the item count from 0 to 2 (the post plus the
                    // add-new-post card), so two rows are announced; later posts insert one row at
                    // size - 1, which pushes the add card down one place.
                    if (postDataList.size() == 1) {
                        notifyItemRangeInserted(0, 2);
                    } else {
                        notifyItemInserted(postDataList.size() - 1);
                    }
                    multiplePostFragment.manageVisibility();

                    // Scrolls to the add-new-post card at the end, so newly arrived posts stay in
                    // view.
                    postList.scrollToPosition(postDataList.size());
                    // The initial children arrive in key order, so the first one is the oldest in
                    // the window and becomes the starting point for paging backward.
                    if (postDataList.size() == 1) {
                        mLastKey = dataSnapshot.getKey();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppState.getInstance().mainActivity, "inconsitency", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

                PostData newPost = dataSnapshot.getValue(PostData.class);
                String postKey = dataSnapshot.getKey();

                // Looked up by key because the post's row shifts whenever older pages are
                // prepended.
                int postIndex = postDataListIds.indexOf(postKey);
                if (postIndex > -1) {
                    postDataList.set(postIndex, newPost);
                    notifyItemChanged(postIndex);

                } else {
                    Log.w("Twitter", "onChildChanged:unknown_child:" + postKey);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                String postKey = dataSnapshot.getKey();
                int postIndex = postDataListIds.indexOf(postKey);
                if (postIndex > -1) {
                    // A post that only left the limited query window still exists and stays shown.
                    mPostsDatabaseReference.child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            int index = postDataListIds.indexOf(postKey);
                            // The key is looked up again because the list may have changed while
                            // the read was pending; a post already gone from the list is ignored.
                            if (snapshot.exists() || index < 0) {
                                return;
                            }
                            postDataListIds.remove(index);
                            postDataList.remove(index);

                            notifyItemRemoved(index);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                } else {
                    Log.w("Twitter", "onChildRemoved:unknown_child:" + postKey);
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(AppState.getInstance().mainActivity, "Failed to load posts.", Toast.LENGTH_SHORT).show();
            }
        };
        // The same query carries both the child listener and a one-shot value read; the value read
        // returns after the initial children, so the progress indicator shown here is hidden once
        // the first page has been delivered.
        Query query = mPostsDatabaseReference.orderByKey().limitToLast(NO_OF_POSTS);
        query.addChildEventListener(childEventListener);
        multiplePostFragment.manageProgressVisibility(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                multiplePostFragment.manageProgressVisibility(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Kept so cleanupListener can detach it later.
        mChildEventListener = childEventListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The add-new-post card gets its own holder; every other type uses PostDataHolder with one
        // of three layouts picked by image and text presence.
        if (viewType == ADD_NEW_POST_CARD) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_new_post_card_layout, parent, false);
            viewHolder = new AddNewPostHolder(layoutView);
        } else {
            int layout = R.layout.social_post_card_layout;
            if (viewType == POST_DATA_CARD_NO_IMAGE) {
                layout = R.layout.social_post_card_layout_no_image;
            } else if (viewType == POST_DATA_CARD_ONLY_IMAGE) {
                layout = R.layout.social_post_card_layout_only_image;
            }
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            viewHolder = new PostDataHolder(layoutView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        // The add-new-post card needs no per-position data; its holder sets its own click handler
        // when created.
        if (getItemViewType(i) != ADD_NEW_POST_CARD) {
            final PostDataHolder postDataHolder = (PostDataHolder) holder;
            // This bind-time position is what the like listeners and the author lookup below read,
            // unlike the click handlers, which resolve the post by key.
            final int position = i;
            // Like listeners from this holder's previous bind are detached before new ones are added.
            if (postDataHolder.rootLikeListener != null) {
                mAppDatabaseReference.removeEventListener(postDataHolder.rootLikeListener);
                mSocialDatabaseReference.getRef().child("UserLike").removeEventListener(postDataHolder.userLikeListener);
            }
            postDataHolder.userTimeStamp.setText(AppUtils.formatChatTimestamp(postDataList.get(i).getPostTimestamp()));
            postDataHolder.noOfLikeTextView.setText(String.valueOf(postDataList.get(i).getPostLikeCount()));
            postDataHolder.noOfCommentTextView.setText(String.valueOf(postDataList.get(i).getPostCommentCount()));
            // Each clickable view stores the bound position in its tag; the click handlers look
            // the bound post up by its key, which stays right when rows shift.
            final String postKey = postDataListIds.get(i);
            postDataHolder.commentIconView.setTag(i);
            postDataHolder.commentIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int finalPosition = postDataListIds.indexOf(postKey);
                    if (finalPosition < 0) return;
                    ViewPostFragment viewPostFragment = new ViewPostFragment();
                    viewPostFragment.flag = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("post_id", postDataList.get(finalPosition).getPostId());
                    viewPostFragment.setArguments(bundle);
                    AppState.getInstance().mainActivity.navigateToFragment(viewPostFragment);
                }
            });
            // Fires for each child of SocialNetwork/UserLike; only the current user's entry is
            // used, and the icon shows liked when that entry has this post's id with isLike equal
            // to 1, and unliked for any other number.
            ChildEventListener userLikeListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // user like keys are the user's e-mail with '.' replaced by '@'
                    if (dataSnapshot.getKey().equalsIgnoreCase(AppState.getInstance().appPreferences.getUserEmail().replace(".", "@")))
                        if (dataSnapshot.child(postDataList.get(position).getPostId()).exists()

                                ) {
                            // The stored isLike is read back as a Long, hence the cast; 1 means
                            // liked.
                            if ((long) dataSnapshot.child(postDataList.get(position).getPostId()).child("isLike").getValue() == 1) {

                                ((PostDataHolder) holder).likeTextView.setText(R.string.post_liked);

                            } else {
                                ((PostDataHolder) holder).likeTextView.setText(R.string.post_unliked);
                            }
                        }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            // Fires once per child of the app node and for children added later; a child that
            // contains UserLike attaches userLikeListener to SocialNetwork/UserLike, and any other
            // child sets this row's icon to unliked.
            ChildEventListener rootLikeListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    if (dataSnapshot.child("UserLike").exists()) {
                        mSocialDatabaseReference.getRef().child("UserLike").addChildEventListener(userLikeListener);
                    } else {
                        ((PostDataHolder) holder).likeTextView.setText(R.string.post_unliked);
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

            };
            // Both listeners are remembered on the holder so the next bind of this holder can
            // remove them before adding its own.
            mAppDatabaseReference.addChildEventListener(rootLikeListener);
            postDataHolder.rootLikeListener = rootLikeListener;
            postDataHolder.userLikeListener = userLikeListener;
            postDataHolder.likeTextView.setTag(i);
            postDataHolder.likeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (!isClicked) {
                        // The row is found again by key at tap time, and a post that has since
                        // been removed is ignored before the guard is set.
                        final int finalPosition = postDataListIds.indexOf(postKey);
                        if (finalPosition < 0) return;
                        isClicked = true;
                        // Paths used: <appId>/SocialNetwork/UserLike/<email with '.' as
                        // '@'>/<postId>/isLike for the user's state and
                        // <appId>/SocialNetwork/Posts/<postId>/postLikeCount for the shared count.
                        final DatabaseReference mSocialNetDatabaseReference = FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId()).getRef().child("SocialNetwork");
                        final DatabaseReference mUserLikeDatabaseReference = mSocialNetDatabaseReference.getRef().child("UserLike").getRef().child(AppState.getInstance().appPreferences.getUserEmail().replace(".", "@"));
                        final DatabaseReference mlikedPostIdDatabaseReference = mUserLikeDatabaseReference.getRef().child(postDataList.get(finalPosition).getPostId());
                        final DatabaseReference likeCountDatabaseReference = mSocialNetDatabaseReference.getRef().child("Posts").getRef().child(postDataList.get(finalPosition).getPostId()).getRef().child("postLikeCount");
                        // Reset before the read; the read below sets it to the state before the
                        // tap, and the transaction uses it to pick the count direction.
                        LIKED = false;

                        Log.d("Twitter", "postTransaction:onComplete:" + LIKED);
                        mUserLikeDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {


                                // Flip rule: stored 1 becomes 0 with LIKED true (count goes down);
                                // stored 0 or no entry becomes 1 with LIKED false (count goes up).
                                if (dataSnapshot.child(postDataList.get(finalPosition).getPostId()).child("isLike").getValue() != null) {
                                    if ((long) dataSnapshot.child(postDataList.get(finalPosition).getPostId()).child("isLike").getValue() == 1) {
                                        LIKED = true;
                                        mlikedPostIdDatabaseReference.child("isLike").setValue(0);
                                        Log.d("Twitter", "postTransaction:onComplete:" + LIKED);

                                    } else {
                                        LIKED = false;
                                        mlikedPostIdDatabaseReference.child("isLike").setValue(1);
                                        Log.d("Twitter", "postTransaction:onComplete:" + LIKED);

                                    }

                                } else {
                                    LIKED = false;
                                    mlikedPostIdDatabaseReference.child("isLike").setValue(1);
                                    Log.d("Twitter", "postTransaction:onComplete:" + LIKED);

                                }

                                // The count changes inside a transaction so concurrent likes from
                                // other users are not lost. A count not known yet (null) is left
                                // as it is. Example: a count of 7 with LIKED true commits 6.
                                likeCountDatabaseReference.runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                        long likeCount;
                                        Object current = mutableData.getValue();
                                        if (current == null) {
                                            return Transaction.success(mutableData);
                                        }
                                        likeCount = (long) current;
                                        if (LIKED) {
                                            long newLikeCount = (likeCount - 1);
                                            mutableData.setValue(newLikeCount);
                                            Log.d("Twitter", "postTransaction:onComplete:" + newLikeCount);

                                            return Transaction.success(mutableData);


                                        } else {
                                            long newLikeCount = (likeCount + 1);
                                            mutableData.setValue(newLikeCount);
                                            Log.d("Twitter", "postTransaction:onComplete:" + newLikeCount);

                                            return Transaction.success(mutableData);
                                        }

                                    }

                                    @Override
                                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                                        Log.d("Twitter", "postTransaction:onComplete:" + databaseError);
                                        // Cleared whether the transaction committed or failed, so
                                        // the like button accepts taps again.
                                        isClicked = false;

                                        // Shows the committed count on the holder captured at
                                        // bind; a null result leaves the previous text.
                                        if (dataSnapshot != null && dataSnapshot.getValue() != null)
                                            ((PostDataHolder) holder).noOfLikeTextView.setText("" + dataSnapshot.getValue());
                                        // Reads the user's stored isLike once more and sets the
                                        // icon from it, so the icon matches what was actually
                                        // written.
                                        mUserLikeDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                if ((long) dataSnapshot.child(postDataList.get(finalPosition).getPostId()).child("isLike").getValue() == 1) {

                                                    ((PostDataHolder) holder).likeTextView.setText(R.string.post_liked);

                                                } else {
                                                    ((PostDataHolder) holder).likeTextView.setText(R.string.post_unliked);
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });

                                    }
                                });

                            }


                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failed read also clears the guard, otherwise every like button
                                // would stay blocked.
                                isClicked = false;
                            }
                        });

                    }
                }
            });

            postDataHolder.cardClickLAyout.setTag(i);
            postDataHolder.cardClickLAyout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int finalPosition = postDataListIds.indexOf(postKey);
                    if (finalPosition < 0) return;
                    ViewPostFragment viewPostFragment = new ViewPostFragment();
                    viewPostFragment.flag = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("post_id", postDataList.get(finalPosition).getPostId());
                    viewPostFragment.setArguments(bundle);
                    AppState.getInstance().mainActivity.navigateToFragment(viewPostFragment);
                }
            });

            postDataHolder.postShareTextView.setTag(i);
            postDataHolder.postShareTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Sharing goes ahead only when Utility.checkPermission reports the
                    // storage-write permission; otherwise the tap does nothing further here.
                    if (Utility.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        int finalPosition = postDataListIds.indexOf(postKey);
                        if (finalPosition < 0) return;

                        // The share helper receives the post's message and image URL, with the
                        // remaining arguments fixed.
                        AppState.getInstance().shareHelper.handleClick(null, 100, postDataList.get(finalPosition).getPostMessage(), "", null, postDataList.get(finalPosition).getPostImageUrl());

                    }
                }
            });

            // Fetches the author's entry under users/<postUserId> once per bind, so the card shows
            // the author's current name and photo rather than the copy stored in the post.
            FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId()).getRef().child("users").getRef().child(postDataList.get(i).getPostUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An author with no users entry (none is written while Firebase chat is off)
                    // keeps the name and photo the post carries.
                    if (dataSnapshot.getValue() == null) {
                        ((PostDataHolder) holder).userName.setText("" + postDataList.get(position).getPostUserName());
                        ((PostDataHolder) holder).userImagePost.setImageURI(postDataList.get(position).getPostUserImage());
                        return;
                    }
                    // The users entry is read as a map, and only its photoUrl and name values are
                    // used.
                    String usersPhotoUrl = (String) ((HashMap) dataSnapshot.getValue()).get("photoUrl");
                    String userDisplayUserName = (String) ((HashMap) dataSnapshot.getValue()).get("name");

                    ((PostDataHolder) holder).userName.setText("" + userDisplayUserName);
                    ((PostDataHolder) holder).userImagePost.setImageURI(usersPhotoUrl);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // Text longer than 100 characters is cut: a 150-character message shows its first 100
            // characters, then "...", then an underlined "Read More"; the cut part is HTML-escaped
            // first so characters like '<' or '&' in user text are not read as markup by
            // Html.fromHtml.
            String postMessage = postDataList.get(i).getPostMessage();

            if (getItemViewType(i) == POST_DATA_CARD) {

                // The image view receives its URL as its plain tag before getMyJson is called, and
                // the width/height pair is stored under the post_image_height_width_array tag key.
                postDataHolder.postImageView.setTag(postDataList.get(holder.getAdapterPosition()).getPostImageUrl());
                postDataHolder.postImageView.getMyJson();
                postDataHolder.postImageView.setTag(R.string.post_image_height_width_array, new Integer[]{postDataList.get(holder.getAdapterPosition()).getPostImageWidth(), postDataList.get(holder.getAdapterPosition()).getPostImageHeight()});
                if (postMessage.length() > 100) {
                    String Textstring = TextUtils.htmlEncode(postMessage.substring(0, 100)) + "...";
                    postDataHolder.postText.setText(Html.fromHtml(Textstring + "<u>Read More</u></font>"));
                } else {
                    postDataHolder.postText.setText(postMessage);
                }
            } else if (getItemViewType(i) == POST_DATA_CARD_NO_IMAGE) {
                if (postMessage.length() > 100) {
                    String Textstring = TextUtils.htmlEncode(postMessage.substring(0, 100)) + "...";
                    postDataHolder.postText.setText(Html.fromHtml(Textstring + "<u>Read More</u></font>"));
                } else {
                    postDataHolder.postText.setText(postMessage);
                }
            } else if (getItemViewType(i) == POST_DATA_CARD_ONLY_IMAGE) {

                postDataHolder.postImageView.setTag(postDataList.get(holder.getAdapterPosition()).getPostImageUrl());
                postDataHolder.postImageView.getMyJson();
                postDataHolder.postImageView.setTag(R.string.post_image_height_width_array, new Integer[]{postDataList.get(holder.getAdapterPosition()).getPostImageWidth(), postDataList.get(holder.getAdapterPosition()).getPostImageHeight()});

            }
        }
    }

    @Override
    public int getItemCount() {

        // With no posts the list shows nothing, not even the add-new-post card; once any post
        // exists the card adds one row.
        if (postDataList.size() > 0) {
            return postDataList.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The position just past the last post is the add-new-post card.
        if (position == postDataList.size()) {
            return ADD_NEW_POST_CARD;
        } else {
            // Both a non-empty image URL and a non-empty message give the full card; an image
            // alone gives the image-only card; everything else, including a post with neither,
            // gives the text card.
            if (postDataList.get(position).getPostImageUrl() != null && !postDataList.get(position).getPostImageUrl().isEmpty() && postDataList.get(position).getPostMessage() != null && !postDataList.get(position).getPostMessage().isEmpty()) {
                return POST_DATA_CARD;
            } else if (postDataList.get(position).getPostImageUrl() != null && !postDataList.get(position).getPostImageUrl().isEmpty()) {
                return POST_DATA_CARD_ONLY_IMAGE;
            } else {
                return POST_DATA_CARD_NO_IMAGE;
            }
        }
    }

    /**
     * Detaches the post listener registered in the constructor and the public scroll listener,
     * when each is set, from the posts reference.
     */
    public void cleanupListener() {
        if (mChildEventListener != null) {
            mPostsDatabaseReference.removeEventListener(mChildEventListener);
        }
        if (mchildEventListenerScroll != null) {
            mPostsDatabaseReference.removeEventListener(mchildEventListenerScroll);
        }
    }

    /**
     * Loads the page of older posts ending at mLastKey. Example: shown keys k6..k10 with mLastKey
     * k6; the query returns k2..k6, mLastKey becomes k2, k6 is dropped as already shown, and
     * k2..k5 are prepended. Next time endAt(k2) returns k1 and k2; two is fewer than NO_OF_POSTS,
     * so mLastKey becomes "" and only k1 is prepended.
     */
    private void loadMorePosts() {
        if (!mLastKey.isEmpty()) {
            Query loadMorequery
                    = mPostsDatabaseReference.orderByKey().endAt(mLastKey).limitToLast(NO_OF_POSTS);
            // A value listener that removes itself after its first result, so it acts as a single
            // read.
            loadMorequery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Iterable<DataSnapshot> iterable = dataSnapshot.getChildren();
                    if (dataSnapshot.getChildrenCount() > 0) {
                        loadMorePostArrayList = new ArrayList<>();
                        loadMorePostIDSArrayList = new ArrayList<>();
                        for (DataSnapshot data :
                                iterable) {
                            PostData contentData = data.getValue(PostData.class);
                            loadMorePostArrayList.add(contentData);
                            loadMorePostIDSArrayList.add(data.getKey());

                            // The first child in key order is the oldest in the page; a page
                            // shorter than NO_OF_POSTS means the start of the posts has been
                            // reached, so paging stops.
                            if (loadMorePostArrayList.size() == 1) {
                                if (dataSnapshot.getChildrenCount() < NO_OF_POSTS) {
                                    mLastKey = "";
                                } else {
                                    mLastKey = data.getKey();
                                }
                            }
                        }
                        // A page holding only the mLastKey post itself adds nothing, but mLastKey
                        // was still cleared above, which ends paging.
                        if (loadMorePostArrayList.size() == dataSnapshot.getChildrenCount() && loadMorePostArrayList.size() > 1) {
                            // the last entry is the post at mLastKey, which is already shown
                            loadMorePostArrayList.remove(loadMorePostArrayList.size() - 1);
                            loadMorePostIDSArrayList.remove(loadMorePostIDSArrayList.size() - 1);
                            int positionStart = postDataList.size();

                            // Prepending to both lists at index 0 keeps them parallel; every shown
                            // row shifts down by the number of posts inserted.
                            postDataListIds.addAll(0, loadMorePostIDSArrayList);
                            postDataList.addAll(0, loadMorePostArrayList);
                            // After dropping the repeated post the page holds at most NO_OF_POSTS
                            // - 1 posts, and that many rows are announced at the top.
                            if (loadMorePostArrayList.size() < NO_OF_POSTS) {
                                notifyItemRangeInserted(0, loadMorePostArrayList.size());
                            } else {
                                notifyItemRangeInserted(0, NO_OF_POSTS);
                            }
                        }
                        // Clears the loading flag and hides the progress indicator so the next
                        // scroll to the top can page again.
                        isLoading = false;
                        multiplePostFragment.manageProgressVisibility(isLoading);
                        loadMorequery.removeEventListener(this);
                    } else {
                        isLoading = false;
                        multiplePostFragment.manageProgressVisibility(isLoading);
                        loadMorequery.removeEventListener(this);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    isLoading = false;
                    multiplePostFragment.manageProgressVisibility(isLoading);
                }
            });

        } else {
            // No older posts remain, so the loading state set by the scroll listener is simply
            // undone.
            isLoading = false;
            multiplePostFragment.manageProgressVisibility(isLoading);
        }
    }

    private void removeDuplicates(ArrayList loadMorePostArrayList) {
    }

    /**
     * Views of one post card; the layouts for the three post types share these ids, though a
     * layout may lack some views.
     */
    public class PostDataHolder extends RecyclerView.ViewHolder {
        TextView userName;
        SimpleDraweeView userImagePost;
        SociaIPostImageView postImageView;
        TextView userTimeStamp;
        TextView postText;
        LinearLayout cardClickLAyout;
        TextView noOfLikeTextView;
        TextView postShareTextView;
        TextView noOfCommentTextView;
        TextView commentIconView;
        TextView likeTextView;
        /**
         * Like listeners attached by the last bind of this holder, kept only so the next bind can
         * detach them.
         */
        ChildEventListener rootLikeListener;
        ChildEventListener userLikeListener;

        public PostDataHolder(View view) {
            super(view);
            userName = (TextView) view.findViewById(R.id.postUser);
            userTimeStamp = (TextView) view.findViewById(R.id.userPostTimestamp);
            userImagePost = (SimpleDraweeView) view.findViewById(R.id.avatar_image_view);
            postImageView = (SociaIPostImageView) view.findViewById(R.id.postImage);
            postText = (TextView) view.findViewById(R.id.postTextView);
            cardClickLAyout = (LinearLayout) view.findViewById(R.id.cardClickLayout);
            noOfLikeTextView = (TextView) view.findViewById(R.id.noOfLikeTextView);
            likeTextView = (TextView) view.findViewById(R.id.likeTextView);
            postShareTextView = (TextView) view.findViewById(R.id.sharePostView);
            noOfCommentTextView = (TextView) view.findViewById(R.id.noOfmessageTextView);
            commentIconView = (TextView) view.findViewById(R.id.messageTextView);
            // The comment, share and like views show glyphs from the theme's icon typeface, not
            // regular text.
            commentIconView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
            commentIconView.setText("\uEAC6");
            postShareTextView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
            postShareTextView.setText("\uE045");
            likeTextView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
            likeTextView.setText(R.string.post_unliked);
            likeTextView.setTextColor(Color.parseColor("#ECB5B7"));
        }
    }

    /**
     * Holder for the add-new-post card; tapping the card opens WriteNewPostFragment with flag 2.
     */
    public class AddNewPostHolder extends RecyclerView.ViewHolder {
        LinearLayout newPost;
        TextView attachmentTextview;
        TextView sendButtonTextView;

        public AddNewPostHolder(View v) {
            super(v);
            newPost = (LinearLayout) v.findViewById(R.id.newPostLayout);
            attachmentTextview = (TextView) v.findViewById(R.id.new_post_attachment_button);
            attachmentTextview.setTextColor(Utility.getThemeColor());
            sendButtonTextView = (TextView) v.findViewById(R.id.sendAttachmentTextView);
            sendButtonTextView.setTextColor(Utility.getThemeColor());
            sendButtonTextView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
            attachmentTextview.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
            attachmentTextview.setText(R.string.attachment_icon);
            sendButtonTextView.setText(R.string.send_icon);
            newPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WriteNewPostFragment writeNewPostFragment = new WriteNewPostFragment();
                    writeNewPostFragment.flag = 2;
                    AppState.getInstance().mainActivity.navigateToFragment(writeNewPostFragment);
                }
            });
        }
    }

    /**
     * Starts an older-page load when the first row is visible, nothing is loading yet, and at
     * least NO_OF_POSTS posts are shown; fewer posts means the initial window already held every
     * post.
     */
    private class PostsScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Assumes the RecyclerView uses a LinearLayoutManager; another layout manager would
            // fail this cast.
            if (((LinearLayoutManager) postList.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                if (!isLoading) {

                    if (postDataList.size() > 0) {
                        if (postDataList.size() >= NO_OF_POSTS) {
                            // Set before loading begins so further scroll events during the load
                            // are ignored; loadMorePosts clears it on every path.
                            isLoading = true;
                            multiplePostFragment.manageProgressVisibility(isLoading);
                            loadMorePosts();
                        }

                    }
                }
            }
        }
    }

    /**
     * The id comes from the post key; the add-new-post card uses an id outside the key hash range.
     */
    @Override
    public long getItemId(int position) {
        if (position < postDataListIds.size()) {
            return postDataListIds.get(position).hashCode();
        }
        return Long.MAX_VALUE;
    }

}
