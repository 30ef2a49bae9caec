/*
 * Runs the sign-in flow and reports a single result to a LoginListener. startLogin stores the
 * normalized credentials and picks a server, then starts either a demo init through InitManager or
 * an SSO login through SSOLoginManager, passing this object as the callback. onReadyToLaunch
 * checks gateway compatibility, sets up local condition groups and, when a GALTALOR device exists,
 * the Galtalor SDK, and then starts ConfigManager. onSuccess reports success after a 500 ms delay.
 * The callbacks read mListener and isLastDemoLogin, which startLogin sets, so results reach a
 * screen only if startLogin ran first; clear() detaches the listener and cancels the pending
 * success post.
 */
package com.lorvivik.connexoon.manager

import android.app.Application
import android.os.Handler
import android.util.Log
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.Device
import com.drarefen.epos.listeners.InitListener
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPSecretsManager
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.manager.InitManager.AppInitMask
import com.drarefen.epos.manager.SessionManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.Protocol
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.ConnexoonServer
import com.lorvivik.connexoon.conditionGroups.LocalConditionGroupManager
import com.lorvivik.connexoon.config.ConfigManager
import com.lorvivik.connexoon.sso.SSOEnvironment
import com.lorvivik.connexoon.sso.SSOLoginManager
import com.lorvivik.connexoon.sso.SSOPreferenceManager
import java.util.Locale

/**
 * Implements both InitListener and ConfigManager's listener, so one instance receives the init
 * callbacks and the config callbacks.
 */
class LoginManager() : ConnexoonManager(), InitListener, ConfigManager.ConfigInitializedListener {

    /**
     * The no-argument Handler binds to the looper of the thread that builds this singleton; it is
     * used only for the delayed success report.
     */
    private val mHandler: Handler = Handler()
    /**
     * Replaced on each startLogin; while it is null, every result is silently dropped.
     */
    private var mListener: LoginListener? = null
    /**
     * Kept so that onReadyToLaunch can skip local condition-group setup for a demo session.
     */
    private var isLastDemoLogin = false

    // Data loaded by the full login init, depending on the app flavour
    val initMask: Long = when (Connexoon.APP_TYPE) {
        // Each flag is OR-ed into one bit set; ACCESS leaves out ScheduledActionGroup and Trigger,
        // which TERRACE and WINDOW request.
        Connexoon.Type.ACCESS -> AppInitMask.EndUser.id or AppInitMask.Setup.id or AppInitMask.ActionGroup.id or AppInitMask.History.id or AppInitMask.UserPreferences.id or AppInitMask.InteractiveNotification.id or AppInitMask.InteractiveNotificationHistory.id or AppInitMask.SetupOption.id or AppInitMask.SetupQuota.id or AppInitMask.ConditionGroup.id or AppInitMask.Gateways.id or AppInitMask.GatewayVersion.id or AppInitMask.DawnTime.id or AppInitMask.DuskTime.id or AppInitMask.Secrets.id
        Connexoon.Type.TERRACE -> AppInitMask.EndUser.id or AppInitMask.Setup.id or AppInitMask.ActionGroup.id or AppInitMask.History.id or AppInitMask.ScheduledActionGroup.id or AppInitMask.Trigger.id or AppInitMask.UserPreferences.id or AppInitMask.InteractiveNotification.id or AppInitMask.InteractiveNotificationHistory.id or AppInitMask.SetupOption.id or AppInitMask.SetupQuota.id or AppInitMask.ConditionGroup.id or AppInitMask.Gateways.id or AppInitMask.GatewayVersion.id or AppInitMask.DawnTime.id or AppInitMask.DuskTime.id or AppInitMask.Secrets.id
        // Only WINDOW adds CalendarDay and CalendarRule.
        Connexoon.Type.WINDOW -> AppInitMask.EndUser.id or AppInitMask.Setup.id or AppInitMask.ActionGroup.id or AppInitMask.History.id or AppInitMask.ScheduledActionGroup.id or AppInitMask.Trigger.id or AppInitMask.UserPreferences.id or AppInitMask.InteractiveNotification.id or AppInitMask.InteractiveNotificationHistory.id or AppInitMask.SetupOption.id or AppInitMask.SetupQuota.id or AppInitMask.ConditionGroup.id or AppInitMask.CalendarDay.id or AppInitMask.CalendarRule.id or AppInitMask.Gateways.id or AppInitMask.GatewayVersion.id or AppInitMask.DawnTime.id or AppInitMask.DuskTime.id or AppInitMask.Secrets.id
        Connexoon.Type.unknown -> InitManager.DefaultInitMask()
    }

