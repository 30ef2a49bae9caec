/*
 * Adapts the bioclimatic pergola model, whose state is a slat orientation rather than a closure
 * position, and images, labels, the current action and updates all use that orientation. The state
 * image is built at runtime: a canvas draws the slat bitmap, rotated and centred, onto a mutable
 * copy of a base pergola bitmap. BioclimaticPergolaView edits the orientation, and update sends it
 * with applySetOrientation under a label from getCommandLabel.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.BioclimaticPergola;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.BioclimaticPergolaView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;

import org.json.JSONObject;

public class CBioclimaticPergola extends BioclimaticPergola implements CDevice, CAmbianceDevice
{

    public CBioclimaticPergola(JSONObject jsonObject)
    {
        super(jsonObject);
    }


    @Override
    public Bitmap createImageToShow()
    {
        return createImageToShowForAction(null);
    }


    @Override
    public Bitmap createImageToShowForAction(Action action)
    {
        int position;
        // With no action the current slat orientation is used; otherwise the orientation is read
        // from the given action.
        if (action == null)
        {
            position = getCurrentSlatesOrientation();
        }
        else    position = getSlatesOrientationFromAction(action);

        return  getImageForBioClimaticPergola(this, position);
    }


    @Override
    public View  getControlViewForAction(Context context, Action action, SteerType type)
    {
        return  new BioclimaticPergolaView(context).initializeWithAction(this, action, type);
    }
    

    @Override
    public Action getCurrentAction()
    {
        // -1 means the orientation is unknown, so no action is built.
        if ( getCurrentSlatesOrientation() == -1 )  return null;

        ArrayList<Command> commands = new ArrayList<Command>();
        // The current orientation is sent as a single orientation command addressed to this
        // device's URL.
        commands.add( DeviceCommandUtils.getCommandForOrientation(getCurrentSlatesOrientation()) );
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);

        return  action;
    }

    @Override
    public int getResourceColorId()
    {
        return  LORVIVIK_GREEN;
    }

    @Override
    public CDeviceDataSource    getDeviceDataSource()
    {
        return new DSDefault();
    }


    @Override
    public String  getActionName(Action action , boolean withUserName)
    {
        return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(getSlatesOrientationFromAction(action)), withUserName);
    }


    @Override
    public void update(DeviceView view) 
    {
        BioclimaticPergolaView pergolaView = (BioclimaticPergolaView)view;
        // The label and the command both use the orientation currently set in the view.
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel( pergolaView.getOrientation()));

        applySetOrientation( pergolaView.getOrientation(), label );
    }


    @Override
    public boolean isInCalendarDay()
    {
        return true;
    }


    @Override
    public boolean  isInActionGroup()
    {
        return true;
    }


    @Override
    public int getWarningTextId()
    {
        return -1;
    }


    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType type)
    {
        return true;
    }


    private static String getCommandLabel(int orientation)
    {
        String CurrentState = "";
        // Orientation 100 reuses the motor close label and 0 the open label. Any other value fills
        // ${angle}, so 30 replaces it with "30".
        if ( orientation == 100 )  CurrentState = Connexoon.CONTEXT.getResources().getString( R.string.vendor_common_common_js_commands_motor_close );
        else
            if ( orientation == 0 )    CurrentState = Connexoon.CONTEXT.getResources().getString( R.string.vendor_common_common_js_commands_motor_open );
            else
            {
                CurrentState = Connexoon.CONTEXT.getResources().getString( R.string.vendor_common_common_js_commands_motor_orientation ).replace("${angle}", orientation+"");
            }
        return CurrentState;
    }


    private static Bitmap getImageForBioClimaticPergola(Device device, int position)
    {
        int resource = R.drawable.device_state_pergolahorizontalawning_100;
        int resslats = R.drawable.device_state_slate_green;
        // copy(..., true) returns a new mutable bitmap, so the Canvas can draw on it and the
        // bitmap getBitmap returned is left untouched.
        Bitmap bmpfinal = DeviceImageHelper.getBitmap(resource).copy(DeviceImageHelper.BITMAP_CONFIG, true);    // mutable copy
        Bitmap bmpslats = DeviceImageHelper.getBitmap(resslats);

        Canvas canvassmall = new Canvas( bmpfinal);
        // The rotation is -(position*90/100) degrees about the centre in integer maths: 100 gives
        // -90, 50 gives -45 and 33 gives -29. For -1 the result is 0, because -90/100 truncates to
        // 0. Only the drawing done after this call is rotated, which means the slats and not the
        // base already in the bitmap.
        canvassmall.rotate(-((float) (position*90/100)), canvassmall.getWidth()/2, canvassmall.getHeight()/2 );

        // The offsets centre the slats on the base. For example, a base 100 wide and slats 60 wide
        // give an offset of 20.
        int decalage1 = (bmpfinal.getWidth()-bmpslats.getWidth())/2;             // centre the slats
        int decalage2  = (bmpfinal.getHeight()-bmpslats.getHeight())/2;

        canvassmall.drawBitmap( bmpslats, decalage1, decalage2, CDevice.mBitmapPaint);

        return bmpfinal;
    }


    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean exterior)
    {
        return null;
    }
}
