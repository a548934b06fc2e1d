// Stand-in for MPAndroidChart's AxisBase; no registry here serves that library. Written from the app's calls.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's AxisBase: an axis that can be switched off.
 */
public class AxisBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
