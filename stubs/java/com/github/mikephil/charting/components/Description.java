/* Stand-in for MPAndroidChart's Description (not served by the registries): the chart's caption;
 * the app only creates one and never uses it. */
package com.github.mikephil.charting.components;

public class Description {

    public Description() {
    }
}
