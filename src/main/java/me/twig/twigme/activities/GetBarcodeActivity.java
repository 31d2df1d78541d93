/*
 * Changes only the result intent of the scan screen. The code goes back under "scanresult", with
 * the caller's "id" extra copied unchanged so the caller can tell which field asked.
 */
package me.twig.twigme.activities;

import android.content.Intent;

/**
 * The scan screen of a book's barcode (ISBN). The camera is a device that these machines lack, so
 * in its place the code is typed: Done hands it back in the extra "scanresult", with the "id" of
 * the field that asked (request 917).
 */
public class GetBarcodeActivity extends ScanQRIdentityActivity {

    @Override
    protected Intent scanResult(String code) {
        return new Intent().putExtra("scanresult", code).putExtra("id", getIntent().getStringExtra("id"));
    }
}
