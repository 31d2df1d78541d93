/*
 * Passes setEnabled on to the children present at the time of the call; a CheckBox added later
 * keeps its own enabled state.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Layout of a multiple-choice list: the form adds one CheckBox per choice, tagged with its return
 * object. Disabling the layout disables its choices.
 */
public class MultiChoiceListLayout extends LinearLayout {

    public MultiChoiceListLayout(Context context) {
        super(context);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
