/*
 * Keeps the table fixed at construction and passes it, together with the clicked view, to the
 * callback on every click.
 */
package me.twig.twigme.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TableLayout;

/**
 * The click on a table's "More" row: hands the table and the clicked row to TableRowClicked,
 * which shows the next hidden row.
 */
public class TableRowOnClickListener implements View.OnClickListener {

    private TableLayout tableLayout;
    private TableRowClicked tableRowClicked;

    public interface TableRowClicked {
        void onTableRowClicked(TableLayout tableLayout, View clickedView);
    }

    public TableRowOnClickListener(Context context, Activity activity, TableLayout tableLayout, TableRowClicked tableRowClicked) {
        this.tableLayout = tableLayout;
        this.tableRowClicked = tableRowClicked;
    }

    @Override
    public void onClick(View view) {
        // The view is the one this listener is set on; the table is the same for every click.
        tableRowClicked.onTableRowClicked(tableLayout, view);
    }
}
