/*
 * Feeds a list of SuperSpinnerModel to a spinner, drawing the closed view and each drop-down row
 * alike, with one layout and the model's display text.
 */
package me.twig.twigme.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import me.twig.twigme.R;
import me.twig.twigme.models.SuperSpinnerModel;

/**
 * Adapter of a SuperSpinner: each row shows the display text of its SuperSpinnerModel.
 */
public class CustomSuperSpinnerAdapter extends ArrayAdapter<SuperSpinnerModel> {

    /**
     * The row layout; it must hold a TextView with id txtSuperSpinnerRow, since getRow looks it up
     * there.
     */
    private int layoutRes;

    public CustomSuperSpinnerAdapter(Context context, int layoutRes, List<SuperSpinnerModel> values) {
        super(context, layoutRes, values);
        this.layoutRes = layoutRes;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return getRow(position, convertView, parent);
    }

    private View getRow(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its text is replaced, so any other state set
        // on it stays.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        ((TextView) row.findViewById(R.id.txtSuperSpinnerRow)).setText(getItem(position).getDisplay_text());
        return row;
    }
}
