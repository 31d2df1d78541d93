/*
 * Fills the marker popup that MPAndroidChart shows for a highlighted value, taking labels and Y
 * formatting from a ChartModel. setChartModel must run before the first highlight, since
 * refreshContent reads the model's entries and format type on every call.
 */
package me.twig.libs.charts.custom;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import me.twig.twigme.R;
import me.twig.twigme.models.ChartModel;

/**
 * Shows the tapped bar's x and y above it: x through the given formatter, or else as the label of
 * the chart entry at that x; y with the chart's Y prefix and suffix when its format is "plain".
 */
public class XYMarkerView extends MarkerView {

    private final IAxisValueFormatter xAxisValueFormatter;
    private final TextView tvContent;
    private ChartModel chartModel;

    public XYMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.custom_marker_view);
        this.xAxisValueFormatter = xAxisValueFormatter;
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    public void setChartModel(ChartModel chartModel) {
        this.chartModel = chartModel;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String x = xAxisValueFormatter != null ? xAxisValueFormatter.getFormattedValue(e.getX(), null) : null;
        // Used only without a formatter. The first entry whose x rounds to the same whole number
        // supplies the label, so 2.4 matches an entry at 2. Later matches are ignored because x is
        // then set.
        for (ChartModel.ChartEntry chartEntry : chartModel.getChartEntries()) {
            if (x == null && Math.round(chartEntry.getXValue()) == Math.round(e.getX())) {
                x = chartEntry.getLabel();
            }
        }
        boolean plain = "plain".equals(chartModel.getFormatType());
        // Gives "label: value", or just the value when no label was found.
        tvContent.setText((x != null ? x + ": " : "")
                + new AxisFormatter(plain ? chartModel.getPreY() : null, plain ? chartModel.getPostY() : null).getFormattedValue(e.getY(), null));
        // Called last so the base class lays out the marker with the new text.
        super.refreshContent(e, highlight);
    }
}
