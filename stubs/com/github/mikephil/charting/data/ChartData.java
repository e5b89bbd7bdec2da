// Stand-in for the chart library's chart data: the data set a chart shows (the app gives each
// chart one).
package com.github.mikephil.charting.data;

public abstract class ChartData<T extends DataSet<?>> {

    private final T dataSet;

    public ChartData(T dataSet) {
        this.dataSet = dataSet;
    }

    public T getDataSet() {
        return dataSet;
    }
}
