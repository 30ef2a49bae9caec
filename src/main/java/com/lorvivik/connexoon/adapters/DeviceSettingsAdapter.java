/*
 * Lists local devices for a settings screen, each row with edit and delete buttons that report to
 * an OnSettingItemCLick listener, plus a final add-device row. setUp loads devices from
 * LocalDeviceManager, sorts them with SortDeviceByLorvivik, and appends a null entry that stands
 * for that last row. It runs in the constructor and on each notifyDataSetChanged call. getView
 * chooses the layout by position: the last position always gets a freshly inflated add-device
 * view, and every other position gets a settings row bound through a cached TViewHolder.
 */
package com.lorvivik.connexoon.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.HueBridge;
import com.drarefen.epos.models.Protocol;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceSettingsAdapter extends BaseAdapter {

    private List<Device> mDevices = new ArrayList<>();
    private LayoutInflater mInflator;
    /**
     * The listener may be null; the notify helpers check for it before calling.
     */
    private OnSettingItemCLick mListener;

    public DeviceSettingsAdapter(OnSettingItemCLick mListener) {
        this.mListener = mListener;
        mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setUp();
    }

    private void setUp() {
        List<Device> deviceList = LocalDeviceManager.getAllDevices(true);
        mDevices.clear();
        // The null marker is appended even when the manager returns null or nothing, so getCount
        // is always at least 1.
        if (deviceList != null) {
            Collections.sort(deviceList, new SortUtils.SortDeviceByLorvivik());
            mDevices.addAll(deviceList);
        }
        // Add null value for Add device button
        mDevices.add(null);
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Device getItem(int i) {
        // Returns null for the last position, which is the add-device marker.
        return mDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Since the null marker is always last, position size-1 means the add row; for example,
        // three devices give four entries, and position 3 is the add button.
        if (position == mDevices.size() - 1) {
            view = mInflator.inflate(R.layout.list_item_add_device, parent, false);
            // A null tag marks this view as not being a settings row. When it is recycled into
            // another position, the check below then inflates a new row instead of casting a
            // missing holder.
            view.setTag(null);
            return view;
        } else {
            TViewHolder holder;

            // A view that is absent, or that came from the add row, is replaced by a newly
            // inflated settings row with its own holder.
            if (view == null || view.getTag() == null) {
                view = mInflator.inflate(R.layout.list_item_grid_settings, parent, false);
                holder = new TViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (TViewHolder) view.getTag();
            }

            final Device d = getItem(position);

            Bitmap bitmap = ((CDevice) d).createImageToShow();
            if (bitmap == null) {
                holder.mIcon.setImageResource(R.drawable.device_unknown);
            } else {
                holder.mIcon.setImageBitmap(bitmap);
            }

            holder.mTitle.setText(d.getLabel());

            DeviceHelper.handleHueExceptions(d, holder.mSpecialImg);

            // Listeners are replaced on every bind and capture this call's position and device, so
            // a recycled row reports the device it shows now.
            holder.mEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyEdit(position, d);
                }
            });

            holder.mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDelete(position, d);
                }
            });

            // Edit is visible for every device. Delete is visible for HueBridge and for non-Hue
            // devices, but is INVISIBLE for other Hue devices, which keeps its space in the row.
            if (d.isProtocol(Protocol.HUE)) {
                if (d instanceof HueBridge) {
                    holder.mEdit.setVisibility(View.VISIBLE);
                    holder.mDelete.setVisibility(View.VISIBLE);
                } else {
                    holder.mEdit.setVisibility(View.VISIBLE);
                    holder.mDelete.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mEdit.setVisibility(View.VISIBLE);
                holder.mDelete.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private void notifyEdit(int position, Device device) {
        // With no listener, clicks are ignored.
        if (mListener != null) {
            mListener.onEditClick(position, device);
        }
    }

    private void notifyDelete(int position, Device device) {
        if (mListener != null) {
            mListener.onDeleteClick(position, device);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The data is reloaded before observers are told, so the add row stays last after every
        // refresh.
        setUp();
        super.notifyDataSetChanged();
    }

    private class TViewHolder {

        private ImageView mIcon;
        private TextView mTitle;
        private ImageView mSpecialImg;
        private ImageView mImageAplha;
        private ImageView mEdit;
        private ImageView mDelete;

        public TViewHolder(View convertView) {
            mIcon = (ImageView) convertView.findViewById(R.id.img_grid_default);
            mTitle = (TextView) convertView.findViewById(R.id.txt_devicetitle);
            mSpecialImg = (ImageView) convertView.findViewById(R.id.img_grid_default_special);
            mImageAplha = (ImageView) convertView.findViewById(R.id.img_grid_aplha);
            mEdit = (ImageView) convertView.findViewById(R.id.imgbtn_edit);
            mDelete = (ImageView) convertView.findViewById(R.id.imgbtn_delete);

            // The overlay's opacity is set once here, when the holder is created, not on each
            // bind.
            mImageAplha.setAlpha(1f);
        }
    }

    public interface OnSettingItemCLick {

        void onEditClick(int position, Device device);

        void onDeleteClick(int position, Device device);

    }

}
