package me.twig.twigme.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of every screen of the app: an AppCompatActivity, so that the screens can set their
 * toolbar as the action bar and use the AppCompat dialogs.
 */
public class BaseActivity extends AppCompatActivity {
}
