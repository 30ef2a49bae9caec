/*
 * Lets the user pick open, closed or pedestrian position for a gate, and turns the pick into a
 * command and a label. Clicks on the left/up, right/down and My buttons all go through
 * changeState, which stores the state, updates button selection and swaps the middle image.
 * Callers set drawables and labels with mapRessourceToState, mapButtonRessourceToState and
 * creatCommand, and choose a button arrangement with setTypeLeftRight or setTypeLeftRightMy. Child
 * views are looked up in onFinishInflate, so those calls and initializeWithAction need inflation
 * to have finished.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CDiscreteGateWithPedestrianPosition;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.device.interfaces.RTSStateListener;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.connexoon.utils.ImageCacheHelper;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

public class DiscreteGateWithPedestrianPositionRTSView extends RelativeLayout implements DeviceView
{
	public enum RTSCommandType
	{
		onOff, upDown, openClose
	}

	public enum RTSViewType
	{
		upDown, upDownMy, leftRight, leftRightMy, unknown
	}

	/**
	 * Constant true, so every recognised click also notifies the parent after the state change.
	 */
	private static final boolean TOUCH_SENSITIVE = true;
	private View.OnClickListener mOnClickListener;

	protected int mRessourceIdUp;
	protected int mRessourceIdMy;
	protected int mRessourceIdDown;
	/**
	 * -1 marks an image as not yet mapped; onStateChange only loads ids above zero.
	 */
	private int mRessourceNoState = -1;
	private int mRessourceStateUp = -1;
	private int mRessourceStateMy = -1;
	private int mRessourceStateDown = -1;
	private int mRessourceNoStateBtn;
	private int mRessourceStateUpBtn;
	private int mRessourceStateMyBtn;
	private int mRessourceStateDownBtn;
	/**
	 * Single source for getCommand, getLabelActionGroup and getState; it stays UNKNOWN until
	 * initializeWithAction or a click.
	 */
	private EPOSDevicesStates.PortalStates mCurrentState = EPOSDevicesStates.PortalStates.UNKNOWN;
	private RTSStateListener mListener = null;
	private Device oDevice = null;

	private Command mCommandUp = null;
	private Command mCommandMy = null;
	private Command mCommandDown = null;

	private boolean showTimer = false;

	private ImageButton mUpButton;
	private ImageButton mDownButton;
	private ImageButton mLeftButton;
	private ImageButton mRightButton;
	private ImageButton mMyButton;

	SteerType mSteerType = SteerType.SteerTypeExecution;
	RTSViewType mType = RTSViewType.leftRightMy;
	private TextView mTextExplication;

	private ImageView mMiddleImage;
	int SIZE = 210;

	Bitmap test;

	public DiscreteGateWithPedestrianPositionRTSView(Context context)
	{
		super(context);
		init();
	}

	public DiscreteGateWithPedestrianPositionRTSView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public DiscreteGateWithPedestrianPositionRTSView(Context context,
			AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);

		init();
	}

	public void registerListener(RTSStateListener listener)
	{
		mListener = listener;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		mLeftButton = (ImageButton) findViewById(R.id.img_rts_left);
		mRightButton = (ImageButton) findViewById(R.id.img_rts_right);
		mUpButton = (ImageButton) findViewById(R.id.img_rts_up);
		mDownButton = (ImageButton) findViewById(R.id.img_rts_down);
		mMyButton = (ImageButton) findViewById(R.id.img_rts_my);
		mTextExplication = (TextView) findViewById(R.id.rts_text);
		mMiddleImage = (ImageView) findViewById(R.id.img_rts_middle);

		// The listener already exists here, because init runs in the constructor before inflation
		// calls onFinishInflate.
		mLeftButton.setOnClickListener(mOnClickListener);
		mRightButton.setOnClickListener(mOnClickListener);
		mUpButton.setOnClickListener(mOnClickListener);
		mDownButton.setOnClickListener(mOnClickListener);
		mMyButton.setOnClickListener(mOnClickListener);

	}

	/**
	 * Up and left share the up image, and down and right share the down image, so both
	 * arrangements look alike.
	 */
	private void mapResources()
	{
		mUpButton.setImageResource(mRessourceStateUpBtn);
		mLeftButton.setImageResource(mRessourceStateUpBtn);
		mDownButton.setImageResource(mRessourceStateDownBtn);
		mRightButton.setImageResource(mRessourceStateDownBtn);
		mMyButton.setImageResource(mRessourceStateMyBtn);

	}

	private void init()
	{
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// Left and up both mean OPEN, right and down mean CLOSE, and My means PEDESTRIAN; any
		// other id changes nothing and sends no notification.
		mOnClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TouchLinearLayout parent = (TouchLinearLayout) getParent();
				int id = v.getId();
				if (id == R.id.img_rts_left || id == R.id.img_rts_up)
				{
					changeState(EPOSDevicesStates.PortalStates.OPEN);
					if (TOUCH_SENSITIVE)
					{
						DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
					}
				}
				else if (id == R.id.img_rts_right || id == R.id.img_rts_down)
				{
					changeState(EPOSDevicesStates.PortalStates.CLOSE);
					if (TOUCH_SENSITIVE)
					{
						DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
					}
				}
				else if (id == R.id.img_rts_my)
				{
					changeState(EPOSDevicesStates.PortalStates.PEDESTRIAN);
					if (TOUCH_SENSITIVE)
					{
						DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
					}
				}
			}
		};
	}


	/**
	 * The field is set first so that later reads match, then buttons and image follow;
	 * onStateChange uses the middle image without a null check, so this needs onFinishInflate to
	 * have run.
	 */
	public void changeState(EPOSDevicesStates.PortalStates state)
	{
		mCurrentState = state;

		setButtonState(state);

		onStateChange(state);
		notifyListener(state);
	}

	/**
	 * The three resource ids are string labels read by getLabelActionGroup; a command object is
	 * built only for a non-empty name, and the others stay null.
	 */
	public void creatCommand(String nameUp, String nameMy, String nameDown, int resIdUp, int resIdMy, int resIdDown)
	{
		mRessourceIdUp = resIdUp;
		mRessourceIdMy = resIdMy;
		mRessourceIdDown = resIdDown;

		if (!TextUtils.isEmpty(nameUp))
		{
			mCommandUp = new Command();
			mCommandUp.setCommandName(nameUp);
		}

		if (!TextUtils.isEmpty(nameMy))
		{
			mCommandMy = new Command();
			mCommandMy.setCommandName(nameMy);
		}

		if (!TextUtils.isEmpty(nameDown))
		{
			mCommandDown = new Command();
			mCommandDown.setCommandName(nameDown);
		}
	}

	public void mapRessourceToState(int ressourceIdNoState, int ressourceIdUp, int ressourceIdMy, int ressourceIdDown)
	{
		mRessourceNoState  = ressourceIdNoState;
		mRessourceStateUp 	= ressourceIdUp;
		mRessourceStateMy 	= ressourceIdMy;
		mRessourceStateDown = ressourceIdDown;
	}

	public void mapButtonRessourceToState(int ressourceIdNoStateBtn, int ressourceIdUpBtn, int ressourceIdMyBtn, int ressourceIdDownBtn)
	{
		mRessourceNoStateBtn  	= ressourceIdNoStateBtn;
		mRessourceStateUpBtn 	= ressourceIdUpBtn;
		mRessourceStateMyBtn 	= ressourceIdMyBtn;
		mRessourceStateDownBtn  = ressourceIdDownBtn;
	}

	/**
	 * Picks the label id for the current state; UNKNOWN keeps -1, and any id not above zero gives
	 * an empty string, e.g. OPEN with mRessourceIdUp never set (still 0) returns "".
	 */
	public String getLabelActionGroup()
	{
		int ressourceID = -1;
		switch (mCurrentState)
		{
			case OPEN:
				ressourceID = mRessourceIdUp;
				break;
			case PEDESTRIAN:
				ressourceID = mRessourceIdMy;
				break;
			case CLOSE:
				ressourceID = mRessourceIdDown;
				break;
		}
		return (ressourceID > 0) ? getResources().getString(ressourceID) : "";
	}

	public ArrayList<Command> getCommand()
	{
		// Only the three known states ask DeviceCommandUtils for a command; UNKNOWN leaves c null,
		// so the list comes back empty rather than holding null.
		ArrayList<Command> listCommand = new ArrayList<Command>();
		Command c = null;
		switch (mCurrentState)
		{
			case OPEN:
				c = DeviceCommandUtils.getCommandForState(mCurrentState);
				break;
			case PEDESTRIAN:
				c = DeviceCommandUtils.getCommandForState(mCurrentState);
				break;
			case CLOSE:
				c = DeviceCommandUtils.getCommandForState(mCurrentState);
				break;
		}

		if (c != null)
		{
			listCommand.add(c);
		}

		return listCommand;
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType mSteerType)
	{
		this.mSteerType = mSteerType;

		oDevice = device;
		// The device must be a CDiscreteGateWithPedestrianPosition or the cast throws
		// ClassCastException.
		CDiscreteGateWithPedestrianPosition dfl = (CDiscreteGateWithPedestrianPosition) device;

		// Without an action the view mirrors the gate's current state; with one it shows the state
		// the action encodes.
		if (action == null)
		{
			changeState(dfl.getCurrentGateState());
		}
		else
		{
			changeState(dfl.getClosurePositionFromAction(action));
		}

		// The explanation text is hidden on every initialisation, after the state has been
		// applied.
		hide(mTextExplication);

		return this;
	}

	/**
	 * leftRightMy hides up and down, and leftRight also hides My; other types leave visibility
	 * unchanged. Buttons are only ever hidden here, never shown again.
	 */
	private void changeButtonForType(RTSViewType type)
	{
		switch (type)
		{
			case leftRightMy:
				hide(mUpButton);
				hide(mDownButton);
				break;
			case leftRight:
				hide(mUpButton);
				hide(mDownButton);
				hide(mMyButton);
				break;
		}
	}

	/**
	 * Needs onFinishInflate first, since mapResources and hide use the buttons without null
	 * checks.
	 */
	public void setTypeLeftRightMy()
	{
		mType = RTSViewType.leftRightMy;
		mapResources();
		changeButtonForType(mType);
	}

	public void setTypeLeftRight()
	{
		mType = RTSViewType.leftRight;
		mapResources();
		changeButtonForType(mType);
	}

	private void hide(View layout)
	{
		layout.setVisibility(GONE);
	}


	/**
	 * All five buttons are cleared first so that only the buttons for the new state stay selected:
	 * OPEN selects up and left, CLOSE down and right, PEDESTRIAN My, and UNKNOWN none. The null
	 * checks let this run before inflation.
	 */
	public void setButtonState(EPOSDevicesStates.PortalStates state)
	{
		if (mUpButton != null)
		{
			mUpButton.setSelected(false);
		}

		if (mMyButton != null)
		{
			mMyButton.setSelected(false);
		}

		if (mDownButton != null)
		{
			mDownButton.setSelected(false);
		}

		if (mLeftButton != null)
		{
			mLeftButton.setSelected(false);
		}

		if (mRightButton != null)
		{
			mRightButton.setSelected(false);
		}

		switch (state)
		{
			case OPEN:
			{
				if (mUpButton != null)
				{
					mUpButton.setSelected(true);
				}

				if (mLeftButton != null)
				{
					mLeftButton.setSelected(true);
				}

				break;
			}
			case PEDESTRIAN:
			{
				if (mMyButton != null)
				{
					mMyButton.setSelected(true);
				}
				break;
			}
			case CLOSE:
			{
				if (mDownButton != null)
				{
					mDownButton.setSelected(true);
				}

				if (mRightButton != null)
				{
					mRightButton.setSelected(true);
				}
				break;
			}
		}
	}

	/**
	 * Loads the bitmap for the state through ImageCacheHelper only when its id was mapped above
	 * zero; otherwise the previous image stays, e.g. before mapRessourceToState every call leaves
	 * the middle image untouched.
	 */
	public void onStateChange(EPOSDevicesStates.PortalStates closurePositionState)
	{
		switch (closurePositionState)
		{
			case OPEN:
				if(mRessourceStateUp > 0)
				{
					test = ImageCacheHelper.getBitmap(mRessourceStateUp);
					mMiddleImage.setImageBitmap(test);
				}
				break;
			case PEDESTRIAN:
				if(mRessourceStateMy > 0)
				{
					test = ImageCacheHelper.getBitmap(mRessourceStateMy);
					mMiddleImage.setImageBitmap(test);
				}
				break;
			case CLOSE:
				if(mRessourceStateDown > 0)
				{
					test = ImageCacheHelper.getBitmap(mRessourceStateDown);
					mMiddleImage.setImageBitmap(test);
				}
				break;
			case UNKNOWN:
				if(mRessourceNoState > 0)
				{
					test = ImageCacheHelper.getBitmap(mRessourceNoState);
					mMiddleImage.setImageBitmap(test);
				}
				break;

		}
	}

	private void notifyListener(EPOSDevicesStates.PortalStates state)
	{
	}

	@Override
	public void clear()
	{
	}

	public EPOSDevicesStates.PortalStates getState()
	{
		return mCurrentState;
	}

	/**
	 * Only sets a flag that isTimerPresent reads back.
	 */
	public void showTimer()
	{
		showTimer = true;
	}

	public boolean isTimerPresent()
	{
		return showTimer;
	}



	@Override
	public void consumeFirstTouch(boolean isTouch)
	{

	}

	@Override
	public void registerDeviceViewListener(IDeviceViewListener listener)
	{

	}
}
