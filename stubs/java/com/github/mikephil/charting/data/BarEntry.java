package com.github.mikephil.charting.data;

/**
 * A stand-in for MPAndroidChart, which is not served here: one bar's value.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }
}
