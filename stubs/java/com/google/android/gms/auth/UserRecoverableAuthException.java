package com.google.android.gms.auth;

import android.content.Intent;

/**
 * A stand-in for Google Play services' UserRecoverableAuthException, because Google Play services
 * is not served here: a token request that needs the user's consent, given on the screen that
 * getIntent starts.
 */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
