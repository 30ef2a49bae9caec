// Stand-in for MPAndroidChart 2.x (not served by any registry): only the members this app calls.
// Unlike 2.x, it also has getFormattedValue(float), which this app's formatters implement with @Override.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {

    /** The label of an axis value. */
    String getFormattedValue(float value, YAxis yAxis);

    String getFormattedValue(float value);
}
