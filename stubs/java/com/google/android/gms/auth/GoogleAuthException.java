package com.google.android.gms.auth;

/**
 * A stand-in for Google Play services' GoogleAuthException, because Google Play services is not
 * served here: a failed token request.
 */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
