/*
 * Shows the devices known to DeviceManager as cells with an icon and a title. The constructor
 * copies the manager's device list once, so later changes in the manager do not reach this adapter
 * until a new adapter is built. getView binds each cell through a cached TViewHolder and hides the
 * progress and failure views on every bind.
 */
package com.lorvivik.connexoon_window.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DeviceManager;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon_window.ConnexoonW;
import com.lorvivik.connexoon_window.R;

import java.util.ArrayList;
import java.util.List;

public class WDeviceAdapter extends BaseAdapter {

    private List<Device> mDevices = new ArrayList<Device>();
    private LayoutInflater mInflator = null;

    public WDeviceAdapter() {
        super();
        this.mInflator = (LayoutInflater) ConnexoonW.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null list from the manager leaves the adapter empty instead of failing.
        final List<Device> deviceToGroup = DeviceManager.getInstance().getDevices();
        mDevices.clear();

        if (deviceToGroup != null) {
            mDevices.addAll(deviceToGroup);
        }
    }

    @Override
    public int getCount() {

        return mDevices.size();

    }

    @Override
    public Device getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TViewHolder holder = null;

        // Any non-null convertView is assumed to be one of this adapter's cells carrying a
        // TViewHolder tag.
        if (convertView == null) {
            convertView = mInflator.inflate(R.layout.cell_grid_defalut_complete, parent, false);
            holder = new TViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TViewHolder) convertView.getTag();
        }
        holder.mProgress.setVisibility(View.INVISIBLE);

        final Device device = getItem(position);
        // Every device in the list must implement CDevice, or this cast throws. A null image falls
        // back to the unknown-device drawable.
        Bitmap bm = ((CDevice) device).createImageToShow();
        if (bm == null) {
            holder.mIcon.setImageResource(R.drawable.device_unknown);
        } else {
            holder.mIcon.setImageBitmap(bm);
        }
        holder.mTitle.setText(device.getWidget());
        // Colour and visibility are reset on every bind so that a recycled cell carries no state
        // over from its previous device.
        holder.mTitle.setTextColor(Color.BLACK);
        holder.mFailureIcon.setVisibility(View.INVISIBLE);

        return convertView;
    }

    private class TViewHolder {
        private ImageView mIcon;
        private ImageView mSpecialImg;
        private ImageView mFailureIcon;
        private ImageView mImageAplha;
        private TextView mTitle;
        private ProgressBar mProgress;

        /**
         * Looks up the cell's views once for each inflated cell.
         */
        public TViewHolder(View view) {
            mIcon = (ImageView) view.findViewById(R.id.img_grid_default);
            mTitle = (TextView) view.findViewById(R.id.txt_grid_default);
            mFailureIcon = (ImageView) view.findViewById(R.id.img_grid_deleteicon);
            mProgress = (ProgressBar) view.findViewById(R.id.progress_device_thumb);
            mSpecialImg = (ImageView) view.findViewById(R.id.img_grid_default_special);
            mImageAplha = (ImageView) view.findViewById(R.id.img_grid_aplha);
        }

    }
}
