// Stand-in for the chart library's legend. The stand-in charts draw no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
