/*
 * Shows a sliding gate as three selectable buttons (open, close, pedestrian) around a centre
 * picture that matches the chosen state, and turns that state into a command and a label. The
 * child views are looked up in onFinishInflate, so the view must come from a layout with the
 * img_center, img_left, img_right and img_ped ids before initializeWithAction runs.
 * initializeWithAction takes the state from the action or from the device, and button clicks
 * replace it. mState is the single field that getCommand and getLabelActionGroup read.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.PortalStates;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CSlidingDiscreteGateWithPedestrianPosition;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

public class SlidingDiscreteGateWithPedestrianPositionView extends RelativeLayout implements DeviceView
{
    private View.OnClickListener mOnCLickListener;

    private ImageView mOpen;
    private ImageView mClose;
    private ImageView mPed;
    private ImageView mCentreImage;

    private Bitmap mImageOpen;
    private Bitmap mImageClose;
    private Bitmap mImagePed;
    /**
     * updateState changes the buttons and the picture only for OPEN, CLOSE and PEDESTRIAN; any
     * other value is stored without changing the display.
     */
    private PortalStates mState = PortalStates.OPEN;
	/**
	 * Set in scenario or calendar-day steering, where the pedestrian button is never hidden.
	 */
	private boolean isActionPresent= false;

    SteerType mSteerType = SteerType.SteerTypeExecution;

	private PortalStates firstState = PortalStates.UNKNOWN;
    
    public SlidingDiscreteGateWithPedestrianPositionView(Context context) {
        super(context);
        init();
    }

    public SlidingDiscreteGateWithPedestrianPositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingDiscreteGateWithPedestrianPositionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // All three bitmaps are decoded once per view and then swapped into the centre image as
        // the state changes.
        mImageOpen = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.view_rts_sliding_gate_open);
        mImageClose = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.view_rts_sliding_gate_close);
        mImagePed = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.view_rts_sliding_gate_pedestrian);

        mOnCLickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button opens and the right button closes. A click only stores the new
                // state; getCommand builds the command later.
                switch (v.getId())
                {
                    case R.id.img_right:
                        stateClose();
                        break;
                    case R.id.img_left:
                        stateOpen();
                        break;
                    case R.id.img_ped:
                        statePed();
                        break;
                }
				// Runs after a click on any of the three buttons. The parent must be a
				// TouchLinearLayout, or the cast throws.
				DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
            }
        };
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mCentreImage = (ImageView) findViewById(R.id.img_center);
        mOpen = (ImageView) findViewById(R.id.img_left);
        mClose = (ImageView) findViewById(R.id.img_right);
        mPed = (ImageView) findViewById(R.id.img_ped);

        // The listener already exists here, because init runs in every constructor, before
        // inflation finishes.
        mOpen.setOnClickListener(mOnCLickListener);
        mClose.setOnClickListener(mOnCLickListener);
        mPed.setOnClickListener(mOnCLickListener);

    }

    private void hidePedestrian()
    {
        mPed.setVisibility(INVISIBLE);
    }

    /**
     * Set the state of the gate to Open
     */
    private void stateOpen()
    {
        mState = PortalStates.OPEN;
        // Exactly one of the three buttons is marked selected at a time.
        mOpen.setSelected(true);
        mClose.setSelected(false);
        mPed.setSelected(false);
        mCentreImage.setImageBitmap(mImageOpen);
    }

    /**
     * Set the state of the gate to Pedestrian
     */
    private void statePed()
    {
        mState = PortalStates.PEDESTRIAN;
        mOpen.setSelected(false);
        mClose.setSelected(false);
        mPed.setSelected(true);
        mCentreImage.setImageBitmap(mImagePed);
    }

    /**
     * Set the state of the gate to Close
     */
    private void stateClose()
    {
        mState = PortalStates.CLOSE;
        mOpen.setSelected(false);
        mClose.setSelected(true);
        mPed.setSelected(false);
        mCentreImage.setImageBitmap(mImageClose);
    }

    /**
     * Updated the State
     */
    private void updateState(PortalStates iState)
    {
        switch (iState)
        {
            case OPEN:
                stateOpen();
                break;
            case CLOSE:
                stateClose();
                break;
            case PEDESTRIAN:
                statePed();
                break;
        }
    }

    public PortalStates getState()
    {
        return mState;
    }

    @Override
    public View initializeWithAction(Device device, Action action, SteerType steerType) {
        mSteerType = steerType;

    	initializeWithAction(device, action);
    	return this;
    }
    
    private void initializeWithAction(Device device, Action action)
    {
        // The device must be a CSlidingDiscreteGateWithPedestrianPosition, or the cast throws.
        CSlidingDiscreteGateWithPedestrianPosition gate = (CSlidingDiscreteGateWithPedestrianPosition)device;
        if (action == null) {
            mState = gate.getCurrentGateState();
        } else {
            mState = gate.getClosurePositionFromAction(action);
        }

        if(mSteerType == SteerType.SteerTypeScenario || mSteerType == SteerType.SteerTypeCalendarDay) {
			isActionPresent = true;
		}
		
        
		// The pedestrian button is hidden only when all three hold: the controllable name lacks
		// the fully pedestriable opener component, the state is OPEN, and neither scenario nor
		// calendar steering applies. Nothing in this class shows it again.
		if (!gate.getControllable().contains("SlidingDiscreteFullyPedestriableGateOpenerIOComponent") && mState==PortalStates.OPEN && !isActionPresent)
		{
			hidePedestrian();
		}
        // Runs after the visibility check so the display matches mState. It needs the inflated
        // children.
        updateState(mState);
    }
	


    @Override
    public ArrayList<Command> getCommand()
    {
        ArrayList<Command> list = new ArrayList<Command>();
        // The list is empty when no command exists for the current state.
        Command cmd = DeviceCommandUtils.getCommandForState(mState);
        if (cmd != null) {
            list.add(cmd);
        }
        return list;
    }

    @Override
    public void clear()
    {
        // Drops the open and close bitmaps; the pedestrian bitmap and the centre image's current
        // picture stay as they are.
        this.mImageOpen = null;
        this.mImageClose = null;
    }

	@Override
	public String getLabelActionGroup() {
		int result = -1;
	    switch (mState) {
	        case OPEN:
                result = R.string.vendor_common_common_js_commands_motor_open;
	        	break;
	        case PEDESTRIAN:
                result = R.string.vendor_common_common_js_commands_motor_pedestrian;
	        	break;
	        case CLOSE:
                result = R.string.vendor_common_common_js_commands_motor_close;
	        	break;
	        default:
	        	break;
	    }
        // If the state is none of the three handled values, result stays -1 and an empty label is returned.
        if (result == -1) {
            return "";
        }
        return this.getResources().getString(result);
	}

	@Override
	public void registerDeviceViewListener(IDeviceViewListener deviceViewListener) {
		
	}

	@Override
	public void consumeFirstTouch(boolean isFirstTouch) {
	}
}
