/*
 * Adds no behaviour to CustomEditText; the separate type alone sets the field apart.
 */
package me.twig.twigme.helpers;

import android.content.Context;

/**
 * Form field holding a time, HH:mm:ss, picked in the time dialog.
 * The form makes it non-typable: a tap or focus opens the dialog, and the icon at the right
 * clears the value or opens the dialog (CustomEditText's DrawableClickListener).
 */
public class TimePickerCustom extends CustomEditText {

    public TimePickerCustom(Context context) {
        super(context);
    }
}
