package com.github.mikephil.charting.components;

/**
 * A stand-in for MPAndroidChart, which is not served here: a chart's description text, kept only as switched on or off.
 */
public class Description extends ComponentBase {
}
