/*
 * Chart settings and data that Gson reads from a card's chartData JSON. These are entries carrying
 * x, y and slice values, labels, a color and an optional tap target, plus a separate legend list,
 * axis titles and affixes, and display flags. Every class is Serializable, so a chart travels
 * inside a serialized CardModel. Most values are read-only after parsing; only the label, marker
 * and grid-line flags, and an entry's x and y values, x label and tap target, have setters.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChartModel implements Serializable {
    @SerializedName("title")
    private String title;
    /**
     * Entries and legend items are separate arrays, each null when its key is absent, and nothing
     * here matches their lengths or colors.
     */
    @SerializedName("chartEntries")
    private ChartEntry[] chartEntries;
    @SerializedName("chartLegend")
    private ChartLegend[] chartLegend;
    /**
     * Set-only in this class: it has no getter, so its value can be read back only through
     * reflection, as Gson does.
     */
    @SerializedName("showLabels")
    private boolean showLabels;
    @SerializedName("showXYMarker")
    private boolean showXYMarker;
    @SerializedName("showXGridLine")
    private boolean showXGridLine;
    @SerializedName("showYGridLine")
    private boolean showYGridLine;
    @SerializedName("showFloatVal")
    private boolean showFloatVal;
    /**
     * Gson matches keys case-sensitively, so the JSON must spell hideXaxis and hideYaxis with a
     * lower-case a; a key written hideXAxis leaves the flag false.
     */
    @SerializedName("hideXaxis")
    private boolean hideXaxis;
    @SerializedName("hideYaxis")
    private boolean hideYaxis;
    @SerializedName("showRightAxis")
    private boolean showRightAxis;
    /**
     * Bound to "xAxisTitle" through the annotation; the getter is named getXAxisTitle, and that
     * name has no effect on parsing.
     */
    @SerializedName("xAxisTitle")
    private String xAxisTitle;
    @SerializedName("yAxisTitle")
    private String yAxisTitle;
    /**
     * Only "plain" is handled: the axis values are shown between the pre and post texts.
     */
    @SerializedName("formatType")
    private String formatType;
    /**
     * Each of the four affixes is null when its key is absent. Java string concatenation turns a
     * null into the text "null", so joining an affix to a value needs a null check.
     */
    @SerializedName("preX")
    private String preX;
    @SerializedName("postX")
    private String postX;
    @SerializedName("preY")
    private String preY;
    @SerializedName("postY")
    private String postY;

    public String getTitle() {
        return title;
    }

    public ChartEntry[] getChartEntries() {
        return chartEntries;
    }

    public ChartLegend[] getChartLegend() {
        return chartLegend;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public boolean isShowXYMarker() {
        return showXYMarker;
    }

    public void setShowXYMarker(boolean showXYMarker) {
        this.showXYMarker = showXYMarker;
    }

    public boolean isShowXGridLine() {
        return showXGridLine;
    }

    public void setShowXGridLine(boolean showXGridLine) {
        this.showXGridLine = showXGridLine;
    }

    public boolean isShowYGridLine() {
        return showYGridLine;
    }

    public void setShowYGridLine(boolean showYGridLine) {
        this.showYGridLine = showYGridLine;
    }

    public boolean isShowFloatVal() {
        return showFloatVal;
    }

    public boolean isHideXaxis() {
        return hideXaxis;
    }

    public boolean isHideYaxis() {
        return hideYaxis;
    }

    public boolean isShowRightAxis() {
        return showRightAxis;
    }

    public String getXAxisTitle() {
        return xAxisTitle;
    }

    public String getYAxisTitle() {
        return yAxisTitle;
    }

    public String getFormatType() {
        return formatType;
    }

    public String getPreX() {
        return preX;
    }

    public String getPostX() {
        return postX;
    }

    public String getPreY() {
        return preY;
    }

    public String getPostY() {
        return postY;
    }

    /**
     * A static nested class, so Gson builds entries without a ChartModel instance.
     */
    public static class ChartEntry implements Serializable {
        /**
         * Floats: an absent key leaves 0, so an entry missing its x value sits at 0, and a JSON
         * number more precise than a float can hold is rounded.
         */
        @SerializedName("xValue")
        private float xValue;
        @SerializedName("yValue")
        private float yValue;
        /**
         * The value of a pie slice, used as the bar height when a pie chart is shown as bars.
         */
        @SerializedName("sliceValue")
        private float sliceValue;
        @SerializedName("label")
        private String label;
        /**
         * Has a setter but no getter in this class, so only reflection can read it back.
         */
        @SerializedName("xlabel")
        private String xlabel;
        @SerializedName("color")
        private String color;
        /**
         * Opened when the bar is tapped.
         */
        @SerializedName("extra")
        private ClickThrough extra;

        public float getXValue() {
            return xValue;
        }

        public void setXValue(float xValue) {
            this.xValue = xValue;
        }

        public float getYValue() {
            return yValue;
        }

        public void setYValue(float yValue) {
            this.yValue = yValue;
        }

        public float getSliceValue() {
            return sliceValue;
        }

        public String getLabel() {
            return label;
        }

        public void setXlabel(String xlabel) {
            this.xlabel = xlabel;
        }

        public String getColor() {
            return color;
        }

        public ClickThrough getExtra() {
            return extra;
        }

        public void setExtra(ClickThrough extra) {
            this.extra = extra;
        }
    }

    /**
     * Legend items carry only a label and a color text; nothing links them to entries by position
     * or by color.
     */
    public static class ChartLegend implements Serializable {
        @SerializedName("label")
        private String label;
        @SerializedName("color")
        private String color;

        public String getLabel() {
            return label;
        }

        public String getColor() {
            return color;
        }
    }

    /**
     * The tap target of an entry, made of three read-only strings. jsonData must be JSON text
     * rather than a nested object, or Gson fails the parse.
     */
    public static class ClickThrough implements Serializable {
        @SerializedName("url")
        private String url;
        @SerializedName("method")
        private String method;
        @SerializedName("jsonData")
        private String jsonData;

        public String getUrl() {
            return url;
        }

        public String getMethod() {
            return method;
        }

        public String getJsonData() {
            return jsonData;
        }
    }

    /**
     * "pie" for a pie chart, which is shown as bars of its slices; a bar chart otherwise.
     */
    @SerializedName("chartType")
    private String chartType;

    /**
     * Returns null when the key is absent. The field is declared after the nested classes, which
     * makes no difference to Gson, since it binds by key.
     */
    public String getChartType() {
        return chartType;
    }
}
