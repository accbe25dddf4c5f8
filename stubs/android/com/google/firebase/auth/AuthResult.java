/*
 * Stand-in for Firebase Auth's AuthResult (the SDK cannot be had here): the result of a sign-in,
 * link or unlink; the app reads the signed-in user from FirebaseAuth instead.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
