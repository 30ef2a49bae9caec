package com.lorvivik.connexoon.migration

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.manager.EPSetupManager
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import org.json.JSONObject

/**
 * The move of the users to the new home app, country by country, as the remote config key
 * `tahoma3_migration` says: `{"countries":[{"code":"FR","blocked":false}, ..]}`. In a listed country the
 * app offers the move (supportsMigration); where the entry is `blocked` the move is done and this app is
 * closed to its users (getMigrationStatus is no longer UNKNOWN). The default, `{"countries":[]}`, moves
 * nobody.
 */
object TaHomaMigrationManager {

    private const val REMOTE_CONFIG_KEY = "tahoma3_migration"
    /**
     * Passed to initRemoteConfig: the config is fetched at most once per 3600 s, so a change to
     * the key may take about an hour to reach a user.
     */
    private const val MINIMUM_FETCH_INTERVAL_SECONDS = 3600L
    /**
     * Used to look up the new app's launch intent.
     */
    private const val NEW_APP_PACKAGE = "com.lorvivik.tahoma"
    private const val LANDING_PAGE = "https://account.example/new-app"

    enum class MigrateStatus {
        UNKNOWN,
        MIGRATED
    }

    interface IMigrationRemoteConfig {
        fun initRemoteConfig(minimumFetchIntervalInSeconds: Long)
        fun getRemoteConfigMigration(remoteConfigKey: String): Tahoma3Migration
    }

    /** The countries (ISO codes) where the move runs; true where this app is closed. */
    class Tahoma3Migration(json: JSONObject) {
        val countries: Map<String, Boolean>

        init {
            val map = HashMap<String, Boolean>()
            // getJSONArray throws JSONException when "countries" is missing. DEFAULT always has
            // it.
            val array = json.getJSONArray("countries")
            for (i in 0 until array.length()) {
                val country = array.getJSONObject(i)
                // Upper-cased like getCountry's code, so "fr" matches "FR". A repeated code keeps
                // its last entry, and a missing "blocked" counts as false.
                map[country.getString("code").uppercase()] = country.optBoolean("blocked", false)
            }
            countries = map
        }

        companion object {
            @JvmField
            val DEFAULT = Tahoma3Migration(JSONObject("{\"countries\":[]}"))
        }
    }

    /** Set when the user declined a box update: the house screen then offers the move once. */
    var checkMigrationForce = false

    /**
     * Null until initConfig. Until then DEFAULT applies, so no move is offered and nothing is
     * blocked.
     */
    private var remoteConfig: IMigrationRemoteConfig? = null

    fun initConfig(config: IMigrationRemoteConfig) {
        remoteConfig = config
        config.initRemoteConfig(MINIMUM_FETCH_INTERVAL_SECONDS)
    }

    private fun getMigration(): Tahoma3Migration =
        remoteConfig?.getRemoteConfigMigration(REMOTE_CONFIG_KEY) ?: Tahoma3Migration.DEFAULT

    /** The country of the logged-in setup; none in demo mode or before login. */
    private fun getCountry(): String? {
        // No setup country while offline, as in demo mode, so no move and no block.
        if (EPOSAgent.isOffLine()) return null
        return EPSetupManager.getInstance().currentUserLocation?.countryCode?.uppercase()
    }

    /** The move is offered to this user (or the developer setting asks to try it). */
    fun supportsMigration(): Boolean {
        // The developer setting offers the move in any country but never blocks, because
        // getMigrationStatus ignores it.
        if (LocalPreferenceManager.getInstance().useMigrationTest()) return true
        val country = getCountry() ?: return false
        return getMigration().countries.containsKey(country)
    }

    fun getMigrationStatus(): MigrateStatus {
        val country = getCountry() ?: return MigrateStatus.UNKNOWN
        // The map gives null for an unlisted country, so only an explicit true blocks.
        return if (getMigration().countries[country] == true) MigrateStatus.MIGRATED else MigrateStatus.UNKNOWN
    }

    fun showMigrationDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.migration_pass_tahoma)
            .setMessage(R.string.migration_dialog_message)
            .setPositiveButton(R.string.migration_open_new_app) { _, _ -> openNewApp(activity) }
            .setNegativeButton(R.string.closekey, null)
            .show()
    }

    /** This app is closed to the user: the dialog leads to the new app, then [onClose] runs. */
    @JvmOverloads
    fun showAppBlockedDialog(activity: Activity, onClose: (() -> Unit)? = null) {
        // Not cancelable, so the user can only leave through a button, and both buttons run
        // onClose.
        AlertDialog.Builder(activity)
            .setTitle(R.string.migration_pass_tahoma)
            .setMessage(R.string.migration_app_blocked_message)
            .setCancelable(false)
            .setPositiveButton(R.string.migration_open_new_app) { _, _ ->
                openNewApp(activity)
                // Runs even when the new app could not be opened.
                onClose?.invoke()
            }
            .setNegativeButton(R.string.closekey) { _, _ -> onClose?.invoke() }
            .show()
    }

    fun openHomeAppOrLandingPage(activity: FragmentActivity) {
        openNewApp(activity)
    }

    /** The new app when it is installed, else its landing page. */
    private fun openNewApp(activity: Activity) {
        // The launch intent is null when the package is not installed or has no launcher activity.
        // The landing page is used then.
        val intent = activity.packageManager.getLaunchIntentForPackage(NEW_APP_PACKAGE)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse(LANDING_PAGE))
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
