/*
 * Keypad model built on HkpRemote, adding only its own definition id.
 */
package com.galtalor.android.mss.sdk.model

class HkpLcdKeypad : HkpRemote() {


    companion object {
        const val DEFINITION_ID = "home_secure_keypad_lcd"
    }
}
