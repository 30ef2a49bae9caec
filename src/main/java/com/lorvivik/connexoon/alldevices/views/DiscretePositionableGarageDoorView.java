/*
 * Offers an open or closed choice for a garage door and turns it into a closure command and a
 * label. A shared click listener routes the up and down buttons to stateUp and stateDown, which
 * set position to 0 or 100, select one button and show the matching preloaded bitmap.
 * initializeWithAction seeds the choice from the device or an action, and getCommand and
 * getLabelActionGroup read position afterwards. Child views are found in onFinishInflate, which
 * must run before any state change.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CDiscretePositionableGarageDoor;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

public class DiscretePositionableGarageDoorView extends RelativeLayout implements DeviceView
{
	private ImageButton mUp;
	private ImageButton mDown;
	private TextView mWarning;
	private ImageView mCenterImage;
	/**
	 * Both bitmaps are loaded once in init and reused for every state change until clear drops
	 * them.
	 */
	private Bitmap mOpen;
	private Bitmap mClose;
	private int initialPercPos = 0;
	/**
	 * Holds 0 for open and 100 for closed, and is the only input of getCommand and
	 * getLabelActionGroup.
	 */
	private int position = 0;

	private boolean isActionPresent = false;

	private static final boolean TOUCH_SENSITIVE = true;

	private OnClickListener mOnclickListener;
	SteerType mSteerType = SteerType.SteerTypeExecution;

	public DiscretePositionableGarageDoorView(Context context)
	{
		super(context);
		init(context);
	}

	public DiscretePositionableGarageDoorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public DiscretePositionableGarageDoorView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		mCenterImage = (ImageView) findViewById(R.id.img_center);
		mUp = (ImageButton) findViewById(R.id.img_rts_up);
		mDown = (ImageButton) findViewById(R.id.img_rts_down);
		mWarning = (TextView) findViewById(R.id.text_warning);


		mUp.setOnClickListener(mOnclickListener);
		mDown.setOnClickListener(mOnclickListener);
	}

	private void init(Context context)
	{
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		mOpen = DeviceImageHelper.getBitmapForResourceId(R.drawable.view_rts_garage_ventilation_open);
		mClose = DeviceImageHelper.getBitmapForResourceId(R.drawable.view_rts_garage_ventilation_close);

		// Built in the constructor so that it exists when onFinishInflate attaches it; each click
		// also notifies the parent, which must be a TouchLinearLayout.
		mOnclickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int id = v.getId();
				if (id == R.id.img_rts_up)
				{
					stateUp();
					DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
				}
				else if (id == R.id.img_rts_down)
				{
					stateDown();
					DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
				}
			}
		};
	}


	@Override
	public View initializeWithAction(Device device, Action action, SteerType mType)
	{
		this.mSteerType = mType;

		CDiscretePositionableGarageDoor cdfl = (CDiscretePositionableGarageDoor) device;

		// The starting value comes from the door itself when no action is given, otherwise from
		// the action.
		if (action == null)
		{
			initialPercPos = cdfl.getCurrentClosurePosition();
		}
		else
		{
			initialPercPos = cdfl.getClosurePositionFromAction(action);
		}

		// Records only whether an action was supplied.
		if (!(action == null))
		{
			isActionPresent = true;
		}

		setWarningVisibility(cdfl.getWarningTextId());
		updateState(initialPercPos);

		return this;
	}

	/**
	 * Only exactly 0 or 100 change the view; any other value, e.g. 40, matches no case, so
	 * position keeps its previous value (0 at first) and no button is selected.
	 */
	private void updateState(int value)
	{
		switch (value)
		{
			case 0:
				stateUp();
				break;
			case 100:
				stateDown();
				break;
		}
	}

	private void stateUp()
	{
		position = 0;
		mUp.setSelected(true);
		mDown.setSelected(false);
		mCenterImage.setImageBitmap(mOpen);
	}

	private void stateDown()
	{
		position = 100;
		mUp.setSelected(false);
		mDown.setSelected(true);
		mCenterImage.setImageBitmap(mClose);
	}

	/**
	 * Hides the warning text whatever id is passed.
	 */
	private void setWarningVisibility(int textId)
	{
		mWarning.setVisibility(GONE);
	}

	public int getPosition()
	{
		return position;
	}

	@Override
	public ArrayList<Command> getCommand()
	{
		ArrayList<Command> listCommand = new ArrayList<Command>();
		// position is passed as is, so a view that was never initialised sends the command for 0.
		Command c = DeviceCommandUtils.getCommandForClosureOrOpenClose(position);
		listCommand.add(c);

		return listCommand;
	}

	@Override
	public String getLabelActionGroup()
	{
		// 100 maps to the close label and 0 to open; any other value replaces {pos} in the set-at
		// label with the number, e.g. 40 puts "40" in place of {pos}.
		if (position == 100)
		{
			return getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
		}
		else if (position == 0)
		{
			return getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
		}
		return getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("{pos}",
				position + "");
	}

	@Override
	public void clear()
	{
		// Releases the bitmaps; a later stateUp or stateDown would set a null bitmap on the centre
		// image.
		mOpen = null;
		mClose = null;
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
