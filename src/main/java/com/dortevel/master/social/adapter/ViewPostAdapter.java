/*
 * Shows one post and its live comments in a RecyclerView. Row 0 is the image row when the post has
 * an image URL, otherwise the text row, and a text row follows the image only when both exist. The
 * share row comes next, then one row per comment; IndexAddition counts the rows ahead of the
 * comments. The constructor attaches a child listener on SocialNetwork/Post-comments/<postId> that
 * keeps mComments and mCommentIds aligned, and binding the share row attaches like listeners;
 * cleanupListener detaches all of them. A like click reads the user's UserLike entry, flips isLike
 * and adjusts the post's postLikeCount in a transaction.
 */
package com.dortevel.master.social.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import catalog.widget.BaseImageView;

import com.eureka.my.jiet.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;
import com.dortevel.master.social.bean.CommentData;
import com.dortevel.master.social.bean.PostData;
import com.dortevel.master.social.fragment.ViewPostFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *adapter for the recycleview  in the post view.
 */
public class ViewPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder treats any code other than
     * 0, 1 and 2 as a comment row.
     */
    private static final int IMAGE_VIEW_TYPE = 0;
    private static final int TEXT_VIEW_TYPE = 1;
    private static final int SHARE_VIEW_TYPE = 2;
    private static final int COMMENT_VIEW_TYPE = 3;


    /**
     * True when the post has a non-empty image URL. It is static, so every adapter instance reads
     * the value set by the most recently constructed one.
     */
    private static Boolean ISIMAGE=false;
    /**
     * True when the post has a non-empty message; static like ISIMAGE, and overwritten by each
     * constructor.
     */
    private static Boolean ISTEXT=false;
    private static Boolean USERLIKED=false;
    /**
     * Set in the click's read callback to the state before the click (true means the post was
     * liked and is being unliked), then read in the count transaction to pick -1 or +1.
     */
    private static Boolean LIKED=false;
    /**
     * Number of rows before the first comment: 3 when the post has both image and text, otherwise
     * 2. The comment at list index i is shown at adapter position i + IndexAddition.
     */
    private int IndexAddition;
    public long likeCount;

    /**
     * Blocks a second like click while one is in progress; set on click and cleared in the count
     * transaction's onComplete.
     */
    private boolean isClicked;

    /**
     * Parallel to mCommentIds: the same index holds a comment and its database key, which lets
     * change and removal events find the row.
     */
    private List<CommentData> mComments = new ArrayList<>();
    private List<String> mCommentIds = new ArrayList<>();
    private PostData postData;
    /**
     * Written as a side effect of getItemViewType when it returns the share type, and used to
     * refresh the share row after a comment is removed; it stays 0 until that has happened.
     */
    private int shareViewTypePosition;
    public Context context;

    /**
     * Kept so cleanupListener can detach the comments listener the constructor attached.
     */
    private final ChildEventListener commentListenerCopy;
    /**
     * The listeners from the latest share-row bind; each bind replaces them, so at most one of
     * each is attached through this adapter.
     */
    private ChildEventListener rootLikeListenerCopy;
    private ChildEventListener userLikeListenerCopy;
    private final ViewPostFragment viewPostFragment;


    private final DatabaseReference mSocialDatabaseReference;
    private final DatabaseReference mAppDatabaseReference;

    /**
     * Points at SocialNetwork/Post-comments/<postId> under the app's node.
     */
    private final DatabaseReference mSinglePostCommentsDatabaseReference;
    AppCompatDialog appCompatDialog;


    /**
     * @param postData the data for the post
     * @param viewPostFragment the fragment showing the post
     */
    public ViewPostAdapter(PostData postData, ViewPostFragment viewPostFragment) {
        // Row layout is fixed here from the post: ISIMAGE, ISTEXT and IndexAddition are not
        // recomputed later.
        this.postData = postData;
        this.viewPostFragment = viewPostFragment;

        USERLIKED = false;


        if (postData.getPostImageUrl()!=null && !postData.getPostImageUrl().isEmpty()){
            ISIMAGE = true;
        }else {
            ISIMAGE = false;
        }
        if (postData.getPostMessage()!=null && !postData.getPostMessage().isEmpty()){
            ISTEXT= true;
        }else {
            ISTEXT= false;
        }

        // Example: a post with both image and text gets 3 (image 0, text 1, share 2); image-only
        // or text-only gets 2 (content 0, share 1).
        if (ISIMAGE && ISTEXT){
            IndexAddition = 3;
        }else {
            IndexAddition =2;
        }

        ChildEventListener commentlistener = new ChildEventListener() {

            /**
             * A new comment has been added, add it to the displayed list
             */
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                CommentData commentData = dataSnapshot.getValue(CommentData.class);
                int commentPosition;
                commentPosition = mComments.size();
                // Key and value are appended together, so both lists keep equal length and
                // matching indexes.
                mCommentIds.add(dataSnapshot.getKey());
                mComments.add(commentData);
                // A full refresh also rebinds the share row, which updates its comment count.
                notifyDataSetChanged();
            }

            /**
             * A comment has changed, use the key to determine if we are displaying this
             * comment and if so displayed the changed comment.
             */
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                CommentData newComment = dataSnapshot.getValue(CommentData.class);
                String commentKey = dataSnapshot.getKey();
                // indexOf scans the key list and returns -1 for a key this adapter never received.
                int commentIndex = mCommentIds.indexOf(commentKey);
                if (commentIndex > -1) {
                    mComments.set(commentIndex, newComment);
                    notifyDataSetChanged();
                } else {
                    Log.w("Twitter", "onChildChanged:unknown_child:" + commentKey);
                }
            }

            /**
             * A comment has been removed, use the key to determine if we are displaying this
             * comment and if so remove it.
             */
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                String commentKey = dataSnapshot.getKey();
                int commentIndex = mCommentIds.indexOf(commentKey);
                if (commentIndex > -1) {
                    // Remove data from the list
                    mCommentIds.remove(commentIndex);
                    // Both lists lose the same index, keeping them aligned. The row removed is
                    // index + IndexAddition; for example, the first comment of an image-and-text
                    // post is row 3. The share row is then refreshed for its count.
                    mComments.remove(commentIndex);
                    // Update the RecyclerView
                    notifyItemRemoved(commentIndex+IndexAddition);
                    notifyItemChanged(shareViewTypePosition);
                    getItemCount();
                } else {
                    Log.w("Twitter", "onChildRemoved:unknown_child:" + commentKey);
                }
            }

            // Moves are ignored, so comments stay in the order they arrived.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Uses the main activity kept in AppState as the toast's context.
                Toast.makeText(AppState.getInstance().mainActivity, "Failed to load comments.", Toast.LENGTH_SHORT).show();
            }
        };

        mAppDatabaseReference = FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId());
        /**
         * mSocialDatabaseReference is social network  references
         */
        mSocialDatabaseReference = mAppDatabaseReference.getRef().child("SocialNetwork");
        /**
         *mSinglePostCommentsDatabaseReference is the post comment references
         */
        mSinglePostCommentsDatabaseReference = mSocialDatabaseReference.getRef().child("Post-comments").getRef().child(postData.getPostId());
        // The child listener first reports every existing comment through onChildAdded, then
        // reports later additions, changes and removals.
        mSinglePostCommentsDatabaseReference.addChildEventListener(commentlistener);
        // Loading state is shown until the one-time read of the same comments node returns and
        // turns it off.
        viewPostFragment.manageVisibility(true);

        mSinglePostCommentsDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {

            /**
             * The initial comments have loaded
             */
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                viewPostFragment.manageVisibility(false);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Stored only after the listener is attached; cleanupListener removes it through this
        // field.
        commentListenerCopy = commentlistener;
    }

    /**
     *
     * @param postData the updated post
     */
    public void notifyItem(PostData postData){
        // Replaces the post and rebinds every row, but keeps the row layout chosen in the
        // constructor, so a post that gains or loses an image or text keeps its old rows.
        this.postData = postData;
        notifyDataSetChanged();
    }

    /**
     *
     * @param parent
     * @param viewType
     * @return on basis of the viewtype returning the view
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder is marked non-recyclable, so RecyclerView does not reuse it for another
        // position once it scrolls away.
        if (viewType == IMAGE_VIEW_TYPE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_post_image_layout,parent,false);
            RecyclerView.ViewHolder viewHolder = new ImageViewHolder(view);
            viewHolder.setIsRecyclable(false);

            return viewHolder;
        }else if (viewType == TEXT_VIEW_TYPE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_post_text_layout,parent,false);
            RecyclerView.ViewHolder viewHolder = new TextViewHolder(view);
            viewHolder.setIsRecyclable(false);
            return viewHolder;
        }
        else if (viewType == SHARE_VIEW_TYPE){

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_post_no_like_layout,parent,false);
            RecyclerView.ViewHolder viewHolder = new ShareViewHolder(view);
            viewHolder.setIsRecyclable(false);
            return viewHolder;

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_post_user_comments_layout,parent,false);
            RecyclerView.ViewHolder viewHolder = new CommentViewHolder(view);
            viewHolder.setIsRecyclable(false);
            return viewHolder;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Dispatches on the holder class created for the row's view type.
        if (holder instanceof ImageViewHolder){
            ImageViewHolder imageViewHolder = (ImageViewHolder)holder;
            imageViewHolder.viewPostImageView.setTag(postData.getPostImageUrl());
            imageViewHolder.viewPostImageView.getMyJson();

        } else if (holder instanceof TextViewHolder){
            ((TextViewHolder)holder).viewPostTextView.setText(postData.getPostMessage());

        } else if (holder instanceof ShareViewHolder){
            ((ShareViewHolder)holder).noOfLikeTextView.setText(String.valueOf(postData.getPostLikeCount()));
            // Both numbers are the comment count, for example "Comments 4/4" with four comments;
            // with no comments the text is left as the layout set it.
            if (mComments.size()>0)
                ((ShareViewHolder)holder).noOfComments.setText("Comments " + mComments.size()+"/"+mComments.size());
            ((ShareViewHolder)holder).likeTextView.setTypeface(AppState.getInstance().themeStyle.getTypeface());
            /**
             * Detect if the current user has liked this post and set the UI appropriately
             */
            ((ShareViewHolder)holder).likeTextView.setText(R.string.post_unliked);
            ((ShareViewHolder)holder).likeTextView.setTextColor(Color.parseColor("#ECB5B7"));

            // Reacts only to existing or added children of SocialNetwork/UserLike. It looks for
            // the current user's entry and shows liked when that entry has <postId>/isLike equal
            // to 1, unliked otherwise; an entry without this post leaves the text unchanged.
            ChildEventListener userLikeListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    // Database keys cannot contain '.', so the user's key is the email with every
                    // '.' replaced by '@', the same form the click handler writes to.
                    if (dataSnapshot.getKey().equalsIgnoreCase(AppState.getInstance().appPreferences.getUserEmail().replace(".","@"))) {
                        if (dataSnapshot.child(postData.getPostId()).exists()) {
                            // Whole numbers come back from the database as Long, hence the cast
                            // before comparing with 1.
                            if ((long)dataSnapshot.child(postData.getPostId()).child("isLike").getValue() == 1l) {
                                ((ShareViewHolder)holder).likeTextView.setText(R.string.post_liked);
                            } else {
                                ((ShareViewHolder)holder).likeTextView.setText(R.string.post_unliked);
                            }
                        }
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            // Watches the app root. For each child that has a UserLike child, it attaches
            // userLikeListener to SocialNetwork/UserLike.
            ChildEventListener rootLikeListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    // Removing before adding keeps at most one registration of userLikeListener on
                    // UserLike, since onChildAdded fires for each child of the app node.
                    if (dataSnapshot.child("UserLike").exists()) {
                        mSocialDatabaseReference.getRef().child("UserLike").removeEventListener(userLikeListener);
                        mSocialDatabaseReference.getRef().child("UserLike").addChildEventListener(userLikeListener);
                    } else {
                        ((ShareViewHolder)holder).likeTextView.setText(R.string.post_unliked);
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            // The listeners from the previous bind are replaced by new ones.
            if (rootLikeListenerCopy != null) {
                // The previous root listener is removed from the same app-node reference it was
                // added to.
                mAppDatabaseReference.removeEventListener(rootLikeListenerCopy);
            }
            if (userLikeListenerCopy != null) {
                mSocialDatabaseReference.getRef().child("UserLike").removeEventListener(userLikeListenerCopy);
            }
            rootLikeListenerCopy = rootLikeListener;
            userLikeListenerCopy = userLikeListener;
            // Attached after the copies are updated, so cleanupListener removes exactly the
            // listener now active.
            mAppDatabaseReference.addChildEventListener(rootLikeListener);
            ((ShareViewHolder)holder).likeTextView.setOnClickListener(new View.OnClickListener() {
                // Handles one like or unlike per click; clicks made while isClicked is set are
                // ignored.
                @Override
                public void onClick(View view) {
                    /**
                     * handled user like and dislike  click in the post
                     */
                    if (!isClicked) {
                        isClicked = true;
                        // Fresh references shadow the fields; they point at the same paths,
                        // rebuilt from the current preferences.
                        DatabaseReference mAppDatabaseReference = FirebaseDatabase.getInstance().getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId());

                        DatabaseReference mSocialDatabaseReference = mAppDatabaseReference.getRef().child("SocialNetwork");
                        // Path SocialNetwork/UserLike/<email key>; each child under it is a post
                        // id holding that user's isLike flag.
                        DatabaseReference mUserLikeDatabaseReference = mSocialDatabaseReference.getRef().child("UserLike").getRef().child(AppState.getInstance().appPreferences.getUserEmail().replace(".","@"));
                        DatabaseReference mlikedPostIdDatabaseReference = mUserLikeDatabaseReference.getRef().child(postData.getPostId());
                        // Path SocialNetwork/Posts/<postId>/postLikeCount, the counter adjusted by
                        // the transaction below.
                        DatabaseReference likeCountDatabaseReference = mSocialDatabaseReference.getRef().child("Posts").getRef().child(postData.getPostId()).getRef().child("postLikeCount");
                        LIKED=false;
                        Log.d("Twitter", "postTransaction:onComplete:" + LIKED);

                        // A one-time read of the user's like map decides the direction: liked
                        // becomes unliked, anything else becomes liked.
                        mUserLikeDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A missing entry or missing isLike counts as not liked, so the
                                // first click on a post writes 1.
                                if (dataSnapshot.child(postData.getPostId()).child("isLike").getValue() != null &&
                                        (long)dataSnapshot.child(postData.getPostId()).child("isLike").getValue() == 1l) {

                                    LIKED = true;
                                    // The flag write and the count transaction below are separate
                                    // operations, started one after the other.
                                    mlikedPostIdDatabaseReference.child("isLike").setValue(0);
                                    Log.d("Twitter", "postTransaction:onComplete:" + LIKED);
                                } else {

                                    LIKED = false;
                                    mlikedPostIdDatabaseReference.child("isLike").setValue(1);
                                    Log.d("Twitter", "postTransaction:onComplete:" + LIKED);
                                }

                                /**
                                 * if user clicks like from the dislike means add 1 in like count else subtract 1 from like count
                                 */
                                likeCountDatabaseReference.runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData currentData) {
                                        // The transaction may run more than once, with retried
                                        // current values, and a missing count is treated as 0.
                                        // Example: a count of 5 becomes 4 when LIKED is true and 6
                                        // when it is false.
                                        long likeCount = currentData.getValue() == null ? 0 : (long) currentData.getValue();

                                        if (LIKED) {
                                            likeCount = likeCount - 1;
                                            currentData.setValue(likeCount);
                                            Log.d("Twitter", "postTransaction:onComplete:" + likeCount);

                                            return Transaction.success(currentData);

                                        } else {

                                            likeCount = likeCount + 1;
                                            currentData.setValue(likeCount);
                                            Log.d("Twitter", "postTransaction:onComplete:" + likeCount);

                                            return Transaction.success(currentData);
                                        }
                                    }

                                    @Override
                                    public void onComplete(DatabaseError firebaseError, boolean b, DataSnapshot dataSnapshot) {
                                        Log.d("Twitter", "postTransaction:onComplete:" + firebaseError);
                                        // Shows the count the transaction left at the path; a null
                                        // snapshot value leaves the shown count as it was.
                                        if (dataSnapshot.getValue()!=null) {
                                            ((ShareViewHolder) holder).noOfLikeTextView.setText(dataSnapshot.getValue() + "");
                                        }
                                        // Cleared after the transaction finishes, successful or
                                        // not, so the next click is accepted.
                                        isClicked = false;
                                        // Rereads the user's entry so the like text matches what
                                        // is now stored for this post.
                                        mUserLikeDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if ((long)dataSnapshot.child(postData.getPostId()).child("isLike").getValue() == 1l) {

                                                    ((ShareViewHolder)holder).likeTextView.setText(R.string.post_liked);
                                                } else {

                                                    ((ShareViewHolder)holder).likeTextView.setText(R.string.post_unliked);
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

                            }
                        });
                    }
                }
            });
            ((ShareViewHolder)holder).postShareTextView.setTypeface(AppState.getInstance().themeStyle.getTypeface());
            ((ShareViewHolder)holder).postShareTextView.setText("\ue045");
            ((ShareViewHolder)holder).postShareTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the post's message and image URL to the app-wide share helper kept in
                    // AppState.
                    AppState.getInstance().shareHelper.handleClick(null,100,postData.getPostMessage(),"",null,postData.getPostImageUrl());

                }
            });

        } else if (holder instanceof CommentViewHolder){

            // Position p shows mComments[p - IndexAddition]; for example, row 4 of an
            // image-and-text post shows the second comment.
            if (mComments.size()>0){
                ((CommentViewHolder)holder).commentTime.setText(AppUtils.formatChatTimestamp(mComments.get(holder.getAdapterPosition()-IndexAddition).getCommentTimestamp()));
                ((CommentViewHolder)holder).commentText.setText(mComments.get(holder.getAdapterPosition()-IndexAddition).getCommentMessage());
            }

            final CommentData comment = mComments.get(holder.getAdapterPosition() - IndexAddition);
            // Reads users/<commentUserId> under the app node once per bind, so each shown comment
            // takes the author's current name and photo.
            mAppDatabaseReference.getRef().child("users").getRef().child(comment.getCommentUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An author with no users entry keeps the name and photo the comment carries.
                    if (dataSnapshot.getValue() == null) {
                        ((CommentViewHolder) holder).commentUserName.setText(comment.getCommentUserName());
                        ((CommentViewHolder) holder).commentUserImageView.setImageURI(comment.getCommentUserImage());
                        return;
                    }
                    // A users entry is read as a map whose "photoUrl" and "name" values are
                    // strings.
                    String url = (String)((HashMap)dataSnapshot.getValue()).get("photoUrl");
                    String name = (String)((HashMap)dataSnapshot.getValue()).get("name");
                    Log.e("##Comments", "Comments"+url+" ##### "+name);
                    ((CommentViewHolder)holder).commentUserName.setText(name);
                    ((CommentViewHolder)holder).commentUserImageView.setImageURI(url);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });



        }
    }

    @Override
    public int getItemCount() {
        // Example: a post with image and text and 5 comments has 8 rows.
        return (mComments.size()+IndexAddition);

    }

    @Override
    public int getItemViewType(int position) {

        // Example mappings: image-only gives 0 image, 1 share; text-only gives 0 text, 1 share;
        // image and text gives 0 image, 1 text, 2 share. Every later position is a comment row.
        if (position == 0  && ISIMAGE ) {
            return IMAGE_VIEW_TYPE;
        } else if (position == 0  && !ISIMAGE ) {
            return TEXT_VIEW_TYPE;
        }
        else if (position == 1  && ISIMAGE && ISTEXT) {
            return TEXT_VIEW_TYPE;
        }
        else if (position == 1  && (!ISIMAGE) ) {
            // Recording the share row's position here lets the removal handler refresh it without
            // recomputing the layout.
            shareViewTypePosition = 1;
            return SHARE_VIEW_TYPE;
        }
        else if (position == 1  && ISIMAGE && !ISTEXT) {
            shareViewTypePosition = 1;
            return SHARE_VIEW_TYPE;
        }
        else if (position == 2  && ISIMAGE && ISTEXT) {
            shareViewTypePosition = 2;
            return SHARE_VIEW_TYPE;
        }
        return COMMENT_VIEW_TYPE;
    }


    /**
     * Holds the image view for row 0 of posts that have an image URL.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder{

        BaseImageView viewPostImageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            viewPostImageView = (BaseImageView)itemView.findViewById(R.id.viewPostImageView);
        }
    }

    /**
     * Class contains adapter for Comment View Items in RecyclerView using ViewHolder pattern
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder{

        SimpleDraweeView commentUserImageView;
        TextView commentUserName;
        TextView commentTime;
        TextView commentText;



        /**
         * Looks up the author photo, name, time and text views from the comment row layout.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);
            commentUserImageView = (SimpleDraweeView)itemView.findViewById(R.id.comment_user_image_view);
            commentUserName = (TextView)itemView.findViewById(R.id.commentUserName);
            commentTime = (TextView)itemView.findViewById(R.id.commentTime);
            commentText = (TextView)itemView.findViewById(R.id.commentText);


        }

    }




    /**
     * View holder for the like, comment count and share row of the post.
     */

    public class ShareViewHolder extends RecyclerView.ViewHolder{

        TextView noOfComments;
        TextView noOfLikeTextView;
        TextView likeTextView;
        TextView postShareTextView;

        /**
         * Looks up the comment count, like count, like toggle and share views from the share row
         * layout.
         */
        public ShareViewHolder(View itemView) {
            super(itemView);

            noOfComments = (TextView) itemView.findViewById(R.id.noOfCommentTextView);
            noOfLikeTextView = (TextView)itemView.findViewById(R.id.noOfLikeTextView);
            likeTextView = (TextView)itemView.findViewById(R.id.likeTextView);
            postShareTextView = (TextView)itemView.findViewById(R.id.sharePostView);
        }
    }

    /**
     * Holds the text view showing the post message.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder{

        TextView viewPostTextView;

        public TextViewHolder(View itemView) {
            super(itemView);
            viewPostTextView = (TextView)itemView.findViewById(R.id.viewPostTextView);
        }
    }

    /**
     * Detaches the comment listener attached in the constructor and the like listeners attached
     * when binding. Call this when the post view goes away.
     */
    public void cleanupListener() {

        // Each listener is removed only if it was set; the like listeners stay null until the
        // share row has been bound once.
        if (commentListenerCopy != null) {
            mSinglePostCommentsDatabaseReference.removeEventListener(commentListenerCopy);
        }
        if (rootLikeListenerCopy != null) {
            mAppDatabaseReference.removeEventListener(rootLikeListenerCopy);
        }
        if (userLikeListenerCopy != null) {
            mSocialDatabaseReference.getRef().child("UserLike").removeEventListener(userLikeListenerCopy);
        }
    }
}
