/*
 * Shows a full-screen progress dialog with a fixed style and layout that the user cannot cancel.
 * It has an optional message line that stays hidden until setProgressMessage gets text. Each
 * show() restarts a timer that dismisses the dialog after autoHideAfterTime.
 */
package me.twig.twigme.helpers;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import me.twig.twigme.R;

public class TransparentProgressDialog extends Dialog {
    /**
     * Auto-hide delay in milliseconds, so 40000 means the dialog closes itself after 40 seconds.
     */
    long autoHideAfterTime = 40000;
    private TextView txtProgressDialogMessage;
    Handler handler;
    Runnable closeDialogRunnable;
    public TransparentProgressDialog(Context context, int theme) {
        super(context,R.style.TransparentProgressDialog);

        setContentView(R.layout.loading_progress_dialog);
        // With cancelable false, the back key does not close the dialog, so it ends only through
        // dismiss() or the timer.
        this.setCancelable(false);
        setOnCancelListener(null);
        txtProgressDialogMessage = (TextView)findViewById(R.id.txtProgressDialogMessage);
        txtProgressDialogMessage.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        // The countdown of an earlier show() is cancelled, so it cannot dismiss this one.
        if(handler != null)
            handler.removeCallbacks(closeDialogRunnable);
        handler = new Handler();
        closeDialogRunnable = new Runnable() {
            @Override
            public void run() {
                // If the dialog was already dismissed, isShowing() is false and the runnable only
                // clears itself.
                if(TransparentProgressDialog.this.isShowing())
                    TransparentProgressDialog.this.dismiss();
                // also stop the handler
                if(handler != null && closeDialogRunnable != null)
                    handler.removeCallbacks(closeDialogRunnable);
            }
        };
        handler.postDelayed(closeDialogRunnable,autoHideAfterTime);
    }

    /**
     * A null or empty message hides the line and clears its text, while any non-empty text, even
     * spaces, shows it.
     */
    public void setProgressMessage(String progessMessage)
    {
        if(progessMessage != null && progessMessage.length() > 0)
        {
            txtProgressDialogMessage.setVisibility(View.VISIBLE);
            txtProgressDialogMessage.setText(progessMessage);
        }
        else
        {
            txtProgressDialogMessage.setVisibility(View.GONE);
            txtProgressDialogMessage.setText("");
        }
    }

}
