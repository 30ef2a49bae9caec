/*
 * Settings view for an exterior venetian blind that offers a choice between a 90 and a 180 tilt
 * preference through two tappable labels. initDevice loads the stored preference and highlights
 * it. Taps only record a new choice and restyle the labels. update writes the preference only when
 * it differs from the loaded value.
 */
package com.lorvivik.connexoon.fragments.settings.rename;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.PositionableExteriorVenetianBlind;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CPositionableExteriorVenetianBlind;
import com.lorvivik.connexoon.device.helper.EVBHelper;

public class RenameEVBView extends RelativeLayout implements SpecialDeviceConfiguration, View.OnClickListener {
	
	private TextView mTilt90;
	private TextView mTilt180;
	/**
	 * Both flags default to true and stay equal until initDevice and a tap change them.
	 */
	private boolean oldPreferenceIs90 = true;
	private boolean newPreferenceIs90 = true;
	private Device mDevice;

	public RenameEVBView(Context context) {
		super(context);
		init(context);
	}
	
	public RenameEVBView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public RenameEVBView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Shared by all three constructors, so the layout and click handlers are set up whichever one
	 * Android calls.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_rename_evb, this, true);
        mTilt90 = (TextView) findViewById(R.id.txt_tilt_90);
        mTilt180 = (TextView) findViewById(R.id.txt_tilt_180);
        mTilt90.setOnClickListener(this);
        mTilt180.setOnClickListener(this);
	}	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.txt_tilt_90) {
				select90(true);
		} else if (id == R.id.txt_tilt_180) {
				select90(false);
		}
	}
	
	/**
	 * Records the choice and styles the selected label filled and the other outlined; nothing is
	 * written to the device here.
	 */
	private void select90(boolean is90) {
		newPreferenceIs90 = is90;
		if (is90) {
			mTilt90.setTextColor(ContextCompat.getColor(Connexoon.CONTEXT, R.color.white));
            mTilt90.setBackgroundResource(R.drawable.box_orange_filled);
			mTilt180.setTextColor(ContextCompat.getColor(Connexoon.CONTEXT, R.color.device_evb_selection_colork));
            mTilt180.setBackgroundResource(R.drawable.box_orange_outline);
		} else {
			mTilt180.setTextColor(ContextCompat.getColor(Connexoon.CONTEXT, R.color.white));
            mTilt180.setBackgroundResource(R.drawable.box_orange_filled);
			mTilt90.setTextColor(ContextCompat.getColor(Connexoon.CONTEXT, R.color.device_evb_selection_colork));
            mTilt90.setBackgroundResource(R.drawable.box_orange_outline);
		}
	}

    @Override
    public void initDevice(Device device) {
        // Other device types are ignored: mDevice stays null and the two flags stay equal, so
        // update writes nothing.
        if (!(device instanceof PositionableExteriorVenetianBlind)) {
            return;
        }
        mDevice = device;
        oldPreferenceIs90 = EVBHelper.isPref90(device);
        // Keeps new equal to old so that update does nothing until the user taps the other option.
        newPreferenceIs90 = oldPreferenceIs90;
        select90(oldPreferenceIs90);
    }

    @Override
    public void update() {
        // For example, with 90 loaded and 180 tapped, new is false and old is true, so the 180
        // preference is written.
        if (oldPreferenceIs90 != newPreferenceIs90) {
            CPositionableExteriorVenetianBlind.setPreferenceValue(mDevice, newPreferenceIs90);
        }
		
	}
}
