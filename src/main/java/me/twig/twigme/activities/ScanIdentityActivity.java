/*
 * Reuses the parent's typed-code screen and changes only the result extras. The parent's
 * empty-input check and finishing still apply, and no "scannedValue" is returned.
 */
package me.twig.twigme.activities;

import android.content.Intent;

/**
 * The scan screen of a tag's identity. The camera is a device that these machines lack, so in its
 * place the tag id is typed: Done hands it back in the extra "zviceid", with the "id" of the field
 * that asked (request 912).
 */
public class ScanIdentityActivity extends ScanQRIdentityActivity {

    @Override
    protected Intent scanResult(String code) {
        return new Intent().putExtra("zviceid", code).putExtra("id", getIntent().getStringExtra("id"));
    }
}
