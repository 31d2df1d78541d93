package com.github.mikephil.charting.data;

/**
 * A stand-in for MPAndroidChart, which is not served here: a chart's value at x, with any data the caller attaches.
 */
public class Entry {

    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
