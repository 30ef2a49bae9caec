package com.lorvivik.connexoon.device.interfaces;

import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.enums.CEnums;

/**
 * A device that can take part in an ambiance: it gives the action it runs by default for one.
 */
public interface CAmbianceDevice {

    /**
     * The action this device adds by default to an ambiance of this type.
     */
    Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean value);
}
