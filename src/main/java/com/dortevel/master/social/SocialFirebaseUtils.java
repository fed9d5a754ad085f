/*
 * Lazily created singleton for the social features' Firebase access. On the first getInstance call
 * it takes the default FirebaseDatabase and FirebaseStorage instances. It then builds a reference
 * to the app's node, keyed by the primary app id from AppState's preferences, and to that node's
 * "Posts" child.
 */
package com.dortevel.master.social;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.dortevel.master.global.AppState;
import com.dortevel.master.social.bean.CommentData;
import com.dortevel.master.social.bean.PostData;

import java.util.ArrayList;

/**
 * Helper class that contains all functions that interacts with firebase for Social Network features
 */

public class SocialFirebaseUtils {

    private static SocialFirebaseUtils instance = null;

    private FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
    private FirebaseStorage mFirebaseStorage = FirebaseStorage.getInstance();

    /**
     * Field initializers run in declaration order, so the database is set before this line uses
     * it; AppState's preferences must be loaded before the first getInstance call, because the app
     * id is read then.
     */
    private DatabaseReference mAppDatabaseReference = mFirebaseDatabase.getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId());
    private DatabaseReference mPostsDatabaseReference = mAppDatabaseReference.getRef().child("Posts");

    /**
     * Later calls return the same object, so the app id captured by the first call fixes the
     * references for the rest of the process.
     */
    public static SocialFirebaseUtils getInstance() {
        if (instance == null) {
            instance = new SocialFirebaseUtils();
        }

        return instance;
    }

    public void addNewPost(PostData postdata) {

    }

    public void updateLikeCountToPost(String postkey) {

    }

    public void addCommentToPost(String postkey, CommentData commentdata) {

    }

    public ArrayList<PostData> getPostList() {
        return null;
    }

    /**
     * @param postkey post Key
     * @return postdata
     */
    public PostData getPost(String postkey) {
        return null;
    }


}
