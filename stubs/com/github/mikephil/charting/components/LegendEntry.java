// Stand-in for MPAndroidChart's LegendEntry; no registry here serves that library. Written from the app's calls.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's LegendEntry: one coloured square and its label in a custom legend.
 */
public class LegendEntry {
    public int formColor;
    public String label;
}
