/*
 * A Button that carries two plain references, its CustomTableRow and that row's id, set by the
 * code that builds the row so a click handler can find which row to act on; nothing here reads
 * them.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.widget.Button;

/**
 * The delete button of a nested-form table row: it knows its row and the row's id.
 */
public class CustomButtonView extends Button {

    private CustomTableRow customTableRow;
    private String rowID;

    public CustomButtonView(Context context) {
        super(context);
    }

    public CustomTableRow getCustomTableRow() {
        return customTableRow;
    }

    public void setCustomTableRow(CustomTableRow customTableRow) {
        this.customTableRow = customTableRow;
    }

    public String getRowID() {
        return rowID;
    }

    public void setRowID(String rowID) {
        this.rowID = rowID;
    }
}
