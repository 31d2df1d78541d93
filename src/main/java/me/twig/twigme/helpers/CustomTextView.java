/*
 * A TextView subclass used as a cell or label that carries extra data for whoever builds it:
 * position (row, column, parent table id), flags, colours, and attached model objects, all held in
 * plain fields with getters and setters. It also reports taps on its compound drawables.
 * setCompoundDrawables stores the drawables it is given, and onTouchEvent hit-tests each
 * ACTION_DOWN against their bounds, calling the DrawableClickListener set through
 * setDrawableClickListener. With no listener set, touches on a drawable are only passed on to the
 * normal TextView handling.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import me.twig.twigme.models.ChartModel;
import me.twig.twigme.models.FormSearchSuggestionModel;
import me.twig.twigme.models.HorizontalTopFilterModel;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context) {
        super(context);

    }


    private String columnHeader;

    public String getColumnHeader() {
        return columnHeader;
    }

    public void setColumnHeader(String columnHeader) {
        this.columnHeader = columnHeader;
    }

    /**
     * Shadows the View's own selected state with a separate field, so isSelected() reports only
     * what was last passed to setSelected() here.
     */
    private boolean isSelected = false;

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only this field is updated; super.setSelected is not called, so the View's own selected
     * state is not changed by this call.
     */
    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Filled only by setCompoundDrawables and read only by onTouchEvent for hit-testing.
     */
    private Drawable drawableRight;
    private Drawable drawableBottom;
    private Drawable drawableLeft;
    private Drawable drawableTop;

    /**
     * Coordinates of the latest ACTION_DOWN, in view pixels, truncated from float to int.
     */
    int actionX, actionY;

    private DrawableClickListener clickListener;

    private HorizontalTopFilterModel horizontalTopFilterModel;

    private ArrayList<Integer> rowsForTitle;

    public ArrayList<Integer> getRowsForTitle() {
        return rowsForTitle;
    }

    public void setRowsForTitle(ArrayList<Integer> rowsForTitle) {
        this.rowsForTitle = rowsForTitle;
    }

    String borderColor;

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    boolean balanceType = false;
    boolean totalType = false;

    public boolean isBalanceType() {
        return balanceType;
    }

    public void setBalanceType(boolean balanceType) {
        this.balanceType = balanceType;
    }

    public boolean isTotalType() {
        return totalType;
    }

    public void setTotalType(boolean totalType) {
        this.totalType = totalType;
    }

    public String getParentTableId() {
        return parentTableId;
    }

    public void setParentTableId(String parentTableId) {
        this.parentTableId = parentTableId;
    }

    String parentTableId;


    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    int row;


    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    int column;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    // Keeps the drawables so onTouchEvent() can detect touches on them
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A null argument leaves the previously stored drawable in place, so onTouchEvent keeps
        // hit-testing an earlier drawable on that side.
        if (left != null) {
            drawableLeft = left;
        }

        if (right != null) {
            drawableRight = right;
        }

        if (top != null) {
            drawableTop = top;
        }

        if (bottom != null) {
            drawableBottom = bottom;
        }

        // Every argument, nulls included, is still passed on, so what is drawn follows this call
        // even where the stored field kept an older drawable.
        super.setCompoundDrawables(left, top, right, bottom);
    }


    // Detects a touch on one of the drawables and notifies the listener
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is hit-tested, in the order bottom, top, left, right, and the first
        // drawable whose test passes wins.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionX = (int) event.getX();
            actionY = (int) event.getY();

            if (drawableBottom != null && drawableBottom.getBounds().contains(actionX, actionY)) {
                if (clickListener != null) {
                    clickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM, this);
                }
                // After notifying, the touch still goes through normal TextView handling, so a
                // regular click on the view can follow.
                return super.onTouchEvent(event);
            }

            if (drawableTop != null && drawableTop.getBounds().contains(actionX, actionY)) {
                if (clickListener != null) {
                    clickListener.onClick(DrawableClickListener.DrawablePosition.TOP, this);
                }
                return super.onTouchEvent(event);
            }

            if (drawableLeft != null) {
                Rect bounds = drawableLeft.getBounds();
                int x, y;
                // 13 dp converted to pixels and rounded to nearest: at density 2.0, 13 * 2.0 + 0.5
                // = 26.5, truncated to 26.
                final int extraTapArea = (int) (13 * getResources().getDisplayMetrics().density + 0.5);

                x = actionX;
                y = actionY;

                // A touch outside the bounds is shifted up-left by the extra area and tested
                // again. Example: bounds (0,0,40,40), touch (50,30), extra 26 gives (24,4), which
                // lies inside, so LEFT is reported.
                if (!bounds.contains(actionX, actionY)) {
                    /** Widens the tap area around the drawable. */
                    x = actionX - extraTapArea;
                    y = actionY - extraTapArea;

                    if (x <= 0)
                        x = actionX;
                    if (y <= 0)
                        y = actionY;
                    // When the shifted x is smaller, y is lowered to match: touch (30,60) with
                    // extra 26 gives x=4, y=34, and then y becomes 4.
                    if (x < y)
                        y = x;
                }

                // With no listener, a hit here is ignored and the touch goes on to the
                // right-drawable check.
                if (bounds.contains(x, y) && clickListener != null) {
                    clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT, this);
                    // Returning false from ACTION_DOWN means this view receives no further events
                    // of the gesture, so no ordinary click follows a left-drawable tap.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
            }

            if (drawableRight != null) {
                Rect bounds = drawableRight.getBounds();
                int x, y;
                // A fixed 13 pixels, not scaled by density as on the left side.
                final int extraTapArea = 13;

                /** Widens the tap area around the drawable. */
                x = actionX + extraTapArea;
                y = actionY - extraTapArea;

                // x becomes the distance from the right edge after adding the extra area. Example:
                // width 300, touch x 280 gives 300 - 293 = 7; touch x 290 gives -3, which is then
                // raised by 13 to 10.
                x = (getWidth() - x);
                if (x <= 0) {
                    x += extraTapArea;
                }
                if (y <= 0)
                    y = actionY;

                if (bounds.contains(x, y) && clickListener != null) {
                    clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT, this);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
                // Whenever a right drawable is stored, the touch ends here with default handling
                // if its test failed.
                return super.onTouchEvent(event);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        drawableRight = null;
        drawableBottom = null;
        drawableLeft = null;
        drawableTop = null;
        super.finalize();
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    ArrayList<View> showMoreViews;

    public ArrayList<View> getShowMoreViews() {
        return showMoreViews;
    }

    public void setShowMoreViews(ArrayList<View> showMoreViews) {
        this.showMoreViews = showMoreViews;
    }

    /**
     * Callback for drawable taps, given which side was hit and the view that was touched.
     */
    public static interface DrawableClickListener {

        public static enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

        ;

        public void onClick(DrawablePosition target, CustomTextView customTextView);
    }

    /**
     * -1 until a caller sets an index.
     */
    int cardInTabTableIndex = -1;

    public int getCardInTabTableIndex() {
        return cardInTabTableIndex;
    }

    public void setCardInTabTableIndex(int cardInTabTableIndex) {
        this.cardInTabTableIndex = cardInTabTableIndex;
    }

    FormSearchSuggestionModel formSearchSuggestionModel;

    public FormSearchSuggestionModel getFormSearchSuggestionModel() {
        return formSearchSuggestionModel;
    }

    public void setFormSearchSuggestionModel(FormSearchSuggestionModel formSearchSuggestionModel) {
        this.formSearchSuggestionModel = formSearchSuggestionModel;
    }

    public ChartModel.ChartEntry getChartEntry() {
        return chartEntry;
    }

    public void setChartEntry(ChartModel.ChartEntry chartEntry) {
        this.chartEntry = chartEntry;
    }

    ChartModel.ChartEntry chartEntry;

    public HorizontalTopFilterModel getHorizontalTopFilterModel() {
        return horizontalTopFilterModel;
    }

    public void setHorizontalTopFilterModel(HorizontalTopFilterModel horizontalTopFilterModel) {
        this.horizontalTopFilterModel = horizontalTopFilterModel;
    }
}
