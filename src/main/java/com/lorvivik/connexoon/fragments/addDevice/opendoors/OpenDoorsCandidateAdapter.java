/*
 * Backs a selectable list of candidates. The constructor copies the given items, and getView binds
 * each row through a holder cached in the view tag. toggleSelected flips an item's membership in a
 * separate selection list, which the holder reads to draw the selected or plain icon.
 */
package com.lorvivik.connexoon.fragments.addDevice.opendoors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarefen.epos.models.OpenDoorsDeviceCandidate;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;

import java.util.ArrayList;
import java.util.List;

public class OpenDoorsCandidateAdapter extends BaseAdapter {

    private LayoutInflater mInflator;
    List<OpenDoorsDeviceCandidate> mData = new ArrayList<>();
    /**
     * Selected candidates in tap order; contains and remove match by equals, and the owning
     * fragment reads this list to enable ok and to confirm.
     */
    List<OpenDoorsDeviceCandidate> mSelectedList = new ArrayList<>();

    public OpenDoorsCandidateAdapter(List<OpenDoorsDeviceCandidate> data) {
        // Copies the items, so later changes to the caller's list do not reach the adapter.
        this.mData.addAll(data);
        mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public OpenDoorsDeviceCandidate getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TViewHolder holder;
        // Recycled rows reuse the holder stored in their tag, so views are looked up only once per
        // row view.
        if (convertView == null) {
            convertView = mInflator.inflate(R.layout.list_item_candidates, parent, false);
            holder = new TViewHolder(convertView);

            convertView.setTag(holder);
        }
        else {
            holder = (TViewHolder) convertView.getTag();
        }

        OpenDoorsDeviceCandidate candidate = getItem(position);
        holder.build(candidate);

        return convertView;
    }

    List<OpenDoorsDeviceCandidate> getSelectedCandidates() {
        return mSelectedList;
    }

    /**
     * Adds the candidate if absent and removes it if present, then redraws so the icons follow;
     * tapping a row twice restores the earlier selection.
     */
    void toggleSelected(int position) {
        OpenDoorsDeviceCandidate candidate = getItem(position);
        if (mSelectedList.contains(candidate)) {
            mSelectedList.remove(candidate);
        }
        else {
            mSelectedList.add(candidate);
        }

        notifyDataSetChanged();
    }

    private class TViewHolder {

        private TextView mDeviceLabel;
        private ImageView mSelected;

        public TViewHolder(View view) {
            mDeviceLabel = (TextView) view.findViewById(R.id.txt_devicetitle);
            mSelected = (ImageView) view.findViewById(R.id.img_selected);
        }

        public void build (OpenDoorsDeviceCandidate candidate) {
            mSelected.setImageResource(mSelectedList.contains(candidate) ? R.drawable.sl_common_button_selected
                : R.drawable.sl_common_button);
            mDeviceLabel.setText(candidate.getDeviceLabel());
        }
    }
}
