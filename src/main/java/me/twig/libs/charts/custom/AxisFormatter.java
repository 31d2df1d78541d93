/*
 * Formats chart axis values for MPAndroidChart, with fixed text around each number.
 */
package me.twig.libs.charts.custom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * An axis value between a prefix and a suffix, e.g. "Rs " and " k" give "Rs 1,250 k"; a null
 * prefix or suffix is left out.
 */
public class AxisFormatter implements IAxisValueFormatter {

    private final String prefix;
    private final String suffix;
    /**
     * Groups thousands, keeps up to two decimals and at least one integer digit. 1250.5 gives
     * 1,250.5, 0.25 gives 0.25 and 3 gives 3, with symbols from the default locale.
     */
    private final DecimalFormat format = new DecimalFormat("###,###,##0.##");

    public AxisFormatter(String prefix, String suffix) {
        this.prefix = prefix != null ? prefix : "";
        this.suffix = suffix != null ? suffix : "";
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return prefix + format.format(value) + suffix;
    }
}
