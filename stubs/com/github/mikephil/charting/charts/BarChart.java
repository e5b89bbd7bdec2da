// Stand-in for the chart library's bar chart: a solid bar per entry, from 0 to its value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawEntries(Canvas canvas) {
        BarDataSet set = getData().getDataSet();

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry entry = set.getEntryForIndex(i);
            paint.setColor(set.getColor(i));
            // Bars have a fixed width of 0.85, the library's default, and this stub reads no bar
            // width from BarData.
            canvas.drawRect(toX(entry.getX() - 0.425f), toY(Math.max(entry.getY(), 0)),
                    toX(entry.getX() + 0.425f), toY(Math.min(entry.getY(), 0)), paint);
        }
    }
}
