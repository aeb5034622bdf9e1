// Stand-in for the charting library's IBarDataSet interface, written for this app's bills screen,
// because the library is not available from any registry here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public interface IBarDataSet {

    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    List<Integer> getColors();

    IValueFormatter getValueFormatter();
}
