/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path in the JSON tree.
 */
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, null, Integer.MAX_VALUE);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(this.path + "/" + path);
    }
}
