// Stand-in for the charting library's BarEntry class, written for this app's bills screen,
// because the library is not available from any registry here.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
