/*
 * Stand-in for the Firebase Authentication client: the signed-in user.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }
}
