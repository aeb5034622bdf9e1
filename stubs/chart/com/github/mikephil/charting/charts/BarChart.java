// Stand-in for the charting library's BarChart class, written for this app's bills screen,
// because the library is not available from any registry here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // Display and interaction settings: this stand-in draws plain bars and takes no touch input.

    public void setDescription(String description) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void setScaleMinima(float scaleX, float scaleY) {
    }

    public void moveViewToX(float xValue) {
    }

    public void setFitBars(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float barWidth = data.getBarWidth();
        float maxX = 0f;
        float maxY = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                maxX = Math.max(maxX, entry.getX());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        float width = getWidth();
        float xRange = maxX + barWidth;
        // The month labels take one line under the bars, in the axis text colour and size.
        labelPaint.setColor(xAxis.getTextColor());
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, xAxis.getTextSize(),
                getResources().getDisplayMetrics()));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics font = labelPaint.getFontMetrics();
        float height = getHeight() - (font.descent - font.ascent);
        for (IBarDataSet set : data.getDataSets()) {
            List<Integer> colors = set.getColors();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(entry.getX(), xAxis),
                        entry.getX() * width / xRange, height - font.ascent, labelPaint);
                // Entries at zero or below get a label but no bar here, whereas the library draws
                // negative bars below zero.
                if (entry.getY() <= 0f) {
                    continue;
                }
                if (colors == null || colors.isEmpty()) {
                    paint.setColor(Color.GRAY);
                } else {
                    paint.setColor(colors.get(i % colors.size()));
                }
                float left = (entry.getX() - barWidth / 2f) * width / xRange;
                float right = (entry.getX() + barWidth / 2f) * width / xRange;
                float top = height - entry.getY() / maxY * height;
                canvas.drawRect(left, top, right, height, paint);
            }
        }
    }
}