    // Data restored from the cache, depending on the app flavour
    val cacheInitMask: Long = when (Connexoon.APP_TYPE) {
        // For each known flavour this is a subset of initMask; ACCESS restores no Trigger data,
        // matching its full mask.
        Connexoon.Type.ACCESS -> AppInitMask.Setup.id or AppInitMask.ActionGroup.id or AppInitMask.UserPreferences.id or AppInitMask.GatewayVersion.id
        Connexoon.Type.TERRACE -> AppInitMask.Setup.id or AppInitMask.ActionGroup.id or AppInitMask.Trigger.id or AppInitMask.UserPreferences.id or AppInitMask.GatewayVersion.id
        Connexoon.Type.WINDOW -> AppInitMask.Setup.id or AppInitMask.ActionGroup.id or AppInitMask.Trigger.id or AppInitMask.UserPreferences.id or AppInitMask.GatewayVersion.id
        Connexoon.Type.unknown -> InitManager.DefaultInitMask()
    }

    override fun initialize() {
    }

    /**
     * removeCallbacksAndMessages(null) cancels a success report still waiting in onSuccess, so a
     * cleared manager never calls back later.
     */
    override fun clear() {
        mListener = null
        isLastDemoLogin = false
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onProgress(initMask: InitManager.AppInitMask) {
    }

    /**
     * isDemo defaults to false; the demo path registers with InitManager here, while the real path
     * hands this object to SSOLoginManager as its callback.
     */
    fun startLogin(login: String, password: String, listener: LoginManager.LoginListener, isDemo: Boolean = false) {
        var login = login
        mListener = listener
        isLastDemoLogin = isDemo

        // Only logins that match an email pattern are lowercased, using locale-independent rules; any
        // other login is kept exactly as typed.
        if (!login.isNullOrEmpty()) {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(login).matches()) {
                login = login.lowercase(Locale.ROOT)
            }
        }

        // The normalized login is saved, and the init callbacks later read it back as the session
        // user id.
        LocalPreferenceManager.getInstance().setLogin(login, password)
        // The expired flag and the managers are reset before the demo flag is set, so the new
        // session starts from cleared global state.
        Connexoon.isExpired = false
        Connexoon.clearManagers()
        Connexoon.setDemoMode(isDemo)

        // The static scope name is set before the SSO preferences are initialized, so that step
        // sees the new value.
        EPSecretsManager.SCOPE_NAME = "Google.smarthome"
        SSOPreferenceManager.instance.init(Connexoon.CONTEXT)

        // A stored server replaces the default list with a one-element array; with none stored,
        // the default first entry is saved below, so the next login reuses it.
        if (null != LocalPreferenceManager.getInstance().getSelectedServer()) {
            Connexoon.serverUrl = arrayOf<String>(LocalPreferenceManager.getInstance().getSelectedServer())
        }

        LocalPreferenceManager.getInstance().setSelectedServer(Connexoon.serverUrl[0])
        if (isDemo) {
            InitManager.getInstance().registerListener(this@LoginManager)
            InitManager.getInstance().startDemoLogin("demo")
        } else {
            // CurrentLogin is updated only for real logins; a demo login leaves it untouched.
            Connexoon.CurrentLogin = login
            val serverUrl: String
            val idLORVIVIK: String
            val secretLORVIVIK: String

            // The token endpoint, client id and secret are chosen together, so production and
            // pre-production values are never mixed.
            val isProd = ConnexoonServer.isProdServer(Connexoon.serverUrl[0])

            serverUrl = if(isProd) "https://accounts.vendor.example/oauth/oauth/v2/token" else "https://accounts.ppr.vendor.example/oauth/oauth/v2/token"
            idLORVIVIK = if(isProd) "<PROD_CLIENT_ID>" else "<PPR_CLIENT_ID>"
            secretLORVIVIK = if(isProd) "<PROD_CLIENT_SECRET>" else "<PPR_CLIENT_SECRET>"

            // When SSO is active for this server, the overload that also takes the OAuth
            // environment and the screen's listener is used; otherwise only the server, the
            // credentials and this callback are passed.
            if (LocalPreferenceManager.getInstance().isSSOActive(Connexoon.serverUrl[0])) {

                SSOLoginManager.getInstance().startLogin(Connexoon.serverUrl[0], login, password, SSOEnvironment(serverUrl, idLORVIVIK, secretLORVIVIK), listener, this@LoginManager)
            } else {
                SSOLoginManager.getInstance().startLogin(Connexoon.serverUrl[0], login, password, this@LoginManager)
            }
        }
    }

