/*
 * Feeds a settings list with three system io actions, each row showing an icon and a title drawn
 * by position from parallel arrays. getItem returns the action type, so a click handler can map a
 * row position to its action.
 */
package com.lorvivik.connexoon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.enums.CEnums;

/**
 * The system io tab of the settings: one row per io key action, in the order SettingsFragment maps its positions
 * (SEND, GENERATE, RECEIVE).
 */
public class DeviceSettingsIoAdapter extends BaseAdapter {

    /**
     * The three arrays are parallel: index i in each describes the same row, so they must keep the
     * same length and order, since getCount takes its count from types alone.
     */
    private static final CEnums.SystemIoType[] types = {
            CEnums.SystemIoType.SEND, CEnums.SystemIoType.GENERATE, CEnums.SystemIoType.RECEIVE};
    private static final int[] titles = {
            R.string.app_settings_systemio_send, R.string.app_settings_systemio_generate,
            R.string.app_settings_systemio_receive};
    private static final int[] images = {
            R.drawable.icon_send_key_ok, R.drawable.ic_round_blue_key, R.drawable.icon_remote_transfert_key_ok};

    private LayoutInflater mInflator;

    public DeviceSettingsIoAdapter() {
        // Connexoon.CONTEXT must be set before construction.
        mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public CEnums.SystemIoType getItem(int position) {
        return types[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused, and only its icon and text are reset.
        if (view == null) {
            view = mInflator.inflate(R.layout.list_item_partner_services, parent, false);
        }
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(images[position]);
        ((TextView) view.findViewById(R.id.text)).setText(titles[position]);
        return view;
    }
}
