/*
 * Shows one alternate's icon and optional type label on the rename screen. setImage stores the
 * bitmap, label, visibility flag and device URL in fields and looks up the matching device, but
 * touches no view. onActivityCreated later copies those fields into the views that onCreateView
 * found. setImage must therefore be called before the activity is created, or nothing it sets is
 * displayed.
 */
package com.lorvivik.connexoon.fragments.settings.rename;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DeviceManager;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;

public class AlternativeFragment extends ConnexoonFragment {

    private ImageView mImage;

    private TextView mType;

    private Bitmap bitmap = null;
    private int bitmapRes = -1;
    private String type;
    private boolean showType = false;

    private ImageView mImageSpecial;
    private ImageView mImageAlpha;

    private String deviceUrl = null;

    private Device mDevice;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alternative, container, false);

        mImage = (ImageView) view.findViewById(R.id.rename_device_image);
        mImageSpecial = (ImageView) view.findViewById(R.id.rename_device_special);
        mImageAlpha = (ImageView) view.findViewById(R.id.rename_device_alpha);

        mType = (TextView) view.findViewById(R.id.rename_type);

		return view;
	}
	
	/**
	 * Only stores values; the views are filled in onActivityCreated, so a call made after that
	 * point is not shown.
	 */
	public void setImage(Bitmap bitmap, String type, boolean showType, String deviceUrl) {
		this.bitmap = bitmap;
		this.type = type;
		this.showType = showType;
		this.deviceUrl = deviceUrl;
        mDevice = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
	}
	
	/**
	 * Loads the bitmap from the resource id right away and keeps the id as well.
	 */
	public void setImage(int res, String type, boolean showType, String deviceUrl) {
    	this.bitmapRes = res;
		this.bitmap = DeviceImageHelper.getBitmap(res);
		this.type = type;
		this.showType = showType;
		this.deviceUrl = deviceUrl;
        mDevice = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
    }
	
	/**
	 * Runs after onCreateView, so the view fields are assigned by this point.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no bitmap, the image view keeps whatever the layout gives it.
		if (bitmap != null) {
			mImage.setImageBitmap(bitmap);
		}
		// A null or empty type clears the label, so no text from an earlier state stays on screen.
		if (!TextUtils.isEmpty(type)) {
			mType.setText(type);
		} else {
			mType.setText("");
		}
		// INVISIBLE hides the label but keeps its space in the layout, so the image does not
		// shift.
		mType.setVisibility(showType ? View.VISIBLE : View.INVISIBLE);

        // Passes the device found from the URL in setImage along with the special image view.
        DeviceHelper.handleHueExceptions(mDevice, mImageSpecial);
	}
}
