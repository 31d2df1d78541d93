/*
 * Adds nothing to CustomEditText beyond its own type; the date handling described below lives in
 * the form code that creates it.
 */
package me.twig.twigme.helpers;

import android.content.Context;

/**
 * Form field holding a date, dd-MM-yyyy, picked in the date dialog.
 * The form makes it non-typable: a tap or focus opens the dialog, and the icon at the right
 * clears the value or opens the dialog (CustomEditText's DrawableClickListener).
 */
public class DatePickerCustom extends CustomEditText {

    public DatePickerCustom(Context context) {
        super(context);
    }
}
