// Stand-in for MPAndroidChart's IBarDataSet; no registry here serves that library. Written from the app's calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's IBarDataSet: what a bar chart reads from one series.
 */
public interface IBarDataSet {

    List<BarEntry> getEntries();

    String getLabel();

    List<Integer> getColors();

    int getColor(int index);
}
