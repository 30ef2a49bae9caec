/*
 * Shows a fixed list of devices, handed over at construction, as grid cells whose failure icon
 * opens a QuickAction popup. Unlike the other device adapters, it never reloads its data. getView
 * inflates cell_grid_defalut_failed once per cell, caches the views in a TViewHolder and, on every
 * bind, sets the image, the selection overlay, the label, the failure state and the progress.
 */
package com.lorvivik.connexoon.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.drarefen.quickaction.QuickAction;

import java.util.ArrayList;
import java.util.List;

public class FailedDeviceAdapter extends BaseAdapter {

    /**
     * These bitmaps are static and are decoded in each constructor, so creating a new adapter
     * replaces the bitmaps that every instance draws.
     */
    private static Bitmap select_device;
    private static Bitmap select_sensor;

    private List<Device> mDevices = new ArrayList<>();
    private LayoutInflater mInflator;

    public FailedDeviceAdapter(List<Device> listDevice) {

        mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        select_device = BitmapFactory.decodeResource(Connexoon.CONTEXT.getResources(), R.drawable.cache_selection);
        select_sensor = BitmapFactory.decodeResource(Connexoon.CONTEXT.getResources(), R.drawable.cache_selection_sensor);

        // A null or empty argument leaves the list empty. Otherwise the elements are copied into
        // the adapter's own list, so later additions or removals on the caller's list do not show
        // here.
        if (listDevice != null && listDevice.size() > 0) {
            mDevices.clear();
            mDevices.addAll(listDevice);
        }
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Device getItem(int arg0) {
        return mDevices.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TViewHolder holder = null;
        if (convertView == null) {

            convertView = mInflator.inflate(R.layout.cell_grid_defalut_failed, parent, false);

            holder = new TViewHolder(convertView);
            convertView.setTag(holder);
        } else {

            holder = (TViewHolder) convertView.getTag();
        }

        // The spinner starts invisible; setProgress at the end of getView decides its final state.
        holder.mProgress.setVisibility(View.INVISIBLE);

        Device mDevice = getItem(position);

        // Every device must implement CDevice, or this cast throws ClassCastException; with no
        // image, the cell shows device_unknown.
        Bitmap bitmap = ((CDevice) mDevice).createImageToShow();
        if (bitmap == null) {
            holder.mIcon.setImageResource(R.drawable.device_unknown);
        } else {
            holder.mIcon.setImageBitmap(bitmap);
        }
        // The overlay bitmap depends on the device type: sensors get the sensor selection image,
        // everything else the device one.
        if (mDevice instanceof Sensor) {
            holder.mImageAplha.setImageBitmap(select_sensor);
        } else {
            holder.mImageAplha.setImageBitmap(select_device);
        }


        DeviceHelper.handleHueExceptions(mDevice, holder.mSpecialImg);

        holder.mTitle.setText(mDevice.getWidget());
        holder.mTitle.setText(mDevice.getLabel());
        holder.mTitle.setTextColor(Color.BLACK);
        // The icon is hidden before setFailure, so a recycled cell starts hidden and DeviceHelper
        // alone decides whether it shows.
        holder.mFailureIcon.setVisibility(View.GONE);
        setFailure(mDevice, holder.mFailureIcon);
        // The listener is replaced on each bind, so it always acts on the icon's current tag.
        holder.mFailureIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The popup opens only when the clicked icon carries a String tag. That string
                // becomes the failure text, and the popup is anchored to the icon.
                if (arg0.getTag() != null && arg0.getTag() instanceof String) {
                    QuickAction action = new QuickAction(Connexoon.CONTEXT);
                    action.animateTrack(false);
                    action.setAnimStyle(3);
                    action.addFailure((String) arg0.getTag());
                    action.show(arg0);
                }
                Log.d("DevicAdapter", "new");
            }
        });
        // This runs last, so the overlay's visibility comes out the same whatever the earlier
        // steps set. Executing devices show the overlay and the spinner; other devices hide both
        // with GONE.
        holder.setProgress(mDevice);
        return convertView;
    }

    private void setFailure(Device mDevice, ImageView view) {
        DeviceHelper.setDeviceStateFailure(mDevice, view);
    }

    private class TViewHolder {

        private ImageView mIcon;
        private TextView mTitle;
        private ProgressBar mProgress;
        private ImageView mFailureIcon;
        private ImageView mSpecialImg;
        private ImageView mImageAplha;

        public TViewHolder(View convertView) {
            mIcon = (ImageView) convertView.findViewById(R.id.img_grid_default);
            mTitle = (TextView) convertView.findViewById(R.id.txt_grid_default);
            mFailureIcon = (ImageView) convertView.findViewById(R.id.img_grid_deleteicon);
            mProgress = (ProgressBar) convertView.findViewById(R.id.progress_device_thumb);
            mSpecialImg = (ImageView) convertView.findViewById(R.id.img_grid_default_special);
            mImageAplha = (ImageView) convertView.findViewById(R.id.img_grid_aplha);
        }

        private void setProgress(Device mDevice) {
            if (mDevice.isExecuting()) {
                mImageAplha.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.VISIBLE);
            } else {
                mImageAplha.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
            }
        }

    }

}
