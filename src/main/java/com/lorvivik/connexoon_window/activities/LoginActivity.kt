/*
 * Login screen built on the shared base activity, set up with this app's logo and an orange
 * button. After login it routes to HouseActivity, or to CommercialActivity for the commercial
 * path, and it finishes itself in both cases. Before the base login proceeds, it restarts epos.
 */
package com.lorvivik.connexoon_window.activities

import android.os.Bundle
import com.lorvivik.connexoon.ConnexoonDeviceComparator
import com.lorvivik.connexoon.activities.ConnexoonLoginActivity
import com.lorvivik.connexoon.extension.startActivityFromClassAndFinish
import com.lorvivik.connexoon_window.Initialiser
import com.lorvivik.connexoon_window.R

class LoginActivity : ConnexoonLoginActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setLogo(R.drawable.icon_window_connection_header)
        setLoginButtonColor(ButtonColor.ORANGE)
    }

    override fun startActivity() {
        startActivityFromClassAndFinish(HouseActivity::class)
    }

    override fun startCommercial() {
        startActivityFromClassAndFinish(CommercialActivity::class)
    }

    override fun proceesWithLoginn(): Boolean {
        // Passing false picks the instance type by API level, and ConnexoonDeviceComparator
        // replaces the default comparator.
        Initialiser.initEpos(applicationContext, false, ConnexoonDeviceComparator())
        return super.proceesWithLoginn()
    }

    override fun initCrashlyticsWithLogin(login: String, isDemo: Boolean) {
    }
    
}
