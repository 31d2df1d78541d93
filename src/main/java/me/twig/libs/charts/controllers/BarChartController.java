/*
 * Fills an MPAndroidChart BarChart from a ChartModel and links taps on bars to the parent
 * MainActivity. convertPieChartToBarChart can first rewrite pie-style entries into bars at odd x
 * positions and collect their axis labels. processAndShowBarChart then calls setLegend, setData,
 * setAxis and optionally setXYMarkerView, and finally adds a tap listener and an animation. The
 * entries, colors and xAxisLabels lists are instance state that is only ever appended to, so each
 * call adds to what earlier calls left.
 */
package me.twig.libs.charts.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import me.twig.libs.charts.custom.AxisFormatter;
import me.twig.libs.charts.custom.XYMarkerView;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.helpers.VerticalTextView;
import me.twig.twigme.models.ChartModel;

/**
 * Holds the chart view, the two axis title views and the model passed in. processAndShowBarChart
 * dereferences chartModel without a check, so it needs a non-null model.
 */
public class BarChartController {

    private BarChart bar_chart;
    private TextView txtXAxisLabel;
    private VerticalTextView txtYAxisLabel;
    private ChartModel chartModel;
    private Context context;
    private Activity parentActivity;

    /**
     * Reused as the output rectangle that getBarBounds fills on each selection.
     */
    protected RectF mOnValueSelectedRectF = new RectF();

    /**
     * Filled only by setData, and the BarDataSet is built over this same entries list.
     */
    ArrayList<BarEntry> entries = new ArrayList<>();
    ArrayList<Integer> colors = new ArrayList<>();

    /**
     * Holds two slots per converted entry, so labels sit at even indices 0, 2, 4 and the odd
     * indices stay empty.
     */
    ArrayList<String> xAxisLabels = new ArrayList<>();
    ArrayList<HashMap<String, String>> XAxisLabelValues;
    ArrayList<HashMap<String, String>> YAxisLabelValues;

    public BarChartController(Context context, Activity parentActivity, BarChart barChart, TextView txtXAxisLabel, VerticalTextView txtYAxisLabel, ChartModel chartModel) {
        this.bar_chart = barChart;
        this.txtXAxisLabel = txtXAxisLabel;
        this.txtYAxisLabel = txtYAxisLabel;
        this.chartModel = chartModel;
        this.context = context;
        this.parentActivity = parentActivity;
    }

    /**
     * Rewrites each entry as a bar and turns on labels, the marker and both grid lines in the
     * model, which processAndShowBarChart and setAxis then read. For entries A, B and C, the x
     * values become 1, 3 and 5, each y becomes the slice value, and xAxisLabels becomes [A, "", B,
     * "", C, ""].
     */
    public void convertPieChartToBarChart() {
        if (chartModel != null) {
            chartModel.setShowLabels(true);
            chartModel.setShowXYMarker(true);
            chartModel.setShowXGridLine(true);
            chartModel.setShowYGridLine(true);
            ChartModel.ChartEntry[] chartEntries = chartModel.getChartEntries() != null ? chartModel.getChartEntries() : new ChartModel.ChartEntry[0];
            // Must run before processAndShowBarChart, since setAxis reads xAxisLabels. A null
            // model or one without entries leaves xAxisLabels empty.
            float i = 1;
            for (ChartModel.ChartEntry chartEntry : chartEntries) {
                chartEntry.setXValue(i);
                chartEntry.setYValue(chartEntry.getSliceValue());
                chartEntry.setXlabel(chartEntry.getLabel());
                // Clearing the extra gives each bar null data, so onValueSelected skips the
                // click-through for converted entries.
                chartEntry.setExtra(null);

                // each bar is followed by an empty label slot
                xAxisLabels.add(chartEntry.getLabel());
                xAxisLabels.add("");

                // Steps by 2 so that each bar and its empty label slot take two x units.
                i = i + 1.0f + 1.0f;
            }
        }
    }

