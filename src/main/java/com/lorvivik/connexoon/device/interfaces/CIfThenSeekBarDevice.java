package com.lorvivik.connexoon.device.interfaces;

/**
 * A sensor an if-then rule is set on with a seek bar: the title of the rule's screen.
 */
public interface CIfThenSeekBarDevice {

    /**
     * The text used as the rule screen's title.
     */
    String getTitle();
}
