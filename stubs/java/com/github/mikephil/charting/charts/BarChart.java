package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A stand-in for MPAndroidChart, which is not served here: its BarChart. It keeps what it is given and draws each bar
 * of its data as a plain rectangle, from 0 up to the bar's value, the tallest bar reaching the
 * top less the left axis' space on top. A tap on a bar is reported to the
 * OnChartValueSelectedListener with that bar's entry, and the marker shows above it; a tap beside
 * the bars reports that nothing is selected. Axes, legend, value texts and animation are not drawn.
 */
public class BarChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint();
    private BarData data;
    private IMarker marker;
    private OnChartValueSelectedListener listener;
    private Entry selected;
    private Highlight highlight;
    private boolean drawBarShadow, drawValueAboveBar, pinchZoom, drawGridBackground, dragEnabled;
    private int maxVisibleValueCount, animationMillisY;
    private float minVisibleXRange, maxVisibleXRange;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
        this.drawValueAboveBar = drawValueAboveBar;
    }

    public void setMaxVisibleValueCount(int maxVisibleValueCount) {
        this.maxVisibleValueCount = maxVisibleValueCount;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * Kept but unused: every bar is always fitted into the view's width, whereas the library shows
     * only the given range and scrolls to the rest.
     */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        this.minVisibleXRange = minXRange;
        this.maxVisibleXRange = maxXRange;
    }

    public void animateY(int durationMillis) {
        this.animationMillisY = durationMillis;
        invalidate();
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The rectangle that the bar of the entry fills in this view.
     */
    public void getBarBounds(BarEntry entry, RectF outputRect) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                minX = Math.min(minX, set.getEntryForIndex(i).getX());
                maxX = Math.max(maxX, set.getEntryForIndex(i).getX());
                maxY = Math.max(maxY, set.getEntryForIndex(i).getY());
            }
        }
        float half = data.getBarWidth() / 2;
        float xScale = (getWidth() - getPaddingLeft() - getPaddingRight()) / (maxX - minX + 2 * half);
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The y scale always starts at 0, and no axis minimum is read. For example, with a tallest
        // value of 50 and a space-top of 10, the value 55 maps to the full height.
        float yScale = height / (maxY > 0 ? maxY * (1 + axisLeft.getSpaceTop() / 100f) : 1);
        float left = getPaddingLeft() + (entry.getX() - minX) * xScale;
        // A negative value gets a bar of zero height here, whereas the library draws it downward
        // from the zero line.
        outputRect.set(left, getPaddingTop() + height - Math.max(entry.getY(), 0) * yScale, left + 2 * half * xScale, getPaddingTop() + height);
    }

    public MPPointF getPosition(Entry entry, YAxis.AxisDependency axis) {
        RectF bounds = new RectF();
        getBarBounds((BarEntry) entry, bounds);
        return new MPPointF(bounds.centerX(), bounds.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        RectF bounds = new RectF();
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                getBarBounds(set.getEntryForIndex(i), bounds);
                paint.setColor(set.getColor(i));
                canvas.drawRect(bounds, paint);
            }
        }
        if (selected != null && marker != null) {
            MPPointF position = getPosition(selected, YAxis.AxisDependency.LEFT);
            marker.refreshContent(selected, highlight);
            marker.draw(canvas, position.x, position.y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, and only an ACTION_UP is tested against the bar bounds. The
        // library's tap detection, drag and zoom are not imitated.
        if (event.getAction() != MotionEvent.ACTION_UP || data == null) {
            return true;
        }
        RectF bounds = new RectF();
        selected = null;
        for (int s = 0; s < data.getDataSets().size() && selected == null; s++) {
            IBarDataSet set = data.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount() && selected == null; i++) {
                getBarBounds(set.getEntryForIndex(i), bounds);
                if (bounds.contains(event.getX(), event.getY())) {
                    selected = set.getEntryForIndex(i);
                    highlight = new Highlight(selected.getX(), selected.getY(), s);
                }
            }
        }
        invalidate();
        if (listener != null && selected != null) {
            listener.onValueSelected(selected, highlight);
        } else if (listener != null) {
            listener.onNothingSelected();
        }
        return true;
    }
}
