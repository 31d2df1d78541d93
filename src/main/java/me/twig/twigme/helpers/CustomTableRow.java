/*
 * A table row that carries a string operation type; the type is null until setOperationType is
 * called, and the row adds nothing else to TableRow.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.widget.TableRow;

/**
 * A row of a nested-form table that knows what is to be done with it on submit: ADD, UPDATE or
 * DELETE.
 */
public class CustomTableRow extends TableRow {

    private String operationType;

    public CustomTableRow(Context context) {
        super(context);
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }
}
