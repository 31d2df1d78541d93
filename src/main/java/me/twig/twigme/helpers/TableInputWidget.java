/*
 * A HorizontalScrollView that spans its parent's width and takes the table's height.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * The container of a grid form ("TableInputWidget"): it holds the table of cells that the form
 * screen builds, so the table can be placed and hidden as one widget. The table is wider than a
 * phone, so it scrolls sideways.
 */
public class TableInputWidget extends HorizontalScrollView {

    public TableInputWidget(Context context) {
        super(context);
        // As a scroll view it accepts only one direct child, which is the table itself.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
