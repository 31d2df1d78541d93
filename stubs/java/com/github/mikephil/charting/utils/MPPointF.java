package com.github.mikephil.charting.utils;

/**
 * A stand-in for MPAndroidChart, which is not served here: a point in a chart's view. The library pools these; the
 * stand-in makes a new one each time, so giving one back does nothing.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static void recycleInstance(MPPointF instance) {
    }
}
