package com.github.mikephil.charting.components;

/**
 * A stand-in for MPAndroidChart, which is not served here: one entry of a custom legend.
 */
public class LegendEntry {

    public String label;
    public int formColor;
}
