/*
 * Applies one fixed MPAndroidChart style to a PieChart: transparent background and hole, white
 * labels, centre text, rotation disabled and an optional bottom-left legend. semiPieHalfChart runs
 * pieChart first and then narrows the chart to a half circle, overriding the centre text and its
 * offset. The static context keeps the Context from the latest pieChart call, and moveOffScreen
 * later reads it as an Activity.
 */
package com.lanretec.tmadmin.verticle.common.chartconfigurations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;

public class PieChartConfiguration {
    /**
     * Overwritten on every pieChart call. moveOffScreen casts it to Activity, so pieChart must run
     * first with an Activity.
     */
    private static Context context;

    public static PieChart pieChart(Context context, PieChart mChart, float angle, String centerText,
                                    boolean legends) {
        PieChartConfiguration.context = context;

        mChart.getLegend().setEnabled(legends);

        mChart.setBackgroundColor(Color.TRANSPARENT);

        mChart.getDescription().setEnabled(false);

        mChart.getDescription().setTextColor(Color.WHITE);

        mChart.setCenterText(centerText);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.TRANSPARENT);

        mChart.setTransparentCircleColor(Color.WHITE);
        // With alpha 0, the ring between the hole and 61% of the radius is invisible.
        mChart.setTransparentCircleAlpha(0);

        // MPAndroidChart takes these radii as percentages of the chart radius.
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        mChart.getLegend().setEnabled(legends);

        mChart.setDrawCenterText(true);

        mChart.setRotationEnabled(false);

        mChart.setEntryLabelColor(Color.WHITE);

        mChart.setEntryLabelTextSize(12f);

        // Only an exact 180 shifts the centre text up by 12. Every other angle shifts it down by
        // 12.
        if (angle == 180) {
            mChart.setCenterTextOffset(0, -12f);
        } else {
            mChart.setCenterTextOffset(0, 12f);
        }
        // Extra legend styling is applied only when the legend is shown.
        if (legends) {
            PieChartConfiguration.setLegend(mChart);
        }
        return mChart;
    }

    public static PieChart semiPieHalfChart(Context context, PieChart mChart,
                                            float angle, String centerText, boolean legends) {
        // Reuses the base setup, so the centre text and offset set inside pieChart are replaced
        // below, with the offset becoming -20.
        PieChart chart = PieChartConfiguration.pieChart(context, mChart, angle, centerText, legends);

        //--config for semi half circle
        chart.setCenterText(centerSpannableText(centerText));
        // Slices share 180 degrees instead of 360. The rotation angle sets where the arc starts,
        // e.g. 180 starts it at the left so it spans the top.
        chart.setMaxAngle(180f);
        chart.setRotationAngle(angle);
        chart.setCenterTextOffset(0, -20);
        return chart;
    }

    private static void setLegend(PieChart mChart) {
        Legend l = mChart.getLegend();
        l.setEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
    }

    private static SpannableString centerSpannableText(String centerText) {
        SpannableString s = new SpannableString(centerText);
        // A relative size of 1f keeps the text size, and both spans cover the whole string.
        s.setSpan(new RelativeSizeSpan(1f), 0, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        return s;
    }

    /**
     * Pushes the chart down by giving it a negative bottom margin of 30% of the display height,
     * e.g. 2000 px gives -600. The chart's layout params must be RelativeLayout.LayoutParams.
     */
    private static PieChart moveOffScreen(PieChart mChart,
                                          float move) {

        Activity activity = (Activity) context;

        Display display = activity.getWindowManager().getDefaultDisplay();

        int height = display.getHeight();  // deprecated

        int offset = (int) (height * 0.30); /* percent to move */

        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) mChart
                .getLayoutParams();
        rlParams.setMargins(0, 0, 0, -offset);
        mChart.setLayoutParams(rlParams);

        return mChart;
    }

}
