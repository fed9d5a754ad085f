// Stand-in for Firebase Realtime Database's Transaction (not served).
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        /** Called with the current value at the location. */
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData data) {
        return new Result(data);
    }
}
