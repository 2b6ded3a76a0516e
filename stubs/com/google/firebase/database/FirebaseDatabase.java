/*
 * Stand-in for the Firebase Realtime Database client, which no registry here serves. The database is
 * a JSON tree (the shape of a Firebase JSON export) read from the file that the system property
 * firebase.data names, stubs/firebase-data.json by default. Read-only, no network, no persistence.
 */
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    /** Read anew for each query, so the data is always the file's current content. */
    static JSONObject read() throws IOException, JSONException {
        String file = System.getProperty("firebase.data", "stubs/firebase-data.json");
        return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }
}
