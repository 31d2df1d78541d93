/*
 * Shows a text field and a Done button. Done trims the input and refuses empty text with a toast.
 * Otherwise it finishes with RESULT_OK and the extras built by scanResult, the one hook subclasses
 * override to shape the answer.
 */
package me.twig.twigme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import me.twig.twigme.R;
import me.twig.twigme.util.Utils;

/**
 * The scan screen of QR and other codes. The camera is a device that these machines lack, so in
 * its place the code is typed: Done hands the text back as the camera's reading would come, in
 * the extra "scannedValue" (request 913).
 */
public class ScanQRIdentityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        setTitle(R.string.scan);
        final EditText edtScannedCode = (EditText) findViewById(R.id.edtScannedCode);
        findViewById(R.id.btnScanDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming turns "  abc " into "abc". Whitespace-only input counts as empty and
                // keeps the screen open.
                String code = edtScannedCode.getText().toString().trim();
                if (code.length() == 0) {
                    Utils.showToast(ScanQRIdentityActivity.this, getString(R.string.typeTheCode));
                    return;
                }
                setResult(RESULT_OK, scanResult(code));
                finish();
            }
        });
    }

    /**
     * The result extras of the code read.
     */
    protected Intent scanResult(String code) {
        // Only the code is returned, because none of the request's own extras are copied back.
        return new Intent().putExtra("scannedValue", code);
    }
}
