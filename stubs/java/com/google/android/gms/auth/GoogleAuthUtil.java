package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/**
 * A stand-in for Google Play services' GoogleAuthUtil, because Google Play services and its
 * sign-in are not served here. The token it hands out is "token-" + the account name, the token
 * that the stub server accepts for that account.
 */
public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        // Ignores context and scope and never throws, unlike the real call.
        return "token-" + accountName;
    }
}
