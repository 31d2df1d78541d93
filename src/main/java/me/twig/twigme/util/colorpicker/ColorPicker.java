/*
 * Builds a colour-choice dialog in code, with no layout file: show lays the fixed palette out as
 * rows of square swatches inside an AlertDialog. Each swatch's click handler closes the dialog and
 * then calls the listener given to setOnChooseColorListener, which can be set at any time before a
 * tap; with no listener, a tap only closes the dialog. Each call to show builds a new dialog and
 * new views.
 */
package me.twig.twigme.util.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import me.twig.twigme.R;

/**
 * A dialog offering a set of colours as swatches, four a row. A tap on a swatch hands its position,
 * its colour and its "#RRGGBB" text to the OnChooseColorListener and closes the dialog.
 */
public class ColorPicker {

    /**
     * The 16 colours fill four full rows; a count that is not a multiple of four would leave the
     * last row shorter.
     */
    private static final int COLUMNS = 4;
    private static final String[] COLORS = {
            "#F44336", "#E91E63", "#9C27B0", "#3F51B5",
            "#2196F3", "#00BCD4", "#009688", "#4CAF50",
            "#CDDC39", "#FFEB3B", "#FF9800", "#795548",
            "#9E9E9E", "#607D8B", "#000000", "#FFFFFF"};

    private final Activity activity;
    private OnChooseColorListener onChooseColorListener;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public void setOnChooseColorListener(OnChooseColorListener onChooseColorListener) {
        this.onChooseColorListener = onChooseColorListener;
    }

    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        // Sizes are in dp turned into pixels: on a 2.75 density, the swatch is 132 px and the
        // margin 16 px, because (int) drops the .5.
        int size = (int) (48 * density);
        int margin = (int) (6 * density);
        LinearLayout swatches = new LinearLayout(activity);
        swatches.setOrientation(LinearLayout.VERTICAL);
        swatches.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        // The dialog is created before the swatches so each click handler can capture it and close
        // it.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.selectColor)
                .setView(swatches)
                .setNegativeButton(R.string.cancel, null)
                .create();

        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // A new row starts at indexes 0, 4, 8 and 12. Because index 0 always starts one, row
            // is never null when a swatch is added.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(activity);
                swatches.addView(row);
            }
            // These final copies are what the anonymous click handler captures for this swatch.
            final int position = i;
            final int color = Color.parseColor(COLORS[i]);
            View swatch = new View(activity);
            // a grey rim keeps the white swatch apart from the dialog
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            // The rim is one dp wide but never under 1 px: density 2.75 gives 2 px and 0.75 gives
            // 1 px.
            shape.setStroke(Math.max(1, (int) density), Color.GRAY);
            swatch.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (onChooseColorListener != null)
                        onChooseColorListener.onChooseColor(position, color, COLORS[position]);
                }
            });
            row.addView(swatch);
        }
        dialog.show();
    }

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color, String hex);
    }
}
