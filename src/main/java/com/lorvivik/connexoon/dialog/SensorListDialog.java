/*
 * Lists the state changes of one sensor in a dialog. The constructor fills the views, registers
 * with SensorHistoryValuesManager and starts the fetch. onHistoryValuesReceived copies the answer
 * into the list the adapter reads and refreshes it. onStop unregisters, so the dialog stops
 * hearing answers once it leaves the screen.
 */
package com.lorvivik.connexoon.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.SensorHistoryValuesManager;
import com.drarefen.epos.models.DeviceStateHistoryValue;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.adapters.SensorDataAdapter;
import com.lorvivik.connexoon.device.interfaces.ISensorWithStates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A sensor without a graph (a contact sensor...): its current state and its changes of the last HISTORY_DAYS days,
 * newest first, fetched when the dialog is made. Closed by its button.
 */
public class SensorListDialog extends Dialog implements SensorHistoryValuesManager.Listener {

    /**
     * Being a long, this makes the window product long: 7 × 24 × 3600 × 1000 = 604,800,000 ms back
     * from now.
     */
    private static final long HISTORY_DAYS = 7;

    private final Sensor mSensor;
    /**
     * The adapter holds this same list. It is refilled in place and never replaced, so
     * notifyDataSetChanged shows the new contents.
     */
    private final List<DeviceStateHistoryValue> mValues = new ArrayList<>();
    private final SensorDataAdapter mAdapter;
    private final TextView mEmpty;

    public SensorListDialog(Activity activity, String deviceUrl) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.graph_sensor_list_dialog);
        // The URL must name a Sensor known to DeviceManager, since the cast and getLabel below
        // depend on it.
        mSensor = (Sensor) DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
        mAdapter = new SensorDataAdapter(mValues, mSensor);
        ((ListView) findViewById(R.id.sensor_list)).setAdapter(mAdapter);
        mEmpty = (TextView) findViewById(R.id.sensor_list_empty);
        ((TextView) findViewById(R.id.sensor_list_title)).setText(mSensor.getLabel());
        findViewById(R.id.sensor_list_close).setOnClickListener(v -> dismiss());

        // Only sensors that implement ISensorWithStates fetch a history. Any other sensor shows
        // the empty text at once and registers no listener.
        if (mSensor instanceof ISensorWithStates) {
            ISensorWithStates sensor = (ISensorWithStates) mSensor;
            ((TextView) findViewById(R.id.sensor_list_state)).setText(sensor.getLabelForCurrentState());
            // Registering before the request starts means an answer that arrives at once still
            // reaches this dialog.
            SensorHistoryValuesManager.getInstance().registerListener(this);
            long now = System.currentTimeMillis();
            SensorHistoryValuesManager.getInstance().startGetAllHistoryValues(deviceUrl,
                    now - HISTORY_DAYS * 24 * 3600 * 1000, now, sensor.getStateName());
        } else {
            mEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHistoryValuesReceived(String deviceUrl, String stateName) {
        // The manager calls every registered listener, so answers for other devices are skipped.
        if (!mSensor.getDeviceUrl().equals(deviceUrl)) {
            return;
        }
        mValues.clear();
        mValues.addAll(SensorHistoryValuesManager.getInstance().getAllHistoryValues(deviceUrl, stateName));
        // The manager's order is reversed so that the newest change comes first.
        Collections.reverse(mValues);
        mAdapter.notifyDataSetChanged();
        // When the answer is empty, the empty text replaces the list.
        mEmpty.setVisibility(mValues.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStop() {
        // This undoes the constructor's registration, so a late answer no longer touches this
        // dialog.
        SensorHistoryValuesManager.getInstance().unregisterListener(this);
        super.onStop();
    }
}
