// Stand-in for the charting library's AxisBase class, written for this app's bills screen,
// because the library is not available from any registry here.
package com.github.mikephil.charting.components;

/** Axis display settings; this stand-in draws no axes, so it accepts them and keeps none. */
public class AxisBase {

    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
    }

    public void setAxisLineWidth(float width) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }
}
