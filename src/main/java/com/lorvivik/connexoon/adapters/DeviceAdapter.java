/*
 * Shows the locally known devices as grid cells, optionally preceded by a migration entry. setUp
 * rebuilds mDevices from LocalDeviceManager, sorted with SortDeviceByLorvivik. It runs in both
 * constructors and in every notifyDataSetChanged call, so each refresh reloads from the manager.
 * getView inflates cell_grid_defalut_complete once per cell and keeps a TViewHolder in the view's
 * tag. It then rebinds that holder: overlays are reset first, then progress, label, failure state
 * and device image are applied.
 */
package com.lorvivik.connexoon.adapters;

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
import com.drarefen.epos.device.Sensor;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.helper.PicassoHelper;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon.migration.TaHomaMigrationManager;
import com.lorvivik.connexoon.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    /**
     * The icon alpha used for sensors reported dead is 40% opacity; every other device is drawn at
     * 1.0.
     */
    public static final float DEAD_SENSOR_OPAQUE = 0.4f;

    private List<Device> mDevices = new ArrayList<>();

    private LayoutInflater mInflator;
    /**
     * setUp reads this flag, so it must be set before setUp runs, as the boolean constructor does.
     */
    private boolean addTahomMigrationButton = false;

    public DeviceAdapter() {
        mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setUp();
    }

    public DeviceAdapter(boolean appendMigrationDevice) {
        mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addTahomMigrationButton = appendMigrationDevice;
        setUp();
    }

    private void setUp() {

        List<Device> mDeviceList = LocalDeviceManager.getAllDevices(false);
        // Clearing first keeps repeated refreshes from piling up duplicate entries.
        mDevices.clear();

        // The migration entry is added only when the caller asks for it and TaHomaMigrationManager
        // reports support. It goes at index 0, ahead of the sorted devices; for example, with
        // three devices getCount returns 4 and position 0 is the migration entry.
        if (addTahomMigrationButton && TaHomaMigrationManager.INSTANCE.supportsMigration()) {
            mDevices.add(0, new TaHomaMigrationDevice());
        }

        // If the manager returns null, the list holds at most the migration entry.
        if (mDeviceList != null) {
            Collections.sort(mDeviceList, new SortUtils.SortDeviceByLorvivik());
            mDevices.addAll(mDeviceList);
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
        // The item id is the position itself.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflator.inflate(R.layout.cell_grid_defalut_complete, parent, false);
            holder = new TViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TViewHolder) convertView.getTag();
        }

        holder.build(position);
        // This resets the whole cell to opaque on each bind, separately from the icon alpha that
        // dead sensors get.
        convertView.setAlpha(1f);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is reloaded before the superclass notifies observers, so they see fresh data;
        // every call therefore costs a full fetch and sort.
        setUp();
        super.notifyDataSetChanged();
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

        public void build(int position) {
            // Every overlay starts hidden, so a recycled cell keeps no progress, failure or
            // special image from its previous device; the steps below turn on only what applies.
            mSpecialImg.setVisibility(View.GONE);
            mFailureIcon.setVisibility(View.GONE);
            mImageAplha.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);

            Device mDevice = getItem(position);
            // Sensors get the sensor selection drawable and other devices the standard one;
            // setProgress decides whether this overlay is visible.
            PicassoHelper.load(mImageAplha, mDevice instanceof Sensor ? R.drawable.cache_selection_sensor : R.drawable.cache_selection);
            setProgress(mDevice);

            setText(mDevice);
            setFailure(mDevice);

            // Every item, including the migration entry, must implement CDevice, or this cast
            // throws ClassCastException.
            Bitmap bitmap = ((CDevice) mDevice).createImageToShow();
            setImage(bitmap, mDevice);
        }

        private void setImage(Bitmap bitmap, Device mDevice) {
            // When no image can be built, the cell falls back to the device_unknown drawable.
            if (bitmap == null) {
                mIcon.setImageResource(R.drawable.device_unknown);
            } else {
                mIcon.setImageBitmap(bitmap);
            }
            DeviceHelper.handleHueExceptions(mDevice, mSpecialImg);

            // Both branches set alpha because the ImageView is recycled; without the else, a cell
            // that once showed a dead sensor would stay at 0.4.
            if (mDevice instanceof Sensor && ((Sensor) mDevice).isSensorDead()) {
                mIcon.setAlpha(DEAD_SENSOR_OPAQUE);
            } else {
                mIcon.setAlpha(1.0f);
            }
            mIcon.setBackgroundColor(Color.TRANSPARENT);
        }

        private void setFailure(Device mDevice) {
            DeviceHelper.setDeviceStateFailure(mDevice, mFailureIcon);
        }

        private void setText(Device mDevice) {
            mTitle.setText(mDevice.getWidget());
            mTitle.setText(mDevice.getLabel());
            mTitle.setTextColor(Color.BLACK);
        }

        private void setProgress(Device mDevice) {
            // The overlay and the spinner appear together only while the device is executing.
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