    public void processAndShowBarChart() {
        bar_chart.setDrawBarShadow(false);
        bar_chart.setDrawValueAboveBar(true);
        bar_chart.getDescription().setEnabled(false);
        // The library draws value labels above bars only while the visible entry count stays below
        // this limit.
        bar_chart.setMaxVisibleValueCount(60);
        bar_chart.setPinchZoom(false);
        bar_chart.setDrawGridBackground(false);

        setLegend();
        // setData runs before setAxis because setVisibleXRange derives its scale from the x range
        // the chart computes when data is set.
        setData();
        setAxis();
        // This is always true after convertPieChartToBarChart, which sets the flag.
        if(chartModel.isShowXYMarker()) {
            setXYMarkerView();
        }


        OnChartValueSelectedListener onChartValueSelectedListener = new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (e == null)
                    return;

                RectF bounds = mOnValueSelectedRectF;
                bar_chart.getBarBounds((BarEntry) e, bounds);
                MPPointF position = bar_chart.getPosition(e, YAxis.AxisDependency.LEFT);
                MPPointF.recycleInstance(position);

                // The data is the entry's extra, which setData attached to the BarEntry. A value
                // that is not a ClickThrough throws ClassCastException, which the catch below
                // prints and ignores.
                if (e.getData() != null) {
                    try {
                        // Only a MainActivity parent reloads, and only when the click-through has
                        // a URL. The URL, method and JSON body are passed through together with
                        // two false flags.
                        if (parentActivity instanceof MainActivity) {
                            ChartModel.ClickThrough clickThrough = (ChartModel.ClickThrough) e.getData();
                            if (clickThrough.getUrl() != null) {
                                ((MainActivity) parentActivity).refresh(clickThrough.getUrl(), clickThrough.getMethod(), clickThrough.getJsonData(), false, false);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }


            }

            @Override
            public void onNothingSelected() {}
        };

        bar_chart.setOnChartValueSelectedListener(onChartValueSelectedListener);

        // The bars grow from zero height over 2500 milliseconds.
        bar_chart.animateY(2500);
    }

    /**
     * Without showFloatVal, x and y are rounded with Math.round, so 2.5 becomes 3 and -2.5 becomes
     * -2. If the model has no entries, an empty data set is still set on the chart.
     */
    private void setData() {
        if (chartModel.getChartEntries() != null) {
            for (ChartModel.ChartEntry chartEntry : chartModel.getChartEntries()) {
                float x = chartEntry.getXValue();
                float y = chartEntry.getYValue();


                if (!chartModel.isShowFloatVal()) {
                    x = Math.round(chartEntry.getXValue());
                    y = Math.round(chartEntry.getYValue());
                }

                entries.add(new BarEntry(x, y, chartEntry.getExtra()));

                try {
                    // A color that fails to parse is skipped, so colors can be shorter than
                    // entries. The data set then reuses colors by index modulo their count, and
                    // keeps its default color when none parsed.
                    colors.add(Color.parseColor(chartEntry.getColor()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }


        // A null title gives the data set an empty label. setLegend replaces the automatic legend
        // with custom entries or disables it, so this label is not listed either way.
        String legendLabel = "";

        if (chartModel.getTitle() != null) {
            legendLabel = chartModel.getTitle();
        }

        BarDataSet set1 = new BarDataSet(entries, legendLabel);

        set1.setDrawIcons(false);
        // The palette is overridden only when at least one color parsed, so the library default
        // remains otherwise.
        if (colors.size() > 0) {
            set1.setColors(colors);
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        // The width is in x units, so in converted mode each bar fills 0.9 of its 2-unit slot.
        data.setBarWidth(0.9f);

        bar_chart.setData(data);
    }

    /**
     * The legend is shown only when the model has at least one legend item, and then it lists only
     * those custom items. Otherwise it is disabled completely.
     */
    private void setLegend() {
        Legend l = bar_chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setEnabled(true);
        ChartModel.ChartLegend[] legends = chartModel.getChartLegend();

        if(legends != null && chartModel.getChartLegend().length > 0) {

            l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);
            l.setForm(Legend.LegendForm.SQUARE);
            l.setFormSize(9f);
            l.setTextSize(13f);
            l.setXEntrySpace(4f);


            int count = 0;
            // Sized to the legend count. A legend whose color fails to parse is skipped, later
            // entries shift down, and only the filled entries are passed to the legend.
            LegendEntry[] entries = new LegendEntry[chartModel.getChartLegend().length];

            for (ChartModel.ChartLegend legend : chartModel.getChartLegend()) {
                try {
                    LegendEntry entry = new LegendEntry();
                    entry.label = legend.getLabel();
                    entry.formColor = Color.parseColor(legend.getColor());

                    entries[count] = entry;
                    count++;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Trims the array to the filled entries: with three legends and an unparseable second
            // color, [A, C, null] becomes [A, C].
            l.setCustom(Arrays.copyOf(entries, count));

        }else {
            l.setEnabled(false);
        }
    }

    /**
     * A non-null formatType overrides xAxisLabels. "plain" installs the prefix/suffix
     * AxisFormatter, while any other value keeps the default formatter. The index labels apply
     * only when formatType is null and labels exist.
     */
    private void setAxis() {
        XAxis xAxis = bar_chart.getXAxis();
        xAxis.setEnabled(!chartModel.isHideXaxis());
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(chartModel.isShowXGridLine());
        xAxis.setGranularity(1f);

        // A null title leaves the view's visibility as it already was.
        if (chartModel.getXAxisTitle() != null) {
            txtXAxisLabel.setVisibility(View.VISIBLE);
            txtXAxisLabel.setText(chartModel.getXAxisTitle());
        }

        if (chartModel.getFormatType() != null) {
            if (chartModel.getFormatType().equals("plain")) {
                xAxis.setValueFormatter(new AxisFormatter(chartModel.getPreX(), chartModel.getPostX()));
            }
        } else if(xAxisLabels.size() > 0 ) {
            // Six converted entries give 12 slots, which exceeds 10, so the chart becomes
            // draggable with a fixed window of 10 x units, or about five bars.
            if (xAxisLabels.size() > 10) {
                bar_chart.setDragEnabled(true);
                bar_chart.setVisibleXRange(10f, 10f);
            }

            // One label per slot, counting the empty ones, so 12 for six entries.
            bar_chart.getXAxis().setLabelCount(xAxisLabels.size());
            bar_chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(xAxisLabels.toArray(new String[xAxisLabels.size()])));
            bar_chart.getXAxis().setLabelRotationAngle(-30f);
            bar_chart.getXAxis().setCenterAxisLabels(true);
            bar_chart.getXAxis().setAvoidFirstLastClipping(true);

        }


        YAxis yAxis = bar_chart.getAxisLeft();
        yAxis.setEnabled(!chartModel.isHideYaxis());
        yAxis.setDrawGridLines(chartModel.isShowYGridLine());
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // The y range starts at zero, and spaceTop adds 15 percent of the range as headroom above
        // the tallest bar.
        yAxis.setSpaceTop(15f);
        yAxis.setAxisMinimum(0f);


        if (chartModel.getFormatType() != null) {
            if (chartModel.getFormatType().equals("plain")) {
                yAxis.setValueFormatter(new AxisFormatter(chartModel.getPreY(), chartModel.getPostY()));
            }
        }

        if (chartModel.getYAxisTitle() != null) {
            txtYAxisLabel.setVisibility(View.VISIBLE);
            txtYAxisLabel.setText(chartModel.getYAxisTitle());
        }


        // When shown, the right axis follows the left axis in gridlines, headroom, minimum and
        // "plain" formatter. Otherwise it is disabled.
        if (chartModel.isShowRightAxis()) {

            YAxis rightAxis = bar_chart.getAxisRight();
            rightAxis.setDrawGridLines(chartModel.isShowYGridLine());
            rightAxis.setSpaceTop(15f);
            rightAxis.setAxisMinimum(0f);

            if (chartModel.getFormatType() != null) {
                if (chartModel.getFormatType().equals("plain")) {
                    rightAxis.setValueFormatter(new AxisFormatter(chartModel.getPreY(), chartModel.getPostY()));
                }
            }
        } else {
            bar_chart.getAxisRight().setEnabled(false);
        }
    }


    /**
     * The marker gets the model and the chart view, and the chart shows it at the highlighted
     * entry when a bar is tapped.
     */
    private void setXYMarkerView() {
        XYMarkerView mv = new XYMarkerView(context, null);
        mv.setChartModel(chartModel);
        mv.setChartView(bar_chart);
        bar_chart.setMarker(mv);
    }
}
