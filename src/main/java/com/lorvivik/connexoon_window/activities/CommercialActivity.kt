/*
 * Commercial screen that sends the user to this app's LoginActivity when the shared base asks for
 * login.
 */
package com.lorvivik.connexoon_window.activities

import com.lorvivik.connexoon.activities.ConnexoonCommercialActivity
import com.lorvivik.connexoon.extension.startActivityFromClass

class CommercialActivity : ConnexoonCommercialActivity() {

    override fun openLoginActivity() {
        startActivityFromClass(LoginActivity::class)
    }

}
