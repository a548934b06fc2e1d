// Stand-in for MPAndroidChart's PieEntry; no registry here serves that library. Written from the app's calls.
package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's PieEntry: the value of one slice, plus the object the app
 * attaches to it (its slice index).
 */
public class PieEntry extends Entry {

    public PieEntry(float value, Object data) {
        super(0f, value, data);
    }

    public float getValue() {
        return getY();
    }
}
