// Stand-in for MPAndroidChart's ViewPortHandler; no registry here serves that library. Written from the app's calls.
package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's ViewPortHandler: the charts hand one to value formatters, which
 * never read it, so it holds nothing.
 */
public class ViewPortHandler {
}
