/*
 * Stand-in for the Firebase Realtime Database client: the error a cancelled listener receives. The
 * in-memory tree never cancels a read, so none is made.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
