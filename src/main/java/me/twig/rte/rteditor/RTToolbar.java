/*
 * Builds a horizontal row of five equally wide formatting buttons and turns each click into an
 * RTManager effect code. The code goes to whichever manager setManager stored last. The row is
 * built in the constructor, and a manager can be attached later.
 */
package me.twig.rte.rteditor;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import me.twig.twigme.R;

/**
 * The formatting bar of the form screen: bold, italic, underline, bullet list and image buttons,
 * which work on the editor that the RTManager it is registered with names.
 */
public class RTToolbar extends LinearLayout {

    /**
     * Null until setManager runs, and clicks before then do nothing. Each set replaces the
     * previous manager.
     */
    private RTManager manager;

    public RTToolbar(Context context) {
        this(context, null);
    }

    public RTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addButton(R.string.rte_bold, RTManager.BOLD).setTypeface(Typeface.DEFAULT_BOLD);
        addButton(R.string.rte_italic, RTManager.ITALIC).setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        Button underline = addButton(R.string.rte_underline, RTManager.UNDERLINE);
        // The underline flag is ORed into the button's existing paint flags, so the other flags
        // stay set and the label itself shows the underline.
        underline.setPaintFlags(underline.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        addButton(R.string.rte_bullet, RTManager.BULLET);
        addButton(R.string.rte_image, RTManager.IMAGE);
    }

    void setManager(RTManager manager) {
        this.manager = manager;
    }

    /**
     * The effect code is captured by the listener, so each button always sends the code it was
     * built with. The button is returned so the caller can style its label.
     */
    private Button addButton(int textId, final int effect) {
        Button button = new Button(getContext());
        button.setText(textId);
        button.setAllCaps(false);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (manager != null) {
                    manager.onEffect(effect);
                }
            }
        });
        // A width of 0 with weight 1 splits the row equally among the five buttons, whatever the
        // length of their labels.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }
}
