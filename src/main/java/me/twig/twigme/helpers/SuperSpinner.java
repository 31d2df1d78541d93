/*
 * Wraps both setSelection overloads. Each one checks for a reselection first, lets Spinner select,
 * and then calls the item-selected listener itself when needed, since AdapterView reports only
 * changes of position.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner of SuperSpinnerModel entries that also reports a choice of the entry already shown, so
 * that the first entry can be picked like any other.
 */
public class SuperSpinner extends Spinner {

    public SuperSpinner(Context context) {
        super(context);
    }

    public SuperSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        // Checked before super.setSelection: afterwards the position always equals the selection,
        // and every call would look like a reselection.
        boolean reselected = isReselection(position);
        super.setSelection(position);
        if (reselected)
            reportSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean reselected = isReselection(position);
        super.setSelection(position, animate);
        if (reselected)
            reportSelection(position);
    }

    /**
     * Before its first layout the spinner still reports its selection on its own.
     */
    private boolean isReselection(int position) {
        return ViewCompat.isLaidOut(this) && position == getSelectedItemPosition();
    }

    private void reportSelection(int position) {
        // Without a listener there is nothing to report; the listener gets the same arguments as
        // for an ordinary selection.
        if (getOnItemSelectedListener() != null)
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
}
