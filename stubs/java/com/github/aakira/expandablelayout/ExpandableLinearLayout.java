package com.github.aakira.expandablelayout;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A stand-in for aakira's ExpandableLinearLayout (expandable-layout is not served here): a
 * LinearLayout that starts closed and opens or closes on toggle, telling its listener before it
 * does. It shows or hides at once; the duration is kept but not animated.
 */
public class ExpandableLinearLayout extends LinearLayout {

    private int duration;
    private boolean expanded = false;
    private ExpandableLayoutListenerAdapter listener;

    public ExpandableLinearLayout(Context context) {
        super(context);
        initLayout();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setListener(ExpandableLayoutListenerAdapter listener) {
        this.listener = listener;
    }

    /**
     * Shows the layout as its state says: its children when open, nothing when closed.
     */
    public void initLayout() {
        // Closing here sets GONE at once; the library's layout instead animates its height down to
        // the closed size.
        setVisibility(expanded ? VISIBLE : GONE);
    }

    public void toggle() {
        if (listener != null) {
            if (expanded) {
                listener.onPreClose();
            } else {
                listener.onPreOpen();
            }
        }
        expanded = !expanded;
        initLayout();
    }
}
