/*
 * Keeps one shared instance, made on first request. On a finished tap it maps the touch to a text
 * offset and, if a ClickableSpan covers it, runs that span and consumes the touch; every other
 * event goes to ArrowKeyMovementMethod.
 */
package me.twig.twigme.helpers;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method of the form's edit texts: the text stays editable (cursor and selection as
 * usual), and a tap on a link, such as a web URL that Linkify marked, opens it.
 */
public class CustomMovementMethod extends ArrowKeyMovementMethod {

    private static CustomMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new CustomMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Layout layout = widget.getLayout();
            if (layout != null) {
                // Touch coordinates are moved into layout space by removing the padding and adding
                // the scroll, so links still line up after the text has scrolled.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
                // getOffsetForHorizontal snaps a tap past the end of a line to its last character.
                // The check against the line's right edge stops a link there from firing on a tap
                // in the blank space after it.
                if (links.length != 0 && x <= layout.getLineRight(line)) {
                    links[0].onClick(widget);
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
