/*
 * Adds nothing to CustomEditText beyond its own type, which sets it apart from DatePickerCustom;
 * the date-and-time handling lives in the form code.
 */
package me.twig.twigme.helpers;

import android.content.Context;

/**
 * Form field holding a date and time, dd-MM-yyyy HH:mm:ss, picked in CustomDateTimePicker.
 * The form makes it non-typable: a tap or focus opens the dialog, and the icon at the right
 * clears the value or opens the dialog (CustomEditText's DrawableClickListener).
 */
public class DateTimePicker extends CustomEditText {

    public DateTimePicker(Context context) {
        super(context);
    }
}
