/*
 * Picks the first real screen by whether a username is stored, then finishes so Back from that
 * screen leaves the app instead of returning here.
 */
package me.twig.twigme.activities;

import android.content.Intent;
import android.os.Bundle;

import me.twig.twigme.api.TwigmeAPI;

/**
 * The app's start: a user already stored logs in again at once, anyone else gets the login
 * screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (TwigmeAPI.getUsername(this) != null) {
            intent = new Intent(this, LoginGoogleActivity.class);
            // The extra "autologin" set to 1 marks this launch as one for a stored user.
            intent.putExtra("autologin", 1);
        } else {
            intent = new Intent(this, AuthenticationActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
