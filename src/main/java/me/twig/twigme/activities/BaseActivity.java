/*
 * Common superclass of the app's screens, adding one shared step that starts
 * PermissionManagerActivity for audio recording and expects its result under
 * PERMISSION_REQUEST_AUDIO_RECORD.
 */
package me.twig.twigme.activities;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;

/**
 * The base of every screen of the app: an AppCompatActivity, so that the screens can set their
 * toolbar as the action bar and use the AppCompat dialogs.
 */
public class BaseActivity extends AppCompatActivity {

    /** The record item of the form screen and of the card screen: the permission screen, then the recorder. */
    protected void startRecordAudio() {
        Intent intent = new Intent(this, PermissionManagerActivity.class);
        // The permission screen gets the permission names to request and the text to show. In
        // MainActivity the recorder runs only when the returned boolean extra "result" is true.
        intent.putExtra("permissionNames",
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"});
        intent.putExtra("message", getResources().getString(R.string.audioRecordPermission));
        // The result arrives with request code PERMISSION_REQUEST_AUDIO_RECORD after the permission screen.
        startActivityForResult(intent, Constants.PERMISSION_REQUEST_AUDIO_RECORD);
    }
}
