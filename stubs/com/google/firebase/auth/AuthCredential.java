/*
 * Stand-in for the Firebase Authentication client: what a provider account signs in with.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String accessToken;

    AuthCredential(String accessToken) {
        this.accessToken = accessToken;
    }
}
