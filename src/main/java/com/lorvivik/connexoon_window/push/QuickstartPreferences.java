/*
 * Shared preference key names for push registration, each suffixed with APP_ID, giving for example
 * "sentTokenToServerConnexoonWindow".
 */
package com.lorvivik.connexoon_window.push;

public class QuickstartPreferences {

    // android push notification
    public static final String APP_ID = "ConnexoonWindow";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer"
            + APP_ID;
    public static final String REGISTRATION_COMPLETE = "registrationComplete"
            + APP_ID;

}
