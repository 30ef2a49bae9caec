/*
 * Backs a list of Lorvivik Protect sites, with one label row per site and a selected or unselected
 * marker. The adapter keeps its own copy of the list. The selection is a single site, compared by
 * site id on each bind, so re-binding rows after notifyDataSetChanged moves the marker.
 */
package com.lorvivik.connexoon.fragments.addDevice.lorvivikProtect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarefen.epos.models.EPLorvivikProtectSite;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-selection list of Lorvivik Protect sites; selection is tracked by site id, not by position.
 */
public class LorvivikProtectSiteAdapter extends BaseAdapter {

    List<EPLorvivikProtectSite> mData;
    EPLorvivikProtectSite mSelectedSite;

    private LayoutInflater mInflator;

    public LorvivikProtectSiteAdapter(List<EPLorvivikProtectSite> data) {
        mData = new ArrayList<EPLorvivikProtectSite>();
        // Copying means later changes to the caller's list do not reach the adapter.
        mData.addAll(data);

        mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public EPLorvivikProtectSite getItem(final int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so they are only stable while the copied list is unchanged.
        return position;
    }

    private class TViewHolder {

        private TextView mDeviceLabel;

        private ImageView mSelected;

        public TViewHolder(View v) {
            mDeviceLabel = (TextView) v.findViewById(R.id.txt_devicetitle);
            mSelected = (ImageView) v.findViewById(R.id.img_selected);
        }

        public void build(EPLorvivikProtectSite device){
            // Compared by getSiteId with equals, so a different site object carrying the same id
            // also shows as selected.
            mSelected.setImageResource((mSelectedSite != null && mSelectedSite.getSiteId().equals(device.getSiteId())) ? R.drawable.sl_common_button_selected : R.drawable.sl_common_button);
            mDeviceLabel.setText(device.getLabel());
        }
    }


    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        TViewHolder viewHolder;
        // Recycled rows reuse the holder stored in the tag. build rewrites both the label and the
        // marker, so no state from the previous row survives.
        if (v == null) {
            v = mInflator.inflate(R.layout.list_item_candidates, parent, false);
            viewHolder = new TViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (TViewHolder) v.getTag();
        }
        viewHolder.build(getItem(position));
        return v;
    }

    EPLorvivikProtectSite getSelectedSite(){
        return mSelectedSite;
    }

    void toggleSelected(int position){
        // Always sets the tapped site, even if it is already selected; notifyDataSetChanged then
        // redraws every visible row so the previous marker clears.
        mSelectedSite = getItem(position);
        notifyDataSetChanged();
    }
}
