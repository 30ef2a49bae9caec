/*
 * Splash screen that routes to the house, login or commercial screen, and restarts epos with
 * ConnexoonDeviceComparator before the base login step continues.
 */
package com.lorvivik.connexoon_window.activities

import com.lorvivik.connexoon.ConnexoonDeviceComparator
import com.lorvivik.connexoon.activities.ConnexoonSplashActivityNew
import com.lorvivik.connexoon.extension.startActivityFromClass
import com.lorvivik.connexoon.extension.startActivityFromClassAndFinish
import com.lorvivik.connexoon_window.Initialiser

class SplashActivity : ConnexoonSplashActivityNew() {

    /**
     * This route uses startActivityFromClass, while the login and commercial routes use the
     * variant that also finishes.
     */
    override fun startActivity() {
        startActivityFromClass(HouseActivity::class)
    }

    override fun startLoginActivity() {
        startActivityFromClassAndFinish(LoginActivity::class)
    }

    override fun startCommercialActivity() {
        startActivityFromClassAndFinish(CommercialActivity::class)
    }

    override fun proceedWithLoginn(): Boolean {
        // Uses the same settings as LoginActivity, so both entry points configure epos the same
        // way.
        Initialiser.initEpos(applicationContext, false, ConnexoonDeviceComparator())
        return super.proceedWithLoginn()
    }

}
