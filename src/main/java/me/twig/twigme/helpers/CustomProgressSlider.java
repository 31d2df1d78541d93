/*
 * createProgressSliderWidget builds the seek bar and value label from the fields set before it, so
 * the setters take effect only when called first. The change listener snaps every progress to min
 * plus a whole number of steps. It writes the snapped value back and shows it only on the second
 * pass, when the value no longer changes.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A slider from min to max in steps of step, with its value shown beside it. The seek bar's
 * progress is the value itself; a pick between two steps snaps to the nearer one. A default of -1
 * means none, and the slider then starts at min.
 */
public class CustomProgressSlider extends LinearLayout {

    private int min = 1;
    private int max = 100;
    private int step = 1;
    private int defaultValue = -1;
    private boolean enable = true;
    private SeekBar progressSeekBar;
    private TextView valueTextView;

    public CustomProgressSlider(Context context) {
        super(context);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setStep(int step) {
        // Steps below 1 become 1, which keeps the division in the snap away from zero.
        this.step = Math.max(1, step);
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void createProgressSliderWidget() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        progressSeekBar = new SeekBar(getContext());
        progressSeekBar.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        // The bar itself runs from 0 to max; values under min are lifted to min by the snap.
        progressSeekBar.setMax(max);
        progressSeekBar.setEnabled(enable);

        valueTextView = new TextView(getContext());
        valueTextView.setMinEms(2);
        valueTextView.setGravity(Gravity.END);

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With min 1 and step 5, progress 8 gives 1 + round(1.4) * 5 = 6; progress 0 gives
                // round(-0.2) = 0, so 1.
                int value = Math.max(min, min + Math.round((progress - min) / (float) step) * step);
                if (value > max)
                    value -= step;
                if (value != progress) {
                    // setProgress calls this listener again with the snapped value, which then
                    // passes the check and sets the text.
                    seekBar.setProgress(value);
                    return;
                }
                valueTextView.setText(String.valueOf(value));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        addView(progressSeekBar);
        addView(valueTextView);
        setProgressSeekBarProgress(-1);
    }

    public SeekBar getProgressSeekBar() {
        return progressSeekBar;
    }

    /**
     * -1 sets the slider back to its default.
     */
    public void setProgressSeekBarProgress(int value) {
        if (value == -1)
            value = defaultValue != -1 ? defaultValue : min;
        progressSeekBar.setProgress(value);
        // setProgress reports no change when the progress stays the same
        valueTextView.setText(String.valueOf(progressSeekBar.getProgress()));
    }

    public String getValue() {
        return String.valueOf(progressSeekBar.getProgress());
    }
}
