// Stand-in for MPAndroidChart's BarEntry; no registry here serves that library. Written from the app's calls.
package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's BarEntry: one bar at x, either a single value or a stack of
 * values drawn one on top of the other (y is then their sum).
 */
public class BarEntry extends Entry {
    private float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y, null);
    }

    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals), null);
        this.yVals = yVals;
    }

    /**
     * The stacked values, or null for a single-value bar.
     */
    public float[] getYVals() {
        return yVals;
    }

    private static float sum(float[] values) {
        float sum = 0f;
        for (float value : values) {
            sum += value;
        }
        return sum;
    }
}
