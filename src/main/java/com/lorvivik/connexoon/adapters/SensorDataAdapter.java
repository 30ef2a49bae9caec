/*
 * Lists a sensor's recorded state history as text rows that read "formatted date - localized
 * value". The sensor must implement ISensorWithStates, which turns each history value into text,
 * while DateUtils formats its timestamp. getView reuses rows through a holder whose build method
 * fills the single text view.
 */
package com.lorvivik.connexoon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.models.DeviceStateHistoryValue;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.interfaces.ISensorWithStates;
import com.lorvivik.connexoon.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SensorDataAdapter extends BaseAdapter {


    /**
     * The Constant TAG.
     */
    public static final String TAG = SensorDataAdapter.class.getName();
    /**
     * The history values of the sensor.
     */
    private List<DeviceStateHistoryValue> mHistoryValues = new ArrayList<>();
    /**
     * The m inflator.
     */
    private LayoutInflater mInflator;

    /**
     * The m sensor.
     */
    private Sensor mSensor;

    /**
     * Instantiates a new sensor adapter.
     */
    public SensorDataAdapter(List<DeviceStateHistoryValue> values, Sensor device) {
        mSensor = device;
        // Keeps the caller's list itself, not a copy, so later edits to it show up on the next
        // refresh; a null list gives zero rows.
        mHistoryValues = values;
        mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public int getCount() {
        if (mHistoryValues == null) {
            return 0;
        }
        return mHistoryValues.size();
    }

    public Object getItem(int i) {
        return mHistoryValues.get(i);
    }

    public long getItemId(int i) {
        return i;
    }


    public View getView(int i, View view, ViewGroup viewgroup) {
        TViewHolder tViewHolder = null;

        // Any non-null recycled view is assumed to carry this adapter's TViewHolder tag.
        if (view == null) {
            view = mInflator.inflate(R.layout.list_item_sensorlist_text, viewgroup, false);
            tViewHolder = new TViewHolder(view);
            view.setTag(tViewHolder);
        } else {
            tViewHolder = (TViewHolder) view.getTag();
        }

        tViewHolder.build(i);

        return view;
    }


    private class TViewHolder {
        private TextView text;

        private TViewHolder(View view) {
            text = (TextView) view.findViewById(R.id.text_list);

        }

        private void build(int position) {
            // Positions at or past the current size leave the row as it is instead of throwing.
            if (position >= getCount()) {
                return;
            }

            DeviceStateHistoryValue sensor = mHistoryValues.get(position);
            // Cast on every bind; a sensor that does not implement ISensorWithStates throws
            // ClassCastException here.
            ISensorWithStates sensorWithStates = (ISensorWithStates) mSensor;

            // A null history entry leaves the text the recycled row already had.
            if (sensor != null) {
                String value = sensorWithStates.getStringLocale(sensor);
                String date = DateUtils.getFormattedDateFull(sensor.getWhen());
                text.setText(date + " - " + value);
            }
        }
    }
}
