/*
 * Checks a finished tap against the four compound drawables through a static helper that
 * CustomAutoCompleteTextView also calls, and reports the side that was hit. The row, column and
 * parent table id are only stored for callers. The first-touch flag is set from outside and
 * cleared by the first tap that reaches it.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * An EditText that reports a tap on one of its compound drawables (such as the clear icon at the
 * right of the search box) to a DrawableClickListener. As a top-level search box it selects its
 * whole text on the first touch, so that typing replaces a default text.
 */
public class CustomEditText extends AppCompatEditText {

    private DrawableClickListener clickListener;
    /**
     * One-shot: onTouchEvent clears it on the first ACTION_UP that hits no drawable.
     */
    private boolean firstTimeTopLevelSearch = false;
    /**
     * The cell's place in a table input widget, whose totals and balances it feeds.
     */
    private int row;
    private int column;
    private String parentTableId;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFirstTimeTopLevelSearch(boolean firstTimeTopLevelSearch) {
        this.firstTimeTopLevelSearch = firstTimeTopLevelSearch;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public String getParentTableId() {
        return parentTableId;
    }

    public void setParentTableId(String parentTableId) {
        this.parentTableId = parentTableId;
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A drawable hit returns before the first-touch step, so tapping a drawable leaves the
            // flag set for the next tap.
            if (clickListener != null && dispatchDrawableClick(this, event, clickListener))
                return true;
            if (firstTimeTopLevelSearch) {
                firstTimeTopLevelSearch = false;
                // super runs first because its tap places the cursor, which would undo a selection
                // made before it.
                boolean handled = super.onTouchEvent(event);
                selectAll();
                return handled;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Hands a tap (ACTION_UP) on one of the view's compound drawables to the listener; true when it
     * hit one.
     */
    static boolean dispatchDrawableClick(TextView view, MotionEvent event, DrawableClickListener clickListener) {
        Drawable[] drawables = view.getCompoundDrawables();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // drawables: left, top, right, bottom
        if (drawables[0] != null && x <= view.getPaddingLeft() + drawables[0].getBounds().width()) {
            // With left padding 16 and a 48-wide drawable, x up to 64 counts; the hit area spans
            // the whole height of the view, not only the drawable.
            clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
            return true;
        }
        // Sides are tried in the order left, right, top, bottom, so a tap in a corner that two
        // drawables share goes to the first. With width 300, right padding 16 and a 48-wide icon,
        // x from 236 on counts as the right drawable.
        if (drawables[2] != null && x >= view.getWidth() - view.getPaddingRight() - drawables[2].getBounds().width()) {
            clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
            return true;
        }
        if (drawables[1] != null && y <= view.getPaddingTop() + drawables[1].getBounds().height()) {
            clickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
            return true;
        }
        if (drawables[3] != null && y >= view.getHeight() - view.getPaddingBottom() - drawables[3].getBounds().height()) {
            clickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
            return true;
        }
        // No hit lets the caller go on with normal touch handling.
        return false;
    }

    public interface DrawableClickListener {

        enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

        void onClick(DrawablePosition target);
    }
}
