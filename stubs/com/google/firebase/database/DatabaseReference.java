// Stand-in for Firebase Realtime Database's DatabaseReference (not served): a location in the in-memory tree.
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, false, null, null, 0);
    }

    /** The path may hold several levels separated by '/'. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.path(path, pathString));
    }

    /** A child with a new key; keys made later sort after it. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return getKeyName();
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    /** Maps, strings, numbers, booleans or beans; null removes the node. */
    public void setValue(Object value) {
        database.set(path, value);
    }

    public void runTransaction(Transaction.Handler handler) {
        database.runTransaction(path, handler);
    }
}
