/*
 * Adds nothing to CustomInformationDialog; it passes the activity and the popup text straight to
 * its constructor under a name of its own.
 */
package me.twig.twigme.helpers;

import android.app.Activity;

/**
 * The modalPopup of a form's submit answer: its HTML text, shown as an information dialog that
 * its close button or a tap closes. The form stays open behind it.
 */
public class CustomModalDialog extends CustomInformationDialog {

    public CustomModalDialog(Activity activity, String modalPopup) {
        super(activity, modalPopup);
    }
}
