// Stand-in for the charting library's IBarDataSet interface, written for this app's bills screen,
// because the library is not available from any registry here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    List<Integer> getColors();
}
