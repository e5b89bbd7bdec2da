// Stand-in for the chart library's base of bar and line charts: entries placed by x and y, the
// value of each entry above it, one x label per entry (skipped where it would overlap the
// previous one) and the left axis' limit lines. The y axes draw no labels or grid.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    /**
     * In the library these flags govern zoom and highlight gestures; this stub only stores them.
     */
    private boolean doubleTapToZoomEnabled = true;
    private boolean highlightPerDragEnabled = true;
    private boolean highlightPerTapEnabled = true;

    /** The area the entries are drawn in, and the values at its edges. */
    private final RectF plot = new RectF();
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /**
     * Each entry gets one unit of width, centred on its x; the y range always includes 0.
     */
    protected float toX(float x) {
        return plot.left + (x - xMin + 0.5f) / (xMax - xMin + 1) * plot.width();
    }

    protected float toY(float y) {
        return plot.bottom - (y - yMin) / (yMax - yMin) * plot.height();
    }

    @Override
    protected void drawData(Canvas canvas) {
        DataSet<?> set = getData().getDataSet();

        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = 0;
        yMax = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            xMin = Math.min(xMin, entry.getX());
            xMax = Math.max(xMax, entry.getX());
            yMin = Math.min(yMin, entry.getY());
            yMax = Math.max(yMax, entry.getY());
        }
        for (LimitLine limitLine : axisLeft.getLimitLines()) {
            yMin = Math.min(yMin, limitLine.getLimit());
            yMax = Math.max(yMax, limitLine.getLimit());
        }
        if (yMax == yMin) {
            yMax = yMin + 1;
        }

        float labelSize = dp(10);
        float valueSize = dp(set.getValueTextSize());
        boolean labels = xAxis.isEnabled();
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float top = dp(4) + (labels && !bottom ? labelSize + dp(4) : 0) + valueSize + dp(4);
        float plotBottom = getHeight() - dp(4) - (labels && bottom ? labelSize + dp(4) : 0);
        plot.set(dp(8), top, getWidth() - dp(8), plotBottom);

        drawEntries(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(valueSize);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            canvas.drawText(set.getValueFormatter().getFormattedValue(entry.getY()),
                    toX(entry.getX()), toY(entry.getY()) - dp(6), paint);
        }

        if (labels) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(labelSize);
            float baseline = bottom ? getHeight() - dp(4) : dp(4) + labelSize;
            float lastRight = -Float.MAX_VALUE;
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = set.getEntryForIndex(i).getX();
                String text = xAxis.getValueFormatter().getFormattedValue(x);
                float halfWidth = paint.measureText(text) / 2;
                if (toX(x) - halfWidth >= lastRight) {
                    canvas.drawText(text, toX(x), baseline, paint);
                    lastRight = toX(x) + halfWidth + dp(2);
                }
            }
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(labelSize);
        for (LimitLine limitLine : axisLeft.getLimitLines()) {
            float y = toY(limitLine.getLimit());
            paint.setColor(limitLine.getLineColor());
            // Limit lines are drawn 2dp thick, the library's default; this stub reads no width set
            // on a LimitLine.
            paint.setStrokeWidth(dp(2));
            canvas.drawLine(plot.left, y, plot.right, y, paint);
            paint.setColor(limitLine.getTextColor());
            canvas.drawText(limitLine.getLabel(), plot.right, y - dp(4), paint);
        }
    }

    /**
     * Draws the entries of the data set with toX and toY.
     */
    protected abstract void drawEntries(Canvas canvas);
}
