package com.lanretec.tmadmin.verticle.common.chartconfigurations;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;

/**
 * Shared styling for bar charts, the counterpart of PieChartConfiguration.
 */
public class BarChartConfigurations {

    /**
     * With legends false the built-in legend is switched off, for charts that get a hand-built
     * legend. Axes and data are left to the caller. Returns the chart it was given.
     */
    public static BarChart multipleBarChart(BarChart mChart, boolean legends) {

        mChart.setBackgroundColor(Color.TRANSPARENT);

        mChart.getDescription().setEnabled(false);

        mChart.getLegend().setEnabled(legends);

        return mChart;
    }
}
