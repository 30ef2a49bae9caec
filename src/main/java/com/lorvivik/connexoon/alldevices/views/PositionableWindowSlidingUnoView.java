/*
 * Wraps a sliding-window slider widget as a device view that produces a closure command and a
 * label. init inflates the layout and registers this view as the widget's listener, and each
 * position change marks the view as touched and notifies the parent. getCommand returns null until
 * that flag is set, either by a touch or by initializeWithAction loading a device state with no
 * action. A view loaded from a stored action therefore yields no command until the user moves the
 * slider.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableWindowUno;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;
import com.lorvivik.drarefen.view.slidingwindow.SlidingWindowWidget;

import java.util.ArrayList;

/**
 * A class encapsulates the {@link SlidingWindowWidget} class.
 * 
 * 
 */
public class PositionableWindowSlidingUnoView extends LinearLayout
        implements DeviceView, SlidingWindowWidget.UnoWidgetListener
{
    private SlidingWindowWidget mSlidingWindow;
    /**
     * Gates getCommand; it is set by a widget position change or by initializeWithAction without
     * an action.
     */
    private boolean isFirstTouchDone = false;
    /**
     * Set true at the start of each initializeWithAction, so the check on it there always passes.
     */
    private boolean isUnoDevice = false;

    public PositionableWindowSlidingUnoView( Context context )
    {
        super( context );
        init();
    }

    public PositionableWindowSlidingUnoView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init();
    }

    public PositionableWindowSlidingUnoView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        init();
    }

    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Attaching to this adds the inflated children, which lets findViewById below find the
        // widget.
        inflater.inflate( R.layout.device_positionable_window_sliding_uno_view, this, true );

        mSlidingWindow = (SlidingWindowWidget) findViewById( R.id.sliding_window );
        mSlidingWindow.registerListener( this );
    }

    @Override
    public void onPositionChanged( int value )
    {
        isFirstTouchDone = true;
        // The new value is not used here; getCommand reads the widget's position directly. The
        // parent must be a TouchLinearLayout.
        DeviceHelper.setTouchNotify( ( (TouchLinearLayout) getParent() ) );
    }

    @Override
    public ArrayList<Command> getCommand()
    {
    	
    	// Returns null, not an empty list, while the user has not touched the slider.
    	if ( !isFirstTouchDone ) {
			return null;
		}
        ArrayList<Command> commands = new ArrayList<Command>(1);
        commands.add(DeviceCommandUtils.getCommandForClosureOrOpenClose(mSlidingWindow.getPosition()));
        return commands;
    }
    
    @Override
    public String getLabelActionGroup()
    {
        // Position 0 is labelled as open, 100 as close, and any other value as a set position with
        // ${pos} filled in.
        if ( mSlidingWindow.getPosition() == 0 ) {
            return getResources().getString( R.string.vendor_common_common_js_commands_motor_open );
        } else if ( mSlidingWindow.getPosition() == 100 ) {
            return getResources().getString( R.string.vendor_common_common_js_commands_motor_close );
        } else {
            return getResources().getString( R.string.vendor_common_common_js_commands_motor_setat )
                    .replace( "${pos}", mSlidingWindow.getPosition() + "" );
        }
    }

    public int getPosition() {
        return mSlidingWindow.getPosition();
    }

    @Override
    public View initializeWithAction( final Device device, Action action, SteerType steerType )
    {
        isUnoDevice = true;
        int position = -1;
		if ( action == null ){
			// A device position of -1 becomes 50, and the view counts as touched, so getCommand
			// returns a command right away.
			position = ((PositionableWindowUno)device).getTargetClosureState();
			if(isUnoDevice){
				if(position == -1){
					position = 50;
				}
				isFirstTouchDone = true;
			}


		}else{
			position = ((PositionableWindowUno)device).getClosurePositionFromAction( action );
		}
        // The second argument is true for execution steering or when no action was given.
        mSlidingWindow.intiWithPosition(position,
                steerType == SteerType.SteerTypeExecution || action == null);
        return this;
    }

    @Override
    public void clear()
    {

    }


    @Override
    public void registerDeviceViewListener( IDeviceViewListener listener )
    {

    }
    @Override
    public void consumeFirstTouch(boolean bool) {

    }

}
