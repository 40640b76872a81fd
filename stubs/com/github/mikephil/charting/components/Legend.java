// Stand-in for MPAndroidChart 3.1.0 (not the library). The app only switches the legend off; this
// stand-in draws none.
package com.github.mikephil.charting.components;

/**
 * Lacks the library's form and alignment settings.
 */
public class Legend extends ComponentBase {
}
