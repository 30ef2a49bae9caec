/*
 * Kinds of steering target, each able to carry an extra string and an image size set through
 * chained setters that return the constant itself. Enum constants are singletons, so these values
 * are shared by every user of a constant and stay until set again.
 */
package com.lorvivik.drarefen.enums;

import android.widget.ImageView;

public enum SteerType {
    SteerTypeExecution,
    SteerTypeScenario,
    SteerTypeCalendarDay,
    SteerTypeIfThenTrigger,
    SteerTypeRemoteController,
    SteerTypeAlertIntrusion,
    SteerTypeSerenitySecurityDevice,
    SteerTypeAlertIntrusionHistory,
    SteerSpecific;


    public String extras = null;
    public int width = 0, height = 0;

    public SteerType setExtras(final String extras) {
        this.extras = extras;
        return this;
    }


    public SteerType setImageDimensions(final int width, final int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public SteerType setImageDimensions(final ImageView imageView) {
        if (imageView == null)
            return this;
        // A null view leaves the previous size as it was, and a view not yet laid out reports 0
        // for both.
        this.width = imageView.getWidth();
        this.height = imageView.getHeight();
        return this;
    }
}
