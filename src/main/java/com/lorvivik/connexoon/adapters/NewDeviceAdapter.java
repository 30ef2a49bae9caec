/*
 * Shows a fixed set of device URLs as list rows, looking each URL up in DeviceManager every time a
 * row is drawn. getView reuses rows through a holder kept in the view's tag. It then fills the
 * icon from the device's own image or a placeholder, sets the label, and leaves the special image
 * to DeviceHelper.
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
import com.drarefen.epos.manager.DeviceManager;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;

import java.util.ArrayList;
import java.util.List;

public class NewDeviceAdapter extends BaseAdapter {

    /**
     * The m inflator.
     */
    private LayoutInflater mInflator;

    private List<String> deviceUrls = new ArrayList<>();

    /**
     * Instantiates a new adapter.
     */
    public NewDeviceAdapter(List<String> urls) {
        // With a null list the inflater stays unset and the URL list stays empty, so getCount
        // reports zero rows and no row is ever built.
        if(urls == null) {
            return;
        }
        mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The URLs are added into the adapter's own list, so later changes to the caller's list do
        // not change the rows.
        deviceUrls.addAll(urls);
    }

    public int getCount() {
        if(deviceUrls == null) {
            return 0;
        }
        return deviceUrls.size();
    }

    /**
     * Looked up on each call rather than cached, so a row shows the manager's current device; an
     * unknown URL yields null, which getView handles.
     */
    public Device getItem(int i) {
        return DeviceManager.getInstance().getDeviceByUrl(deviceUrls.get(i));
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        TViewHolder tViewHolder;
        // A recycled view that has no tag is inflated again rather than cast.
        if (view == null || view.getTag() == null) {
            view = mInflator.inflate(R.layout.list_item_new_device, viewgroup, false);
            tViewHolder = new TViewHolder(view);
            view.setTag(tViewHolder);
        } else {
            tViewHolder = (TViewHolder) view.getTag();
        }

        Device device = getItem(i);

        // An unresolved URL gets the placeholder icon and returns before the label and special
        // image are set.
        if (device == null) {
            tViewHolder.mIcon.setImageResource(R.drawable.device_unknown);
            return view;
        }

        // Assumes each device reached here implements CDevice; any other type throws
        // ClassCastException.
        Bitmap bitmap = ((CDevice) device).createImageToShow();

        if (bitmap == null) {
            tViewHolder.mIcon.setImageResource(R.drawable.device_unknown);
        } else {
            tViewHolder.mIcon.setImageBitmap(bitmap);
        }

        tViewHolder.mTitle.setText(device.getLabel());

        //handling cas special
        DeviceHelper.handleHueExceptions(device, tViewHolder.mSpecialImg);

        return view;
    }


    private class TViewHolder {
        private ImageView mIcon, mSpecialImg, mImageAplha;
        private TextView mTitle;

        public TViewHolder(View view) {
            mIcon = (ImageView) view.findViewById(R.id.img_grid_default);
            mTitle = (TextView) view.findViewById(R.id.txt_devicetitle);
            mSpecialImg = (ImageView) view.findViewById(R.id.img_grid_default_special);
            mImageAplha = (ImageView) view.findViewById(R.id.img_grid_aplha);
            // The alpha overlay is made fully opaque once, when the holder is created.
            mImageAplha.setAlpha(1.0f);
        }

    }

}
