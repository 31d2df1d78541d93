/*
 * Builds the table view in code, with no layout resource. The constructor makes both sides at
 * once, createSide turns a flat cell array into rows, and createRow makes each row's TextViews.
 */
package me.twig.libs.table;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import me.twig.twigme.models.TableModal;
import me.twig.twigme.util.Utils;

/**
 * Shows a TableModal: its left columns stay in place while its right columns scroll sideways.
 * Each side has a bold header row, then its cells row by row, as many a row as it has headers.
 * Cell titles are HTML; a missing cell is an empty cell.
 */
public class Table extends LinearLayout {

    public Table(Context context, TableModal tableModal) {
        super(context);
        setOrientation(HORIZONTAL);
        addView(createSide(tableModal.getLeftHeaders(), tableModal.getLeftCellsData()));
        HorizontalScrollView rightScroll = new HorizontalScrollView(context);
        // The right side is wrapped in a HorizontalScrollView so it can be wider than the screen.
        rightScroll.addView(createSide(tableModal.getRightHeaders(), tableModal.getRightCellsData()));
        addView(rightScroll);
    }

    private TableLayout createSide(TableModal.TableCell[] headers, TableModal.TableCell[] cells) {
        TableLayout side = new TableLayout(getContext());
        // With no headers the side stays empty and its cells are not shown.
        if (headers == null || headers.length == 0) {
            return side;
        }
        side.addView(createRow(headers, 0, headers.length, true));
        // Cells are read row by row, headers.length at a time. With 3 headers and 7 cells, rows
        // start at 0, 3 and 6, and the last row shows cell 6 followed by two empty cells.
        for (int i = 0; cells != null && i < cells.length; i += headers.length) {
            side.addView(createRow(cells, i, headers.length, false));
        }
        return side;
    }

    private TableRow createRow(TableModal.TableCell[] cells, int from, int count, boolean isHeader) {
        TableRow row = new TableRow(getContext());
        // Six times the factor from Utils.getPixelDensity, the same for every cell.
        int padding = (int) (Utils.getPixelDensity(getContext()) * 6.0f);
        for (int i = from; i < from + count; i++) {
            TextView cell = new TextView(getContext());
            cell.setPadding(padding, padding, padding, padding);
            if (i < cells.length && cells[i] != null && cells[i].getTitle() != null) {
                cell.setText(Utils.getValueFromHtml(cells[i].getTitle()));
            }
            if (isHeader) {
                cell.setTypeface(Typeface.DEFAULT_BOLD);
            }
            row.addView(cell);
        }
        return row;
    }
}
