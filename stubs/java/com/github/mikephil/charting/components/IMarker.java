/*
 * Declares only refreshContent and draw; the library's interface also declares getOffset and
 * getOffsetForDrawingAtPoint.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A stand-in for MPAndroidChart, which is not served here: what a chart shows over the selected entry.
 */
public interface IMarker {

    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
