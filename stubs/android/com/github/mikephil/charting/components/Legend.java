// Stand-in for MPAndroidChart's Legend (the real library is not served here).
package com.github.mikephil.charting.components;

/**
 * The chart's legend. This stand-in only keeps whether it is enabled; it draws nothing.
 */
public class Legend extends ComponentBase {
}
