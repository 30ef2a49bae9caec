/*
 * Describes a measured device state that can be graphed: its current value, state names and unit,
 * a detail image, a graph delegate, and a hook that adjusts a history point for a given graph
 * request.
 */
package com.lorvivik.connexoon.device.interfaces;

import com.drarefen.epos.models.DeviceStateHistoryValue;
import com.lorvivik.connexoon.graph.TGraphRequest;
import com.lorvivik.connexoon.graph.delegate.GraphDelegate;

public interface IHistoryValue
{
    float getCurrentMeasure();

    String getStateName();

    String getUnit();

    String getStateNameInstant();

    DeviceStateHistoryValue getModulatedValue(DeviceStateHistoryValue pValue, TGraphRequest pTGraphRequest);

    int getImageDetailResourceId();

    GraphDelegate getGraphDelegate();

    /**
     * Asks for the history of the measure between the two times (ms).
     */
    void requestStackedHistoryValues(long startTimestamp, long endTimestamp);
}
