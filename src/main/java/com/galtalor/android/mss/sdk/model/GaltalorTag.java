package com.galtalor.android.mss.sdk.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tag device; canBeRecalibrated depends on its support type setting.
 */
public class GaltalorTag extends GaltalorDevice {

    public static final String DEFINITION_ID = "mss_tag";

    public static final String TAG_EXTERNDOOR = "externdoor";
    public static final String TAG_INTERNDOOR = "interndoor";
    public static final String TAG_WINDOW = "window";
    public static final String TAG_DOOR_LIST = "doorList";
    public static final String TAG_GARAGE = "garage";
    public static final String TAG_SLIDEDOOR = "slidedoor";
    public static final String TAG_SLIDEWINDOW = "slidewindow";
    public static final String TAG_OTHER = "other";

    // The const list restrict the annotation check to the public value (unlikes the typedef pattern)
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value ={TAG_EXTERNDOOR, TAG_INTERNDOOR, TAG_WINDOW, TAG_DOOR_LIST, TAG_GARAGE, TAG_SLIDEDOOR, TAG_SLIDEWINDOW, TAG_OTHER })
    public @interface SupportType {}


    /**
     * You may proceed to calibration only on specific support type tag.
     *
     * @return whether tag can be recalibrated
     */
    public boolean canBeRecalibrated() {

        switch (getSettings().getGlobal().getSupportType()) {
            case TAG_EXTERNDOOR:
            case TAG_INTERNDOOR:
            case TAG_WINDOW:
                return true;
            default:
                return false;
        }
    }
}
