// Stand-in for the chart library's line chart: a point per entry, joined by a line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawEntries(Canvas canvas) {
        LineDataSet set = getData().getDataSet();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor(0));
        for (int i = 1; i < set.getEntryCount(); i++) {
            Entry from = set.getEntryForIndex(i - 1);
            Entry to = set.getEntryForIndex(i);
            canvas.drawLine(toX(from.getX()), toY(from.getY()), toX(to.getX()), toY(to.getY()), paint);
        }

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            // The library fills points with the data set's circle colors; this stub uses its
            // colors instead.
            paint.setColor(set.getColor(i));
            canvas.drawCircle(toX(entry.getX()), toY(entry.getY()), dp(4), paint);
            paint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(toX(entry.getX()), toY(entry.getY()), dp(2), paint);
        }
    }
}
