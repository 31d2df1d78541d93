package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * A stand-in for MPAndroidChart, which is not served here: axis values named by a list, the value rounded to an index
 * into it; values outside the list have no text.
 */
public class IndexAxisValueFormatter implements IAxisValueFormatter {

    private final String[] values;

    public IndexAxisValueFormatter(String[] values) {
        this.values = values;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        // The library also gives "" for values that are not whole; here 1.6 shows index 2.
        return index >= 0 && index < values.length ? values[index] : "";
    }
}
