/*
 * Shows a layout with a sign-in button whose click starts LoginGoogleActivity.
 */
package me.twig.twigme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.twig.twigme.R;

/**
 * The login screen: its button starts the Google log-in.
 */
public class AuthenticationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        findViewById(R.id.btnSignInGoogle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen only starts the login activity; it stays on the back stack and waits
                // for no result.
                startActivity(new Intent(AuthenticationActivity.this, LoginGoogleActivity.class));
            }
        });
    }
}
