/*
 * Serves remote configuration from Firebase Remote Config to the migration manager. First,
 * initRemoteConfig sets the minimum fetch interval, registers the XML defaults and starts a fetch
 * and activate. After that, getRemoteConfigMigration reads one key as a string and parses it into
 * a Tahoma3Migration.
 */
package com.lorvivik.connexoon_window

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.lorvivik.connexoon.migration.TaHomaMigrationManager
import org.json.JSONException
import org.json.JSONObject

object TFirebaseRemoteConfig : TaHomaMigrationManager.IMigrationRemoteConfig {

    override fun initRemoteConfig(minimumFetchIntervalInSeconds: Long) {
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        remoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(minimumFetchIntervalInSeconds)
                .build()
        )

        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // Nothing waits for this task, so reads made before it completes see defaults or earlier
        // activated values.
        remoteConfig.fetchAndActivate()
    }

    override fun getRemoteConfigMigration(remoteConfigKey: String): TaHomaMigrationManager.Tahoma3Migration {
        val countriesJsonStr = FirebaseRemoteConfig.getInstance().getString(remoteConfigKey)

        return try {
            TaHomaMigrationManager.Tahoma3Migration(JSONObject(countriesJsonStr))
        } catch (e: JSONException) {
            e.printStackTrace()
            TaHomaMigrationManager.Tahoma3Migration.DEFAULT
        }

    }
}
