package com.drarefen.epos.agent

import android.content.Context
import com.drarefen.epos.logger.DefaultLogger
import com.drarefen.epos.logger.ILog
import com.drarefen.epos.manager.EPOSManager
import com.drarefen.epos.requests.DefaultEPOSRequestManagerFactory
import com.drarefen.epos.requests.EPOSRequestManagerFactory
import com.drarefen.epos.requests.EPRequestManager

/**
 * The SDK's entry point: the configuration given by [startEpos], the request manager, the offline (demo) flag,
 * whether the app is in the foreground, and the managers to clear on logout.
 */
object EPOSAgent {
    /** The configuration of the last [startEpos]; null before it. */
    @JvmStatic
    var config: EposConfig? = null
        private set

    @JvmStatic
    val context: Context?
        get() = config?.context

    @JvmStatic
    val ePOSRequestManagerFactory: EPOSRequestManagerFactory
        get() = config?.requestManagerFactory ?: defaultFactory

    /** The request manager of [ePOSRequestManagerFactory]. */
    @JvmStatic
    val requests: EPRequestManager
        get() = ePOSRequestManagerFactory.requestManager ?: defaultFactory.requestManager

    @JvmStatic
    val logger: ILog
        get() = config?.logger ?: DefaultLogger

    private val defaultFactory = DefaultEPOSRequestManagerFactory()
    /**
     * A set, so a manager registered twice is called once. Insertion order fixes the order of
     * initialize and clear.
     */
    private val managers = LinkedHashSet<EPOSManager>()
    private var offLine = false
    private var foreground = false

    internal fun start(config: EposConfig) {
        // A restart keeps the request manager (and its session) when the factory is the same kind.
        val previous = this.config?.requestManagerFactory
        // Example: restarting with a new factory of the same class keeps the old factory instance,
        // while the rest of the new configuration applies.
        this.config = if (previous != null && previous.javaClass == config.requestManagerFactory.javaClass) {
            config.copy(requestManagerFactory = previous)
        } else config
    }

    /** True in demo mode: the data comes from the SDK's own files and nothing is sent. */
    @JvmStatic
    fun isOffLine() = offLine

    @JvmStatic
    fun setIsOffLine(offLine: Boolean) {
        this.offLine = offLine
    }

    @JvmStatic
    fun appIsInForeground() {
        foreground = true
    }

    @JvmStatic
    fun appIsInBackground() {
        foreground = false
    }

    @JvmStatic
    fun isAppInForeground() = foreground

    /** Every manager of the SDK registers itself here, so that a logout clears them all. */
    @JvmStatic
    fun registerManager(manager: EPOSManager) {
        synchronized(managers) { managers.add(manager) }
    }

    /** Called by InitManager once a login succeeded, before the data is loaded: each registered manager starts. */
    @JvmStatic
    fun initializeManagers() {
        // The copy is taken under the lock and the calls run outside it. A manager can therefore
        // register or be registered while the others run without blocking on the lock.
        synchronized(managers) { managers.toList() }.forEach { it.initialize() }
    }

    @JvmStatic
    fun clearManagers() {
        synchronized(managers) { managers.toList() }.forEach { it.clear() }
    }
}
