package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * A stand-in for MPAndroidChart, which is not served here: what a chart's axes share. It keeps what it is given; the
 * stand-in chart draws no axis.
 */
public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true, centerAxisLabels;
    private float granularity, axisMinimum;
    private int labelCount;
    private IAxisValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setLabelCount(int count) {
        // The count is stored as given, whereas the library clamps it to between 2 and 25.
        this.labelCount = count;
    }

    public void setCenterAxisLabels(boolean enabled) {
        this.centerAxisLabels = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }
}
