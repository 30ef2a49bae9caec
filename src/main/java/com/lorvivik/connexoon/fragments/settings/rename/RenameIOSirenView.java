/*
 * Settings view for an IO siren with a volume toggle and a test button. The test plays a short
 * ring sequence at the volume the toggle shows and keeps the button disabled until that execution
 * completes or fails. update stores the toggle's volume as the siren's memorised volume with a
 * readable command label.
 */
package com.lorvivik.connexoon.fragments.settings.rename;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.EPOSDevicesStates.SirenVolumeType;
import com.drarefen.epos.device.overkiz.IOSiren;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.ui.external.togglebutton.ToggleButton;

import java.util.List;

public class RenameIOSirenView extends RelativeLayout implements SpecialDeviceConfiguration, View.OnClickListener {
	
	private Button mTest;
	private ToggleButton mToggle;

	/**
	 * Null until initDevice receives an IOSiren; update returns early while it is null.
	 */
	private IOSiren mIoSiren;
	
	public RenameIOSirenView(Context context) {
		super(context);
		init(context);
	}
	
	public RenameIOSirenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public RenameIOSirenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_rename_iosiren, this, true);
        mTest = (Button) findViewById(R.id.rename_test);
        mToggle = (ToggleButton) findViewById(R.id.toggle);
        mTest.setOnClickListener(this);
	}	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rename_test) {
			String description = Connexoon.CONTEXT.getString(R.string.config_protocol_io_workflow_js_sirensettings_test);
			description = DeviceHelper.getLabelForDeviceView(mIoSiren, description, true);
			// Toggle on means HIGHEST, off means STANDARD, the same mapping that update uses.
			SirenVolumeType volume = SirenVolumeType.STANDARD;
            if (mToggle.isToggleOn()) {
                volume = SirenVolumeType.HIGHEST;
            }

            // Disabled to block repeated tests; only the execution listener below enables it
            // again.
            mTest.setEnabled(false);
			// Returns the execution id that the listener below is registered for.
			String execid = mIoSiren.setRingWithSingleSimpleSequence(2000, 50, 2, volume.toString(), description);
			// Both failure and completion re-enable the test button; state changes are ignored.
			ExecutionManager.getInstance().registerListener(new ExecutionManagerListener() {
				@Override
				public void onExecutionFailed(String execid, String command, String label, List<FailedCommand> failures,
											  EPError error) {
					mTest.setEnabled(true);
				}

				@Override
				public void onExecutionCompleted(String execid, String label) {
					mTest.setEnabled(true);
				}

				@Override
				public void onExecutionChangeState(String execid, String label, EPExecutionState state) {

				}
			}, execid);
		}
	}

    @Override
    public void initDevice(Device device) {
        if (device instanceof IOSiren) {
            mIoSiren = (IOSiren) device;
            SirenVolumeType type = mIoSiren.getMemorizedVolume();
            // An unknown memorised volume is shown as high, so the toggle starts on in that case
            // too.
            if (type == SirenVolumeType.HIGHEST || type == SirenVolumeType.UNKNOWN) {
                mToggle.toggleOn();
            }
        }
    }

    @Override
    public void update() {
        if (mIoSiren == null) {
            return;
        }
        // Called with no change check, so it sends the volume command each time.
        boolean isHigh = mToggle.isToggleOn();

        String overkiz_js_device_settings_sirensettings = Connexoon.CONTEXT.getString(isHigh ? R.string.config_protocol_io_workflow_js_sirensettings_high : R.string.config_protocol_io_workflow_js_sirensettings_low);
        // The localised high or low word replaces ${volume}, and the device name is then added to
        // the result.
        String overkiz_js_device_commandsetvolume = Connexoon.CONTEXT.getString(R.string.tahoma_view_sound_sound_js_commands_setvolume).replace("${volume}", overkiz_js_device_settings_sirensettings);
        overkiz_js_device_commandsetvolume = DeviceHelper.getLabelForDeviceView(mIoSiren, overkiz_js_device_commandsetvolume, true);
        mIoSiren.setMemorisedVolume(isHigh ? SirenVolumeType.HIGHEST : SirenVolumeType.STANDARD, overkiz_js_device_commandsetvolume);
    }
}
