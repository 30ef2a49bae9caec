/*
 * Parameter object with one user action string. The UserAction lint annotation lists only the
 * Alexa selection value, while ApiParamGeofenceCheck passes check-in and check-out values through
 * this constructor.
 */
package com.galtalor.android.mss.sdk.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ApiParamUserAction {
    public static final String ALEXA_SELECT = "alexaSelect";
    String action;

    public ApiParamUserAction(@UserAction String action) {
        this.action = action;
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ALEXA_SELECT})
    public @interface UserAction {
    }
}
