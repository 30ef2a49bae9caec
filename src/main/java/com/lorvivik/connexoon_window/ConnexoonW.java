/*
 * Application entry point for the window variant. On process start it fills the shared Connexoon
 * static settings with this app's name, package, type, box type, colours and ambiance helper. It
 * then starts the EPOS library, Firebase and the migration config, and finally tells InitManager
 * which data sets to load. Connexoon.clear() runs before any of these fields are assigned.
 */
package com.lorvivik.connexoon_window;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.drarefen.epos.manager.InitManager;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ConnexoonDeviceComparator;
import com.lorvivik.connexoon.ConnexoonServer;
import com.lorvivik.connexoon.manager.FeaturesManagerConnexoonManager;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.migration.TaHomaMigrationManager;
import com.lorvivik.connexoon.sso.SSOLoginManager;
import com.lorvivik.connexoon_window.helper.AmbianceHelper;
import com.lorvivik.connexoon_window.manager.SSOManagerHelper;

/**
 * Connexoon Application class
 */
public class ConnexoonW extends MultiDexApplication {
    public static final String APP_NAME = "ConnexoonWindow";
    /**
     * Holds the application context, set in onCreate and null before then.
     */
    public static Context CONTEXT = null;
    public static String TAG = "ConnexoonW";

    @Override
    public void onCreate() {
        super.onCreate();

        Connexoon.clear();
        // Both static contexts hold the application context rather than an Activity, so keeping
        // them in static fields does not retain any screen.
        Connexoon.CONTEXT = CONTEXT = getApplicationContext();
        Connexoon.APP_NAME = CONTEXT.getString(R.string.connexoon_app_name_window);
        // Maps the server stored in local preferences to its position in ConnexoonServer.
        ConnexoonServer.SELECTED_SERVER = ConnexoonServer.getPositionForServer(LocalPreferenceManager.getInstance().getSelectedServer());
        Connexoon.PACKAGE_NAME = getPackageName();
        Connexoon.APP_TYPE = Connexoon.Type.WINDOW;
        Connexoon.BOX_TYPE = FeaturesManagerConnexoonManager.ConnexoonBoxType.ConnexoonBoxTypeWindow;
        Connexoon.SCENARIO_TAG = TAG;
        //convert color id to int
        Connexoon.APP_COLOR = Connexoon.getColor(CONTEXT, R.color.connexoon_window_appcolor);
        Connexoon.APP_COLOR_LIGHT = Connexoon.getColor(CONTEXT, R.color.connexoon_window_appcolor_light);
        // Turns widget saving off, because ConnexoonWidgetManager.save starts its write task only
        // when this flag is true.
        Connexoon.widgets = false;

        // ambiance helper assignment
        Connexoon.AMBIANCE_HELPER = new AmbianceHelper();
        // The EPOS library is initialized with the application context and a
        // ConnexoonDeviceComparator before Firebase starts.
        Initialiser.INSTANCE.initEpos(getApplicationContext(), true, new ConnexoonDeviceComparator());

        // Firebase is initialized before TFirebaseRemoteConfig is handed to the migration manager
        // on the next line.
        FirebaseApp.initializeApp(this);
        TaHomaMigrationManager.INSTANCE.initConfig(TFirebaseRemoteConfig.INSTANCE);

        // Combines the ids of the listed AppInitMask entries into one mask with bitwise OR. An
        // entry left off this list is not in the mask, so adding or removing a data set means
        // editing this expression.
        InitManager.getInstance().setInitMask(InitManager.AppInitMask.EndUser.getId()
                | InitManager.AppInitMask.Setup.getId()
                | InitManager.AppInitMask.ActionGroup.getId()
                | InitManager.AppInitMask.History.getId()
                | InitManager.AppInitMask.ScheduledActionGroup.getId()
                | InitManager.AppInitMask.Trigger.getId()
                | InitManager.AppInitMask.UserPreferences.getId()
                | InitManager.AppInitMask.InteractiveNotification.getId()
                | InitManager.AppInitMask.InteractiveNotificationHistory.getId()
                | InitManager.AppInitMask.SetupOption.getId()
                | InitManager.AppInitMask.SetupQuota.getId()
                | InitManager.AppInitMask.ConditionGroup.getId()
                | InitManager.AppInitMask.CalendarDay.getId()
                | InitManager.AppInitMask.CalendarRule.getId()
                | InitManager.AppInitMask.PartnerOffers.getId()
                | InitManager.AppInitMask.Gateways.getId()
                | InitManager.AppInitMask.GatewayVersion.getId()
                | InitManager.AppInitMask.DawnTime.getId()
                | InitManager.AppInitMask.DuskTime.getId()
                | InitManager.AppInitMask.Secrets.getId());

        // Registers SSOManagerHelper as the source of API keys for SSO login.
        SSOLoginManager.Companion.setApiKeyDelegate(SSOManagerHelper.INSTANCE);
    }
}
