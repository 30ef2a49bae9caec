package com.lorvivik.connexoon;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.drarefen.epos.agent.EPOSAgent;
import com.lorvivik.connexoon.conditionGroups.LocalConditionGroupManager;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.helper.ConnexoonAmbianceHelper;
import com.lorvivik.connexoon.manager.FeaturesManagerConnexoonManager;
import com.lorvivik.connexoon.manager.LocalInteractiveNotificationManager;

/**
 * The state shared by the Connexoon apps: the application's context, type, name and colours (set by the
 * application class), the selected server, session flags, and small helpers.
 */
public class Connexoon {

    public enum Type {
        ACCESS, TERRACE, WINDOW, unknown
    }

    public static Context CONTEXT;
    public static Type APP_TYPE = Type.unknown;
    public static String APP_NAME;
    public static String PACKAGE_NAME;
    public static String SCENARIO_TAG;
    public static int APP_COLOR;
    public static int APP_COLOR_LIGHT;
    public static FeaturesManagerConnexoonManager.ConnexoonBoxType BOX_TYPE;
    public static ConnexoonAmbianceHelper AMBIANCE_HELPER;

    /** The servers of the current login, [0] being the one used (see ConnexoonServer). */
    public static String[] serverUrl = ConnexoonServer.getServerForPosition(ConnexoonServer.SELECTED_SERVER);
    public static String CurrentLogin;
    public static String WidgetsLogin;
    public static String DEMO_USERNAME;

    public static boolean isExpired;
    public static boolean initAnim;
    public static boolean checkAppCompat = true;
    public static boolean BOX_UPDATE = true;
    public static boolean widgets;

    /** Bitmaps of the dimmer's six levels, cached for the process. */
    public static Bitmap mDimmer1, mDimmer2, mDimmer3, mDimmer4, mDimmer5, mDimmer6;

    public static final String[] LANGUAGE_LOCALS_SUPPORTED = {"en", "fr", "de", "it", "es", "nl"};

    public static final int PERMISSION_CODE_FINE_LOCATION = 10;
    public static final int PERMISSION_EXTERNAL_STORAGE = 11;
    public static final int PERMISSION_EXTERNAL_STORAGE_READ = 12;
    public static final int PERMISSION_CALL = 13;
    public static final int PERMISSION_CAMERA = 14;

    private static boolean sDemoMode;

    /** Back to the state of a new process. */
    public static void clear() {
        // This must match the field initialisers above, because any field left out here survives
        // into the next login.
        CONTEXT = null;
        APP_TYPE = Type.unknown;
        APP_NAME = null;
        PACKAGE_NAME = null;
        SCENARIO_TAG = null;
        BOX_TYPE = null;
        AMBIANCE_HELPER = null;
        // Reset before serverUrl so that both point at the prod entry.
        ConnexoonServer.SELECTED_SERVER = 0;
        serverUrl = ConnexoonServer.getServerForPosition(0);
        CurrentLogin = null;
        WidgetsLogin = null;
        DEMO_USERNAME = null;
        isExpired = false;
        initAnim = false;
        checkAppCompat = true;
        BOX_UPDATE = true;
        widgets = false;
        mDimmer1 = mDimmer2 = mDimmer3 = mDimmer4 = mDimmer5 = mDimmer6 = null;
        sDemoMode = false;
    }

    /** Clears the SDK's managers and the app's own, before a new login. */
    public static void clearManagers() {
        EPOSAgent.clearManagers();
        ConfigManager.getInstance().clear();
        LocalConditionGroupManager.getInstance().clear();
        LocalInteractiveNotificationManager.getInstance().clear();
    }

    public static int getColor(Context context, @ColorRes int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static int getColorFromRes(@ColorRes int colorId) {
        // Connexoon.CONTEXT must already be set by the application class.
        return getColor(CONTEXT, colorId);
    }

    /** The tag that marks the if-then triggers this app made (the triggers' metadata). */
    public static String getApplicationTagForTrigger() {
        return SCENARIO_TAG;
    }

    /** The name an action group of this app gets: "<App> - <name>". */
    public static String getScenarioNameWithAppName(String name) {
        String prefix;
        // For example, TERRACE and "Evening" give "Terrace - Evening", while unknown returns the
        // name unchanged.
        switch (APP_TYPE) {
            case ACCESS:
                prefix = "Access";
                break;
            case TERRACE:
                prefix = "Terrace";
                break;
            case WINDOW:
                prefix = "Window";
                break;
            default:
                return name;
        }
        return prefix + " - " + name;
    }

    /** An id of this phone, stored in the ambiances it made. */
    public static String getImei() {
        // Returns Settings.Secure.ANDROID_ID, which a factory reset changes.
        return Settings.Secure.getString(CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The app's version name and code. */
    public static String getBuild() {
        try {
            PackageInfo info = CONTEXT.getPackageManager().getPackageInfo(CONTEXT.getPackageName(), 0);
            // For example, "2.3.1 (231)". versionCode is the int code of the package.
            return info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isInDemoMode() {
        return sDemoMode;
    }

    public static void setDemoMode(boolean demoMode) {
        sDemoMode = demoMode;
    }

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Cancels every notification this app has shown, not only one kind.
            manager.cancelAll();
        }
    }

    /** The language part of the account site's URLs: the device's language where the site has it, else English. */
    public static String getModulatedLocaleString(String lang) {
        // The match ignores case, so "FR" gives "fr", while "pt" or null gives "en".
        for (String supported : LANGUAGE_LOCALS_SUPPORTED) {
            if (supported.equalsIgnoreCase(lang)) {
                return supported;
            }
        }
        return "en";
    }

    public static boolean isProdServer() {
        // [0] is the server in use. A null serverUrl counts as not prod.
        return serverUrl != null && ConnexoonServer.isProdServer(serverUrl[0]);
    }

    /**
     * getActiveNetworkInfo is deprecated on newer Android, hence the suppression. No manager or no
     * active network means offline.
     */
    @SuppressWarnings("deprecation")
    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
