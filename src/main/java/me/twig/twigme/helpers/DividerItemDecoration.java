/*
 * Spaces and paints grid dividers for a RecyclerView. getItemOffsets reserves strips around each
 * card from its adapter position, and onDraw then fills the gap between each child's decorated
 * bounds and its own edges. Both methods rely on numColumns, so it must match the layout manager's
 * span count.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lines between the cards of a flat grid: each card keeps dividerWidth dp on its right and bottom
 * (and, with showBorder, on its left and top in the first column and row too), drawn in light grey.
 * With showLastRowDivider the cards of the last row also get the bottom line.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int dividerWidth;
    private final int numColumns;
    private final boolean showBorder;
    private final boolean showLastRowDivider;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int dividerWidthDp, int numColumns, boolean showBorder, boolean showLastRowDivider) {
        // Converts dp to pixels and keeps at least 1 px: 2dp at density 3.0 gives 6 px, while 1dp
        // at 0.75 truncates to 0 and becomes 1.
        this.dividerWidth = Math.max(1, (int) (dividerWidthDp * context.getResources().getDisplayMetrics().density));
        this.numColumns = numColumns;
        this.showBorder = showBorder;
        this.showLastRowDivider = showLastRowDivider;
        paint.setColor(Color.LTGRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        // The last numColumns positions count as the last row; with 6 cards in 3 columns,
        // positions 3, 4 and 5 do.
        boolean lastRow = position >= itemCount - numColumns;
        outRect.right = dividerWidth;
        outRect.bottom = lastRow && !showLastRowDivider ? 0 : dividerWidth;
        if (showBorder) {
            // Column 0 is where position % numColumns is 0, and the first row holds positions
            // below numColumns, so only the outer edge gets the extra line.
            outRect.left = position % numColumns == 0 ? dividerWidth : 0;
            outRect.top = position < numColumns ? dividerWidth : 0;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            // The decorated bounds minus the card itself leave the divider strips.
            c.drawRect(bounds.left, bounds.top, bounds.right, child.getTop(), paint);
            // Like the strip above, this one spans the full decorated width, corners included; the
            // side strips below cover only the card's height, so no area is painted twice.
            c.drawRect(bounds.left, child.getBottom(), bounds.right, bounds.bottom, paint);
            c.drawRect(bounds.left, child.getTop(), child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), child.getTop(), bounds.right, child.getBottom(), paint);
        }
    }
}
