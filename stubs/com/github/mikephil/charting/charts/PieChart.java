// Stand-in for the chart library's pie chart: a slice per entry, clockwise from the top, with its
// value and label; a white hole in the middle unless it is turned off.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends Chart<PieData> {

    private boolean drawHoleEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = getData().getDataSet();

        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getValue();
        }
        // Nothing to share out: there are no slices.
        if (total <= 0) {
            return;
        }

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - dp(4);
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        paint.setStyle(Paint.Style.FILL);
        float angle = 270;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getValue() / total * 360;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }

        // The white hole at half the radius matches the library's defaults, but this stub draws
        // none of the library's default translucent ring around the hole.
        if (drawHoleEnabled) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, radius / 2, paint);
        }

        float textSize = dp(set.getValueTextSize());
        float textRadius = drawHoleEnabled ? radius * 0.75f : radius * 0.6f;
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        angle = 270;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = entry.getValue() / total * 360;
            double middle = Math.toRadians(angle + sweep / 2);
            float x = centerX + textRadius * (float) Math.cos(middle);
            float y = centerY + textRadius * (float) Math.sin(middle);
            canvas.drawText(set.getValueFormatter().getFormattedValue(entry.getValue()), x, y, paint);
            if (entry.getLabel() != null) {
                // The library draws entry labels in their own color and size; this stub uses the
                // value text's color and size.
                canvas.drawText(entry.getLabel(), x, y + textSize, paint);
            }
            angle += sweep;
        }
    }
}
