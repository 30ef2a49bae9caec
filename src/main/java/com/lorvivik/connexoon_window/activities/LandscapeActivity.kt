package com.lorvivik.connexoon_window.activities

import android.os.Bundle
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.overkiz.ContactSensor
import com.lorvivik.connexoon.activities.ConnexoonLandscapeActivity
import com.lorvivik.connexoon_window.manager.SirenStateWatcher
import com.lorvivik.connexoon_window.manager.SirenStateWatcherListener

class LandscapeActivity : ConnexoonLandscapeActivity(), SirenStateWatcherListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The listener is registered before the watcher is initialized and triggered, so the first
        // siren state already reaches this activity.
        SirenStateWatcher.getInstance().registerListener(this)
        SirenStateWatcher.getInstance().initialize()
        SirenStateWatcher.getInstance().triggerSirenWatcher()
    }

    override fun onResume() {
        super.onResume()

        // Registering again on resume keeps this activity as the listener and re-checks the siren
        // when returning to the foreground.
        SirenStateWatcher.getInstance().registerListener(this)
        SirenStateWatcher.getInstance().triggerSirenWatcher()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the listener so the watcher does not reach a destroyed activity.
        SirenStateWatcher.getInstance().unregisterListener()
    }

    /**
     * Closes the activity when the siren is ringing.
     *
     * @param onOffStates if ON the Siren is ringing if OFF the siren is not ringing
     * @param contactSensors the ContactSensors reported along with the siren state
     */
    override fun onSirenRinging(onOffStates: EPOSDevicesStates.OnOffState, contactSensors: List<ContactSensor>?) {
        // Any state other than ON, including OFF, leaves the activity open; contactSensors is not
        // used here.
        if (onOffStates == EPOSDevicesStates.OnOffState.ON) {
            finish()
        }
    }

}
