// Stand-in for the charting library's YAxis class, written for this app's bills screen,
// because the library is not available from any registry here.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public void setEnabled(boolean enabled) {
    }
}