    /**
     * This is the only path to onLoginFinished; it logs a banner and forwards nothing when no
     * listener is attached.
     */
    private fun notifyFinished(success: Boolean, error: EPError?, initError: InitManager.InitError?) {
        Log.d("Login", "+----------------------------------------------------------------------------------+\n                                                                  |                               notify finish                                      |\n                                                                  +----------------------------------------------------------------------------------+")

        if (mListener != null) {
            mListener!!.onLoginFinished(success, error, initError)
        }
    }

    /**
     * Records the user id but reports nothing; the only success report comes from onSuccess.
     */
    override fun onInitSuccess() {
        SessionManager.getInstance().setUserId(LocalPreferenceManager.getInstance().getLogin())
        Log.d("Login", "+----------------------------------------------------------------------------------+\n                                                                  |                               onInitSuccess                                      |\n                                                                  +----------------------------------------------------------------------------------+")
    }

    /**
     * Stops receiving init callbacks and reports a failure that carries only the InitError.
     */
    override fun onInitError(error: InitManager.InitError?, epError: EPError?) {
        SessionManager.getInstance().setUserId(LocalPreferenceManager.getInstance().getLogin())
        InitManager.getInstance().unregisterListener(this@LoginManager)
        notifyFinished(false, null, error)
    }

    override fun onReadyToLaunch() {
        Log.d("Login", "+----------------------------------------------------------------------------------+\n                                                                  |                               onReadyToLaunch                                    |\n                                                                  +----------------------------------------------------------------------------------+")


        // The gateway check runs only when checkAppCompat is set and the agent is online; an
        // offline session skips straight to setup.
        if (Connexoon.checkAppCompat && !EPOSAgent.isOffLine() && !FeaturesManagerConnexoonManager.getInstance().isGatewayCompatibleWithApp(Connexoon.BOX_TYPE)) {
            notifyFinished(false, EPError("INCOMPATIBLE-TYPE", "Restricted gateway"), null)
        } else {
            // Only a real login creates the default triggers.
            if (!isLastDemoLogin) {
                LocalConditionGroupManager.getInstance().initialize()
                LocalConditionGroupManager.getInstance().createDefaultTriggers(true)
            }

            // Lorvivik Protect SDK is only set up when a GaltaLor device is installed
            if (!EPOSAgent.isOffLine() && Connexoon.APP_TYPE !== Connexoon.Type.TERRACE) {
                // Keeps the first device in list order whose protocol is GALTALOR; the loop stops
                // at the first match.
                var galtaLorDev: Device? = null
                for (dev in DeviceManager.getInstance().getDevices()) {
                    if (dev!!.isProtocol(Protocol.GALTALOR)) {
                        galtaLorDev = dev
                        break
                    }
                }
                if (galtaLorDev != null) {
                    TGaltaLorManager.instance.initialize()
                    // The SDK is registered only if a listener can supply the Application;
                    // otherwise the manager is initialized but not registered.
                    if (mListener != null) {
                        val app: Application = mListener!!.getApplicationForGaltalor()
                        TGaltaLorManager.instance.init(app)
                    }
                }
            }

            SessionManager.getInstance().setUserId(LocalPreferenceManager.getInstance().getLogin())
            // Clears any previous config state, then registers before initialize so this instance
            // receives the config completion callback.
            ConfigManager.getInstance().clear()
            ConfigManager.getInstance().registerListener(this@LoginManager)
            ConfigManager.getInstance().initialize()
        }
    }

    override fun onSuccess() {

        // After 500 ms, interactive notifications are reset and success is reported; clear()
        // cancels this if it runs first.
        mHandler.postDelayed({
            LocalInteractiveNotificationManager.getInstance().clear()
            LocalInteractiveNotificationManager.getInstance().initialize()
            notifyFinished(true, null, null)
        }, 500)
    }

    companion object {

        @JvmStatic
        val instance: LoginManager by lazy { LoginManager() }

        const val ERROR_RESTRICTED_GATEWAY = "RESTRICTED_GATEWAY"

        /**
         * The same text as the error code that onReadyToLaunch sends for an incompatible gateway.
         */
        const val FAILURE_TYPE_INCOMPATIBLE_GATEWAY = "INCOMPATIBLE-TYPE"

    }

    /**
     * Callbacks for the screen driving the login; getApplicationForGaltalor is called only when a
     * GaltaLor device is found.
     */
    interface LoginListener {
        fun proceedWithLocalInit(): Boolean

        fun proceedWithLogin(): Boolean

        fun getApplicationForGaltalor(): Application


        /**
         * Receives success with both errors null, or failure with either an EPError (incompatible
         * gateway) or an InitError (init failure).
         */
        fun onLoginFinished(success: Boolean, error: EPError?, initError: InitManager.InitError?)
    }
}
