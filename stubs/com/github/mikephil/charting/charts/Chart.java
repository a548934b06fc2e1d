// Stand-in for MPAndroidChart's Chart; no registry here serves that library. Written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's Chart base: a View that keeps the data, legend and description it
 * is given, draws the custom legend entries in rows along the bottom and leaves the rest of the
 * area to the pie or bar drawing. Sizes given in the API (text, form, spacing) are in dp.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    private Legend legend = new Legend();
    private Description description = new Description();
    private ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    /**
     * The stand-in does not animate: the chart is simply redrawn.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * The text drawn for a value: the data's formatter when one is set.
     */
    protected String formatValue(float value, Entry entry, int dataSetIndex) {
        IValueFormatter formatter = data.getValueFormatter();
        if (formatter != null) {
            return formatter.getFormattedValue(value, entry, dataSetIndex, viewPortHandler);
        }
        return Float.toString(value);
    }

    /**
     * Draws the value texts in the data's colour and size, centred on x.
     */
    protected void drawValueText(Canvas canvas, String text, float x, float baseline) {
        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextSize(dp(data.getValueTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, baseline, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF content = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (legend.isEnabled() && !legend.getEntries().isEmpty()) {
            float legendHeight = drawLegend(canvas, content);
            if (!legend.isDrawInsideEnabled()) {
                content.bottom -= legendHeight;
            }
        }
        if (data != null && content.width() > 0 && content.height() > 0) {
            drawData(canvas, content);
        }
    }

    /**
     * Draws the chart itself inside content.
     */
    protected abstract void drawData(Canvas canvas, RectF content);

    /**
     * Lays the legend entries out left to right (a square, then its label), wrapping to a new
     * row when word wrap is on and the row is full, and draws the rows at the bottom of content.
     * Returns the height used.
     */
    private float drawLegend(Canvas canvas, RectF content) {
        List<LegendEntry> entries = legend.getEntries();
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = dp(legend.getFormSize());
        float formToText = dp(4f);
        float entrySpace = dp(legend.getXEntrySpace());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float rowHeight = Math.max(formSize, metrics.descent - metrics.ascent) + dp(2f);

        float[] xs = new float[entries.size()];
        int[] rows = new int[entries.size()];
        float x = 0f;
        int row = 0;
        for (int i = 0; i < entries.size(); i++) {
            LegendEntry entry = entries.get(i);
            float width = formSize + formToText + textPaint.measureText(entry.label == null ? "" : entry.label);
            if (legend.isWordWrapEnabled() && x > 0f && x + width > content.width()) {
                x = 0f;
                row++;
            }
            xs[i] = x;
            rows[i] = row;
            x += width + entrySpace;
        }

        float height = (row + 1) * rowHeight;
        float top = content.bottom - height;
        for (int i = 0; i < entries.size(); i++) {
            LegendEntry entry = entries.get(i);
            float left = content.left + xs[i];
            float rowTop = top + rows[i] * rowHeight;
            float formTop = rowTop + (rowHeight - formSize) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(entry.formColor);
            canvas.drawRect(left, formTop, left + formSize, formTop + formSize, paint);
            if (entry.label != null) {
                textPaint.setColor(Color.BLACK);
                float baseline = rowTop + (rowHeight - metrics.descent - metrics.ascent) / 2f;
                canvas.drawText(entry.label, left + formSize + formToText, baseline, textPaint);
            }
        }
        return height;
    }
}
