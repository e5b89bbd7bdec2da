// Stand-in for the chart library's value formatter: turns a value into the text drawn for it.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    /**
     * Abstract here; the library's version returns String.valueOf(value) unless overridden.
     */
    public abstract String getFormattedValue(float value);
}
