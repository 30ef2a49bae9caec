/*
 * Declares what a device wrapper must provide to the UI: names for its actions, bitmaps and
 * control views for a given action and steer type, its data source, color and warning text, and a
 * way to refresh a DeviceView. Implementers also share the degree symbols and color resource ids
 * declared here.
 */
package com.lorvivik.connexoon.device.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;

import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.interfaces.IResourceName;

import java.util.List;

public interface CDevice extends IResourceName
{

    String DEGREE_CELCIUS = "\u2103";
    String DEGREE = "\u00B0";
    /**
     * Interface fields are implicitly static and final, so every implementer shares this one
     * bitmap-filtering Paint; changing its settings affects all of them.
     */
    Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * These constants are color resource ids, not ARGB values, so resolve them through a Context
     * or Resources before painting.
     */
    final int LORVIVIK_RED = R.color.lorvivik_device_red;
    final int LORVIVIK_BLUE = R.color.lorvivik_device_blue;
    final int LORVIVIK_BLUE_CONTACT = R.color.lorvivik_device_blue_contact;
    final int LORVIVIK_GREEN = R.color.lorvivik_device_green;
    final int LORVIVIK_VIOLET = R.color.lorvivik_device_violet;
    final int LORVIVIK_YELLOW = R.color.lorvivik_device_yellow;
    final int LORVIVIK_ORANGE = R.color.lorvivik_device_orange;
    final int LORVIVIK_GRAY = R.color.lorvivik_device_gray;


    String getActionName(Action action, boolean withUserName);

    boolean isInActionGroup();

    CDeviceDataSource getDeviceDataSource();

    void update(DeviceView deviceView);

    boolean isInCalendarDay();

    Action getAction(List<Command> pCommands);

    Action getCurrentAction();

    int getWarningTextId();

    Bitmap createImageToShow();

    View getControlViewForAction(Context context, Action pAction, SteerType pSteerType);

    Bitmap createImageToShowForAction(Action pAction);

    int getResourceColorId();

    boolean isActionPresentForSteerType(Action action, SteerType pSteerType);

}
