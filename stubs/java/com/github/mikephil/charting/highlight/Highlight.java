package com.github.mikephil.charting.highlight;

/**
 * A stand-in for MPAndroidChart, which is not served here: where a selected value is, by its x and y and the index of
 * its data set.
 */
public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }
}
