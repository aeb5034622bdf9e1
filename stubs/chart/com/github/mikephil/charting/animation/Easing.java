// Stand-in for the charting library's Easing class, written for this app's bills screen,
// because the library is not available from any registry here.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutCirc
    }
}
