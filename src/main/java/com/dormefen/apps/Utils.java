package com.dormefen.apps;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Hands out the one FirebaseDatabase that the news screens share.
 */
public class Utils {
    private static FirebaseDatabase mDatabase;

    public static FirebaseDatabase getDatabase() {
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
        }
        return mDatabase;
    }
}
