package com.lorvivik.drarefen.view.rollershutter;

/**
 * Told by RollerShutterView and RollerShutterWidget each time a touch moves the shutter.
 */
public interface RollerShutterWidgetListener {

    /**
     * @param position new position in percent, 0 open to 100 closed
     */
    void onPositionChanged(int position);
}
