package me.twig.twigme.helpers;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The container of a grid form ("TableInputWidget"): it holds the table of cells that the form
 * screen builds, so the table can be placed and hidden as one widget.
 */
public class TableInputWidget extends LinearLayout {

    public TableInputWidget(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
