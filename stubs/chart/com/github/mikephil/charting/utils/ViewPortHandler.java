// Stand-in for the charting library's ViewPortHandler class, written for this app's bills screen,
// because the library is not available from any registry here.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
