/*
 * Measures itself as an ordinary TextView with width and height swapped, then draws its text
 * layout turned on the canvas.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView drawn turned a quarter to the left, reading from bottom to top (a chart's Y axis
 * title).
 */
public class VerticalTextView extends AppCompatTextView {

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are swapped going in and the result swapped back: text 120 wide and 20 high
        // gives a view 20 wide and 120 high.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing the layout directly skips TextView's own drawing, so the text colour has to be
        // set on the paint here.
        getPaint().setColor(getCurrentTextColor());
        canvas.save();
        // Moves to the bottom edge, then turns by -90 degrees so the lines run upward; save and
        // restore keep the turn from reaching later drawing.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        getLayout().draw(canvas);
        canvas.restore();
    }
}
