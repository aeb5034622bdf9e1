// Stand-in for the charting library's AxisBase class, written for this app's bills screen,
// because the library is not available from any registry here.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Axis display settings; this stand-in keeps the label text colour and size, and ignores the rest. */
public class AxisBase {

    private int textColor = Color.BLACK;
    private float textSize = 10f;

    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
    }

    public void setAxisLineWidth(float width) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** The label size in sp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
