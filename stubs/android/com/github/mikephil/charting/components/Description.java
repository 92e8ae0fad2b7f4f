// Stand-in for MPAndroidChart's Description (the real library is not served here).
package com.github.mikephil.charting.components;

/**
 * The chart's description label. This stand-in keeps no text and draws nothing.
 */
public class Description extends ComponentBase {
}
