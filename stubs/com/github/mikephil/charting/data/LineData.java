// Stand-in for the chart library's line chart data.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet dataSet) {
        super(dataSet);
    }

    public void setValueTextColor(int color) {
        getDataSet().setValueTextColor(color);
    }
}
