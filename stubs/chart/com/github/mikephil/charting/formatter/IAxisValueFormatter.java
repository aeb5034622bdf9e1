// Stand-in for the charting library's IAxisValueFormatter interface, written for this app's bills
// screen, because the library is not available from any registry here.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
