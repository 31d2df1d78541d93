/*
 * Checks the requested permissions and answers at once when all are already held. Otherwise it
 * asks the platform once and answers from the platform's callback. Either answer finishes the
 * activity. A cancelled result carrying false is set first, so any exit before an answer still
 * hands back the caller's extras with false.
 */
package me.twig.twigme.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * Asks for the permissions named in the extra "permissionNames", showing the extra "message"
 * while the platform asks. It answers with "result" true when all are granted, and hands back
 * the "type" and "id" it was given; a press on Back answers false.
 */
public class PermissionManagerActivity extends BaseActivity {

    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView txtMessage = new TextView(this);
        // Converts 16 dp of padding to pixels, so a density of 2.0 gives 32 px.
        int pad = (int) (getResources().getDisplayMetrics().density * 16);
        txtMessage.setPadding(pad, pad, pad, pad);
        txtMessage.setText(getIntent().getStringExtra("message"));
        setContentView(txtMessage);
        setResult(RESULT_CANCELED, resultIntent(false));
        String[] permissionNames = getIntent().getStringArrayExtra("permissionNames");
        // A missing extra counts as an empty list. The loop then finds everything granted and
        // answers true at once.
        if (permissionNames == null) {
            permissionNames = new String[0];
        }
        boolean granted = true;
        for (String permissionName : permissionNames) {
            // Once one permission is missing, the short-circuit skips the checks of the rest.
            granted = granted && ContextCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            answer(true);
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissionNames, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results, as from an interrupted request, count as denied, and results {GRANTED,
        // DENIED} give false.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted = granted && grantResult == PackageManager.PERMISSION_GRANTED;
        }
        answer(granted);
    }

    private void answer(boolean granted) {
        // The code is RESULT_OK even on denial, so callers must read "result" for the outcome.
        setResult(RESULT_OK, resultIntent(granted));
        finish();
    }

    /**
     * The extras given, "type" and "id" among them when they were given, and the result.
     */
    private Intent resultIntent(boolean granted) {
        // "result" is put after the copied extras, so it overrides any "result" the caller passed
        // in. "message" and "permissionNames" come back too.
        return new Intent().putExtras(getIntent()).putExtra("result", granted);
    }
}
