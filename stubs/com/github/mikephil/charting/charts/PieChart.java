// Stand-in for MPAndroidChart's PieChart; no registry here serves that library. Written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieChart: keeps the data and settings it is given and draws the
 * slices plainly as arcs in the data set's colours, starting at the rotation angle and sharing
 * the max angle, with the hole, the transparent circle, the value texts and the centre text. The
 * entries carry no labels, so the entry-label settings are kept but nothing uses them; nor is
 * there touch rotation.
 */
public class PieChart extends Chart<PieData> {
    private CharSequence centerText = "";
    private boolean drawHoleEnabled = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private boolean rotationEnabled = true;
    private float rotationAngle = 270f;
    private float maxAngle = 360f;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private float centerTextOffsetX;
    private float centerTextOffsetY;
    private boolean drawSliceText = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence centerText) {
        this.centerText = centerText;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setDrawHoleEnabled(boolean drawHoleEnabled) {
        this.drawHoleEnabled = drawHoleEnabled;
    }

    public void setHoleColor(int holeColor) {
        this.holeColor = holeColor;
    }

    public void setTransparentCircleColor(int transparentCircleColor) {
        this.transparentCircleColor = transparentCircleColor;
    }

    public void setTransparentCircleAlpha(int transparentCircleAlpha) {
        this.transparentCircleAlpha = transparentCircleAlpha;
    }

    /**
     * In percent of the pie's radius.
     */
    public void setHoleRadius(float holeRadius) {
        this.holeRadius = holeRadius;
    }

    /**
     * In percent of the pie's radius.
     */
    public void setTransparentCircleRadius(float transparentCircleRadius) {
        this.transparentCircleRadius = transparentCircleRadius;
    }

    public void setDrawCenterText(boolean drawCenterText) {
        this.drawCenterText = drawCenterText;
    }

    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    /**
     * Where the first slice starts, in degrees clockwise from 3 o'clock.
     */
    public void setRotationAngle(float rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    /**
     * The angle all slices share: 360 for a full pie, 180 for a half.
     */
    public void setMaxAngle(float maxAngle) {
        this.maxAngle = maxAngle;
    }

    public void setEntryLabelColor(int entryLabelColor) {
        this.entryLabelColor = entryLabelColor;
    }

    public void setEntryLabelTextSize(float entryLabelTextSize) {
        this.entryLabelTextSize = entryLabelTextSize;
    }

    /**
     * In dp, from the pie's centre.
     */
    public void setCenterTextOffset(float x, float y) {
        centerTextOffsetX = x;
        centerTextOffsetY = y;
    }

    public void setDrawSliceText(boolean drawSliceText) {
        this.drawSliceText = drawSliceText;
    }

    /**
     * Nothing here reacts to touch, so tapping a slice highlights nothing, unlike MPAndroidChart,
     * where tap highlighting is on by default.
     */
    @Override
    protected void drawData(Canvas canvas, RectF content) {
        PieDataSet dataSet = getData().getDataSet();
        List<PieEntry> entries = dataSet.getEntries();
        float radius = Math.min(content.width(), content.height()) / 2f;
        float cx = content.centerX();
        float cy = content.centerY();
        float innerRadius = drawHoleEnabled ? radius * holeRadius / 100f : 0f;
        RectF outer = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        RectF inner = new RectF(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);

        float total = 0f;
        int visible = 0;
        for (PieEntry entry : entries) {
            total += Math.abs(entry.getValue());
            if (entry.getValue() != 0f) {
                visible++;
            }
        }
        float gap = visible > 1 ? (float) Math.toDegrees(dp(dataSet.getSliceSpace()) / radius) : 0f;

        float start = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; total > 0f && i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = Math.abs(entry.getValue()) / total * maxAngle;
            float drawnSweep = sweep - gap;
            if (drawnSweep > 0f) {
                Path path = new Path();
                path.arcTo(outer, start + gap / 2f, drawnSweep);
                if (innerRadius > 0f) {
                    path.arcTo(inner, start + gap / 2f + drawnSweep, -drawnSweep);
                } else {
                    path.lineTo(cx, cy);
                }
                path.close();
                paint.setColor(dataSet.getColor(i));
                canvas.drawPath(path, paint);
            }
            start += sweep;
        }

        if (drawHoleEnabled) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, innerRadius, paint);
            float ringRadius = radius * transparentCircleRadius / 100f;
            if (ringRadius > innerRadius) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(ringRadius - innerRadius);
                paint.setColor(transparentCircleColor);
                paint.setAlpha(transparentCircleAlpha);
                canvas.drawCircle(cx, cy, (ringRadius + innerRadius) / 2f, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }

        float textRadius = innerRadius > 0f ? (radius + innerRadius) / 2f : radius * 0.6f;
        start = rotationAngle;
        for (int i = 0; total > 0f && i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = Math.abs(entry.getValue()) / total * maxAngle;
            String text = formatValue(entry.getValue(), entry, 0);
            if (text != null && !text.isEmpty()) {
                double middle = Math.toRadians(start + sweep / 2f);
                float x = cx + (float) (textRadius * Math.cos(middle));
                float y = cy + (float) (textRadius * Math.sin(middle));
                drawValueText(canvas, text, x, y + dp(getData().getValueTextSize()) / 3f);
            }
            start += sweep;
        }

        if (drawCenterText && centerText.length() > 0) {
            TextPaint centerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            centerPaint.setColor(Color.BLACK);
            centerPaint.setTextSize(dp(12f));
            int width = (int) Math.max(1f, innerRadius > 0f ? innerRadius * 2f : radius * 2f);
            StaticLayout layout = new StaticLayout(centerText, centerPaint, width,
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx - width / 2f + dp(centerTextOffsetX),
                    cy - layout.getHeight() / 2f + dp(centerTextOffsetY));
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
