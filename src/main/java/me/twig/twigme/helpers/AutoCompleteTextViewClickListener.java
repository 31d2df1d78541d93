/*
 * Wraps the form's item listener and swaps the clicked row view for the LocalAutoComplete it was
 * built with, so one shared listener can tell which field the pick came from; position and id pass
 * through unchanged.
 */
package me.twig.twigme.helpers;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands a pick from the drop-down of a LocalAutoComplete on to the form's listener with the
 * LocalAutoComplete itself as the view, in place of the list row.
 */
public class AutoCompleteTextViewClickListener implements AdapterView.OnItemClickListener {

    private final LocalAutoComplete localAutoComplete;
    private final AdapterView.OnItemClickListener onItemClickListener;

    public AutoCompleteTextViewClickListener(LocalAutoComplete localAutoComplete, AdapterView.OnItemClickListener onItemClickListener) {
        this.localAutoComplete = localAutoComplete;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        onItemClickListener.onItemClick(adapterView, localAutoComplete, position, id);
    }
}
