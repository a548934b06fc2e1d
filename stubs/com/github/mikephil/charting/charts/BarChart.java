// Stand-in for MPAndroidChart's BarChart; no registry here serves that library. Written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for MPAndroidChart's BarChart: keeps the data and settings it is given and draws the
 * bars plainly as rectangles from zero, one slot per x value (several data sets side by side,
 * stacked entries as segments coloured by stack index, single entries by entry index), each
 * value text above or inside its bar, the x labels under the bars (only for the x values of the
 * entries) and, when enabled, the right axis as a line with its lowest and highest value.
 */
public class BarChart extends Chart<BarData> {
    private boolean drawValueAboveBar = true;
    private XAxis xAxis = new XAxis();
    private YAxis axisRight = new YAxis();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
        this.drawValueAboveBar = drawValueAboveBar;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * This class only draws: taps highlight no bar and the chart does not zoom or scroll, unlike
     * MPAndroidChart, where both are on by default.
     */
    @Override
    protected void drawData(Canvas canvas, RectF content) {
        List<IBarDataSet> dataSets = getData().getDataSets();
        TreeSet<Float> xValues = new TreeSet<>();
        float minY = 0f;
        float maxY = 0f;
        for (IBarDataSet dataSet : dataSets) {
            for (BarEntry entry : dataSet.getEntries()) {
                xValues.add(entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (xValues.isEmpty()) {
            return;
        }
        float minX = xValues.first();
        float maxX = xValues.last();
        float rangeY = maxY > minY ? maxY - minY : 1f;

        textPaint.setTextSize(dp(10f));
        float labelHeight = textPaint.getFontSpacing();
        RectF plot = new RectF(content);
        if (xAxis.isEnabled()) {
            plot.bottom -= labelHeight + dp(4f);
        }
        // Only a right axis exists here, drawn as one line with its two end values, whereas
        // MPAndroidChart also has a left axis and draws grid lines and evenly spaced labels.
        if (axisRight.isEnabled()) {
            plot.right -= Math.max(textPaint.measureText(Float.toString(minY)),
                    textPaint.measureText(Float.toString(maxY))) + dp(4f);
        }
        if (drawValueAboveBar) {
            plot.top += dp(getData().getValueTextSize()) + dp(4f);
        }

        float slot = plot.width() / (maxX - minX + 1f);
        float groupWidth = slot * 0.85f;
        // Several data sets are placed side by side in each slot here, whereas MPAndroidChart
        // draws them over one another at the same x unless groupBars is called.
        float barWidth = groupWidth / dataSets.size();

        paint.setStyle(Paint.Style.FILL);
        for (int set = 0; set < dataSets.size(); set++) {
            IBarDataSet dataSet = dataSets.get(set);
            List<BarEntry> entries = dataSet.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry entry = entries.get(i);
                float left = plot.left + (entry.getX() - minX + 0.5f) * slot - groupWidth / 2f + set * barWidth;
                float right = left + barWidth;
                float[] stack = entry.getYVals();
                if (stack == null) {
                    stack = new float[]{entry.getY()};
                }
                float base = 0f;
                for (int k = 0; k < stack.length; k++) {
                    float top = toPixelY(plot, base + stack[k], minY, rangeY);
                    float bottom = toPixelY(plot, base, minY, rangeY);
                    paint.setColor(dataSet.getColor(entry.getYVals() == null ? i : k));
                    canvas.drawRect(left, Math.min(top, bottom), right, Math.max(top, bottom), paint);
                    String text = formatValue(stack[k], entry, set);
                    if (text != null && !text.isEmpty()) {
                        float baseline = drawValueAboveBar ? Math.min(top, bottom) - dp(3f)
                                : Math.min(top, bottom) + dp(getData().getValueTextSize()) + dp(2f);
                        drawValueText(canvas, text, (left + right) / 2f, baseline);
                    }
                    base += stack[k];
                }
            }
        }

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp(1f));
        float zero = toPixelY(plot, 0f, minY, rangeY);
        canvas.drawLine(plot.left, zero, plot.right, zero, paint);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dp(10f));
        if (xAxis.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            IAxisValueFormatter formatter = xAxis.getValueFormatter();
            for (float x : xValues) {
                String label = formatter != null ? formatter.getFormattedValue(x, xAxis) : Float.toString(x);
                canvas.drawText(label, plot.left + (x - minX + 0.5f) * slot, plot.bottom + dp(2f) + labelHeight, textPaint);
            }
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, paint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(Float.toString(maxY), plot.right + dp(2f), plot.top + labelHeight, textPaint);
            canvas.drawText(Float.toString(minY), plot.right + dp(2f), plot.bottom, textPaint);
        }
    }

    private float toPixelY(RectF plot, float y, float minY, float rangeY) {
        return plot.bottom - (y - minY) / rangeY * plot.height();
    }
}
