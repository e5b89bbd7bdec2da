/*
 * Stand-in for the Firebase Authentication client: the result of a successful sign-in.
 */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
