package com.github.mikephil.charting.components;

/**
 * A stand-in for MPAndroidChart, which is not served here: a chart's Y axis, keeping what it is given. Its space on
 * top (percent of the highest value) is left free above the tallest bar.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {LEFT, RIGHT}

    public enum YAxisLabelPosition {OUTSIDE_CHART, INSIDE_CHART}

    /**
     * No getter: unlike the library, nothing reads the label position back.
     */
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }
}
