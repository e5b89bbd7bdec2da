/*
 * Stand-in for the Firebase Authentication client: a sign-in service held by the process. Signing
 * in with a credential always succeeds, with a uid that follows from the credential's access token,
 * so the same account gets the same uid every time.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Null until signed in; signOut() clears it, which is also how tests reset the service.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Null when nobody is signed in.
     */
    public String getUid() {
        return currentUser == null ? null : currentUser.uid;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * The user is signed in on the main thread, just before the task completes there.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final FirebaseUser user = new FirebaseUser(uid(credential.accessToken));
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                currentUser = user;
                source.setResult(new AuthResult());
            }
        });
        return source.getTask();
    }

    /**
     * The first 28 hex digits of the SHA-256 of the token (28 characters, like the service's uids).
     */
    private static String uid(String accessToken) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(accessToken.getBytes(Charset.forName("UTF-8")));
            StringBuilder uid = new StringBuilder();
            for (byte b : hash) {
                uid.append(String.format("%02x", b));
            }
            return uid.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
