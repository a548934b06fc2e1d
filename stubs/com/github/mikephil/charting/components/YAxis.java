// Stand-in for MPAndroidChart's YAxis; no registry here serves that library. Written from the app's calls.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis: the bar chart's right axis, drawn as a line with its
 * lowest and highest value when enabled.
 */
public class YAxis extends AxisBase {
}
